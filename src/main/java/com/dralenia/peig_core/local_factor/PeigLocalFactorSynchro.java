package com.dralenia.peig_core.local_factor;

import com.dralenia.common.log.Log;
import com.dralenia.env.PeigCryptoServices;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreAimIdRecord;
import com.dralenia.peig_core.PeigCoreConstants;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreExObject0LocalLink;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReplicaSynchronization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prepares the local-factor synchronisation sent to AIMs and replicas and encrypts data with the PEIG shared secret (PeigLocalFactorMain.getSynchro()).
 * <p>
 * A factor travels as one record of object type IDO_TYPE_LOCAL_FACTOR_SYNCHRO: its lfId
 * (POMP_VERIFY_LF_ID), kind and technology in clear, and the whole factor record (its protected
 * check and its references at the AIMs) as POMP_VERIFY_LF_VALUE = doPeigEncryption(JSON of the
 * record), the id of the PEIG shared secret as PO_PAR_PEIG_USED_SECRET_ID. The AIMs keep it for
 * the user's other PEIGs; only a PEIG holding the shared secret opens it.
 */
public class PeigLocalFactorSynchro {

	private static final String TAG = "PeigLocalFactorSynchro";

	private final PeigLocalFactorMain main;
	/**
	 * The factors changed in this transaction (lfId) and how (POM_SYNCHRONIZE_NEW_LF or
	 * POM_SYNCHRONIZE_CHANGED_LF), synchronised at its end (synchronizeChangedLf).
	 */
	private final Map<String, PeigObjectMethod> changedLf = new LinkedHashMap<>();

	public PeigLocalFactorSynchro(PeigLocalFactorMain main) {
		this.main = main;
	}

	/**
	 * Every factor of the user goes into the engine's output (a synchronisation of all objects).
	 */
	public void prepareSyncLfData(PeigCoreEngine engine, PeigCoreExObject0LocalLink localLink) throws Exception {
		for (PeigCoreActionRecord record : getLfSync()) {
			engine.addActionOutputRecord(record);
		}
	}

	/**
	 * The references the user's factors have at the AIM of the record: for each, the factor's
	 * lfId, the kind of the reference and its reference id (POM_SYNCHRONIZE_CHANGED_LF_REFERENCE,
	 * IDO_TYPE_LOCAL_FACTOR_LINK).
	 */
	public void prepareSyncLfLink(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int xObjectIndex) throws Exception {
		for (PeigLocalFactorBaseRecord lf : main.getCurrentLfRecord()) {
			for (PeigLocalFactorProviderRecord sp : lf.getSpRecordList()) {
				if (PeigCoreMath.isSpidEqual(sp.getSpid(), actIdRecord.getSpid())) {
					PeigCoreActionRecord record = newRecord(PeigObjectMethod.POM_SYNCHRONIZE_CHANGED_LF_REFERENCE, EOPTypeName.IDO_TYPE_LOCAL_FACTOR_LINK);
					record.addActionParameter(PeigObjectParameter.POMP_VERIFY_LF_ID, lf.getLfId());
					record.addActionParameter(PeigObjectParameter.POMP_VERIFY_LF_AUTH_VECTOR_ITEM, sp.getAuthVectorItem().getValue().toCharArray(), sp.getReferenceId());
					engine.addActionOutputRecord(record);
				}
			}
		}
	}

	/**
	 * The records go to the AIMs keeping the replica of this PEIG: its home AIM and the AIMs the
	 * kind of synchronisation names (getReplicaSyncSpList), but not the AIM of this transaction,
	 * which has them already; mode is the direct-init mode of PeigCoreExObject0.doSynchronizePeigAction.
	 * Without a home AIM there is nobody to tell.
	 */
	public void doSynchronizeReplica(List<PeigCoreActionRecord> actionRecords, int mode, PeigCoreEngine engine, PeigReplicaSynchronization synchronization) throws Exception {
		if (!main.isHomeAim() || actionRecords.isEmpty()) {
			return;
		}
		List<char[]> spids = main.getUtils().getReplicaUpdateSpList(engine);
		for (char[] spid : main.getUtils().getReplicaSyncSpList(engine, synchronization)) {
			if (!PeigLocalFactorUtils.contains(spids, spid)) {
				spids.add(spid);
			}
		}
		List<PeigCoreAimIdRecord> aimIds = new ArrayList<>();
		for (char[] spid : spids) {
			PeigCoreIdRecord idRecord = main.findRecord(spid);
			if (idRecord != null && !PeigCoreMath.isSpidEqual(spid, engine.getSpid())) {
				PeigCoreAimIdRecord aim = new PeigCoreAimIdRecord();
				aim.setSpid(spid);
				aim.setAimUrl(idRecord.getAimUrl());
				aimIds.add(aim);
			}
		}
		Log.d(TAG, "doSynchronizeReplica " + synchronization + ": " + actionRecords.size() + " records to " + aimIds.size() + " AIMs");
		for (PeigCoreActionRecord record : actionRecords) {
			engine.getExtObject0().doSynchronizePeigAction(main, record, aimIds, mode);
		}
	}

	/**
	 * Every factor of the user as a new factor (POM_SYNCHRONIZE_NEW_LF); a PEIG without a shared
	 * secret makes one first.
	 */
	public List<PeigCoreActionRecord> getLfSync() throws Exception {
		List<PeigCoreActionRecord> sync = new ArrayList<>();
		for (PeigLocalFactorBaseRecord lf : main.getCurrentLfRecord()) {
			sync.add(lfRecord(PeigObjectMethod.POM_SYNCHRONIZE_NEW_LF, lf));
		}
		return sync;
	}

	void setLfChanged(PeigLocalFactorBaseRecord lf, PeigObjectMethod action) {
		changedLf.putIfAbsent(lf.getLfId(), action);
	}

	/**
	 * The factors changed in this transaction go to the replicas (REDUNDANT_EXTENDED).
	 */
	void synchronizeChangedLf(PeigCoreEngine engine) throws Exception {
		List<PeigCoreActionRecord> sync = new ArrayList<>();
		for (PeigLocalFactorBaseRecord lf : main.isHomeAim() ? main.getCurrentLfRecord() : new ArrayList<PeigLocalFactorBaseRecord>()) {
			if (changedLf.containsKey(lf.getLfId())) {
				sync.add(lfRecord(changedLf.get(lf.getLfId()), lf));
			}
		}
		changedLf.clear();
		doSynchronizeReplica(sync, 0, engine, PeigReplicaSynchronization.REDUNDANT_EXTENDED);
	}

	private PeigCoreActionRecord lfRecord(PeigObjectMethod action, PeigLocalFactorBaseRecord lf) throws Exception {
		if (main.isCurrentPeigSharedSecretEmpty()) {
			main.setCurrentDummyPeigSharedSecret();
		}
		PeigCoreActionRecord record = newRecord(action, EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO);
		record.addActionParameter(PeigObjectParameter.POMP_VERIFY_LF_ID, lf.getLfId());
		record.addActionParameter(PeigObjectParameter.POMP_SYNC_LF_TYPE, lf.getLfType().name());
		record.addActionParameter(PeigObjectParameter.POMP_SYNC_LF_TECHNOLOGY, lf.getLocalFactorTechnologyIndex().getStringValue());
		record.addActionParameter(PeigObjectParameter.POMP_VERIFY_LF_VALUE, doPeigEncryption(
				MappedObject.toJson(lf).toString().getBytes(main.getLocalSecurityProfile().getLocalFactorCoding()), null, Long.MIN_VALUE));
		record.addActionParameter(PeigObjectParameter.PO_PAR_PEIG_USED_SECRET_ID, String.valueOf(main.getCurrentPeigSharedSecretId()));
		return record;
	}

	private static PeigCoreActionRecord newRecord(PeigObjectMethod action, EOPTypeName objectType) {
		PeigCoreActionRecord record = new PeigCoreActionRecord();
		record.setObjectType(objectType);
		record.setSyncObjectType(objectType);
		record.setAction(action);
		record.addPeigTimestampParameter(PeigLocalFactorMain.now() / 1000);
		record.addActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID, PeigCryptoServices.generateUUID());
		record.addActionParameter(PeigObjectParameter.POMP_PEIG_VERSION, PeigCoreConstants.LOCAL_FACTOR_CURRENT_VERSION_NAME);
		return record;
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
