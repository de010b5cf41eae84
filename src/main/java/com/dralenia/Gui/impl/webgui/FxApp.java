/*
 * JavaFX application hosting two embedded JxBrowser Chromium browsers: a control browser at the
 * top that renders the application's own web interface, and one content browser per tab below it.
 * start shows a loading scene, then a background thread builds two engines, and the JavaFX thread
 * creates the first tab, the views, the scene and the window listeners before publishing the
 * instance through the static app field. The GUI object drives tabs through addTab,
 * addAndSelectTab, selectTab and closeTab, while the content browsers' callbacks feed titles,
 * favicons and URLs back into that tab's history and stored sessions. Window size and position are
 * written to prefs by listeners, and updateSize divides the height between the two views according
 * to the display mode.
 */
package com.dralenia.Gui.impl.webgui;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.env.DisplayMode;
import com.dralenia.env.PeigCommand;
import com.dralenia.env.Tab;
import com.dralenia.peig.env.PeigVersion;
import com.dralenia.peig.persistence.DownloadHistory;
import com.dralenia.tools.CommonSystem;
import com.dralenia.util.encoding.Base64;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.BeforeUnloadCallback;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.browser.callback.StartCaptureSessionCallback;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.browser.callback.input.PressKeyCallback;
import com.teamdev.jxbrowser.browser.callback.input.PressMouseCallback;
import com.teamdev.jxbrowser.browser.event.BrowserBecameUnresponsive;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.event.CaptureSessionStarted;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.browser.event.FaviconChanged;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.capture.AudioCaptureMode;
import com.teamdev.jxbrowser.capture.CaptureSource;
import com.teamdev.jxbrowser.capture.CaptureSources;
import com.teamdev.jxbrowser.dom.PointInspection;
import com.teamdev.jxbrowser.download.Download;
import com.teamdev.jxbrowser.download.DownloadTarget;
import com.teamdev.jxbrowser.download.event.DownloadFinished;
import com.teamdev.jxbrowser.download.event.DownloadUpdated;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.js.ConsoleMessage;
import com.teamdev.jxbrowser.js.ConsoleMessageLevel;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameDocumentLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.net.tls.Certificate;
import com.teamdev.jxbrowser.permission.PermissionType;
import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;
import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.ui.KeyCode;
import com.teamdev.jxbrowser.ui.event.KeyPressed;
import com.teamdev.jxbrowser.view.javafx.BrowserView;
import com.teamdev.jxbrowser.view.javafx.graphics.BitmapImage;

import java.awt.desktop.QuitResponse;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

/**
 * @brief JavaFx application offer PEIG window as simple WEB Browser. The class
 *        is singleton.
 *
 */
public class FxApp extends Application
{
	// Data
	protected static final String TAG = "FxApp"; ///< IDentifier
	/**
	 * Height in pixels of the control view in BROWSER mode; the content view gets whatever height
	 * remains.
	 */
	private static final int H_CONTROL_SMALL = 88;

	/**
	 * Browser that renders the interface in the top view; recreateControl swaps in a new one from
	 * engineControl.
	 */
	private Browser control;
	BrowserView controlView;
	/**
	 * View of the selected tab's browser; addAndSelectTab and selectTab replace it with a new view
	 * and set it as the panel's bottom node.
	 */
	BrowserView contentView;
	/**
	 * Engine that createContent uses for every tab browser it builds; restartContent replaces it.
	 */
	Engine engineContent;
	/**
	 * Kept after startup so restartContent can build a new content engine with the same options.
	 */
	EngineOptions optionsContent;
	Engine engineControl;
	/**
	 * Read by updateSize: only BROWSER mode gives the content view any height.
	 */
	private DisplayMode displayMode = DisplayMode.DEFAULT;
	private Scene scene;
	private Stage stage;
	private BorderPane panel;
	/**
	 * Paddings are reapplied every time a view is recreated, so both views keep the same insets.
	 */
	private Insets mPadControl = new Insets(0.0, 0.0, 0.0, 0.0);
	private Insets mPadContent = new Insets(0.0, 0.0, 0.0, 0.0);
	private Image img;
	private ImageView imgView;

	/**
	 * Five-thread executor that runs the delayed macOS shortcut actions and addAndSelectTab3.
	 */
	private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(5);

	/**
	 * Stays null until the JavaFX part of createEngine has built the views and the scene, so
	 * getApp returns null before then.
	 */
	public static FxApp app = null;

	public static FxApp getApp() {
		return app;
	}

	/**
	 * Runs the runnable on a new background thread, not on the JavaFX application thread.
	 */
	public void invokeLater(Runnable runnable) {
		new Thread(runnable).start();
	}

	int change = 0;

	/**
	 * Set once by createEngine and shared by both engines' options.
	 */
	private String chromiumDir;

	/**
	 * Entry point on the JavaFX thread: prepares the stage with a loading scene and the saved
	 * size, shows it unless the configuration asks for a hidden start, and starts engine creation
	 * on another thread.
	 */
	@Override
	public void start(Stage stage) throws Exception {
		Log.d(TAG, "Start");

		this.stage = stage;
		this.stage.setTitle("Peig");

		// Lets the JDK HTTP client send headers it would otherwise refuse to set.
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");

		// The browser library reads its license and logging level from system properties, so both
		// are set before any Engine is created.
		System.setProperty("jxbrowser.license.key",
				"YOUR_JXBROWSER_LICENSE_KEY");

		System.setProperty("jxbrowser.logging.level", "DEBUG");
		// Keeps the JavaFX runtime alive while no window is showing, which the hidden start and
		// the macOS close path rely on; handleQuitEvent switches this back on before exiting.
		Platform.setImplicitExit(false);

		// The icon is loaded once; imgView is later reused as the graphic of the restore-sessions
		// dialog.
		img = new Image(FxApp.class.getResourceAsStream("/images/icon.png"));
		imgView = new ImageView(img);
		imgView.setFitHeight(50);
		imgView.setFitWidth(50);
		this.stage.getIcons().add(img);

		// The loading scene stays in place until createEngine swaps in the real scene;
		// calculateSize gets a null scene here, so a saved position that is off screen leads to
		// centring.
		this.stage.setScene(createLoadingScene());
		calculateSize(null);

		// a hidden start builds the window without showing it; bringFront shows it
		if (!PeigApplication.getConfiguration().isHidden()) {
			this.stage.show();
		}

		// Engines are started off the JavaFX thread so the loading scene can still be painted
		// meanwhile.
		new Thread(() -> createEngine()).start();

	}

	/**
	 * Builds the control and content engines with separate user-data folders under the data path,
	 * so the two keep separate profiles, then queues all view, scene and listener setup onto the
	 * JavaFX thread.
	 */
	private void createEngine() {
		// Chromium files go to the temp folder, except on macOS, where the jxbrowser.chromium.dir
		// property wins and otherwise a .jxbrowser folder in the home directory is used.
		String _chromiumDir = System.getProperty("java.io.tmpdir");
		if (CommonSystem.isMac()) {

			// on mac force path to .jxbrowser directory

			if (System.getProperty("jxbrowser.chromium.dir") != null) {
				_chromiumDir = System.getProperty("jxbrowser.chromium.dir");
			} else {
				_chromiumDir = System.getProperty("user.home") + "/.jxbrowser";
			}
		}
		chromiumDir = _chromiumDir;

		// The control engine turns off web security and sends HTTP and HTTPS requests through
		// ControlNavigationInterceptor.
		EngineOptions optionsControl = EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED)
				.userDataDir(Paths.get(PeigApplication.getDisc().getPeigParams().getDataPath() + "/brcontrol"))
				.chromiumDir(Paths.get(chromiumDir)).disableWebSecurity()
				.addScheme(Scheme.HTTP, new ControlNavigationInterceptor())
				.addScheme(Scheme.HTTPS, new ControlNavigationInterceptor())
				.build();

		engineControl = Engine.newInstance(optionsControl);

		control = engineControl.newBrowser();

		// Content pages see the userAgent() string followed by a marker and the build version.
		optionsContent = EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED)
				.userDataDir(Paths.get(PeigApplication.getDisc().getPeigParams().getDataPath() + "/brcontent"))
				.userAgent(userAgent() + " ;DRALENIA;" + PeigVersion.getBuildVersion()).chromiumDir(Paths.get(chromiumDir))
				.build();

		engineContent = Engine.newInstance(optionsContent);

		WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();

		// Views, scene and stage may only be touched on the JavaFX thread, so the rest of the
		// setup is queued there.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				Log.d(TAG, ".createEngine > runLater");
				// The first tab and its browser are made before the views, because contentView
				// needs a browser to show.
				final Tab tab = webGui.addTab();

				Browser newContent = createContent(tab.getIndex());
				tab.setBrowser(newContent);

				// init web interface
				new Thread(() -> webGui.init()).start();

				// Create views.
				controlView = BrowserView.newInstance(control);
				contentView = BrowserView.newInstance(newContent);
				control.settings().enableJavaScript();
				control.userAgent(control.userAgent() + " ;DRALENIA");

				// Keys typed in the control browser go through handleKeyEvent with content false,
				// which lets the select-all shortcut reach the page.
				control.set(PressKeyCallback.class, params -> {

					KeyPressed event = params.event();
					return handleKeyEvent(event, false);
				});

				// Every control console message is logged whatever its level, while content
				// browsers log only errors.
				control.on(ConsoleMessageReceived.class, event -> {
					ConsoleMessage consoleMessage = event.consoleMessage();
					ConsoleMessageLevel level = consoleMessage.level();
					String message = consoleMessage.message();
					Log.d("CONTROL Console Message", "level: " + level + " msg: " + message + " line:"
							+ consoleMessage.lineNumber() + " src: " + consoleMessage.source());
				});
				ControlNavigation navi = new ControlNavigation();
				control.navigation().set(StartNavigationCallback.class, navi);

				// The control browser loads the interface from the GUI's directive URL.
				control.navigation().loadUrl(webGui.getPeigDirective());

				// Create scene.
				final Scene prevScene = stage.getScene();
				createScene(prevScene);

				stage.setScene(scene);
				// the frame is there for the GUI (WebGuiPC.getFrame) once its views are: a message
				// given before waits for them
				app = FxApp.this;
				calculateSize(prevScene);
				updateSize();

				if (!PeigApplication.getConfiguration().isHidden()) {
					stage.show();
				}

				// On maximize or restore the views are resized; when leaving the maximized state,
				// a one-pixel height change is queued for later.
				stage.maximizedProperty().addListener((obs, oldVal, newVal) -> {
					updateSize();
					if (!stage.isMaximized()) {

						// nudge the height to force a layout refresh

						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								stage.setHeight(stage.getHeight() + 1);
								stage.setHeight(stage.getHeight() - 1);
							}
						});
					}

				});

				// Only the change from not iconified to iconified triggers minimizePostProcess.
				stage.iconifiedProperty().addListener(new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
										Boolean newValue) {

						if (!oldValue && newValue) {

							minimizePostProcess();
						}
					}
				});

				// A close request first clears the always-on-top flag that the restore dialog may
				// have set, then goes through the quit handling with no QuitResponse.
				stage.setOnCloseRequest(event -> {
					cancelBringFront();
					handleQuitEvent(event, null);
				});

				// Size changes are ignored while iconified, so a minimized window's size is never
				// stored in prefs.
				stage.widthProperty().addListener((obs, oldVal, newVal) -> {
					if (stage.isIconified()) {
						return;
					}
					updateSize();
					PeigApplication.getWebGuiPC().getPrefs().setWidth((int) stage.getWidth());
				});

				stage.heightProperty().addListener((obs, oldVal, newVal) -> {
					if (stage.isIconified()) {
						return;
					}
					updateSize();
					PeigApplication.getWebGuiPC().getPrefs().setHeight((int) stage.getHeight());
				});

				// Position is stored only while not iconified, for the same reason as the size.
				stage.xProperty().addListener((obs, oldVal, newVal) -> {
					if (stage.isIconified()) {
						return;
					}
					PeigApplication.getWebGuiPC().getPrefs().setX((int) stage.getX());
				});

				stage.yProperty().addListener((obs, oldVal, newVal) -> {
					if (stage.isIconified()) {
						return;
					}
					PeigApplication.getWebGuiPC().getPrefs().setY((int) stage.getY());
				});

				// Each start clears cookies, HTTP authentication data and the HTTP cache of the
				// content engine.
				clearContentCache();

				updateSize();

				// nudge the size to force a layout refresh and to have the listeners above record it

				stage.setWidth(stage.getWidth() + 1);
				stage.setHeight(stage.getHeight() + 1);
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						stage.setWidth(stage.getWidth() - 1);
						stage.setHeight(stage.getHeight() - 1);
					}
				});

				// The restore prompt appears only when sessions are stored and the setup pref
				// equals 2; the stage is put on top so the dialog is seen.
				int ssize = webGui.getPersistence1().getSessions().size();

				if (ssize > 0 && webGui.getPrefs().getSetup() == 2) {
					stage.setAlwaysOnTop(true);
					Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
					alert.setWidth(700);
					alert.setTitle("");
					alert.getDialogPane().getStylesheets().add(getClass().getResource("/dialog.css").toExternalForm());
					alert.getDialogPane().getStyleClass().add("myDialog");
					alert.getDialogPane().setGraphic(imgView);
					// Header text is the singular message for one stored session and the plural
					// one otherwise.
					alert.setHeaderText(ssize == 1 ? PeigApplication.getPeigRes().get_restore_tab() : PeigApplication.getPeigRes().get_restore_tabs());
					alert.setContentText("");

					alert.initModality(Modality.APPLICATION_MODAL);
					alert.initOwner(stage);

					Optional<ButtonType> result = alert.showAndWait();
					// Only OK restores the sessions; in this branch no resource refresh follows
					// any other answer.
					if (result.get() == ButtonType.OK) {
						webGui.restoreTabSessions();
					}

				} else {
					webGui.refreshResources();
					updateSize();
				}

			}
		});
		// Logged as soon as the JavaFX work is queued, possibly before it has run.
		Log.d(TAG, "Engine created");

	}

	/**
	 * Replaces the control browser on the JavaFX thread, from the same engine and with the same
	 * settings and listeners, then puts both views back into the panel; Ctrl+Shift+G triggers it.
	 */
	private void recreateControl() {

		final WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();

		// The old browser is captured before queuing, because the control field is reassigned
		// inside the runnable.
		Browser tmp = control;

		Platform.runLater(new Runnable() {
			@Override
			public void run() {


				try {
					// A failure to close the old browser is only logged, so the rebuild still goes
					// ahead.
					tmp.close();

				} catch (Exception e) {
					Logger.debug(TAG, e);
				}

				// Both views are removed and set again so the panel ends with the new control view
				// on top and the same content view at the bottom.
				panel.getChildren().remove(controlView);
				panel.getChildren().remove(contentView);

				control = engineControl.newBrowser();
				control.settings().enableJavaScript();
				control.userAgent(control.userAgent() + " ;DRALENIA");

				ControlNavigation navi = new ControlNavigation();
				control.navigation().set(StartNavigationCallback.class, navi);

				control.on(ConsoleMessageReceived.class, event -> {
					ConsoleMessage consoleMessage = event.consoleMessage();
					ConsoleMessageLevel level = consoleMessage.level();
					String message = consoleMessage.message();
					Log.d("CONTROL Console Message", "level: " + level + " msg: " + message + " line:"
							+ consoleMessage.lineNumber() + " src: " + consoleMessage.source());
				});

				controlView = BrowserView.newInstance(control);
				controlView.setPadding(mPadControl);

				panel.setTop(controlView);
				panel.setBottom(contentView);

				webGui.refreshResources();

				updateSize();


				control.set(PressKeyCallback.class, params -> {

					KeyPressed event = params.event();
					return handleKeyEvent(event, false);
				});

				// A second updateSize on a later pulse, after the new view has been laid out.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						updateSize();
					}
				});

			}
		});

	}

	/**
	 * Applies the saved window size and position from prefs to the stage, with a 100-pixel margin
	 * against the primary screen. Example on a 1920 by 1080 screen: a saved width of 500 is under
	 * 600, so it becomes 1920 and is then capped to 1820; a saved height of 1080 is capped to 980.
	 */
	private void calculateSize(final Scene prevScene) {
		Log.d(TAG, ".calculateSize");
		int w = PeigApplication.getWebGuiPC().getPrefs().getWidth();
		int h = PeigApplication.getWebGuiPC().getPrefs().getHeight();
		int x = PeigApplication.getWebGuiPC().getPrefs().getX();
		int y = PeigApplication.getWebGuiPC().getPrefs().getY();

		if (w < 600) {
			w = (int) Screen.getPrimary().getBounds().getMaxX();
		}
		if (h < 400) {
			h = (int) Screen.getPrimary().getBounds().getMaxY();
		}

		final int border = 100;


		if (Screen.getPrimary().getBounds().getMaxX() - border < w) {
			w = (int) Screen.getPrimary().getBounds().getMaxX() - border;
		}
		if (Screen.getPrimary().getBounds().getMaxY() - border < h) {
			h = (int) Screen.getPrimary().getBounds().getMaxY() - border;
		}

		stage.setWidth(w);
		stage.setHeight(h);
		// The saved position is used only if it is not negative and the window's centre line stays
		// on screen: with w 1820, x 1000 gives 1910 and is kept, while x 1100 gives 2010 and is
		// rejected.
		if (x >= 0 && !(x + w / 2 > Screen.getPrimary().getBounds().getMaxX())
				&& y >= 0 && !(y + h / 2 > Screen.getPrimary().getBounds().getMaxY())) {
			stage.setX(x);
			stage.setY(y);

		} else if (prevScene == null) {
			stage.centerOnScreen();
		}

	}

	/**
	 * Builds a browser for one tab from engineContent and wires all of its callbacks; tabId is
	 * captured so every event updates the history of that tab in the GUI's tab map. The caller
	 * stores the returned browser on the tab.
	 */
	private Browser createContent(final String index) {

		final String tabId = index;

		final Browser tmp = engineContent.newBrowser();

		tmp.settings().enableJavaScript();

		ContentNavigation navigation = new ContentNavigation();

		tmp.navigation().set(StartNavigationCallback.class, navigation);

		tmp.on(BrowserBecameUnresponsive.class, event -> Log.d(TAG, "BrowserBecameUnresponsive, event " + event));

		// On a title change the favicon is turned into a Base64 PNG and a history entry is added
		// with its last flag false; only a refresh follows here, no session store.
		tmp.on(TitleChanged.class, event -> {

			WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();
			String tmpImg = null;

			// Favicon goes from browser bitmap to JavaFX image, to AWT image, to PNG bytes, to
			// Base64; any exception along the way simply leaves the icon null.
			try {
				Bitmap bitmap = tmp.favicon();
				Image image = BitmapImage.toToolkit(bitmap);
				BufferedImage Png = SwingFXUtils.fromFXImage(image, null);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(Png, "PNG", baos);
				tmpImg = Base64.encode(baos.toByteArray());
			} catch (Exception e) {
			}

			webGui.getTabControl().getTabs().get(tabId).addHistory(event.title(), event.browser().url(), tmpImg,
					false);
			webGui.refreshResources();

		});

		// Only main-frame loads count; sub-frame documents return at once.
		tmp.navigation().on(FrameDocumentLoadFinished.class, event -> {
			if (!event.frame().isMain()) {
				return;
			}
			WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();
			// The URL is read from the loaded document's base URI, not from the browser.
			String url = event.frame().document().get().baseUri();

			Log.d("<-- LoadFinished " + url);

			String tmpImg = null;

			try {
				Bitmap bitmap = event.navigation().browser().favicon();
				Image image = BitmapImage.toToolkit(bitmap);
				BufferedImage Png = SwingFXUtils.fromFXImage(image, null);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(Png, "PNG", baos);
				tmpImg = Base64.encode(baos.toByteArray());
			} catch (Exception e) {
			}

			// Sessions are stored only when addHistory reports a change; the refresh and the
			// server-command and certificate checks run on every main-frame load.
			if (webGui.getTabControl().getTabs().get(tabId).addHistory(
					event.navigation().browser().title(), url, tmpImg, true)) {
				webGui.storeTabSessions();
			}

			webGui.refreshResources();
			webGui.checkServerCommands(url);
			webGui.checkSiteCertificate(url);

		});

		// A new favicon updates the tab history with the current title and URL, refreshing only
		// when that history changed and never storing sessions.
		tmp.on(FaviconChanged.class, event -> {

			WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();
			String url = tmp.url();

			Log.d("<-- LoadFinished " + url);

			String tmpImg = null;

			try {
				Bitmap bitmap = event.favicon();
				Image image = BitmapImage.toToolkit(bitmap);
				BufferedImage Png = SwingFXUtils.fromFXImage(image, null);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(Png, "PNG", baos);
				tmpImg = Base64.encode(baos.toByteArray());
			} catch (Exception e) {
			}

			if (webGui.getTabControl().getTabs().get(tabId).addHistory(tmp.title(), url, tmpImg, true)) {
				webGui.refreshResources();
			}

		});

		// Handles in-page navigations of the main frame; other navigations return after marking
		// the tab as started.
		tmp.navigation().on(NavigationFinished.class, event -> {

			// Set on every finished navigation, even ones skipped below; selectTab reads it to
			// decide whether the tab still needs its first load.
			navigation.startLoading = true;

			if (!event.isSameDocument() || !event.isInMainFrame()) {
				return;
			}

			final String url = event.url();

			Log.d("Navigation Finished >>> " + url);

			String tmpImg = null;

			WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();

			try {
				Bitmap bitmap = event.navigation().browser().favicon();
				Image image = BitmapImage.toToolkit(bitmap);
				BufferedImage Png = SwingFXUtils.fromFXImage(image, null);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageIO.write(Png, "PNG", baos);
				tmpImg = Base64.encode(baos.toByteArray());
			} catch (Exception e) {
			}

			if (webGui.getTabControl().getTabs().get(tabId).addHistory(
					event.navigation().browser().title(), url, tmpImg, false)) {
				webGui.storeTabSessions();

				webGui.refreshResources();
			}

		});

		// Records each host's DER-encoded certificate in ContentNavigation and leaves verification
		// to the default action.
		tmp.engine().network().set(VerifyCertificateCallback.class, params -> {

			Certificate certificate = params.certificate();

			ContentNavigation.setCertificate(params.host().value(), certificate.derEncodedValue());
			return VerifyCertificateCallback.Response.defaultAction();

		});

		// Only camera and microphone requests reach the user, through a dialog on the JavaFX
		// thread; every other permission type is denied at once.
		tmp.engine().permissions().set(RequestPermissionCallback.class, (params, tell) -> {
			PermissionType type = params.permissionType();

			Log.w(TAG, "Permission request: " + type.toString());

			if (type == PermissionType.VIDEO_CAPTURE ||  type == PermissionType.AUDIO_CAPTURE ) {
				Platform.runLater(() -> {
					String device = type == PermissionType.VIDEO_CAPTURE ? "the camera" : "the microphone";
					if (confirmAccess("Allow this page to use " + device + "?")) {
						tell.grant();
					} else {
						Log.w(TAG, "Permission not granted: " + type.toString());
						tell.deny();
					}
				});
			} else {
				Log.w(TAG, "Permission not granted: " + type.toString());
				tell.deny();
			}
		});

		// Log console errors of the content page
		tmp.on(ConsoleMessageReceived.class, event -> {
			ConsoleMessage consoleMessage = event.consoleMessage();
			ConsoleMessageLevel level = consoleMessage.level();

			if (level != ConsoleMessageLevel.LEVEL_ERROR) {
				return;
			}

			String message = consoleMessage.message();
			Log.d("CONTENT Console Message", "level: " + level + " msg: " + message + " line:"
					+ consoleMessage.lineNumber() + " src: " + consoleMessage.source());
		});



		// Downloads first pass the GUI's canDownload check on the target URL; the save dialog then
		// runs on the JavaFX thread, and closing it without a file cancels the download.
		tmp.set(StartDownloadCallback.class, (params, tell) -> {

			final WebGuiPC webGui = PeigApplication.getWebGuiPC();

			if (!webGui.canDownload(params.download().target().url())) {
				tell.cancel();
				return;
			}

			Platform.runLater(new Runnable() {
				public void run() {

					Download download = params.download();

					DownloadTarget downloadTarget = download.target();

					final FileChooser chooser = new FileChooser();
					chooser.setTitle("Download file - choose directory");
					chooser.setInitialFileName(downloadTarget.suggestedFileName());
					String lastDir = webGui.getPrefs().getLastDir();
					// The last download folder comes from prefs, with the home directory when none
					// is stored.
					if (lastDir == null) {
						lastDir = System.getProperty("user.home");

					}
					chooser.setInitialDirectory(new File(lastDir));
					File file = chooser.showSaveDialog(stage);

					if (file != null) {

						// The chosen file's folder becomes the new default and is saved with the
						// settings.
						lastDir = file.getParent();
						webGui.getPrefs().setLastDir(lastDir);
						webGui.saveSettings();

						tell.download(Paths.get(file.getAbsolutePath()));
						// A DownloadHistory record is added as unfinished before data arrives; the
						// listeners below update the same record.
						DownloadHistory downHist = new DownloadHistory();
						downHist.setLocalAddress(file.getAbsolutePath());
						downHist.setFileName(file.getName());
						downHist.setDate(
								LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)));
						downHist.setUrl(params.download().target().url());

						downHist.setFinished(false);
						webGui.getPersistence1().addDownload(downHist);

						download.on(DownloadFinished.class, event -> {
							downHist.setFinished(true);
						});

						// Each progress update stores the progress and checks the record's cancel
						// flag, so the GUI can stop a download by setting it; stopping resets the
						// done value to 0.
						download.on(DownloadUpdated.class, event -> {

							event.progress().ifPresent(progress -> {
								downHist.setDone((int) progress.value());
								if (downHist.isCancel()) {
									download.cancel();
									downHist.setDone(0);
								}
							});
						});

					} else {
						tell.cancel();
					}
				}
			});

		});


		// File uploads are allowed only if canUpload accepts the page URL; the file dialog runs on
		// the JavaFX thread.
		tmp.set(OpenFileCallback.class, (params, tell) -> {

			// check permissions
			final WebGuiPC webGui = PeigApplication.getWebGuiPC();

			if (!webGui.canUpload(tmp.url())) {
				tell.cancel();
				return;
			}


			Platform.runLater(new Runnable() {
				public void run() {

					try {

						final FileChooser chooser = new FileChooser();
						chooser.setTitle("Choose file");

						File file = chooser.showOpenDialog(stage);

						// Only an existing file is handed over; no selection, a missing file or
						// any exception cancels the request so it is not left open.
						if (file != null && file.exists()) {

							tell.open(Paths.get(file.getAbsolutePath()));

						} else {
							tell.cancel();
						}

					} catch (Exception e) {
						tell.cancel();
					}
				}
			});

		});



		// Pop-ups never open their own window: creation is suppressed and the target URL is opened
		// as a new tab instead.
		tmp.set(CreatePopupCallback.class, params -> {

			Platform.runLater(new Runnable() {
				public void run() {


					WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();
					webGui.addTab(params.targetUrl());
					webGui.refreshResources();
				}
			});

			return CreatePopupCallback.Response.suppress();
		});


		tmp.set(OpenPopupCallback.class, params -> OpenPopupCallback.Response.proceed());


		// A page's leave-page prompt becomes a window-modal dialog; YES lets the page unload and
		// any other answer keeps it.
		tmp.set(BeforeUnloadCallback.class, (params,tell) -> {

			try {


				final String title = params.title();
				final String message = params.message();

				Platform.runLater(new Runnable() {
					@Override
					public void run() {

						Alert alert = new Alert(Alert.AlertType.CONFIRMATION,title,ButtonType.YES,ButtonType.NO);
						alert.setWidth(700);
						alert.setTitle(title);
						alert.setContentText(message);
						alert.getDialogPane().getStylesheets().add(getClass().getResource("/dialog.css").toExternalForm());
						alert.initModality(Modality.WINDOW_MODAL);
						alert.initOwner(stage);

						Optional<ButtonType> result = alert.showAndWait();
						if (result.get() == ButtonType.YES){

							tell.leave();
						}
						else {
							tell.stay();
						}


					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		});



		tmp.on(BrowserClosed.class, event ->
				invokeLater(() -> {
				}));

		// Keys typed in a content page go through handleKeyEvent with content true.
		tmp.set(PressKeyCallback.class, params -> {

			KeyPressed event = params.event();

			return handleKeyEvent(event, true);
		});

		// The first screen among the offered sources is preselected; the user's answer decides
		// between capturing it with audio and cancelling.
		tmp.set(StartCaptureSessionCallback.class, (params, tell) -> {
			CaptureSources sources = params.sources();
			CaptureSource screen = sources.screens().get(0);
			Platform.runLater(() -> {
				if (confirmAccess("Allow " + tmp.url() + " to capture the screen?")) {
					tell.selectSource(screen, AudioCaptureMode.CAPTURE);
				} else {
					tell.cancel();
				}
			});
		});

		tmp.on(CaptureSessionStarted.class, event -> {
			com.teamdev.jxbrowser.capture.Capture capture = event.capture();
		});


		// Ctrl+click on a link opens it in a new tab
		tmp.set(PressMouseCallback.class,params -> {

			if (params.event().keyModifiers().isControlDown()) {

				// Finds the link under the pointer at the click location; the click still
				// proceeds, so the page receives it too.
				PointInspection loc = tmp.mainFrame().get().inspect(params.event().location());

				String url = loc.absoluteLinkUrl();

				final WebGuiPC webGui = PeigApplication.getWebGuiPC();
				if (!StringUtils.isEmptyString(url)) {
					webGui.addTab(url);
				}

			}

			return PressMouseCallback.Response.proceed();
		});


		return tmp;

	}

	/**
	 * Shows a modal yes or no dialog owned by the stage and returns true only for YES; closing the
	 * dialog without answering gives false. showAndWait requires the JavaFX thread.
	 */
	private boolean confirmAccess(final String text) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION, text, ButtonType.YES, ButtonType.NO);
		alert.setTitle("");
		alert.setHeaderText(null);
		alert.getDialogPane().getStylesheets().add(getClass().getResource("/dialog.css").toExternalForm());
		alert.initModality(Modality.WINDOW_MODAL);
		alert.initOwner(stage);
		Optional<ButtonType> result = alert.showAndWait();
		return result.isPresent() && result.get() == ButtonType.YES;
	}

	/**
	 * Maps browser shortcuts to GUI actions: Control on Windows, Command on macOS, with Ctrl+Tab
	 * and Ctrl+Shift+G on both. Handled keys return suppress so the page does not also see them;
	 * other keys, and every key on other systems, proceed.
	 */
	private PressKeyCallback.Response handleKeyEvent(KeyPressed event, boolean content) {


		final WebGuiPC webGui = (WebGuiPC) PeigApplication.getWebGui();

		if (CommonSystem.isWindows()) {

			if (event.keyModifiers().isControlDown()
					&& (event.keyCode() == KeyCode.KEY_CODE_F4 || event.keyCode() == KeyCode.KEY_CODE_W)) {
				// Closing the last remaining tab exits the application instead.
				if (webGui.getTabControl().count() > 1) {
					webGui.closeTab(webGui.getTabControl().getCurrentTab());
					webGui.refreshResources();
				} else {
					PeigApplication.exitApplication();
				}
				return PressKeyCallback.Response.suppress();
			} else if (event.keyModifiers().isControlDown()
					&& (event.keyCode() == KeyCode.KEY_CODE_T || event.keyCode() == KeyCode.KEY_CODE_N)) {

				webGui.addTab();
				webGui.setScreen(PeigCommand.MAIN);
				webGui.refreshResources();

				return PressKeyCallback.Response.suppress();

			} else if (event.keyModifiers().isControlDown() && event.keyCode() == KeyCode.KEY_CODE_TAB) {

				// Tab switching happens only with more than one tab, but the key is suppressed
				// either way; Shift reverses the direction.
				if (webGui.getTabControl().count() > 1) {
					if (event.keyModifiers().isShiftDown()) {
						webGui.previousTab();
					} else {
						webGui.nextTab();
					}
					webGui.refreshResources();
				}

				return PressKeyCallback.Response.suppress();

			}
			else if (event.keyModifiers().isControlDown() && event.keyCode() == KeyCode.KEY_CODE_R) {
				webGui.browserReload();
				webGui.refreshResources();
				return PressKeyCallback.Response.suppress();
			}
			else if (event.keyModifiers().isMetaDown() && event.keyCode() == KeyCode.KEY_CODE_M) {
				minimizePostProcess();
				return PressKeyCallback.Response.suppress();
			}
			else if (!content && event.keyModifiers().isControlDown() && event.keyCode() == KeyCode.KEY_CODE_A) {
				return PressKeyCallback.Response.proceed();
			}
			else if (event.keyModifiers().isControlDown() && event.keyModifiers().isShiftDown() && event.keyCode() == KeyCode.KEY_CODE_G) {
				recreateControl();
				return PressKeyCallback.Response.suppress();
			}

		}

		else		if (CommonSystem.isMac()) {

			if (event.keyModifiers().isMetaDown() && event.keyCode() == KeyCode.KEY_CODE_W) {

				// On macOS the close and new-tab actions run 10 ms later on an executor thread,
				// after this callback has returned suppress.
				scheduledThreadPoolExecutor.schedule(new Runnable() {
					@Override
					public void run() {
						if (webGui.getTabControl().count() > 1) {
							webGui.closeTab(webGui.getTabControl().getCurrentTab());
							webGui.refreshResources();
						} else {
							PeigApplication.exitApplication();
						}
					}
				}, 10, TimeUnit.MILLISECONDS);

				return PressKeyCallback.Response.suppress();

			} else if (event.keyModifiers().isMetaDown() && (event.keyCode() == KeyCode.KEY_CODE_T
					|| event.keyCode() == KeyCode.KEY_CODE_N)) {

				scheduledThreadPoolExecutor.schedule(new Runnable() {

					@Override
					public void run() {

						webGui.addTab();
						webGui.setScreen(PeigCommand.MAIN);
						webGui.refreshResources();
					}
				}, 10, TimeUnit.MILLISECONDS);

				return PressKeyCallback.Response.suppress();

			} else if (event.keyModifiers().isControlDown() && event.keyCode() == KeyCode.KEY_CODE_TAB) {

				if (webGui.getTabControl().count() > 1) {
					if (event.keyModifiers().isShiftDown()) {
						webGui.previousTab();
					} else {
						webGui.nextTab();
					}
					webGui.refreshResources();
				}

				return PressKeyCallback.Response.suppress();

			}
			else if (event.keyModifiers().isMetaDown() && event.keyCode() == KeyCode.KEY_CODE_R) {
				webGui.browserReload();
				webGui.refreshResources();
				return PressKeyCallback.Response.suppress();
			}

			else if (event.keyModifiers().isMetaDown() && event.keyCode() == KeyCode.KEY_CODE_M) {
				minimizePostProcess();
				return PressKeyCallback.Response.suppress();
			}

			else if (!content && event.keyModifiers().isMetaDown() && event.keyCode() == KeyCode.KEY_CODE_A) {
				return PressKeyCallback.Response.proceed();
			}

			else if (event.keyModifiers().isControlDown() && event.keyModifiers().isShiftDown() && event.keyCode() == KeyCode.KEY_CODE_G) {
				recreateControl();
				return PressKeyCallback.Response.suppress();
			}
		}
		return PressKeyCallback.Response.proceed();
	}

	/**
	 * Nothing is released here; shutdown goes through handleQuitEvent.
	 */
	@Override
	public void stop() throws Exception {

	}

	public Browser getControl() {
		return control;
	}

	/**
	 * Returns the current tab's browser, which can be null when the tab has none yet; that case is
	 * only logged.
	 */
	public Browser getContent() {

		Tab tab = PeigApplication.getWebGuiPC().getTabControl().getCurrent();
		Browser result = (Browser) tab.getBrowser();
		if (result == null) {
			Log.d(TAG, "getContent() is NULL!");
		}
		return result;

	}

	/**
	 * Loads the URL in the current tab's browser, or only logs when there is no browser.
	 */
	public synchronized void setContentUrl(final String url) {
		Log.i(TAG, "setContentUrl " + url);
		if (getContent() != null && getContent().navigation() != null) {
			getContent().navigation().loadUrl(url);
			Log.i(TAG, "setContentUrl finished");
			return;
		}

		Log.d(TAG, "getContent() is NULL!");

	}

	public synchronized void setContentHtml(final String data) {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "setContentHtml");
				Log.d(TAG, "setContentHtml finished");
			}
		});

	}

	// Creates Loading Scene.
	private Scene createLoadingScene() {
		// Uses the prefs size, falling back to the full primary-screen extent below 600 by 400,
		// but without the border cap of calculateSize.
		Log.d(TAG, "Create loading scene");

		int w = PeigApplication.getWebGuiPC().getPrefs().getWidth();
		if (w < 600) {
			w = (int) Screen.getPrimary().getBounds().getMaxX();
		}
		int h = PeigApplication.getWebGuiPC().getPrefs().getHeight();
		if (h < 400) {
			h = (int) Screen.getPrimary().getBounds().getMaxY();
		}

		Image image = new Image(getClass().getResourceAsStream("/peig_symbol_negative.png"));

		ImageView imageView = new ImageView(image);

		Group graphic = new Group(imageView);

		StackPane root = new StackPane();
		root.getChildren().add(graphic);

		root.setStyle("-fx-background-color:  #1B1F26;");

		root.resize(w, h);

		return new Scene(root, w, h);
	}

	/**
	 * Lays out the two views in a BorderPane, control on top and content at the bottom, and stores
	 * both panel and scene in fields for updateSize and later view swaps. The size comes from the
	 * previous scene when given, otherwise from prefs with the same screen fallback as the loading
	 * scene.
	 */
	private Scene createScene(Scene prevScene) {
		Log.d(TAG, "Create scene");

		int w = PeigApplication.getWebGuiPC().getPrefs().getWidth();

		int h = PeigApplication.getWebGuiPC().getPrefs().getHeight();

		if (prevScene != null) {
			w = (int) prevScene.getWidth();
			h = (int) prevScene.getHeight();
		} else {

			if (w < 600) {
				w = (int) Screen.getPrimary().getBounds().getMaxX();
			}
			if (h < 400) {
				h = (int) Screen.getPrimary().getBounds().getMaxY();
			}
		}

		controlView.setPadding(mPadControl);
		contentView.setPadding(mPadContent);

		// create the top-level container
		panel = new BorderPane();
		panel.setTop(controlView);
		panel.setBottom(contentView);
		panel.setStyle("-fx-background-color:  #1B1F26;");
		// the views follow the window's size once the panel has it (the stage's size is told before)
		panel.heightProperty().addListener((obs, oldVal, newVal) -> updateSize());

		// Create scene.
		panel.resize(w, h);
		scene = new Scene(panel, w, h);

		return scene;
	}

	/**
	 * Obtains display mode of the GUI
	 *
	 * @return display more in which GUI is currently placed
	 */
	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	/**
	 * Set display mode and recalculate the control/content layout
	 *
	 * @param mode
	 *            display mode which will be set
	 */
	public void setDisplayMode(final DisplayMode mode) {

		displayMode = mode;

		if (displayMode == DisplayMode.BROWSER) {

			Platform.runLater(new Runnable() {
				@Override
				public void run() {

				}
			});

		} else if (displayMode == DisplayMode.AUTH || displayMode == DisplayMode.DEFAULT) {

			Platform.runLater(new Runnable() {
				@Override
				public void run() {

				}
			});
		}

		updateSize();

	}

	/**
	 * Refreshes the window title; the secure flag is not used.
	 *
	 * @param isSecure
	 *            secure flag
	 */
	public void setSecure(final Boolean isSecure) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				stage.setTitle(PeigApplication.getPeigRes().get_app_name());

			}
		});

	}

	/**
	 * Calculate control/content dimensions according to current window size
	 */
	public void updateSize() {

		// Computes preferred view sizes from the panel, or from the stage when maximized. Example
		// on Windows maximized at 1040 high: height becomes 1000, BROWSER mode gives control 88
		// and content 912, and the content view asks for 917. On macOS an unmaximized panel of 800
		// gives 770 and content 682.
		int height = (int) panel.getHeight();
		int width = (int) panel.getWidth();
		if (stage.isMaximized()) {
			width = (int) stage.getWidth();
			height = (int) stage.getHeight();
		}

		int controlH = 0;
		int contentH = 0;

		if (CommonSystem.isWindows()) {
			if (stage.isMaximized()) {
				height -= 40;
			}
		}

		else if (CommonSystem.isMac()) {
			if (stage.isMaximized()) {
				height -= 20;
			} else {
				height -= 30;
			}

		}

		if (displayMode == DisplayMode.BROWSER) {
			controlH = H_CONTROL_SMALL;
			contentH = height - H_CONTROL_SMALL;

			// A height below 88 would make content negative; the content view then gets 88
			// instead.
			if (contentH < 0) {
				contentH = H_CONTROL_SMALL;
			}

		} else {
			// content always invisible
			controlH = height;
			contentH = 0;
		}

		controlView.setPrefWidth(width);
		controlView.setPrefHeight(controlH);

		// A zero content height hides the content view, so outside BROWSER mode the control view
		// fills the window.
		contentView.setVisible(contentH != 0);
		contentView.setPrefWidth(width);

		contentView.setPrefHeight(contentH + 5);

	}

	public void cancel() {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				return;

			}
		});

	}

	/**
	 * Iconifies the window on the JavaFX thread; it is called from shortcuts and from the iconify
	 * listener.
	 */
	public void minimizePostProcess() {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				stage.setIconified(true);

			}
		});

	}

	public void bringFront() {

		// Deiconifies and shows the window on the JavaFX thread; on the first show, calculateSize
		// is given the current scene, so the saved size is reapplied without centring.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				if (stage.isIconified()) {
					stage.setIconified(false);
				}

				// the first show of a hidden start: the size set before it is lost under some window managers
				boolean first = !stage.isShowing();
				stage.show();
				if (first) {
					calculateSize(scene);
				}
			}
		});

	}

	/**
	 * Unlike bringFront, this also requests focus and never reapplies the saved size.
	 */
	public void show() {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				stage.setIconified(false);
				stage.show();
				stage.requestFocus();

			}
		});

	}

	/**
	 * Clears the always-on-top flag that the session-restore prompt sets.
	 */
	public void cancelBringFront() {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				stage.setAlwaysOnTop(false);

			}
		});

	}

	/**
	 * Stores tab sessions on the caller's thread, then quits on the JavaFX thread. With a window
	 * event, macOS iconifies, hides and consumes the event, turns implicit exit back on and exits;
	 * other systems exit directly. With a QuitResponse the quit is performed after exiting. If
	 * both are given, both paths run.
	 */
	public void handleQuitEvent(final WindowEvent event, final QuitResponse response) {

		Log.d(TAG, ".handleQuitEvent");

		PeigApplication.deactivatePeig();

		PeigApplication.getWebGuiPC().storeTabSessions();

		Platform.runLater(() -> {

			if (event != null) {

				if (CommonSystem.isMac()) {

					if (event != null) {
						stage.setIconified(true);
						stage.hide();
						event.consume();

						Platform.setImplicitExit(true);
						Platform.exit();

						PeigApplication.exitApplication();
					}

				} else {
					Platform.exit();
					PeigApplication.exitApplication();
				}

			}
			if (response != null) {
				Platform.exit();
				PeigApplication.exitApplication();
				response.performQuit();
			}
		});

	}

	/**
	 * Empty scripts are ignored; otherwise the script runs in the current tab's main frame, and
	 * nothing happens when no main frame is present.
	 */
	public void executeScript(String script) {

		if (StringUtils.isEmptyString(script)) {
			Log.i(TAG, "Cannot execute empty JS");
			return;
		}

		getContent().mainFrame().ifPresent(frame -> frame.executeJavaScript(script));

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (displayMode == DisplayMode.BROWSER) {

				}

			}
		});

	}

	public void canceLBrowserActions() {

	}


	/**
	 * Returns null when the current tab has no browser.
	 */
	public String getContentUrl() {

		Browser browser = getContent();

		if (browser != null) return browser.url();

		return null;

	}

	/**
	 * Clears cookies, HTTP authentication data and the HTTP cache of the current tab's engine and
	 * then of every tab's engine; the first exception is logged and stops the loop.
	 */
	public void clearContentCache() {
		try {

			if (getContent() != null) {
				getContent().engine().cookieStore().deleteAll();
				getContent().engine().httpAuthCache().clear();
				getContent().engine().httpCache().clear();
			}

			for( Map.Entry<String, Tab> set : PeigApplication.getWebGuiPC().getTabControl().getTabs().entrySet()) {

				Tab tab = set.getValue();

				Browser browser = (Browser) tab.getBrowser();

				browser.engine().cookieStore().deleteAll();
				browser.engine().httpAuthCache().clear();
				browser.engine().httpCache().clear();

			}

		} catch (Exception e) {
			Log.d(TAG,e);
		}
	}

	/**
	 * Closes the content engine and builds a new one from the stored options; tabs created later
	 * through createContent use the new engine.
	 */
	public void restartContent() {
		try {

		engineContent.close();
		engineContent = Engine.newInstance(optionsContent);

		} catch (Exception e) {
			Log.d(TAG,e);
		}
	}

	/**
	 * Creates the tab's browser on the calling thread without a view or a first load; selectTab
	 * later shows it and triggers loading.
	 */
	public void addTab(final Tab tab) {
		Log.d(TAG, ".addTab, " + tab.getUrl());

				Browser newContent = createContent(tab.getIndex());
				tab.setBrowser(newContent);
	}

	/**
	 * On the JavaFX thread, builds the tab's browser, makes it the visible content view and loads
	 * the tab URL unless it is null or the tab is a shadow; focus then goes back to the control
	 * browser.
	 */
	public void addAndSelectTab(final Tab tab) {

		Log.d(TAG, ".addTab, " + tab.getUrl());

		Platform.runLater(new Runnable() {
			public void run() {

				Browser newContent = createContent(tab.getIndex());
				tab.setBrowser(newContent);

				contentView = BrowserView.newInstance(newContent);
				contentView.setPadding(mPadContent);
				panel.setBottom(contentView);

				updateSize();

				if (tab.getUrl() != null && !tab.isShadow()) {
					newContent.navigation().loadUrl(tab.getUrl());
				}
				control.focus();

				return;

			}
		});

	}

	/**
	 * Same steps as addAndSelectTab, but after a one-second delay, and with the browser built on
	 * an executor thread.
	 */
	@Deprecated
	public void addAndSelectTab3(final Tab tab) {

			this.scheduledThreadPoolExecutor.schedule(new Runnable() {
				@Override
				public void run() {

					Log.d(TAG, ".addTab, " + tab.getUrl());

					Browser newContent = createContent(tab.getIndex());
					tab.setBrowser(newContent);

					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							contentView = BrowserView.newInstance(newContent);
							contentView.setPadding(mPadContent);
							panel.setBottom(contentView);

							updateSize();

							if (tab.getUrl() != null && !tab.isShadow()) {
								newContent.navigation().loadUrl(tab.getUrl());
							}
							control.focus();

							return;

						}
					});
				}
			}, 1, TimeUnit.SECONDS);


	}


	/**
	 * Shows the tab's browser and returns false only when the tab has none. A browser that has not
	 * navigated yet is marked as started and the GUI is asked to load the tab URL, so tabs load on
	 * first selection.
	 */
	public boolean selectTab(final Tab tab) {
		Log.d(TAG, ".selectTab, " + tab.getUrl());

		final Browser contentBrowser = (Browser) tab.getBrowser();

		Log.d(TAG, "browser " + contentBrowser);

		if (contentBrowser != null) {

			// Gets the ContentNavigation that createContent registered as the start-navigation
			// callback.
			final ContentNavigation navigation = (ContentNavigation) contentBrowser.navigation()
					.get(StartNavigationCallback.class).get();

			if (navigation != null && !navigation.startLoading) {
				navigation.startLoading = true;
				PeigApplication.getWebGuiPC().loadPage(tab.getUrl());
			}

			Platform.runLater(new Runnable() {
				@Override
				public void run() {

					panel.getChildren().remove(contentView);

					control.focus();

					contentView = BrowserView.newInstance(contentBrowser);
					contentView.setPadding(mPadContent);
					panel.setBottom(contentView);

					updateSize();
				}
			});

			return true;
		}

		return false;

	}

	/**
	 * Closes the tab's browser if any and always returns true; the panel's view and the GUI's tab
	 * list are left to other code.
	 */
	public boolean closeTab(final Tab tab) {
		Log.d(TAG, ".closeTab, " + tab.getUrl());

		final Browser browser = (Browser) tab.getBrowser();

		Log.d(TAG, "browser " + browser);
		if (browser != null) {
			browser.close();
		}

		return true;
	}


	/**
	 * Base user agent chosen by platform, macOS or any other; the content engine appends its
	 * marker and build version to it.
	 */
	private String userAgent() {
		return CommonSystem.isMac() ? "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) " +
				"AppleWebKit/605.0.0 (KHTML, like Gecko)" +
				" Version/16.3 Safari/605.0.0"
				: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
				"AppleWebKit/605.0.0 (KHTML, like Gecko)" +
				" Version/16.3 Safari/605.0.0";
	}
}
