package com.dralenia.peig_core;

import com.dralenia.env.PEIG_buildParams;
import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.env.PeigEncodedKeyPair;
import com.dralenia.mapping.MappedObject;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.HomeAimMode;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.local_factor.PeigLocalSecurityProfile;
import com.dralenia.tools.Arrays;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.EnumSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static crypto and policy toolbox of the PEIG core: profile negotiation, version checks, UID and
 * key generation, UKP encryption and signature, Schnorr, local HMAC and cipher encryption, OTP and
 * external-object lookup.
 * <p>
 * Every primitive comes from one BouncyCastle provider instance, so the names a profile gives
 * resolve the same whether or not the application registered BouncyCastle. Where a profile names
 * no algorithm or length, the default comes from PeigCoreConstants (PEIG_DEFAULT_*) or, for the
 * values the PEIG already configures, from PEIG_buildParams.
 * <p>
 * Key encodings: RSA (and other JCA) keys are X.509 (public) and PKCS#8 (private); EC keys are the
 * uncompressed point (public) and the unsigned scalar (private), as PeigCoreIdRecord stores the
 * AP_6_UKP3 keys.
 */
public class PeigCoreMath {

	private static final Provider PROVIDER = new BouncyCastleProvider();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String EC_KEY_ALGORITHM = "EC";

	/** Methods an object of the type accepts; the PEIG management object accepts every method. */
	private static final Set<PeigObjectMethod> CRYPTO_METHODS = EnumSet.of(PeigObjectMethod.POM_INIT,
			PeigObjectMethod.POM_READ, PeigObjectMethod.POM_DELETE, PeigObjectMethod.POM_REFRESH_ENCRYPTION_KEYS,
			PeigObjectMethod.POM_AUTHENTICATED_ENCRYPT, PeigObjectMethod.POM_AUTHENTICATED_DECRYPT,
			PeigObjectMethod.POM_AUTHENTICATED_READ_KEY, PeigObjectMethod.POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY,
			PeigObjectMethod.POM_AUTHENTICATED_ENCRYPT_WITH_LF, PeigObjectMethod.POM_AUTHENTICATED_DECRYPT_WITH_LF,
			PeigObjectMethod.POM_AUTHENTICATED_READ_KEY_WITH_LF,
			PeigObjectMethod.POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY_WITH_LF,
			PeigObjectMethod.POM_AUTHENTICATED_INIT_SSH_KEY, PeigObjectMethod.POM_AUTHENTICATED_INIT_SSH_KEY_WITH_LF,
			PeigObjectMethod.POM_AUTHENTICATED_READ_SSH_KEY, PeigObjectMethod.POM_AUTHENTICATED_READ_SSH_KEY_WITH_LF,
			PeigObjectMethod.POM_AUTHORIZED_ONE_TIME_PASSWORD_IN_URI,
			PeigObjectMethod.POM_AUTHORIZED_ONE_TIME_PASSWORD_IN_URI_WITH_LF);
	private static final Set<PeigObjectMethod> TEMPLATE_METHODS = EnumSet.of(PeigObjectMethod.POM_INIT,
			PeigObjectMethod.POM_READ, PeigObjectMethod.POM_DELETE, PeigObjectMethod.POM_SET_EXECUTE_RIGHT,
			PeigObjectMethod.POM_CLEAR_EXECUTE_RIGHT, PeigObjectMethod.POM_TEMPLATE_A, PeigObjectMethod.POM_TEMPLATE_B);
	private static final Set<PeigObjectMethod> BROWSER_CONTROL_METHODS = EnumSet.of(PeigObjectMethod.POM_INIT,
			PeigObjectMethod.POM_READ, PeigObjectMethod.POM_DELETE, PeigObjectMethod.POM_READ_BROWSER_VARIABLES,
			PeigObjectMethod.POM_WRITE_BROWSER_VARIABLES, PeigObjectMethod.POM_DECRYPT_BROWSER_VARIABLES,
			PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_VARIABLES);

	/** RFC 4226 checksum table: the digit doubled and its digits summed. */
	private static final int[] DOUBLE_DIGITS = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };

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

	/**
	 * The R2 request version lies between the lowest and the highest PEIG_R2_VERSION.
	 */
	public static boolean isR2InterfaceVersionValid(PeigCoreInput input) {
		return isVersionInRange(input.getVersion(), PeigCoreConstants.PEIG_R2_VERSION);
	}

	/**
	 * The AIM's R3 version lies between the lowest and the highest PEIG_R3_VERSION ("1.1" to
	 * "1.10", compared part by part as numbers).
	 */
	public static boolean isR3InterfaceVersionValid(String version) {
		return isVersionInRange(version, PeigCoreConstants.PEIG_R3_VERSION);
	}

	/**
	 * The AIM's security-parameter version lies between the lowest and the highest
	 * PEIG_SPAR_VERSION.
	 */
	public static boolean isSParVersionValid(String version) {
		return isVersionInRange(version, PeigCoreConstants.PEIG_SPAR_VERSION);
	}

	/**
	 * Versions are DRALENIA_VERSION_* indexes. An upgrade is acceptable when it raises the
	 * record's version, does not pass this PEIG's PEIG_CURRENT_VERSION and, when the AIM told its
	 * version (above 0), does not pass the AIM's either.
	 */
	public static boolean isSwUpgradeAcceptable(int currentVersion, int newVersion, int aimVersion) {
		return newVersion > currentVersion && newVersion <= PeigCoreConstants.PEIG_CURRENT_VERSION
				&& (aimVersion <= 0 || newVersion <= aimVersion);
	}

	private static boolean isVersionInRange(String version, String[] versions) {
		if (!isPeigStoreVersionValid(version)) {
			return false;
		}
		String lowest = null;
		String highest = null;
		for (String item : versions) {
			if (isPeigStoreVersionValid(item)) {
				if (lowest == null || compareVersions(item, lowest) < 0) {
					lowest = item;
				}
				if (highest == null || compareVersions(item, highest) > 0) {
					highest = item;
				}
			}
		}
		return compareVersions(version, lowest) >= 0 && compareVersions(version, highest) <= 0;
	}

	/**
	 * Compares dotted numbers part by part as numbers ("1.10" is above "1.9"); a missing part
	 * counts as 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			BigInteger va = i < pa.length ? new BigInteger(pa[i]) : BigInteger.ZERO;
			BigInteger vb = i < pb.length ? new BigInteger(pb[i]) : BigInteger.ZERO;
			if (va.compareTo(vb) != 0) {
				return va.compareTo(vb);
			}
		}
		return 0;
	}

	/* ------------------------------ security profiles ------------------------------ */

	/**
	 * The profile of a new identity: the PEIG's local profile with every value the AIM's profile
	 * gives (a length or limit above 0, a name that is not null) put over it, and the chosen
	 * method. The arguments are not changed.
	 */
	public static PeigCoreSecurityProfile getFinalSecurityParameters(APTypeName methodIndex, PeigCoreSecurityProfile aimProfile,
			PeigCoreSecurityProfile peigProfile) throws Exception {
		PeigCoreSecurityProfile sProf = copyOf(peigProfile);
		sProf.setMethodIndex(methodIndex);
		if (aimProfile.getValidityTime() > 0) {
			sProf.setValidityTime(aimProfile.getValidityTime());
		}
		if (aimProfile.getValidityCount() > 0) {
			sProf.setValidityCount(aimProfile.getValidityCount());
		}
		if (aimProfile.getOrangeTime() > 0) {
			sProf.setOrangeTime(aimProfile.getOrangeTime());
		}
		if (aimProfile.getOrangeCount() > 0) {
			sProf.setOrangeCount(aimProfile.getOrangeCount());
		}
		if (aimProfile.getAuthKeyLength() > 0) {
			sProf.setAuthKeyLength(aimProfile.getAuthKeyLength());
		}
		if (aimProfile.getSecretInfoLength() > 0) {
			sProf.setSecretInfoLength(aimProfile.getSecretInfoLength());
		}
		if (aimProfile.getRandomStringLength() > 0) {
			sProf.setRandomStringLength(aimProfile.getRandomStringLength());
		}
		if (aimProfile.getIdentificatorLength() > 0) {
			sProf.setIdentificatorLength(aimProfile.getIdentificatorLength());
		}
		if (aimProfile.getAnticopyVectorLength() > 0) {
			sProf.setAnticopyVectorLength(aimProfile.getAnticopyVectorLength());
		}
		if (aimProfile.getAsymetricKeySize() > 0) {
			sProf.setAsymetricKeySize(aimProfile.getAsymetricKeySize());
		}
		if (aimProfile.getAsymetricKeyAlgorithm() != null) {
			sProf.setAsymetricKeyAlgorithm(aimProfile.getAsymetricKeyAlgorithm());
		}
		if (aimProfile.getCipherTransformation() != null) {
			sProf.setCipherTransformation(aimProfile.getCipherTransformation());
		}
		if (aimProfile.getHashAlgorithm() != null) {
			sProf.setHashAlgorithm(aimProfile.getHashAlgorithm());
		}
		if (aimProfile.getSignatureCodingName() != null) {
			sProf.setSignatureCodingName(aimProfile.getSignatureCodingName());
		}
		if (aimProfile.getHomeAimMode() != HomeAimMode.HOME_AIM_MODE_UNKNOWN) {
			sProf.setHomeAimMode(aimProfile.getHomeAimMode());
		}
		if (aimProfile.getHomeAimGuiUrl() != null) {
			sProf.setHomeAimGuiUrl(aimProfile.getHomeAimGuiUrl());
		}
		return sProf;
	}

	/**
	 * A copy whose limits are absolute: the validity time (seconds) becomes the UTC time in ms at
	 * which the UID expires (Long.MAX_VALUE when that does not fit), the validity count (number of
	 * uses) becomes the value at which the use counter, raised by incrementValidityCount from
	 * there, reaches Integer.MAX_VALUE. The orange time and count stay relative margins.
	 */
	public static PeigCoreSecurityProfile getAbsoluteTimeSecurityParameters(PeigCoreSecurityProfile sProf) throws Exception {
		PeigCoreSecurityProfile absolute = copyOf(sProf);
		long now = PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis();
		if (sProf.getValidityTime() >= (Long.MAX_VALUE - now) / 1000) {
			absolute.setValidityTime(Long.MAX_VALUE);
		} else {
			absolute.setValidityTime(now + sProf.getValidityTime() * 1000);
		}
		absolute.setValidityCount(Integer.MAX_VALUE - Math.max(sProf.getValidityCount(), 0));
		return absolute;
	}

	/**
	 * The PEIG's own profile for the method: the security values of PEIG_buildParams (as
	 * PeigUserWorkflow.getSecurityParameters gives them), the identifier length and the algorithm
	 * names of PeigCoreConstants. The local-factor profile holds no value of this profile.
	 */
	public static PeigCoreSecurityProfile getSecurityParametersLocalControl(PeigLocalSecurityProfile localProfile,
			APTypeName methodIndex) throws Exception {
		PEIG_buildParams params = new PEIG_buildParams();
		PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();
		sProf.setMethodIndex(methodIndex);
		sProf.setValidityTime(params.getPeigSpValidityTime());
		sProf.setOrangeTime(params.getPeigSpOrangeTime());
		sProf.setValidityCount(params.getPeigSpValidityCount());
		sProf.setOrangeCount(params.getPeigSpOrangeCount());
		sProf.setAuthKeyLength(params.getPeigSpAuthKeyLength());
		sProf.setSecretInfoLength(params.getPeigSpSharedSecretLength());
		sProf.setAsymetricKeySize(params.getPeigSpAsymetricKeySize());
		sProf.setRandomStringLength(params.getPeigSpRandomStringLength());
		sProf.setIdentificatorLength(PeigCoreConstants.PEIG_DEFAULT_IDENTIFICATOR_LENGTH);
		sProf.setAsymetricKeyAlgorithm(keyAlgorithmOf(sProf));
		sProf.setCipherTransformation(cipherOf(sProf));
		sProf.setHashAlgorithm(PeigCoreConstants.PEIG_DEFAULT_HASH_ALGORITHM);
		return sProf;
	}

	/**
	 * The method the AIM's profile asks for; a profile naming none gets
	 * PeigCoreConstants.PEIG_DEFAULT_AUTH_METHOD.
	 */
	public static APTypeName getAuthMethod(PeigCoreSecurityProfile sProf) {
		switch (sProf.getMethodIndex()) {
			case AP_4_UKP:
			case AP_5_UKP2:
			case AP_6_UKP3:
				return sProf.getMethodIndex();
			default:
				return PeigCoreConstants.PEIG_DEFAULT_AUTH_METHOD;
		}
	}

	/**
	 * Valid: before the absolute validity time and below the absolute use count (see
	 * getAbsoluteTimeSecurityParameters).
	 */
	public static boolean isUidValid(PeigCoreSecurityProfile sProf) {
		return PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis() < sProf.getValidityTime()
				&& sProf.getValidityCount() < Integer.MAX_VALUE;
	}

	/**
	 * Orange: within the orange time (seconds) before the validity time or the orange count of
	 * uses before the use limit, or past either; the UID should be changed.
	 */
	public static boolean isUidOrange(PeigCoreSecurityProfile sProf) {
		long orangeFrom = sProf.getValidityTime() - Math.min(sProf.getOrangeTime(), Long.MAX_VALUE / 1000) * 1000;
		return PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis() >= orangeFrom
				|| sProf.getValidityCount() >= Integer.MAX_VALUE - sProf.getOrangeCount();
	}

	/**
	 * Valid and not orange: a change asked by the AIM (re-change) is not needed yet.
	 */
	public static boolean isUidInValidityRange(PeigCoreSecurityProfile sProf) {
		return isUidValid(sProf) && !isUidOrange(sProf);
	}

	private static PeigCoreSecurityProfile copyOf(PeigCoreSecurityProfile sProf) {
		MappedObject mapped = new MappedObject();
		sProf.map(mapped);
		PeigCoreSecurityProfile copy = new PeigCoreSecurityProfile();
		copy.unmap(mapped);
		return copy;
	}

	/* ------------------------------ external objects ------------------------------ */

	/**
	 * Index of the record's first object of the type (any type for EOP_TYPE_UNKNOWN) with the name
	 * (any name for null) that supports the method; without name and type the PEIG management
	 * object is meant. Not found: Integer.MAX_VALUE (EO_INDEX_STATIC_OBJECT) for the static
	 * management object and for an unknown type, which callers then treat as the management
	 * object; -1 (EO_INDEX_NONE) for the other types and for a null record.
	 */
	public static int findExtObject(char[] oName, EOPTypeName oType, PeigObjectMethod oMethod, PeigCoreIdRecord idRecord) {
		if (idRecord == null) {
			return PeigCoreConstants.EO_INDEX_NONE;
		}
		EOPTypeName wanted = oType;
		if (oName == null && oType == EOPTypeName.EOP_TYPE_UNKNOWN) {
			wanted = EOPTypeName.EOP_TYPE_0_PEIG_MGMT;
		}
		for (int i = 0; i <= idRecord.getLastExtObjectIndex(); i++) {
			EOPTypeName type = idRecord.getExtObjectProfile(i).getExtObjectType();
			if ((wanted == EOPTypeName.EOP_TYPE_UNKNOWN || type == wanted)
					&& (oName == null || isExObjectNameEqual(oName, idRecord.getExtObjectRecord(i).getObjectName()))
					&& isXObjectMethodSupported(type, oMethod)) {
				return i;
			}
		}
		if (wanted == EOPTypeName.EOP_TYPE_UNKNOWN || isStaticType(wanted)) {
			return PeigCoreConstants.EO_INDEX_STATIC_OBJECT;
		}
		return PeigCoreConstants.EO_INDEX_NONE;
	}

	/**
	 * The management object takes every method (the engine's dispatch decides); the crypto,
	 * template and browser-control objects the methods the engine dispatches to them.
	 */
	public static boolean isXObjectMethodSupported(EOPTypeName oType, PeigObjectMethod oMethod) {
		switch (oType) {
			case EOP_TYPE_0_PEIG_MGMT:
				return oMethod != PeigObjectMethod.POM_UNKNOWN;
			case EOP_TYPE_1_CRYPTO:
				return CRYPTO_METHODS.contains(oMethod);
			case EOP_TYPE_2_TEMPLATE:
				return TEMPLATE_METHODS.contains(oMethod);
			case EOP_TYPE_3_BROWSER_CONTROL:
				return BROWSER_CONTROL_METHODS.contains(oMethod);
			default:
				return false;
		}
	}

	/**
	 * Static objects exist once per identity and have no name: the PEIG management object.
	 */
	public static boolean isStaticType(EOPTypeName oType) {
		return oType == EOPTypeName.EOP_TYPE_0_PEIG_MGMT;
	}

	public static EOPTypeName getExtObjectType(PeigCoreExtObjectProfile profile) {
		return profile.getExtObjectType();
	}

	/**
	 * The SP owning the identity may run every method on its objects; another SP only a method
	 * the object's profile grants it.
	 */
	public static boolean canMethodBeExecuted(char[] spid, PeigObjectMethod oMethod, PeigCoreIdRecord idRecord, int index) {
		if (isSpidEqual(spid, idRecord.getSpid())) {
			return true;
		}
		if (index < 0) {
			return false;
		}
		PeigCoreExtObjectProfile profile = idRecord.getExtObjectProfile(index);
		return profile != null && profile.isObjectExecuteRight(spid, oMethod);
	}

	public static long geKeyIdOffset() {
		return PeigCoreConstants.PEIG_KEY_ID_OFFSET;
	}

	/**
	 * The url begins with the rule (e.g. "http" admits every http and https url), or its host is
	 * the rule's domain or a subdomain of it.
	 */
	public static boolean isInBrowserControlDomain(String url, String domain) {
		if (url.regionMatches(true, 0, domain, 0, domain.length())) {
			return true;
		}
		try {
			String host = new URI(url).getHost();
			return host != null && (host.equalsIgnoreCase(domain)
					|| host.toLowerCase().endsWith("." + domain.toLowerCase()));
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/* ------------------------------ identifiers and keys ------------------------------ */

	/**
	 * Random PEIG half of the UID (identificatorLength / 2 bytes), unique among the UIDs in memory.
	 */
	public static byte[] getNewUidP(PeigCoreSecurityProfile sProf, PeigCoreMemory memory) throws Exception {
		byte[] uidp = new byte[sProf.getIdentificatorLength() / 2];
		do {
			RANDOM.nextBytes(uidp);
		} while (!memory.isUidPeigUnique(uidp));
		return uidp;
	}

	/**
	 * PEIG half followed by the SP half; the caller keeps its first identificatorLength bytes.
	 */
	public static byte[] getFullUid(byte[] uidp, byte[] uidsp, PeigCoreSecurityProfile sProf) throws Exception {
		return Arrays.concatenateByteArrays(uidp, uidsp);
	}

	/**
	 * Random string of randomStringLength bytes.
	 */
	public static byte[] getNewRs(PeigCoreSecurityProfile sProf) throws Exception {
		return randomBytes(sProf.getRandomStringLength());
	}

	/**
	 * New key pair of the profile's asymmetric algorithm and size, encoded (see the class
	 * comment); an EC algorithm gives a genKeyPair pair.
	 */
	public static PeigEncodedKeyPair getNewEncryptedKeyPair(PeigCoreSecurityProfile sProf) throws Exception {
		PeigEncodedKeyPair encoded = new PeigEncodedKeyPair();
		if (ecSpecOf(keyAlgorithmOf(sProf)) != null) {
			PeigCoreSchnorrKeyPair pair = genKeyPair(sProf);
			encoded.setEncodedPublicKey(pair.getPk().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION));
			encoded.setEncodedPrivateKey(BigIntegers.asUnsignedByteArray(pair.getSk()));
			return encoded;
		}
		int size = sProf.getAsymetricKeySize() > 0 ? sProf.getAsymetricKeySize()
				: new PEIG_buildParams().getPeigSpAsymetricKeySize();
		KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithmOf(sProf), PROVIDER);
		generator.initialize(size, RANDOM);
		KeyPair pair = generator.generateKeyPair();
		encoded.setEncodedPublicKey(pair.getPublic().getEncoded());
		encoded.setEncodedPrivateKey(pair.getPrivate().getEncoded());
		return encoded;
	}

	/**
	 * EC key pair on the profile's curve (PEIG_DEFAULT_EC_CURVE unless the key algorithm names
	 * one): sk random in [1, n-1], pk = sk * G.
	 */
	public static PeigCoreSchnorrKeyPair genKeyPair(PeigCoreSecurityProfile sProf) throws Exception {
		ECNamedCurveParameterSpec curve = curveOf(sProf);
		BigInteger sk = BigIntegers.createRandomInRange(BigInteger.ONE, curve.getN().subtract(BigInteger.ONE), RANDOM);
		return new PeigCoreSchnorrKeyPair(curve.getG().multiply(sk).normalize(), sk);
	}

	/**
	 * Successor of K in the hash chain: the hash of K.
	 */
	public static byte[] getValueK(byte[] data, String hashName) throws Exception {
		return getHash(data, hashName);
	}

	/**
	 * Digest with the named algorithm (PEIG_DEFAULT_HASH_ALGORITHM for null).
	 */
	public static byte[] getHash(byte[] data, String hashName) throws Exception {
		String name = hashName != null ? hashName : PeigCoreConstants.PEIG_DEFAULT_HASH_ALGORITHM;
		return MessageDigest.getInstance(name, PROVIDER).digest(data);
	}

	/**
	 * a, b and c one after another; a null part is left out.
	 */
	public static byte[] concatOf(byte[] a, byte[] b, byte[] c) {
		return Arrays.concatenateByteArrays(Arrays.concatenateByteArrays(a, b), c);
	}

	/* ------------------------------ UKP ------------------------------ */

	/**
	 * Encrypts with the public key and the profile's cipher transformation (default
	 * PEIG_DEFAULT_CIPHER_TRANSFORMATION, ECIES for EC keys). An RSA cipher takes at most one
	 * block of data.
	 */
	public static byte[] doUkpEncryptMessage(byte[] message, byte[] publicKey, PeigCoreSecurityProfile sProf) throws Exception {
		Cipher cipher = Cipher.getInstance(cipherOf(sProf), PROVIDER);
		cipher.init(Cipher.ENCRYPT_MODE, publicKeyOf(publicKey, sProf), RANDOM);
		return cipher.doFinal(message);
	}

	public static byte[] doUkpDecryptMessage(byte[] message, byte[] privateKey, PeigCoreSecurityProfile sProf) throws Exception {
		Cipher cipher = Cipher.getInstance(cipherOf(sProf), PROVIDER);
		cipher.init(Cipher.DECRYPT_MODE, privateKeyOf(privateKey, sProf));
		return cipher.doFinal(message);
	}

	/**
	 * Signature "&lt;hash&gt;with&lt;key algorithm&gt;" of the profile, e.g. SHA256withRSA or
	 * SHA256withECDSA.
	 */
	public static byte[] doUkpSign(byte[] message, byte[] privateKey, PeigCoreSecurityProfile sProf) throws Exception {
		Signature signature = Signature.getInstance(signatureOf(sProf), PROVIDER);
		signature.initSign(privateKeyOf(privateKey, sProf), RANDOM);
		signature.update(message);
		return signature.sign();
	}

	public static boolean doUkpVerify(byte[] message, byte[] signature, byte[] publicKey, PeigCoreSecurityProfile sProf)
			throws Exception {
		Signature verifier = Signature.getInstance(signatureOf(sProf), PROVIDER);
		verifier.initVerify(publicKeyOf(publicKey, sProf));
		verifier.update(message);
		return verifier.verify(signature);
	}

	/* ------------------------------ Schnorr ------------------------------ */

	/**
	 * AIM signature (e, y) made with the AIM key s (S = s * G) and a nonce k: y = k + e * s mod n,
	 * e = H(k * R || Y) mod n, where R = r * G is the PEIG commitment. This recovers
	 * T = y * G - e * S (= k * G) and returns t_v = r * T, the point both sides share; it also
	 * feeds the session-key derivation.
	 */
	public static PeigCoreSchnorr_KDF schnorrSig_KDF(byte[] schnorrE, byte[] aimSig, BigInteger r, byte[] spPublicKey,
			PeigCoreSecurityProfile sProf) throws Exception {
		ECNamedCurveParameterSpec curve = curveOf(sProf);
		ECPoint aimKey = curve.getCurve().decodePoint(spPublicKey);
		ECPoint t = curve.getG().multiply(new BigInteger(1, aimSig)).subtract(aimKey.multiply(new BigInteger(1, schnorrE)));
		return new PeigCoreSchnorr_KDF(t.multiply(r).normalize());
	}

	/**
	 * True when e = H(t_v || Y) mod n with the profile's hash, t_v uncompressed.
	 */
	public static boolean schnorrSigVerify(byte[] schnorrE, ECPoint t_v, byte[] Y, PeigCoreSecurityProfile sProf)
			throws Exception {
		BigInteger e = hashToScalar(concatOf(t_v.getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION), Y, null), sProf);
		return e.equals(new BigInteger(1, schnorrE));
	}

	/**
	 * EC key agreement: the point (encoded) times the secret, uncompressed; both ends of a DH pair
	 * (d * C = c * D) and the AIM's k * R use it.
	 */
	public static byte[] ecAgreement(byte[] point, BigInteger secret, PeigCoreSecurityProfile sProf) throws Exception {
		return curveOf(sProf).getCurve().decodePoint(point).multiply(secret).normalize()
				.getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION);
	}

	/**
	 * PEIG response z = r + H(Z) * x mod n (x the UID private key, r the commitment nonce), as
	 * many bytes as n; the AIM checks z * G = R + H(Z) * X.
	 */
	public static PeigCoreSchnorrPeigProof schnorrPeigProof(byte[] Z, BigInteger r, byte[] uidPrivateKey,
			PeigCoreSecurityProfile sProf) throws Exception {
		BigInteger n = curveOf(sProf).getN();
		BigInteger z = r.add(hashToScalar(Z, sProf).multiply(new BigInteger(1, uidPrivateKey))).mod(n);
		return new PeigCoreSchnorrPeigProof(BigIntegers.asUnsignedByteArray((n.bitLength() + 7) / 8, z));
	}

	private static BigInteger hashToScalar(byte[] data, PeigCoreSecurityProfile sProf) throws Exception {
		return new BigInteger(1, getHash(data, sProf.getHashAlgorithm())).mod(curveOf(sProf).getN());
	}

	/* ------------------------------ local encryption ------------------------------ */

	/**
	 * Encrypts data under a key derived from the secret: HMAC (hmacAlgorithm, default
	 * PEIG_DEFAULT_HMAC_ALGORITHM) expansion of the secret over the context and the cipher name
	 * (written in coding) gives a keyLength-bit cipher key (default
	 * PEIG_LOCAL_FACTOR_LOCAL_ENCRYPTION_KEY_LENGTH) and a MAC key; the named cipher (default
	 * PEIG_DEFAULT_LOCAL_CIPHER) encrypts with a fresh IV. Result: IV length (1 byte), IV,
	 * ciphertext, HMAC of all before it.
	 */
	public static byte[] getLocalEncryptMessage(byte[] data, byte[] secret, String hmacAlgorithm, String cipherAlgorithm,
			int keyLength, String coding, byte[] context) throws Exception {
		String cipherName = cipherAlgorithm != null ? cipherAlgorithm : PeigCoreConstants.PEIG_DEFAULT_LOCAL_CIPHER;
		String macName = hmacAlgorithm != null ? hmacAlgorithm : PeigCoreConstants.PEIG_DEFAULT_HMAC_ALGORITHM;
		byte[][] keys = localKeys(secret, macName, cipherName, keyLength, coding, context);
		Cipher cipher = Cipher.getInstance(cipherName, PROVIDER);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[0], keyAlgorithmOfCipher(cipherName)), RANDOM);
		byte[] iv = cipher.getIV() != null ? cipher.getIV() : new byte[0];
		byte[] body = concatOf(new byte[] { (byte) iv.length }, iv, cipher.doFinal(data));
		return Arrays.concatenateByteArrays(body, hmac(macName, keys[1], body));
	}

	/**
	 * Reverse of getLocalEncryptMessage with the same arguments; a wrong secret, context or
	 * algorithm, or changed data, fails the HMAC check and throws.
	 */
	public static byte[] getLocalDecryptMessage(byte[] data, byte[] secret, String hmacAlgorithm, String cipherAlgorithm,
			int keyLength, String coding, byte[] context) throws Exception {
		String cipherName = cipherAlgorithm != null ? cipherAlgorithm : PeigCoreConstants.PEIG_DEFAULT_LOCAL_CIPHER;
		String macName = hmacAlgorithm != null ? hmacAlgorithm : PeigCoreConstants.PEIG_DEFAULT_HMAC_ALGORITHM;
		byte[][] keys = localKeys(secret, macName, cipherName, keyLength, coding, context);
		int macLength = keys[1].length;
		int ivLength = data.length > 0 ? data[0] & 0xff : 0;
		if (data.length < 1 + ivLength + macLength) {
			throw new GeneralSecurityException(PeigCoreConstants.EXCEPTION_CRYPROGRAPHIC_ERROR);
		}
		byte[] body = java.util.Arrays.copyOfRange(data, 0, data.length - macLength);
		byte[] tag = java.util.Arrays.copyOfRange(data, data.length - macLength, data.length);
		if (!MessageDigest.isEqual(tag, hmac(macName, keys[1], body))) {
			throw new GeneralSecurityException(PeigCoreConstants.EXCEPTION_CRYPROGRAPHIC_ERROR);
		}
		Cipher cipher = Cipher.getInstance(cipherName, PROVIDER);
		SecretKeySpec key = new SecretKeySpec(keys[0], keyAlgorithmOfCipher(cipherName));
		if (ivLength > 0) {
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(body, 1, ivLength));
		} else {
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		return cipher.doFinal(body, 1 + ivLength, body.length - 1 - ivLength);
	}

	/**
	 * Random stand-in for a value that could not be decrypted, so a failure shows no pattern.
	 */
	public static byte[] getSpareLocalDecryptMessage(int length) {
		return randomBytes(length);
	}

	/**
	 * Hash of a local-factor item (e.g. a picture) with the local profile's hash method.
	 */
	public static byte[] createLocalFactorHash(byte[] data, PeigLocalSecurityProfile localProfile) throws Exception {
		return getHash(data, localProfile.getLocalFactorBluetoothHelperHashMethod());
	}

	/** Cipher key (keyLength bits) and MAC key (one HMAC length) of the local encryption. */
	private static byte[][] localKeys(byte[] secret, String macName, String cipherName, int keyLength, String coding,
			byte[] context) throws Exception {
		int keyBytes = (keyLength > 0 ? keyLength : PeigCoreConstants.PEIG_LOCAL_FACTOR_LOCAL_ENCRYPTION_KEY_LENGTH) / 8;
		String charset = coding != null ? coding : PeigCoreConstants.PEIG_IMPLICIT_CODING;
		int macLength = Mac.getInstance(macName, PROVIDER).getMacLength();
		byte[] okm = expand(macName, secret, concatOf(context, cipherName.getBytes(charset), null), keyBytes + macLength);
		return new byte[][] { java.util.Arrays.copyOfRange(okm, 0, keyBytes),
				java.util.Arrays.copyOfRange(okm, keyBytes, okm.length) };
	}

	/* ------------------------------ off-line login, OTP ------------------------------ */

	/**
	 * Off-line reference secret both ends derive from the session key: HMAC expansion (the
	 * profile's off-line HMAC) of the session key over "OffLine" (PEIG_IIC_OFFLINE in the
	 * profile's coding) to the off-line key length.
	 */
	public static byte[] doOffLineInitSecret(byte[] sessionKey, PeigCoreExtObjectProfile profile) throws Exception {
		String macName = profile.getOffLineReferenceHmacAlgorithmName() != null ? profile.getOffLineReferenceHmacAlgorithmName()
				: PeigCoreConstants.PEIG_DEFAULT_HMAC_ALGORITHM;
		String charset = profile.getOffLineReferenceCodingName() != null ? profile.getOffLineReferenceCodingName()
				: PeigCoreConstants.PEIG_IMPLICIT_CODING;
		int keyLength = profile.getOffLineLocalEncryptionKeyLength() > 0 ? profile.getOffLineLocalEncryptionKeyLength()
				: PeigCoreConstants.PEIG_LOCAL_FACTOR_LOCAL_ENCRYPTION_KEY_LENGTH;
		return expand(macName, sessionKey, PeigCoreConstants.PEIG_IIC_OFFLINE.getBytes(charset), keyLength / 8);
	}

	/**
	 * OTP of the auth key (as secret) for the current time step of the profile (RFC 6238, T0 = 0,
	 * UTC ms / step; counter 0 when the profile has no step).
	 */
	public static PeigCoreOffLineLoginData convertToOTP(byte[] authKey, PeigCoreExtObjectProfile profile) throws Exception {
		long step = profile.getOffLineOTPtimeStepLength();
		long movingFactor = step > 0 ? PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis() / step : 0;
		return generateOTP(authKey, movingFactor, profile.getOffLineOTPdigitsNumber(), profile.isOffLineOTPaddChecksum(),
				profile.getOffLineOTPtruncationOffset(), profile.getOffLineOTPcharNumber());
	}

	/**
	 * RFC 4226 HOTP (HMAC-SHA-1 of the 8-byte big-endian moving factor; RFC 6238 when the factor is
	 * a time step), as the challenge-response form with that factor as the HMAC text.
	 */
	public static PeigCoreOffLineLoginData generateOTP(byte[] secret, long movingFactor, int digits, boolean addChecksum,
			int truncationOffset, int charNumber) throws Exception {
		return generateOTP(secret, ByteBuffer.allocate(8).putLong(movingFactor).array(), digits, addChecksum, truncationOffset,
				charNumber);
	}

	/**
	 * Challenge-response OTP over the HMAC text: passNumber holds digits digits (plus the RFC 4226
	 * checksum digit), truncated at truncationOffset when it lies in [0, hash length - 4), else
	 * dynamically; none for digits &lt;= 0. password holds charNumber characters of
	 * PEIG_OTP_CHARACTERS drawn from an HMAC expansion of the same text; none for charNumber &lt;= 0.
	 */
	public static PeigCoreOffLineLoginData generateOTP(byte[] secret, byte[] text, int digits, boolean addChecksum,
			int truncationOffset, int charNumber) throws Exception {
		String macName = PeigCoreConstants.PEIG_DEFAULT_OTP_HMAC_ALGORITHM;
		PeigCoreOffLineLoginData result = new PeigCoreOffLineLoginData();
		StringBuilder passNumber = new StringBuilder();
		if (digits > 0) {
			byte[] hash = hmac(macName, secret, text);
			int offset = hash[hash.length - 1] & 0xf;
			if (0 <= truncationOffset && truncationOffset < hash.length - 4) {
				offset = truncationOffset;
			}
			long code = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
					| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
			if (digits < 10) {
				code = code % BigInteger.TEN.pow(digits).longValue();
			}
			if (addChecksum) {
				code = code * 10 + checksum(code, digits);
			}
			passNumber.append(code);
			while (passNumber.length() < (addChecksum ? digits + 1 : digits)) {
				passNumber.insert(0, '0');
			}
		}
		StringBuilder password = new StringBuilder();
		if (charNumber > 0) {
			String alphabet = PeigCoreConstants.PEIG_OTP_CHARACTERS;
			for (byte b : expand(macName, secret, text, charNumber)) {
				password.append(alphabet.charAt((b & 0xff) % alphabet.length()));
			}
		}
		result.setPassNumber(passNumber.toString());
		result.setPassword(password.toString());
		return result;
	}

	/** RFC 4226 checksum digit (Luhn) over the digits low digits of num. */
	private static int checksum(long num, int digits) {
		boolean doubleDigit = true;
		int total = 0;
		while (0 < digits--) {
			int digit = (int) (num % 10);
			num /= 10;
			if (doubleDigit) {
				digit = DOUBLE_DIGITS[digit];
			}
			total += digit;
			doubleDigit = !doubleDigit;
		}
		int result = total % 10;
		return result > 0 ? 10 - result : 0;
	}

	/* ------------------------------ delays ------------------------------ */

	/**
	 * Sleeps count random times below PEIG_RANDOM_DELAY_RANGE ms, so error answers show no timing.
	 */
	public static void getRandomDelay(int count) {
		try {
			for (int i = 0; i < count; i++) {
				Thread.sleep(RANDOM.nextInt(PeigCoreConstants.PEIG_RANDOM_DELAY_RANGE));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Sleeps delay ms.
	 */
	public static void getWaitDelay(int delay) throws Exception {
		Thread.sleep(delay);
	}

	/* ------------------------------ helpers ------------------------------ */

	private static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	private static byte[] hmac(String macName, byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance(macName, PROVIDER);
		mac.init(new SecretKeySpec(key, macName));
		return mac.doFinal(data);
	}

	/**
	 * HKDF-Expand (RFC 5869) with the key as PRK: T(i) = HMAC(key, T(i-1) || info || i), the
	 * first length bytes of T(1) T(2) ...
	 */
	private static byte[] expand(String macName, byte[] key, byte[] info, int length) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] block = new byte[0];
		for (int i = 1; out.size() < length; i++) {
			block = hmac(macName, key, concatOf(block, info, new byte[] { (byte) i }));
			out.write(block);
		}
		return java.util.Arrays.copyOf(out.toByteArray(), length);
	}

	/** The profile's key algorithm; none named: the EC curve for AP_6_UKP3, else RSA. */
	private static String keyAlgorithmOf(PeigCoreSecurityProfile sProf) {
		if (sProf.getAsymetricKeyAlgorithm() != null) {
			return sProf.getAsymetricKeyAlgorithm();
		}
		return sProf.getMethodIndex() == APTypeName.AP_6_UKP3 ? PeigCoreConstants.PEIG_DEFAULT_EC_CURVE
				: PeigCoreConstants.PEIG_DEFAULT_ASYMETRIC_KEY_ALGORITHM;
	}

	/** Curve of an EC key algorithm name (a curve name, or "EC" for the default curve); null otherwise. */
	private static ECNamedCurveParameterSpec ecSpecOf(String keyAlgorithm) {
		if (EC_KEY_ALGORITHM.equalsIgnoreCase(keyAlgorithm)) {
			return ECNamedCurveTable.getParameterSpec(PeigCoreConstants.PEIG_DEFAULT_EC_CURVE);
		}
		return ECNamedCurveTable.getParameterSpec(keyAlgorithm);
	}

	/** Curve of the Schnorr and EC operations: the one the profile names, else the default. */
	private static ECNamedCurveParameterSpec curveOf(PeigCoreSecurityProfile sProf) {
		ECNamedCurveParameterSpec curve = ecSpecOf(keyAlgorithmOf(sProf));
		return curve != null ? curve : ECNamedCurveTable.getParameterSpec(PeigCoreConstants.PEIG_DEFAULT_EC_CURVE);
	}

	private static String cipherOf(PeigCoreSecurityProfile sProf) {
		if (sProf.getCipherTransformation() != null) {
			return sProf.getCipherTransformation();
		}
		return ecSpecOf(keyAlgorithmOf(sProf)) != null ? PeigCoreConstants.PEIG_DEFAULT_EC_CIPHER_TRANSFORMATION
				: PeigCoreConstants.PEIG_DEFAULT_CIPHER_TRANSFORMATION;
	}

	private static String signatureOf(PeigCoreSecurityProfile sProf) {
		String hash = sProf.getHashAlgorithm() != null ? sProf.getHashAlgorithm() : PeigCoreConstants.PEIG_DEFAULT_HASH_ALGORITHM;
		String key = ecSpecOf(keyAlgorithmOf(sProf)) != null ? PeigCoreConstants.PEIG_DEFAULT_EC_SIGNATURE_ALGORITHM
				: keyAlgorithmOf(sProf);
		return hash.replace("-", "") + PeigCoreConstants.PEIG_IIC_WITH + key;
	}

	/** "AES/CBC/NoPadding" -&gt; "AES". */
	private static String keyAlgorithmOfCipher(String cipherName) {
		return cipherName.split(PeigCoreConstants.PEIG_IIC_SLASH)[0];
	}

	private static PublicKey publicKeyOf(byte[] encoded, PeigCoreSecurityProfile sProf) throws Exception {
		ECNamedCurveParameterSpec curve = ecSpecOf(keyAlgorithmOf(sProf));
		if (curve != null) {
			return KeyFactory.getInstance(EC_KEY_ALGORITHM, PROVIDER)
					.generatePublic(new ECPublicKeySpec(curve.getCurve().decodePoint(encoded), curve));
		}
		return KeyFactory.getInstance(keyAlgorithmOf(sProf), PROVIDER).generatePublic(new X509EncodedKeySpec(encoded));
	}

	private static PrivateKey privateKeyOf(byte[] encoded, PeigCoreSecurityProfile sProf) throws Exception {
		ECNamedCurveParameterSpec curve = ecSpecOf(keyAlgorithmOf(sProf));
		if (curve != null) {
			return KeyFactory.getInstance(EC_KEY_ALGORITHM, PROVIDER)
					.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, encoded), curve));
		}
		return KeyFactory.getInstance(keyAlgorithmOf(sProf), PROVIDER).generatePrivate(new PKCS8EncodedKeySpec(encoded));
	}
}
