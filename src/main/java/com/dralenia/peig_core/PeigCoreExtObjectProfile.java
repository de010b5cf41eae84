/*
 * Stores the settings of one external object and persists them through Mapable. map writes every
 * field under a key equal to its name, and unmap reads each key back, using the field's current
 * value as the fallback. Execute rights live in two parallel lists, SPIDs and methods, which
 * setObjectLocalExecuteRight, clearObjectLocalExecuteRight and unmap change together, so entry i
 * of one pairs with entry i of the other. Callers read the rights by index through the two getters
 * and stop at the null that follows the last SPID. The class is also Serializable under a fixed
 * serialVersionUID.
 */
package com.dralenia.peig_core;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MapingUtils;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile of one external object of an identity: its type, the key and cipher of the object, the
 * local-factor lock and encryption settings, the off-line OTP and hardware-check OTP parameters,
 * the off-line local encryption and the execute rights granted to other SPIDs. Values not sent by
 * the AIM (or set locally) keep their Java defaults. Its data is the PeigCoreExtObjectRecord at
 * the same index of PeigCoreIdRecord.
 */
public class PeigCoreExtObjectProfile implements Serializable, Mapable {
	/**
	 * Kept fixed so that Java serialization keeps matching the class; changing it makes profiles
	 * serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 8406170582914368201L;

	/**
	 * Starts as EOP_TYPE_UNKNOWN and must not be null, because map calls getValue on it.
	 */
	private EOPTypeName extObjectType = EOPTypeName.EOP_TYPE_UNKNOWN;
	/**
	 * The settings below start at zero, null or false; a profile built only with setExtObjectType,
	 * as a new template object is, keeps these values.
	 */
	private String asymetricKeyAlgorithm = null;
	private int asymetricKeySize = 0;
	private String cipherTransformationName = null;
	private String signatureCodingName = null;
	/**
	 * These lock and buffer values are ints that stay 0 until set; this class puts no range on
	 * them.
	 */
	private int lfLockDelay = 0;
	private int lfLockBundleCount = 0;
	private int lfBufferTime = 0;
	private boolean localFactorBufferRefreshEnabled = false;
	private String localFactorCoding = null;
	private String localFactorEncryptionAlgorithm = null;
	private int localFactorEncryptionKeyLength = 0;
	private String localFactorHmacAlgorithm = null;
	/**
	 * The off-line OTP fields and the hardware-check OTP fields below are two separate sets of the
	 * same shape: digit count, truncation offset, checksum flag and character count.
	 */
	private int offLineOTPdigitsNumber = 0;
	private int offLineOTPtruncationOffset = 0;
	/**
	 * A long, mapped with getLong; its setter takes an int, which Java widens.
	 */
	private long offLineOTPtimeStepLength = 0;
	private boolean offLineOTPaddChecksum = false;
	private int offLineOTPcharNumber = 0;
	private boolean offLineChallengeOtpEnabled = false;
	private boolean offLineGuiOtpEnabled = false;
	private String offLineReferenceHmacAlgorithmName = null;
	private String offLineReferenceCodingName = null;
	private String offLineLocalEncryptionAlgorithm = null;
	private int offLineLocalEncryptionKeyLength = 0;
	private String offLineTransactionTemplate = null;
	private int offLineHardwareCheckOTPdigitsNumber = 0;
	private int offLineHardwareCheckOTPtruncationOffset = 0;
	private boolean offLineHardwareCheckOTPaddChecksum = false;
	private int offLineHardwareCheckOTPcharNumber = 0;
	/**
	 * Execute rights as two parallel lists: entry i grants method executeRightMethods[i] to the
	 * SPID (or local index) executeRightSpids[i].
	 */
	private List<char[]> executeRightSpids = new ArrayList<char[]>();
	/**
	 * Must hold one method per SPID in executeRightSpids, since map reads both lists at the same
	 * position.
	 */
	private List<PeigObjectMethod> executeRightMethods = new ArrayList<PeigObjectMethod>();

	@Override
	public void map(MappedObject mappedObject) {
		// The type and the methods are stored by their string value and read back through create.
		mappedObject.add("extObjectType", extObjectType.getValue());
		// Each value is added under its field name, which unmap uses as the key to read it back;
		// renaming only one side loses the stored value on the next read, because unmap then keeps
		// the field's current value.
		mappedObject.add("asymetricKeyAlgorithm", asymetricKeyAlgorithm);
		mappedObject.add("asymetricKeySize", asymetricKeySize);
		mappedObject.add("cipherTransformationName", cipherTransformationName);
		mappedObject.add("signatureCodingName", signatureCodingName);
		mappedObject.add("lfLockDelay", lfLockDelay);
		mappedObject.add("lfLockBundleCount", lfLockBundleCount);
		mappedObject.add("lfBufferTime", lfBufferTime);
		mappedObject.add("localFactorBufferRefreshEnabled", localFactorBufferRefreshEnabled);
		mappedObject.add("localFactorCoding", localFactorCoding);
		mappedObject.add("localFactorEncryptionAlgorithm", localFactorEncryptionAlgorithm);
		mappedObject.add("localFactorEncryptionKeyLength", localFactorEncryptionKeyLength);
		mappedObject.add("localFactorHmacAlgorithm", localFactorHmacAlgorithm);
		mappedObject.add("offLineOTPdigitsNumber", offLineOTPdigitsNumber);
		mappedObject.add("offLineOTPtruncationOffset", offLineOTPtruncationOffset);
		// Written as a long, so the full field survives the round trip.
		mappedObject.add("offLineOTPtimeStepLength", offLineOTPtimeStepLength);
		mappedObject.add("offLineOTPaddChecksum", offLineOTPaddChecksum);
		mappedObject.add("offLineOTPcharNumber", offLineOTPcharNumber);
		mappedObject.add("offLineChallengeOtpEnabled", offLineChallengeOtpEnabled);
		mappedObject.add("offLineGuiOtpEnabled", offLineGuiOtpEnabled);
		mappedObject.add("offLineReferenceHmacAlgorithmName", offLineReferenceHmacAlgorithmName);
		mappedObject.add("offLineReferenceCodingName", offLineReferenceCodingName);
		mappedObject.add("offLineLocalEncryptionAlgorithm", offLineLocalEncryptionAlgorithm);
		mappedObject.add("offLineLocalEncryptionKeyLength", offLineLocalEncryptionKeyLength);
		mappedObject.add("offLineTransactionTemplate", offLineTransactionTemplate);
		mappedObject.add("offLineHardwareCheckOTPdigitsNumber", offLineHardwareCheckOTPdigitsNumber);
		mappedObject.add("offLineHardwareCheckOTPtruncationOffset", offLineHardwareCheckOTPtruncationOffset);
		mappedObject.add("offLineHardwareCheckOTPaddChecksum", offLineHardwareCheckOTPaddChecksum);
		mappedObject.add("offLineHardwareCheckOTPcharNumber", offLineHardwareCheckOTPcharNumber);
		// Rights become two string lists of equal length, with SPIDs converted through
		// MapingUtils.asString; the rights (A, m1) and (B, m2) give the lists [A, B] and the
		// string values of m1 and m2.
		List<String> spids = new ArrayList<String>();
		List<String> methods = new ArrayList<String>();
		// The loop counts by the SPID list and reads the method at the same index, so it relies on
		// both lists having the same length.
		for (int i = 0; i < executeRightSpids.size(); i++) {
			spids.add(MapingUtils.asString(executeRightSpids.get(i)));
			methods.add(executeRightMethods.get(i).getValue());
		}
		mappedObject.add("executeRightSpids", spids);
		mappedObject.add("executeRightMethods", methods);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		// A missing key keeps the field's current value.
		extObjectType = EOPTypeName.create(mappedObject.getString("extObjectType", extObjectType.getValue()));
		asymetricKeyAlgorithm = mappedObject.getString("asymetricKeyAlgorithm", asymetricKeyAlgorithm);
		asymetricKeySize = mappedObject.getInt("asymetricKeySize", asymetricKeySize);
		cipherTransformationName = mappedObject.getString("cipherTransformationName", cipherTransformationName);
		signatureCodingName = mappedObject.getString("signatureCodingName", signatureCodingName);
		lfLockDelay = mappedObject.getInt("lfLockDelay", lfLockDelay);
		lfLockBundleCount = mappedObject.getInt("lfLockBundleCount", lfLockBundleCount);
		lfBufferTime = mappedObject.getInt("lfBufferTime", lfBufferTime);
		localFactorBufferRefreshEnabled = mappedObject.getBoolean("localFactorBufferRefreshEnabled", localFactorBufferRefreshEnabled);
		localFactorCoding = mappedObject.getString("localFactorCoding", localFactorCoding);
		localFactorEncryptionAlgorithm = mappedObject.getString("localFactorEncryptionAlgorithm", localFactorEncryptionAlgorithm);
		localFactorEncryptionKeyLength = mappedObject.getInt("localFactorEncryptionKeyLength", localFactorEncryptionKeyLength);
		localFactorHmacAlgorithm = mappedObject.getString("localFactorHmacAlgorithm", localFactorHmacAlgorithm);
		offLineOTPdigitsNumber = mappedObject.getInt("offLineOTPdigitsNumber", offLineOTPdigitsNumber);
		offLineOTPtruncationOffset = mappedObject.getInt("offLineOTPtruncationOffset", offLineOTPtruncationOffset);
		// Read with getLong to match the long field.
		offLineOTPtimeStepLength = mappedObject.getLong("offLineOTPtimeStepLength", offLineOTPtimeStepLength);
		offLineOTPaddChecksum = mappedObject.getBoolean("offLineOTPaddChecksum", offLineOTPaddChecksum);
		offLineOTPcharNumber = mappedObject.getInt("offLineOTPcharNumber", offLineOTPcharNumber);
		offLineChallengeOtpEnabled = mappedObject.getBoolean("offLineChallengeOtpEnabled", offLineChallengeOtpEnabled);
		offLineGuiOtpEnabled = mappedObject.getBoolean("offLineGuiOtpEnabled", offLineGuiOtpEnabled);
		offLineReferenceHmacAlgorithmName = mappedObject.getString("offLineReferenceHmacAlgorithmName", offLineReferenceHmacAlgorithmName);
		offLineReferenceCodingName = mappedObject.getString("offLineReferenceCodingName", offLineReferenceCodingName);
		offLineLocalEncryptionAlgorithm = mappedObject.getString("offLineLocalEncryptionAlgorithm", offLineLocalEncryptionAlgorithm);
		offLineLocalEncryptionKeyLength = mappedObject.getInt("offLineLocalEncryptionKeyLength", offLineLocalEncryptionKeyLength);
		offLineTransactionTemplate = mappedObject.getString("offLineTransactionTemplate", offLineTransactionTemplate);
		offLineHardwareCheckOTPdigitsNumber = mappedObject.getInt("offLineHardwareCheckOTPdigitsNumber", offLineHardwareCheckOTPdigitsNumber);
		offLineHardwareCheckOTPtruncationOffset = mappedObject.getInt("offLineHardwareCheckOTPtruncationOffset", offLineHardwareCheckOTPtruncationOffset);
		offLineHardwareCheckOTPaddChecksum = mappedObject.getBoolean("offLineHardwareCheckOTPaddChecksum", offLineHardwareCheckOTPaddChecksum);
		offLineHardwareCheckOTPcharNumber = mappedObject.getInt("offLineHardwareCheckOTPcharNumber", offLineHardwareCheckOTPcharNumber);
		// The rights are taken over only when both lists are present; if either is missing, the
		// rights already held stay as they are.
		List<String> spids = mappedObject.getList("executeRightSpids", String.class);
		List<String> methods = mappedObject.getList("executeRightMethods", String.class);
		// Fresh lists replace the old ones, so stored rights are not merged with those already in
		// memory.
		if (spids != null && methods != null) {
			executeRightSpids = new ArrayList<char[]>();
			executeRightMethods = new ArrayList<PeigObjectMethod>();
			// Pairs SPID i with method i, counting by the SPID list; each SPID string is turned
			// back into a char array through MapingUtils.asCharArray.
			for (int i = 0; i < spids.size(); i++) {
				executeRightSpids.add(MapingUtils.asCharArray(spids.get(i)));
				executeRightMethods.add(PeigObjectMethod.create(methods.get(i)));
			}
		}
	}

	public EOPTypeName getExtObjectType() {
		return extObjectType;
	}

	/**
	 * Set when an object is made, for example to EOP_TYPE_2_TEMPLATE for a template object; a null
	 * here makes the next map throw.
	 */
	public void setExtObjectType(EOPTypeName extObjectType) {
		this.extObjectType = extObjectType;
	}

	public String getAsymetricKeyAlgorithm() {
		return asymetricKeyAlgorithm;
	}

	public void setAsymetricKeyAlgorithm(String asymetricKeyAlgorithm) {
		this.asymetricKeyAlgorithm = asymetricKeyAlgorithm;
	}

	public int getAsymetricKeySize() {
		return asymetricKeySize;
	}

	public void setAsymetricKeySize(int asymetricKeySize) {
		this.asymetricKeySize = asymetricKeySize;
	}

	public String getCipherTransformationName() {
		return cipherTransformationName;
	}

	public void setCipherTransformationName(String cipherTransformationName) {
		this.cipherTransformationName = cipherTransformationName;
	}

	public String getSignatureCodingName() {
		return signatureCodingName;
	}

	public void setSignatureCodingName(String signatureCodingName) {
		this.signatureCodingName = signatureCodingName;
	}

	public int getLfLockDelay() {
		return lfLockDelay;
	}

	public void setLfLockDelay(int lfLockDelay) {
		this.lfLockDelay = lfLockDelay;
	}

	public int getLfLockBundleCount() {
		return lfLockBundleCount;
	}

	public void setLfLockBundleCount(int lfLockBundleCount) {
		this.lfLockBundleCount = lfLockBundleCount;
	}

	public int getLfBufferTime() {
		return lfBufferTime;
	}

	public void setLfBufferTime(int lfBufferTime) {
		this.lfBufferTime = lfBufferTime;
	}

	public boolean isLocalFactorBufferRefreshEnabled() {
		return localFactorBufferRefreshEnabled;
	}

	public void setLocalFactorBufferRefreshEnabled(boolean localFactorBufferRefreshEnabled) {
		this.localFactorBufferRefreshEnabled = localFactorBufferRefreshEnabled;
	}

	public String getLocalFactorCoding() {
		return localFactorCoding;
	}

	public void setLocalFactorCoding(String localFactorCoding) {
		this.localFactorCoding = localFactorCoding;
	}

	public String getLocalFactorEncryptionAlgorithm() {
		return localFactorEncryptionAlgorithm;
	}

	public void setLocalFactorEncryptionAlgorithm(String localFactorEncryptionAlgorithm) {
		this.localFactorEncryptionAlgorithm = localFactorEncryptionAlgorithm;
	}

	public int getLocalFactorEncryptionKeyLength() {
		return localFactorEncryptionKeyLength;
	}

	public void setLocalFactorEncryptionKeyLength(int localFactorEncryptionKeyLength) {
		this.localFactorEncryptionKeyLength = localFactorEncryptionKeyLength;
	}

	public String getLocalFactorHmacAlgorithm() {
		return localFactorHmacAlgorithm;
	}

	public void setLocalFactorHmacAlgorithm(String localFactorHmacAlgorithm) {
		this.localFactorHmacAlgorithm = localFactorHmacAlgorithm;
	}

	public int getOffLineOTPdigitsNumber() {
		return offLineOTPdigitsNumber;
	}

	public void setOffLineOTPdigitsNumber(int offLineOTPdigitsNumber) {
		this.offLineOTPdigitsNumber = offLineOTPdigitsNumber;
	}

	public int getOffLineOTPtruncationOffset() {
		return offLineOTPtruncationOffset;
	}

	public void setOffLineOTPtruncationOffset(int offLineOTPtruncationOffset) {
		this.offLineOTPtruncationOffset = offLineOTPtruncationOffset;
	}

	public long getOffLineOTPtimeStepLength() {
		return offLineOTPtimeStepLength;
	}

	/**
	 * The int argument is widened to the long field; larger values reach the field only through
	 * unmap.
	 */
	public void setOffLineOTPtimeStepLength(int offLineOTPtimeStepLength) {
		this.offLineOTPtimeStepLength = offLineOTPtimeStepLength;
	}

	public boolean isOffLineOTPaddChecksum() {
		return offLineOTPaddChecksum;
	}

	public void setOffLineOTPaddChecksum(boolean offLineOTPaddChecksum) {
		this.offLineOTPaddChecksum = offLineOTPaddChecksum;
	}

	public int getOffLineOTPcharNumber() {
		return offLineOTPcharNumber;
	}

	public void setOffLineOTPcharNumber(int offLineOTPcharNumber) {
		this.offLineOTPcharNumber = offLineOTPcharNumber;
	}

	/**
	 * There is no getter for this flag; only map and unmap read it.
	 */
	public void setOffLineChallengeOtpEnabled(boolean offLineChallengeOtpEnabled) {
		this.offLineChallengeOtpEnabled = offLineChallengeOtpEnabled;
	}

	public void setOffLineGuiOtpEnabled(boolean offLineGuiOtpEnabled) {
		this.offLineGuiOtpEnabled = offLineGuiOtpEnabled;
	}

	public String getOffLineReferenceHmacAlgorithmName() {
		return offLineReferenceHmacAlgorithmName;
	}

	public void setOffLineReferenceHmacAlgorithmName(String offLineReferenceHmacAlgorithmName) {
		this.offLineReferenceHmacAlgorithmName = offLineReferenceHmacAlgorithmName;
	}

	public String getOffLineReferenceCodingName() {
		return offLineReferenceCodingName;
	}

	public void setOffLineReferenceCodingName(String offLineReferenceCodingName) {
		this.offLineReferenceCodingName = offLineReferenceCodingName;
	}

	public String getOffLineLocalEncryptionAlgorithm() {
		return offLineLocalEncryptionAlgorithm;
	}

	public void setOffLineLocalEncryptionAlgorithm(String offLineLocalEncryptionAlgorithm) {
		this.offLineLocalEncryptionAlgorithm = offLineLocalEncryptionAlgorithm;
	}

	public int getOffLineLocalEncryptionKeyLength() {
		return offLineLocalEncryptionKeyLength;
	}

	public void setOffLineLocalEncryptionKeyLength(int offLineLocalEncryptionKeyLength) {
		this.offLineLocalEncryptionKeyLength = offLineLocalEncryptionKeyLength;
	}

	public String getOffLineTransactionTemplate() {
		return offLineTransactionTemplate;
	}

	public void setOffLineTransactionTemplate(String offLineTransactionTemplate) {
		this.offLineTransactionTemplate = offLineTransactionTemplate;
	}

	public int getOffLineHardwareCheckOTPdigitsNumber() {
		return offLineHardwareCheckOTPdigitsNumber;
	}

	public void setOffLineHardwareCheckOTPdigitsNumber(int offLineHardwareCheckOTPdigitsNumber) {
		this.offLineHardwareCheckOTPdigitsNumber = offLineHardwareCheckOTPdigitsNumber;
	}

	public int getOffLineHardwareCheckOTPtruncationOffset() {
		return offLineHardwareCheckOTPtruncationOffset;
	}

	public void setOffLineHardwareCheckOTPtruncationOffset(int offLineHardwareCheckOTPtruncationOffset) {
		this.offLineHardwareCheckOTPtruncationOffset = offLineHardwareCheckOTPtruncationOffset;
	}

	public boolean isOffLineHardwareCheckOTPaddChecksum() {
		return offLineHardwareCheckOTPaddChecksum;
	}

	public void setOffLineHardwareCheckOTPaddChecksum(boolean offLineHardwareCheckOTPaddChecksum) {
		this.offLineHardwareCheckOTPaddChecksum = offLineHardwareCheckOTPaddChecksum;
	}

	public int getOffLineHardwareCheckOTPcharNumber() {
		return offLineHardwareCheckOTPcharNumber;
	}

	public void setOffLineHardwareCheckOTPcharNumber(int offLineHardwareCheckOTPcharNumber) {
		this.offLineHardwareCheckOTPcharNumber = offLineHardwareCheckOTPcharNumber;
	}

	/**
	 * Adds an execute right for a local index; an equal right already present is not added
	 * again.
	 */
	public void setObjectLocalExecuteRight(char[] localIndex, PeigObjectMethod method) {
		// The existing right is checked ignoring SPID case, so abc and ABC with the same method
		// make one entry; the char array is kept by reference, so later changes the caller makes
		// to it show in the stored right.
		if (!isObjectExecuteRight(localIndex, method)) {
			executeRightSpids.add(localIndex);
			executeRightMethods.add(method);
		}
	}

	/**
	 * Takes back a local execute right of setObjectLocalExecuteRight.
	 */
	public void clearObjectLocalExecuteRight(char[] localIndex, PeigObjectMethod method) {
		// Walks from the end so that removing entry i does not shift the entries still to be
		// visited; with matches at 0 and 2, entry 2 goes first and entry 0 is still found.
		for (int i = executeRightSpids.size() - 1; i >= 0; i--) {
			// Every matching entry is removed, so duplicates read in by unmap go as well.
			if (executeRightMethods.get(i) == method
					&& new String(executeRightSpids.get(i)).equalsIgnoreCase(new String(localIndex))) {
				// Both lists lose the same index, so they stay paired.
				executeRightSpids.remove(i);
				executeRightMethods.remove(i);
			}
		}
	}

	/**
	 * SPIDs are compared ignoring case, like PeigCoreIdRecord.isSpidEqual.
	 */
	public boolean isObjectExecuteRight(char[] spid, PeigObjectMethod method) {
		// Returns at the first entry whose method is == the given one and whose SPID matches
		// ignoring case; an empty list gives false.
		for (int i = 0; i < executeRightSpids.size(); i++) {
			if (executeRightMethods.get(i) == method
					&& new String(executeRightSpids.get(i)).equalsIgnoreCase(new String(spid))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null past the last entry, which ends the list for the callers.
	 */
	public char[] getSpidOfObjectExecuteRight(int index) {
		// Checked against the SPID list's own size; a negative index is not caught here and makes
		// ArrayList.get throw IndexOutOfBoundsException.
		if (index >= executeRightSpids.size()) {
			return null;
		}
		// Returns the stored array itself, not a copy.
		return executeRightSpids.get(index);
	}

	/**
	 * Returns POM_UNKNOWN past the last entry.
	 */
	public PeigObjectMethod getMethodOfObjectExecuteRight(int index) {
		// Checked against the method list's own size, so past the end the answer is POM_UNKNOWN
		// instead of an exception; a negative index still throws.
		if (index >= executeRightMethods.size()) {
			return PeigObjectMethod.POM_UNKNOWN;
		}
		// Pairs with getSpidOfObjectExecuteRight at the same index.
		return executeRightMethods.get(index);
	}
}
