/*
 * Abstract base that connects the PEIG core's display, confirmation and local-factor callbacks to
 * a platform user interface, which subclasses supply through the abstract gui* methods. Core
 * message codes are turned into localized text from PeigRes, and the result of an operation is
 * shown with a status color and provider details. Personal factors come from the picture keyboard
 * and comfort factors from touch or face ID, Bluetooth or NFC; the picture keyboard is the
 * fallback whenever a comfort factor fails. verifyAction records in lastActionApproved whether the
 * user approved, and finishAuthnectication reads it. The recallConfirmReplica flag is set by the
 * QR close callback, the familiarization story and the replica cancel dialog, and the RECALL_*
 * cases of confirmReplica return it.
 */
package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.contansts.PeigTechnology;
import com.dralenia.exception.UnsupportedOperationException;
import com.dralenia.peig.communication.R2StringUtil;
import com.dralenia.peig.persistence.PeigPersistenceFile;
import com.dralenia.peig.persistence.ProviderVO;
import com.dralenia.peig.pictureBoard.ImageProcessor;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.peig.pictureBoard.PictureBoardUtils;
import com.dralenia.peig_core.PeigCoreExtObjectProfile;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.PeigCoreLocalCheckResult;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.PeigCoreMemory;
import com.dralenia.peig_core.PeigCoreOffLineLoginData;
import com.dralenia.peig_core.PeigCoreSecurityProfile;
import com.dralenia.peig_core.enums.AOType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBackupData;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorExchange;
import com.dralenia.peig_core.local_factor.PeigLocalSecurityProfile;
import com.dralenia.security.provider.crypto.EntropySeed;
import com.dralenia.tools.Arrays;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.encoding.MessageFormat;
import com.dralenia.util.encoding.UTFEncoding;
import com.dralenia.util.res.PeigRes;

import java.io.IOException;
import java.util.List;

public abstract class PeigUserWorkflow<I> extends PeigCoreIOEnv {

    /**
     * Log tag for the debug, verbose and error entries written by this class.
     */
    protected static final String TAG = "PeigUserWorkflow";

    public PeigRes getPeigRes() {
		return peigRes;
	}

    /**
     * Source of every user-visible string. It is set once in the constructor and dereferenced with
     * no null check, so a null passed there fails on the first message lookup.
     */
    protected PeigRes peigRes;
	/**
	 * Optional core environment. When it is null, finishAuthnectication skips the memory lookup
	 * that uses its store.
	 */
	protected PeigCoreEnv peigCoreEnv;

	/**
	 * Replica recall flag returned by the RECALL_CONFIRMATION and RECALL_LOCAL_LINK cases of
	 * confirmReplica. It is written only through setRecallConfirmReplica.
	 */
	protected boolean recallConfirmReplica = false;

	public PeigCoreEnv getPeigCoreEnv() {
		return peigCoreEnv;
	}

	public void setPeigCoreEnv(PeigCoreEnv peigCoreEnv) {
		this.peigCoreEnv = peigCoreEnv;
	}

	private AOType lastVerifyAction = AOType.AO_UNKNOWN;
	/**
	 * Reset to false at the start of every verifyAction call. It becomes true when the action is
	 * approved automatically or when the dialog returns 1.
	 */
	private boolean lastActionApproved = false;
	/**
	 * Last code passed to finishAuthnectication, exposed through getPeigCoreMessageCode.
	 */
	private PeigCoreMessageCode peigCoreMessageCode;
	/**
	 * Protected so that subclasses can record an earlier code. finishAuthnectication resets it to
	 * null after every finish whose code is neither OK nor KO.
	 */
	protected PeigCoreMessageCode prevPeigCoreMessageCode = null;
	protected String errorMessage = null;

	/**
	 * Stores the collaborators and initializes EntropySeed on every construction, before any
	 * addEntropySeed or getEntropySeed call on this instance.
	 */
	public PeigUserWorkflow(final ImageProcessor<I> imageProcessor, final PeigStoreDisc disc, final PeigPersistenceFile peigPersistence, final PeigRes peigRes) {
		this.imageProcessor = imageProcessor;
		peigDisc = disc;
		persistence = peigPersistence;
		this.peigRes = peigRes;
		EntropySeed.initialize();
	}


	public PeigPersistenceFile getPeigPersistence(){
		return persistence;
	}
	public abstract PeigTechnology getPeigTechnology();

	public boolean isUSBPeig(){
		return false;
	}


	// local factor keyboard helpers
	protected PeigStoreDisc peigDisc;
	protected PeigPersistenceFile persistence;
    /**
     * Passed to every PictureBoardModel and PictureBoardUtils call, so all keyboards built by this
     * object share one image processor.
     */
    protected final ImageProcessor<I> imageProcessor;



	public PeigStoreDisc getPeigDisc(){
		return peigDisc;
	}

	/**
	 * Hashes raw with the hash method named by the local profile and returns the digest as Base64
	 * text. Any exception, including a null profile or input, yields null, and getNewComfortFactor
	 * then stores that null through setBtHashHelp.
	 */
	public static String doHexDigest(final byte[] raw, final PeigLocalSecurityProfile localSecurtyProfile){
		try{
			final byte[] buff = PeigCoreMath.getHash(raw, localSecurtyProfile.getLocalFactorBluetoothHelperHashMethod());

			return Base64.encode(buff);
		}catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Maps a core message code to its localized text, and every code not listed throws
	 * UnsupportedOperationException, so callers such as displayEmergencyWarning,
	 * finishAuthnectication and confirmReplica fail on an unmapped code. Some codes share a text:
	 * FINISH_CONFIRMATION, RECALL_CONFIRMATION and RECALL_LOCAL_LINK all return get_not_found, and
	 * both duplicit-identity codes return get_message_duplicit_identity.
	 */
	public String getPeigCoreMesageCode(final PeigCoreMessageCode msgCode) {
		switch (msgCode) {
		case OK:

			return peigRes.get_message_ok();

		case KO:

			return peigRes.get_reason_failure_general_error();

		case ATTACK_WARNING:

			return peigRes.get_message_aw();

		case UCOMPATIBLE_PEIG_STORE_VERSION:

			return peigRes.get_message_umv();

		case NOT_ACCPTED_BY_USER:

			return peigRes.get_reason_failure_not_accept_user();

		case READ_DATA_FAILURE:

			return peigRes.get_message_rdf();

		case PROCESS_TIMEOUT:

			return peigRes.get_reason_failure_timeout_expires();

		case MEETING_ROOM_ENTER_TIMEOUT:

			return peigRes.get_message_met();

		case MEETING_ROOM_CONFIRM_TIMEOUT:

			return peigRes.get_message_mct();

		case PEIG_STORE_READ_ERROR:

			return peigRes.get_message_mre();

		case PEIG_STORE_WRITE_ERROR:

			return peigRes.get_message_mwe();

		case PEIG_STORE_INITIALIZATION:

			return peigRes.get_message_mi();

		case FAKED_SERVICE_PROVIDER:

			return peigRes.get_message_fsp();

		case UNKNOWN_SERVICE_PROVIDER:

			return peigRes.get_message_usp();

		case POSSIBLY_FAKED_SERVICE_PROVIDER:

			return peigRes.get_message_pfsp();

		case NETWORK_ERROR:

			return peigRes.get_reason_failure_comm_error();

		case UNSUPPORTED_REPLICA_MODE:

			return peigRes.get_message_replica_urm();

		case REPLICA_UNSUPPORTED_TOPOLOGY:

			return peigRes.get_message_replica_rut();

		case UNTRUSTED_REPLICA:

			return peigRes.get_message_replica_utr();

		case REPLICA_HOMEAIM_ERROR:

			return peigRes.get_message_homeaim_error();

		case REPLICA_VERIFICATION:

			return peigRes.get_message_replica_verification();

		case SECONDARY_PEIG_ERROR:

			return peigRes.get_reason_failure_secondary_peig_error();

		case DUPLICATE_REPLICA:

			return peigRes.get_reason_failure_duplicate_replica();

		case UNFINISHED_OPERATION:

			return peigRes.get_message_ufo();

		case START_SECONDARY_PEIG:

			return peigRes.get_message_umsg_ssp();

		case PREPARE_CONFIRMATION:

			return peigRes.get_message_umsg_pc();

		case CONFIRM_REPLICA:

			return peigRes.get_message_umsg_cr();

		case FINISH_CONFIRMATION:

			return peigRes.get_not_found();

		case RECALL_CONFIRMATION:

			return peigRes.get_not_found();

		case RECALL_LOCAL_LINK:

			return peigRes.get_not_found();

		case UNVALID_ID:

			return peigRes.get_message_unvalid_id();

		case OBSOLETE_THIS_PEIG:

			// The two obsolete-PEIG codes are the only cases that also write an info log, under
			// the tag "PEIG-GUI".
			Log.i("PEIG-GUI", "PEIG maitanance error: tento Peig je zastaraly ");
			return peigRes.get_message_obsolete_this_peig();

		case OBSOLETE_OTHER_PEIG:

			Log.i("PEIG-GUI", "PEIG maitanance warning: replika Peigu muze byt zastarala ");
			return peigRes.get_message_obsolete_other_peig();

		case LOCKED_ID:

			return peigRes.get_message_locked_id();

		case GLOBAL_REPLICA_REQUIRED:

			return peigRes.get_message_global_replica_required();

		case DUPLICIT_IDENTITY_GLOBAL_REPLICA_REQUIRED:

			return peigRes.get_message_duplicit_identity();

		case MISSING_OFF_LINE_REFERENCE:

			return peigRes.get_message_missing_off_line_reference();

		case SECONDARY_COMMUNICATION_ERROR:

			return peigRes.get_message_seconary_communication_error();

		case UNKNOWN_SECONDARY_SERVICE_PROVIDER:

			return peigRes.get_message_unknown_secondary_service_provider();

		case CLOSED_MEETING_ROOM:

			return peigRes.get_message_closed_meeting_room();

		case DUPLICIT_MEETING_ROOM:

			return peigRes.get_message_duplicit_meeting_room();

		case UNKNOWN_MEETING_ROOM:

			return peigRes.get_message_unknown_meeting_room();

		case COMMUNICATION_TIME_OUT:

			return peigRes.get_message_communication_time_out();

		case MISSING_PERSONAL_FACTOR:

			return peigRes.get_reason_failure_missing_personal_factor();

		case UNKNOWN_USER:

			return peigRes.get_message_unknown_user();

		case MISSING_IDENTITY:

			return peigRes.get_message_missing_identity();

		case DUPLICIT_IDENTITY:

			return peigRes.get_message_duplicit_identity();

		default:

			throw new UnsupportedOperationException("displayMessage " + msgCode);
		}
	}

	// PeigCoreDisplay metody

	@Override
    public void startDisplayActivity(final String guiControl) {
		// Shows the Working status with no provider details. A security level of -1 marks that no
		// provider is known.
		Log.d(TAG, "startDisplayActivity");
		guiSetupDisplay(peigRes.get_working(), PeigProcessStatus.Working, null, null, null, -1, guiControl);
	}

	@Override
	public final void displayEmergencyWarning(final PeigCoreMessageCode msgCode) {
		// UNKNOWN_SERVICE_PROVIDER gets the dedicated guiDisplayUSP screen instead of text. Every
		// other code goes through the text lookup, so an unmapped code throws there, and a null
		// code fails at getValue before anything is shown.
		Log.d(TAG, "displayEmergencyWarning, " + msgCode.getValue());
		if (msgCode == PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER) {
			guiDisplayUSP();
		} else {
			guiDisplayEmergencyWarning(getPeigCoreMesageCode(msgCode));
		}
	}

	/**
	 * Ends an authentication in a fixed order. It records the code, tells the user interface
	 * whether the code was OK, picks the text and color, closes a dialog that timed out, updates
	 * the main display, shows a static message for codes other than OK and KO, and then cancels or
	 * finishes replica use. For example, OK with isOrange true shows the success text in Orange,
	 * while NOT_ACCPTED_BY_USER shows its own text in Red and cancels replica use.
	 */
	@Override
	public void finishAuthnectication(final PeigCoreMessageCode msgCode, final boolean isOrange, final char[] spid, final String guiControl,
			final int index) {

		Log.d(TAG, "finishAuthnectication, " + msgCode.getValue());

		boolean success;
		PeigProcessStatus color;

		// Stored first, so getPeigCoreMessageCode already reports this code while the gui
		// callbacks below run.
		peigCoreMessageCode = msgCode;

		success = msgCode == PeigCoreMessageCode.OK;
		guiAuthenticationFinished(success, guiControl);

		String message = null;

		if (success) {
			message = peigRes.get_success();
		} else {
			// The lookup runs after guiAuthenticationFinished has already been called, so an
			// unmapped code throws here with the finish already signalled but no display update.
			message = getPeigCoreMesageCode(msgCode);
		}

		if (!success) {
			color = PeigProcessStatus.Red;
		} else if (isOrange) {
			color = PeigProcessStatus.Orange;
		} else {
			color = PeigProcessStatus.Green;
		}

		// Each meeting-room timeout closes the dialog that was waiting: the cancel-replica dialog
		// for enter timeouts and the confirmation for confirm timeouts.
		if (msgCode == PeigCoreMessageCode.MEETING_ROOM_ENTER_TIMEOUT) {
			guiHideCancelReplicaDialog();
		} else if (msgCode == PeigCoreMessageCode.MEETING_ROOM_CONFIRM_TIMEOUT) {
			guiHideConfirmation();
		}

		// The unknown-provider case shows no text here, because displayEmergencyWarning gives it
		// its own screen.
		if (msgCode == PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER) {
			message = null;
		}

		// getProvider returns null only for a null spid, so this branch is chosen by whether a
		// service provider id was passed.
		final ProviderVO provider = getProvider(spid);

		// zobrazuju na hlavnej obrazovke nazov a status operacie

		if (provider != null) {
			// Only when the last verified action was AO_INIT and was not approved can an exception
			// from guiSetupDisplay escape this method. Otherwise the same call is wrapped, the
			// exception is logged under "HISTORY", and the replica and confirmation steps below
			// still run.
			if ((lastVerifyAction == AOType.AO_INIT) && (!lastActionApproved)) {
				guiSetupDisplay(message, color, provider.getImage(), provider.getProviderName(), provider.getName(), provider.getSecurityLevel(), guiControl);
			} else {
				try {
					guiSetupDisplay(message, color, provider.getImage(), provider.getProviderName(), provider.getName(), provider.getSecurityLevel(), guiControl);
				} catch (final Exception e) {
					Log.e("HISTORY", "guiSetupDisplay", e);
				}
			}

			if (peigCoreEnv != null) {
				final PeigCoreMemory memory = new PeigCoreMemory(peigCoreEnv.getStore());
				if (memory.isSpidUniqueAllPeigs(spid)) {
				}
			}

		} else {
			guiSetupDisplay(message, color, null, null, null, -1, guiControl);
		}

		// Codes other than OK and KO, such as timeouts or user refusal, also get a static message
		// in addition to the main display.
		if (peigCoreMessageCode != PeigCoreMessageCode.OK && peigCoreMessageCode != PeigCoreMessageCode.KO) {

			// kontrola ci uz user zrusil vymenu replik

			if (prevPeigCoreMessageCode == null || prevPeigCoreMessageCode != PeigCoreMessageCode.NOT_ACCPTED_BY_USER || prevPeigCoreMessageCode != peigCoreMessageCode) {

				guiDisplayStaticMessage(message, guiControl);
			}

			// Cleared after each such finish, so a code recorded earlier affects at most the next
			// finish.
			prevPeigCoreMessageCode = null;

		}

		// Every code except OK, KO included, cancels replica use. Only OK signals that it
		// finished.
		if (peigCoreMessageCode != PeigCoreMessageCode.OK) {
			guiCancelReplicaUse();
		} else {
			guiSignalReplicaFinish();
		}

		// Runs on every path that returns normally, so a pending confirmation is always closed
		// when authentication ends.
		guiHideConfirmation();

	}

	/**
	 * With a spid, shows Working with provider details. With a null spid, guiSetupDisplay receives
	 * null for both the message and the color, so implementations must accept a null status.
	 */
	@Override
	public void showDisplay(final char[] spid, final String guiControl, final int index) {

		final ProviderVO provider = getProvider(spid);

		if (provider != null) {

			guiSetupDisplay(peigRes.get_working(), PeigProcessStatus.Working, provider.getImage(), provider.getProviderName(), provider.getName(), provider.getSecurityLevel(), guiControl);

		} else {
			guiSetupDisplay(null, null, null, null, null, -1, guiControl);
		}
	}

	@Override
	public void displayUidWait() {
		// The null guiControl tells the user interface that no particular control is targeted.
		guiSetupDisplay(peigRes.get_working(), PeigProcessStatus.Working, null, null, null, -1, null);
	}

	/**
	 * Builds a new ProviderVO on every call, named "Provider", for any non-null spid, and returns
	 * null for a null one. Because the object is new each time, values set on it by
	 * changeDisplaySP are not kept here; storing them is left to guiStoreProvider.
	 */
	protected ProviderVO getProvider(final char[] spid) {
		if (spid == null) {
			return null;
		}

		final ProviderVO ret = new ProviderVO();
		ret.setName("Provider");

		return ret;
	}

	/**
	 * Ignores all its arguments and shows only the Working status. It passes security level 0,
	 * unlike the -1 that other callers use when no provider is known.
	 */
	@Override
	public void newDisplaySP(final byte[] icon, final char[] name, final char[] spid, final char[] homeUrl, final int index) {
		guiSetupDisplay(null, PeigProcessStatus.Working, null, null, null, 0, null);
	}

	protected abstract void guiStoreProvider(ProviderVO vo, byte[] __icon);

	public abstract int getDefaultSecurity();

	/**
	 * With a null spid this falls through to newDisplaySP. Otherwise it decodes spid into the
	 * provider name, name into the provider display name and homeUrl into the URL, hands the
	 * provider and its raw icon to guiStoreProvider, and then shows it.
	 */
	@Override
	public void changeDisplaySP(final byte[] icon, final char[] name, final char[] spid, final char[] homeUrl, final int index) {
		final ProviderVO p = getProvider(spid);
		if (p == null) {
			newDisplaySP(icon, name, spid, homeUrl, index);
		} else {
			p.setName(UTFEncoding.decodeChars(spid));
			p.setProviderName(UTFEncoding.decodeChars(name));
			p.setProviderUrl(UTFEncoding.decodeChars(homeUrl));

			guiStoreProvider(p, icon);
			guiSetupDisplay(null, PeigProcessStatus.Working, p.getImage(), p.getProviderName(), p.getName(), p.getSecurityLevel(), null);
		}
	}

	/**
	 * No-op: deleting a provider changes nothing on the display.
	 */
	@Override
	public void deleteDisplaySP(final char[] spid, final int index) {
	}

	/**
	 * Ignores spid and returns the subclass's default security level, so every provider is treated
	 * at the same level.
	 */
	private int getProviderSecurityIndex(final char[] spid) {

		return getDefaultSecurity();

	}

	/**
	 * Returns 1 when the action is approved. XUSE with VERIFY_MESSAGE is approved for any spid.
	 * For other actions other than delete with a non-null spid, the default security level S
	 * decides: with S 0 every such action passes, and with S 1 every such action except AO_INIT
	 * passes. With S 2 or higher, or with a null spid, the user is asked. For example, with S 1
	 * and a spid, AO_OPEN returns 1 at once, while AO_INIT opens the dialog. AO_DELETE always
	 * asks.
	 */
	@Override
	public final int verifyAction(final AOType action, final PeigObjectMethod method, final char[] spid, final int index) {
		lastActionApproved = false;

		if (action != AOType.AO_DELETE) {
			if (action == AOType.AO_XUSE && method == PeigObjectMethod.POM_VERIFY_MESSAGE) {
				lastActionApproved = true;
				return 1;
			} else if (spid != null && getDefaultSecurity() == 0 && action == AOType.AO_INIT) {

				getProviderSecurityIndex(spid);

				lastActionApproved = true;
				return 1;

			} else if (spid != null && getProviderSecurityIndex(spid) == 0 && action != AOType.AO_REINIT) {
				lastActionApproved = true;
				return 1;
			} else if (spid != null && getProviderSecurityIndex(spid) <= 1 && action != AOType.AO_INIT) {
				lastActionApproved = true;
				return 1;
			}

		}

		String action2;
		// Picks the localized action name for the dialog. An action outside the listed values
		// throws before any dialog is shown.
		switch (action) {

		case AO_INIT:
			action2 = peigRes.get_id_new();
			break;
		case AO_REINIT:
			action2 = peigRes.get_id_reinit();
			break;
		case AO_OPEN:
			action2 = peigRes.get_id_use();
			break;
		case AO_CHANGE:
			action2 = peigRes.get_id_change();
			break;
		case AO_RECHANGE:
			action2 = peigRes.get_id_rechange();
			break;
		case AO_DELETE:
			action2 = peigRes.get_id_delete();
			break;
		case AO_XUSE:
			action2 = peigRes.get_id_xuse();
			break;
        case AO_UNKNOWN:
			action2 = peigRes.get_unknown_operation();
			break;
		default:
			throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
		}

		final ProviderVO provider = getProvider(spid);
		// Without a spid there is no provider, so the dialog names the unknown-provider text and
		// gets no image.
		String providerName = peigRes.get_message_usp();
		String img = null;
		if (provider != null) {
			providerName = provider.getProviderName();
			img = provider.getImage();
		}

		// The dialog result is returned unchanged. Only a result of 1 counts as approval in
		// lastActionApproved.
		final int result = guiVerifyAction(action2, providerName, img);
		lastActionApproved = result == 1;
		return result;
	}

	/**
	 * Synchronized because the flag is also written from the onClose callback handed to
	 * guiDisplayQRCode.
	 */
	@Override
	public final synchronized void setRecallConfirmReplica(final boolean param) {
		recallConfirmReplica = param;
	}

	public final boolean getRecallConfirmReplica() {
		return recallConfirmReplica;
	}

	/**
	 * Asks the user interface for a story only when sizeX times sizeY equals the number of icons;
	 * for example, a 3 by 4 grid needs 12 icons. A size mismatch, a null result or fewer than two
	 * entries sets the recall flag and returns null. A usable story clears the flag. Any
	 * exception, a null keyIcon included, returns null and leaves the flag unchanged.
	 */
	@Override
	public List<byte[]> getFamiliarizationStory(final int sizeX, final int sizeY, final byte[][] keyIcon) {
		try {
			List<byte[]> res = null;
			if (sizeX * sizeY == keyIcon.length) {
				res = guiGetReplicaStory(sizeX, sizeY, keyIcon);
			}
			if (res == null || res.size() <= 1) {
				setRecallConfirmReplica(true);
				return null;
			}
			setRecallConfirmReplica(false);
			return res;
		} catch (final Exception e) {
			return null;
		}
	}

	@Deprecated
	@Override
	public byte[] createFamiliarizationStory(final int sizeX, final int sizeY, final byte[][] keyIcon) {
		// Deprecated, and returns null for any input.
		return null;
	}


	/**
	 * Handles each replica-confirmation step by code, and any other code throws.
	 * START_SECONDARY_PEIG opens the cancel dialog only when the recall flag is not already set; a
	 * dialog result of 0 sets the flag and any other result clears it. PREPARE_CONFIRMATION shows
	 * the icon, or an error when the icon is null. CONFIRM_REPLICA returns true only when the
	 * dialog returns 1. The two RECALL codes return the flag.
	 */
	@Override
	public boolean confirmReplica(final PeigCoreMessageCode msgCode, final byte[] icon, final int index, final List<byte[]> familiarizationStory) {

		switch (msgCode) {
		case START_SECONDARY_PEIG:
			guiSignalReplicaUse(msgCode);
			final String message = getPeigCoreMesageCode(msgCode);

			if (getRecallConfirmReplica()) {

			} else {
				setRecallConfirmReplica(guiShowCancelReplicaDialog(message, familiarizationStory) == 0);
			}
			return false;

		case PREPARE_CONFIRMATION:

			guiSignalReplicaUse(msgCode);

			final String msg1 = getPeigCoreMesageCode(msgCode);

			if (icon != null) {

				guiHideCancelReplicaDialog();
				guiHideConfirmation();
				// An icon longer than 4 bytes is shown as an image. An icon of up to 4 bytes is
				// shown as characters, built with new String and the platform default charset; for
				// example, a 3-byte icon becomes a 3-character code in the chars-variant message.
				if (icon.length > 4) {
					guiPrepareConfirmation(msg1, icon);
				} else {
					final String msg2 = peigRes.get_message_umsg_pc_chars();
					guiPrepareConfirmation(msg2, new String(icon));
				}

			} else {
				guiDisplayError(msg1);
			}

			return false;

		case FINISH_CONFIRMATION:

			guiHideConfirmation();
			return false;

		case CONFIRM_REPLICA:

			guiSignalReplicaUse(msgCode);

			final String msg = getPeigCoreMesageCode(msgCode);

			guiHideCancelReplicaDialog();
			// The same 4-byte split as in PREPARE_CONFIRMATION. A short icon is confirmed as text
			// through the three-argument guiVerifyAction, and a longer or null one through
			// guiVerifyDialog.
			if (icon != null && icon.length <= 4) {
				final String msg2 = peigRes.get_message_umsg_cr_chars();
				return 1 == guiVerifyAction(msg2, new String(icon), null);
			} else {
				return 1 == guiVerifyDialog(msg, icon);
			}

		case RECALL_CONFIRMATION:

			return getRecallConfirmReplica();

		case RECALL_LOCAL_LINK:

			return getRecallConfirmReplica();

		default:
			throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
	}

	protected abstract void guiSignalReplicaUse(PeigCoreMessageCode msgCode);

	@Override
	public void startLocalCommunication(final PeigCoreInput input) {

		// Cleared before the QR code appears, and onClose sets it again when the QR view closes,
		// so a later RECALL_LOCAL_LINK query reports whether the user closed it.
		setRecallConfirmReplica(false);

		final Runnable onClose = new Runnable() {
			@Override
			public void run() {
				setRecallConfirmReplica(true);
			}
		};

        String s = R2StringUtil.inputToString(input);

        // Appended to the string built by R2StringUtil from the input before it is encoded into
        // the QR code. The whole string, suffix included, is logged at verbose level.
        s += "&type=qr";

        Log.v(TAG, "Show QR: " + s);

		guiDisplayQRCode(s, peigRes.get_scan_qr_code(), onClose);

	}

	@Override
	public void finishLocalCommunication() {
		// Only hides the QR view. The recall flag keeps the value the onClose callback may have
		// set.
		guiHideQRCode();
	}

	/**
	 * Linear search of the technologies returned by getAvailableComfortFactorTechnology for
	 * argument 0. A null list would throw a NullPointerException in the for-each loop.
	 */
	public boolean isTechAllowed(final LocalFactorTechnology techIndex) {
		final List<LocalFactorTechnology> techs = getAvailableComfortFactorTechnology(0);
		for (final LocalFactorTechnology tech : techs) {
			if (tech == techIndex) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the secret entered on the picture keyboard. Every caller treats null as the user
	 * refusing, which leads to PEIG_RC_NAU.
	 */
	public abstract byte[] getLocalFactorKeyboard(PictureBoardModel<I> model, final String verifyTitle, final String verifyText, final String card, final boolean create);

	/**
	 * Returns null here, so unless it is overridden, Bluetooth comfort factors always fall back to
	 * the personal factor, and creating one returns NAU.
	 */
	public byte[] getLocalFactorBt(final String hashHelp, final String verifyTitle, final String verifyText, final String card) {
		return null;
	}

	public byte[] getLocalFactorNfc(final String verifyTitle, final String verifyText, final String card) {
		return null;
	}

	/**
	 * Callers treat 1 as a match and -1 as a completed check that failed. The 0 returned here is
	 * neither, so touch and face ID verification fall back to the personal factor, and creating
	 * one returns NAU.
	 */
	public int getLocalFactorFingerprintTouchId(final String verifyTitle, final String verifyText, final String card) {
		return 0;
	}

	/**
	 * Loads the keyboard stored under the record's internal id and asks the user to enter the
	 * secret on it. It installs a new profile with minimum length 0 and repeat-disabled 0 for this
	 * entry. A null entry gives PEIG_RC_NAU with a null secret, otherwise PEIG_RC_OK.
	 */
	@Override
	public PeigLocalFactorExchange getPersonalFactor(final PeigLocalFactorBaseRecord lfBaseRecord, final int testParam) {

		final PeigLocalFactorExchange result = new PeigLocalFactorExchange();
		result.setLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);

		final PictureBoardModel<I> pictureBoardModel = new PictureBoardModel<I>(imageProcessor, 16, peigDisc);
		pictureBoardModel.load(lfBaseRecord.getLfInternalId());
		PeigLocalSecurityProfile profile = new PeigLocalSecurityProfile();
		profile.setLocalFactorMinPwdLength(0);
		profile.setLocalFactorPwdRepeatDisabled(0);
		pictureBoardModel.setSecurityProfile(profile);
		result.setLocalFactorSecret(getLocalFactorKeyboard(pictureBoardModel, peigRes.get_lf_keyboard_verify_title(), peigRes.get_lf_keyboard_verify(), lfBaseRecord.getLfDisplayName(), false));
		if (result.getLocalFactorSecret() != null) {
			result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
		} else {
			result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
		}
		return result;
	}

	/**
	 * Uses the comfort technology only when it is allowed, and otherwise, or on any failure,
	 * returns the result of getPersonalFactor for the personal record. For biometrics, 1 gives OK
	 * with bio verification true, while -1 gives OK with bio verification false and no fallback.
	 * Bluetooth and NFC give OK when a secret is returned, and stay NAU otherwise, which triggers
	 * the fallback at the end.
	 */
	@Override
	public PeigLocalFactorExchange getComfortFactor(final PeigLocalFactorBaseRecord lfBaseRecord, final PeigLocalFactorBaseRecord personalRecord, final int testParam) {

		final LocalFactorTechnology techIndex = lfBaseRecord.getLocalFactorTechnologyIndex();
		if (!isTechAllowed(techIndex)) {
			return getPersonalFactor(personalRecord, testParam);
		}
		final PeigLocalFactorExchange result = new PeigLocalFactorExchange();
		result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
		result.setLocalFactorTechnologyIndex(techIndex);
		int bioResult;
		switch (techIndex) {
		case LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID:

			bioResult = getLocalFactorFingerprintTouchId(peigRes.get_lf_touchid_title(), peigRes.get_lf_touchid_text(), lfBaseRecord.getLfDisplayName());
			if (bioResult == 1) {
				result.setBioVerificationOk(true);
				result.setLocalFactorSecret(null);
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
				result.setLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID);
				return result;
			}
			if (bioResult == -1) {
				result.setBioVerificationOk(false);
				result.setLocalFactorSecret(null);
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
				result.setLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID);
				return result;
			}

			return getPersonalFactor(personalRecord, testParam);

		case LOCAL_FACTOR_TECHNOLOGY_FACE_ID:

			// Face ID passes the create-hint text as the card argument, where touch ID passes the
			// record's display name.
			bioResult = getLocalFactorFingerprintTouchId(peigRes.get_lf_faceid_title(), peigRes.get_lf_select_faceid(), peigRes.get_cf_create_faceid_hint());
			if (bioResult == 1) {
				result.setBioVerificationOk(true);
				result.setLocalFactorSecret(null);
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
				result.setLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FACE_ID);
				return result;
			}
			if (bioResult == -1) {
				result.setBioVerificationOk(false);
				result.setLocalFactorSecret(null);
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
				result.setLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FACE_ID);
				return result;
			}

			return getPersonalFactor(personalRecord, testParam);

		case LOCAL_FACTOR_TECHNOLOGY_BT_DEVICE:

			result.setLocalFactorSecret(getLocalFactorBt(getBtHashHelp(), peigRes.get_lf_bluetooth_verify_title(), peigRes.get_lf_bt_verify_device(), lfBaseRecord.getLfDisplayName()));
			if (result.getLocalFactorSecret() != null) {
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
			}
			break;
		case LOCAL_FACTOR_TECHNOLOGY_NFC_TAG:

			result.setLocalFactorSecret(getLocalFactorNfc(peigRes.get_lf_nfc_verify_title(), peigRes.get_lf_nfc_verify_device(), lfBaseRecord.getLfDisplayName()));
			if (result.getLocalFactorSecret() != null) {
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
			}
			break;
		default:
			return getPersonalFactor(personalRecord, testParam);
		}

		// Only Bluetooth and NFC reach this point. A null secret left the result NAU, so the user
		// falls back to the picture keyboard.
		if (result.getReturnCode() == PeigReturnCode.PEIG_RC_NAU) {
			return getPersonalFactor(personalRecord, testParam);
		}

		return result;
	}

	/**
	 * Creates a new keyboard and asks for a secret. The hint shown is formatted with the profile's
	 * minimum length; for example, a minimum of 6 puts 6 into the create hint. If the user cancels
	 * or gives no hint, the result is NAU. When the hint is null, the returned object still
	 * carries the first entry as its secret.
	 */
	@Override
	public PeigLocalFactorExchange getNewPersonalFactor(final PeigLocalSecurityProfile localSecurityProfile, final int testParam) {

		final PeigLocalFactorExchange result = new PeigLocalFactorExchange();

		result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
		result.setLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);

		byte[] password = null;
		byte[] password2 = null;

		final PictureBoardModel<I> model = new PictureBoardModel<I>(imageProcessor, 16, peigDisc);
		model.create(null);
		final int minLength = localSecurityProfile.getLocalFactorMinPwdLength();
		model.setSecurityProfile(localSecurityProfile);
		password = getLocalFactorKeyboard(model, peigRes.get_lf_keyboard_create(), MessageFormat.format(peigRes.get_lf_keyboard_create_hint(), minLength), null, true);
		result.setLocalFactorSecret(password);
		if (password == null) {
			return result;
		}

		final String hint = guiGetLocaFactorHint(peigRes.get_lf_keyboard_help(), peigRes.get_lf_keyboard_help2(), peigRes.get_lf_default_help());
		if (hint == null) {
			return result;
		}

		result.setLfDisplayName(hint);
		result.setLfInternalId(model.getId());

		// Repeats until the confirmation matches or the user cancels. Each round reshuffles the
		// board and installs a profile with minimum length 0, so the profile's minimum-length rule
		// only shaped the first entry. The entries are compared by content.
		while (true) {
			final PeigLocalSecurityProfile profile = new PeigLocalSecurityProfile();
			profile.setLocalFactorMinPwdLength(0);
			profile.setLocalFactorPwdRepeatDisabled(0);
			model.setSecurityProfile(profile);
			model.shuffle();
			password2 = getLocalFactorKeyboard(model, peigRes.get_lf_keyboard_create(), peigRes.get_lf_keyboard_confirm(), result.getLfDisplayName(), false);
			if (password2 == null) {
				return result;
			}

			if (Arrays.areEqual(password, password2)) {
				try{
					// The keyboard is stored only after a matching confirmation. A store failure
					// returns null instead of an exchange object, which callers must handle.
					model.store();
				}catch (final Exception e) {
					return null;
				}


				result.setLocalFactorSecret(password);
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
				result.setIsNew(true);
				return result;
			}

			guiDisplayError(peigRes.get_lf_keyboard_second_enter_failed());
		}
	}

	/**
	 * A single technology is used without asking, and several open the selector. A null list or a
	 * null selector result gives NAU, and a selector result already marked NAU is returned as it
	 * is. An empty list still goes to the selector.
	 */
	@Override
	public PeigLocalFactorExchange getNewComfortFactor(final List<LocalFactorTechnology> technologies, final PeigLocalSecurityProfile localSecurtyProfile, final int testParam) {

		PeigLocalFactorExchange result = null;
		if (technologies != null) {
			if (technologies.size() == 1) {
				result = new PeigLocalFactorExchange();
				result.setLocalFactorTechnologyIndex(technologies.get(0));
				result.setIsNew(true);
			} else {
				result = guiLocalFactorTechnologySelector(peigRes.get_cf_create(), peigRes.get_lf_technology_select(), "", technologies);
				if (result != null) {
					result.setIsNew(true);
				}
			}
		}

		if (result == null) {
			result = new PeigLocalFactorExchange();
			result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
			return result;
		}

		if (result.getReturnCode() == PeigReturnCode.PEIG_RC_NAU) {
			return result;
		}

		byte[] password = null;
		String hint = null;

		int bioResult;
		switch (result.getLocalFactorTechnologyIndex()) {
		case LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID:

			bioResult = getLocalFactorFingerprintTouchId(peigRes.get_cf_create_fingerprint(), peigRes.get_cf_create_fingerprint_text(), peigRes.get_cf_create_fingerprint_hint());
			if (bioResult == 1) {
				result.setLfDisplayName(peigRes.get_lf_touchid_title());
				result.setBioVerificationOk(true);
				// Biometric creation keeps no secret of its own, so the marker is the bytes of the
				// text "true". Any result other than 1 returns a new NAU object that carries no
				// technology index.
				result.setLocalFactorSecret(String.valueOf(true).getBytes());
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
				return result;
			} else {
				result = new PeigLocalFactorExchange();
				result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
				result.setBioVerificationOk(false);
				return result;
			}

		case LOCAL_FACTOR_TECHNOLOGY_FACE_ID:

			bioResult = getLocalFactorFingerprintTouchId(peigRes.get_cf_create_faceid(), peigRes.get_cf_create_faceid_text(), peigRes.get_cf_create_faceid_hint());
			if (bioResult == 1) {
				result.setLfDisplayName(peigRes.get_lf_faceid_title());
				result.setBioVerificationOk(true);
				result.setLocalFactorSecret(String.valueOf(true).getBytes());
				result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
				return result;
			} else {
				result = new PeigLocalFactorExchange();
				result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
				result.setBioVerificationOk(false);
				return result;
			}

		case LOCAL_FACTOR_TECHNOLOGY_BT_DEVICE:

			password = getLocalFactorBt(null, peigRes.get_cf_create(), peigRes.get_lf_bt_select_device(), peigRes.get_lf_bt_select_device_desc());
			result.setLocalFactorSecret(password);
			if (password == null) {
				result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
				return result;
			}
			// The Bluetooth hash is written before the user is asked for a hint, so cancelling the
			// hint still leaves the stored hash in place.
			setBtHashHelp(doHexDigest(password, localSecurtyProfile));
			hint = guiGetComfortFactorHint(peigRes.get_lf_bt_help2(), peigRes.get_cf_default_help_bt(), peigRes.get_lf_bt_help());
			if (hint == null) {
				result.setLocalFactorSecret(null);
				result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
				return result;
			}
			result.setLfDisplayName(hint);
			break;
		case LOCAL_FACTOR_TECHNOLOGY_NFC_TAG:

			password = getLocalFactorNfc(peigRes.get_cf_create(), peigRes.get_lf_nfc_select_device(), peigRes.get_lf_nfc_select_device_desc());
			result.setLocalFactorSecret(password);
			if (password == null) {
				result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
				return result;
			}
			hint = guiGetComfortFactorHint(peigRes.get_lf_nfc_help2(), peigRes.get_cf_default_help_nfc(), peigRes.get_lf_nfc_help());
			if (hint == null) {
				result.setLocalFactorSecret(null);
				result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
				return result;
			}
			result.setLfDisplayName(hint);
			break;

		default:

			// The picture keyboard and any other technology cannot be created here and throw.
			throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
		}

		if (result == null || result.getLocalFactorSecret() == null) {
			result = new PeigLocalFactorExchange();
			result.setReturnCode(PeigReturnCode.PEIG_RC_NAU);
			return result;
		}

		// Only the Bluetooth and NFC branches reach this point, each with a non-null secret and a
		// hint.
		result.setReturnCode(PeigReturnCode.PEIG_RC_OK);
		return result;
	}

	/**
	 * Writes the same text to the .dat and .sec files under the data path.
	 */
	protected void setBtHashHelp(final String hash) {
		peigDisc.secureWriteTxtFile(peigDisc.getPeigParams().getDataPath() + "bt-help.dat", hash);
		peigDisc.secureWriteTxtFile(peigDisc.getPeigParams().getDataPath() + "bt-help.sec", hash);
	}

	/**
	 * The .dat file only serves as a presence check: if it reads as null, null is returned, and
	 * otherwise the content of the .sec file is returned.
	 */
	protected String getBtHashHelp() {
		String tmp = peigDisc.readTxtFile(peigDisc.getPeigParams().getDataPath() + "bt-help.dat");

		if (tmp == null) {
			return tmp;
		}
		tmp = peigDisc.readTxtFile(peigDisc.getPeigParams().getDataPath() + "bt-help.sec");
		return tmp;
	}

	@Override
	public final boolean displayLfDeleteConfirmation(final String lfDisplayName) {

		// Uses the two-argument guiVerifyAction with an empty provider, whose boolean result is
		// returned unchanged.
		final String message = MessageFormat.format(peigRes.get_lf_allow_remove(), lfDisplayName);
		return guiVerifyAction(message, "");
	}

	@Override
	public final boolean displayLfMergeConfirmation(final String oldLfId, final String newLfId, final int index) {

		// Both ids are formatted into the merge text. The index argument is not used.
		final String message = MessageFormat.format(peigRes.get_lf_allow_merge(), oldLfId, newLfId);
		return guiVerifyAction(message, "");
	}





	@Override
	public PeigLocalFactorBackupData getLocalFactorBackupData(final String keyboardId) {
		// Delegates backup and restore of a keyboard to PictureBoardUtils with this object's image
		// processor and store.
		return PictureBoardUtils.createBackupData(imageProcessor, keyboardId, peigDisc);
	}

	@Override
	public boolean setLocalFactorBackupData(final PeigLocalFactorBackupData backupData) {
		return PictureBoardUtils.createAndStoreFrom(backupData, imageProcessor, peigDisc);
	}

	/**
	 * Returns true only when a model with that id loads and PictureBoardModel.delete reports
	 * success. An IOException is logged and ends in false. When no model loads, deleteIds is
	 * called on a fresh model, and the method still returns false. A null id returns false with no
	 * log.
	 */
	@Override
	public boolean localFactorDeleted(final String id) {
		if (id != null) {
			PictureBoardModel<I> model = new PictureBoardModel<>(imageProcessor, 16, peigDisc);
			if (model.load(id)) {
				try {
					return PictureBoardModel.delete(model, peigDisc);
				} catch (final IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			} else{
				model = new PictureBoardModel<I>(imageProcessor, 16, peigDisc);
				model.deleteIds(id, peigDisc);
			}
			Log.d(TAG, "Model with id: " + id + " does not exist or delete failed!");
		}

		return false;
	}

	// PeigCoreMemory metody

	@Override
	public void displayLfMissingReplica(final List<String> providerList) {
	}

	@Override
	public void displayLfCommunicationProblem(final List<String> providerList) {

	}

	/**
	 * Final, and returns profile 0 for every spid.
	 */
	@Override
	public final int getCurrentUserProfile(final char[] spid) {
		return 0;
	}

	@Override
	public final boolean isPeigOnLine() {
		// Final, so subclasses cannot report offline; the core always sees the PEIG as online.
		return true;
	}

	@Override
	public void displayLocalLoginMessage(final String loginName, final String password) {
	}

	/**
	 * Callers pass null for the message and color and -1 or 0 for the security level when no
	 * provider is known, so implementations must handle these values.
	 */
	public abstract void guiSetupDisplay(final String message, PeigProcessStatus color, String image, final String providername, final String name, final int securityLevel, final String guiControl);

	public abstract void guiAuthenticationFinished(boolean success, String guiControl);

	public abstract void guiDisplayMessage(String title, String message);

	public abstract void guiDisplayMessage(String title, String message, String guiControll);

	public abstract void guiDisplayStaticMessage(String message, String guiControl);

	public abstract void guiDisplayError(String message);

	public abstract void guiDisplayEmergencyWarning(String message);

	public abstract void guiSetupDisplayGeneralError(String message);

	public abstract void guiSetupDisplayNetworkError(String message);

	/**
	 * Boolean variant used for local-factor delete and merge confirmations. The int variants
	 * return 1 for approval, and that is what verifyAction and confirmReplica check.
	 */
	public abstract boolean guiVerifyAction(String action, String ServiceProvider);

	public abstract int guiVerifyDialog(String message, byte[] icon);

	public abstract int guiVerifyAction(String action, String ServiceProvider, String __img);

	public abstract int guiVerifyAction(String action, String ServiceProvider, String __img, String type);

	public abstract void guiDisplayUSP();

	/**
	 * A return of 0 makes confirmReplica set the recall flag, and any other value clears it.
	 */
	public abstract int guiShowCancelReplicaDialog(String msg, List<byte[]> premium_content);

	public abstract void guiHideCancelReplicaDialog();

	public abstract void guiPrepareConfirmation(final String msg, final byte[] icon);

	public abstract void guiPrepareConfirmation(final String msg, final String text);

	public abstract void guiHideConfirmation();

	/**
	 * Receives sizeX, sizeY and the icons from getFamiliarizationStory. A null or single-entry
	 * list is treated as refusal.
	 */
	public abstract List<byte[]> guiGetReplicaStory(int imageLength, int part, byte[][] table_images);

	/**
	 * Returns an empty, non-null hint by default, so getNewPersonalFactor continues with an empty
	 * display name unless this is overridden. A null return cancels creation.
	 */
	public String guiGetLocaFactorHint(final String selectLfTitle, final String selectLfText, final String defaultHint) {
		return "";
	}

	/**
	 * Delegates to the local-factor hint, so overriding that one also changes the Bluetooth and
	 * NFC hints unless this method is overridden too.
	 */
	public String guiGetComfortFactorHint(final String infoTitle, final String infoText, final String defaultHint) {
		return guiGetLocaFactorHint(infoTitle, infoText, defaultHint);
	}

	@Deprecated
	public abstract PeigLocalFactorExchange guiLocalFactorSelector(String title, String text, String defaultHint, List<PeigLocalFactorBaseRecord> records);

	/**
	 * The caller reads the returned object's return code and technology index. A null return gives
	 * NAU.
	 */
	public abstract PeigLocalFactorExchange guiLocalFactorTechnologySelector(String title, String text, String defaultHint, List<LocalFactorTechnology> technologies);

	@Override
	public PeigCoreExtObjectProfile getExtObjectParameters(final EOPTypeName eoType, final int index) {
		return new PeigCoreExtObjectProfile();
	}

	/**
	 * Builds a new profile on every call from the store's parameters, covering validity and orange
	 * time and counts, key and secret lengths, asymmetric key size and random string length. The
	 * index argument is ignored.
	 */
	@Override
	public PeigCoreSecurityProfile getSecurityParameters(final APTypeName profileNumber, final int index) {
		final PeigCoreSecurityProfile sp = new PeigCoreSecurityProfile();
		sp.setMethodIndex(profileNumber);
		sp.setValidityTime(peigDisc.getPeigParams().getPeigSpValidityTime());
		sp.setOrangeTime(peigDisc.getPeigParams().getPeigSpOrangeTime());
		sp.setValidityCount(peigDisc.getPeigParams().getPeigSpValidityCount());
		sp.setOrangeCount(peigDisc.getPeigParams().getPeigSpOrangeCount());
		sp.setAuthKeyLength(peigDisc.getPeigParams().getPeigSpAuthKeyLength());
		sp.setSecretInfoLength(peigDisc.getPeigParams().getPeigSpSharedSecretLength());

		sp.setAsymetricKeySize(peigDisc.getPeigParams().getPeigSpAsymetricKeySize());
		sp.setRandomStringLength(peigDisc.getPeigParams().getPeigSpRandomStringLength());

		return sp;
	}


	/**
	 * The onClose passed in sets the recall flag, so implementations should run it when the QR
	 * view closes.
	 */
	public abstract void guiDisplayQRCode(String uri, String title, Runnable onClose);

	public abstract void guiHideQRCode();

	public abstract byte[] getWarningIcon();

	protected abstract void guiCancelReplicaUse();

	protected abstract void guiSignalReplicaFinish();

	public PeigCoreMessageCode getPeigCoreMessageCode() {
		return peigCoreMessageCode;
	}

	@Override
	public List<PeigCoreLocalCheckResult> doLocalCheck() {
		// Returns null, so no local check results are reported.
		return null;
	}

	/**
	 * The entropy methods call static EntropySeed methods rather than instance state.
	 */
	@Override
	public void addEntropySeed(final long seed) {
		EntropySeed.addLong(seed);
	}

	@Override
	public void addEntropySeed(byte[] seed) {
		EntropySeed.addBytes(seed);
	}

	@Override
	public byte[] getEntropySeed() {
		return EntropySeed.getSeed();
	}

	protected final PeigCoreOffLineData preparePeigCoreOfflineLoginData(PeigCoreOffLineLoginData data){
		// Wraps the core data so that each text comes back with its localized label.
		return new PeigCoreOffLineData(data, getPeigRes());
	}

	@Override
	public PeigReturnCode sendSms(final String telNumber, String smsText, final int index) {
		// Sends nothing and returns AIM_RC_STN for any input.
		return PeigReturnCode.AIM_RC_STN;
	}

	/**
	 * Inner class that wraps offline login data. Each overridden getter passes null through
	 * unchanged and otherwise puts the localized label and one space before the value; for
	 * example, a user number of 123 becomes the login label, a space and 123.
	 */
	public final class PeigCoreOffLineData extends PeigCoreOffLineLoginData {

		private PeigCoreOffLineLoginData data;
		private PeigRes res;

		public PeigCoreOffLineData(final PeigCoreOffLineLoginData data, final PeigRes res) {
			this.data = data;
			this.res = res;
		}

		@Override
		public  final String getUserNumber() {
			if (data.getUserNumber() == null) {
				return null;
			}
			return res.get_offline_label_login()+ " " + data.getUserNumber();
		}


		@Override
		public final String getPassNumber() {
			if (data.getPassNumber() == null) {
				return null;
			}
			return res.get_offline_label_password() + " " + data.getPassNumber();
		}

		@Override
		public  final String getLoginWord() {
			if (data.getLoginWord()== null) {
				return null;
			}
			return res.get_offline_label_loginword()+ " " + data.getLoginWord();
		}

	}

	/**
	 * No-op: nothing is cleared here.
	 */
	public void wipe (){

	}

	@Override
	public Process exec(String[] command) throws IOException {
		// Starts no process and returns null for any command.
		return null;
	}
}
