/*
 * Describes one reference of a local factor at one AIM: the AIM's spid and URL, the kind of
 * factor, and the reference id with its auth value. It also keeps a revoked id and a new-reference
 * time stamp while a change waits for the AIM's confirmation. map and unmap use the same keys, and
 * unmap starts from the no-argument constructor's defaults.
 */
package com.dralenia.peig_core.local_factor;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MapingUtils;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.AuthVectorType;

import java.io.Serializable;

/**
 * Reference of one local factor at one AIM (SPID). Integer.MIN_VALUE marks a missing reference id,
 * revoked id or time stamp.
 */
public class PeigLocalFactorProviderRecord implements Serializable, Mapable {
	private static final long serialVersionUID = 4511702867310926584L;

	private char[] spid;
	private String aimUrl;
	/**
	 * Kind of the reference (personal, comfort or replica factor); the lookups of
	 * PeigLocalFactorBaseRecord select by SPID and this type.
	 */
	private AuthVectorType authVectorItem = AuthVectorType.AUTH_VECTOR_ITEM_UNKNOWN;
	private int referenceId = Integer.MIN_VALUE;
	/**
	 * Holds the previous referenceId during a replica-factor change.
	 * PeigLocalFactorUtils.doRfReferenceChange turns reference id 4 into revoked id 4 and new
	 * reference id 5. confirmRfChangeSuccess later sets this back to Integer.MIN_VALUE.
	 */
	private int revokedRfId = Integer.MIN_VALUE;
	private byte[] referenceAuthValue;
	/**
	 * PeigLocalFactorUtils.confirm treats any value other than Integer.MIN_VALUE as a new
	 * reference the AIM took and marks the factor as new or changed. For a personal factor,
	 * confirm then resets this field.
	 */
	private int newReferenceTimeStamp = Integer.MIN_VALUE;

	public PeigLocalFactorProviderRecord() {
	}

	/**
	 * Leaves revokedRfId, referenceAuthValue and newReferenceTimeStamp at their defaults.
	 * authVectorItem must not be null, because map calls getValue on it.
	 */
	public PeigLocalFactorProviderRecord(char[] spid, String aimUrl, AuthVectorType authVectorItem, int referenceId) {
		this.spid = spid;
		this.aimUrl = aimUrl;
		this.authVectorItem = authVectorItem;
		this.referenceId = referenceId;
	}

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("spid", MapingUtils.asString(spid));
		mappedObject.add("aimUrl", aimUrl);
		mappedObject.add("authVectorItem", authVectorItem.getValue());
		mappedObject.add("referenceId", referenceId);
		mappedObject.add("revokedRfId", revokedRfId);
		mappedObject.add("referenceAuthValue", referenceAuthValue);
		mappedObject.add("newReferenceTimeStamp", newReferenceTimeStamp);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		spid = MapingUtils.asCharArray(mappedObject.getString("spid", MapingUtils.asString(spid)));
		aimUrl = mappedObject.getString("aimUrl", aimUrl);
		authVectorItem = AuthVectorType.create(mappedObject.getString("authVectorItem", authVectorItem.getValue()));
		referenceId = mappedObject.getInt("referenceId", referenceId);
		revokedRfId = mappedObject.getInt("revokedRfId", revokedRfId);
		referenceAuthValue = mappedObject.getByteArray("referenceAuthValue", referenceAuthValue);
		newReferenceTimeStamp = mappedObject.getInt("newReferenceTimeStamp", newReferenceTimeStamp);
	}

	public char[] getSpid() {
		return spid;
	}

	public String getAimUrl() {
		return aimUrl;
	}

	/**
	 * Package-private, so only classes of this package read the kind.
	 */
	AuthVectorType getAuthVectorItem() {
		return authVectorItem;
	}

	public int getReferenceId() {
		return referenceId;
	}

	public int getRevokedRfId() {
		return revokedRfId;
	}

	public byte[] getReferenceAuthValue() {
		return referenceAuthValue;
	}

	public int getNewReferenceTimeStamp() {
		return newReferenceTimeStamp;
	}

	public void setReferenceAuthValue(byte[] referenceAuthValue) {
		this.referenceAuthValue = referenceAuthValue;
	}

	public void setNewReferenceTimeStamp(int newReferenceTimeStamp) {
		this.newReferenceTimeStamp = newReferenceTimeStamp;
	}

	public void setRevokedRfId(int revokedRfId) {
		this.revokedRfId = revokedRfId;
	}

	public void setReferenceId(int referenceId) {
		this.referenceId = referenceId;
	}
}
