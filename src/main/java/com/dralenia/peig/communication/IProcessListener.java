package com.dralenia.peig.communication;

/**
 * Receives the messages of the single-instance inter process channel.
 */
public interface IProcessListener {

    /**
     * @param message   raw bytes received
     * @param responder channel to answer this message
     */
    void onData(byte[] message, IProcessResponder responder);
}
