package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.PeigObjectMethod;

import com.dralenia.peig_core.enums.EOPTypeName;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.common.log.Log;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.iface.LocalParameterType;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.util.encoding.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * PEIG-to-PEIG local link and meeting room of the management object (object type 0). One
 * instance belongs to one PeigCoreExObject0.
 * <p>
 * The local link: the AIM asks the primary PEIG (POM_PEIG_LOCAL_LINK, with a wait loop) to link a
 * second PEIG to the user's identity. The primary makes a link secret K and sends K || S || X
 * (AUTH_VECTOR_ITEM_LOCAL_LINK_K, prepareLocalLinkAntiAttack) to the AIM in xu2r; once the AIM
 * has answered it (aok) it hands the AIM URL and K to the second PEIG: over the local transport
 * when one is ready (PeigSender.localTtransportAsync), else as a QR code (startLocalCommunication,
 * R2 parameter LocalLinkSecret). The second PEIG opens a secondary exchange with the AIM (a direct
 * init when it has no identity there) whose action EOM_PEIG_LOCAL_LINK_2 carries K as the local
 * parameter LocalLinkSecret; the AIM links the two identities and answers the primary's wait loop
 * POMP_R_STATUS PEIG_RC_OK (PEIG_RC_WFC until then).
 */
public class PeigCoreExObject0LocalLink {

	private static final String NOT_YET = "Local link and local server";
	private static final String TAG = "PeigCoreExObject0LocalLink";
	private static final String LOCAL_LINK_SECRET = "LocalLinkSecret";

	private final PeigCoreExObject0 exObject0;
	/**
	 * Verification role of the running local link; POMP_NONE outside one.
	 */
	private PeigObjectParameter action = PeigObjectParameter.POMP_NONE;
	/**
	 * Link secret K of the primary; whether it went out as a QR code.
	 */
	private byte[] linkSecret;
	private boolean isQr = false;

	public PeigCoreExObject0LocalLink(PeigCoreExObject0 exObject0) {
		this.exObject0 = exObject0;
	}

	/**
	 * Verification role of the running local link (primary or secondary verification).
	 */
	public PeigObjectParameter getAction() {
		return action;
	}

	/**
	 * xu2: K is made and sent to the AIM in the auth vector, the wait loop is prepared.
	 */
	public void primaryLocalLink1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isReplica) throws Exception {
		action = PeigObjectParameter.POMP_PRIMARY_VERIFICATION;
		linkSecret = PeigCoreMath.getNewRs(actIdRecord.getSecurityProfile());
		engine.prepareLocalLinkAntiAttack(actIdRecord, linkSecret, AuthVectorType.AUTH_VECTOR_ITEM_LOCAL_LINK_K, engine.getPeigCore().getOutVersion());
		PeigCoreWaitControlRecord waitControl = new PeigCoreWaitControlRecord();
		waitControl.setCommand(engine.getActionInputRecord().getActionWaitingCommand());
		waitControl.setDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PAR_WAITING_DELAY));
		waitControl.setWaitingRequest(true);
		waitControl.setPersonalObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
		waitControl.setPersonalObjectMethod(PeigObjectMethod.POM_PEIG_LOCAL_LINK);
		engine.setWaitingControl(waitControl);
		engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_PEIG_LOCAL_LINK);
		engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
	}

	/**
	 * A round of the wait loop: the AIM's POMP_R_STATUS ends the wait (PEIG_RC_WFC goes on), as
	 * does the user closing the QR code.
	 */
	public void primaryLocalLinkWait(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isReplica) throws Exception {
		PeigReturnCode status = PeigReturnCode.PEIG_RC_WFC;
		if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()
				&& engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
			status = engine.getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS);
		}
		if (status == PeigReturnCode.PEIG_RC_WFC && isQr && engine.getPeigCore().getIO().confirmReplica(PeigCoreMessageCode.RECALL_LOCAL_LINK, null, engine.getIndex(), null)) {
			status = PeigReturnCode.PEIG_RC_NAU;
		}
		if (status != PeigReturnCode.PEIG_RC_WFC) {
			Log.d(TAG, "Local link ends: " + status);
			engine.getWaitingControl().setWaitingRequest(false);
			if (isQr) {
				engine.getPeigCore().getIO().finishLocalCommunication();
			}
			engine.setStatusPeig(status);
			action = PeigObjectParameter.POMP_NONE;
		}
	}

	/**
	 * aok: the AIM has K; the AIM URL and K go to the second PEIG.
	 */
	public void primaryLocalLink2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isReplica) throws Exception {
		LocalRequestType request = new LocalRequestType();
		request.setLocalIndex(PeigCoreConstants.URI_PEIG_LOCAL_LINK.toCharArray());
		request.setAimUrl(engine.getPeigCore().getAimUrl());
		request.setLocalLinkSecret(Base64.encode(linkSecret));
		isQr = !engine.getPeigCore().isPEIG2Ready();
		if (!isQr) {
			engine.getPeigCore().doRequestPEIG2Async(request);
		} else {
			PeigCoreInput input = new PeigCoreInput();
			input.setAimUrl(request.getAimUrl());
			input.setLocalIndex(PeigCoreConstants.URI_PEIG_LOCAL_LINK);
			LocalParameterType secret = new LocalParameterType();
			secret.setParameterName(LOCAL_LINK_SECRET);
			secret.setParameterValue(request.getLocalLinkSecret());
			input.addLocalParameters(secret);
			engine.getPeigCore().getIO().startLocalCommunication(input);
		}
	}

	public void createMeetingRoomByStory1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void enterMeetingRoomByStory1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void createMeetingRoomByStory2(PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void enterMeetingRoomByStory2(PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void displayMeetingRoomUserMessage(PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void replicaEnd(char[] spid, PeigCoreEngine engine) throws Exception {
		// a wait loop of another object (e.g. a local-factor verification) has no replica to end
		if (engine.getWaitingControl() == null || engine.getWaitingControl().getPersonalObjectType() != EOPTypeName.EOP_TYPE_0_PEIG_MGMT
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_INIT
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_VERIFY_LF
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_SMS_PROOFING
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_PEIG_LOCAL_LINK) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/**
	 * The second PEIG: a secondary exchange with the AIM of the request (direct init allowed)
	 * whose action EOM_PEIG_LOCAL_LINK_2 carries the link secret.
	 */
	public void secondaryLocalLinkUsb(LocalRequestType lRequest, int index, PeigCoreEnv coreEnv, PeigSender r5Sender)
			throws Exception {
		action = PeigObjectParameter.POMP_SECONDARY_VERIFICATION;
		try {
			PeigCore peig = new PeigCore(index, coreEnv, r5Sender);
			PeigCoreActionRecord rec = new PeigCoreActionRecord();
			rec.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
			rec.setAction(PeigObjectMethod.EOM_PEIG_LOCAL_LINK_2);
			rec.addActionParameter(PeigObjectParameter.PO_PAR_LOCAL_PARAMETER, LOCAL_LINK_SECRET.toCharArray(), lRequest.getLocalLinkSecret().toCharArray());
			List<PeigCoreActionRecord> sync = new ArrayList<>();
			sync.add(rec);
			PeigReturnCode status = peig.secondaryAimCommunication(peig.getEngine(), lRequest.getAimUrl(), "".toCharArray(), sync, 1, true, false, true);
			if (status == PeigReturnCode.PEIG_RC_OK && peig.getEngine().getActionInputRecord() != null
					&& peig.getEngine().getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
				status = peig.getEngine().getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS);
			}
			Log.d(TAG, "Secondary local link: " + status);
			peig.getEngine().setSpid(peig.getEngine().getSecSpid());
			peig.getEngine().setFinalGuiSignals(status);
		} finally {
			action = PeigObjectParameter.POMP_NONE;
		}
	}
}
