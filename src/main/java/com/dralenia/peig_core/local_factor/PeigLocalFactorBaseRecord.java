package com.dralenia.peig_core.local_factor;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.LocalFactorTechnology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One local factor (picture keyboard, biometric, BT device, NFC tag) with its references at the
 * AIMs. alternativeLf is the index of the factor standing in for this one, Integer.MIN_VALUE when
 * there is none.
 */
public class PeigLocalFactorBaseRecord implements Serializable, Mapable {
	private static final long serialVersionUID = -2166034717585316227L;

	private String lfId;
	private String lfInternalId;
	private String lfDisplayName;
	private LocalFactorTechnology localFactorTechnologyIndex = LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_UNKNOWN;
	private int alternativeLf = Integer.MIN_VALUE;
	private long successVerificationTime = 0;
	private List<PeigLocalFactorProviderRecord> spRecordList = new ArrayList<>();
	/**
	 * Kind of the factor (personal, comfort or replica).
	 */
	private PeigLocalFactorMain.LocalFactorIndex lfType = PeigLocalFactorMain.LocalFactorIndex.PERSONAL_FACTOR;
	/**
	 * The protected check of the factor: a random value under the factor's secret
	 * (PeigLocalFactorMain.protect); it opens only with the right secret. The secret itself is
	 * never stored.
	 */
	private byte[] secretCheck;
	/**
	 * Failed entries since the last success, and the end (ms) of the time lock they caused (0:
	 * none).
	 */
	private int failureCount = 0;
	private long lockEndTime = 0;

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("lfId", lfId);
		mappedObject.add("lfInternalId", lfInternalId);
		mappedObject.add("lfDisplayName", lfDisplayName);
		mappedObject.add("localFactorTechnologyIndex", localFactorTechnologyIndex.getStringValue());
		mappedObject.add("alternativeLf", alternativeLf);
		mappedObject.add("successVerificationTime", successVerificationTime);
		mappedObject.add("spRecordList", spRecordList);
		mappedObject.add("lfType", lfType.name());
		mappedObject.add("secretCheck", secretCheck);
		mappedObject.add("failureCount", failureCount);
		mappedObject.add("lockEndTime", lockEndTime);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		lfId = mappedObject.getString("lfId", lfId);
		lfInternalId = mappedObject.getString("lfInternalId", lfInternalId);
		lfDisplayName = mappedObject.getString("lfDisplayName", lfDisplayName);
		localFactorTechnologyIndex = LocalFactorTechnology.create(
				mappedObject.getString("localFactorTechnologyIndex", localFactorTechnologyIndex.getStringValue()));
		alternativeLf = mappedObject.getInt("alternativeLf", alternativeLf);
		successVerificationTime = mappedObject.getLong("successVerificationTime", successVerificationTime);
		spRecordList = mappedObject.getList("spRecordList", PeigLocalFactorProviderRecord.class, spRecordList);
		lfType = PeigLocalFactorMain.LocalFactorIndex.valueOf(mappedObject.getString("lfType", lfType.name()));
		secretCheck = mappedObject.getByteArray("secretCheck", secretCheck);
		failureCount = mappedObject.getInt("failureCount", failureCount);
		lockEndTime = mappedObject.getLong("lockEndTime", lockEndTime);
	}

	public void setLfId(String lfId) {
		this.lfId = lfId;
	}

	public void setLfInternalId(String lfInternalId) {
		this.lfInternalId = lfInternalId;
	}

	public void setLfDisplayName(String lfDisplayName) {
		this.lfDisplayName = lfDisplayName;
	}

	public void setLocalFactorTechnologyIndex(LocalFactorTechnology localFactorTechnologyIndex) {
		this.localFactorTechnologyIndex = localFactorTechnologyIndex;
	}

	public void setAlternativeLf(int alternativeLf) {
		this.alternativeLf = alternativeLf;
	}

	public void setSuccessVerificationTime(long successVerificationTime) {
		this.successVerificationTime = successVerificationTime;
	}

	public PeigLocalFactorMain.LocalFactorIndex getLfType() {
		return lfType;
	}

	public void setLfType(PeigLocalFactorMain.LocalFactorIndex lfType) {
		this.lfType = lfType;
	}

	public byte[] getSecretCheck() {
		return secretCheck;
	}

	public void setSecretCheck(byte[] secretCheck) {
		this.secretCheck = secretCheck;
	}

	public int getFailureCount() {
		return failureCount;
	}

	public void setFailureCount(int failureCount) {
		this.failureCount = failureCount;
	}

	public long getLockEndTime() {
		return lockEndTime;
	}

	public void setLockEndTime(long lockEndTime) {
		this.lockEndTime = lockEndTime;
	}

	public String getLfId() {
		return lfId;
	}

	public String getLfInternalId() {
		return lfInternalId;
	}

	public String getLfDisplayName() {
		return lfDisplayName;
	}

	public LocalFactorTechnology getLocalFactorTechnologyIndex() {
		return localFactorTechnologyIndex;
	}

	public int getAlternativeLf() {
		return alternativeLf;
	}

	public long getSuccessVerificationTime() {
		return successVerificationTime;
	}

	public List<PeigLocalFactorProviderRecord> getSpRecordList() {
		return spRecordList;
	}

	public PeigLocalFactorProviderRecord getSpRecord(int index) {
		return spRecordList.get(index);
	}

	/**
	 * Returns the first reference of the given kind at the AIM spid, null when there is none.
	 */
	public PeigLocalFactorProviderRecord getSpRecordBySpid(char[] spid, AuthVectorType type) {
		int index = getSpRecordIndexBySpid(spid, type);
		if (index == Integer.MIN_VALUE) {
			return null;
		}
		return spRecordList.get(index);
	}

	/**
	 * Returns the index of the first reference of the given kind at the AIM spid, Integer.MIN_VALUE
	 * when there is none.
	 */
	public int getSpRecordIndexBySpid(char[] spid, AuthVectorType type) {
		for (int i = 0; i < spRecordList.size(); i++) {
			PeigLocalFactorProviderRecord record = spRecordList.get(i);
			if (Arrays.equals(record.getSpid(), spid) && record.getAuthVectorItem() == type) {
				return i;
			}
		}
		return Integer.MIN_VALUE;
	}
}
