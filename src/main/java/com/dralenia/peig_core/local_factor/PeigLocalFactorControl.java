package com.dralenia.peig_core.local_factor;

import com.dralenia.common.log.Log;
import com.dralenia.peig_core.PeigCore;
import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreExtObjectProfile;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Creation, verification, change, recovery and locking of the local factors (PeigLocalFactorMain.getControl()).
 */
public class PeigLocalFactorControl {

	private static final String TAG = "PeigLocalFactorControl";

	private final PeigLocalFactorMain main;
	/**
	 * Reference ids the AIM asked for (POMP_SYNC_LF_INIT_REFERENCE_ID), used by the next new
	 * references.
	 */
	private final List<Integer> initReferenceIds = new ArrayList<>();

	public PeigLocalFactorControl(PeigLocalFactorMain main) {
		this.main = main;
	}

	/**
	 * Verifies the factor of the method attribute at the AIM of the record: its reference value,
	 * opened with the entered secret, goes into the auth vector and the AIM compares it. OK when it
	 * was sent; ALF without such a factor, LLF while it is locked, NAU when the user cancels.
	 */
	public PeigReturnCode verifyLocalFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectParameter methodAttribute, boolean isInit, boolean isMultiuse) throws Exception {
		PeigLocalFactorIndex lf = main.getLocalFactorIndexByMethod(methodAttribute, actIdRecord.getSpid());
		if (lf.getLocalFactorIndex() == Integer.MIN_VALUE) {
			return PeigReturnCode.PEIG_RC_ALF;
		}
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(lf.getLocalFactorIndex());
		PeigLocalFactorProviderRecord sp = record.getSpRecordBySpid(actIdRecord.getSpid(), lf.getAuthVectorItem());
		if (sp == null) {
			return PeigReturnCode.PEIG_RC_ALF;
		}
		return verify(actIdRecord, engine, lf.getLocalFactorIndex(), sp, lf.getAuthVectorItem(), isMultiuse);
	}

	/**
	 * The common part of every verification: lock, secret, reference value into the auth vector.
	 */
	private PeigReturnCode verify(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int localFactor, PeigLocalFactorProviderRecord sp,
			AuthVectorType authVectorItem, boolean isMultiuse) throws Exception {
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(localFactor);
		main.setReallyUsedLF(localFactor);
		if (isLfLocked(actIdRecord, localFactor, true)) {
			return PeigReturnCode.PEIG_RC_LLF;
		}
		byte[] secret = getSecret(actIdRecord, localFactor);
		if (secret == null) {
			return PeigReturnCode.PEIG_RC_NAU;
		}
		if (isMultiuse) {
			main.setLocalFactorBufferMultiuse(localFactor);
		}
		main.prepareLfVerification(engine, authVectorItem, main.getReferenceValue(record, sp, secret), sp.getReferenceId());
		if (authVectorItem == AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR) {
			// the off-line reference of this session, under the personal factor
			engine.prepareOffLineAuthReference(actIdRecord, secret);
		}
		// the AIM's answer (PO_PROF_LF_STATUS) is read at the end of the wait loop
		engine.getExtObject0().setAutoVerifyLocalFactorInit(true);
		return PeigReturnCode.PEIG_RC_OK;
	}

	/**
	 * The secret of the factor: the device secret of a comfort factor without technology, else the
	 * buffered one or the user's entry; a wrong entry is counted (and locks the factor after the
	 * profile's count of failures). Null when the user cancels.
	 */
	private byte[] getSecret(PeigCoreIdRecord actIdRecord, int localFactor) throws Exception {
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(localFactor);
		if (record.getLfType() == PeigLocalFactorMain.LocalFactorIndex.COMFORT_FACTOR
				&& record.getLocalFactorTechnologyIndex() == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_UNKNOWN) {
			return getDeviceSecret();
		}
		PeigLocalFactorExchange exchange = main.getUtils().getPersonalFactorSecret(localFactor, main.getLocalFactorBufferTime(localFactor));
		if (exchange.getReturnCode() != PeigReturnCode.PEIG_RC_OK) {
			return null;
		}
		if (!main.isSecretRight(record, exchange.getLocalFactorSecret())) {
			countFailure(actIdRecord, record);
		}
		return exchange.getLocalFactorSecret();
	}

	/**
	 * One more failed entry; at the profile's count of failures the factor locks for the
	 * profile's delay (seconds).
	 */
	private void countFailure(PeigCoreIdRecord actIdRecord, PeigLocalFactorBaseRecord record) {
		record.setFailureCount(record.getFailureCount() + 1);
		main.bufferSecret(record, null);
		PeigCoreExtObjectProfile profile = PeigLocalFactorMain.getMgmtProfile(actIdRecord);
		Log.d(TAG, "wrong local factor, failure " + record.getFailureCount());
		if (profile != null && profile.getLfLockBundleCount() > 0 && record.getFailureCount() >= profile.getLfLockBundleCount()) {
			record.setLockEndTime(PeigLocalFactorMain.now() + profile.getLfLockDelay() * 1000L);
			record.setFailureCount(0);
		}
		main.syncStore();
	}

	/**
	 * Secret of the comfort factor bound to this device (no technology of the window's): the
	 * hardware id of the PEIG's medium.
	 */
	byte[] getDeviceSecret() {
		return main.getIO().getHwIdentification(0);
	}

	/**
	 * The factor of the method attribute at the AIM of the record: created when the user has none
	 * (the new secret asked twice), a new reference at this AIM when the factor has none here, else
	 * verified. A new reference goes as the NEW auth-vector item and counts once the AIM confirms
	 * it (confirmPersonalFactorSuccess, finalLfUpdate). Without a comfort factor the personal factor
	 * stands in for it.
	 */
	public PeigLocalFactorIndex createLocalFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int xObjectIndex, PeigObjectParameter methodAttribute, AuthVectorType authVectorItem, PeigObjectParameter alternativeMethodAttribute) throws Exception {
		PeigLocalFactorIndex lf = main.getLocalFactorIndexByMethod(methodAttribute, actIdRecord.getSpid());
		if (lf.getLocalFactorIndex() == Integer.MIN_VALUE && methodAttribute == PeigObjectParameter.POMP_USE_COMFORT_FACTOR) {
			main.getUtils().setPersonalFactorSubstitutesComfortFactor(true);
			return createLocalFactor(actIdRecord, engine, xObjectIndex, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR,
					AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR, alternativeMethodAttribute);
		}
		int localFactor = lf.getLocalFactorIndex();
		byte[] secret = null;
		if (localFactor == Integer.MIN_VALUE) {
			PeigLocalFactorExchange exchange = main.getIO().getNewPersonalFactor(main.getLocalSecurityProfile(), 0);
			if (exchange == null || exchange.getReturnCode() != PeigReturnCode.PEIG_RC_OK) {
				return new PeigLocalFactorIndex(localFactor, authVectorItem, methodAttribute, PeigReturnCode.PEIG_RC_NAU);
			}
			main.addLfRecord(exchange, PeigLocalFactorMain.LocalFactorIndex.PERSONAL_FACTOR);
			localFactor = main.getPersonalFactorIndex();
			secret = exchange.getLocalFactorSecret();
			main.bufferSecret(main.getCurrentLfRecord().get(localFactor), secret);
		}
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(localFactor);
		PeigLocalFactorProviderRecord sp = record.getSpRecordBySpid(actIdRecord.getSpid(), authVectorItem);
		if (sp != null) {
			return new PeigLocalFactorIndex(localFactor, authVectorItem, methodAttribute,
					verify(actIdRecord, engine, localFactor, sp, authVectorItem, false));
		}
		main.setReallyUsedLF(localFactor);
		if (secret == null) {
			if (isLfLocked(actIdRecord, localFactor, true)) {
				return new PeigLocalFactorIndex(localFactor, authVectorItem, methodAttribute, PeigReturnCode.PEIG_RC_LLF);
			}
			secret = getSecret(actIdRecord, localFactor);
			if (secret == null) {
				return new PeigLocalFactorIndex(localFactor, authVectorItem, methodAttribute, PeigReturnCode.PEIG_RC_NAU);
			}
			if (!main.isSecretRight(record, secret)) {
				return new PeigLocalFactorIndex(localFactor, authVectorItem, methodAttribute, PeigReturnCode.PEIG_RC_WLF);
			}
		}
		addReference(actIdRecord, engine, record, secret, authVectorItem);
		engine.getExtObject0().setAutoVerifyLocalFactorInit(true);
		return new PeigLocalFactorIndex(localFactor, authVectorItem, methodAttribute, PeigReturnCode.PEIG_RC_OK);
	}

	/**
	 * A new reference of the factor at the AIM of the record: a random value kept only under the
	 * factor's secret, sent as the NEW item with its reference id; pending until confirmed.
	 */
	private void addReference(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigLocalFactorBaseRecord record, byte[] secret,
			AuthVectorType authVectorItem) throws Exception {
		byte[] value = main.newReferenceValue();
		int referenceId = initReferenceIds.isEmpty() ? PeigLocalFactorMain.nextReferenceId(record) : initReferenceIds.remove(0);
		PeigLocalFactorProviderRecord sp = new PeigLocalFactorProviderRecord(actIdRecord.getSpid(), actIdRecord.getAimUrl(), authVectorItem, referenceId);
		sp.setReferenceAuthValue(main.protect(record, secret, value));
		sp.setNewReferenceTimeStamp((int) (PeigLocalFactorMain.now() / 1000));
		record.getSpRecordList().add(sp);
		main.prepareLfVerification(engine, authVectorItem == AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR
				? AuthVectorType.AUTH_VECTOR_ITEM_NEW_COMFORT_FACTOR : AuthVectorType.AUTH_VECTOR_ITEM_NEW_PERSONAL_FACTOR, value, referenceId);
	}

	/**
	 * After a revocation of the personal factor with a replica: the reference at the replica's AIM
	 * is stale, so it is dropped and made anew at the next exchange there.
	 */
	public void createLocalFactorHome(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, AuthVectorType authVectorItem) throws Exception {
		int personalFactor = main.getPersonalFactorIndex();
		if (personalFactor != Integer.MIN_VALUE && main.getReplicaAimSpid() != null
				&& !PeigCoreMath.isSpidEqual(main.getReplicaAimSpid(), actIdRecord.getSpid())) {
			PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(personalFactor);
			int sp = record.getSpRecordIndexBySpid(main.getReplicaAimSpid(), authVectorItem);
			if (sp != Integer.MIN_VALUE) {
				record.getSpRecordList().remove(sp);
			}
		}
	}

	/**
	 * The replica factor of the AIM of the record: a random value the PEIG keeps and the AIM
	 * compares (prepareRfVerification); a new one when isNew or there is none at this AIM.
	 */
	public void createReplicaFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isNew) throws Exception {
		if (main.getCurrentLfRecord().isEmpty()) {
			return;
		}
		int replicaFactor = main.getReplicaFactorIndex();
		if (replicaFactor != Integer.MIN_VALUE && !isNew && isReplicaFactor(actIdRecord)) {
			return;
		}
		removeMyReplicaFactor(actIdRecord.getSpid(), null, false);
		PeigLocalFactorBaseRecord record = replicaFactor == Integer.MIN_VALUE ? null : main.getCurrentLfRecord().get(replicaFactor);
		if (record == null) {
			PeigLocalFactorExchange exchange = new PeigLocalFactorExchange();
			exchange.setLocalFactorSecret(main.newReferenceValue());
			record = main.addLfRecord(exchange, PeigLocalFactorMain.LocalFactorIndex.REPLICA_FACTOR);
		}
		byte[] value = main.newReferenceValue();
		PeigLocalFactorProviderRecord sp = new PeigLocalFactorProviderRecord(actIdRecord.getSpid(), actIdRecord.getAimUrl(),
				AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR, PeigLocalFactorMain.nextReferenceId(record));
		sp.setReferenceAuthValue(value);
		record.getSpRecordList().add(sp);
		main.prepareLfVerification(engine, AuthVectorType.AUTH_VECTOR_ITEM_NEW_REPLICA_FACTOR, value, sp.getReferenceId());
	}

	/**
	 * Drops the replica-factor reference at the AIM spid; a temporary removal keeps its id as the
	 * revoked one.
	 */
	public void removeMyReplicaFactor(char[] spid, byte[] uid, boolean isTemporary) throws Exception {
		int replicaFactor = main.getReplicaFactorIndex();
		if (replicaFactor == Integer.MIN_VALUE) {
			return;
		}
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(replicaFactor);
		int sp = record.getSpRecordIndexBySpid(spid, AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR);
		if (sp == Integer.MIN_VALUE) {
			return;
		}
		if (isTemporary) {
			record.getSpRecord(sp).setRevokedRfId(record.getSpRecord(sp).getReferenceId());
			record.getSpRecord(sp).setReferenceId(Integer.MIN_VALUE);
		} else {
			record.getSpRecordList().remove(sp);
		}
	}

	public boolean isReplicaFactor(PeigCoreIdRecord actIdRecord) {
		int replicaFactor = main.getReplicaFactorIndex();
		return replicaFactor != Integer.MIN_VALUE && main.getCurrentLfRecord().get(replicaFactor)
				.getSpRecordIndexBySpid(actIdRecord.getSpid(), AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR) != Integer.MIN_VALUE;
	}

	/**
	 * End of a verification: the comfort factor being added is no longer confirmed.
	 */
	public void finishAddTheComfortFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		main.getTmpComfortFactorRecord().setConfirmed(false);
	}

	/**
	 * The window's change: the personal factor is asked (a wrong one is counted and refused with
	 * WLF), then the new one twice; the references stay, each now kept under the new secret, the
	 * old picture board is deleted and the changed factor goes to the replicas.
	 */
	public PeigReturnCode changePersonalFactor() throws Exception {
		int personalFactor = main.getPersonalFactorIndex();
		if (personalFactor == Integer.MIN_VALUE) {
			return PeigReturnCode.PEIG_RC_ALF;
		}
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(personalFactor);
		byte[] secret = getPersonalFactorSecret(main.findRecord(firstSpid(record)), main.getEngine());
		if (secret == null) {
			return record.getLockEndTime() > PeigLocalFactorMain.now() ? PeigReturnCode.PEIG_RC_LLF : PeigReturnCode.PEIG_RC_NAU;
		}
		if (!main.isSecretRight(record, secret)) {
			return PeigReturnCode.PEIG_RC_WLF;
		}
		PeigLocalFactorExchange exchange = main.getIO().getNewPersonalFactor(main.getLocalSecurityProfile(), 0);
		if (exchange == null || exchange.getReturnCode() != PeigReturnCode.PEIG_RC_OK) {
			return PeigReturnCode.PEIG_RC_NAU;
		}
		byte[] newSecret = exchange.getLocalFactorSecret();
		for (PeigLocalFactorProviderRecord sp : record.getSpRecordList()) {
			sp.setReferenceAuthValue(main.protect(record, newSecret, main.open(record, secret, sp.getReferenceAuthValue())));
		}
		record.setSecretCheck(main.protect(record, newSecret, main.newReferenceValue()));
		String oldBoard = record.getLfInternalId();
		record.setLfInternalId(exchange.getLfInternalId());
		record.setLfDisplayName(exchange.getLfDisplayName());
		main.bufferSecret(record, null);
		main.syncStore();
		main.getIO().localFactorDeleted(oldBoard);
		Log.d(TAG, "personal factor changed");
		main.getSynchro().setLfChanged(record, PeigObjectMethod.POM_SYNCHRONIZE_CHANGED_LF);
		main.getSynchro().synchronizeChangedLf(main.getEngine());
		return PeigReturnCode.PEIG_RC_OK;
	}

	private static char[] firstSpid(PeigLocalFactorBaseRecord record) {
		return record.getSpRecordList().isEmpty() ? new char[0] : record.getSpRecord(0).getSpid();
	}

	/**
	 * The window's recovery of a forgotten personal factor: every local factor of the user and its
	 * picture board is removed (the window then erases the identities).
	 */
	public PeigReturnCode recoverPersonalFactor() throws Exception {
		main.getUtils().doRecoverPersonalFactor(true, null);
		main.syncStore();
		return PeigReturnCode.PEIG_RC_OK;
	}

	/**
	 * The window's new comfort factor, after the personal factor is entered right: of a technology
	 * the window offers or, where it offers none, bound to this device. Each AIM of the personal
	 * factor gets a reference of it at its next exchange (getLfConfirmation).
	 */
	public PeigReturnCode addComfortFactor(PeigCore peig) throws Exception {
		int personalFactor = main.getPersonalFactorIndex();
		if (!allowAddComfortFactor()) {
			return PeigReturnCode.PEIG_RC_ALF;
		}
		PeigLocalFactorBaseRecord personalRecord = main.getCurrentLfRecord().get(personalFactor);
		byte[] secret = getPersonalFactorSecret(main.findRecord(firstSpid(personalRecord)), main.getEngine());
		if (secret == null) {
			return PeigReturnCode.PEIG_RC_NAU;
		}
		if (!main.isSecretRight(personalRecord, secret)) {
			return PeigReturnCode.PEIG_RC_WLF;
		}
		List<LocalFactorTechnology> technologies = main.getIO().getAvailableComfortFactorTechnology(0);
		PeigLocalFactorExchange exchange = new PeigLocalFactorExchange();
		if (technologies.isEmpty()) {
			exchange.setLocalFactorSecret(getDeviceSecret());
			exchange.setLfDisplayName(main.getIO().getPeigId().getPeigName());
			exchange.setReturnCode(PeigReturnCode.PEIG_RC_OK);
		} else {
			exchange = main.getIO().getNewComfortFactor(technologies, main.getLocalSecurityProfile(), 0);
		}
		if (exchange.getReturnCode() != PeigReturnCode.PEIG_RC_OK || exchange.getLocalFactorSecret() == null) {
			return PeigReturnCode.PEIG_RC_NAU;
		}
		PeigLocalFactorBaseRecord record = main.addLfRecord(exchange, PeigLocalFactorMain.LocalFactorIndex.COMFORT_FACTOR);
		record.setAlternativeLf(main.getPersonalFactorIndex());
		for (PeigLocalFactorProviderRecord personalSp : personalRecord.getSpRecordList()) {
			PeigLocalFactorProviderRecord sp = new PeigLocalFactorProviderRecord(personalSp.getSpid(), personalSp.getAimUrl(),
					AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR, personalSp.getReferenceId());
			sp.setReferenceAuthValue(main.protect(record, exchange.getLocalFactorSecret(), main.newReferenceValue()));
			sp.setNewReferenceTimeStamp((int) (PeigLocalFactorMain.now() / 1000));
			record.getSpRecordList().add(sp);
			main.getLfMemRecord().setRemovedComfortFactor(sp.getSpid(), false);
		}
		main.syncStore();
		return PeigReturnCode.PEIG_RC_OK;
	}

	/**
	 * The window's removal: the comfort factor goes; each AIM that had its reference is told at its
	 * next exchange (POM_REMOVE_COMFORT_FACTOR_REFERENCE).
	 */
	public PeigReturnCode removeComfortFactor(PeigCore peig) throws Exception {
		int comfortFactor = main.getComfortFactorIndex();
		if (comfortFactor == Integer.MIN_VALUE) {
			return PeigReturnCode.PEIG_RC_ALF;
		}
		for (PeigLocalFactorProviderRecord sp : main.getCurrentLfRecord().get(comfortFactor).getSpRecordList()) {
			if (sp.getNewReferenceTimeStamp() == Integer.MIN_VALUE) {
				main.getLfMemRecord().setRemovedComfortFactor(sp.getSpid(), true);
			}
		}
		main.getUtils().removeLocalFactorData(comfortFactor);
		main.syncStore();
		return PeigReturnCode.PEIG_RC_OK;
	}

	/**
	 * A comfort factor can be added once there is a personal factor and no comfort factor yet.
	 */
	public boolean allowAddComfortFactor() {
		return isAvailablePersonalFactor() && !isAvailableComfortFactor();
	}

	/**
	 * True when the user has a personal factor (picture keyboard) among the local factors.
	 */
	public boolean isAvailablePersonalFactor() {
		return main.getPersonalFactorIndex() != Integer.MIN_VALUE;
	}

	/**
	 * True when the user has a comfort factor (biometric, BT device or NFC tag).
	 */
	public boolean isAvailableComfortFactor() {
		return main.getComfortFactorIndex() != Integer.MIN_VALUE;
	}

	/**
	 * The personal factor entered by the user and checked against its protected check (a wrong one
	 * is counted); null when the user cancels or the factor is locked.
	 */
	public byte[] getPersonalFactorSecret(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		int personalFactor = main.getPersonalFactorIndex();
		if (personalFactor == Integer.MIN_VALUE || isLfLocked(actIdRecord, personalFactor, true)) {
			return null;
		}
		return getSecret(actIdRecord, personalFactor);
	}

	/**
	 * True while the factor's time lock runs; with isDisplay the window shows the time left.
	 */
	public boolean isLfLocked(PeigCoreIdRecord actIdRecord, int localFactor, boolean isDisplay) {
		boolean isLocked = main.getRemainingLockTime(localFactor) > 0;
		if (isLocked && isDisplay) {
			main.displayLfIsLocked(actIdRecord == null ? null : actIdRecord.getSpid(), localFactor);
		}
		return isLocked;
	}

	/**
	 * The AIM is told the factor is locked: its LLF status for the kind of factor.
	 */
	public void setLfIsLocked(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, AuthVectorType authVectorItem, int referenceId) throws Exception {
		engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_R_STATUS,
				PeigReturnCode.PEIG_RC_LLF.getValue().toCharArray(), authVectorItem.getValue().toCharArray());
	}

	/**
	 * The scheduled check of the factor, done here: LLF while locked, NAU when cancelled, WLF for a
	 * wrong entry (counted), else OK and the time of the success.
	 */
	public PeigReturnCode sheduledLocalFactorVerification(int localFactor, PeigCoreEngine engine) throws Exception {
		PeigLocalFactorBaseRecord record = main.getCurrentLfRecord().get(localFactor);
		if (isLfLocked(engine.getActIdRecord(), localFactor, true)) {
			return PeigReturnCode.PEIG_RC_LLF;
		}
		byte[] secret = getSecret(engine.getActIdRecord(), localFactor);
		if (secret == null) {
			return PeigReturnCode.PEIG_RC_NAU;
		}
		if (!main.isSecretRight(record, secret)) {
			return PeigReturnCode.PEIG_RC_WLF;
		}
		record.setFailureCount(0);
		record.setSuccessVerificationTime(PeigLocalFactorMain.now());
		main.syncStore();
		return PeigReturnCode.PEIG_RC_OK;
	}

	/**
	 * Reference ids the AIM wants the new references to have, in order.
	 */
	public void setInitPersonalFactorReferenceId(List<Integer> referenceIds) {
		initReferenceIds.clear();
		if (referenceIds != null) {
			initReferenceIds.addAll(referenceIds);
		}
	}

	public void setInitComfortFactorReferenceId(List<Integer> referenceIds) {
		setInitPersonalFactorReferenceId(referenceIds);
	}

	/**
	 * The AIM of the engine gets the comfort-factor change it has not had yet.
	 */
	public void doUpdateSyncAimLfReference(PeigCoreEngine engine) throws Exception {
		if (main.getCurrentLfRecord().isEmpty()) {
			return;
		}
		PeigCoreActionRecord confirmation = main.getLfConfirmation();
		if (confirmation != null) {
			engine.addActionOutputRecord(confirmation);
		}
	}
}
