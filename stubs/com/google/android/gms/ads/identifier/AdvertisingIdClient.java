/*
 * Stand-in for the advertising-id service. The device's advertising id is a random id made once and
 * kept (here in a preferences file of its own) until the user resets it.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {
	private AdvertisingIdClient() {
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		SharedPreferences sp = context.getSharedPreferences("standin_adid", Context.MODE_PRIVATE);
		String id = sp.getString("adid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("adid", id).apply();
		}
		return new Info(id);
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
