/*
 * Callbacks for the old macOS application events, one handler per kind of event; each receives an
 * ApplicationEvent, which the handler can mark as handled with setHandled.
 */
package com.dralenia.eawt;

/**
 * Listener of the old macOS application events.
 */
public interface ApplicationListener {

    void handleAbout(ApplicationEvent event);

    void handleOpenApplication(ApplicationEvent event);

    void handleOpenFile(ApplicationEvent event);

    void handlePreferences(ApplicationEvent event);

    void handlePrintFile(ApplicationEvent event);

    void handleQuit(ApplicationEvent event);

    void handleReOpenApplication(ApplicationEvent event);

    void handleOpenURI(ApplicationEvent event);
}
