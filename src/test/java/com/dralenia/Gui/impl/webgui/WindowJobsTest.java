/*
 * Drives the running program's window end to end. The program is started once in @BeforeAll, and
 * the ordered tests each build on what the previous ones left: a finished setup, open tabs, stored
 * settings. Directives are sent by loading peigdirective URLs into the control browser, and page
 * state is read by evaluating scripts on the FX thread. Results are checked both on screen and in
 * files read back through fresh persistence objects. Pages come from an HTTPS server using a key
 * made by keytool, and hits counts requests per path so a reload can be told apart from a cached
 * page.
 */
package com.dralenia.Gui.impl.webgui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.adapter.M2MAdapter;
import com.dralenia.env.PeigCommand;
import com.dralenia.env.PeigPersistenceFilePC;
import com.dralenia.env.PeigProcessStatus;
import com.dralenia.env.PeigUserWorkflowHtml;
import com.dralenia.env.WebGuiBase;
import com.dralenia.env.Prefs;
import com.dralenia.env.Tab;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig.persistence.DownloadHistory;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.peig.persistence.SessionVO;
import com.dralenia.peig.tools.PrefsPC;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.util.res.PeigRes;
import com.dralenia.util.serial.Serializer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.teamdev.jxbrowser.internal.BrowserImpl;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the window, driven as the user drives them: the program is started once
 * by PeigApplication.main (WEBGUI under a display) and its control browser is navigated to the
 * directive URLs that the page's links and scripts (peig.js) navigate to; the test looks at the
 * rendered control page, the content tabs and the data files read back by the code's own loaders
 * (as a restart reads them). Test pages come from a local HTTPS server.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WindowJobsTest {

	@TempDir
	static Path tmp;
	static String base;
	/**
	 * Request counts per page name; the server thread writes them while tests read them, hence a
	 * concurrent map.
	 */
	static final Map<String, Integer> hits = new ConcurrentHashMap<>();

	@BeforeAll
	static void startWindow() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the window needs a display (.ci/run starts Xvfb)");
		Path data = Files.createDirectories(tmp.resolve("data"));
		File ks = tmp.resolve("server.p12").toFile();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
				"-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret").redirectErrorStream(true).start();
		// Reading the merged output drains the process, so it cannot stall on a full pipe before
		// waitFor returns.
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance(ks, "secret".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore serves as the trust store, so anything using this context accepts the
		// generated self-signed certificate.
		trust.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		SSLContext.setDefault(tls); // the content browser trusts the test server

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			// Path without its leading slash, so /history gives the name "history" and the title
			// "Page history".
			String name = exchange.getRequestURI().getPath().substring(1);
			hits.merge(name, 1, Integer::sum);
			byte[] body = ("<html><head><title>Page " + name + "</title></head><body>" + name + "</body></html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "https://127.0.0.1:" + server.getAddress().getPort() + "/";

		PeigApplication.main(new String[] { "--datadir=" + data + "/", "--peigservices=no" });
		await("the program is loaded", PeigApplication::isLoaded);
		// The body id starts with "peig-" once a control page is rendered; read yields "" while
		// the control browser or its page is not ready, which keeps the condition false.
		await("the control page is rendered", () -> FxApp.getApp() != null && FxApp.getApp().getControl() != null
				&& read("document.body.id").startsWith("peig-"));
	}

	@Test
	@Order(1)
	void welcomeUntilSetupThenMain() throws Exception {
		// the first render of a fresh start may still carry the body id of MAIN: look at the content
		await("WELCOME on a fresh start", () -> "true".equals(read("document.querySelector('.home-intro') != null "
				+ "&& document.getElementById('main-normal') == null")));
		// PROOF_DEV finishes the setup; the check reads the settings file back rather than the
		// in-memory prefs.
		click("command=PROOF_DEV");
		await("setup stored as finished", () -> storedPrefs().getSetup() == 2);
		click("command=MAIN");
		await("MAIN after the setup, listing favourites and apps", () -> onScreen("main")
				&& "true".equals(read("document.getElementById('main-normal') != null")));
	}

	@Test
	@Order(2)
	void addressBoxOpensUrlInNewTab() throws Exception {
		int before = gui().getTabControl().count();
		Tab tab = newTab();
		assertEquals(before + 1, gui().getTabControl().count());

		// An empty search has nothing positive to wait for, so a fixed one-second pause gives any
		// wrong navigation time to show before the screen and the tab URL are checked.
		type("");
		Thread.sleep(1000);
		assertEquals(PeigCommand.MAIN, gui().getScreenType(), "an empty search stays on MAIN");
		assertNull(tab.getUrl(), "an empty search opens nothing");

		// open waits until the content browser, the tab's URL and the tab's title all show the
		// page.
		open("a");
		assertEquals(tab, gui().getTabControl().getCurrent());
		await("the tab bar shows the page", () -> onScreen("browser")
				&& read("document.querySelector('.tabsbar__tab--active').textContent").contains("Page a"));
	}

	@Test
	@Order(3)
	void backForwardReload() throws Exception {
		newTab();
		open("a");
		open("b");
		click("command=BROWSER_BACK");
		await("back to a", () -> (base + "a").equals(FxApp.getApp().getContentUrl()));
		click("command=BROWSER_FORWARD");
		await("forward to b", () -> (base + "b").equals(FxApp.getApp().getContentUrl()));
		// open("b") has already produced at least one request, so get returns a count here and the
		// unboxing cannot meet null.
		int loads = hits.get("b");
		click("command=BROWSER_RELOAD");
		// URL and title stay the same on reload, so only a new server request proves that it
		// happened.
		await("b reloaded", () -> hits.get("b") > loads);
	}

	@Test
	@Order(4)
	void historyListsVisitedPages() throws Exception {
		newTab();
		open("history");
		// History is checked in the file through a fresh persistence object, by both URL and page
		// title.
		await("the page in the history file", () -> new PeigPersistenceFilePC(PeigApplication.getDisc()).getHistory().stream()
				.anyMatch(b -> (base + "history").equals(b.getUrl()) && "Page history".equals(b.getDescription())));
		click("command=MAIN");
		await("the page among the suggestions of the address field", () -> {
			// The query is typed only while MAIN shows with an empty field, so repeated polls do
			// not type it again; it then calls the page's openSearch function.
			if (onScreen("main") && read("document.getElementById('peig-search').value").isEmpty()) {
				js("document.getElementById('peig-search').value = 'history'; openSearch({});");
			}
			String box = read("document.getElementById('main-search').innerHTML");
			// The suggestion box must show a History section and the page's URL.
			return box.contains("History") && box.contains(base + "history");
		});
	}

	@Test
	@Order(5)
	void bookmarkAndOpenFromFavourites() throws Exception {
		newTab();
		open("c");
		click("command=BROWSER_BOOKMARK");
		await("c stored as favourite", () -> new PeigPersistenceFilePC(PeigApplication.getDisc()).getBookmarks().stream()
				.anyMatch(b -> (base + "c").equals(b.getUrl()) && "Page c".equals(b.getDescription())));

		Tab tab = newTab();
		// The ternary yields "" while no starred item is rendered yet, so the poll neither throws
		// nor stops early.
		await("MAIN shows the favourite", () -> read("document.querySelector('.starred-item') == null ? '' : "
				+ "document.querySelector('.starred-item').textContent").contains("Page c"));
		follow(".starred-item");
		await("the favourite opens in the tab", () -> (base + "c").equals(tab.getUrl()) && (base + "c").equals(FxApp.getApp().getContentUrl()));
	}

	@Test
	@Order(6)
	void switchCloseAndRestoreTabs() throws Exception {
		Tab withD = newTab();
		open("d");
		Tab withE = newTab();
		open("e");
		// Tabs are addressed by their index, passed as VALUE of the directive.
		click("command=ACTIVATE_BROWSER_TAB&VALUE=" + withD.getIndex());
		await("tab with d selected", () -> gui().getTabControl().getCurrent() == withD && (base + "d").equals(FxApp.getApp().getContentUrl())
				&& read("document.querySelector('.tabsbar__tab--active').textContent").contains("Page d"));
		click("command=CLOSE_BROWSER_TAB&VALUE=" + withE.getIndex());
		await("tab with e closed", () -> !gui().getTabControl().getTabs().containsValue(withE)
				&& !read("document.querySelector('.tabsbar').textContent").contains("Page e"));
		click("command=BROWSER_RELOAD");

		// URLs of the open tabs in order, leaving out tabs with no page yet (null URL); the
		// sessions file is expected to hold exactly this list.
		List<String> open = gui().getTabControl().getTabs().values().stream().map(Tab::getUrl).filter(u -> u != null).collect(Collectors.toList());
		await("the open tabs stored in Sessions.dat", () -> sessions().stream().map(SessionVO::getUrl).collect(Collectors.toList()).equals(open));
		assertTrue(sessions().stream().anyMatch(s -> s.isActive() && (base + "d").equals(s.getUrl())), "d stored as the active tab");

		// restoreTabSessions runs off the test thread with a 30-second limit. Afterwards the
		// unfiltered tab list must equal the saved URLs, so a tab without a page no longer
		// remains.
		CompletableFuture.runAsync(() -> gui().restoreTabSessions()).get(30, TimeUnit.SECONDS);
		assertEquals(open, gui().getTabControl().getTabs().values().stream().map(Tab::getUrl).collect(Collectors.toList()));
		await("the active tab restored", () -> (base + "d").equals(gui().getTabControl().getCurrent().getUrl())
				&& (base + "d").equals(FxApp.getApp().getContentUrl()));
	}

	@Test
	@Order(7)
	void settingsAreShownAndKept() throws Exception {
		PeigRes res = PeigApplication.getPeigRes();
		// The English labels are taken before the language is switched, so the check can prove
		// afterwards that none of them remain.
		List<String> english = settingsStrings(res);
		click("command=SETTINGS");
		await("SETTINGS", () -> onScreen("settings") && english.stream().allMatch(s -> read("document.body.innerHTML").contains(s)));

		click("command=SET_LANGUAGE&VALUE=cz");
		await("every string in cz", () -> {
			List<String> czech = settingsStrings(res);
			String body = read("document.body.innerHTML");
			// The lists must differ; otherwise the check would pass with no translation at all.
			return !czech.equals(english) && czech.stream().allMatch(body::contains) && english.stream().noneMatch(body::contains);
		});

		// Level 2 and colour 3 are expected back as securityLevel 2 and Prefs.GREEN; the name is
		// sent through the text field's OK.
		click("command=CONFIRMATION&VALUE=2");
		click("command=SET_COLOR&VALUE=3");
		settle(); // each render of SETTINGS adds its OK button: click it on a page at rest, as a user does
		sendText("Office PEIG");
		await("settings stored", () -> {
			PrefsPC stored = storedPrefs();
			return "cz".equals(stored.getLanguage()) && stored.getSecurityLevel() == 2 && "Office PEIG".equals(stored.getAppName())
					&& stored.getAppColor() == Prefs.GREEN;
		});
		// The re-rendered page must show the stored values in its input and in the level and
		// colour controls.
		await("the page shows the stored name, level and colour", () -> "Office PEIG".equals(read("document.getElementById('peig-text-input').value"))
				&& "true".equals(read("document.getElementById('set-confirm-2').checked"))
				&& "true".equals(read("document.getElementById('set-color-3').checked")));
	}

	@Test
	@Order(8)
	void downloadsPanel() throws Exception {
		DownloadHistory download = new DownloadHistory(); // what the content browser's download callback records
		download.setFileName("report.pdf");
		download.setUrl(base + "report.pdf");
		download.setDate("1. 1. 2025");
		download.setFinished(false);
		// Added straight to the GUI's persistence and then removed through the panel; afterwards
		// the file must hold no download.
		gui().getPersistence1().addDownload(download);

		click("command=DOWNLOADS");
		await("the download listed", () -> onScreen("downloads") && read("document.getElementById('downloads').textContent").contains("report.pdf"));
		// The entry is named by the id the record carries after it was added.
		click("command=REMOVE_DOWNLOAD&VALUE=" + download.getId());
		await("the download removed", () -> !read("document.getElementById('downloads').textContent").contains("report.pdf"));
		assertTrue(new PeigPersistenceFilePC(PeigApplication.getDisc()).getDownloads().isEmpty(), "no download kept in the file");
	}

	@Test
	@Order(9)
	void blockingDialogsReturnTheAnswer() throws Exception {
		click("command=MAIN");
		await("MAIN", () -> onScreen("main"));

		// Each blocking call runs on another thread. answer checks that the caller still waits,
		// then follows the link whose href ends with button=N; verifyIcon and errorBlockingDialog
		// return that N, here 0.
		CompletableFuture<Integer> confirm = CompletableFuture.supplyAsync(() -> gui().verifyIcon("Sign in to the office?", new byte[] { 1 }));
		answer(confirm, "Sign in to the office?", "a[href$='button=0']");
		assertEquals(0, confirm.get(20, TimeUnit.SECONDS), "confirmation answered No");

		CompletableFuture<Void> warning = CompletableFuture.runAsync(() -> gui().displayWarning("Server is offline", "Offline", null));
		answer(warning, "Server is offline", "a[href$='button=1']");
		warning.get(20, TimeUnit.SECONDS);

		CompletableFuture<Integer> error = CompletableFuture.supplyAsync(() -> gui().errorBlockingDialog("Code 42"));
		answer(error, "Code 42", "a[href$='button=0']");
		assertEquals(0, error.get(20, TimeUnit.SECONDS));

		CompletableFuture<String> text = CompletableFuture.supplyAsync(() -> gui().getText("<h1>Workspace</h1>", "Type its name", ""));
		await("the text dialog", () -> onScreen("auth") && read("document.body.innerHTML").contains("Type its name"));
		assertFalse(text.isDone(), "the caller waits for the text");
		// sendText encodes the text twice; it must arrive fully decoded, space and percent sign
		// included.
		sendText("acme 50%");
		assertEquals("acme 50%", text.get(20, TimeUnit.SECONDS));

		CompletableFuture<Boolean> closed = new CompletableFuture<>();
		// displayQRCode is called on the test thread and its cancel callback completes the future;
		// the dialog is recognised by the start of the embedded PNG data URL.
		gui().displayQRCode("dralenia://pair?code=123", () -> closed.complete(true));
		answer(closed, "data:image/png;base64,", "a[href$='button=0']");
		assertTrue(closed.get(20, TimeUnit.SECONDS), "the QR dialog's cancel reaches the caller");
	}

	@Test
	@Order(10)
	void dialogsOfTheLocalFactorJobsFromSettings() throws Exception {
		click("command=SETTINGS");
		await("SETTINGS", () -> onScreen("settings"));
		settle(); // its render registered its own button 1
		gui().setupDisplay("Working", PeigProcessStatus.Working, null, null, null, -1, null); // as startDisplayActivity

		CompletableFuture<Integer> remove = CompletableFuture.supplyAsync(() -> gui().verifyDialog("Remove the comfort factor?", "Remove?"));
		answer(remove, "Remove the comfort factor?", "a[href$='button=1']");
		assertEquals(1, remove.get(20, TimeUnit.SECONDS), "the dialog's OK, not the old Settings button");

		// The screen is set to AUTH before the warning; once its button is followed, the body id
		// must leave peig-auth.
		gui().setScreen(PeigCommand.AUTH);
		CompletableFuture<Void> wrong = CompletableFuture.runAsync(() -> gui().displayWarning("Wrong personal code.", "Error", null));
		answer(wrong, "Wrong personal code.", "a[href$='button=1']");
		wrong.get(20, TimeUnit.SECONDS);
		await("no spinner left after the warning", () -> !onScreen("auth"));

		gui().setScreen(PeigCommand.AUTH);
		// This call does not block, so the message is awaited on the page and then closed by
		// following button 1.
		gui().displayNonBlockingDialog("The personal code was changed.", null);
		await("the message", () -> read("document.body.innerHTML").contains("The personal code was changed."));
		follow("a[href$='button=1']");
		await("Done leaves the message", () -> !read("document.body.innerHTML").contains("The personal code was changed."));
	}

	@Test
	@Order(11)
	void comfortFactorButtonsOnlyWhenAllowed() throws Exception {
		// Inner HTML of the first settings page, where the comfort factor buttons appear as ADD_CF
		// and REMOVE_CF.
		String buttons = "document.getElementById('settings-page-1').innerHTML";
		click("command=SETTINGS");
		// "_CF" matches both ADD_CF and REMOVE_CF, so neither button may be present.
		await("SETTINGS without a personal factor", () -> onScreen("settings") && !read(buttons).contains("_CF"));

		// a personal factor made at the stand-in's request, the board answered for the user
		aim.AimStandIn standIn = aim.AimStandIn.start(0, "window-aim", tmp.resolve("aim").toFile());
		String aim = "http://localhost:" + standIn.getPort() + "/AIM/start?op=";
		// A WebGuiBase that answers every picture board request at once, with cells 1, 5, 9 and 13
		// chosen, in place of a user.
		WebGuiBase user = new WebGuiBase() {
			@Override
			public byte[] getPictureBoardStory(PictureBoardModel<byte[]> model, String title, String loc, String hint, boolean clear) {
				for (int i : new int[] { 1, 5, 9, 13 }) {
					model.addRealChosen(i);
				}
				return model.resetChosen();
			}
		};
		// The workflow's web GUI is switched to the one above only for the steps that ask for the
		// personal factor, and switched back to gui() before the window is checked.
		PeigUserWorkflowHtml workflow = (PeigUserWorkflowHtml) PeigApplication.getPeig().getPeigUserWorkflow();
		workflow.setWebGui(user);
		for (String op : new String[] { "init", "exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_INIT&POMP_USE_PERSONAL_FACTOR=1"
				+ "&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=10" }) {
			// Each op is fetched from the local AIM server, and the returned text, trimmed, is
			// processed as a command-line URI: init first, then the management call with
			// POMP_USE_PERSONAL_FACTOR=1.
			M2MAdapter.processUri(new String(new URL(aim + op).openStream().readAllBytes(), StandardCharsets.UTF_8).trim(), null,
					PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
		}
		workflow.setWebGui(gui());
		click("command=SETTINGS");
		await("only the add button", () -> read(buttons).contains("ADD_CF") && !read(buttons).contains("REMOVE_CF"));

		workflow.setWebGui(user); // the personal factor the add asks for
		click("command=ADD_CF");
		LoginProcessorPC window = new LoginProcessorPC(PeigApplication.getPeig().getCoreEnv());
		// Polled until allowRemoveComfortFactor reports true for the core environment.
		await("the comfort factor added", window::allowRemoveComfortFactor);
		workflow.setWebGui(gui());
		click("command=SETTINGS");
		await("only the remove button", () -> read(buttons).contains("REMOVE_CF") && !read(buttons).contains("ADD_CF"));
		standIn.stop();
	}

	// ----- helpers

	/** The toolkit ends before the JVM, as after the window's Quit: JavaFX still drawing at exit can abort the JVM. */
	@AfterAll
	static void quit() {
		Platform.exit();
	}

	static WebGuiPC gui() {
		return PeigApplication.getWebGuiPC();
	}

	/** What a click on a control-page element calling this directive does (callPeig). */
	static void click(String query) {
		// The control browser loads the directive URL, and the program acts on its query, such as
		// command=MAIN or search=....
		FxApp.getApp().getControl().navigation().loadUrl("http://peigdirective?" + query);
	}

	/** Runs a script in the control page, as its event handlers do. */
	static void js(String script) {
		FxApp.getApp().getControl().mainFrame().get().executeJavaScript(script);
	}

	/** Follows the link of the first element the selector finds in the control page, as a click does. */
	static void follow(String selector) {
		// The selector is placed inside double quotes in the script, so selectors here use single
		// quotes; "" means no matching element yet.
		String href = "document.querySelector(\"" + selector + "\") == null ? '' : document.querySelector(\"" + selector + "\").href";
		await("a link " + selector, () -> !read(href).isEmpty());
		// The href is read again after the wait, so the link must still be on the page.
		FxApp.getApp().getControl().navigation().loadUrl(read(href));
	}

	/** Enter in the address field (openPage of peig.js). */
	static void type(String text) {
		click("search=" + encode(text));
	}

	/** The OK of a text field (sendText of peig.js encodes twice). */
	static void sendText(String text) {
		click("textresult=" + encode(encode(text)));
	}

	static String encode(String text) {
		// URLEncoder writes a space as "+", which is replaced by %20. For example, "acme 50%"
		// becomes "acme%2050%25", and encoding it a second time gives "acme%252050%2525".
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** Opens a new tab from the tab bar; it shows MAIN. */
	static Tab newTab() {
		// The new tab counts only when the count rose by exactly one, the current tab has a
		// browser and MAIN shows.
		int before = gui().getTabControl().count();
		click("command=ADD_BROWSER_TAB");
		await("a new tab", () -> gui().getTabControl().count() == before + 1 && gui().getTabControl().getCurrent().getBrowser() != null
				&& onScreen("main"));
		return gui().getTabControl().getCurrent();
	}

	/** Enters a test page into the address field; it opens in the current tab. */
	static void open(String page) {
		// The tab is captured before typing, so the wait proves the page opened in that same tab.
		Tab tab = gui().getTabControl().getCurrent();
		type(base + page);
		await("page " + page + " in the tab", () -> (base + page).equals(FxApp.getApp().getContentUrl()) && (base + page).equals(tab.getUrl())
				&& ("Page " + page).equals(tab.getTitle()));
	}

	/** Waits for the dialog showing the text while the caller still waits for it, then clicks its button. */
	static void answer(CompletableFuture<?> call, String shown, String button) {
		// The caller must still be waiting when the dialog shows; otherwise it did not block on
		// the answer.
		await("the dialog showing " + shown, () -> onScreen("auth") && read("document.body.innerHTML").contains(shown));
		assertFalse(call.isDone(), "the caller waits for the answer");
		follow(button);
	}

	/** Waits until the control page has not been loaded again for a moment. */
	static void settle() throws InterruptedException {
		// A fresh mark is written into window, and a reload of the control page drops window
		// variables. If the mark read after 700 ms is missing or different, the page loaded again
		// and the loop repeats.
		String mark;
		do {
			mark = "m" + System.nanoTime();
			read("window.wintestMark = '" + mark + "'");
			Thread.sleep(700);
		} while (!mark.equals(read("window.wintestMark")));
	}

	static boolean onScreen(String screen) {
		return ("peig-" + screen).equals(read("document.body.id"));
	}

	/** Evaluates an expression in the rendered control page. */
	static String read(String expression) {
		// Scripts run on the FX thread. Any script error, or a missing control, yields "" instead
		// of an exception, so polling conditions simply stay false; results arrive as strings,
		// booleans as "true" or "false".
		CompletableFuture<String> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(String.valueOf(((BrowserImpl) FxApp.getApp().getControl()).webView().getEngine().executeScript(expression)));
			} catch (RuntimeException e) {
				result.complete("");
			}
		});
		try {
			// A wait over 10 seconds, or an interruption, becomes an unchecked exception that
			// fails the calling test.
			return result.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void await(String what, BooleanSupplier condition) {
		// Polls every 100 ms for up to 20 seconds; on timeout the failure names the current screen
		// and the content URL.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (screen " + gui().getScreenType() + ", content " + FxApp.getApp().getContentUrl() + ")");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** New-settings.dat read back as a restart reads it (PeigApplication.getPrefs). */
	static PrefsPC storedPrefs() {
		// A null read gives a default PrefsPC; text that does not parse gives null from
		// Serializer.deserialize.
		String text = PeigApplication.getDisc().readTxtFile(PeigApplication.getDisc().getPeigParams().getPeigNewSettingsFileFullName());
		return text == null ? new PrefsPC() : Serializer.deserialize(text, PrefsPC.class);
	}

	/** Sessions.dat read back by a fresh persistence, as after a restart. */
	static List<SessionVO> sessions() {
		return new PeigPersistenceFilePC(PeigApplication.getDisc()).getSessions();
	}

	static List<String> settingsStrings(PeigRes res) {
		// Four labels of the settings page in the current language of res; the list changes after
		// SET_LANGUAGE.
		return List.of(res.get_name_this_peig(), res.get_peig_language(), res.get_security_level_title(), res.get_confirmations_text());
	}
}
