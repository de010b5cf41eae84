package com.dralenia.peig_core;

import com.dralenia.iface.ADUCIDresponse;

import java.util.List;

/**
 * Template external object (object type 2), of the same shape as PeigCoreExObject1 and
 * PeigCoreExObject3.
 */
public class PeigCoreExObject2Example {

	private static final String NOT_YET = "External object type 2";

	void init1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void init2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void read(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void delete(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void setExecuteRight(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void clearExecuteRight(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void templateA(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void doUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, List<PeigCoreActionRecord> actionRecords,
			PeigCoreExObject0LocalLink localLink) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void doSynchronize(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int index) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	void finishCommunication(PeigCoreEngine engine, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}
}
