/* Stand-in for the OAID provider (MSA SDK): the listener it answers. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
	void onSupport(IdSupplier supplier);
}
