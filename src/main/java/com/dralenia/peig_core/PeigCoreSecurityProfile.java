/*
 * Holds one identity's security parameters as plain fields and converts them to and from a
 * MappedObject for storage. map writes all seventeen fields, each under a key equal to its field
 * name and each enum as its text. unmap reads the same keys back and keeps the current value where
 * a key is missing, so unmapping into a new object leaves the field initializers as defaults.
 * Apart from incrementValidityCount, every other method only gets or sets one field and checks no
 * range.
 */
package com.dralenia.peig_core;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.HomeAimMode;

import java.io.Serializable;

/**
 * Security profile of an identity: the authentication protocol, key and identifier lengths,
 * algorithms and the validity limits of the UID. The local values come from PEIG_buildParams
 * through PeigUserWorkflow.getSecurityParameters, the AIM's through
 * PeigCoreR5Convertor_ref.doPeigSecurityProfile; PeigCoreMath merges both. Stored in
 * PeigCoreIdRecord under "sProf".
 */
public class PeigCoreSecurityProfile implements Serializable, Mapable {
	/**
	 * The fixed value keeps Java serialization of stored instances matching across compatible
	 * field changes; changing it makes streams written before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2938457115640327741L;

	/**
	 * Starts as AP_UNKNOWN rather than null because map and unmap call getValue on it, so a null
	 * passed to setMethodIndex would make both throw a NullPointerException.
	 */
	private APTypeName methodIndex = APTypeName.AP_UNKNOWN;
	/**
	 * Validity of the UID; PeigCoreMath.getAbsoluteTimeSecurityParameters turns it into an
	 * absolute time.
	 */
	private long validityTime = 0;
	/**
	 * Raised one at a time by incrementValidityCount and otherwise only replaced through
	 * setValidityCount or unmap.
	 */
	private int validityCount = 0;
	private long orangeTime = 0;
	private int orangeCount = 0;
	/**
	 * The lengths and the key size stay 0 until a setter or unmap fills them, so a new profile
	 * maps them as 0.
	 */
	private int authKeyLength = 0;
	private int secretInfoLength = 0;
	private int randomStringLength = 0;
	private int identificatorLength = 0;
	private int anticopyVectorLength = 0;
	private int asymetricKeySize = 0;
	/**
	 * The three algorithm names start null and are written to the mapped object as they are, with
	 * no check of their content.
	 */
	private String asymetricKeyAlgorithm = null;
	private String cipherTransformation = null;
	private String hashAlgorithm = null;
	/**
	 * Charset of every String/byte conversion of the action parameters, so it starts as the
	 * implicit coding of the core.
	 */
	private String signatureCodingName = PeigCoreConstants.PEIG_IMPLICIT_CODING;
	/**
	 * Same rule as methodIndex: it is never null by default, and map and unmap call getValue on
	 * it.
	 */
	private HomeAimMode homeAimMode = HomeAimMode.HOME_AIM_MODE_UNKNOWN;
	private String homeAimGuiUrl = null;

	/**
	 * Each key string is the stored name. Renaming one leaves records written earlier without that
	 * key, so unmap keeps the field's current value for it.
	 */
	@Override
	public void map(MappedObject mappedObject) {
		// The enums are stored by their string value and read back through create.
		mappedObject.add("methodIndex", methodIndex.getValue());
		mappedObject.add("validityTime", validityTime);
		mappedObject.add("validityCount", validityCount);
		mappedObject.add("orangeTime", orangeTime);
		mappedObject.add("orangeCount", orangeCount);
		mappedObject.add("authKeyLength", authKeyLength);
		mappedObject.add("secretInfoLength", secretInfoLength);
		mappedObject.add("randomStringLength", randomStringLength);
		mappedObject.add("identificatorLength", identificatorLength);
		mappedObject.add("anticopyVectorLength", anticopyVectorLength);
		mappedObject.add("asymetricKeySize", asymetricKeySize);
		mappedObject.add("asymetricKeyAlgorithm", asymetricKeyAlgorithm);
		mappedObject.add("cipherTransformation", cipherTransformation);
		mappedObject.add("hashAlgorithm", hashAlgorithm);
		mappedObject.add("signatureCodingName", signatureCodingName);
		mappedObject.add("homeAimMode", homeAimMode.getValue());
		mappedObject.add("homeAimGuiUrl", homeAimGuiUrl);
	}

	/**
	 * The enum fields are read through create, with the current constant's text as the default. A
	 * missing key therefore keeps the constant, and "ap_6_ukp3" gives AP_6_UKP3 because matching
	 * ignores case. Unmatched text gives AP_UNKNOWN, or HOME_AIM_MODE_UNKNOWN for homeAimMode,
	 * instead of the old value.
	 */
	@Override
	public void unmap(MappedObject mappedObject) {
		// A missing key keeps the field's current value.
		methodIndex = APTypeName.create(mappedObject.getString("methodIndex", methodIndex.getValue()));
		// Each field is read with the accessor matching how map wrote it: getLong for the two time
		// fields, getInt for the counts, lengths and key size, and getString for the text fields.
		validityTime = mappedObject.getLong("validityTime", validityTime);
		validityCount = mappedObject.getInt("validityCount", validityCount);
		orangeTime = mappedObject.getLong("orangeTime", orangeTime);
		orangeCount = mappedObject.getInt("orangeCount", orangeCount);
		authKeyLength = mappedObject.getInt("authKeyLength", authKeyLength);
		secretInfoLength = mappedObject.getInt("secretInfoLength", secretInfoLength);
		randomStringLength = mappedObject.getInt("randomStringLength", randomStringLength);
		identificatorLength = mappedObject.getInt("identificatorLength", identificatorLength);
		anticopyVectorLength = mappedObject.getInt("anticopyVectorLength", anticopyVectorLength);
		asymetricKeySize = mappedObject.getInt("asymetricKeySize", asymetricKeySize);
		asymetricKeyAlgorithm = mappedObject.getString("asymetricKeyAlgorithm", asymetricKeyAlgorithm);
		cipherTransformation = mappedObject.getString("cipherTransformation", cipherTransformation);
		hashAlgorithm = mappedObject.getString("hashAlgorithm", hashAlgorithm);
		// When a fresh object is unmapped, a missing key here keeps PEIG_IMPLICIT_CODING from the
		// initializer.
		signatureCodingName = mappedObject.getString("signatureCodingName", signatureCodingName);
		homeAimMode = HomeAimMode.create(mappedObject.getString("homeAimMode", homeAimMode.getValue()));
		homeAimGuiUrl = mappedObject.getString("homeAimGuiUrl", homeAimGuiUrl);
	}

	public APTypeName getMethodIndex() {
		return methodIndex;
	}

	public void setMethodIndex(APTypeName methodIndex) {
		this.methodIndex = methodIndex;
	}

	public long getValidityTime() {
		return validityTime;
	}

	public void setValidityTime(long validityTime) {
		this.validityTime = validityTime;
	}

	public int getValidityCount() {
		return validityCount;
	}

	/**
	 * The value is stored as given; keeping it below Integer.MAX_VALUE before
	 * incrementValidityCount is the caller's job.
	 */
	public void setValidityCount(int validityCount) {
		this.validityCount = validityCount;
	}

	/**
	 * PeigCoreMemory calls this only below Integer.MAX_VALUE, so the count never wraps.
	 */
	public void incrementValidityCount() {
		validityCount++;
	}

	public long getOrangeTime() {
		return orangeTime;
	}

	public void setOrangeTime(long orangeTime) {
		this.orangeTime = orangeTime;
	}

	public int getOrangeCount() {
		return orangeCount;
	}

	public void setOrangeCount(int orangeCount) {
		this.orangeCount = orangeCount;
	}

	public int getAuthKeyLength() {
		return authKeyLength;
	}

	public void setAuthKeyLength(int authKeyLength) {
		this.authKeyLength = authKeyLength;
	}

	public int getSecretInfoLength() {
		return secretInfoLength;
	}

	public void setSecretInfoLength(int secretInfoLength) {
		this.secretInfoLength = secretInfoLength;
	}

	public int getRandomStringLength() {
		return randomStringLength;
	}

	public void setRandomStringLength(int randomStringLength) {
		this.randomStringLength = randomStringLength;
	}

	public int getIdentificatorLength() {
		return identificatorLength;
	}

	public void setIdentificatorLength(int identificatorLength) {
		this.identificatorLength = identificatorLength;
	}

	public int getAnticopyVectorLength() {
		return anticopyVectorLength;
	}

	public void setAnticopyVectorLength(int anticopyVectorLength) {
		this.anticopyVectorLength = anticopyVectorLength;
	}

	public int getAsymetricKeySize() {
		return asymetricKeySize;
	}

	public void setAsymetricKeySize(int asymetricKeySize) {
		this.asymetricKeySize = asymetricKeySize;
	}

	public String getAsymetricKeyAlgorithm() {
		return asymetricKeyAlgorithm;
	}

	public void setAsymetricKeyAlgorithm(String asymetricKeyAlgorithm) {
		this.asymetricKeyAlgorithm = asymetricKeyAlgorithm;
	}

	public String getCipherTransformation() {
		return cipherTransformation;
	}

	public void setCipherTransformation(String cipherTransformation) {
		this.cipherTransformation = cipherTransformation;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public String getSignatureCodingName() {
		return signatureCodingName;
	}

	public void setSignatureCodingName(String signatureCodingName) {
		this.signatureCodingName = signatureCodingName;
	}

	public HomeAimMode getHomeAimMode() {
		return homeAimMode;
	}

	public void setHomeAimMode(HomeAimMode homeAimMode) {
		this.homeAimMode = homeAimMode;
	}

	public String getHomeAimGuiUrl() {
		return homeAimGuiUrl;
	}

	public void setHomeAimGuiUrl(String homeAimGuiUrl) {
		this.homeAimGuiUrl = homeAimGuiUrl;
	}
}
