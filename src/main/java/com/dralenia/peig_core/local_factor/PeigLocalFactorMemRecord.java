/*
 * Holds one user's local-factor state: the home AIM, the factor list, the replica AIM and its
 * kind, the PEIG shared secret with its archive, comfort-factor removals still pending at AIMs,
 * and the last personal-factor recovery time. map writes each field under its own key and unmap
 * reads it back under the same key, so renaming a key in one method means renaming it in the
 * other. Getters return the stored arrays and lists themselves, not copies, so callers such as
 * PeigLocalFactorUpdate.updateLf change the record in place.
 */
package com.dralenia.peig_core.local_factor;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MapingUtils;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.ReplicaType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Local-factor memory of one user, stored in the PEIG file (list lfMemRecord of PeigSaveLoad).
 */
public class PeigLocalFactorMemRecord implements Serializable, Mapable {
	private static final long serialVersionUID = 6930424411645203218L;

	private int userId;
	private String homeAimR3Url;
	/**
	 * SPID of the home AIM, null while there is none.
	 */
	private char[] homeAimSpid;
	private String homeAimGuiUrl;
	/**
	 * Starts empty, not null. unmap replaces this list with a new object, so a list taken from
	 * getLFRecord before unmap no longer belongs to the record afterwards.
	 */
	private List<PeigLocalFactorBaseRecord> lfRecord = new ArrayList<>();
	/**
	 * AIM holding the replica of this PEIG's factors and the kind of replica, null / UNKNOWN while
	 * there is none.
	 */
	private char[] replicaAimSpid;
	private ReplicaType replicaType = ReplicaType.REPLICA_TYPE_UNKNOWN;
	/**
	 * PEIG shared secret of the replicas, its id (Long.MIN_VALUE: none) and the secrets it replaced.
	 */
	private byte[] peigSharedSecret;
	private long peigSharedSecretId = Long.MIN_VALUE;
	/**
	 * PeigLocalFactorUpdate.doPeigDecryption searches this list by secretId when an incoming
	 * record names a secret other than the current one.
	 */
	private List<PeigLocalFactorSecretArchiveRecord> peigSharedSecretArchive = new ArrayList<>();
	/**
	 * AIMs (spids) still to be told that the comfort factor is gone.
	 */
	private List<String> removedComfortFactorSpids = new ArrayList<>();
	/**
	 * PEIG time (seconds) of the last recovery of the personal factor, Integer.MIN_VALUE: none.
	 */
	private int lfRecoveryTimeStamp = Integer.MIN_VALUE;

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("userId", userId);
		mappedObject.add("homeAimR3Url", homeAimR3Url);
		mappedObject.add("homeAimSpid", MapingUtils.asString(homeAimSpid));
		mappedObject.add("homeAimGuiUrl", homeAimGuiUrl);
		mappedObject.add("lfRecord", lfRecord);
		mappedObject.add("replicaAimSpid", MapingUtils.asString(replicaAimSpid));
		// The enum is stored as its string value and rebuilt with ReplicaType.create in unmap.
		mappedObject.add("replicaType", replicaType.getValue());
		mappedObject.add("peigSharedSecret", peigSharedSecret);
		mappedObject.add("peigSharedSecretId", peigSharedSecretId);
		mappedObject.add("peigSharedSecretArchive", peigSharedSecretArchive);
		// The list is flattened to one comma-joined string: ["S1","S2"] becomes "S1,S2", and an
		// empty list becomes "".
		mappedObject.add("removedComfortFactorSpids", String.join(",", removedComfortFactorSpids));
		mappedObject.add("lfRecoveryTimeStamp", lfRecoveryTimeStamp);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		userId = mappedObject.getInt("userId", userId);
		homeAimR3Url = mappedObject.getString("homeAimR3Url", homeAimR3Url);
		// Each read passes the field's present value as the second argument, so a key missing from
		// the map can leave the field as it was before unmap.
		homeAimSpid = MapingUtils.asCharArray(mappedObject.getString("homeAimSpid", MapingUtils.asString(homeAimSpid)));
		homeAimGuiUrl = mappedObject.getString("homeAimGuiUrl", homeAimGuiUrl);
		lfRecord = mappedObject.getList("lfRecord", PeigLocalFactorBaseRecord.class, lfRecord);
		replicaAimSpid = MapingUtils.asCharArray(mappedObject.getString("replicaAimSpid", MapingUtils.asString(replicaAimSpid)));
		replicaType = ReplicaType.create(mappedObject.getString("replicaType", replicaType.getValue()));
		peigSharedSecret = mappedObject.getByteArray("peigSharedSecret", peigSharedSecret);
		peigSharedSecretId = mappedObject.getLong("peigSharedSecretId", peigSharedSecretId);
		peigSharedSecretArchive = mappedObject.getList("peigSharedSecretArchive", PeigLocalFactorSecretArchiveRecord.class,
				peigSharedSecretArchive);
		// Unlike the other keys, this one falls back to "" and the list is rebuilt from scratch.
		// "S1,S2" splits into S1 and S2, while "" splits into a single empty piece, which the
		// check below drops, giving an empty list. Only spids without a comma come back unchanged.
		String removed = mappedObject.getString("removedComfortFactorSpids", "");
		removedComfortFactorSpids = new ArrayList<>();
		for (String spid : removed.split(",")) {
			if (!spid.isEmpty()) {
				removedComfortFactorSpids.add(spid);
			}
		}
		lfRecoveryTimeStamp = mappedObject.getInt("lfRecoveryTimeStamp", lfRecoveryTimeStamp);
	}

	/**
	 * Compares by String content because char[] equality is identity. spid must not be null.
	 */
	public boolean isRemovedComfortFactor(char[] spid) {
		return removedComfortFactorSpids.contains(new String(spid));
	}

	/**
	 * Removing first keeps at most one entry for the spid from this method and moves a spid
	 * flagged again to the end. With isRemoved false, the call only clears the flag.
	 */
	public void setRemovedComfortFactor(char[] spid, boolean isRemoved) {
		removedComfortFactorSpids.remove(new String(spid));
		if (isRemoved) {
			removedComfortFactorSpids.add(new String(spid));
		}
	}

	public int getLfRecoveryTimeStamp() {
		return lfRecoveryTimeStamp;
	}

	public void setLfRecoveryTimeStamp(int lfRecoveryTimeStamp) {
		this.lfRecoveryTimeStamp = lfRecoveryTimeStamp;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getHomeAimR3Url() {
		return homeAimR3Url;
	}

	public void setHomeAimR3Url(String homeAimR3Url) {
		this.homeAimR3Url = homeAimR3Url;
	}

	public char[] getHomeAimSpid() {
		return homeAimSpid;
	}

	public void setHomeAimSpid(char[] homeAimSpid) {
		this.homeAimSpid = homeAimSpid;
	}

	public String getHomeAimGuiUrl() {
		return homeAimGuiUrl;
	}

	public void setHomeAimGuiUrl(String homeAimGuiUrl) {
		this.homeAimGuiUrl = homeAimGuiUrl;
	}

	/**
	 * Returns the stored list itself. There is no setter, so factors are added and removed through
	 * this list.
	 */
	public List<PeigLocalFactorBaseRecord> getLFRecord() {
		return lfRecord;
	}

	public char[] getReplicaAimSpid() {
		return replicaAimSpid;
	}

	public void setReplicaAimSpid(char[] replicaAimSpid) {
		this.replicaAimSpid = replicaAimSpid;
	}

	public ReplicaType getReplicaType() {
		return replicaType;
	}

	public void setReplicaType(ReplicaType replicaType) {
		this.replicaType = replicaType;
	}

	public byte[] getPeigSharedSecret() {
		return peigSharedSecret;
	}

	public void setPeigSharedSecret(byte[] peigSharedSecret) {
		this.peigSharedSecret = peigSharedSecret;
	}

	public long getPeigSharedSecretId() {
		return peigSharedSecretId;
	}

	public void setPeigSharedSecretId(long peigSharedSecretId) {
		this.peigSharedSecretId = peigSharedSecretId;
	}

	public List<PeigLocalFactorSecretArchiveRecord> getPeigSharedSecretArchive() {
		return peigSharedSecretArchive;
	}
}
