/*
 * Mutable holder that an IO or utility call fills in and the control code then reads back. Callers
 * check the return code first, and use the secret, display name and board id only when that code
 * is OK.
 */
package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigReturnCode;

/**
 * Exchange between the core and the GUI when a local factor is asked for or created: the secret
 * the user entered, the technology, the hint (display name) and the outcome.
 */
public class PeigLocalFactorExchange {

	/**
	 * The secret as entered or newly created. Control code checks it against the record's
	 * protected check; for a comfort factor without a technology it is the device's hardware id.
	 */
	private byte[] localFactorSecret;
	private LocalFactorTechnology localFactorTechnologyIndex = LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_UNKNOWN;
	private String lfDisplayName;
	private String lfInternalId;
	private PeigLocalFactorMain.LocalFactorIndex lfType;
	/**
	 * Starts as UNKNOWN, so an exchange never given a code fails every "!= PEIG_RC_OK" test. This
	 * is why addComfortFactor sets OK on the exchange it builds itself.
	 */
	private PeigReturnCode returnCode = PeigReturnCode.PEIG_RC_UNKNOWN;
	private boolean bioVerificationOk = false;
	private boolean isNew = false;

	public byte[] getLocalFactorSecret() {
		return localFactorSecret;
	}

	public void setLocalFactorSecret(byte[] localFactorSecret) {
		this.localFactorSecret = localFactorSecret;
	}

	public LocalFactorTechnology getLocalFactorTechnologyIndex() {
		return localFactorTechnologyIndex;
	}

	public void setLocalFactorTechnologyIndex(LocalFactorTechnology localFactorTechnologyIndex) {
		this.localFactorTechnologyIndex = localFactorTechnologyIndex;
	}

	public String getLfDisplayName() {
		return lfDisplayName;
	}

	public void setLfDisplayName(String lfDisplayName) {
		this.lfDisplayName = lfDisplayName;
	}

	public String getLfInternalId() {
		return lfInternalId;
	}

	public void setLfInternalId(String lfInternalId) {
		this.lfInternalId = lfInternalId;
	}

	public void setLfType(PeigLocalFactorMain.LocalFactorIndex lfType) {
		this.lfType = lfType;
	}

	public PeigReturnCode getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(PeigReturnCode returnCode) {
		this.returnCode = returnCode;
	}

	public void setBioVerificationOk(boolean bioVerificationOk) {
		this.bioVerificationOk = bioVerificationOk;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
}
