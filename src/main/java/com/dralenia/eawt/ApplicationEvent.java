package com.dralenia.eawt;

/**
 * Event passed to an ApplicationListener (the old macOS application events).
 */
public class ApplicationEvent {

    private boolean handled = false;

    private String filename;

    public ApplicationEvent() {
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * The file of an open or print event; null for the other events.
     */
    public String getFilename() {
        return filename;
    }
}
