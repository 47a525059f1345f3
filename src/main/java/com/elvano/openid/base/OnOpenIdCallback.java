package com.elvano.openid.base;

public interface OnOpenIdCallback {
    void onResult(String id);
}
