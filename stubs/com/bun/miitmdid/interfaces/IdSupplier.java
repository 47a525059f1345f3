/* Stand-in for the OAID provider (MSA SDK): what the provider hands the listener. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
	boolean isSupported();

	String getOAID();
}
