package aim;

import com.dralenia.peig_core.PeigCoreExtObjectProfile;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.enums.PeigObjectParameter;

import org.bouncycastle.util.encoders.Hex;

import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN, part of the identity-server stand-in AimStandIn: the AIM's side of the off-line OTP.
 * The AIM gives an identity its OTP profile at the init (the PO_PROF_OTP_* and PO_PROF_OFFLINE_*
 * parameters of the GET go into ii3), keeps the off-line secret PeigCoreMath.doOffLineInitSecret(Ks)
 * of the session in which the PEIG set a new off-line reference (PO_SET_NEW_OFF_LINE_REFERENCE),
 * and checks an OTP the user brings against PeigCoreMath.generateOTP over that secret and the
 * PEIG's moving factor, (end of the UID's validity - now) / time step, one step either way.
 */
final class OffLineAim {

	private static final PeigObjectParameter[] PROFILE = { PeigObjectParameter.PO_PROF_OTP_DIGIT_NUMBER,
			PeigObjectParameter.PO_PROF_OTP_TIME_STEP_LENGTH, PeigObjectParameter.PO_PROF_OTP_ADD_CHECKSUM,
			PeigObjectParameter.PO_PROF_OTP_TRUNCATION_OFFSET, PeigObjectParameter.PO_PROF_OTP_CHAR_NUMBER,
			PeigObjectParameter.PO_PROF_OTP_REFERENCE_HMAC_ALGORITHM_NAME, PeigObjectParameter.PO_PROF_OTP_REFERENCE_CODING_NAME,
			PeigObjectParameter.PO_PROF_OFFLINE_ENCRYPTION_ALGORITHM_KEY_LENGTH };

	private final Properties state;

	OffLineAim(Properties state) {
		this.state = state;
	}

	/**
	 * The identity's OTP profile and the end of its UID's validity (validityTime seconds of the
	 * GET, none: unlimited).
	 */
	void profile(byte[] uid, Map<String, String> query) {
		for (PeigObjectParameter parameter : PROFILE) {
			if (query.get(parameter.name()) != null) {
				state.setProperty("otp." + Hex.toHexString(uid) + "." + parameter.name(), query.get(parameter.name()));
			}
		}
		long validity = Long.parseLong(query.getOrDefault("validityTime", "0"));
		long now = System.currentTimeMillis();
		state.setProperty("otp." + Hex.toHexString(uid) + ".validUntil",
				String.valueOf(validity <= 0 || validity >= (Long.MAX_VALUE - now) / 1000 ? Long.MAX_VALUE : now + validity * 1000));
	}

	void reference(byte[] uid, byte[] sessionKey) throws Exception {
		state.setProperty("offline." + Hex.toHexString(uid), Hex.toHexString(PeigCoreMath.doOffLineInitSecret(sessionKey, profileOf(Hex.toHexString(uid)))));
	}

	/**
	 * GET /AIM/otp?user=<uid hex>&otp=<digits>: whether the OTP is the one of now.
	 */
	String check(Map<String, String> query) throws Exception {
		String user = query.getOrDefault("user", "");
		String secret = state.getProperty("offline." + user);
		if (secret == null) {
			return "no off-line reference for " + user + "\n";
		}
		PeigCoreExtObjectProfile profile = profileOf(user);
		long validUntil = Long.parseLong(state.getProperty("otp." + user + ".validUntil", String.valueOf(Long.MAX_VALUE)));
		long movingFactor = (validUntil - System.currentTimeMillis()) / profile.getOffLineOTPtimeStepLength();
		for (long step = movingFactor - 1; step <= movingFactor + 1; step++) {
			if (PeigCoreMath.generateOTP(Hex.decode(secret), step, profile.getOffLineOTPdigitsNumber(), profile.isOffLineOTPaddChecksum(),
					profile.getOffLineOTPtruncationOffset(), profile.getOffLineOTPcharNumber()).getPassNumber().equals(query.get("otp"))) {
				return "OTP matches\n";
			}
		}
		return "OTP does not match\n";
	}

	/**
	 * The PEIG's profile defaults with what the AIM gave at the init.
	 */
	private PeigCoreExtObjectProfile profileOf(String user) {
		PeigCoreExtObjectProfile profile = new PeigCoreExtObjectProfile();
		String prefix = "otp." + user + ".";
		String value;
		if ((value = state.getProperty(prefix + "PO_PROF_OTP_DIGIT_NUMBER")) != null) {
			profile.setOffLineOTPdigitsNumber(Integer.parseInt(value));
		}
		if ((value = state.getProperty(prefix + "PO_PROF_OTP_TIME_STEP_LENGTH")) != null) {
			profile.setOffLineOTPtimeStepLength(Integer.parseInt(value));
		}
		if ((value = state.getProperty(prefix + "PO_PROF_OTP_ADD_CHECKSUM")) != null) {
			profile.setOffLineOTPaddChecksum(Boolean.parseBoolean(value));
		}
		if ((value = state.getProperty(prefix + "PO_PROF_OTP_TRUNCATION_OFFSET")) != null) {
			profile.setOffLineOTPtruncationOffset(Integer.parseInt(value));
		}
		if ((value = state.getProperty(prefix + "PO_PROF_OTP_CHAR_NUMBER")) != null) {
			profile.setOffLineOTPcharNumber(Integer.parseInt(value));
		}
		if ((value = state.getProperty(prefix + "PO_PROF_OTP_REFERENCE_HMAC_ALGORITHM_NAME")) != null) {
			profile.setOffLineReferenceHmacAlgorithmName(value);
		}
		if ((value = state.getProperty(prefix + "PO_PROF_OTP_REFERENCE_CODING_NAME")) != null) {
			profile.setOffLineReferenceCodingName(value);
		}
		if ((value = state.getProperty(prefix + "PO_PROF_OFFLINE_ENCRYPTION_ALGORITHM_KEY_LENGTH")) != null) {
			profile.setOffLineLocalEncryptionKeyLength(Integer.parseInt(value));
		}
		return profile;
	}
}
