package com.dralenia.peig_core.local_factor;

import com.dralenia.env.PeigCoreEnv;
import com.dralenia.peig_core.PeigCore;
import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.HomeAimMode;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.enums.ReplicaType;

import java.util.ArrayList;
import java.util.List;

/**
 * The local-factor subsystem of the core: personal, comfort and replica factors of one user, the
 * home AIM, the replica and the PEIG shared secret. The engine holds one instance (field
 * localFactorMain); PeigCorePublic makes one for each local-factor operation of the GUI. The work
 * is split over the helper objects handed out by getControl, getUtils, getUpdate, getSynchro and
 * getReplica.
 */
public class PeigLocalFactorMain {

	static final String NOT_YET = "PeigLocalFactorMain: the local factor";

	/**
	 * Kind of a local factor asked for.
	 */
	public enum LocalFactorIndex {
		COMFORT_FACTOR
	}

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

	public PeigCore newPeigCore() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public PeigLocalSecurityProfile getLocalSecurityProfile() {
		return localSecurityProfile;
	}

	public PeigCoreIdRecord findRecord(char[] spid) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void syncStore() {
		coreEnv.getStore().syncStore();
	}

	/* ------------------------------ local factor records ------------------------------ */

	/**
	 * The user's record in the local-factor memory, null when there is none.
	 */
	private PeigLocalFactorMemRecord getLfMemRecord() {
		if (lfIndex < 0) {
			return null;
		}
		return coreEnv.getStore().getLf().get(lfIndex);
	}

	/**
	 * The user's record in the local-factor memory, made when there is none yet.
	 */
	private PeigLocalFactorMemRecord newLfMemRecord() {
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
			LocalFactorTechnology technology = records.get(i).getLocalFactorTechnologyIndex();
			if (technology != LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD
					&& technology != LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_UNKNOWN) {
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

	public PeigLocalFactorIndex getLocalFactorIndexByAuthVector(AuthVectorType authVectorItem, char[] spid) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public PeigLocalFactorIndex getLocalFactorIndexByMethod(PeigObjectParameter methodAttribute, char[] spid) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public boolean isLfReference(PeigLocalFactorIndex lfIndex) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public int getReferenceId(int localFactor, char[] spid, boolean isNew) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public PeigLocalFactorTemporaryBaseRecord getTmpComfortFactorRecord() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public PeigCoreActionRecord getLfConfirmation() {
		if (getCurrentLfRecord().isEmpty()) {
			return null;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void prepareLfVerification(PeigCoreEngine engine, AuthVectorType authVectorItem, byte[] referenceValue,
			int referenceId) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void finalLfUpdate(PeigCoreIdRecord actIdRecord) throws Exception {
		if (getCurrentLfRecord().isEmpty()) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public PeigReturnCode removeTheAim(char[] spid) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ revocation ------------------------------ */

	public boolean isLfRevocation() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void setLfRevocation(boolean isLfRevocation) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public boolean isPrimaryLfRevocation() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void setPrimaryLfRevocation(boolean isPrimaryLfRevocation) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void setLfRevocationTimeStamp() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ buffer and time lock ------------------------------ */

	public long getLocalFactorBufferTime(int localFactor) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public boolean isPfMultiuse() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void setLocalFactorBufferMultiuse(int localFactor) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void resetLocalFactorBufferMultiuse(int localFactor) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void cleanLocalFactorBufferMultiuse() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public PeigLocalFactorTimeLock getTimeLock() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/**
	 * Index of the local factor really used in the last verification.
	 */
	public int getReallyUsedLF() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void mergeTimeLock(PeigLocalFactorTimeLock timeLock, PeigLocalFactorTimeLock secondaryTimeLock, int reallyUsedLF) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public boolean isLfLockedDual(char[] spid, char[] secondarySpid, int localFactor) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void displayLfIsLocked(char[] spid, int localFactor) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void displayLfIsLocked(char[] spid, char[] secondarySpid, int localFactor) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ home AIM ------------------------------ */

	public boolean isHomeAim() {
		return getMyHomeAimSpid() != null;
	}

	public boolean isHomeAimReplica() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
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
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void setReplicaHomeAim(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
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
		PeigLocalFactorMemRecord memRecord = getLfMemRecord();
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
		setCurrentPeigSharedSecret(PeigCoreMath.getSpareLocalDecryptMessage(localSecurityProfile.getAuthVectorLocalEncryptionKeyLength() / 8));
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
