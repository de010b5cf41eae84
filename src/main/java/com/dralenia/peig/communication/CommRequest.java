package com.dralenia.peig.communication;

import com.dralenia.common.log.Log;
import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDbinding;
import com.dralenia.iface.ADUCIDbindingResponse;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.net.soap.SOAPElement;
import com.dralenia.net.soap.SOAPMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP client of the R3 interface: POSTs a serialized SOAP message to the AIM URL and reads the
 * SOAP answer. Over https the server certificate (DER) is returned with the answer.
 */
public class CommRequest {

    private static final String TAG = "CommRequest";

    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;
    private static final int CHECK_TIMEOUT = 5000;

    /**
     * Sends an ADUCIDrequest.
     *
     * @param msg request
     * @param url R3 URL of the AIM
     * @return the parsed ADUCIDresponse and the TLS certificate
     * @throws NetworkOperationException when the AIM cannot be reached or its answer cannot be read
     */
    public static HttpResult doRequestAIM(ADUCIDrequest msg, String url) throws NetworkOperationException {
        Answer answer = post(msg.serialize(), url);
        ADUCIDresponse response = new ADUCIDresponse();
        response.deserialize(answer.body);
        return new HttpResult(response, null, answer.certificate);
    }

    /**
     * Sends an ADUCIDbinding request.
     *
     * @param msg request
     * @param url R3 URL of the AIM
     * @return the parsed ADUCIDbindingResponse and the TLS certificate
     * @throws NetworkOperationException when the AIM cannot be reached or its answer cannot be read
     */
    public static HttpResult doRequestAIM(ADUCIDbinding msg, String url) throws NetworkOperationException {
        Answer answer = post(msg.serialize(), url);
        ADUCIDbindingResponse response = new ADUCIDbindingResponse();
        response.deserialize(answer.body);
        return new HttpResult(null, response, answer.certificate);
    }

    /**
     * Reachability test: true when the server at the URL answers an HTTP request at all.
     */
    public static boolean hasAimConnection(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, CHECK_TIMEOUT, CHECK_TIMEOUT);
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            return true;
        } catch (IOException e) {
            Log.d(TAG, "No connection to " + url + ": " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static final class Answer {
        private SOAPElement body;
        private byte[] certificate;
    }

    private static Answer post(SOAPMessage message, String url) throws NetworkOperationException {
        HttpURLConnection connection = null;
        try {
            byte[] data = message.toXML().getBytes(StandardCharsets.UTF_8);
            connection = open(url, CONNECT_TIMEOUT, READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", message.getSmHeader().getContentType());
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }

            Answer answer = new Answer();
            // Status first: the certificates are available once the response has started.
            connection.getResponseCode();
            if (connection instanceof HttpsURLConnection) {
                Certificate[] chain = ((HttpsURLConnection) connection).getServerCertificates();
                answer.certificate = chain[0].getEncoded();
            }
            try (InputStream in = connection.getInputStream()) {
                answer.body = SOAPMessage.parse(in).getsEnvelope().getsBody();
            }
            return answer;
        } catch (IOException | CertificateEncodingException e) {
            Log.e(TAG, "R3 request to " + url + " failed", e);
            throw new NetworkOperationException("R3 communication error: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, int connectTimeout, int readTimeout) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an http(s) URL: " + url);
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return (HttpURLConnection) connection;
    }
}
