package com.dralenia.binding;

import com.dralenia.common.log.Log;
import com.dralenia.env.PeigEncodedKeyPair;
import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDbinding;
import com.dralenia.iface.ADUCIDbindingResponse;
import com.dralenia.iface.ModuleInfoType;
import com.dralenia.iface.PubKeyType;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.PeigCoreMath;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.PeigCoreSecurityProfile;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.util.CoreUtils;
import com.dralenia.util.encoding.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Binding client: runs one binding request against the AIM and decides whether the local PEIG is
 * run (BindingCoreIOEnv.doRequestLocalPeig) or a QR code is shown
 * (BindingCoreIOEnv.doRequestLocalQrDisplay), then hands the result to doApplyResult.
 * <p>
 * On BindingCore's primitives (B = the binding key of the link, P = the proxy's RSA key made by
 * powerOn, S = the AIM's RSA key of this binding, HMAC = HmacSHA256, texts in UTF-8):
 * <pre>
 * request    sZ = HMAC_B(operation || bindingId || P), operation BIND or CANCEL; dhpuk1 = P
 * answer     eX = RSA/ECB/PKCS1PADDING_P(k), dhpuk2 = S, sY = HMAC_B("BIND" || bindingId || S || eX);
 *            k is the new binding key: the local PEIG's auth vector carries it, a QR hands it on
 * QR result  polled with the same request until statusSp is no longer PEIG_RC_WFC;
 *            sY = SHA256withRSA_S(bindingId || returnStatus || returnUri)
 * </pre>
 */
public class PeigProxyBindingControl {

	private static final String TAG = "PeigProxyBindingControl";
	private static final String CANCEL_OPERATION = "CANCEL";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * RSA key pair of the proxy (encoded), made by powerOn.
	 */
	private static PeigEncodedKeyPair proxyKeys;

	private final PeigSender peigSender;
	private final BindingCoreIOEnv bindingCoreIO;
	/**
	 * User account id (AIM) the control works for.
	 */
	private final String aim;
	/**
	 * Module infos sent with the binding request.
	 */
	private final List<ModuleInfoType> modulesInfo = new ArrayList<>();
	/**
	 * Binding key of the link, the AIM's key of the binding and the user's cancel of a QR.
	 */
	private byte[] bindingKey;
	private byte[] aimKey;
	private volatile boolean cancelled = false;

	public PeigProxyBindingControl(PeigSender peigSender, BindingCoreIOEnv bindingCoreIO, String aim) {
		this.peigSender = peigSender;
		this.bindingCoreIO = bindingCoreIO;
		this.aim = aim;
	}

	/**
	 * Makes the proxy's RSA key pair (BindingCore's algorithm and size).
	 */
	public static void powerOn() throws Exception {
		proxyKeys = PeigCoreMath.getNewEncryptedKeyPair(profile());
	}

	/**
	 * A request without a binding runs the local PEIG and hands its result on. With a binding,
	 * the binding comes first; the AIM's answer tells whether the local PEIG runs or a QR code is
	 * shown for another device, whose result is then polled.
	 */
	public void start(PeigCoreInput input, PeigInputType inputType) {
		if (input.getBindingId() == null) {
			bindingCoreIO.doApplyResult(bindingCoreIO.doRequestLocalPeig(input, inputType), inputType);
			return;
		}
		bindingKey = input.getBindingKey();
		PeigCoreResult result = result(input, null, null);
		try {
			ADUCIDbindingResponse response = doRequestAIM(bindingRequest(BindingCore.UKP_BIND_OPERATION, input.getBindingId()));
			byte[] aimHalf = response.getDhpuk2() == null ? null : response.getDhpuk2().getKeyValue();
			if (response.getErrorMessage() != null) {
				Log.d(TAG, "Binding refused: " + response.getErrorMessage().getStatusAim());
				bindingCoreIO.doDisplayMessage(PeigReturnCode.create(response.getErrorMessage().getStatusAim()));
				result = result(input, response.getErrorMessage().getReturnStatus(), response.getErrorMessage().getPeigReturnName());
			} else if (aimHalf == null || response.getEX() == null || !PeigCoreMath.areEqual(response.getSY(),
					hmac(BindingCore.UKP_BIND_OPERATION, input.getBindingId(), aimHalf, response.getEX()))) {
				bindingCoreIO.doDisplayMessage(PeigReturnCode.PEIG_RC_ERR);
			} else {
				aimKey = aimHalf;
				byte[] newKey = PeigCoreMath.doUkpDecryptMessage(response.getEX(), proxyKeys.getEncodedPrivateKey(), profile());
				if (PeigReturnCode.create(response.getReturnStatus()) == PeigReturnCode.PEIG_CC_BACK_TO_QR) {
					bindingCoreIO.doRequestLocalQrDisplay(input, newKey, inputType);
					try {
						result = waitForResult(input);
					} finally {
						bindingCoreIO.doClearLocalQrDisplay();
					}
				} else {
					input.setBindingKeyString(Base64.encode(newKey));
					result = bindingCoreIO.doRequestLocalPeig(input, inputType);
				}
			}
		} catch (NetworkOperationException e) {
			bindingCoreIO.doDisplayMessage(PeigReturnCode.PEIG_RC_NTE);
		} catch (Exception e) {
			Log.e(TAG, "Binding failed", e);
			bindingCoreIO.doDisplayMessage(PeigReturnCode.PEIG_RC_ERR);
		}
		bindingCoreIO.doApplyResult(result, inputType);
	}

	public ADUCIDbindingResponse doRequestAIM(ADUCIDbinding msg) throws NetworkOperationException {
		return peigSender.doRequestAIM(msg, aim);
	}

	/**
	 * The user closed the QR code: the polling stops and the AIM is told.
	 */
	public void cancelRequest(byte[] bindingId) {
		cancelled = true;
		try {
			doRequestAIM(bindingRequest(CANCEL_OPERATION, bindingId));
		} catch (Exception e) {
			Log.e(TAG, "Binding cancel not sent", e);
		}
	}

	public void addModuleInfo(ModuleInfoType moduleInfo) {
		modulesInfo.add(moduleInfo);
	}

	public void addModulesInfo(Collection<ModuleInfoType> moduleInfo) {
		modulesInfo.addAll(moduleInfo);
	}

	/**
	 * Polls the AIM after random delays, at most MAX_COMMUNICATION_COUNT exchanges in all, until
	 * the other device has finished or the user cancels.
	 */
	private PeigCoreResult waitForResult(PeigCoreInput input) throws Exception {
		for (int count = 1; count < BindingCore.MAX_COMMUNICATION_COUNT; count++) {
			CoreUtils.ThreadSleep((long) BindingCore.PP_RANDOM_DELAY_MIN_VALUE + RANDOM.nextInt(BindingCore.PP_RANDOM_DELAY_RANGE));
			if (cancelled) {
				return result(input, null, null);
			}
			ADUCIDbindingResponse response = doRequestAIM(bindingRequest(BindingCore.UKP_BIND_OPERATION, input.getBindingId()));
			if (response.getErrorMessage() != null) {
				bindingCoreIO.doDisplayMessage(PeigReturnCode.create(response.getErrorMessage().getStatusAim()));
				return result(input, response.getErrorMessage().getReturnStatus(), response.getErrorMessage().getPeigReturnName());
			}
			if (PeigReturnCode.create(response.getStatusSp()) != PeigReturnCode.PEIG_RC_WFC) {
				String signed = response.getReturnStatus() + response.getReturnUri();
				if (response.getSY() == null || !PeigCoreMath.doUkpVerify(PeigCoreMath.concatOf(input.getBindingId(),
						signed.getBytes(BindingCore.getPeigProxySignatureCoding()), null), response.getSY(), aimKey, profile())) {
					bindingCoreIO.doDisplayMessage(PeigReturnCode.PEIG_RC_ERR);
					return result(input, null, null);
				}
				return result(input, response.getReturnStatus(), response.getReturnUri());
			}
		}
		if (!cancelled) {
			bindingCoreIO.doDisplayMessage(PeigReturnCode.PEIG_RC_NTD);
		}
		return result(input, null, null);
	}

	private ADUCIDbinding bindingRequest(String operation, byte[] bindingId) throws Exception {
		ADUCIDbinding msg = new ADUCIDbinding();
		msg.setBindingId(bindingId);
		msg.setOperation(operation);
		PubKeyType key = new PubKeyType();
		key.setKeyValue(proxyKeys.getEncodedPublicKey());
		msg.setDhpuk1(key);
		msg.setSZ(hmac(operation, bindingId, proxyKeys.getEncodedPublicKey(), null));
		msg.getModuleInfo().addAll(modulesInfo);
		msg.getModuleInfo().add(bindingCoreIO.getPeigModuleInfo());
		return msg;
	}

	/**
	 * HMAC_B(text || a || b || c), a null part left out.
	 */
	private byte[] hmac(String text, byte[] a, byte[] b, byte[] c) throws Exception {
		Mac mac = Mac.getInstance(BindingCore.getPeigProxyHmacAlgorithm());
		mac.init(new SecretKeySpec(bindingKey, BindingCore.getPeigProxyHmacAlgorithm()));
		mac.update(text.getBytes(BindingCore.getPeigProxySignatureCoding()));
		return mac.doFinal(PeigCoreMath.concatOf(a, b, c));
	}

	/**
	 * The result handed to doApplyResult: the AIM's return URI (nothing to do without one).
	 */
	private static PeigCoreResult result(PeigCoreInput input, String returnStatus, String returnUri) {
		PeigCoreResult result = new PeigCoreResult();
		result.setAuthId(input.getAuthId());
		result.setPeigReturnName(returnUri);
		result.setPeigFinalAction(returnUri == null ? PeigFinalActionType.NOTHING_TO_DO
				: PeigReturnCode.create(returnStatus) == PeigReturnCode.PEIG_CC_CLOSE_PEIG ? PeigFinalActionType.CLOSE_PEIG
						: PeigFinalActionType.OPEN_URL);
		return result;
	}

	private static PeigCoreSecurityProfile profile() {
		PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();
		sProf.setAsymetricKeyAlgorithm(BindingCore.getAsymetricKeyAlgorithm());
		sProf.setAsymetricKeySize(BindingCore.getAsymetricKeySize());
		sProf.setCipherTransformation(BindingCore.getPeigProxyCipherTransformation());
		sProf.setHashAlgorithm(BindingCore.getHashAlgorithm());
		return sProf;
	}
}
