package com.dralenia.peig_core.local_factor;

/**
 * Security settings of the local factors: password rules of the picture keyboard and the
 * algorithms of the local encryption. The defaults follow the values of env/PEIG_buildParams and
 * PeigCoreConstants (digest "SHA-256", random string length 8, local encryption key length 128,
 * coding "UTF-8").
 */
public class PeigLocalSecurityProfile {

	/**
	 * Minimum number of pictures of a new picture password.
	 */
	private int localFactorMinPwdLength = 4;
	/**
	 * Maximum number of pictures of a picture password; 0 would disable every picture.
	 */
	private int localFactorMaxPwdLength = 16;
	/**
	 * A picture cannot be chosen again once it fills this many last choices; 0 never blocks.
	 */
	private int localFactorPwdRepeatDisabled = 2;
	private String localFactorBluetoothHelperHashMethod = "SHA-256";
	private int lfInternalPrimaryKeyLength = 8;
	private String localEncryptionAlgorithm = "AES/CBC/PKCS5Padding";
	private String authVectorLocalEncryptionAlgorithm = "AES/CBC/NoPadding";
	private String authVectorLocalHwEncryptionAlgorithm = "AES/CBC/NoPadding";
	private String authVectorLocalEncryptionHmacAlgorithm = "HmacSHA256";
	private int authVectorLocalEncryptionKeyLength = 128;
	private String localFactorCoding = "UTF-8";

	public int getLocalFactorMinPwdLength() {
		return localFactorMinPwdLength;
	}

	public void setLocalFactorMinPwdLength(int localFactorMinPwdLength) {
		this.localFactorMinPwdLength = localFactorMinPwdLength;
	}

	public int getLocalFactorMaxPwdLength() {
		return localFactorMaxPwdLength;
	}

	public int getLocalFactorPwdRepeatDisabled() {
		return localFactorPwdRepeatDisabled;
	}

	public void setLocalFactorPwdRepeatDisabled(int localFactorPwdRepeatDisabled) {
		this.localFactorPwdRepeatDisabled = localFactorPwdRepeatDisabled;
	}

	public String getLocalFactorBluetoothHelperHashMethod() {
		return localFactorBluetoothHelperHashMethod;
	}

	public int getLfInternalPrimaryKeyLength() {
		return lfInternalPrimaryKeyLength;
	}

	public String getLocalEncryptionAlgorithm() {
		return localEncryptionAlgorithm;
	}

	public String getAuthVectorLocalEncryptionAlgorithm() {
		return authVectorLocalEncryptionAlgorithm;
	}

	public String getAuthVectorLocalHwEncryptionAlgorithm() {
		return authVectorLocalHwEncryptionAlgorithm;
	}

	public String getAuthVectorLocalEncryptionHmacAlgorithm() {
		return authVectorLocalEncryptionHmacAlgorithm;
	}

	public int getAuthVectorLocalEncryptionKeyLength() {
		return authVectorLocalEncryptionKeyLength;
	}

	public String getLocalFactorCoding() {
		return localFactorCoding;
	}
}
