package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.peig.communication.LoginProcessor;
import com.dralenia.peig.persistence.PeigPersistenceFile;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.peig_core.PeigCoreAimIdRecord;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorExchange;
import com.dralenia.peig_core.local_factor.PeigLocalFactorTimeLock;
import com.dralenia.util.res.PeigRes;
import com.dralenia.util.serial.Serializer;

import java.util.List;

/**
 * Class for enclosing of platform-specific gui operations.
 *
 */
public class WebGuiBase {

	public static final String TAG = "WebGui";

	public static final String HOMEAIM_DEV = "dev-portal.vendor.example";

	public static final String HOMEAIM_PROD = "portal.vendor.example";

	public static final String HOMEAIM_INTEG = "integ-aim.demo.vendor.example";

	/**
	 * Server name prefixes for the dev, prod and integ environments, matching the HOMEAIM hosts
	 * above. Prod uses none.
	 */
	public static final String PREFIX_SERVER_GOV_DEV = "dev-";

	public static final String PREFIX_SERVER_GOV_PROD = "";

	public static final String PREFIX_SERVER_GOV_INTEG = "integ-";

	public static final String CONST_PROVIDERS = "PROVIDERS";
	public static final String CONST_SERVICES = "SERVICES";
	public static final String CONST_PREFS = "PREFS";

	protected PeigPersistenceFile persistence;

	protected DisplayMode displayMode = DisplayMode.DEFAULT;

	protected String mainStatus = null;

	protected ServerCommands serverCommands = null;

	protected boolean bcDisabled = false;

	/**
	 * Returns what setPersistence stored, or null until then.
	 */
	public PeigPersistenceFile getPersistence1() {
		return persistence;
	}

	/**
	 * Injects persistence into new WebGui instance
	 *
	 * @param persistence
	 *            persistence file to use
	 */
	public void setPersistence(PeigPersistenceFile persistence) {
		this.persistence = persistence;
	}

	PeigUserWorkflow<?> wf = null;

	public PeigUserWorkflow<?> getWorkflow() {
		return wf;
	}

	public void setUserWorkflow(PeigUserWorkflow<?> wf) {
		this.wf = wf;
	}

	/**
	 * Called when WebGui instance is injected with implementation of Persistence
	 * layer.
	 */
	public void init() {
		// NOP
	}

	/**
	 * Called when WebGui instance needs to refresh resources such as language
	 * source.
	 */
	public void refreshResources() {
		// NOP
	}

	/**
	 * Renders screen as javascript value
	 * @return Screen as javascript value
	 */
	public String renderScreen() {
		return "";
	}

	/**
	 * @return display mode
	 */
	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	/**
	 * Sets webGui display mode
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		// displayMode must be non-null, since name() is called for the log before the assignment.
		Log.d(TAG, "setDisplayMode, displayMode=" + displayMode.name());
		this.displayMode = displayMode;
	}

	@Deprecated
	public void hideBrowser() {
		setDisplayMode(DisplayMode.DEFAULT);
	}

	public void startScan() {
		Log.d(TAG, "startScan called");
	}

	/**
	 * @return - main status displayed in webGui
	 */
	public String getMainStatus() {
		return mainStatus;
	}

	/**
	 * @param mainStatus
	 *            - main status to be displayed in webGui
	 * @param guiControl
	 *            - gui control value
	 */
	public void setMainStatus(String mainStatus, String guiControl) {
		// The base class ignores guiControl.
		this.mainStatus = mainStatus;
	}

	/**
	 * Provides user's AIM address in HTTPS URL format<p>
	 * https://address
	 *
	 * @return webpage address
	 */
	@Deprecated
	public String getMyPeigAddressLink() {
		String tmp = getMyPeigAddress();
		if (tmp == null)
			return null;
		if (!tmp.startsWith("http"))
			tmp = "https://" + tmp;
		return tmp;
	}

	/**
	 * Provides user's AIM address
	 *
	 * @return webpage address
	 */
	@Deprecated
	public String getMyPeigAddress() {
		return "";
	}

	/**
	 * Provides device-dependent default AIM address
	 *
	 * @return default address
	 */
	@Deprecated
	public String getMyPeigDefaultAddress() {
		return "";
	}

	/**
	 * @return version number
	 */
	public String getVersion() {
		return "";
	}

	/**
	 * Low-level processing of URL
	 *
	 * @param url
	 *            - URL
	 * @return destination URL if it needs further modifications
	 */
	@Deprecated
	public WebGuiAction processUrl(String url) {
		return processControlUrl(url);
	}

	/**
	 * Low-level processing of url in "control url"
	 *
	 * @param url
	 * @return destination URL if it needs further modifications
	 */
	public WebGuiAction processControlUrl(String url) {

		// Default: PASS with the URL unchanged.
		WebGuiAction res = new WebGuiAction();

		res.setActionType(WebGuiActionType.PASS);
		res.setUrl(url);

		return res;
	}

	public WebGuiAction processContentUrl(String url) {

		WebGuiAction res = new WebGuiAction();

		res.setActionType(WebGuiActionType.PASS);
		res.setUrl(url);

		return res;
	}

	/**
	 * Low-level processing of returned URL
	 *
	 * @param returnUrl
	 *            - URL to parse
	 * @return true if the given URL caused some kind of action
	 */
	public boolean processReturnUrl(String returnUrl) {
		// Default reports that the URL caused no action.
		return false;
	}

	public void displayWarning(String message, String title, String guiControl) {
		// NOP
	}

	public void displayNonBlockingDialog(String message, String guiControl) {
		// NOP
	}

	/**
	 * Displays an error dialog to the user with OK and Cancel buttons. <br>
	 * 
	 * @param errorText
	 *            An error message.
	 * @return 1 in case of OK, 0 in case of CANCEL.
	 */
	public int errorBlockingDialog(String errorText) {
		// Dialog defaults answer without showing anything. 1 means acknowledged, so unless
		// overridden every verification is accepted.
		return 1;
	}

	public int verifyHtmlDialog(String html) {
		return 1;
	}

	public int verifyDialog(String dialogText, String miniText) {
		return 1;
	}

	public int verifyDialog(String dialogText, String dialogTitle, String positiveButton, String negativeButton) {
		return 1;
	}

	public int verifyIcon(String dialogText, byte[] iconData) {
		return 1;
	}

	/**
	 * Creates a blocking dialog for user for verification of requested action.
	 *
	 * @param dialogText
	 *            The text of the dialog
	 * @param dialogTitle
	 *            The title of the dialog window
	 * @param iconData
	 *            Icon story to access
	 * @return 1 if the request has been acknowledged, 0 if the decision is
	 *         negative
	 */
	public int verifyDialog(String dialogText, String dialogTitle, String iconData) {
		return 1;
	}

	public int usbQuestionDialog() {
		// Default answer to the USB question is 0.
		return 0;
	}

	/**
	 * Creates a dialog for confirmation of peer identity.
	 *
	 * @param message
	 *            The text of the dialog
	 * @param icon
	 *            Icon story
	 *
	 * @return reserved for future use
	 */
	public int displayIconConfirmationNonBlocking(String message, byte[] icon) {
		return 0;
	}

	/**
	 * Displays a blocking dialog
	 *
	 * @param dialogText
	 *            The text of the dialog
	 * @param dialogTitle
	 *            The title of the dialog
	 */
	public void displayIconBlockingDialog(String dialogText, String dialogTitle) {
		// NOP
	}

	public void cleanup() {
		// NOP
	}

	public void hideDialog() {
		// NOP
	}

	public void hideQRCode() {
		// NOP
	}

	public String getText(String title, String help, String defaultHint) {
		// Default null: no text was entered.
		return null;
	}

	public void displayTimeLock(PeigLocalFactorTimeLock timeLockBuffer) {
		// NOP
	}

	public List<byte[]> getReplicaStory(int segments, int stories, byte[][] params) {
		return null;
	}

	/**
	 *
	 * @param message
	 *            - message to display
	 * @param familiarizationStory
	 *            - stegano-stories sent to user and verified by him
	 * @param wf
	 *            - workflow
	 */
	public void htmlWaitingReplicaDialog(String message, List<byte[]> familiarizationStory, PeigUserWorkflowHtml wf) {
		// NOP
	}

	public byte[] getPictureBoardStory(PictureBoardModel<byte[]> pictureBoardModel, String title, String loc, String hint, boolean clear) {
		return null;
	}

	public PeigLocalFactorExchange invokeLocalFactorTechnologySelector(String title, String mainText, String hint,
			List<LocalFactorTechnology> allowedTechnology) {
		return null;
	}

	public PeigLocalFactorExchange invokeLocalFactorSelector(String title, String mainText, String hint,
			List<PeigLocalFactorBaseRecord> offeredLF) {
		return null;
	}

	/**
	 * @param hashHelp
	 *            hash help text
	 * @param title
	 *            title of the message
	 * @param mainText
	 *            confirmation text
	 * @param hint
	 *            advanced hint for user
	 */
	public byte[] htmlBluetoothConfirm(String hashHelp, String title, String mainText, String hint) {
		return null;
	}

	public byte[] htmlBluetoothSelector() {
		return null;
	}

	/**
	 * This Function ask the user a fingerprint Id and return if it exists or not.
	 * 
	 * @param title
	 *            title of the message
	 * @param mainText
	 *            main confirmation message
	 * @param hint
	 *            hint for advanced user
	 * @return 1 if have a valid fprint, 0 if the use changes his mind
	 */
	public int htmlFingerprintTouchId(String title, String mainText, String hint) {
		// Default 0, the "user changed his mind" result in the javadoc above.
		return 0;
	}

	/**
	 * Function for LocalFactorNFC read operation
	 * 
	 * @param title
	 *            title Of the text
	 * @param mainText
	 *            main text
	 * @param hint
	 *            advanced hint for user
	 * @return NFC id story
	 */
	public byte[] htmlNfc(String title, String mainText, String hint) {
		return null;
	}

	public void displayBlockingHtmlDialog(String html) {
	}

	public void displayQRCode(String qrString, Runnable callback) {
	}

	/**
	 * Asks user to pick proper peer to confirm, asks user for confirmation and
	 * returns SPID of confirming Peig which user has just confirmed
	 *
	 * @param myLocalSPID
	 *            local SPID
	 * @param transactionPacket
	 * @param remoteAims
	 *            IDs of connected peers (Peigs)
	 * @return SPID of selected peer who's supposed to sign this packet
	 */
	public char[] confirmGenericTransactionWithSelection(char[] myLocalSPID, String transactionPacket,
			List<PeigCoreAimIdRecord> remoteAims) {
		return null;
	}

	/**
	 * Sets up the display of a running login process.
	 *
	 * @param statusLine
	 *            the displayed string indicating passing pipeline PeigProcessStatus
	 * @param processStatus
	 *            The last login process status
	 * @param icon
	 *            icon of the provider
	 * @param providerName
	 *            name of the provider
	 * @param spid
	 *            SPID of the peer
	 * @param securityLevel
	 *            Security level of the connection
	 * @param guiControl
	 *            gui control value
	 */
	public void setupDisplay(String statusLine, PeigProcessStatus processStatus, String icon, String providerName,
			String spid, int securityLevel, String guiControl) {
	}

	/**
	 * Runs the given task on a new thread.
	 *
	 * @param runnable
	 */
	public void invokeLater(Runnable runnable) {
		// Each call starts its own thread, so tasks may run concurrently and in any order. Nothing
		// is posted to a UI thread.
		new Thread(runnable).start();
	}

	public boolean hasCamera() {
		return false;
	}

	/**
	 * @return true if display is horizontally-oriented
	 */
	public boolean isLandscape() {
		return false;
	}

	/**
	 * @return Peig resources used by Peig Core
	 */
	public PeigRes getPeigRes() {
		return null;
	}

	/**
	 *
	 * @param r
	 *            - Peig resources to use in Peig Core
	 */
	public void setPeigRes(PeigRes r) {
	}

	/**
	 * Reads server commands from persistence and stores them in memory
	 */
	public void readServerCommands() {
		// NOP
	}

	public ServerCommands getServerCommands() {
		// Lazy load. The base readServerCommands does nothing, so this stays null unless
		// serverCommands is filled elsewhere.
		if (serverCommands == null)
			readServerCommands();
		return serverCommands;
	}

	public void updateBrowserControl(char[] spid, String pc, String browserControlUrl) {
		// The base class ignores all three arguments and only rereads the commands.
		readServerCommands();
	}

	/**
	 * Returns null on any deserialization failure, after logging it. Callers must check for null.
	 */
	public ServerCommand parseCommand(String pc) {
		ServerCommand result;
		try {
			result = Serializer.deserialize(pc, ServerCommand.class);

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			result = null;
		}
		return result;
	}

	public void displayLockedLf(PeigLocalFactorTimeLock timeLockBuffer) {
	}

	protected LoginProcessor getLoginProcessor() {
		return null;
	}

	public void authenticationFinished(String guiControl) {
	}

	public void clearContentCookies() {
		// Overriding only clearContentCache also changes what this method does.
		clearContentCache();
	}

	public void clearContentCache() {

	}

	public void guiSignalReplicaUse(PeigCoreMessageCode msgCode) {
		// NOP
	}

	public void guiCancelReplicaUse() {
		// NOP
	}

	public void guiSignalReplicaFinish() {
		// NOP
	}

	public void saveSettings() {
		// NOP
	}

	public PeigReturnCode setHomeAimUrl(String url) {
		// Default returns null rather than a return code.
		return null;
	}

	public void enforceHomeAim(char[] local, String homeAimGuiUrl) {
	}

	public void bringFront() {
		
	}

	public void cancelBringFront() {
		
	}

	public void loadPage(String value) {
		
	}

	public boolean loadPageExternal(String value) {
		return false;
	}

	
	public boolean canUpload(String url) {
		// Upload and download checks allow every URL by default.
		return true;
	}

	public boolean canDownload(String url) {
		return true;
	}

	public void wipe() {
		
	}

	public boolean checkRegex(String value, String regex) {
		// Default rejects every value, whatever the regex.
		return false;
	}

}
