/*
 * Callback that takes no arguments, run when a network config step finishes.
 */
package com.elvano.analysis.callback;

public interface OnNetConfigCallback {
    void onResult();
}
