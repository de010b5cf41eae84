package com.dralenia.peig.communication;

import com.dralenia.tools.CommonSystem;

/**
 * Inter process communication between a running PEIG and a second started instance
 * (InterProcessUnix, InterProcessWindows).
 */
public abstract class InterProcess {

    /**
     * Read by the listener threads of the subclasses.
     */
    protected volatile boolean stopListening = false;

    protected IProcessListener listener;

    /**
     * Whether this process listens on the channel: the only one that answers it then is itself.
     */
    static volatile boolean isListener = false;

    /**
     * The channel of this system: Windows, or Mac and Unix; null on any other.
     */
    public static InterProcess create() {
        if (CommonSystem.isWindows())
            return new InterProcessWindows();
        else if (CommonSystem.isMac() || CommonSystem.isUnix())
            return new InterProcessUnix();
        else return null;
    }

    public void setListener(IProcessListener listener) {
        this.listener = listener;
        isListener = true;
    }

    /**
     * Sends a message to the running instance.
     *
     * @return its answer, or null
     */
    public abstract String sendMessage(String message);

    /**
     * Starts listening for messages of other instances; they go to the listener.
     */
    public abstract void startListener();

    public synchronized void stopListener() {
        stopListening = true;
    }
}
