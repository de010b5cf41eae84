/*
 * Passes text messages between instances of the program over a Unix domain socket file in a hidden
 * folder of the user's home directory. In each direction a message is sent as a four-byte
 * big-endian length from DataOutputStream.writeInt, then the bytes in the platform default
 * charset. startListener binds the socket and starts one thread that accepts clients one at a
 * time. That thread hands each message, with a responder, to the inherited listener; the responder
 * writes the length-prefixed answer and closes the connection. sendMessage is the client side of
 * the same exchange.
 */
package com.dralenia.peig.communication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.newsclub.net.unix.AFUNIXServerSocket;
import org.newsclub.net.unix.AFUNIXSocket;
import org.newsclub.net.unix.AFUNIXSocketAddress;

/**
 * Implementation of inter process communication class for Linux.
 */
public class InterProcessUnix extends InterProcess{

    /**
     * Read size used when no positive length prefix is known, and the listener's starting receive
     * buffer.
     */
    private static final int SOCKET_SIZE = 4096;
    private AFUNIXServerSocket serverSocket;
    /**
     * Client-side socket path; startListener builds the same path again itself, so the two must
     * stay in step.
     */
    private File dir = new File(System.getProperty("user.home"), ".dralenia");
    private File socketFile = new File(dir, "PEIG");
    private Thread processThread;


    @Override
    public String sendMessage(String message) {

        if (message == null){
            return null;
        }

        String ret = null;
        InputStream inputStream = null;
        // try-with-resources closes the socket on every path; if connect or any read or write
        // throws, the stack trace is printed and null is returned.
        try (AFUNIXSocket clientSocket = AFUNIXSocket.newInstance();){

            clientSocket.connect(new AFUNIXSocketAddress(this.socketFile));

            byte[] bytes = message.getBytes();
            OutputStream outputStream = clientSocket.getOutputStream();
            new DataOutputStream(outputStream).writeInt(bytes.length);
            outputStream.write(bytes);

            inputStream = clientSocket.getInputStream();
            // the response's length comes first, as four bytes; none when the other side ended
            // without an answer
            int available = -1;
            try {
                available = new DataInputStream(inputStream).readInt();
            } catch (EOFException e) {
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // A positive prefix sizes the buffer exactly: a prefix of 4 allocates four bytes and
            // the loop stops once four are collected. A prefix of 0, or none, falls back to 4096
            // bytes and reads until the peer closes.
            byte[] data = new byte[available>0 ? available: SOCKET_SIZE];
            int nRead;
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
                if (available>0 && buffer.size() == data.length){
                    break;
                }
            }

            buffer.flush();
            byte[] buff = buffer.toByteArray();
            // trim removes leading and trailing whitespace and control characters, so they never
            // reach the caller.
            ret = new String(buff).trim();

        } catch (IOException e) {
            //TODO could not connect to socket. what to do?
            e.printStackTrace();
        } finally{
            if (inputStream != null){
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    inputStream = null;
                }
            }
        }
        return ret;
    }

    @Override
    public void startListener() {
        try {

            File dir = new File(System.getProperty("user.home"), ".dralenia");
            if (!dir.exists()){
                // If the folder cannot be created, bind below throws; the outer catch prints it
                // and no thread is started.
                dir.mkdir();
            }

            // Set permissions for folder where the PEIG socket is stored.
            try {
                // Limits the folder to its owner through an external chmod process, which is
                // neither awaited nor checked; failure to launch it is ignored.
                Runtime.getRuntime().exec(new String[] {"chmod", "700", dir.getAbsolutePath()});
            } catch (Exception e) {
                // TODO Notify user that he probably has permissions issues.
            }

            File socketFile = new File (dir, "PEIG");

            this.serverSocket = AFUNIXServerSocket.newInstance();
            this.serverSocket.bind(new AFUNIXSocketAddress(socketFile));

            this.processThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buff = new byte[SOCKET_SIZE];
                    // stopListening is the inherited flag; it is re-checked only after a client
                    // has been handled or accept has failed, and after the 100 ms pause.
                    while (!stopListening) {
                        Socket accepted = null;
                        try {
                            final Socket socket = InterProcessUnix.this.serverSocket.accept();
                            accepted = socket;
                            InputStream inputStream = socket.getInputStream();


                            // The length prefix comes first. If more bytes are already buffered
                            // than announced, the larger count sizes the buffer: a prefix of 5
                            // with 8 bytes available gives an 8-byte buffer. A prefix of 0 keeps
                            // the previous buffer.
                            int available = new DataInputStream(inputStream).readInt();
                            int av = inputStream.available();
                            if (av > available){
                                available = av;
                            }

                            if (available > 0){
                                buff = new byte[available];
                            }

                            // One read call takes what is currently available; onData receives the
                            // whole array, not only the i bytes read.
                            int i = inputStream.read(buff);
                            if (i > 0){

                                // The socket stays open after onData returns; only closeChannel
                                // ends the connection, so a responder must call it, after
                                // sendResponse when there is an answer.
                                InterProcessUnix.this.listener.onData(buff, new IProcessResponder(){

                                    @Override
                                    public void sendResponse(String response) {
                                        byte[] dataResponse = response.trim().getBytes();
                                        OutputStream outputStream;
                                        try {
                                            outputStream = socket.getOutputStream();
                                            new DataOutputStream(outputStream).writeInt(dataResponse.length);
                                            outputStream.write(dataResponse);
                                        } catch (IOException e) {
                                            //TODO unable to connect to socket
                                        }

                                    }

                                    @Override
                                    public void closeChannel() {
                                        try {
                                            if (socket != null){
                                                socket.close();
                                            }
                                        } catch (IOException e) {

                                        }
                                    }

                                });
                            } else {
                                socket.close();
                            }
                        }
                        catch (IOException e) {
                            if (accepted != null) {
                                try {
                                    accepted.close();
                                } catch (IOException e2) {
                                }
                            }
                        }
                        try {
                            // Pause between clients. An interrupt sets the flag again, so the loop
                            // goes on and every later sleep throws at once.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            });


        processThread.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public synchronized void stopListener() {
        if (serverSocket != null){
            try {
                // Closing the server socket makes a blocked accept fail, so the listener thread
                // gets back to checking its flag.
                serverSocket.close();
            } catch (IOException e) {
                serverSocket = null;
            }
        }
        super.stopListener();
    }

}
