package com.dralenia.peig_core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.local_factor.PeigLocalSecurityProfile;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PeigCoreMathTest {

	/**
	 * The 20-byte ASCII secret that all the OTP tests' expected values are computed from.
	 */
	private static final byte[] RFC_SECRET = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

	/** Clock of PeigCoreSystemIO, set by the tests. */
	private long now = 1_000_000_000_000L;

	/**
	 * Profile with only the method index set; the Schnorr tests pass it to every PeigCoreMath call
	 * while recomputing points on curve, so their point equalities only hold if PeigCoreMath uses
	 * that same curve for this profile.
	 */
	private final PeigCoreSecurityProfile sProf = profile(APTypeName.AP_6_UKP3);
	/**
	 * Used to recompute points from the generator G and to reduce hashes modulo the group order N.
	 */
	private final ECNamedCurveParameterSpec curve = ECNamedCurveTable.getParameterSpec(PeigCoreConstants.PEIG_DEFAULT_EC_CURVE);
	private final byte[] secret = "personal factor".getBytes(StandardCharsets.UTF_8);
	/**
	 * 16 UTF-8 bytes, exactly one 128-bit AES block, so the NoPadding round trips below get whole
	 * blocks.
	 */
	private final byte[] reference = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
	/** Management object at 0, crypto object "keys" at 1. */
	private final PeigCoreIdRecord record = new PeigCoreIdRecord();

	@BeforeEach
	void clockAndRecord() {
		// The anonymous subclass reads now from this test instance, so a later now += ... in a
		// test is what PeigCoreMath sees as the current time.
		PeigCoreSystemIO.setInstance(new PeigCoreSystemIO() {
			@Override
			public long getUtcCurrentTimeMillis() {
				return now;
			}
		});
		// The order of these two calls fixes the indexes findExtObject is expected to return:
		// management at 0, "keys" at 1.
		addObject(record, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, null);
		addObject(record, EOPTypeName.EOP_TYPE_1_CRYPTO, "keys");
	}

	/** The Schnorr challenge hash as the tests' AIM computes it. */
	private BigInteger h(byte[] data) throws Exception {
		// Signum 1 reads the digest as unsigned, so a digest whose first bit is set does not
		// become negative before the reduction modulo N.
		return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)).mod(curve.getN());
	}

	/* ------------------------------ OTP (RFC 4226 / RFC 6238) ------------------------------ */

	@Test
	void rfc4226Vectors() throws Exception {
		// One value per counter 0 to 9, six digits, no checksum; the trailing 0 asks for no
		// character password.
		String[] expected = { "755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583",
				"399871", "520489" };
		for (int count = 0; count < expected.length; count++) {
			assertEquals(expected[count], PeigCoreMath.generateOTP(RFC_SECRET, count, 6, false, -1, 0).getPassNumber());
		}
	}

	@Test
	void rfc6238Sha1Vectors() throws Exception {
		// Times are in seconds and divided by the 30-second step to get the counter, e.g. 59 / 30
		// = 1 and 1111111109 / 30 = 37037036; eight digits each.
		long[] times = { 59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
		String[] expected = { "94287082", "07081804", "14050471", "89005924", "69279037", "65353130" };
		for (int i = 0; i < times.length; i++) {
			assertEquals(expected[i], PeigCoreMath.generateOTP(RFC_SECRET, times[i] / 30, 8, false, -1, 0).getPassNumber());
		}
	}

	@Test
	void checksumDigitIsLuhn() throws Exception {
		// The checksum flag appends one digit: for 755224, doubling every other digit from the
		// right gives 8+2+4+5+1+7 = 27, and (10 - 7) % 10 = 3, hence 7552243.
		assertEquals("7552243", PeigCoreMath.generateOTP(RFC_SECRET, 0L, 6, true, -1, 0).getPassNumber());
	}

	@Test
	void challengeIsTheHmacTextAndCharactersComeFromTheAlphabet() throws Exception {
		// The eight-byte big-endian form of 5 must give the same number as counter 5, which is the
		// sixth expected value of the counter test.
		byte[] challenge = ByteBuffer.allocate(8).putLong(5L).array();
		PeigCoreOffLineLoginData otp = PeigCoreMath.generateOTP(RFC_SECRET, challenge, 6, false, -1, 40);
		assertEquals("254676", otp.getPassNumber());
		assertEquals(40, otp.getPassword().length());
		assertTrue(otp.getPassword().chars().allMatch(c -> PeigCoreConstants.PEIG_OTP_CHARACTERS.indexOf(c) >= 0));
		// Zero digits and zero password length leave both parts empty.
		PeigCoreOffLineLoginData empty = PeigCoreMath.generateOTP(RFC_SECRET, 5L, 0, false, -1, 0);
		assertEquals("", empty.getPassNumber() + empty.getPassword());
	}

	/* ------------------------------ Schnorr ------------------------------ */

	@Test
	void aimSignatureVerifiesAndTamperedDoesNot() throws Exception {
		PeigCoreSchnorrKeyPair aim = PeigCoreMath.genKeyPair(sProf);
		BigInteger r = PeigCoreMath.genKeyPair(sProf).getSk();
		BigInteger k = PeigCoreMath.genKeyPair(sProf).getSk();
		byte[] message = "ii2".getBytes(StandardCharsets.UTF_8);
		// The AIM side's signature is built by hand: shared point G·r·k, e = h(shared || message),
		// y = k + e·sk mod N.
		ECPoint shared = curve.getG().multiply(r).multiply(k).normalize();
		BigInteger e = h(PeigCoreMath.concatOf(shared.getEncoded(false), message, null));
		BigInteger y = k.add(e.multiply(aim.getSk())).mod(curve.getN());

		// The KDF gets e, y, r and the AIM's public key and must recover the same point G·r·k as
		// the AIM used.
		PeigCoreSchnorr_KDF kdf = PeigCoreMath.schnorrSig_KDF(e.toByteArray(), y.toByteArray(), r,
				aim.getPk().getEncoded(false), sProf);
		assertEquals(shared, kdf.getT_v());
		assertTrue(PeigCoreMath.schnorrSigVerify(e.toByteArray(), kdf.getT_v(), message, sProf));
		// The recovered point with another message gives another hash, so the check fails.
		assertFalse(PeigCoreMath.schnorrSigVerify(e.toByteArray(), kdf.getT_v(), "ii3".getBytes(StandardCharsets.UTF_8), sProf));
		// A y off by one must give a point that no longer verifies the original message.
		PeigCoreSchnorr_KDF forged = PeigCoreMath.schnorrSig_KDF(e.toByteArray(), y.add(BigInteger.ONE).toByteArray(), r,
				aim.getPk().getEncoded(false), sProf);
		assertFalse(PeigCoreMath.schnorrSigVerify(e.toByteArray(), forged.getT_v(), message, sProf));
	}

	@Test
	void peigProofVerifiesAndTamperedDoesNot() throws Exception {
		PeigCoreSchnorrKeyPair peig = PeigCoreMath.genKeyPair(sProf);
		BigInteger r = PeigCoreMath.genKeyPair(sProf).getSk();
		byte[] challenge = "Z".getBytes(StandardCharsets.UTF_8);
		// The proof is read back as an unsigned integer z; the next lines check z·G = r·G +
		// h(challenge)·Pk, which holds for z = r + h·sk mod N.
		BigInteger z = new BigInteger(1, PeigCoreMath.schnorrPeigProof(challenge, r, peig.getSk().toByteArray(), sProf).getZ());

		ECPoint expected = curve.getG().multiply(r).add(peig.getPk().multiply(h(challenge))).normalize();
		assertEquals(expected, curve.getG().multiply(z).normalize());
		// z + 1 lands one generator step away, so the equation no longer holds.
		assertFalse(expected.equals(curve.getG().multiply(z.add(BigInteger.ONE)).normalize()));
	}

	/* ------------------------------ UKP ------------------------------ */

	@Test
	void ecKeysAsTheIdRecordStoresThemEncryptAndSign() throws Exception {
		// Profile built from a default local profile for the EC method; the keys are kept as the
		// uncompressed point encoding and the two's-complement bytes of the secret.
		PeigCoreSecurityProfile local = PeigCoreMath.getSecurityParametersLocalControl(new PeigLocalSecurityProfile(),
				APTypeName.AP_6_UKP3);
		PeigCoreSchnorrKeyPair pair = PeigCoreMath.genKeyPair(local);
		byte[] publicKey = pair.getPk().getEncoded(false);
		byte[] privateKey = pair.getSk().toByteArray();
		byte[] message = "session key".getBytes(StandardCharsets.UTF_8);

		byte[] encrypted = PeigCoreMath.doUkpEncryptMessage(message, publicKey, local);
		assertArrayEquals(message, PeigCoreMath.doUkpDecryptMessage(encrypted, privateKey, local));
		byte[] signature = PeigCoreMath.doUkpSign(message, privateKey, local);
		assertTrue(PeigCoreMath.doUkpVerify(message, signature, publicKey, local));
		// The valid signature over message must not verify other bytes under the same key.
		assertFalse(PeigCoreMath.doUkpVerify(encrypted, signature, publicKey, local));
	}

	/* ------------------------------ local encryption ------------------------------ */

	@Test
	void roundTripWithTheNamedAlgorithms() throws Exception {
		byte[] encrypted = PeigCoreMath.getLocalEncryptMessage(reference, secret, "HmacSHA256", "AES/CBC/NoPadding", 128,
				"UTF-8", PeigCoreEngine.OFFLINE_INIT);
		assertArrayEquals(reference, PeigCoreMath.getLocalDecryptMessage(encrypted, secret, "HmacSHA256",
				"AES/CBC/NoPadding", 128, "UTF-8", PeigCoreEngine.OFFLINE_INIT));
	}

	@Test
	void roundTripWithTheDefaultsWhereNoneIsNamed() throws Exception {
		// Null names and a zero key length make both calls fall back to their defaults; the round
		// trip only checks that encryption and decryption pick the same ones.
		byte[] encrypted = PeigCoreMath.getLocalEncryptMessage("key".getBytes(StandardCharsets.UTF_8), secret, null,
				null, 0, null, PeigCoreExObject1.CRYPTO_INIT);
		assertArrayEquals("key".getBytes(StandardCharsets.UTF_8),
				PeigCoreMath.getLocalDecryptMessage(encrypted, secret, null, null, 0, null, PeigCoreExObject1.CRYPTO_INIT));
	}

	@Test
	void wrongSecretIsRefused() throws Exception {
		byte[] encrypted = PeigCoreMath.getLocalEncryptMessage(reference, secret, "HmacSHA256", "AES/CBC/NoPadding", 128,
				"UTF-8", PeigCoreEngine.OFFLINE_INIT);
		// Any Exception type satisfies the assertion, so this does not pin which check rejects the
		// other factor.
		assertThrows(Exception.class, () -> PeigCoreMath.getLocalDecryptMessage(encrypted,
				"other factor".getBytes(StandardCharsets.UTF_8), "HmacSHA256", "AES/CBC/NoPadding", 128, "UTF-8",
				PeigCoreEngine.OFFLINE_INIT));
	}

	/* ------------------------------ profile negotiation and UID validity ------------------------------ */

	@Test
	void eachMethodOfTheAimIsPickedAndNoneGivesTheDefault() {
		for (APTypeName method : new APTypeName[] { APTypeName.AP_4_UKP, APTypeName.AP_5_UKP2, APTypeName.AP_6_UKP3 }) {
			assertEquals(method, PeigCoreMath.getAuthMethod(profile(method)));
		}
		// AP_UNKNOWN in the AIM profile selects the configured default method.
		assertEquals(PeigCoreConstants.PEIG_DEFAULT_AUTH_METHOD, PeigCoreMath.getAuthMethod(profile(APTypeName.AP_UNKNOWN)));
	}

	@Test
	void aimValuesOverrideThePeigProfileForTheMethodsKeyType() throws Exception {
		// The AIM profile sets only identifier length and hash, and both must win over the local
		// profile for the RSA and the EC method alike.
		PeigCoreSecurityProfile aim = profile(APTypeName.AP_UNKNOWN);
		aim.setIdentificatorLength(20);
		aim.setHashAlgorithm("SHA-512");
		PeigCoreSecurityProfile rsa = PeigCoreMath.getFinalSecurityParameters(APTypeName.AP_4_UKP, aim,
				PeigCoreMath.getSecurityParametersLocalControl(new PeigLocalSecurityProfile(), APTypeName.AP_4_UKP));
		PeigCoreSecurityProfile ec = PeigCoreMath.getFinalSecurityParameters(APTypeName.AP_6_UKP3, aim,
				PeigCoreMath.getSecurityParametersLocalControl(new PeigLocalSecurityProfile(), APTypeName.AP_6_UKP3));

		assertEquals(20, rsa.getIdentificatorLength());
		assertEquals("SHA-512", rsa.getHashAlgorithm());
		// With no validity time in the AIM profile, the result carries Long.MAX_VALUE.
		assertEquals(Long.MAX_VALUE, rsa.getValidityTime());
		assertEquals(APTypeName.AP_4_UKP, rsa.getMethodIndex());
		// The key algorithm and cipher come from the method's key type: the RSA method gets the
		// default asymmetric algorithm, the EC method the default curve and EC cipher.
		assertEquals(PeigCoreConstants.PEIG_DEFAULT_ASYMETRIC_KEY_ALGORITHM, rsa.getAsymetricKeyAlgorithm());
		assertEquals(PeigCoreConstants.PEIG_DEFAULT_EC_CURVE, ec.getAsymetricKeyAlgorithm());
		assertEquals(PeigCoreConstants.PEIG_DEFAULT_EC_CIPHER_TRANSFORMATION, ec.getCipherTransformation());
	}

	@Test
	void uidTurnsOrangeThenInvalidByTimeAndByUses() throws Exception {
		PeigCoreSecurityProfile limits = profile(APTypeName.AP_6_UKP3);
		// Times are seconds: the tests move the millisecond clock by these values times 1000.
		limits.setValidityTime(3600);
		limits.setOrangeTime(600);
		limits.setValidityCount(3);
		limits.setOrangeCount(1);
		PeigCoreSecurityProfile absolute = PeigCoreMath.getAbsoluteTimeSecurityParameters(limits);
		assertTrue(PeigCoreMath.isUidInValidityRange(absolute));

		// At 3000 s the UID is still valid but already orange, since 3600 - 600 = 3000 is the
		// orange boundary.
		now += 3000 * 1000L;
		assertTrue(PeigCoreMath.isUidValid(absolute));
		assertTrue(PeigCoreMath.isUidOrange(absolute));
		// At exactly 3600 s it is no longer valid.
		now += 600 * 1000L;
		assertFalse(PeigCoreMath.isUidValid(absolute));

		// The clock returns to the start, so only the use count decides below: one use stays in
		// range, two reach 3 - 1 = 2 and turn orange, three end validity.
		now -= 3600 * 1000L;
		absolute.incrementValidityCount();
		assertTrue(PeigCoreMath.isUidInValidityRange(absolute));
		absolute.incrementValidityCount();
		assertTrue(PeigCoreMath.isUidOrange(absolute));
		absolute.incrementValidityCount();
		assertFalse(PeigCoreMath.isUidValid(absolute));
	}

	/* ------------------------------ external objects ------------------------------ */

	@Test
	void findExtObjectFound() {
		// A null name finds the management object; "keys" is found under its own type and also
		// under the unknown type.
		assertEquals(0, PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, record));
		assertEquals(1, PeigCoreMath.findExtObject("keys".toCharArray(), EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, record));
		assertEquals(1, PeigCoreMath.findExtObject("keys".toCharArray(), EOPTypeName.EOP_TYPE_UNKNOWN, PeigObjectMethod.POM_READ, record));
	}

	@Test
	void findExtObjectAbsent() {
		assertEquals(PeigCoreConstants.EO_INDEX_NONE,
				PeigCoreMath.findExtObject("other".toCharArray(), EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_READ, record));
		// A method the crypto object does not accept gives no index even though the name matches.
		assertEquals(PeigCoreConstants.EO_INDEX_NONE,
				PeigCoreMath.findExtObject("keys".toCharArray(), EOPTypeName.EOP_TYPE_1_CRYPTO, PeigObjectMethod.POM_LIST, record));
		PeigCoreIdRecord withoutManagement = new PeigCoreIdRecord();
		addObject(withoutManagement, EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL, "bc");
		// A record holding only a type 3 object is expected to answer Integer.MAX_VALUE for a
		// management lookup.
		assertEquals(Integer.MAX_VALUE,
				PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, withoutManagement));
	}

	@Test
	void findExtObjectNoneWithoutRecord() {
		assertEquals(PeigCoreConstants.EO_INDEX_NONE,
				PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, null));
	}

	@Test
	void otherSpRunsOnlyGrantedMethods() {
		// The record's owner SPID may run any method; another SPID only runs what it was granted
		// on that object.
		record.setSpid("owner".toCharArray());
		record.getExtObjectProfile(1).setObjectLocalExecuteRight("guest".toCharArray(), PeigObjectMethod.POM_READ);
		assertTrue(PeigCoreMath.canMethodBeExecuted("owner".toCharArray(), PeigObjectMethod.POM_DELETE, record, 1));
		assertTrue(PeigCoreMath.canMethodBeExecuted("guest".toCharArray(), PeigObjectMethod.POM_READ, record, 1));
		assertFalse(PeigCoreMath.canMethodBeExecuted("guest".toCharArray(), PeigObjectMethod.POM_DELETE, record, 1));
	}

	/* ------------------------------ versions ------------------------------ */

	@Test
	void r3AtItsBounds() {
		// The accepted R3 range is checked from both sides, and a non-numeric version is refused.
		assertTrue(PeigCoreMath.isR3InterfaceVersionValid("1.1"));
		assertTrue(PeigCoreMath.isR3InterfaceVersionValid("1.10"));
		assertFalse(PeigCoreMath.isR3InterfaceVersionValid("1.0"));
		assertFalse(PeigCoreMath.isR3InterfaceVersionValid("1.11"));
		assertFalse(PeigCoreMath.isR3InterfaceVersionValid("UNKNOWN"));
	}

	@Test
	void r2AndSParAtTheirBounds() {
		PeigCoreInput input = new PeigCoreInput();
		input.setVersion("1.0");
		assertTrue(PeigCoreMath.isR2InterfaceVersionValid(input));
		input.setVersion("1.2");
		assertFalse(PeigCoreMath.isR2InterfaceVersionValid(input));
		// The SPar check accepts 1.2, which the R2 check refuses.
		assertTrue(PeigCoreMath.isSParVersionValid("1.2"));
		assertFalse(PeigCoreMath.isSParVersionValid("1.3"));
	}

	@Test
	void softwareUpgradeAtItsBounds() {
		// Relative to the current version: one step up is accepted; no change or a target beyond
		// the current version is refused.
		int current = PeigCoreConstants.PEIG_CURRENT_VERSION;
		assertTrue(PeigCoreMath.isSwUpgradeAcceptable(current - 1, current, 0));
		assertFalse(PeigCoreMath.isSwUpgradeAcceptable(current, current, 0));
		assertFalse(PeigCoreMath.isSwUpgradeAcceptable(current - 1, current + 1, 0));
		// With current - 1 as third argument, a step from current - 2 to current is refused.
		assertFalse(PeigCoreMath.isSwUpgradeAcceptable(current - 2, current, current - 1));
	}

	/**
	 * Only the method index is set; getAuthMethod and the profile merges read the rest as unset.
	 */
	private static PeigCoreSecurityProfile profile(APTypeName method) {
		PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();
		sProf.setMethodIndex(method);
		return sProf;
	}

	/**
	 * Appends an object record and its profile; its index is the number of objects added before
	 * it, and a null name stays null.
	 */
	private static void addObject(PeigCoreIdRecord record, EOPTypeName type, String name) {
		PeigCoreExtObjectRecord data = new PeigCoreExtObjectRecord();
		data.setObjectName(name == null ? null : name.toCharArray());
		PeigCoreExtObjectProfile profile = new PeigCoreExtObjectProfile();
		profile.setExtObjectType(type);
		record.addExObjectRecord(data, profile);
	}
}
