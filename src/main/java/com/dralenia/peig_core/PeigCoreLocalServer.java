package com.dralenia.peig_core;

import com.dralenia.env.PeigCoreEnv;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.enums.PeigObjectMethod;

/**
 * Serves an R2 input that carries a local index: the fix-code request (URI_PEIG_FIX_CODE) and the
 * local indexes registered by addMapIndex.
 */
public class PeigCoreLocalServer {

	private static final String NOT_YET = "Local link and local server";

	/**
	 * User profile index of the core that received the request.
	 */
	private final int index;

	public PeigCoreLocalServer(int index) {
		this.index = index;
	}

	/**
	 * Registers the local index localIndex for method oMethod of the external object exObjectIndex
	 * of the identity record idRecord.
	 */
	public static void addMapIndex(char[] localIndex, PeigObjectMethod oMethod, int exObjectIndex, PeigCoreIdRecord idRecord) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public PeigCoreResult procesLocalRequest(PeigCoreInput input, PeigCoreEnv coreEnv, PeigSender r5Sender) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}
}
