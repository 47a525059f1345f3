package com.elvano.h5sdklib.view;

/**
 * Told when the page view has been closed.
 */
public interface CloseListener {
    void onClose();
}
