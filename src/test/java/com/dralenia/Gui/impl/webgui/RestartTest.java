/*
 * Prepares a data directory as an earlier run would leave it, then starts the program on it and
 * answers the questions the window asks. Setup saves a store holding one browser control entry,
 * passing both the primary and the secondary file names, then rewrites the version inside the
 * primary file. It also stores settings marking the setup finished and two tab sessions that point
 * at a local HTTP server. The ordered tests answer the store warning first and then the restore
 * question, reusing the helpers of WindowJobsTest.
 */
package com.dralenia.Gui.impl.webgui;

import static com.dralenia.Gui.impl.webgui.WindowJobsTest.await;
import static com.dralenia.Gui.impl.webgui.WindowJobsTest.follow;
import static com.dralenia.Gui.impl.webgui.WindowJobsTest.gui;
import static com.dralenia.Gui.impl.webgui.WindowJobsTest.onScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.env.BrowserControlSet;
import com.dralenia.env.PEIG_buildParams;
import com.dralenia.env.PEIG_buildParams_impl_00;
import com.dralenia.env.PeigPersistenceFilePC;
import com.dralenia.env.PeigSaveLoad;
import com.dralenia.env.PeigStoreDiscPC;
import com.dralenia.env.Tab;
import com.dralenia.peig.persistence.SessionVO;
import com.dralenia.peig.tools.PrefsPC;
import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * A start on the data directory an earlier run left: a set-up user with two saved tabs
 * and a store whose primary file was damaged afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestartTest {

	@TempDir
	static Path tmp;
	static String base;
	static PEIG_buildParams params;

	@BeforeAll
	static void startOnTheLeftData() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display (.ci/run starts Xvfb)");
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Each path gets a page titled "Page " plus the path without its slash, so /b gives
			// "Page b", the title the restore test waits for.
			byte[] body = ("<html><head><title>Page " + exchange.getRequestURI().getPath().substring(1) + "</title></head></html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

		Path data = Files.createDirectories(tmp.resolve("data"));
		params = new PEIG_buildParams_impl_00();
		params.setDataPath(data.toString());
		PeigStoreDiscPC disc = new PeigStoreDiscPC(params);
		PeigSaveLoad store = new PeigSaveLoad();
		store.hashMethod = params.getPeigFileDigestMethod();
		store.memVersion = disc.getActualStoreVersion();
		store.browserControl.add(new BrowserControlSet("{\"disabled\":true}", "kept", base));
		disc.savePeig(store, params.getPeigFileFullName(), params.getPeigSecondaryFileFullName(), 0);
		Path primary = Path.of(params.getPeigFileFullName());
		// Only the primary file is changed, so the "kept" entry the first test looks for can come
		// only from the secondary file.
		Files.writeString(primary, Files.readString(primary).replace(store.memVersion, "99.0")); // a version no PEIG knows

		// Setup 2 is the value WindowJobsTest waits for after PROOF_DEV to count the setup as
		// finished.
		PrefsPC prefs = new PrefsPC(); // as the setup (PROOF_DEV) leaves it
		prefs.setDisc(disc);
		prefs.setVersion(5);
		prefs.setSetup(2);
		// The second session carries the true flag, and the restore test expects it to become the
		// current tab, showing base + "b" with title "Page b".
		new PeigPersistenceFilePC(disc).storeTabSessions(new ArrayList<SessionVO>(List.of(new SessionVO("1", base + "a", "Page a", false),
				new SessionVO("2", base + "b", "Page b", true))));

		PeigApplication.main(new String[] { "--datadir=" + data, "--peigservices=no" });
	}

	@AfterAll
	static void quit() {
		WindowJobsTest.quit();
	}

	@Test
	@Order(1)
	void damagedStoreIsReadFromItsCopy() {
		// The store stays unloaded until button 1 of the warning is followed; isLoaded is checked
		// first to show that it waits.
		await("the store warning", () -> FxApp.getApp() != null && onScreen("auth"));
		assertFalse(PeigApplication.isLoaded(), "the store waits for the answer");
		follow("a[href$='button=1']");
		await("the store switched on", PeigApplication::isLoaded);
		assertTrue(PeigApplication.getPeig().getPeigStore().getBrowserControl().stream().anyMatch(c -> "kept".equals(c.getBcId())),
				"the store read from " + params.getPeigSecondaryFileFullName());
		assertFalse(PeigApplication.getPeig().getPeigStore().isStandbyMode());
	}

	@Test
	@Order(2)
	void savedTabsAreRestored() {
		// Each poll presses OK on every showing JavaFX window whose root is a DialogPane, until
		// two tabs exist. The window list is copied first because firing a button can close
		// windows while the stream runs.
		await("the restore question", () -> {
			Platform.runLater(() -> new ArrayList<>(Window.getWindows()).stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
					.forEach(w -> ((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(ButtonType.OK)).fire()));
			return gui().getTabControl().count() == 2;
		});
		List<String> urls = List.of(base + "a", base + "b");
		// The restored tabs must come back in the saved order, a then b.
		assertEquals(urls, gui().getTabControl().getTabs().values().stream().map(Tab::getUrl).collect(Collectors.toList()));
		await("the active tab loaded", () -> (base + "b").equals(FxApp.getApp().getContentUrl()) && "Page b".equals(gui().getTabControl().getCurrent().getTitle()));
		// A fresh persistence object reads the file on disk, so the check does not see the GUI's
		// in-memory sessions.
		await("the tabs kept in Sessions.dat", () -> new PeigPersistenceFilePC(PeigApplication.getDisc()).getSessions().stream()
				.map(SessionVO::getUrl).collect(Collectors.toList()).equals(urls));
	}
}
