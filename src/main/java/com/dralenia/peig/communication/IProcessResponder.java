package com.dralenia.peig.communication;

/**
 * Reply channel of one inter process message.
 */
public interface IProcessResponder {

    void sendResponse(String response);

    void closeChannel();
}
