package com.dralenia.peig_core;

import com.dralenia.iface.LocalParameterType;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.util.encoding.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one core transaction: auth id and auth key for the return URL, the return name and
 * the final action the caller has to take. The arrays are stored and returned by reference.
 */
public class PeigCoreResult {
	private String version = null;
	private byte[] authId = null;
	private byte[] authKey = null;
	private String peigReturnName = null;
	private PeigFinalActionType peigFinalAction = null;
	private List<LocalParameterType> localParameters = new ArrayList<LocalParameterType>();

	public void setVersion(String version) {
		this.version = version;
	}

	public byte[] getAuthId() {
		return authId;
	}

	public void setAuthId(byte[] authId) {
		this.authId = authId;
	}

	/**
	 * Text form of the auth id as it travels in the R2 URL; the bytes are the characters of that
	 * text (PeigCoreInput.setAuthId(String) makes them the same way).
	 */
	public String getAuthIdAsString() {
		return authId == null ? null : new String(authId);
	}

	public byte[] getAuthKey() {
		return authKey;
	}

	public void setAuthKey(byte[] authKey) {
		this.authKey = authKey;
	}

	/**
	 * The auth key is binary, so its text form is base64.
	 */
	public String getAuthKeyAsString() {
		return authKey == null ? null : Base64.encode(authKey);
	}

	public String getPeigReturnName() {
		return peigReturnName;
	}

	public void setPeigReturnName(String peigReturnName) {
		this.peigReturnName = peigReturnName;
	}

	public PeigFinalActionType getPeigFinalAction() {
		return peigFinalAction;
	}

	public void setPeigFinalAction(PeigFinalActionType peigFinalAction) {
		this.peigFinalAction = peigFinalAction;
	}

	public void addLocalParameters(LocalParameterType localParameter) {
		localParameters.add(localParameter);
	}
}
