/*
 * Starts the program with --hidden=yes, checks that no JavaFX window shows, then sends "start"
 * over InterProcessUnix as a second start would and expects a window to appear. Before messaging
 * it waits for the program to load, the FX app to exist and the .dralenia/PEIG file to appear
 * under the redirected home.
 */
package com.dralenia.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dralenia.Gui.impl.webgui.FxApp;
import com.dralenia.peig.communication.InterProcessUnix;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HiddenStartTest {

	@TempDir
	Path tmp;

	@Test
	void hiddenStartShowsItsWindowOnStart() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display (.ci/run starts Xvfb)");
		// Set before main, so the .dralenia/PEIG file waited for below is created inside the
		// temporary directory.
		System.setProperty("user.home", tmp.toString()); // the single-instance socket of this user
		PeigApplication.main(new String[] { "--datadir=" + tmp.resolve("data"), "--hidden=yes" });
		waitFor(() -> PeigApplication.isLoaded() && FxApp.getApp() != null && Files.exists(tmp.resolve(".dralenia/PEIG")));
		assertFalse(windowShown(), "a hidden start shows no window");

		// what a second start of the same user hands over
		String answer = CompletableFuture.supplyAsync(() -> new InterProcessUnix().sendMessage("start")).get(20, TimeUnit.SECONDS);
		assertEquals("ok", answer);
		waitFor(HiddenStartTest::windowShown);
		assertTrue(windowShown());
	}

	@AfterAll
	static void quit() {
		Platform.exit(); // as WindowJobsTest.quit
	}

	static boolean windowShown() {
		CompletableFuture<Boolean> shown = new CompletableFuture<>();
		// Window state is read on the FX thread; join blocks the test thread until that runnable
		// has completed the future.
		Platform.runLater(() -> shown.complete(Window.getWindows().stream().anyMatch(Window::isShowing)));
		return shown.join();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Returns after 30 seconds even when the condition never held; the assertions that follow
		// then report the failure.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}
}
