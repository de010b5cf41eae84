/*
 * Checks CommRequest against a local JDK HttpServer that stands in for the AIM's R3 endpoint. The
 * handler parses the posted SOAP body into an ADUCIDrequest, stores it and the request's
 * Content-Type, and answers with a prepared ADUCIDresponse envelope, so the test can check both
 * what was sent and what was read back. A second test points at a port with nothing listening and
 * expects a NetworkOperationException and no reported connection.
 */
package com.dralenia.peig.communication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.ErrorEnvType;
import com.dralenia.iface.ErrorMessageType;
import com.dralenia.iface.Sx1RType;
import com.dralenia.net.soap.SOAPMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class CommRequestTest {

	@Test
	void exchangeWithAim() throws Exception {
		ADUCIDresponse answer = new ADUCIDresponse();
		answer.setVersion("1.9");
		answer.setAuthId(new byte[] {7, 7, 7});
		Sx1RType sx1r = new Sx1RType();
		sx1r.setSpId("secondary");
		answer.setSx1R(sx1r);
		ErrorMessageType error = new ErrorMessageType();
		error.setStatusAim("DI");
		answer.setErrorMessage(error);
		// Built once before the server starts, so the handler can send its exact length.
		byte[] answerBytes = aim.AimStandIn.envelope(answer.serialize("ADUCIDresponse")).getBytes(StandardCharsets.UTF_8);

		// The handler runs on the server's thread, so its results reach the test thread through
		// AtomicReferences.
		AtomicReference<ADUCIDrequest> received = new AtomicReference<ADUCIDrequest>();
		AtomicReference<String> contentType = new AtomicReference<String>();
		// Port 0 lets the system pick a free loopback port; the real port is read back when
		// building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/AIM/services/R3", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				// Anything but POST gets 405; -1 means no response body.
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			ADUCIDrequest request = new ADUCIDrequest();
			request.deserialize(SOAPMessage.parse(exchange.getRequestBody()).getsEnvelope().getsBody());
			received.set(request);
			contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
			exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, answerBytes.length);
			// Closing the body stream ends the exchange; the declared length must equal the bytes
			// written.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answerBytes);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/AIM/services/R3";
			ADUCIDrequest request = new ADUCIDrequest();
			request.setVersion("1.9");
			request.setAuthId(new byte[] {1, 2});
			ErrorEnvType status = new ErrorEnvType();
			status.setStatus("ERR");
			request.setErrorMessage(status);

			// If the request never reached the handler, received stays null and the checks below
			// fail.
			HttpResult result = CommRequest.doRequestAIM(request, url);

			assertEquals("1.9", received.get().getVersion());
			assertArrayEquals(new byte[] {1, 2}, received.get().getAuthId());
			assertEquals("ERR", received.get().getErrorMessage().getStatus());
			assertEquals("application/soap+xml; charset=UTF-8", contentType.get());

			ADUCIDresponse response = result.getDraleniaResponse();
			assertEquals("1.9", response.getVersion());
			assertArrayEquals(new byte[] {7, 7, 7}, response.getAuthId());
			assertEquals("secondary", response.getSx1R().getSpId());
			assertEquals("DI", response.getErrorMessage().getStatusAim());
			// The answer had no Aok, binding response or certificate, so each must read back null.
			assertNull(response.getAok());
			assertNull(result.getDraleniaBindingResponse());
			assertNull(result.getCertificate());
			// Checked while the server still runs; the finally block stops it afterwards.
			assertTrue(CommRequest.hasAimConnection(url));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void unreachableAimIsNetworkFailure() throws Exception {
		int port;
		// Binds a free loopback port, keeps its number and closes the socket, so a later
		// connection to that port finds nothing listening.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/AIM/services/R3";
		ADUCIDrequest request = new ADUCIDrequest();
		request.setVersion("1.9");

		// A refused connection must come out as NetworkOperationException.
		assertThrows(NetworkOperationException.class, () -> CommRequest.doRequestAIM(request, url));
		assertFalse(CommRequest.hasAimConnection(url));
	}
}
