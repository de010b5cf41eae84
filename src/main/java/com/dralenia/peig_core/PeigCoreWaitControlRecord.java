package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.WaitMessage;

/**
 * Controls the wait loop of exuse (PeigCore.exuse): the command to send while waiting, the delay
 * before each round and the personal object that asked for it.
 */
public class PeigCoreWaitControlRecord {
	private WaitMessage command = null;
	/**
	 * Milliseconds for AIM version 7 and later, seconds for older AIMs (see PeigCore.exuse).
	 */
	private int delay = 0;
	private boolean waitingRequest = false;
	private boolean displayRequest = false;
	private EOPTypeName personalObjectType = EOPTypeName.EOP_TYPE_UNKNOWN;
	private PeigObjectMethod personalObjectMethod = PeigObjectMethod.POM_UNKNOWN;

	/**
	 * The wait loop the AIM asked for (PO_PAR_WAITING_MESSAGE, PO_PAR_WAITING_DELAY) as the
	 * engine's waiting control, for the personal object type and method.
	 */
	static void waitFor(PeigCoreEngine engine, EOPTypeName type, PeigObjectMethod method) {
		PeigCoreWaitControlRecord waitControl = new PeigCoreWaitControlRecord();
		waitControl.setCommand(engine.getActionInputRecord().getActionWaitingCommand());
		waitControl.setDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PAR_WAITING_DELAY));
		waitControl.setWaitingRequest(true);
		waitControl.setPersonalObjectType(type);
		waitControl.setPersonalObjectMethod(method);
		engine.setWaitingControl(waitControl);
	}

	public WaitMessage getCommand() {
		return command;
	}

	public void setCommand(WaitMessage command) {
		this.command = command;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public boolean isWaitingRequest() {
		return waitingRequest;
	}

	public void setWaitingRequest(boolean waitingRequest) {
		this.waitingRequest = waitingRequest;
	}

	public boolean isDisplayRequest() {
		return displayRequest;
	}

	public void setDisplayRequest(boolean displayRequest) {
		this.displayRequest = displayRequest;
	}

	public EOPTypeName getPersonalObjectType() {
		return personalObjectType;
	}

	public void setPersonalObjectType(EOPTypeName personalObjectType) {
		this.personalObjectType = personalObjectType;
	}

	public PeigObjectMethod getPersonalObjectMethod() {
		return personalObjectMethod;
	}

	public void setPersonalObjectMethod(PeigObjectMethod personalObjectMethod) {
		this.personalObjectMethod = personalObjectMethod;
	}
}
