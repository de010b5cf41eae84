package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.PeigObjectMethod;

import com.dralenia.peig_core.enums.EOPTypeName;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.enums.PeigObjectParameter;

/**
 * PEIG-to-PEIG local link and meeting room of the management object (object type 0). One
 * instance belongs to one PeigCoreExObject0.
 */
public class PeigCoreExObject0LocalLink {

	private static final String NOT_YET = "Local link and local server";

	private final PeigCoreExObject0 exObject0;

	public PeigCoreExObject0LocalLink(PeigCoreExObject0 exObject0) {
		this.exObject0 = exObject0;
	}

	/**
	 * Verification role of the running local link (primary or secondary verification).
	 */
	public PeigObjectParameter getAction() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void primaryLocalLink1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isReplica) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void primaryLocalLinkWait(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isReplica) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void primaryLocalLink2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isReplica) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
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
				|| engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_SMS_PROOFING) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void secondaryLocalLinkUsb(LocalRequestType lRequest, int index, PeigCoreEnv coreEnv, PeigSender r5Sender)
			throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}
}
