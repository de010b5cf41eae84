package com.dralenia.peig_core.local_factor;

import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.env.PeigCoreIOEnv;
import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.peig_core.PeigCore;
import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreAuthVector;
import com.dralenia.peig_core.PeigCoreExtObjectProfile;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.HomeAimMode;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.enums.ReplicaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local-factor subsystem of the core: personal, comfort and replica factors of one user, the
 * home AIM, the replica and the PEIG shared secret. The engine holds one instance (field
 * localFactorMain); PeigCorePublic makes one for each local-factor operation of the GUI. The work
 * is split over the helper objects handed out by getControl, getUtils, getUpdate, getSynchro and
 * getReplica.
 */
public class PeigLocalFactorMain {

	/**
	 * Kind of a local factor asked for.
	 */
	public enum LocalFactorIndex {
		COMFORT_FACTOR, PERSONAL_FACTOR, REPLICA_FACTOR
	}

	private static final String TAG = "PeigLocalFactorMain";
	/**
	 * Secrets entered in this process, by lfId, with the time (ms) of their entry: the buffer of
	 * the profile's LF buffer time and of the multi-use within one transaction.
	 */
	private static final Map<String, byte[]> SECRET_BUFFER = new ConcurrentHashMap<>();
	private static final Map<String, Long> SECRET_TIME = new ConcurrentHashMap<>();
	private static final Set<String> MULTIUSE = ConcurrentHashMap.newKeySet();

	private final PeigCore peig;
	/**
	 * Index of the user's record in the local-factor memory (PeigCoreMemory.findLFUser), -1 when
	 * there is none.
	 */
	private int lfIndex;
	/**
	 * User profile index.
	 */
	private final int index;
	private final PeigCoreEnv coreEnv;
	private final PeigLocalSecurityProfile localSecurityProfile = new PeigLocalSecurityProfile();

	private final PeigLocalFactorControl control;
	private final PeigLocalFactorUtils utils;
	private final PeigLocalFactorUpdate update;
	private final PeigLocalFactorSynchro synchro;
	private final PeigLocalFactorReplica replica;
	/**
	 * GUI URL of the home AIM from the last security profile, taken over by setMyHomeAim.
	 */
	private String newHomeAimGuiUrl = null;
	/**
	 * Working copy of the PEIG shared secret of the replicas and its id (Long.MIN_VALUE: none),
	 * taken from the user's local-factor memory; the setters write both.
	 */
	private byte[] peigSharedSecret;
	private long peigSharedSecretId = Long.MIN_VALUE;
	private boolean isLfRevocation = false;
	private boolean isPrimaryLfRevocation = false;
	/**
	 * Index of the local factor really used by the last verification.
	 */
	private int reallyUsedLF = Integer.MIN_VALUE;
	/**
	 * Spid of the comfort-factor change handed to the AIM by getLfConfirmation in this
	 * transaction, null when none was.
	 */
	private char[] confirmationSpid;
	private final PeigLocalFactorTemporaryBaseRecord tmpComfortFactorRecord = new PeigLocalFactorTemporaryBaseRecord();

	public PeigLocalFactorMain(PeigCore peig, int lfIndex, int index, PeigCoreEnv coreEnv) {
		this.peig = peig;
		this.lfIndex = lfIndex;
		this.index = index;
		this.coreEnv = coreEnv;
		this.control = new PeigLocalFactorControl(this);
		this.utils = new PeigLocalFactorUtils(this);
		this.update = new PeigLocalFactorUpdate(this);
		this.synchro = new PeigLocalFactorSynchro(this);
		this.replica = new PeigLocalFactorReplica(this);
		resetPeigSharedSecret();
	}

	/* ------------------------------ helper objects ------------------------------ */

	public PeigLocalFactorControl getControl() {
		return control;
	}

	public PeigLocalFactorUtils getUtils() {
		return utils;
	}

	public PeigLocalFactorUpdate getUpdate() {
		return update;
	}

	public PeigLocalFactorSynchro getSynchro() {
		return synchro;
	}

	public PeigLocalFactorReplica getReplica() {
		return replica;
	}

	/* ------------------------------ core ------------------------------ */

	/**
	 * Engine of the core this subsystem works for.
	 */
	public PeigCoreEngine getEngine() {
		return peig.getEngine();
	}

	/**
	 * A new core on the same user, store and sender, for an exchange with another AIM.
	 */
	public PeigCore newPeigCore() {
		return new PeigCore(index, coreEnv, peig.getR5Sender());
	}

	PeigCore getPeig() {
		return peig;
	}

	PeigCoreIOEnv getIO() {
		return coreEnv.getIO();
	}

	public PeigLocalSecurityProfile getLocalSecurityProfile() {
		return localSecurityProfile;
	}

	public PeigCoreIdRecord findRecord(char[] spid) {
		return peig.getMemory().findRecord(spid, index);
	}

	public void syncStore() {
		coreEnv.getStore().syncStore();
	}

	/* ------------------------------ local factor records ------------------------------ */

	/**
	 * The user's record in the local-factor memory, null when there is none.
	 */
	PeigLocalFactorMemRecord getLfMemRecord() {
		if (lfIndex < 0) {
			return null;
		}
		return coreEnv.getStore().getLf().get(lfIndex);
	}

	/**
	 * The user's record in the local-factor memory, made when there is none yet.
	 */
	PeigLocalFactorMemRecord newLfMemRecord() {
		if (lfIndex < 0) {
			PeigLocalFactorMemRecord memRecord = new PeigLocalFactorMemRecord();
			memRecord.setUserId(index);
			if (coreEnv.getStore().getLf() == null) {
				coreEnv.getStore().setLf(new ArrayList<>());
			}
			coreEnv.getStore().getLf().add(memRecord);
			lfIndex = coreEnv.getStore().getLf().size() - 1;
		}
		return getLfMemRecord();
	}

	/**
	 * Local factors of the user; empty when the user has no local-factor memory.
	 */
	public List<PeigLocalFactorBaseRecord> getCurrentLfRecord() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		if (memRecord == null) {
			return new ArrayList<>();
		}
		return memRecord.getLFRecord();
	}

	/**
	 * Index of the personal factor (the picture keyboard), Integer.MIN_VALUE when there is none.
	 */
	public int getPersonalFactorIndex() {
		List<PeigLocalFactorBaseRecord> records = getCurrentLfRecord();
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getLocalFactorTechnologyIndex() == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD) {
				return i;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Index of the comfort factor (biometric, BT device or NFC tag), Integer.MIN_VALUE when there is
	 * none.
	 */
	public int getComfortFactorIndex() {
		List<PeigLocalFactorBaseRecord> records = getCurrentLfRecord();
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getLfType() == LocalFactorIndex.COMFORT_FACTOR) {
				return i;
			}
		}
		return Integer.MIN_VALUE;
	}

	public int getReplicaFactorIndex() {
		List<PeigLocalFactorBaseRecord> records = getCurrentLfRecord();
		for (int i = 0; i < records.size(); i++) {
			for (PeigLocalFactorProviderRecord sp : records.get(i).getSpRecordList()) {
				if (sp.getAuthVectorItem() == AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR) {
					return i;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	public boolean isPersonalFactor() {
		return getPersonalFactorIndex() != Integer.MIN_VALUE;
	}

	public boolean isPersonalFactor(char[] spid) {
		int personalFactor = getPersonalFactorIndex();
		return personalFactor != Integer.MIN_VALUE && getCurrentLfRecord().get(personalFactor)
				.getSpRecordIndexBySpid(spid, AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR) != Integer.MIN_VALUE;
	}

	/**
	 * The factor holding a reference of that kind at the AIM spid (personal, comfort or replica
	 * factor, new or not); index Integer.MIN_VALUE when there is none.
	 */
	public PeigLocalFactorIndex getLocalFactorIndexByAuthVector(AuthVectorType authVectorItem, char[] spid) {
		switch (authVectorItem) {
		case AUTH_VECTOR_ITEM_PERSONAL_FACTOR:
		case AUTH_VECTOR_ITEM_NEW_PERSONAL_FACTOR:
			return getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, spid);
		case AUTH_VECTOR_ITEM_COMFORT_FACTOR:
		case AUTH_VECTOR_ITEM_NEW_COMFORT_FACTOR:
			return getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, spid);
		default:
			int replica = getReplicaFactorIndex();
			return new PeigLocalFactorIndex(replica, AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR, PeigObjectParameter.POMP_NONE,
					replica == Integer.MIN_VALUE ? PeigReturnCode.PEIG_RC_ALF : PeigReturnCode.PEIG_RC_OK);
		}
	}

	/**
	 * The factor of the method attribute (POMP_USE_PERSONAL_FACTOR or POMP_USE_COMFORT_FACTOR) of
	 * the user; status ALF and index Integer.MIN_VALUE when there is none. The spid is not needed
	 * to find it: a factor serves every AIM of the user.
	 */
	public PeigLocalFactorIndex getLocalFactorIndexByMethod(PeigObjectParameter methodAttribute, char[] spid) {
		boolean isComfort = methodAttribute == PeigObjectParameter.POMP_USE_COMFORT_FACTOR;
		int localFactor = isComfort ? getComfortFactorIndex() : getPersonalFactorIndex();
		return new PeigLocalFactorIndex(localFactor,
				isComfort ? AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR : AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR,
				methodAttribute, localFactor == Integer.MIN_VALUE ? PeigReturnCode.PEIG_RC_ALF : PeigReturnCode.PEIG_RC_OK);
	}

	/**
	 * True when the factor has a reference at some AIM.
	 */
	public boolean isLfReference(PeigLocalFactorIndex lfIndex) {
		return lfIndex.getLocalFactorIndex() != Integer.MIN_VALUE
				&& !getCurrentLfRecord().get(lfIndex.getLocalFactorIndex()).getSpRecordList().isEmpty();
	}

	/**
	 * Reference id of the factor at the AIM spid; with isNew the next free id when there is none,
	 * else Integer.MIN_VALUE.
	 */
	public int getReferenceId(int localFactor, char[] spid, boolean isNew) {
		int referenceId = Integer.MIN_VALUE;
		PeigLocalFactorBaseRecord record = getCurrentLfRecord().get(localFactor);
		for (PeigLocalFactorProviderRecord sp : record.getSpRecordList()) {
			if (PeigCoreMath.isSpidEqual(sp.getSpid(), spid)) {
				referenceId = sp.getReferenceId();
			}
		}
		return referenceId == Integer.MIN_VALUE && isNew ? nextReferenceId(record) : referenceId;
	}

	/** The next free reference id of the factor: one above the highest one it has. */
	static int nextReferenceId(PeigLocalFactorBaseRecord record) {
		int next = 0;
		for (PeigLocalFactorProviderRecord sp : record.getSpRecordList()) {
			next = Math.max(next, sp.getReferenceId() + 1);
		}
		return next;
	}

	public PeigLocalFactorTemporaryBaseRecord getTmpComfortFactorRecord() {
		return tmpComfortFactorRecord;
	}

	/**
	 * The comfort-factor change the AIM of the engine has not had yet: a record
	 * POM_CREATE_COMFORT_FACTOR_REFERENCE with the new reference as auth-vector item
	 * AUTH_VECTOR_ITEM_NEW_COMFORT_FACTOR, or POM_REMOVE_COMFORT_FACTOR_REFERENCE once the comfort
	 * factor is removed; null when there is nothing to hand over.
	 */
	public PeigCoreActionRecord getLfConfirmation() {
		char[] spid = getEngine().getSpid();
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		if (spid == null || memRecord == null) {
			return null;
		}
		PeigCoreActionRecord record = new PeigCoreActionRecord();
		record.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
		PeigLocalFactorProviderRecord sp = comfortSp(spid);
		if (sp != null && sp.getNewReferenceTimeStamp() != Integer.MIN_VALUE) {
			record.setAction(PeigObjectMethod.POM_CREATE_COMFORT_FACTOR_REFERENCE);
			byte[] tmpReference = getTmpReference(sp);
			if (tmpReference == null) {
				return null;
			}
			prepareLfVerification(getEngine(), AuthVectorType.AUTH_VECTOR_ITEM_NEW_COMFORT_FACTOR, tmpReference, sp.getReferenceId());
		} else if (memRecord.isRemovedComfortFactor(spid)) {
			record.setAction(PeigObjectMethod.POM_REMOVE_COMFORT_FACTOR_REFERENCE);
		} else {
			return null;
		}
		// the factor it concerns: a record of header parameters alone is dropped by addActionOutputRecord
		record.addActionParameter(PeigObjectParameter.POMP_VERIFY_LF_AUTH_VECTOR_ITEM, AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR.getValue());
		Log.d(TAG, "getLfConfirmation " + record.getAction());
		confirmationSpid = spid;
		return record;
	}

	/** The comfort factor's reference at the AIM spid, null when there is none. */
	private PeigLocalFactorProviderRecord comfortSp(char[] spid) {
		int comfortFactor = getComfortFactorIndex();
		return comfortFactor == Integer.MIN_VALUE ? null
				: getCurrentLfRecord().get(comfortFactor).getSpRecordBySpid(spid, AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR);
	}

	/**
	 * The new comfort-factor reference value, kept open until the AIM has it: the reference under
	 * the device secret of the comfort factor.
	 */
	private byte[] getTmpReference(PeigLocalFactorProviderRecord sp) {
		try {
			return open(getCurrentLfRecord().get(getComfortFactorIndex()), getControl().getDeviceSecret(), sp.getReferenceAuthValue());
		} catch (Exception e) {
			Log.d(TAG, "getTmpReference " + e);
			return null;
		}
	}

	/**
	 * The item of the auth vector the AIM compares with its reference: type, value and the
	 * reference id as secondary index.
	 */
	public void prepareLfVerification(PeigCoreEngine engine, AuthVectorType authVectorItem, byte[] referenceValue,
			int referenceId) {
		PeigCoreAuthVector item = new PeigCoreAuthVector();
		item.setType(authVectorItem);
		item.setAuthValue(referenceValue);
		item.setSecondaryIndex(referenceId);
		engine.addInputAuthVector(item);
	}

	/**
	 * End of a transaction that went through: references the AIM of the record did not confirm
	 * are dropped, a comfort-factor change handed over by getLfConfirmation counts as done, the
	 * store is written and the factors changed go to the replicas.
	 */
	public void finalLfUpdate(PeigCoreIdRecord actIdRecord) throws Exception {
		if (getCurrentLfRecord().isEmpty() || actIdRecord == null) {
			return;
		}
		int personalFactor = getPersonalFactorIndex();
		if (personalFactor != Integer.MIN_VALUE) {
			PeigLocalFactorBaseRecord record = getCurrentLfRecord().get(personalFactor);
			int sp = record.getSpRecordIndexBySpid(actIdRecord.getSpid(), AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR);
			if (sp != Integer.MIN_VALUE && record.getSpRecord(sp).getNewReferenceTimeStamp() != Integer.MIN_VALUE) {
				record.getSpRecordList().remove(sp);
			}
		}
		if (confirmationSpid != null && PeigCoreMath.isSpidEqual(confirmationSpid, actIdRecord.getSpid())) {
			PeigLocalFactorProviderRecord sp = comfortSp(confirmationSpid);
			if (sp != null) {
				sp.setNewReferenceTimeStamp(Integer.MIN_VALUE);
			}
			getLfMemRecord().setRemovedComfortFactor(confirmationSpid, false);
			confirmationSpid = null;
		}
		syncStore();
		getSynchro().synchronizeChangedLf(getEngine());
	}

	/**
	 * Removes the AIM spid: the AIM is told through a secondary exchange (POM_EXECUTE_AIM_REMOVE,
	 * or its replica variant for the replica's AIM), then its identity record and the references
	 * of the factors there go. OK, or USP when the PEIG has no identity at that AIM.
	 */
	public PeigReturnCode removeTheAim(char[] spid) throws Exception {
		PeigCoreIdRecord idRecord = findRecord(spid);
		if (idRecord == null) {
			return PeigReturnCode.PEIG_RC_USP;
		}
		getEngine().getExtObject0().doOneAimRemove(getEngine(), idRecord, now(), Long.toHexString(now()).toCharArray(),
				getReplicaAimSpid() != null && PeigCoreMath.isSpidEqual(getReplicaAimSpid(), spid));
		idRecord.deleteIdRecordOnly(this);
		syncStore();
		return PeigReturnCode.PEIG_RC_OK;
	}

	/* ------------------------------ revocation ------------------------------ */

	public boolean isLfRevocation() {
		return isLfRevocation;
	}

	public void setLfRevocation(boolean isLfRevocation) {
		this.isLfRevocation = isLfRevocation;
	}

	public boolean isPrimaryLfRevocation() {
		return isPrimaryLfRevocation;
	}

	public void setPrimaryLfRevocation(boolean isPrimaryLfRevocation) {
		this.isPrimaryLfRevocation = isPrimaryLfRevocation;
	}

	/**
	 * The revocation happens now (PEIG time in seconds).
	 */
	public void setLfRevocationTimeStamp() {
		getUpdate().setLfRecoveryTimeStamp((int) (now() / 1000));
	}

	/* ------------------------------ buffer and time lock ------------------------------ */

	static long now() {
		return PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis();
	}

	/**
	 * The PEIG management profile of the record (its POM_INIT object), null when it has none.
	 */
	static PeigCoreExtObjectProfile getMgmtProfile(PeigCoreIdRecord idRecord) {
		if (idRecord == null) {
			return null;
		}
		int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, idRecord);
		return xObjectIndex == Integer.MAX_VALUE ? null : idRecord.getExtObjectProfile(xObjectIndex);
	}

	/**
	 * How long (ms) an entered secret of the factor may be used again: the LF buffer time
	 * (seconds) of the profile of the engine's AIM; 0 without one.
	 */
	public long getLocalFactorBufferTime(int localFactor) {
		PeigCoreExtObjectProfile profile = getMgmtProfile(getEngine().getActIdRecord());
		return profile == null ? 0 : profile.getLfBufferTime() * 1000L;
	}

	/**
	 * True when the entered personal factor may be used again in this transaction.
	 */
	public boolean isPfMultiuse() {
		int personalFactor = getPersonalFactorIndex();
		return personalFactor != Integer.MIN_VALUE && MULTIUSE.contains(getCurrentLfRecord().get(personalFactor).getLfId());
	}

	public void setLocalFactorBufferMultiuse(int localFactor) {
		MULTIUSE.add(getCurrentLfRecord().get(localFactor).getLfId());
	}

	public void resetLocalFactorBufferMultiuse(int localFactor) {
		if (localFactor >= 0 && localFactor < getCurrentLfRecord().size()) {
			MULTIUSE.remove(getCurrentLfRecord().get(localFactor).getLfId());
		}
	}

	public void cleanLocalFactorBufferMultiuse() {
		MULTIUSE.clear();
	}

	/**
	 * The secret buffered for the factor if it was entered within bufferTime ms or is multi-use,
	 * else null.
	 */
	byte[] getBufferedSecret(PeigLocalFactorBaseRecord record, long bufferTime) {
		Long time = SECRET_TIME.get(record.getLfId());
		if (time != null && (MULTIUSE.contains(record.getLfId()) || now() - time <= bufferTime)) {
			return SECRET_BUFFER.get(record.getLfId());
		}
		return null;
	}

	void bufferSecret(PeigLocalFactorBaseRecord record, byte[] secret) {
		if (secret == null) {
			SECRET_BUFFER.remove(record.getLfId());
			SECRET_TIME.remove(record.getLfId());
		} else {
			SECRET_BUFFER.put(record.getLfId(), secret);
			SECRET_TIME.put(record.getLfId(), now());
		}
	}

	/**
	 * Time lock of the factor really used last (remaining seconds, 0 when it is not locked).
	 */
	public PeigLocalFactorTimeLock getTimeLock() {
		return new PeigLocalFactorTimeLock(reallyUsedLF == Integer.MIN_VALUE ? 0 : getRemainingLockTime(reallyUsedLF));
	}

	/**
	 * Index of the local factor really used in the last verification.
	 */
	public int getReallyUsedLF() {
		return reallyUsedLF;
	}

	void setReallyUsedLF(int localFactor) {
		reallyUsedLF = localFactor;
	}

	/**
	 * The longer of the two locks becomes the lock of the factor.
	 */
	public void mergeTimeLock(PeigLocalFactorTimeLock timeLock, PeigLocalFactorTimeLock secondaryTimeLock, int reallyUsedLF) {
		int remaining = Math.max(timeLock == null ? 0 : timeLock.getUnlockRemainingTime(),
				secondaryTimeLock == null ? 0 : secondaryTimeLock.getUnlockRemainingTime());
		if (reallyUsedLF != Integer.MIN_VALUE && remaining > 0) {
			getCurrentLfRecord().get(reallyUsedLF).setLockEndTime(now() + remaining * 1000L);
		}
	}

	/**
	 * Remaining seconds of the factor's time lock, 0 when it is not locked.
	 */
	int getRemainingLockTime(int localFactor) {
		long remaining = getCurrentLfRecord().get(localFactor).getLockEndTime() - now();
		return remaining > 0 ? (int) ((remaining + 999) / 1000) : 0;
	}

	/**
	 * A factor is locked for every AIM alike, so both spids give the same answer.
	 */
	public boolean isLfLockedDual(char[] spid, char[] secondarySpid, int localFactor) {
		return getRemainingLockTime(localFactor) > 0;
	}

	public void displayLfIsLocked(char[] spid, int localFactor) {
		getIO().displayLockedLF(new PeigLocalFactorTimeLock(getRemainingLockTime(localFactor)));
	}

	public void displayLfIsLocked(char[] spid, char[] secondarySpid, int localFactor) {
		displayLfIsLocked(spid, localFactor);
	}

	/* ------------------------------ the factor's secret ------------------------------ */

	/**
	 * value under the factor's secret, E_secret(value; lfId) with the local profile's auth-vector
	 * encryption; only the right secret opens it (its HMAC refuses any other).
	 */
	byte[] protect(PeigLocalFactorBaseRecord record, byte[] secret, byte[] value) throws Exception {
		return PeigCoreMath.getLocalEncryptMessage(value, secret, localSecurityProfile.getAuthVectorLocalEncryptionHmacAlgorithm(),
				localSecurityProfile.getAuthVectorLocalEncryptionAlgorithm(), localSecurityProfile.getAuthVectorLocalEncryptionKeyLength(),
				localSecurityProfile.getLocalFactorCoding(), record.getLfId().getBytes(localSecurityProfile.getLocalFactorCoding()));
	}

	byte[] open(PeigLocalFactorBaseRecord record, byte[] secret, byte[] value) throws Exception {
		return PeigCoreMath.getLocalDecryptMessage(value, secret, localSecurityProfile.getAuthVectorLocalEncryptionHmacAlgorithm(),
				localSecurityProfile.getAuthVectorLocalEncryptionAlgorithm(), localSecurityProfile.getAuthVectorLocalEncryptionKeyLength(),
				localSecurityProfile.getLocalFactorCoding(), record.getLfId().getBytes(localSecurityProfile.getLocalFactorCoding()));
	}

	/**
	 * A new random reference value (the auth-vector key length).
	 */
	byte[] newReferenceValue() {
		return PeigCoreMath.getSpareLocalDecryptMessage(localSecurityProfile.getAuthVectorLocalEncryptionKeyLength() / 8);
	}

	/**
	 * True when the secret opens the factor's check.
	 */
	boolean isSecretRight(PeigLocalFactorBaseRecord record, byte[] secret) {
		try {
			open(record, secret, record.getSecretCheck());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The reference value of the factor at the AIM spid opened with the secret; a random value
	 * when the secret is wrong or there is no such reference, so the AIM refuses it.
	 */
	byte[] getReferenceValue(PeigLocalFactorBaseRecord record, PeigLocalFactorProviderRecord sp, byte[] secret) {
		try {
			return open(record, secret, sp.getReferenceAuthValue());
		} catch (Exception e) {
			return newReferenceValue();
		}
	}

	/**
	 * A new factor record of the exchange's secret: lfId random hex, the check under the secret.
	 */
	PeigLocalFactorBaseRecord addLfRecord(PeigLocalFactorExchange exchange, LocalFactorIndex lfType) throws Exception {
		PeigLocalFactorBaseRecord record = new PeigLocalFactorBaseRecord();
		record.setLfId(StringUtils.bytesToHex(PeigCoreMath.getSpareLocalDecryptMessage(localSecurityProfile.getLfInternalPrimaryKeyLength())));
		record.setLfInternalId(exchange.getLfInternalId());
		record.setLfDisplayName(exchange.getLfDisplayName());
		record.setLocalFactorTechnologyIndex(exchange.getLocalFactorTechnologyIndex());
		record.setLfType(lfType);
		record.setSecretCheck(protect(record, exchange.getLocalFactorSecret(), newReferenceValue()));
		newLfMemRecord().getLFRecord().add(record);
		Log.d(TAG, "new local factor " + lfType + " " + record.getLfId());
		return record;
	}

	/* ------------------------------ home AIM ------------------------------ */

	public boolean isHomeAim() {
		return getMyHomeAimSpid() != null;
	}

	/**
	 * True when this PEIG's home AIM is also the AIM of its replica.
	 */
	public boolean isHomeAimReplica() {
		return isHomeAim() && getReplicaAimSpid() != null && isMyHomeAim(getReplicaAimSpid());
	}

	/**
	 * False while there is no home AIM.
	 */
	public boolean isMyHomeAim(char[] spid) {
		char[] homeAimSpid = getMyHomeAimSpid();
		return homeAimSpid != null && PeigCoreMath.isSpidEqual(homeAimSpid, spid);
	}

	/**
	 * Null while there is no home AIM; so are the two URLs below.
	 */
	public char[] getMyHomeAimSpid() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		return memRecord == null ? null : memRecord.getHomeAimSpid();
	}

	public String getMyHomeAimR3Url() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		return memRecord == null ? null : memRecord.getHomeAimR3Url();
	}

	public String getMyHomeAimGuiUrl() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		return memRecord == null ? null : memRecord.getHomeAimGuiUrl();
	}

	/**
	 * The AIM of the record becomes the home AIM when there is none yet and either its security
	 * profile asks for it (HOME_AIM_MODE_ACTIVE) or its action names it
	 * (POMP_SYNC_PEIG_MAP_HOME_AIM_SPID).
	 */
	public void setMyHomeAim(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		if (isHomeAim()) {
			return;
		}
		boolean isNamed = engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID)
				&& PeigCoreMath.isSpidEqual(actIdRecord.getSpid(),
						engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID));
		if (isNamed || actIdRecord.getSecurityProfile().getHomeAimMode() == HomeAimMode.HOME_AIM_MODE_ACTIVE) {
			setMyHomeAim(actIdRecord.getSpid(), actIdRecord.getAimUrl());
		}
	}

	/**
	 * Makes the AIM spid (R3 URL aimUrl) the home AIM; a GUI URL received before
	 * (setNewMyHomeAimGuiUrl) becomes its GUI URL.
	 */
	public void setMyHomeAim(char[] spid, String aimUrl) {
		PeigLocalFactorMemRecord memRecord = newLfMemRecord();
		memRecord.setHomeAimSpid(spid);
		memRecord.setHomeAimR3Url(aimUrl);
		if (newHomeAimGuiUrl != null) {
			memRecord.setHomeAimGuiUrl(newHomeAimGuiUrl);
		}
	}

	public void setMyHomeAimGuiUrl(String url) {
		getLfMemRecord().setHomeAimGuiUrl(url);
	}

	/**
	 * Keeps the GUI URL of an incoming security profile for the next setMyHomeAim.
	 */
	public void setNewMyHomeAimGuiUrl(String url) {
		newHomeAimGuiUrl = url;
	}

	public void resetMyHomeAim() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		if (memRecord != null) {
			memRecord.setHomeAimSpid(null);
			memRecord.setHomeAimR3Url(null);
			memRecord.setHomeAimGuiUrl(null);
		}
	}

	/**
	 * The AIM of the record becomes the home AIM and the AIM of the replica.
	 */
	public void setReplicaHomeAim(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		setMyHomeAim(actIdRecord.getSpid(), actIdRecord.getAimUrl());
		setReplicaAimSpid(actIdRecord.getSpid(), ReplicaType.REPLICA_TYPE_LOCAL_SECONDARY_PEIG);
	}

	/* ------------------------------ replica ------------------------------ */

	public char[] getReplicaAimSpid() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		return memRecord == null ? null : memRecord.getReplicaAimSpid();
	}

	public ReplicaType getReplicaType() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		return memRecord == null ? ReplicaType.REPLICA_TYPE_UNKNOWN : memRecord.getReplicaType();
	}

	public void setReplicaAimSpid(char[] spid, ReplicaType replicaType) {
		PeigLocalFactorMemRecord memRecord = newLfMemRecord();
		memRecord.setReplicaAimSpid(spid);
		memRecord.setReplicaType(replicaType);
	}

	public void clearReplicaAimSpid() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		if (memRecord != null) {
			memRecord.setReplicaAimSpid(null);
			memRecord.setReplicaType(ReplicaType.REPLICA_TYPE_UNKNOWN);
		}
	}

	/* ------------------------------ PEIG shared secret ------------------------------ */

	public boolean isPeigEncryption() {
		return getCurrentPeigSharedSecret() != null;
	}

	public byte[] getCurrentPeigSharedSecret() {
		return peigSharedSecret;
	}

	public void setCurrentPeigSharedSecret(byte[] secret) {
		peigSharedSecret = secret;
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		if (memRecord != null) {
			memRecord.setPeigSharedSecret(secret);
		}
	}

	public long getCurrentPeigSharedSecretId() {
		return peigSharedSecretId;
	}

	public void setCurrentPeigSharedSecretId(long secretId) {
		peigSharedSecretId = secretId;
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		if (memRecord != null) {
			memRecord.setPeigSharedSecretId(secretId);
		}
	}

	public boolean isCurrentPeigSharedSecretEmpty() {
		return peigSharedSecret == null;
	}

	public void setCurrentDummyPeigSharedSecret() {
		setCurrentPeigSharedSecret(newReferenceValue());
		setCurrentPeigSharedSecretId(Long.MIN_VALUE);
	}

	public void resetPeigSharedSecret() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		peigSharedSecret = memRecord == null ? null : memRecord.getPeigSharedSecret();
		peigSharedSecretId = memRecord == null ? Long.MIN_VALUE : memRecord.getPeigSharedSecretId();
	}

	public void addCurrentPeigSharedSecretArchive(PeigLocalFactorSecretArchiveRecord record) {
		getLfMemRecord().getPeigSharedSecretArchive().add(record);
	}

	public void clearCurrentPeigSharedSecretArchive() {
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
		if (memRecord != null) {
			memRecord.getPeigSharedSecretArchive().clear();
		}
	}
}
