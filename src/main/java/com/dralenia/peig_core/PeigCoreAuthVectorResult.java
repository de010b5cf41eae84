package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.AuthVectorType;

/**
 * Result of one authentication-vector item, looked up by its index through
 * PeigCoreEngine.getAuthVectorResultItem.
 */
public class PeigCoreAuthVectorResult {
	private AuthVectorType index = AuthVectorType.AUTH_VECTOR_ITEM_UNKNOWN;

	public AuthVectorType getIndex() {
		return index;
	}

	public void setIndex(AuthVectorType index) {
		this.index = index;
	}
}
