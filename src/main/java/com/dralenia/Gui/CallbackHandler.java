package com.dralenia.Gui;

/**
 * Called when the window of the given owner has finished.
 */
public interface CallbackHandler {

    void handleFinish(String ownerWindowName);
}
