package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreExObject0LocalLink;
import com.dralenia.peig_core.PeigCoreExtObjectRecord;
import com.dralenia.peig_core.PeigCoreIdRecord;

import com.dralenia.peig_core.enums.EOPTypeName;

import java.util.List;

/**
 * Applies local-factor updates received from AIMs and decrypts data encrypted with the PEIG shared secret (PeigLocalFactorMain.getUpdate()).
 */
public class PeigLocalFactorUpdate {

	private final PeigLocalFactorMain main;

	public PeigLocalFactorUpdate(PeigLocalFactorMain main) {
		this.main = main;
	}

	public void updateLf(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreExtObjectRecord extObjectRecord, List<PeigCoreActionRecord> actionRecords, PeigCoreExObject0LocalLink localLink) throws Exception {
		for (PeigCoreActionRecord record : actionRecords) {
			if (record.getObjectType() == EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO
					|| record.getSyncObjectType() == EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO) {
				throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
			}
		}
	}

	public boolean isFirstPfSync(PeigCoreActionRecord actionRecord, PeigCoreEngine engine, PeigCoreExtObjectRecord extObjectRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void setLfRecoveryTimeStamp(int timeStamp) {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void verifyPeigVersion(List<PeigCoreActionRecord> actionRecords) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public byte[] doPeigDecryption(byte[] message, byte[] secret, long keyId, long secretId) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}
}
