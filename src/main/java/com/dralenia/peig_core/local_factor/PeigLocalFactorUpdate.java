package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreConstants;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreExObject0LocalLink;
import com.dralenia.peig_core.PeigCoreExtObjectRecord;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;

import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectParameter;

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

	/**
	 * True when the synchronisation is newer (PEIG time) than the last recovery of the personal
	 * factor.
	 */
	public boolean isFirstPfSync(PeigCoreActionRecord actionRecord, PeigCoreEngine engine, PeigCoreExtObjectRecord extObjectRecord) throws Exception {
		PeigLocalFactorMemRecord memRecord = main.getLfMemRecord();
		return memRecord == null || actionRecord.getPeigTimeStamp() > memRecord.getLfRecoveryTimeStamp();
	}

	public void setLfRecoveryTimeStamp(int timeStamp) {
		main.newLfMemRecord().setLfRecoveryTimeStamp(timeStamp);
	}

	/**
	 * Synchronisation records written by another PEIG of the user carry its local-factor version
	 * (POMP_PEIG_VERSION); one this PEIG does not know, or a newer one, is not applied.
	 */
	public void verifyPeigVersion(List<PeigCoreActionRecord> actionRecords) throws Exception {
		for (PeigCoreActionRecord record : actionRecords) {
			if (record.isActionParameter(PeigObjectParameter.POMP_PEIG_VERSION)) {
				int version = java.util.Arrays.asList(PeigCoreConstants.PEIG_LOCAL_FACTOR_VERSION)
						.indexOf(record.getStringActionParameter(PeigObjectParameter.POMP_PEIG_VERSION));
				if (version <= PeigCoreConstants.PEIG_LOCAL_FACTOR_VERSION_UNKNOWN || version > PeigCoreConstants.LOCAL_FACTOR_CURRENT_VERSION) {
					throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
				}
			}
		}
	}

	/**
	 * Reverse of PeigLocalFactorSynchro.doPeigEncryption; the secret null: the current PEIG shared
	 * secret.
	 */
	public byte[] doPeigDecryption(byte[] message, byte[] secret, long keyId, long secretId) throws Exception {
		PeigLocalSecurityProfile profile = main.getLocalSecurityProfile();
		return PeigCoreMath.getLocalDecryptMessage(message, secret != null ? secret : main.getCurrentPeigSharedSecret(),
				profile.getAuthVectorLocalEncryptionHmacAlgorithm(), profile.getLocalEncryptionAlgorithm(),
				profile.getAuthVectorLocalEncryptionKeyLength(), profile.getLocalFactorCoding(),
				String.valueOf(keyId).getBytes(profile.getLocalFactorCoding()));
	}
}
