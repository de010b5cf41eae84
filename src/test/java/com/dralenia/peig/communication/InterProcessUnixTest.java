package com.dralenia.peig.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The single-instance channel: a second start's message reaches the running instance, and the
 * running instance's answer comes back whole.
 */
class InterProcessUnixTest {

	@TempDir
	Path home;

	@Test
	void aLongAnswerComesBackWhole() throws Exception {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString()); // the socket of this user
		InterProcessUnix running = new InterProcessUnix();
		String returnUrl = "http://localhost/AIM/return?authKey=" + "k".repeat(300);
		running.setListener((message, responder) -> {
			responder.sendResponse(new String(message).trim().equals("dralenia://x") ? returnUrl : "KO");
			responder.closeChannel();
		});
		running.startListener();
		InterProcessUnix second = new InterProcessUnix();
		System.setProperty("user.home", userHome);
		try {
			assertEquals(returnUrl, CompletableFuture.supplyAsync(() -> second.sendMessage("dralenia://x")).get(20, TimeUnit.SECONDS));
		} finally {
			running.stopListener();
		}
	}
}
