/*
 * Passes text messages between instances of the program through a Windows named pipe whose name
 * includes the current user name, using Kernel32 calls through JNA. sendMessage connects, writes,
 * reads the reply and disconnects in a single CallNamedPipe call. startListener creates one pipe
 * instance and a thread that waits for one message. That thread then starts the next instance and
 * thread before handing the bytes to the inherited listener, whose responder writes the reply and
 * closes the instance.
 */
package com.dralenia.peig.communication;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

/**
 * Implementation of InterProcess class for windows.
 */
public class InterProcessWindows extends InterProcess {

    private final String pipeName = "\\\\.\\pipe\\PEIG_" + System.getProperty("user.name");
    private Thread processThread;

    /**
     * Creates named pipe
     */
    private WinNT.HANDLE createPipe() {
        return Kernel32.INSTANCE.CreateNamedPipe(pipeName, 3, 4, 100, 4096,
                50000, 50, null);
    }

    /**
     * Send message to named pipe created by PEIG.
     *
     */
    @Override
    public String sendMessage(String message) {

        if (message == null) {
            return null;
        }

        byte[] messageBytes = message.getBytes();

        byte[] buff = new byte[4096];
        IntByReference dwRead = new IntByReference();

        // Waits up to 200 ms for the pipe; the reply is capped at the 4096-byte buffer, and a
        // failed or timed-out call returns null.
        boolean result = Kernel32.INSTANCE.CallNamedPipe(pipeName, messageBytes,
                messageBytes.length, buff, buff.length, dwRead, 200);

        if (!result) {
            return null;
        }

        // The whole buffer is converted, but trim also strips the trailing zero bytes, leaving
        // only the reply text.
        return new String(buff).trim();
    }

    /**
     * Start thread which will listen on named pipe.
     */
    @Override
    public void startListener() {

        final WinNT.HANDLE handle = createPipe();
        if (handle == Kernel32.INVALID_HANDLE_VALUE) {
            throw new RuntimeException("Can't create named pipe.");
        }

        this.processThread = new Thread(new Runnable() {

            @Override
            public void run() {

                byte[] buff = new byte[4096];
                IntByReference dwRead = new IntByReference();

                while (!stopListening) {

                    // Blocks until a client writes; on failure the thread sleeps 100 ms and
                    // retries on the same handle.
                    boolean success = Kernel32.INSTANCE.ReadFile(handle, buff, 4096, dwRead, null);

                    if (!success) {
                        try {
                            Thread.sleep(100);
                            continue;
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            continue;
                        }
                    }
                    // Creates the next pipe instance and listener thread before serving this
                    // message, so another client can connect meanwhile; this thread ends after the
                    // hand-off.
                    startListener();

                    InterProcessWindows.this.listener.onData(buff, new IProcessResponder() {

                        @Override
                        public void sendResponse(String response) {

                            if (response != null) {
                                byte[] dataResponse = response.getBytes();
                                IntByReference dwWrite = new IntByReference();
                                Kernel32.INSTANCE.WriteFile(handle, dataResponse, dataResponse.length, dwWrite, null);
                                Kernel32.INSTANCE.FlushFileBuffers(handle);
                            }
                            // Each instance serves one exchange: after the reply the handle is
                            // disconnected and closed.
                            Kernel32.INSTANCE.DisconnectNamedPipe(handle);
                            Kernel32.INSTANCE.CloseHandle(handle);
                        }

                        @Override
                        public void closeChannel() {
                            Kernel32.INSTANCE.DisconnectNamedPipe(handle);
                            Kernel32.INSTANCE.CloseHandle(handle);

                        }
                    });
                    return;
                }
                // Reached only when stopListening is set before any message arrived; the unused
                // handle is closed.
                Kernel32.INSTANCE.CloseHandle(handle);
            }
        });

        this.processThread.start();
    }

}
