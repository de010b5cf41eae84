package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreExObject0LocalLink;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.enums.PeigReplicaSynchronization;

import java.util.List;

/**
 * Prepares the local-factor synchronisation sent to AIMs and replicas and encrypts data with the PEIG shared secret (PeigLocalFactorMain.getSynchro()).
 */
public class PeigLocalFactorSynchro {

	private final PeigLocalFactorMain main;

	public PeigLocalFactorSynchro(PeigLocalFactorMain main) {
		this.main = main;
	}

	public void prepareSyncLfData(PeigCoreEngine engine, PeigCoreExObject0LocalLink localLink) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void prepareSyncLfLink(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int localFactor) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	/**
	 * The replicas of this PEIG are reached over its home AIM: without one there is nobody to tell.
	 */
	public void doSynchronizeReplica(List<PeigCoreActionRecord> actionRecords, int index, PeigCoreEngine engine, PeigReplicaSynchronization synchronization) throws Exception {
		if (!main.isHomeAim()) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public List<PeigCoreActionRecord> getLfSync() {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	/**
	 * message under the PEIG shared secret (secret null: the current one), the key id as context.
	 */
	public byte[] doPeigEncryption(byte[] message, byte[] secret, long keyId) throws Exception {
		PeigLocalSecurityProfile profile = main.getLocalSecurityProfile();
		return PeigCoreMath.getLocalEncryptMessage(message, secret != null ? secret : main.getCurrentPeigSharedSecret(),
				profile.getAuthVectorLocalEncryptionHmacAlgorithm(), profile.getLocalEncryptionAlgorithm(),
				profile.getAuthVectorLocalEncryptionKeyLength(), profile.getLocalFactorCoding(),
				String.valueOf(keyId).getBytes(profile.getLocalFactorCoding()));
	}
}
