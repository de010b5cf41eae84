package com.dralenia.peig_core;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MapingUtils;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.LocalFactorTechnology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of one external object of an identity. Its profile is the PeigCoreExtObjectProfile at the
 * same index of PeigCoreIdRecord. The setters store the given arrays and the getters hand back
 * those same references.
 */
public class PeigCoreExtObjectRecord implements Serializable, Mapable {
	private static final long serialVersionUID = 3561890471262983547L;

	private char[] objectName = null;
	private String aimUrl = null;
	private byte[] cryptoKey = null;
	private byte[] encryptionPublicKey = null;
	/**
	 * The list is created here, so callers can add to it directly.
	 */
	private List<PeigCoreBrowserVariableRecord> encryptedBrowserVariables = new ArrayList<PeigCoreBrowserVariableRecord>();
	/**
	 * UNKNOWN means no scheduled verification was ever stored.
	 */
	private LocalFactorTechnology sheduledLocalFactorTechnologyIndex = LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_UNKNOWN;
	/**
	 * Long.MAX_VALUE means no schedule.
	 */
	private long sheduledPfVerificationTime = Long.MAX_VALUE;

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("objectName", MapingUtils.asString(objectName));
		mappedObject.add("aimUrl", aimUrl);
		mappedObject.add("cryptoKey", cryptoKey);
		mappedObject.add("encryptionPublicKey", encryptionPublicKey);
		mappedObject.add("encryptedBrowserVariables", encryptedBrowserVariables);
		// The technology is stored by its string value and read back through create.
		mappedObject.add("sheduledLocalFactorTechnologyIndex", sheduledLocalFactorTechnologyIndex.getStringValue());
		mappedObject.add("sheduledPfVerificationTime", sheduledPfVerificationTime);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		// A missing key keeps the field's current value.
		objectName = MapingUtils.asCharArray(mappedObject.getString("objectName", MapingUtils.asString(objectName)));
		aimUrl = mappedObject.getString("aimUrl", aimUrl);
		cryptoKey = mappedObject.getByteArray("cryptoKey", cryptoKey);
		encryptionPublicKey = mappedObject.getByteArray("encryptionPublicKey", encryptionPublicKey);
		encryptedBrowserVariables = mappedObject.getList("encryptedBrowserVariables", PeigCoreBrowserVariableRecord.class, encryptedBrowserVariables);
		sheduledLocalFactorTechnologyIndex = LocalFactorTechnology.create(mappedObject.getString("sheduledLocalFactorTechnologyIndex",
				sheduledLocalFactorTechnologyIndex.getStringValue()));
		sheduledPfVerificationTime = mappedObject.getLong("sheduledPfVerificationTime", sheduledPfVerificationTime);
	}

	public char[] getObjectName() {
		return objectName;
	}

	public void setObjectName(char[] objectName) {
		this.objectName = objectName;
	}

	public void setAimUrl(String aimUrl) {
		this.aimUrl = aimUrl;
	}

	public byte[] getCryptoKey() {
		return cryptoKey;
	}

	public void setCryptoKey(byte[] cryptoKey) {
		this.cryptoKey = cryptoKey;
	}

	public byte[] getEncryptionPublicKey() {
		return encryptionPublicKey;
	}

	public void setEncryptionPublicKey(byte[] encryptionPublicKey) {
		this.encryptionPublicKey = encryptionPublicKey;
	}

	public List<PeigCoreBrowserVariableRecord> getEncryptedBrowserVariables() {
		return encryptedBrowserVariables;
	}

	public LocalFactorTechnology getSheduledLocalFactorTechnologyIndex() {
		return sheduledLocalFactorTechnologyIndex;
	}

	public void setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology sheduledLocalFactorTechnologyIndex) {
		this.sheduledLocalFactorTechnologyIndex = sheduledLocalFactorTechnologyIndex;
	}

	public long getSheduledPfVerificationTime() {
		return sheduledPfVerificationTime;
	}

	public void setSheduledPfVerificationTime(long sheduledPfVerificationTime) {
		this.sheduledPfVerificationTime = sheduledPfVerificationTime;
	}
}
