package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;

/**
 * Result of a local-factor lookup: the index of the factor in the current LF records
 * (Integer.MIN_VALUE when none was found), the authentication-vector item and the method attribute
 * (personal or comfort factor) it was found for.
 */
public class PeigLocalFactorIndex {

	private int localFactorIndex = Integer.MIN_VALUE;
	private AuthVectorType authVectorItem = AuthVectorType.AUTH_VECTOR_ITEM_UNKNOWN;
	private PeigObjectParameter localFactorMethodAttribute;
	private PeigReturnCode status = PeigReturnCode.PEIG_RC_UNKNOWN;

	public PeigLocalFactorIndex() {
	}

	public PeigLocalFactorIndex(int localFactorIndex, AuthVectorType authVectorItem, PeigObjectParameter methodAttribute,
			PeigReturnCode status) {
		this.localFactorIndex = localFactorIndex;
		this.authVectorItem = authVectorItem;
		this.localFactorMethodAttribute = methodAttribute;
		this.status = status;
	}

	public int getLocalFactorIndex() {
		return localFactorIndex;
	}

	public AuthVectorType getAuthVectorItem() {
		return authVectorItem;
	}

	public PeigObjectParameter getLocalFactorMethodAttribute() {
		return localFactorMethodAttribute;
	}

	public void setLocalFactorMethodAttribute(PeigObjectParameter localFactorMethodAttribute) {
		this.localFactorMethodAttribute = localFactorMethodAttribute;
	}

	public PeigReturnCode getStatus() {
		return status;
	}
}
