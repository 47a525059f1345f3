package com.elvano.h5sdklib.view;

/**
 * The game's side of a pay request from the page; the game answers with H5SDK.getOrderIdSuccess.
 */
public interface H5SDKPayCallBack {
    void onPay(String payInfo);
}
