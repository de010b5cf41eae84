package com.dralenia.peig_core.local_factor;

import com.dralenia.common.log.Log;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreConstants;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreEventRecord;
import com.dralenia.peig_core.PeigCoreEventRecord.PeigCoreEventType;
import com.dralenia.peig_core.PeigCoreExObject0LocalLink;
import com.dralenia.peig_core.PeigCoreExtObjectRecord;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;

import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Applies local-factor updates received from AIMs and decrypts data encrypted with the PEIG shared secret (PeigLocalFactorMain.getUpdate()).
 */
public class PeigLocalFactorUpdate {

	private static final String TAG = "PeigLocalFactorUpdate";

	private final PeigLocalFactorMain main;

	public PeigLocalFactorUpdate(PeigLocalFactorMain main) {
		this.main = main;
	}

	/**
	 * Applies what the AIM synchronises: a new redundant home AIM goes to
	 * PeigCoreExObject0.doRedundantHomeAimListUpdate; a new or changed factor (its record opened
	 * with the PEIG shared secret, see PeigLocalFactorSynchro) takes the place of the factor of the
	 * same lfId or is added, a deleted one goes. A factor event is applied once and confirmed
	 * (POM_CONFIRM_LF_SYNCHRONIZATION with its event id and AIM time stamp).
	 */
	public void updateLf(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreExtObjectRecord extObjectRecord, List<PeigCoreActionRecord> actionRecords, PeigCoreExObject0LocalLink localLink) throws Exception {
		for (PeigCoreActionRecord record : actionRecords) {
			PeigObjectMethod action = record.getAction();
			if (action == PeigObjectMethod.POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM) {
				engine.getExtObject0().doRedundantHomeAimListUpdate(actIdRecord, engine, record);
			}
			if ((record.getObjectType() != EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO
					&& record.getSyncObjectType() != EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO)
					|| (action != PeigObjectMethod.POM_SYNCHRONIZE_NEW_LF && action != PeigObjectMethod.POM_SYNCHRONIZE_CHANGED_LF
							&& action != PeigObjectMethod.EOM_SYNCHRONIZE_DELETED_LF)) {
				continue;
			}
			char[] eventId = record.getCharActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID);
			if (engine.getPeigCore().getMemory().findEvent(eventId, engine.getIndex(), PeigCoreEventType.PEIG_EVENT_TYPE_LF_SYNC) != null) {
				continue;
			}
			engine.getPeigCore().getMemory().addEvent(new PeigCoreEventRecord(eventId, record.getAimTimeStamp(), PeigCoreEventType.PEIG_EVENT_TYPE_LF_SYNC, engine.getIndex()));
			String lfId = record.getStringActionParameter(PeigObjectParameter.POMP_VERIFY_LF_ID);
			List<PeigLocalFactorBaseRecord> factors = main.newLfMemRecord().getLFRecord();
			int at = factors.size();
			for (int i = 0; i < factors.size(); i++) {
				at = factors.get(i).getLfId().equals(lfId) ? i : at;
			}
			if (action == PeigObjectMethod.EOM_SYNCHRONIZE_DELETED_LF) {
				if (at < factors.size()) {
					main.getUtils().removeLocalFactorData(at);
				}
			} else {
				String secretId = record.getStringActionParameter(PeigObjectParameter.PO_PAR_PEIG_USED_SECRET_ID);
				byte[] data = doPeigDecryption(record.getByteActionParameter(PeigObjectParameter.POMP_VERIFY_LF_VALUE), null, Long.MIN_VALUE,
						secretId == null ? Long.MIN_VALUE : Long.parseLong(secretId));
				PeigLocalFactorBaseRecord factor = MappedObject.fromJson(JsonParser.parseString(
						new String(data, main.getLocalSecurityProfile().getLocalFactorCoding())), PeigLocalFactorBaseRecord.class);
				if (at < factors.size()) {
					factors.set(at, factor);
				} else {
					factors.add(factor);
				}
			}
			Log.d(TAG, "local factor synchronised " + action + " " + lfId);
			PeigCoreActionRecord confirm = new PeigCoreActionRecord();
			confirm.setObjectType(EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO);
			confirm.setAction(PeigObjectMethod.POM_CONFIRM_LF_SYNCHRONIZATION);
			confirm.addSyncConfirmation(eventId, record.getAimTimeStamp());
			engine.addActionOutputRecord(confirm);
			main.syncStore();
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
	 * secret, or the archived one when secretId names an earlier secret.
	 */
	public byte[] doPeigDecryption(byte[] message, byte[] secret, long keyId, long secretId) throws Exception {
		PeigLocalSecurityProfile profile = main.getLocalSecurityProfile();
		if (secret == null && secretId != Long.MIN_VALUE && secretId != main.getCurrentPeigSharedSecretId() && main.getLfMemRecord() != null) {
			for (PeigLocalFactorSecretArchiveRecord archived : main.getLfMemRecord().getPeigSharedSecretArchive()) {
				secret = archived.getSecretId() == secretId ? archived.getSecret() : secret;
			}
		}
		return PeigCoreMath.getLocalDecryptMessage(message, secret != null ? secret : main.getCurrentPeigSharedSecret(),
				profile.getAuthVectorLocalEncryptionHmacAlgorithm(), profile.getLocalEncryptionAlgorithm(),
				profile.getAuthVectorLocalEncryptionKeyLength(), profile.getLocalFactorCoding(),
				String.valueOf(keyId).getBytes(profile.getLocalFactorCoding()));
	}
}
