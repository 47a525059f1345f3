package com.elvano.h5sdklib.view;

/**
 * The game's side of a protocol message from the page; the game answers with H5SDK.commonProtocolCallback.
 */
public interface H5SDKProtocolCallBack {
    void onProtocol(String json);
}
