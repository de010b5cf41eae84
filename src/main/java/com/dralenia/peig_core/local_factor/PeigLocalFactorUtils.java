package com.dralenia.peig_core.local_factor;

import com.dralenia.common.log.Log;
import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreAimIdRecord;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReplicaSynchronization;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the local-factor subsystem: secrets of the factors, confirmations, replica factor
 * references, removal of factor data and AIM lists (PeigLocalFactorMain.getUtils()).
 */
public class PeigLocalFactorUtils {

	private static final String TAG = "PeigLocalFactorUtils";

	private final PeigLocalFactorMain main;
	/**
	 * AIM list handed between the steps of a synchronisation.
	 */
	private PeigCoreActionRecord aimList;
	/**
	 * True when the personal factor was used in place of a missing comfort factor.
	 */
	private boolean isPersonalFactorSubstitutesComfortFactor = false;

	public PeigLocalFactorUtils(PeigLocalFactorMain main) {
		this.main = main;
	}

	public PeigCoreActionRecord getAimList() {
		return aimList;
	}

	public void setAimList(PeigCoreActionRecord aimList) {
		this.aimList = aimList;
	}

	public boolean isPersonalFactorSubstitutesComfortFactor() {
		return isPersonalFactorSubstitutesComfortFactor;
	}

	public void setPersonalFactorSubstitutesComfortFactor(boolean isPersonalFactorSubstitutesComfortFactor) {
		this.isPersonalFactorSubstitutesComfortFactor = isPersonalFactorSubstitutesComfortFactor;
	}

	/**
	 * Copies the flag of another core (the secondary exchange) into this one, true wins.
	 */
	public void copyPersonalFactorSubstitutesComfortFactor(boolean isPersonalFactorSubstitutesComfortFactor) {
		this.isPersonalFactorSubstitutesComfortFactor |= isPersonalFactorSubstitutesComfortFactor;
	}

	/**
	 * Asks the AIM spid (a secondary exchange of the engine's core) to compare the reference value
	 * of the factor's reference index; the AIM's LF status, or the exchange's status when it gave
	 * none.
	 */
	public PeigReturnCode askAimLF(int localFactor, int index, byte[] localFactorSecret, List<PeigCoreActionRecord> sync, PeigCoreEngine engine, PeigCoreIdRecord secondaryIdRecord, char[] spid) throws Exception {
		if (localFactor == Integer.MIN_VALUE || index == Integer.MIN_VALUE) {
			return PeigReturnCode.PEIG_RC_ULF;
		}
		PeigLocalFactorProviderRecord sp = main.getCurrentLfRecord().get(localFactor).getSpRecord(index);
		main.prepareLfVerification(engine, sp.getAuthVectorItem(), localFactorSecret, sp.getReferenceId());
		PeigReturnCode status = engine.getPeigCore().secondaryAimCommunication(engine, sp.getAimUrl(), spid, sync, 0, true, true, false);
		for (PeigCoreActionRecord record : engine.getAllActionInputRecords()) {
			if (record.isActionParameter(PeigObjectParameter.PO_PROF_LF_STATUS)) {
				return record.getExObjectStatus(PeigObjectParameter.PO_PROF_LF_STATUS);
			}
		}
		return status;
	}

	/**
	 * The secret of the factor: buffered when it was entered within bufferTime ms (or is
	 * multi-use), else entered by the user (the comfort factor through its technology).
	 */
	public PeigLocalFactorExchange getPersonalFactorSecret(int localFactor, long bufferTime) throws Exception {
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(localFactor);
		byte[] buffered = main.getBufferedSecret(record, bufferTime);
		if (buffered != null) {
			PeigLocalFactorExchange exchange = new PeigLocalFactorExchange();
			exchange.setLocalFactorSecret(buffered);
			exchange.setReturnCode(PeigReturnCode.PEIG_RC_OK);
			return exchange;
		}
		PeigLocalFactorExchange exchange;
		if (record.getLfType() == PeigLocalFactorMain.LocalFactorIndex.COMFORT_FACTOR) {
			int personalFactor = main.getPersonalFactorIndex();
			exchange = main.getIO().getComfortFactor(record,
					personalFactor == Integer.MIN_VALUE ? null : main.getCurrentLfRecord().get(personalFactor), 0);
		} else {
			exchange = main.getIO().getPersonalFactor(record, 0);
		}
		if (exchange.getReturnCode() == PeigReturnCode.PEIG_RC_OK && exchange.getLocalFactorSecret() != null) {
			main.bufferSecret(record, exchange.getLocalFactorSecret());
		}
		return exchange;
	}

	/**
	 * The AIM confirmed the personal factor: its reference there holds, the failures are
	 * forgotten and the time of the success kept.
	 */
	public void confirmPersonalFactorSuccess(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigLocalFactorIndex lfIndex, PeigObjectParameter methodAttribute) throws Exception {
		confirm(actIdRecord, lfIndex.getLocalFactorIndex(), AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR);
	}

	public void confirmComfortFactorSuccess(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectParameter methodAttribute) throws Exception {
		confirm(actIdRecord, main.getComfortFactorIndex(), AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR);
	}

	private void confirm(PeigCoreIdRecord actIdRecord, int localFactor, AuthVectorType authVectorItem) {
		if (localFactor == Integer.MIN_VALUE) {
			return;
		}
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(localFactor);
		PeigLocalFactorProviderRecord sp = record.getSpRecordBySpid(actIdRecord.getSpid(), authVectorItem);
		if (sp != null && sp.getNewReferenceTimeStamp() != Integer.MIN_VALUE) {
			// a new reference the AIM took: a new factor with its first one, else a changed one
			main.getSynchro().setLfChanged(record, record.getSpRecordList().size() == 1 ? PeigObjectMethod.POM_SYNCHRONIZE_NEW_LF
					: PeigObjectMethod.POM_SYNCHRONIZE_CHANGED_LF);
		}
		if (sp != null && authVectorItem == AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR) {
			sp.setNewReferenceTimeStamp(Integer.MIN_VALUE);
		}
		record.setFailureCount(0);
		record.setLockEndTime(0);
		record.setSuccessVerificationTime(PeigLocalFactorMain.now());
		Log.d(TAG, "local factor confirmed by the AIM");
	}

	/**
	 * After the AIM accepted the new replica-factor reference, the revoked id is forgotten.
	 */
	public void confirmRfChangeSuccess(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		if (main.getReplicaFactorIndex() == Integer.MIN_VALUE) {
			return;
		}
		PeigLocalFactorProviderRecord sp = main.getCurrentLfRecord().get(main.getReplicaFactorIndex())
				.getSpRecordBySpid(actIdRecord.getSpid(), AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR);
		if (sp != null && sp.getReferenceId() != Integer.MIN_VALUE) {
			sp.setRevokedRfId(Integer.MIN_VALUE);
		}
	}

	/**
	 * Recovery of the personal factor: with isRecovery the whole factor (and the comfort factor
	 * that stands on it) is removed, as the user no longer knows it; else only its references at
	 * the AIMs spids.
	 */
	public void doRecoverPersonalFactor(boolean isRecovery, List<char[]> spids) throws Exception {
		if (isRecovery) {
			for (int localFactor = main.getCurrentLfRecord().size() - 1; localFactor >= 0; localFactor--) {
				if (main.getCurrentLfRecord().get(localFactor).getLfType() != PeigLocalFactorMain.LocalFactorIndex.REPLICA_FACTOR) {
					removeLocalFactorData(localFactor);
				}
			}
			return;
		}
		for (char[] spid : spids) {
			removeTheAimLfs(spid);
		}
	}

	/**
	 * A new replica-factor reference at the AIM of the record, the present one kept as revoked
	 * until the AIM confirms (confirmRfChangeSuccess).
	 */
	public void doRfReferenceChange(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(main.getReplicaFactorIndex());
		PeigLocalFactorProviderRecord sp = record.getSpRecordBySpid(actIdRecord.getSpid(), AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR);
		byte[] value = main.newReferenceValue();
		sp.setRevokedRfId(sp.getReferenceId());
		sp.setReferenceId(sp.getReferenceId() + 1);
		sp.setReferenceAuthValue(value);
		main.prepareLfVerification(engine, AuthVectorType.AUTH_VECTOR_ITEM_NEW_REPLICA_FACTOR, value, sp.getReferenceId());
	}

	/**
	 * Identity being made for the replica; none here.
	 */
	public PeigCoreIdRecord getIdBuffer() {
		return null;
	}

	/**
	 * Synchronisation records of a new replica factor; none here.
	 */
	public List<PeigCoreActionRecord> getNewRfSync() {
		return new ArrayList<>();
	}

	/**
	 * AIMs that hold references of the user's factors; for the extended synchronisation every AIM
	 * the user has an identity at.
	 */
	public List<char[]> getReplicaSyncSpList(PeigCoreEngine engine, PeigReplicaSynchronization synchronization) {
		List<char[]> spids = new ArrayList<>();
		List<PeigCoreAimIdRecord> aims = engine.getPeigCore().getMemory().findSpids(engine.getIndex());
		if (synchronization == PeigReplicaSynchronization.REDUNDANT_EXTENDED && aims != null) {
			for (PeigCoreAimIdRecord aim : aims) {
				spids.add(aim.getSpid());
			}
		}
		for (PeigLocalFactorBaseRecord record : main.getCurrentLfRecord()) {
			for (PeigLocalFactorProviderRecord sp : record.getSpRecordList()) {
				if (!contains(spids, sp.getSpid())) {
					spids.add(sp.getSpid());
				}
			}
		}
		return spids;
	}

	/**
	 * The home AIM, which keeps the replica's data; empty without one.
	 */
	public List<char[]> getReplicaUpdateSpList(PeigCoreEngine engine) {
		List<char[]> spids = new ArrayList<>();
		if (main.isHomeAim()) {
			spids.add(main.getMyHomeAimSpid());
		}
		return spids;
	}

	static boolean contains(List<char[]> spids, char[] spid) {
		for (char[] item : spids) {
			if (PeigCoreMath.isSpidEqual(item, spid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the AIM spid is the home AIM and no other identity of the user is left to be one.
	 */
	public boolean isLastHomeAim(char[] spid) {
		return main.isMyHomeAim(spid) && main.getEngine().getPeigCore().getMemory().findSpids(main.getEngine().getIndex()).size() <= 1;
	}

	/**
	 * True while a replica factor is being made; never here.
	 */
	public boolean isRfInit() {
		return false;
	}

	/**
	 * Removes the factor: its picture board and its record; the buffered secret is forgotten.
	 */
	public void removeLocalFactorData(int localFactor) throws Exception {
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(localFactor);
		main.bufferSecret(record, null);
		if (record.getLocalFactorTechnologyIndex() == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD) {
			main.getIO().localFactorDeleted(record.getLfInternalId());
		}
		main.getCurrentLfRecord().remove(localFactor);
		Log.d(TAG, "local factor removed " + record.getLfId());
	}

	public void removeRF(char[] spid) throws Exception {
		main.getControl().removeMyReplicaFactor(spid, null, false);
	}

	/**
	 * Drops every reference of the user's factors at the AIM spid.
	 */
	public void removeTheAimLfs(char[] spid) throws Exception {
		for (PeigLocalFactorBaseRecord record : main.getCurrentLfRecord()) {
			record.getSpRecordList().removeIf(sp -> PeigCoreMath.isSpidEqual(sp.getSpid(), spid));
		}
	}

	/**
	 * The PEIG no longer has a replica: its factor and AIM are forgotten.
	 */
	public void resetLocalReplica() throws Exception {
		int replicaFactor = main.getReplicaFactorIndex();
		if (replicaFactor != Integer.MIN_VALUE) {
			main.getCurrentLfRecord().remove(replicaFactor);
		}
		main.clearReplicaAimSpid();
	}
}
