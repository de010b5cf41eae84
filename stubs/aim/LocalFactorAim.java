package aim;

import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;

import org.bouncycastle.util.encoders.Hex;

import java.util.Properties;

/**
 * STAND-IN, part of the AIM stand-in (AimStandIn): the AIM's side of the PEIG's local factors
 * (personal factor and comfort factor). It is no part of the program.
 * <p>
 * The PEIG keeps, for each AIM, a random reference value R of each factor, stored only under the
 * factor's secret; this side keeps R per user and kind ("lf.&lt;uid&gt;.&lt;kind&gt;" in the
 * stand-in's state) and compares what comes in the auth vector (already opened from E_Ks):
 * <pre>
 * PPO/NewPersonalFactor R   kept when the user has no personal-factor reference yet, or the
 *                           action is RecoverPersonalFactor; refused (WLF) otherwise
 * PPO/LocalFactor R'        OK when R' = R, else WLF
 * PPO/NewComfortFactor R    kept (the PEIG sends it with CreateComfortFactorReference)
 * PPO/ComfortFactor R'      OK when R' = R, else WLF
 * RemoveComfortFactorReference   forgets the comfort-factor reference
 * no factor item            the PEIG's PO_PROF_LF_STATUS when not OK (LLF locked, NAU
 *                           cancelled), else ULF (the factor was not verified)
 * </pre>
 * The result is the status of the transaction's factor, answered as PO_PROF_LF_STATUS (value
 * the status, secondary value the kind "PPO/LocalFactor" or "PPO/ComfortFactor") in the last
 * xuwr, and shown on the return page.
 */
final class LocalFactorAim {

	private final Properties state;

	LocalFactorAim(Properties state) {
		this.state = state;
	}

	/**
	 * One opened auth-vector item of the user uid in a transaction of the method; returns the
	 * status it gives, null for items that are not factors.
	 */
	PeigReturnCode item(byte[] uid, String method, String version, byte[] value) {
		AuthVectorType type = AuthVectorType.create(version);
		String personal = key(uid, AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR);
		String comfort = key(uid, AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR);
		if (version.equals(AuthVectorType.AUTH_VECTOR_ITEM_NEW_PERSONAL_FACTOR.getValue())) {
			if (state.getProperty(personal) != null
					&& !PeigObjectMethod.POM_RECOVER_PERSONAL_FACTOR.name().equals(method)) {
				return PeigReturnCode.PEIG_RC_WLF;
			}
			state.setProperty(personal, Hex.toHexString(value));
			return PeigReturnCode.PEIG_RC_OK;
		}
		if (version.equals(AuthVectorType.AUTH_VECTOR_ITEM_NEW_COMFORT_FACTOR.getValue())) {
			state.setProperty(comfort, Hex.toHexString(value));
			return null;
		}
		if (type == AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR || type == AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR) {
			String reference = state.getProperty(type == AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR ? personal : comfort);
			return reference != null && PeigCoreMath.areEqual(Hex.decode(reference), value) ? PeigReturnCode.PEIG_RC_OK
					: PeigReturnCode.PEIG_RC_WLF;
		}
		return null;
	}

	/**
	 * An action the PEIG sent back: RemoveComfortFactorReference forgets the reference.
	 */
	void action(byte[] uid, String action) {
		if (PeigObjectMethod.POM_REMOVE_COMFORT_FACTOR_REFERENCE.getValue().equals(action)) {
			state.remove(key(uid, AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR));
		}
	}

	private static String key(byte[] uid, AuthVectorType type) {
		return "lf." + Hex.toHexString(uid) + "." + type.getValue();
	}
}
