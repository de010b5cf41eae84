package com.dralenia.peig_core;

import com.dralenia.env.PeigEncodedKeyPair;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.local_factor.PeigLocalSecurityProfile;
import com.dralenia.tools.Arrays;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * Static crypto and policy toolbox of the PEIG core: profile negotiation, version checks, UID and
 * key generation, UKP encryption and signature, Schnorr, local HMAC and cipher encryption, OTP and
 * external-object lookup.
 */
public class PeigCoreMath {

	private static final String NOT_YET = "PeigCoreMath: the core's crypto and policy rules";

	private PeigCoreMath() {
	}

	/* ------------------------------ comparisons ------------------------------ */

	public static boolean areEqual(byte[] a, byte[] b) {
		return Arrays.areEqual(a, b);
	}

	/**
	 * SPIDs are equal when both are null or hold the same characters.
	 */
	public static boolean isSpidEqual(char[] spid1, char[] spid2) {
		return java.util.Arrays.equals(spid1, spid2);
	}

	/**
	 * Object names are equal when both are null or hold the same characters.
	 */
	public static boolean isExObjectNameEqual(char[] name1, char[] name2) {
		return java.util.Arrays.equals(name1, name2);
	}

	/* ------------------------------ versions ------------------------------ */

	/**
	 * A store version is valid when it is a dotted number, e.g. "4.0".
	 */
	public static boolean isPeigStoreVersionValid(String version) {
		return version != null && version.matches("[0-9]+(\\.[0-9]+)*");
	}

	/**
	 * A store version is "other" when this PEIG cannot read it: anything but the current version
	 * (PeigCoreConstants.PEIG_MEMORY_RECORD_VERSION) and the old 3.1 version.
	 */
	public static boolean isPeigStoreOther(String version) {
		return !(PeigCoreConstants.PEIG_MEMORY_RECORD_VERSION.equals(version)
				|| PeigCoreConstants.PEIG_MEMORY_RECORD_OLD_VERSION31.equals(version));
	}

	public static boolean isR2InterfaceVersionValid(PeigCoreInput input) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isR3InterfaceVersionValid(String version) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isSParVersionValid(String version) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isSwUpgradeAcceptable(int currentVersion, int newVersion, int outVersion) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ security profiles ------------------------------ */

	public static PeigCoreSecurityProfile getFinalSecurityParameters(APTypeName methodIndex, PeigCoreSecurityProfile aimProfile,
			PeigCoreSecurityProfile peigProfile) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static PeigCoreSecurityProfile getAbsoluteTimeSecurityParameters(PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static PeigCoreSecurityProfile getSecurityParametersLocalControl(PeigLocalSecurityProfile localProfile,
			APTypeName methodIndex) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static APTypeName getAuthMethod(PeigCoreSecurityProfile sProf) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isUidValid(PeigCoreSecurityProfile sProf) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isUidOrange(PeigCoreSecurityProfile sProf) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isUidInValidityRange(PeigCoreSecurityProfile sProf) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ external objects ------------------------------ */

	public static int findExtObject(char[] oName, EOPTypeName oType, PeigObjectMethod oMethod, PeigCoreIdRecord idRecord) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isXObjectMethodSupported(EOPTypeName oType, PeigObjectMethod oMethod) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isStaticType(EOPTypeName oType) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static EOPTypeName getExtObjectType(PeigCoreExtObjectProfile profile) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean canMethodBeExecuted(char[] spid, PeigObjectMethod oMethod, PeigCoreIdRecord idRecord, int index) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static long geKeyIdOffset() {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean isInBrowserControlDomain(String url, String domain) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ identifiers and keys ------------------------------ */

	public static byte[] getNewUidP(PeigCoreSecurityProfile sProf, PeigCoreMemory memory) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] getFullUid(byte[] uidp, byte[] uidsp, PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] getNewRs(PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static PeigEncodedKeyPair getNewEncryptedKeyPair(PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static PeigCoreSchnorrKeyPair genKeyPair(PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] getValueK(byte[] data, String hashName) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] getHash(byte[] data, String hashName) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] concatOf(byte[] a, byte[] b, byte[] c) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ UKP ------------------------------ */

	public static byte[] doUkpEncryptMessage(byte[] message, byte[] publicKey, PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] doUkpDecryptMessage(byte[] message, byte[] privateKey, PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] doUkpSign(byte[] message, byte[] privateKey, PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean doUkpVerify(byte[] message, byte[] signature, byte[] publicKey, PeigCoreSecurityProfile sProf)
			throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ Schnorr ------------------------------ */

	public static PeigCoreSchnorr_KDF schnorrSig_KDF(byte[] schnorrE, byte[] aimSig, BigInteger r, byte[] spPublicKey,
			PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static boolean schnorrSigVerify(byte[] schnorrE, ECPoint t_v, byte[] Y, PeigCoreSecurityProfile sProf)
			throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static PeigCoreSchnorrPeigProof schnorrPeigProof(byte[] Z, BigInteger r, byte[] uidPrivateKey,
			PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ local encryption ------------------------------ */

	public static byte[] getLocalEncryptMessage(byte[] data, byte[] secret, String hmacAlgorithm, String cipherAlgorithm,
			int keyLength, String coding, byte[] context) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] getLocalDecryptMessage(byte[] data, byte[] secret, String hmacAlgorithm, String cipherAlgorithm,
			int keyLength, String coding, byte[] context) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] getSpareLocalDecryptMessage(int length) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static byte[] createLocalFactorHash(byte[] data, PeigLocalSecurityProfile localProfile) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ off-line login, OTP ------------------------------ */

	public static byte[] doOffLineInitSecret(byte[] sessionKey, PeigCoreExtObjectProfile profile) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static PeigCoreOffLineLoginData convertToOTP(byte[] authKey, PeigCoreExtObjectProfile profile) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static PeigCoreOffLineLoginData generateOTP(byte[] secret, byte[] challenge, int digits, boolean addChecksum,
			int truncationOffset, int charNumber) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static PeigCoreOffLineLoginData generateOTP(byte[] secret, long movingFactor, int digits, boolean addChecksum,
			int truncationOffset, int charNumber) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ delays ------------------------------ */

	public static void getRandomDelay(int count) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public static void getWaitDelay(int delay) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}
}
