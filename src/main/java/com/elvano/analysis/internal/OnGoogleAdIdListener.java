/*
 * Callback that receives the advertising id string.
 */
package com.elvano.analysis.internal;

public interface OnGoogleAdIdListener {
    void onResult(String id);
}
