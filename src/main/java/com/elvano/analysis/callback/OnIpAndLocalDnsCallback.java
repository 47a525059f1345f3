/*
 * Callback that receives an IP address as a string.
 */
package com.elvano.analysis.callback;

public interface OnIpAndLocalDnsCallback {
    void onResult(String ip);
}
