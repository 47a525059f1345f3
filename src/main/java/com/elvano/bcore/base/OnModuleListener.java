package com.elvano.bcore.base;

/**
 * What the game registers to hear a module's replies: the module name, the function that answers
 * and the reply as JSON text.
 */
public interface OnModuleListener {
    void onModule(String module, String func, String json);
}
