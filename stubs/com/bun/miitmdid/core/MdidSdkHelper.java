/*
 * Stand-in for the OAID provider (MSA SDK). The device's OAID is a random id the system makes once and
 * keeps; here it is kept in a preferences file of its own. InitSdk answers the listener at once.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public final class MdidSdkHelper {
	private MdidSdkHelper() {
	}

	/** Returns 0 (answered). */
	public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
		SharedPreferences sp = context.getSharedPreferences("standin_msa_oaid", Context.MODE_PRIVATE);
		String stored = sp.getString("oaid", null);
		if (stored == null) {
			stored = UUID.randomUUID().toString();
			sp.edit().putString("oaid", stored).apply();
		}
		final String oaid = isGetOAID ? stored : "";
		listener.onSupport(new IdSupplier() {
			@Override
			public boolean isSupported() {
				return true;
			}

			@Override
			public String getOAID() {
				return oaid;
			}
		});
		return 0;
	}
}
