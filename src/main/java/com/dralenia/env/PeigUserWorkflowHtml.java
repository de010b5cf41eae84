/*
 * Adapts the user workflow to a web GUI by forwarding nearly every prompt, status message, dialog
 * and local-factor screen to the WebGuiBase held in the webGui field, with images carried as byte
 * arrays. Most methods reach the GUI through getWebGui(); updateBrowserControl, enforceHomeAim and
 * wipe use the field directly, so the GUI must be set through the constructor or setWebGui before
 * any of them runs. Some answers are fixed rather than delegated: security 0, no push token, no
 * comfort-factor technologies, no technology, no warning icon and a fixed code for SMS. The
 * offline login display alternates between the login word and the numbers until the user presses
 * OK. The hardware id is an SHA-1 digest of the disc's token identification.
 */
package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.contansts.PeigTechnology;
import com.dralenia.peig.persistence.PeigPersistenceFile;
import com.dralenia.peig.persistence.ProviderVO;
import com.dralenia.peig.pictureBoard.ImageProcessor;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.peig_core.PeigCoreAimIdRecord;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.PeigCoreOffLineLoginData;
import com.dralenia.peig_core.PeigCorePeigId;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorExchange;
import com.dralenia.peig_core.local_factor.PeigLocalFactorTimeLock;
import com.dralenia.peig_core.local_factor.PeigLocalSecurityProfile;
import com.dralenia.util.CoreUtils;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.res.PeigRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Object that contains whole workflow for Peig for one stage(User).
 */
public class PeigUserWorkflowHtml extends PeigUserWorkflow<byte[]>
{

	/**
	 * We cant use same system as Android here since there are two GUI possibilities:
	 *   ->QR code (working together with phone application)
	 *   -> Direct Gui in NFC (part of remote control)
	 */
	protected WebGuiBase webGui = null;

	/**
	 * The image processor, store, persistence and resources go to the superclass; only the GUI is
	 * kept here, and setWebGui can replace it later.
	 */
	public PeigUserWorkflowHtml(WebGuiBase webGui, ImageProcessor<byte[]> imageProcessor, PeigStoreDisc pd,
	                            PeigPersistenceFile pp, PeigRes peigRes)
	{
		super(imageProcessor, pd, pp, peigRes);
		this.webGui = webGui;
	}

	public WebGuiBase getWebGui()
	{
		return webGui;
	}

	public void setWebGui(WebGuiBase webGui)
	{
		this.webGui = webGui;
	}

	/**
	 * A fixed 0 here; the PC subclass in this document reads the level from preferences instead.
	 */
	public int getDefaultSecurity()
	{
		return 0;
	}


	/**
	 * Each user can have different keyboard based on skin he is using
	 * @param pictureBoardModel
	 * @param staticStory
	 * @param ultraFamiliar
	 * @param initValue
	 * @return Story on LF, or null if some error occurred
	 */
	public byte[] getLocalFactorKeyboard(PictureBoardModel<byte[]> pictureBoardModel, String staticStory, String ultraFamiliar, String initValue, boolean isAnimated)
	{
		// The whole picture board story is produced by the web GUI, so skin and animation handling
		// live there, not here.
		return getWebGui().getPictureBoardStory(pictureBoardModel, staticStory, ultraFamiliar, initValue, isAnimated);
	}

	/**
	 * It should be starter dialog for selection of suitable paired BT device.
	 *
	 * @param helpShortLoginKey if this string is not empty more specific dialog should be displayed.
	 * @param staticStory
	 * @param ultraFamiliar
	 * @param offlineLogin
	 * @return Peig should handle case when "null" is returned.
	 */
	@Override
	public byte[] getLocalFactorBt(String helpShortLoginKey, String staticStory, String ultraFamiliar, String offlineLogin)
	{
		// A null or empty key selects the device selector; any other key goes to the confirmation
		// dialog.
		if (helpShortLoginKey == null || helpShortLoginKey.isEmpty())
		{
			return getWebGui().htmlBluetoothSelector();
		}
		return getWebGui().htmlBluetoothConfirm(helpShortLoginKey, staticStory, ultraFamiliar, offlineLogin);
	}

	@Override
	public byte[] getLocalFactorNfc(String staticStory, String ultraFamiliar, String nfcId)
	{
		return getWebGui().htmlNfc(staticStory, ultraFamiliar, nfcId);
	}

	public int getLocalFactorFingerprintTouchId(String staticStory, String ultraFamiliar, String initValue)
	{
		// The web GUI's integer result is returned unchanged.
		return getWebGui().htmlFingerprintTouchId(staticStory, ultraFamiliar, initValue);
	}

	public void guiAuthenticationFinished(boolean value, String guiControl)
	{
		// The status line is set to the success or error text first, and authenticationFinished is
		// called for the same control afterwards, so the final screen carries the outcome.
		if(value)
		{
			getWebGui().setMainStatus(peigRes.get_success(), guiControl);
		} else
		{
			getWebGui().setMainStatus(peigRes.get_error(), guiControl);
		}
		getWebGui().authenticationFinished(guiControl);
	}

	public void guiDisplayMessage(String message, String guiControl)
	{
		getWebGui().setMainStatus(message, guiControl);
		getWebGui().refreshResources();
	}

	/**
	 * The icon argument is not passed on, so this overload shows the same status and refresh as
	 * the two-argument one.
	 */
	public void guiDisplayMessage(String message, String icon, String guiControl)
	{
		getWebGui().setMainStatus(message, guiControl);
		getWebGui().refreshResources();
	}

	public void guiDisplayStaticMessage(String message, String guiControl)
	{
		getWebGui().displayNonBlockingDialog(message, guiControl);
	}

	public void guiDisplayError(String errorCode)
	{
		getWebGui().errorBlockingDialog(errorCode);
	}

	public void guiDisplayEmergencyWarning(String messageCode)
	{
		// Emergency warnings use the resource warning title, while the general and network setup
		// errors below use the error title; the third argument is null in each case.
		getWebGui().displayWarning(messageCode, getPeigRes().get_warning(), null);
	}

	@Override
	public void guiSetupDisplayGeneralError(String errorCode)
	{
		getWebGui().displayWarning(errorCode, getPeigRes().get_error(), null);
	}

	@Override
	public void guiSetupDisplayNetworkError(String messageCode)
	{
		getWebGui().displayWarning(messageCode, getPeigRes().get_error(), null);
	}

	/**
	 * Presenting message with attached icon.
	 */
	public int guiVerifyAction(String text, String miniText, String okButtonText)
	{
		// The integer returned by the dialog is handed back as is; the boolean overload below
		// counts only 1 as a confirmation.
		return getWebGui().verifyDialog(text, miniText, okButtonText);
	}

	@Override
	public int guiVerifyDialog(String message, byte[] icon)
	{
		return getWebGui().verifyIcon(message, icon);
	}

	public int guiVerifyAction(String text, String miniText, String okButtonText, String cancelButtonText)
	{
		return getWebGui().verifyDialog(text, miniText, okButtonText, cancelButtonText);
	}



	public boolean guiVerifyAction(String text, String miniText)
	{
		// Only a dialog result of 1 counts as approval; every other value, including cancel, gives
		// false.
		return getWebGui().verifyDialog(text, miniText)==1;
	}

	/**
	 * Dialog in Html looks differently. We instead of dialog display simple status messages
	 */
	public void guiDisplayUSP()
	{
		// The unsafe-profile message is shown as a warning with the error title instead of a
		// separate dialog.
		getWebGui().displayWarning(getPeigRes().get_message_usp(), getPeigRes().get_error(), null);
	}

	@Override
	protected void guiSignalReplicaUse(PeigCoreMessageCode action)
	{
		getWebGui().guiSignalReplicaUse(action);
	}

	@Override
	protected void guiSignalReplicaFinish()
	{
		getWebGui().guiSignalReplicaFinish();
	}

	@Override
	public int guiShowCancelReplicaDialog(String staticStory, List<byte[]> pictureBoardFamiliarization)
	{
		// This workflow is given to the waiting dialog, and 1 is reported whatever the dialog
		// later does.
		getWebGui().htmlWaitingReplicaDialog(staticStory, pictureBoardFamiliarization, this);
		return 1;
	}

	@Override
	public void guiHideCancelReplicaDialog()
	{
		// Hiding the replica dialog goes through the web GUI's general cleanup rather than a
		// dedicated hide call.
		getWebGui().cleanup();
	}

	public void guiPrepareConfirmation(String message, byte[] image)
	{
		// The byte-array overload shows a non-blocking confirmation with the image, while the
		// String overload below opens a blocking dialog with the image argument first and the
		// message second.
		getWebGui().displayIconConfirmationNonBlocking( message, image);
	}

	public void guiPrepareConfirmation(String message, String img)
	{
		getWebGui().displayIconBlockingDialog(img, message);
	}

	public void guiHideConfirmation()
	{
		getWebGui().hideDialog();
	}

	public List<byte[]> guiGetReplicaStory(int sampleSizeX, int sampleSizeY, byte[][] picBrdImages)
	{
		return getWebGui().getReplicaStory(sampleSizeX, sampleSizeY, picBrdImages);
	}

	public boolean isBtDeviceVisible(int buttonId)
	{
		// No Bluetooth device is reported as visible for any button id in this environment.
		return false;
	}

	@Override
	public PeigLocalFactorExchange guiLocalFactorSelector(String title, String prompt, String firstLabel, List<PeigLocalFactorBaseRecord> lfRecords)
	{
		return getWebGui().invokeLocalFactorSelector(title, prompt, firstLabel, lfRecords);
	}

	@Override
	public PeigLocalFactorExchange guiLocalFactorTechnologySelector(String title, String subTitle, String label,
	                                                                List<LocalFactorTechnology> allowedTechnology)
	{
		return getWebGui().invokeLocalFactorTechnologySelector(title, subTitle, label, allowedTechnology);
	}

	/**
	 * Generic message to display
	 *
	 * @param body
	 */
	@Override
	public void showGenericMessage(String body)
	{
		getWebGui().displayBlockingHtmlDialog(body);
	}

	/**
	 * Here needs to be retrieved from P**
	 *
	 * @return
	 */
	@Deprecated
	@Override
	public byte[] getWarningIcon()
	{
		// No icon is available here; the PC subclass loads one from a bundled file.
		return null;
	}

	/**
	 * Displaying data on user screen
	 *
	 * @param pd
	 */
	@Override
	public void displayOffLineAuthData(PeigCoreOffLineLoginData pd)
	{
		// Without login data nothing is displayed.
		if(pd==null)
		{
			return;
		}

		// Example: login word "abc", user number "12", pass number "34" gives line2 "12\n34"; with
		// only a pass number line2 is just that number, and with only a user number it is "12\n"
		// with a trailing newline.
		PeigCoreOffLineData data = preparePeigCoreOfflineLoginData(pd);

		boolean first = true;
		int pressedOK = 0;
		// The loop ends once a dialog returns 1; a single warning sets that value itself when
		// either line is missing.
		while (pressedOK != 1)
		{
			String line1 = data.getLoginWord();
			String line2 = "";
			if (data.getUserNumber() != null)
			{
				line2 += data.getUserNumber();
			}
			if (line2.length() > 0)
			{
				line2 += "\n";
			}
			if (data.getPassNumber() != null)
			{
				line2 += data.getPassNumber();
			}
			if (line2.length() == 0)
			{
				// With neither number present, line2 becomes null so that only the login word is
				// shown.
				line2 = null;
			}
			String message = "";

			// The first pass shows the login word (or the numbers if there is no word); later
			// passes alternate, because first flips at the end of every pass, so with both lines
			// present the user toggles word, numbers, word with the mode button.
			if (first || (line2 == null))
			{
				if (line1 != null)
				{
					message = line1;
				} else if (line2 != null)
				{
					message = line2;
				}
			} else
			{
				message = line2;
			}

			if ((line1 == null) || (line2 == null))
			{
				getWebGui().displayWarning(message, "Offline", null);
				pressedOK = 1;
			} else
			{
				// OK returns 1 and ends the loop; the mode button returns another value and the
				// next pass shows the other line.
				pressedOK = getWebGui().verifyDialog(message, "Offline", getPeigRes().get_ok(), getPeigRes().get_mode());
			}
			first = !first;
		}
	}

	@Override
	public String getPushToken()
	{
		// No push token exists in this environment.
		return null;
	}

	@Override
	public boolean confirmGenericOffLineTransaction(char[] spidInternal, String template, String icon)
	{
		// With no GUI attached the transaction is refused; the spid is not used.
		if (getWebGui() == null)
		{
			return false;
		}

		// The text is built from the icon and template by CoreUtils.messageFormatString, and the
		// transaction counts as confirmed only when the dialog returns 1.
		String message = CoreUtils.messageFormatString(icon, template);
		return 1 == getWebGui().verifyDialog(message, "");
	}

	@Override
	public void displayLocalLoginMessage(String line, String localpassword)
	{
		// Gives two lines, for example "<login label> line" and "<password label> localpassword",
		// shown under the OTP login title.
		String message = getPeigRes().get_otp_label_login()+" " + line + "\n" + getPeigRes().get_otp_label_password() + " " + localpassword;
		getWebGui().displayWarning(message, getPeigRes().get_otp_login(), null);
	}

	@Override
	public char[] confirmGenericTransactionWithSelection(char[] spid, String userMessage, List<PeigCoreAimIdRecord> identities)
	{
		return getWebGui().confirmGenericTransactionWithSelection(spid, userMessage, identities);
	}

	@Override
	public void guiSetupDisplay(String staticStory, PeigProcessStatus peigProcessStatus, String icon, String initValue, String guiControl, int defaultSecurity, String selected)
	{
		getWebGui().setupDisplay(staticStory, peigProcessStatus, icon, initValue, guiControl, defaultSecurity, selected);
	}

	@Override
	public void guiDisplayQRCode(String qr_str, String message, Runnable onCancel)
	{
		// The message argument is not forwarded; the web GUI gets only the QR text and the cancel
		// callback.
		getWebGui().displayQRCode(qr_str, onCancel);
	}

	@Override
	public void guiHideQRCode()
	{
		getWebGui().hideQRCode();
	}

	public PeigCorePeigId getPeigId()
	{
		// A new empty id on each call; the PC subclass fills in name, colour and type.
		return new PeigCorePeigId();
	}

	@Override
	public  List<LocalFactorTechnology> getAvailableComfortFactorTechnology(int check_ISO_IEC_7816)
	{
		// Returns an empty list for any argument, so no comfort-factor technology is offered.
		return new ArrayList<LocalFactorTechnology>();
	}

	@Override
	public void displayLockedLF(PeigLocalFactorTimeLock tlb)
	{
		getWebGui().displayLockedLf(tlb);
	}

	@Override
	public boolean confirmGenericTransaction(char[] chars, String s)
	{
		// The char array is ignored; the HTML dialog shows only the text, and 1 means confirmed.
		return getWebGui().verifyHtmlDialog(s)==1;
	}


	/**
	 * In HTML env we use public ID of token to generate hardware id.
	 * @param i nor used for Html version
	 * @return
	 */
	@Override
	public byte[] getHwIdentification(int i)
	{
		byte[] result = null;
		try
		{
			// Any exception while reading the token id or hashing is logged, and result stays
			// null, so null is both logged and returned.
			result = PeigCryptoServices.doDigest(peigDisc.getTokenIdentification(), "SHA-1");
		} catch (Exception e)
		{
			Log.e("PeigUserWorkflow", e);
		}
		Log.d("PeigUserWorkflow", "Gained HW Id:"+ StringUtils.bytesToHex(result));

		return result;
	}

	@Override
	protected void guiCancelReplicaUse()
	{
		getWebGui().guiCancelReplicaUse();
	}

	public static String doHexDigest(byte[] buff)
	{
		PeigLocalSecurityProfile localSecurtyProfile = new PeigLocalSecurityProfile();
		try
		{
			// The hash algorithm comes from a freshly built local security profile's Bluetooth
			// helper setting; the digest is returned as Base64 text, and any exception during
			// hashing or encoding gives null.
			byte[] resultInByteBuff = PeigCoreMath.getHash(buff, localSecurtyProfile.getLocalFactorBluetoothHelperHashMethod());
			return Base64.encode(resultInByteBuff);
		} catch (Exception hashOperationFailedEx)
		{
			return null;
		}
	}

	@Override
	public PeigTechnology getPeigTechnology()
	{
		// No technology here; the PC subclass returns JAVA.
		return null;
	}

	@Override
	protected void guiStoreProvider(ProviderVO providerVO, byte[] favicon)
	{


	}

	@Override
	public void updateBrowserControl(char[] spid, String email, String url, String callback, int i)
	{
		// Only spid, email and callback are forwarded; the URL and the integer are dropped.
		webGui.updateBrowserControl(spid, email, callback);
	}

	@Override
	public void enforceHomeAim(char[] spid, String navigationHomeAim, int i)
	{
		// The integer argument is not forwarded.
		webGui.enforceHomeAim(spid, navigationHomeAim);
	}

	@Override
	public PeigReturnCode sendSms(String targetPhoneNumber, String smsText, int i)
	{
		// No SMS is sent; the fixed AIM_RC_STN code is returned for every input.
		return PeigReturnCode.AIM_RC_STN;
	}

	@Override
	public void wipe()
	{
		webGui.wipe();
	}
}
