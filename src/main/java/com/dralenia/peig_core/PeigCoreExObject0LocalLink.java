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
 * <p>
 * The meeting room: two users meet at the AIM. In xu2 the AIM sends its icons (one
 * POMP_R_CONFIRMATION_ICON an icon) and the room's name (POMP_MEETING_ROOM_NAME); the user
 * chooses a story of icons (getFamiliarizationStory) and the PEIG sends the room id
 * H("MeetingRoomId" || name || icon_1 || ... || icon_k) as POMP_MEETING_ROOM_ID. The creator
 * (POM_CREATE_MEETING_ROOM_BY_STORY) shows the story to the partner and waits; the partner
 * (POM_ENTER_MEETING_ROOM_BY_STORY) chooses the same story, gets the AIM's confirmation icon in
 * its aok and confirms that the creator's screen shows it too (its first xuw's status); the
 * creator's wait loop shows that icon when the AIM sends it and ends with the AIM's
 * POMP_R_STATUS; a creator who closes the story leaves the room (PEIG_RC_NAU in its next xuw).
 * Both wait as POM_PEIG_LOCAL_LINK_WAIT.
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
	/**
	 * Meeting-room method running (POM_UNKNOWN outside one), the story chosen, the AIM's
	 * confirmation icon.
	 */
	private PeigObjectMethod room = PeigObjectMethod.POM_UNKNOWN;
	private List<byte[]> story;
	private byte[] confirmationIcon;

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
		waitAfterAok(engine, PeigObjectMethod.POM_PEIG_LOCAL_LINK, PeigObjectMethod.POM_PEIG_LOCAL_LINK);
		engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
	}

	/**
	 * The wait loop the AIM asked for (PO_PAR_WAITING_MESSAGE, PO_PAR_WAITING_DELAY) as waitMethod;
	 * method runs its second phase at the aok.
	 */
	private static void waitAfterAok(PeigCoreEngine engine, PeigObjectMethod method, PeigObjectMethod waitMethod) {
		PeigCoreWaitControlRecord.waitFor(engine, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, waitMethod);
		engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, method);
	}

	/**
	 * A round of the wait loop: the AIM's POMP_R_STATUS ends the wait (PEIG_RC_WFC goes on); the
	 * user closing the QR code cancels the link (PEIG_RC_NAU in the next xuw). The creator of a
	 * meeting room shows the confirmation icon once the AIM sends it.
	 */
	public void primaryLocalLinkWait(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isReplica) throws Exception {
		PeigReturnCode status = PeigReturnCode.PEIG_RC_WFC;
		PeigCoreActionRecord input = engine.getActionInputRecord();
		if (input != null && !input.isClearEmpty() && input.isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
			status = input.getExObjectStatus(PeigObjectParameter.POMP_R_STATUS);
		}
		if (status == PeigReturnCode.PEIG_RC_WFC && room == PeigObjectMethod.POM_CREATE_MEETING_ROOM_BY_STORY && confirmationIcon == null
				&& input != null && input.isActionParameter(PeigObjectParameter.POMP_R_CONFIRMATION_ICON)) {
			confirmationIcon = input.getByteActionParameter(PeigObjectParameter.POMP_R_CONFIRMATION_ICON);
			engine.getPeigCore().getIO().confirmReplica(PeigCoreMessageCode.PREPARE_CONFIRMATION, confirmationIcon, engine.getIndex(), null);
		}
		if (status == PeigReturnCode.PEIG_RC_WFC && (isQr && engine.getPeigCore().getIO().confirmReplica(PeigCoreMessageCode.RECALL_LOCAL_LINK, null, engine.getIndex(), null)
				|| room != PeigObjectMethod.POM_UNKNOWN && engine.getPeigCore().getIO().confirmReplica(PeigCoreMessageCode.RECALL_CONFIRMATION, null, engine.getIndex(), null))) {
			// the user closed the QR code or left the room: the next xuw tells the AIM, whose answer
			// ends the wait
			engine.setStatusPeig(PeigReturnCode.PEIG_RC_NAU);
		}
		if (status != PeigReturnCode.PEIG_RC_WFC) {
			Log.d(TAG, "Local link ends: " + status);
			engine.getWaitingControl().setWaitingRequest(false);
			if (isQr) {
				engine.getPeigCore().getIO().finishLocalCommunication();
			}
			engine.setStatusPeig(status);
			action = PeigObjectParameter.POMP_NONE;
			room = PeigObjectMethod.POM_UNKNOWN;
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
		chooseMeetingRoom(actIdRecord, engine, PeigObjectMethod.POM_CREATE_MEETING_ROOM_BY_STORY);
	}

	public void enterMeetingRoomByStory1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		chooseMeetingRoom(actIdRecord, engine, PeigObjectMethod.POM_ENTER_MEETING_ROOM_BY_STORY);
	}

	/**
	 * xu2: the user chooses the story on the AIM's icons; its room id goes to the AIM. Without a
	 * story the user refused (PEIG_RC_NAU).
	 */
	private void chooseMeetingRoom(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectMethod method) throws Exception {
		PeigCoreActionRecord input = engine.getActionInputRecord();
		List<PeigCoreActionParameter> icons = input.getParameters(PeigObjectParameter.POMP_R_CONFIRMATION_ICON);
		byte[][] grid = new byte[icons.size()][];
		for (int i = 0; i < grid.length; i++) {
			grid[i] = icons.get(i).getByteParameterValue();
		}
		engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
		story = engine.getPeigCore().getIO().getFamiliarizationStory(grid.length, 1, grid);
		if (story == null) {
			engine.setStatusPeig(PeigReturnCode.PEIG_RC_NAU);
			return;
		}
		String name = input.getStringActionParameter(PeigObjectParameter.POMP_MEETING_ROOM_NAME);
		byte[] id = PeigCoreMath.concatOf(PeigCoreConstants.PEIG_IIC_MEETING_ROOM_ID.getBytes(PeigCoreConstants.PEIG_IMPLICIT_CODING),
				name == null ? null : name.getBytes(PeigCoreConstants.PEIG_IMPLICIT_CODING), null);
		for (byte[] icon : story) {
			id = PeigCoreMath.concatOf(id, icon, null);
		}
		engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_MEETING_ROOM_ID,
				PeigCoreMath.getHash(id, actIdRecord.getSecurityProfile().getHashAlgorithm()));
		waitAfterAok(engine, method, PeigObjectMethod.POM_PEIG_LOCAL_LINK_WAIT);
		isQr = false;
		confirmationIcon = null;
		room = method;
	}

	/**
	 * aok: the room is open; the story is shown for the partner.
	 */
	public void createMeetingRoomByStory2(PeigCoreEngine engine) throws Exception {
		engine.getWaitingControl().setDisplayRequest(true);
	}

	/**
	 * aok: the AIM took the partner into the room and sent its confirmation icon.
	 */
	public void enterMeetingRoomByStory2(PeigCoreEngine engine) throws Exception {
		confirmationIcon = engine.getActionInputRecord().getByteActionParameter(PeigObjectParameter.POMP_R_CONFIRMATION_ICON);
		engine.getWaitingControl().setDisplayRequest(true);
	}

	/**
	 * The creator sees the story to tell the partner (its cancel leaves the room); the partner
	 * confirms that the creator shows the confirmation icon, or refuses (PEIG_RC_NAU in the xuw).
	 */
	public void displayMeetingRoomUserMessage(PeigCoreEngine engine) throws Exception {
		if (room == PeigObjectMethod.POM_CREATE_MEETING_ROOM_BY_STORY) {
			engine.getPeigCore().getIO().confirmReplica(PeigCoreMessageCode.START_SECONDARY_PEIG, null, engine.getIndex(), story);
		} else if (!engine.getPeigCore().getIO().confirmReplica(PeigCoreMessageCode.CONFIRM_REPLICA, confirmationIcon, engine.getIndex(), null)) {
			engine.setStatusPeig(PeigReturnCode.PEIG_RC_NAU);
		}
	}

	public void replicaEnd(char[] spid, PeigCoreEngine engine) throws Exception {
		// a wait loop of another object (e.g. a local-factor verification) has no replica to end
		if (engine.getWaitingControl() == null || engine.getWaitingControl().getPersonalObjectType() != EOPTypeName.EOP_TYPE_0_PEIG_MGMT
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_INIT
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_VERIFY_LF
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_SMS_PROOFING
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_PEIG_LOCAL_LINK
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_PEIG_LOCAL_LINK_WAIT) {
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
