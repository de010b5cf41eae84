/*
 * WebGuiPC is the desktop version of the web GUI. Its constructor reads the bundled stylesheets,
 * scripts, SVG sprite, background images and fonts from the classpath and hands them to the base
 * class. It also creates a TabControlPC bound to this instance. Most other methods forward to the
 * JavaFX frame returned by getFrame, which blocks until FxApp.app is set. Pending user commands
 * are turned into JSON and passed to the page's addCommand script function, and favicons are
 * converted to Base64 PNG for bookmarks.
 */
package com.dralenia.Gui.impl.webgui;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.Gui.PeigLocalVars;
import com.dralenia.common.log.Log;
import com.dralenia.env.ControlType;
import com.dralenia.env.DisplayMode;
import com.dralenia.env.PeigUserWorkflow;
import com.dralenia.env.Prefs;
import com.dralenia.env.ServerCommand;
import com.dralenia.env.TabControl;
import com.dralenia.env.WebGuiPrototype;
import com.dralenia.peig.communication.LoginProcessor;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig.env.PeigVersion;
import com.dralenia.peig.tools.DiskUtils;
import com.dralenia.util.encoding.Base64;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.view.javafx.graphics.BitmapImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringEscapeUtils;

public class WebGuiPC extends WebGuiPrototype {

	/**
	 * Holds the text of edit.js read in the constructor; editControls runs it in the frame.
	 */
	String editString = "";
	
	public WebGuiPC() {
		tabControl = new TabControlPC(this);
		StringBuilder sb = new StringBuilder();
		InputStream stream = PeigLocalVars.class.getResourceAsStream("/style.css");
		// style.css, style2.css and style_pc.css are joined in that order, so for rules of equal
		// specificity the later PC rules win in the CSS cascade.
		String tmp = DiskUtils.readTextStreamWithEol(stream);
		
		//Read common style
		stream = PeigLocalVars.class.getResourceAsStream("/style2.css");
		tmp += DiskUtils.readTextStreamWithEol(stream);
		
		//Read PC ajustments
		stream = PeigLocalVars.class.getResourceAsStream("/style_pc.css");
		tmp += DiskUtils.readTextStreamWithEol(stream);
		setFileCss(tmp);
		
		sb = new StringBuilder();
		stream = PeigLocalVars.class.getResourceAsStream("/peig.js");
		// peig.js comes before peig_pc.js in the combined script, so the PC script runs after the
		// shared one.
		tmp = DiskUtils.readTextStreamWithEol(stream);
		
		stream = PeigLocalVars.class.getResourceAsStream("/peig_pc.js");
		tmp += DiskUtils.readTextStreamWithEol(stream);
		setFileJs(tmp);
		
		sb = new StringBuilder();
		stream = PeigLocalVars.class.getResourceAsStream("/edit.js");
		sb.append(DiskUtils.readTextStreamWithEol(stream));
		editString = sb.toString();
		
		sb = new StringBuilder();
		stream = PeigLocalVars.class.getResourceAsStream("/jquery.js");
		sb.append(DiskUtils.readTextStreamWithEol(stream));
		setFilejQuery(sb.toString());
		
		sb = new StringBuilder();
		stream = PeigLocalVars.class.getResourceAsStream("/sprite.svg");
		sb.append(DiskUtils.readTextStreamWithEol(stream));
		setFileSprite(sb.toString());
		
		stream = PeigLocalVars.class.getResourceAsStream("/bcg_home_0.jpg");
		// A missing resource makes getResourceAsStream return null, so readAllBytes throws; the
		// exception is printed and only that file is skipped. Images are added in the order
		// bcg_home_0, bcg_home_in, bcg_home_2.
		try {
			addFileImg(stream.readAllBytes());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		stream = PeigLocalVars.class.getResourceAsStream("/bcg_home_in.jpg");
		try {
			addFileImg(stream.readAllBytes());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		stream = PeigLocalVars.class.getResourceAsStream("/bcg_home_2.png");
		try {
			addFileImg(stream.readAllBytes());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fonts are added in the order medium, semibold, bold, italic.
		stream = PeigLocalVars.class.getResourceAsStream("/poppins_medium.ttf");
		try {
			addFileFont(stream.readAllBytes());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		stream = PeigLocalVars.class.getResourceAsStream("/poppins_semibold.ttf");
		try {
			addFileFont(stream.readAllBytes());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		stream = PeigLocalVars.class.getResourceAsStream("/poppins_bold.ttf");
		try {
			addFileFont(stream.readAllBytes());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		stream = PeigLocalVars.class.getResourceAsStream("/poppins_italic.ttf");
		try {
			addFileFont(stream.readAllBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Retrieves current user workflow
	 */
	@Override
	public PeigUserWorkflow getWorkflow() {
		// Returns null until PeigApplication holds a Peig instance.
		if (PeigApplication.getPeig() != null) return PeigApplication.getPeig().getPeigUserWorkflow();
		return null;
	}	
	
	
	/**
	 * Retrieves Current tab container control
	 */
	@Override
	public TabControl getTabControl() {		
		return tabControl;
	}

	/**
	 * Retrieves Main frame, waiting until it is available
	 */
	public FxApp getFrame() {
		// Polls every 100 ms with no time limit; an interrupt is ignored and the wait goes on, so
		// the caller blocks until FxApp.app is set.
		while (FxApp.app==null) {			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {				
			}
		}
		return FxApp.app;
	}

	/**
	 * Check is platform supports camera
	 */
	@Override
	public boolean hasCamera() {		
		return false;
	}

	/**
	 * Check if user settings is defined to Landscape mode
	 */
	@Override
	public boolean isLandscape() {
		return true;
	}

	/**
	 * Changes application size to additional functions and opens again
	 *
	 * @param displayMode
	 */
	@Override
	public void setDisplayMode(DisplayMode displayMode) {
		// The base class records the mode first, then the frame is resized to match it.
		super.setDisplayMode(displayMode);
		getFrame().setDisplayMode(displayMode);
	}
	
	/**
	 * Hide main WebBrowser area
	 */	
	@Override
	public void hideBrowser() {		
		super.hideBrowser();
		// After the browser is hidden, the frame goes back to the DEFAULT display mode.
		getFrame().setDisplayMode(DisplayMode.DEFAULT);
	}
	
	/**
	 * Displays loading screen
	 */
	@Override
	public void displayLoading() {		
		getFrame().setContentHtml("<html><body></body></html>");
	}
	
	/**
	 * Loads given page into content browser
	 */
	@Override
	public void loadPage(String page) {		
		// A null or empty page is ignored: neither the base class nor the frame is changed.
		if (page==null || page.equals("")) return;
		super.loadPage(page);
		getFrame().setContentUrl(page);
	}
	
	String lastRender = null;
	
	@Override
	public void refreshResources() {		
		// Reloads the control browser from the Peig directive URL and gives it focus.
		getFrame().getControl().navigation().loadUrl(getPeigDirective());
		getFrame().getControl().focus();
	}
	
	@Override
	public byte[] generateQRCode(String uri) {		
		// Stays null, and so is returned as null, if encoding fails, because the exception is
		// swallowed.
		byte[] img = null;
		QRCodeWriter writer = new QRCodeWriter();
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET,"UTF-8");
			hints.put(EncodeHintType.MARGIN, 0);
			// Encodes a 400 by 400 matrix with no quiet-zone margin, with text taken as UTF-8, so
			// non-ASCII characters in the URI become multi-byte sequences.
			BitMatrix bitMatrix = writer.encode(uri, BarcodeFormat.QR_CODE, 400, 400, hints);
			ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(bitMatrix, "PNG", pngOutputStream);		
			img = pngOutputStream.toByteArray();
		} catch (Exception e) {
		
		}		
		return img;
	}
	
	/**
	 * Brings application window to front
	 */
	@Override
	public void bringFront() {
		getFrame().bringFront();
	}
	
	/**
	 * Cancels bringing application window to front
	 */
	@Override
	public void cancelBringFront() {		
		getFrame().cancelBringFront();
	}
	
	/**
	 * Retrieves LoginProcessor for given platform
	 */
	@Override	
	protected LoginProcessor getLoginProcessor() {
		// A new processor is built on every call from the current Peig's core environment, so
		// PeigApplication.getPeig() must not be null here.
		return new LoginProcessorPC(PeigApplication.getPeig().getCoreEnv());
	}
	
	/**
	 * Retrieves current application version
	 */
	@Override
	public String getVersion() {			
		// For example, build version "2.1" and build number "45" give "2.1 45".
		return PeigVersion.getBuildVersion() + " " + PeigVersion.getBuildNumber();
	}
	
	/**
	 * Saves application defined settings
	 */
	@Override
	public void saveSettings() {		
		PeigApplication.getPrefs().saveSettings();
	}
	
	/**
	 * Retrieves svaed properties
	 */
	@Override
	public Prefs getPrefs() { 
		return PeigApplication.getPrefs();
	}
	
	/**
	 * Constructs Catalog server address
	 */
	@Override
	public String getCatalogAddress() {
		String ret = null;
		// A fixed address; callers append the name to search for after "name=".
		ret = "https://test-cat.catalog.example/workspace/find?name=";
		return ret;
	}

	/**
	 * Constructs Myself app server address
	 */
	@Override
	@Deprecated
	public String getMyPeigDefaultAddress() {
		String ret = null;
		ret = "dev-portal.example";
		return ret;
	}
	
	/**
	 * Constructs PRefix address
	 */
	@Override
	@Deprecated
	public String getGovServerPrefix() {
		String ret = null;			
		ret = "dev-";
		return ret;
	}
	
	/**
	 * Retrieves current URL from Browser (default)
	 */
	@Override
	public String getContentUrl() {
		try {
			// Any exception from the frame is swallowed and null is returned.
			return getFrame().getContentUrl();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Executes JavaScript
	 */
	@Override
	public void executeSrcipt(String script) {
		// Logs the full script at debug level before handing it to the frame.
		Log.d("WebGuiPrototype","Executing: " + script);
		getFrame().executeScript(script);
	}

	/**
	 * Stops Browser actions
	 */
	@Override
	public void stopBrowserActions() {		
		getFrame().canceLBrowserActions();
	}
	
	/**
	 * Retrieves current browser certificate
	 */
	@Override
	public byte[] getBrowserCertificate(String url) {	
		return ContentNavigation.getCertificate(url);
	}
	
	/**
	 * Clears content cookies
	 */
	@Override
	public void clearContentCookies() {
		getFrame().clearContentCache();
	}
	
	/**
	 * Clears content cache
	 */
	@Override
	public void clearContentCache() {
		getFrame().clearContentCache();
		// After the cache is cleared, the content view is restarted.
		getFrame().restartContent();
	}
		
	@Override 	
	protected void browserReload() {
		// Reloads the current content page and bypasses the browser cache.
		getFrame().getContent().navigation().reloadIgnoringCache();
	}
	
	@Override 	
	protected void browserBookmark() {	
		// The bookmark takes the tab control's last URL and the current tab's title.
		String url = this.getTabControl().getLastUrl();
		String title = this.getTabControl().getCurrent().getTitle();
		String img = null;
		// The favicon goes from a JxBrowser Bitmap to a JavaFX Image, then to a BufferedImage,
		// then to PNG bytes, then to Base64. If any step throws, the error is logged and the
		// bookmark is still added, with a null image.
		try {
			Bitmap bitmap = getFrame().getContent().favicon();
			Image image= BitmapImage.toToolkit(bitmap);	
			BufferedImage png= SwingFXUtils.fromFXImage(image, null);		  
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			ImageIO.write(png, "PNG", baos);
	
			img = Base64.encode(baos.toByteArray());
		} catch (Exception e) {
			Log.e("WebGuiPrototype", e);
		}
		this.addBookmark(url, title, img);
	}
	
	@Override 
	protected String getBrowserIcon() {
		// Uses the same favicon conversion as browserBookmark, but returns null when it fails.
		try {
			Bitmap bitmap = getFrame().getContent().favicon();
			Image image= BitmapImage.toToolkit(bitmap);	
			BufferedImage png= SwingFXUtils.fromFXImage(image, null);		  
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			ImageIO.write(png, "PNG", baos);
			return Base64.encode(baos.toByteArray());
		} catch (Exception e) {
			Log.e("WebGuiPrototype", e);
			return null;
		}
	}
	
	
	
	/**
	 * Edit content HTML as developer
	 */
	@Override
	public void editControls() {
		getFrame().executeScript(editString);
	}
	
	@Override
	protected void processUserCommands() {
		Gson gson = new Gson();
		StringBuilder sb = new StringBuilder();		
		
		//Sends User command
		ServerCommand x = getUserCommand(); 
		// getUserCommand is read once per call; when it returns null, the script stays empty.
		if (x!=null) {
			x.setType(ControlType.USER);
			String ser = gson.toJson(x);
			// Escaping lets the JSON sit inside a single-quoted JavaScript literal: {"a":"it's"}
			// becomes {\"a\":\"it\'s\"}. JSON.parse then receives the original text.
			ser = StringEscapeUtils.escapeEcmaScript(ser);
			sb.append("var yyy = JSON.parse('" +ser+  "');");
			sb.append("addCommand(yyy);");
		}
			
		// An empty script is still logged and executed when there is no command.
		Log.d("WebGuiPrototype",sb.toString());
		executeSrcipt(sb.toString());
	}
	
	@Override
	public boolean checkRegex(String pattern, String match) {
	 	// Matching ignores case, and find succeeds on a match anywhere in the text, so pattern
	 	// "abc" matches "xABCx". An invalid pattern throws PatternSyntaxException.
	 	Pattern patternObj = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	    Matcher matcherObj = patternObj.matcher(match);
	    
	    return matcherObj.find();		
	}
	
}
