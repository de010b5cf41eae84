package com.dralenia.eawt;

import java.net.URI;

/**
 * Holder of the handler type for the macOS open-URI event.
 */
public class DefaultApplication {

    public interface OpenUriAppleEventHandler {

        void handleURI(URI uri);
    }
}
