/*
 * Callback that receives ping output as a string.
 */
package com.elvano.analysis.callback;

public interface OnNewNetConfigCallback {
    void onResult(String pingInfo);
}
