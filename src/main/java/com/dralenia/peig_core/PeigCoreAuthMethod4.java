package com.dralenia.peig_core;

import com.dralenia.common.util.StringUtils;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.exception.PeigSecondarySecurityException;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.AuthenticationVectorType;
import com.dralenia.iface.EncryptedObjectParameterType;
import com.dralenia.iface.ExtObjectType;
import com.dralenia.iface.Ic1RType;
import com.dralenia.iface.Ic2RType;
import com.dralenia.iface.Ic2Type;
import com.dralenia.iface.Ic3RType;
import com.dralenia.iface.Ie1RType;
import com.dralenia.iface.Ie2RType;
import com.dralenia.iface.Ie2Type;
import com.dralenia.iface.Ii1RType;
import com.dralenia.iface.Ii1Type;
import com.dralenia.iface.Ii2RType;
import com.dralenia.iface.Ii2Type;
import com.dralenia.iface.Ii3RType;
import com.dralenia.iface.Iu1RType;
import com.dralenia.iface.Iu2RType;
import com.dralenia.iface.Iu2Type;
import com.dralenia.iface.MgmtPeigType;
import com.dralenia.iface.PubKeyType;
import com.dralenia.iface.SecurityParametersType;
import com.dralenia.iface.Sx2RType;
import com.dralenia.iface.Sx2Type;
import com.dralenia.iface.Sx3Type;
import com.dralenia.iface.SxwType;
import com.dralenia.iface.Xu2RType;
import com.dralenia.iface.Xu2Type;
import com.dralenia.iface.XuwType;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Client side of the UKP authentication protocols (AP_4_UKP, AP_5_UKP2, AP_6_UKP3): builds the
 * answers to the AIM with their crypto fields, checks the AIM's messages and derives the session
 * and authentication keys. One instance belongs to one PeigCoreEngine.
 * <p>
 * Every exchange runs on the profile's curve (G, order n) with H the profile's hash; points travel
 * uncompressed in PubKeyType.KeyValue. The PEIG opens an exchange with a commitment R = r * G and a
 * DH half D = d * G (and a random rs2); the AIM (SP key s, S = s * G) answers with its DH half C,
 * eX and the Schnorr signature (e, y) that PeigCoreMath.schnorrSig_KDF / schnorrSigVerify check:
 * t_v = r * (y * G - e * S) and e = H(t_v || C || eX). The session key is Ks = H(t_v || d * C ||
 * rs2); eX is the AIM's auth secret a under Ks, and the auth key is H("authKey" || Ks || a). The
 * PEIG proves its UID key x with z = r + H(e || uid) * x (sZ). An exchange with a secondary AIM
 * (sx1r ... sxwr) runs on the same formulas with its own r, d, rs2 and Ks', so it can run inside a
 * primary one. The whole list of formulas, as the
 * stand-in AIM mirrors them, stands at the top of stubs/aim/AimStandIn.java.
 */
public class PeigCoreAuthMethod4 {

	private final PeigCoreEngine engine;

	/**
	 * State of one exchange: the nonce r of the PEIG commitment R = r * G, the secret d of the DH
	 * half D = d * G, rs2, the session key Ks (null until the AIM's signature is checked) and the
	 * AIM's auth secret a out of eX.
	 */
	private static final class Exchange {
		BigInteger commitNonce;
		BigInteger dhSecret;
		byte[] rs2;
		byte[] sessionKey;
		byte[] aimSecret;
	}

	/**
	 * The exchange with the AIM of the transaction, and the one with a secondary AIM (sx1...sxw),
	 * which may run inside it.
	 */
	private final Exchange primary = new Exchange();
	private final Exchange secondary = new Exchange();
	/**
	 * Nonce r' of the commitment R' = r' * G of the new identity of a change.
	 */
	private BigInteger newCommitNonce;

	public PeigCoreAuthMethod4(PeigCoreEngine engine) {
		this.engine = engine;
	}

	/* ------------------------------ init ------------------------------ */

	/**
	 * Checks the AIM's self-signature esppuk over its key and UID half, makes the new identity in
	 * the engine's id buffer and opens the exchange.
	 */
	public ADUCIDrequest ii1(PeigCoreSecurityProfile outputSecProf, PeigCoreSecurityProfile nextSecProf,
			ADUCIDresponse r3Response) throws Exception {
		Ii1Type ii1 = r3Response.getIi1();
		byte[] spKey = keyOf(ii1.getSppuk());
		if (spKey == null || ii1.getUidSp() == null || ii1.getEsppuk() == null
				|| !PeigCoreMath.doUkpVerify(PeigCoreMath.concatOf(spKey, ii1.getUidSp(), null), ii1.getEsppuk(), spKey,
						nextSecProf)) {
			throw cryptoError();
		}
		PeigCoreIdRecord idBuffer = engine.getIdBuffer();
		idBuffer.initLACIdRecord(nextSecProf, ii1.getUidSp(), engine.getSpid(), spKey, engine.getIndex(),
				engine.getPeigCore().getAimUrl(), engine.getPeigCore().getMemory());
		byte[][] halves = newExchange(primary, nextSecProf);

		Ii1RType ii1r = new Ii1RType();
		ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ii1r.setSPar(sPar());
		ii1r.setUidPeig(idBuffer.getUidp());
		ii1r.setUipk(pubKey(idBuffer.getUidEnPublicKey()));
		ii1r.setEuipk(idBuffer.doUkpEncryptMessage(idBuffer.getUidEnPublicKey()));
		ii1r.setRs2(primary.rs2);
		ii1r.setDhpuk1(pubKey(halves[0]));
		// ii1r has no peigCommit: the commitment travels as the second key
		ii1r.setDhpuk2(pubKey(halves[1]));
		ii1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIi1R(ii1r);
		return r3Request;
	}

	/**
	 * The AIM's key and UID half must be those of ii1; then its signature and eX are checked and
	 * the session key derived. The AIM's action parameters become the engine's input records.
	 */
	public void ii2check(PeigCoreSecurityProfile nextSecProf, PeigCoreIdRecord idBuffer, ADUCIDresponse r3Response,
			String operation) throws Exception {
		Ii2Type ii2 = r3Response.getIi2();
		if (!PeigCoreMath.areEqual(keyOf(ii2.getSppuk()), idBuffer.getSpEnPublicKey())
				|| !isUidOf(idBuffer, ii2.getUidSp())) {
			throw cryptoError();
		}
		verifyAim(primary, idBuffer, ii2.getSchnorrE(), ii2.getSY(), keyOf(ii2.getDhpuk2()), ii2.getEX());
		takeInputParameters(primary, ii2.getExtObject(), idBuffer);
	}

	public ADUCIDrequest ii2(PeigCoreSecurityProfile nextSecProf, PeigCoreIdRecord idBuffer, ADUCIDresponse r3Response,
			String operation) throws Exception {
		engine.prepareAnticopy(idBuffer, anticopyValue(primary, idBuffer));
		Ii2RType ii2r = new Ii2RType();
		ii2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ii2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(idBuffer.getUid()));
		ii2r.setUidPeig(idBuffer.getUidp());
		ii2r.setUipk(pubKey(idBuffer.getUidEnPublicKey()));
		ii2r.setMgmtPeig(mgmtPeig());
		ii2r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ii2r.setExtObject(outputParameters(primary, idBuffer));
		ii2r.getAuthenticationVector().addAll(authenticationVector(primary, idBuffer));
		ii2r.setSZ(proof(primary, idBuffer, r3Response.getIi2().getSchnorrE()));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIi2R(ii2r);
		return r3Request;
	}

	/**
	 * Third phase of init: the auth key is derived, and the AIM's actions of ii3 become the
	 * engine's input records; aok checks the AIM's confirmation.
	 */
	public void ii3(PeigCoreSecurityProfile nextSecProf, PeigCoreIdRecord idBuffer, PeigCore peigCore,
			ADUCIDresponse r3Response) throws Exception {
		peigCore.setAuthKey(authKey(primary, idBuffer));
		takeInputParameters(primary, r3Response.getIi3().getExtObject(), idBuffer);
	}

	public ADUCIDrequest ii3r(PeigCoreIdRecord idBuffer, ADUCIDresponse r3Response, String operation) throws Exception {
		Ii3RType ii3r = new Ii3RType();
		ii3r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ii3r.setExtObject(outputParameters(primary, idBuffer));
		ii3r.getAuthenticationVector().addAll(authenticationVector(primary, idBuffer));
		ii3r.setSZ(confirmation(primary, PeigCoreConstants.PEIG_IIC_PEIG_IV, "ii3r", idBuffer));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIi3R(ii3r);
		return r3Request;
	}

	/**
	 * The AIM's closing confirmation sY (of aok, or of the ii3 that ends an init) must be
	 * H("AIMiv" || Ks || "aok"); then the auth key and the AIM's return name are handed to the
	 * core. Returns 1.
	 */
	public int aok(PeigCoreIdRecord idRecord, PeigCore peigCore, ADUCIDresponse r3Response) throws Exception {
		byte[] sY = r3Response.getAok() != null ? r3Response.getAok().getSY() : r3Response.getIi3().getSY();
		String returnName = r3Response.getAok() != null ? r3Response.getAok().getPeigReturnName()
				: r3Response.getIi3().getPeigReturnName();
		if (primary.sessionKey == null
				|| !PeigCoreMath.areEqual(sY, confirmation(primary, PeigCoreConstants.PEIG_IIC_AIM_IV, "aok", idRecord))) {
			throw cryptoError();
		}
		peigCore.setAuthKey(authKey(primary, idRecord));
		if (returnName != null) {
			peigCore.setPeigReturnName(PeigCoreR5Convertor_ref.doPeigReturnName(returnName));
		}
		if (r3Response.getAok() != null) {
			takeInputParameters(primary, r3Response.getAok().getExtObject(), idRecord);
		}
		return 1;
	}

	/* ------------------------------ open ------------------------------ */

	public ADUCIDrequest iu1(PeigCoreIdRecord actIdRecord) throws Exception {
		byte[][] halves = newExchange(primary, actIdRecord.getSecurityProfile());
		Iu1RType iu1r = new Iu1RType();
		iu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		iu1r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		iu1r.setRs2(primary.rs2);
		iu1r.setDhpuk1(pubKey(halves[0]));
		iu1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		iu1r.setPeigCommit(halves[1]);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIu1R(iu1r);
		return r3Request;
	}

	public void iu2check(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, String operation) throws Exception {
		Iu2Type iu2 = r3Response.getIu2();
		verifyAim(primary, actIdRecord, iu2.getSchnorrE(), iu2.getSY(), keyOf(iu2.getDhpuk2()), iu2.getEX());
		takeInputParameters(primary, iu2.getExtObject(), actIdRecord);
	}

	/**
	 * Besides sZ the answer carries userProof, the UID key's signature of e || uid || sZ.
	 */
	public ADUCIDrequest iu2(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, String operation) throws Exception {
		engine.prepareAnticopy(actIdRecord, anticopyValue(primary, actIdRecord));
		byte[] schnorrE = r3Response.getIu2().getSchnorrE();
		byte[] sZ = proof(primary, actIdRecord, schnorrE);
		Iu2RType iu2r = new Iu2RType();
		iu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		iu2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		iu2r.setMgmtPeig(mgmtPeig());
		iu2r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		iu2r.setExtObject(outputParameters(primary, actIdRecord));
		iu2r.getAuthenticationVector().addAll(authenticationVector(primary, actIdRecord));
		iu2r.setSZ(sZ);
		iu2r.setUserProof(actIdRecord.doUkpSign(PeigCoreMath.concatOf(schnorrE, actIdRecord.getUid(), sZ)));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIu2R(iu2r);
		return r3Request;
	}

	/* ------------------------------ change ------------------------------ */

	/**
	 * Opens the exchange for the current identity and a second commitment R' = r' * G
	 * (newPeigCommit) for the new one.
	 */
	public ADUCIDrequest ic1(PeigCoreIdRecord actIdRecord, PeigCoreSecurityProfile outputSecProf,
			PeigCoreSecurityProfile nextSecProf) throws Exception {
		byte[][] halves = newExchange(primary, actIdRecord.getSecurityProfile());
		PeigCoreSchnorrKeyPair newCommit = PeigCoreMath.genKeyPair(nextSecProf);
		newCommitNonce = newCommit.getSk();
		Ic1RType ic1r = new Ic1RType();
		ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ic1r.setSParn(sPar());
		ic1r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		ic1r.setRs2(primary.rs2);
		ic1r.setDhpuk1(pubKey(halves[0]));
		ic1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ic1r.setPeigCommit(halves[1]);
		ic1r.setNewPeigCommit(newCommit.getPk().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIc1R(ic1r);
		return r3Request;
	}

	/**
	 * The AIM's new key and UID half must be signed by its current key (signItem) and by the new
	 * key (esppukn); the exchange is checked as in open, the new identity made in the id buffer,
	 * and the new key's Schnorr signature (newSchnorrE, newSY) over "bynewkeyY" || C || eX
	 * checked against R'.
	 */
	public PeigReturnCode ic2check(PeigCoreIdRecord actIdRecord, PeigCoreIdRecord idBuffer, PeigCoreSecurityProfile nextSecProf,
			ADUCIDresponse r3Response, String operation) throws Exception {
		Ic2Type ic2 = r3Response.getIc2();
		byte[] newSpKey = keyOf(ic2.getSppukn());
		if (newSpKey == null || ic2.getUidSpn() == null || ic2.getSignItem() == null || ic2.getEsppukn() == null
				|| !actIdRecord.doUkpVerify(PeigCoreMath.concatOf(newSpKey, ic2.getUidSpn(), null), ic2.getSignItem())
				|| !PeigCoreMath.doUkpVerify(PeigCoreMath.concatOf(newSpKey, ic2.getUidSpn(), null), ic2.getEsppukn(),
						newSpKey, nextSecProf)) {
			throw cryptoError();
		}
		verifyAim(primary, actIdRecord, ic2.getSchnorrE(), ic2.getSY(), keyOf(ic2.getDhpuk2()), ic2.getEX());
		idBuffer.initLACIdRecord(nextSecProf, ic2.getUidSpn(), actIdRecord.getSpid(), newSpKey, engine.getIndex(),
				engine.getPeigCore().getAimUrl(), engine.getPeigCore().getMemory());
		if (ic2.getNewSchnorrE() == null || ic2.getNewSY() == null || !idBuffer.doUkpVerifyFINAL(newKeyY(ic2),
				ic2.getNewSchnorrE(), idBuffer.doUkpVerifyKDF(ic2.getNewSchnorrE(), ic2.getNewSY(), newCommitNonce))) {
			throw cryptoError();
		}
		takeInputParameters(primary, ic2.getExtObject(), actIdRecord);
		return PeigReturnCode.PEIG_RC_OK;
	}

	/**
	 * Besides the new identity (uidPeign, uipkn, euipkn = ECIES_S'(X')), the current UID key
	 * signs the new key and uid (signItem); sZ proves the current key, newSZ = r' +
	 * H("bynewkeyZ" || e' || uid') * x' the new one.
	 */
	public ADUCIDrequest ic2(PeigCoreIdRecord actIdRecord, PeigCoreIdRecord idBuffer, PeigCoreSecurityProfile nextSecProf,
			ADUCIDresponse r3Response, String operation) throws Exception {
		Ic2Type ic2 = r3Response.getIc2();
		engine.prepareAnticopy(actIdRecord, anticopyValue(primary, actIdRecord));
		Ic2RType ic2r = new Ic2RType();
		ic2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ic2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		ic2r.setUidPeign(idBuffer.getUidp());
		ic2r.setUipkn(pubKey(idBuffer.getUidEnPublicKey()));
		ic2r.setEuipkn(idBuffer.doUkpEncryptMessage(idBuffer.getUidEnPublicKey()));
		ic2r.setSignItem(actIdRecord.doUkpSign(PeigCoreMath.concatOf(idBuffer.getUidEnPublicKey(), idBuffer.getUid(), null)));
		ic2r.setExtObject(outputParameters(primary, actIdRecord));
		ic2r.getAuthenticationVector().addAll(authenticationVector(primary, actIdRecord));
		ic2r.setSZ(proof(primary, actIdRecord, ic2.getSchnorrE()));
		ic2r.setNewSZ(idBuffer.doSchnorrPeigProof(PeigCoreMath.concatOf(bytes(PeigCoreConstants.PEIG_IIC_NEWKEY_Z),
				ic2.getNewSchnorrE(), idBuffer.getUid()), newCommitNonce).getZ());
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIc2R(ic2r);
		return r3Request;
	}

	/**
	 * The AIM confirms the change (sY = H("AIMiv" || Ks || "ic3")); the answer names the new uid
	 * and confirms with sZ = H("PEIGiv" || Ks || "ic3r").
	 */
	public ADUCIDrequest ic3(PeigCoreIdRecord actIdRecord, PeigReturnCode statusPeig, ADUCIDresponse r3Response)
			throws Exception {
		if (!PeigCoreMath.areEqual(r3Response.getIc3().getSY(),
				confirmation(primary, PeigCoreConstants.PEIG_IIC_AIM_IV, "ic3", actIdRecord))) {
			throw cryptoError();
		}
		takeInputParameters(primary, r3Response.getIc3().getExtObject(), actIdRecord);
		Ic3RType ic3r = new Ic3RType();
		ic3r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
		ic3r.setUid(PeigCoreR5Convertor_ref.doR5Uid(engine.getIdBuffer().getUid()));
		ic3r.setMgmtPeig(mgmtPeig());
		ic3r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ic3r.setExtObject(outputParameters(primary, actIdRecord));
		ic3r.getAuthenticationVector().addAll(authenticationVector(primary, actIdRecord));
		ic3r.setSZ(confirmation(primary, PeigCoreConstants.PEIG_IIC_PEIG_IV, "ic3r", actIdRecord));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIc3R(ic3r);
		return r3Request;
	}

	/* ------------------------------ delete ------------------------------ */

	public ADUCIDrequest ie1(PeigCoreIdRecord actIdRecord) throws Exception {
		byte[][] halves = newExchange(primary, actIdRecord.getSecurityProfile());
		Ie1RType ie1r = new Ie1RType();
		ie1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ie1r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		ie1r.setRs2(primary.rs2);
		ie1r.setDhpuk1(pubKey(halves[0]));
		ie1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ie1r.setPeigCommit(halves[1]);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIe1R(ie1r);
		return r3Request;
	}

	public void ie2check(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		Ie2Type ie2 = r3Response.getIe2();
		verifyAim(primary, actIdRecord, ie2.getSchnorrE(), ie2.getSY(), keyOf(ie2.getDhpuk2()), ie2.getEX());
		takeInputParameters(primary, ie2.getExtObject(), actIdRecord);
	}

	public ADUCIDrequest ie2(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		Ie2RType ie2r = new Ie2RType();
		ie2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ie2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		ie2r.setMgmtPeig(mgmtPeig());
		ie2r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ie2r.getAuthenticationVector().addAll(authenticationVector(primary, actIdRecord));
		ie2r.setSZ(proof(primary, actIdRecord, r3Response.getIe2().getSchnorrE()));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIe2R(ie2r);
		return r3Request;
	}

	/* ------------------------------ exuse ------------------------------ */

	/**
	 * As iu2check; with anticopy the anticopy and HW-check items are prepared after the key is
	 * known.
	 */
	public void xu2check(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, boolean isAnticopy) throws Exception {
		Xu2Type xu2 = r3Response.getXu2();
		verifyAim(primary, actIdRecord, xu2.getSchnorrE(), xu2.getSY(), keyOf(xu2.getDhpuk2()), xu2.getEX());
		takeInputParameters(primary, xu2.getExtObject(), actIdRecord);
		if (isAnticopy) {
			engine.prepareAnticopy(actIdRecord, anticopyValue(primary, actIdRecord));
		}
	}

	/**
	 * As iu2r, with the names of the objects the output records concern.
	 */
	public Xu2RType xu2(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, PeigObjectMethod oMethod) throws Exception {
		Xu2RType xu2r = new Xu2RType();
		xu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		xu2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		for (PeigCoreActionRecord record : engine.getAllActionOutputRecords()) {
			if (record.getObjectName() != null && !xu2r.getExtObjectName().contains(new String(record.getObjectName()))) {
				xu2r.getExtObjectName().add(new String(record.getObjectName()));
			}
		}
		xu2r.setExtObject(outputParameters(primary, actIdRecord));
		xu2r.setMgmtPeig(mgmtPeig());
		xu2r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		xu2r.getAuthenticationVector().addAll(authenticationVector(primary, actIdRecord));
		xu2r.setSZ(proof(primary, actIdRecord, r3Response.getXu2().getSchnorrE()));
		return xu2r;
	}

	/**
	 * One round of the wait loop: the output records and auth vector, sZ = H("PEIGiv" || Ks ||
	 * "xuw").
	 */
	public XuwType xuw(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		XuwType xuw = new XuwType();
		xuw.setExtObject(outputParameters(primary, actIdRecord));
		xuw.getAuthenticationVector().addAll(authenticationVector(primary, actIdRecord));
		xuw.setSZ(confirmation(primary, PeigCoreConstants.PEIG_IIC_PEIG_IV, "xuw", actIdRecord));
		return xuw;
	}

	/**
	 * The AIM's answer in the wait loop: sY = H("AIMiv" || Ks || "xuwr"); its actions become the
	 * engine's input records.
	 */
	public void xuwrCheck(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		if (!PeigCoreMath.areEqual(r3Response.getXuwr().getSY(),
				confirmation(primary, PeigCoreConstants.PEIG_IIC_AIM_IV, "xuwr", actIdRecord))) {
			throw cryptoError();
		}
		takeInputParameters(primary, r3Response.getXuwr().getExtObject(), actIdRecord);
	}

	/* ------------------------------ secondary AIM ------------------------------ */

	/**
	 * Opens the exchange with the secondary AIM as iu1 does, on the secondary state.
	 */
	public ADUCIDrequest sx1r(PeigCoreIdRecord actSecIdRecord) throws Exception {
		byte[][] halves = newExchange(secondary, actSecIdRecord.getSecurityProfile());
		Sx2Type sx2 = new Sx2Type();
		sx2.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		sx2.setUid(PeigCoreR5Convertor_ref.doR5Uid(actSecIdRecord.getUid()));
		sx2.setRs2(secondary.rs2);
		sx2.setDhpuk1(pubKey(halves[0]));
		sx2.setPeigCommit(halves[1]);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setSx2(sx2);
		return r3Request;
	}

	public void sx2rCheck(PeigCoreIdRecord actSecIdRecord, ADUCIDresponse r3Response, String operation) throws Exception {
		Sx2RType sx2r = r3Response.getSx2R();
		verifyAim(secondary, actSecIdRecord, sx2r.getSchnorrE(), sx2r.getSY(), keyOf(sx2r.getDhpuk2()), sx2r.getEX());
		takeInputParameters(secondary, sx2r.getExtObject(), actSecIdRecord);
	}

	/**
	 * As xu2r: the output records, the auth vector (with anticopy, which then counts as prepared
	 * for the SPID) and sZ for the secondary identity.
	 */
	public ADUCIDrequest sx2r(PeigCoreIdRecord actSecIdRecord, ADUCIDresponse r3Response, String operation,
			boolean isAnticopy) throws Exception {
		if (isAnticopy) {
			engine.prepareAnticopy(actSecIdRecord, anticopyValue(secondary, actSecIdRecord));
			engine.anticopyIsPrepared(actSecIdRecord.getSpid());
		}
		Sx3Type sx3 = new Sx3Type();
		sx3.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		sx3.setUid(PeigCoreR5Convertor_ref.doR5Uid(actSecIdRecord.getUid()));
		sx3.setExtObject(outputParameters(secondary, actSecIdRecord));
		sx3.getAuthenticationVector().addAll(authenticationVector(secondary, actSecIdRecord));
		sx3.setSZ(proof(secondary, actSecIdRecord, r3Response.getSx2R().getSchnorrE()));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setSx3(sx3);
		return r3Request;
	}

	/**
	 * The secondary AIM's confirmation sY = H("AIMiv" || Ks' || "sx3r"); the secondary auth key
	 * H("authKey" || Ks' || a') goes to the core, the AIM's actions become the input records.
	 */
	public void sx3r(PeigCoreIdRecord actSecIdRecord, PeigCore peigCore, ADUCIDresponse r3Response) throws Exception {
		if (secondary.sessionKey == null || !PeigCoreMath.areEqual(r3Response.getSx3R().getSY(),
				confirmation(secondary, PeigCoreConstants.PEIG_IIC_AIM_IV, "sx3r", actSecIdRecord))) {
			throw cryptoError();
		}
		peigCore.setSecAuthKey(authKey(secondary, actSecIdRecord));
		takeInputParameters(secondary, r3Response.getSx3R().getExtObject(), actSecIdRecord);
	}

	/**
	 * As xuw on the secondary state: sZ = H("PEIGiv" || Ks' || "sxw").
	 */
	public ADUCIDrequest sxw(PeigCoreIdRecord actSecIdRecord, ADUCIDresponse r3Response) throws Exception {
		SxwType sxw = new SxwType();
		sxw.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		sxw.setExtObject(outputParameters(secondary, actSecIdRecord));
		sxw.getAuthenticationVector().addAll(authenticationVector(secondary, actSecIdRecord));
		sxw.setSZ(confirmation(secondary, PeigCoreConstants.PEIG_IIC_PEIG_IV, "sxw", actSecIdRecord));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setSxw(sxw);
		return r3Request;
	}

	public void sxwrCheck(PeigCoreIdRecord actSecIdRecord, ADUCIDresponse r3Response) throws Exception {
		if (!PeigCoreMath.areEqual(r3Response.getSxwr().getSY(),
				confirmation(secondary, PeigCoreConstants.PEIG_IIC_AIM_IV, "sxwr", actSecIdRecord))) {
			throw cryptoError();
		}
		takeInputParameters(secondary, r3Response.getSxwr().getExtObject(), actSecIdRecord);
	}

	/* ------------------------------ keys, references, messages ------------------------------ */

	/**
	 * The item of the type among the auth vector sent in this exchange, its value bound to the
	 * session: H(Ks || value); null when there is none.
	 */
	public PeigCoreAuthVector getAuthVectorResult(AuthVectorType type) throws Exception {
		for (PeigCoreAuthVector item : engine.getInputAuthVector()) {
			if (item.getType() == type) {
				PeigCoreAuthVector result = new PeigCoreAuthVector();
				result.setType(type);
				result.setSecondaryIndex(item.getSecondaryIndex());
				result.setAuthValue(PeigCoreMath.getHash(PeigCoreMath.concatOf(primary.sessionKey, item.getAuthValue(), null),
						engine.getActIdRecord().getSecurityProfile().getHashAlgorithm()));
				return result;
			}
		}
		return null;
	}

	/**
	 * A new HW-check reference of the record: getNewHwLocalReference encrypted under this device's
	 * hardware id with the PEIG management object's off-line parameters (as prepareHwCheck reads
	 * it back). Nothing without a management object.
	 */
	public void newHwCheckReference(PeigCoreIdRecord idRecord) throws Exception {
		int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT,
				idRecord);
		PeigCoreExtObjectProfile profile = idRecord.getExtObjectProfile(xObjectIndex);
		if (profile == null) {
			return;
		}
		PeigCoreAuthVector item = new PeigCoreAuthVector();
		item.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_HW_CHECK);
		item.setSecondaryIndex(0);
		item.setAuthValue(PeigCoreMath.getLocalEncryptMessage(getNewHwLocalReference(idRecord),
				engine.getPeigCore().getIO().getHwIdentification(0), profile.getOffLineReferenceHmacAlgorithmName(),
				profile.getOffLineLocalEncryptionAlgorithm(), profile.getOffLineLocalEncryptionKeyLength(),
				profile.getOffLineReferenceCodingName(), PeigCoreEngine.HWCHECK_INIT));
		idRecord.getHwCheckBuffer().clear();
		idRecord.getHwCheckBuffer().add(item);
	}

	/**
	 * HW-check reference both ends know: H("hahah" || Ks).
	 */
	public byte[] getNewHwLocalReference(PeigCoreIdRecord actIdRecord) throws Exception {
		return PeigCoreMath.getHash(PeigCoreMath.concatOf(PeigCoreEngine.HWCHECK_INIT, primary.sessionKey, null),
				actIdRecord.getSecurityProfile().getHashAlgorithm());
	}

	/**
	 * A local-factor value bound to the secondary session, as getAuthVectorResult binds one to the
	 * primary: H(Ks' || in).
	 */
	public byte[] getSecondaryLF(byte[] in, PeigCoreSecurityProfile sProf) throws Exception {
		if (secondary.sessionKey == null) {
			throw cryptoError();
		}
		return PeigCoreMath.getHash(PeigCoreMath.concatOf(secondary.sessionKey, in, null), sProf.getHashAlgorithm());
	}

	/**
	 * A message under the session key: PeigCoreMath local encryption with Ks as secret and
	 * "encryption" as context.
	 */
	public byte[] encryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		return encrypt(primary, message, actIdRecord);
	}

	private static byte[] encrypt(Exchange x, byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		return PeigCoreMath.getLocalEncryptMessage(message, x.sessionKey, null, null, 0,
				actIdRecord.getSecurityProfile().getSignatureCodingName(), bytes(PeigCoreConstants.PEIG_IIC_ENCRYPTION));
	}

	/**
	 * Reverse of encryptMessage; a changed message fails its HMAC and throws.
	 */
	public byte[] decryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		return decrypt(primary, message, actIdRecord);
	}

	private static byte[] decrypt(Exchange x, byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		return PeigCoreMath.getLocalDecryptMessage(message, x.sessionKey, null, null, 0,
				actIdRecord.getSecurityProfile().getSignatureCodingName(), bytes(PeigCoreConstants.PEIG_IIC_ENCRYPTION));
	}

	/**
	 * encryptMessage under the secondary session key.
	 */
	public byte[] secEncryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		return encrypt(secondary, message, actIdRecord);
	}

	public byte[] secDecryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		return decrypt(secondary, message, actIdRecord);
	}

	/**
	 * The authorized one-time password the return URI carries: aotpUri followed by the first
	 * AOTP_LENGTH hex digits of H("aotp" || Ks || aotpUri).
	 */
	public String generateAotp(PeigCoreIdRecord actIdRecord, String aotpUri) throws Exception {
		String aotp = StringUtils.bytesToHex(PeigCoreMath.getHash(PeigCoreMath.concatOf(bytes(PeigCoreConstants.PEIG_IIC_AOTP),
				primary.sessionKey, bytes(aotpUri)), actIdRecord.getSecurityProfile().getHashAlgorithm()));
		return aotpUri + aotp.substring(0, Math.min(PeigCoreConstants.AOTP_LENGTH, aotp.length()));
	}

	/* ------------------------------ the exchange ------------------------------ */

	/**
	 * New r, d and rs2; returns {D, R} encoded.
	 */
	private static byte[][] newExchange(Exchange x, PeigCoreSecurityProfile sProf) throws Exception {
		PeigCoreSchnorrKeyPair dh = PeigCoreMath.genKeyPair(sProf);
		PeigCoreSchnorrKeyPair commit = PeigCoreMath.genKeyPair(sProf);
		x.dhSecret = dh.getSk();
		x.commitNonce = commit.getSk();
		x.rs2 = PeigCoreMath.getNewRs(sProf);
		x.sessionKey = null;
		x.aimSecret = null;
		return new byte[][] { dh.getPk().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION),
				commit.getPk().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION) };
	}

	/**
	 * Checks the AIM's Schnorr signature (e, y) over C || eX, derives Ks and opens eX; any
	 * mismatch refuses the message.
	 */
	private void verifyAim(Exchange x, PeigCoreIdRecord idRecord, byte[] schnorrE, byte[] sY, byte[] dhHalf, byte[] eX)
			throws Exception {
		if (x.commitNonce == null || schnorrE == null || sY == null || dhHalf == null || eX == null) {
			throw cryptoError();
		}
		PeigCoreSecurityProfile sProf = idRecord.getSecurityProfile();
		PeigCoreSchnorr_KDF kdf = idRecord.doUkpVerifyKDF(schnorrE, sY, x.commitNonce);
		if (!idRecord.doUkpVerifyFINAL(PeigCoreMath.concatOf(dhHalf, eX, null), schnorrE, kdf)) {
			throw cryptoError();
		}
		x.sessionKey = PeigCoreMath.getHash(PeigCoreMath.concatOf(kdf.getT_v().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION),
				PeigCoreMath.ecAgreement(dhHalf, x.dhSecret, sProf), x.rs2), sProf.getHashAlgorithm());
		try {
			x.aimSecret = PeigCoreMath.getLocalDecryptMessage(eX, x.sessionKey, null, null, 0, sProf.getSignatureCodingName(),
					bytes(PeigCoreConstants.PEIG_IIC_AUTH_KEY));
		} catch (Exception e) {
			throw cryptoError();
		}
		if (x == primary) {
			engine.setPrimarySessionKey(x.sessionKey);
		}
	}

	/**
	 * The PEIG's Schnorr response z = r + H(e || uid) * x.
	 */
	private static byte[] proof(Exchange x, PeigCoreIdRecord idRecord, byte[] schnorrE) throws Exception {
		return idRecord.doSchnorrPeigProof(PeigCoreMath.concatOf(schnorrE, idRecord.getUid(), null), x.commitNonce).getZ();
	}

	private static byte[] authKey(Exchange x, PeigCoreIdRecord idRecord) throws Exception {
		byte[] key = PeigCoreMath.getHash(PeigCoreMath.concatOf(bytes(PeigCoreConstants.PEIG_IIC_AUTH_KEY), x.sessionKey,
				x.aimSecret), idRecord.getSecurityProfile().getHashAlgorithm());
		int length = idRecord.getSecurityProfile().getAuthKeyLength();
		return length > 0 && length < key.length ? java.util.Arrays.copyOf(key, length) : key;
	}

	/**
	 * H(who || Ks || step): who is "AIMiv" for the AIM's confirmations, "PEIGiv" for the PEIG's.
	 */
	private static byte[] confirmation(Exchange x, String who, String step, PeigCoreIdRecord idRecord) throws Exception {
		return PeigCoreMath.getHash(PeigCoreMath.concatOf(bytes(who), x.sessionKey, bytes(step)),
				idRecord.getSecurityProfile().getHashAlgorithm());
	}

	private static byte[] anticopyValue(Exchange x, PeigCoreIdRecord idRecord) throws Exception {
		return PeigCoreMath.getHash(PeigCoreMath.concatOf(bytes(PeigCoreConstants.PEIG_IIC_ANTICOPY_KEY), x.sessionKey, null),
				idRecord.getSecurityProfile().getHashAlgorithm());
	}

	/**
	 * The Y of the new key's signature in a change: "bynewkeyY" || C || eX.
	 */
	private static byte[] newKeyY(Ic2Type ic2) throws Exception {
		return PeigCoreMath.concatOf(bytes(PeigCoreConstants.PEIG_IIC_NEWKEY_Y), keyOf(ic2.getDhpuk2()), ic2.getEX());
	}

	/**
	 * The security parameters this PEIG answers with: their current version.
	 */
	private static SecurityParametersType sPar() {
		SecurityParametersType sPar = new SecurityParametersType();
		sPar.setVersion(PeigCoreConstants.PEIG_SPAR_VERSION[PeigCoreConstants.PEIG_CURRENT_VERSION]);
		return sPar;
	}

	/**
	 * The uid is the PEIG half followed by this SP half.
	 */
	private static boolean isUidOf(PeigCoreIdRecord idRecord, byte[] uidSp) throws Exception {
		if (uidSp == null) {
			return false;
		}
		byte[] uid = PeigCoreMath.getFullUid(idRecord.getUidp(), uidSp, idRecord.getSecurityProfile());
		return uid.length >= idRecord.getUid().length
				&& PeigCoreMath.areEqual(java.util.Arrays.copyOf(uid, idRecord.getUid().length), idRecord.getUid());
	}

	/* ------------------------------ message parts ------------------------------ */

	/**
	 * The AIM's encrypted action parameters become the engine's input records.
	 */
	private void takeInputParameters(Exchange x, ExtObjectType extObject, PeigCoreIdRecord idRecord) throws Exception {
		List<PeigCoreExObjectEncryptedMethodParameter> in = new ArrayList<>();
		if (extObject != null) {
			for (EncryptedObjectParameterType item : extObject.getObjectParameters()) {
				PeigCoreExObjectEncryptedMethodParameter parameter = new PeigCoreExObjectEncryptedMethodParameter();
				parameter.setParameterName(item.getParameterName());
				parameter.setParameterValue(item.getParameterValue());
				parameter.setParameterSecondaryValue(item.getParameterSecondaryValue());
				in.add(parameter);
			}
		}
		engine.setInputEncryptedParameters(in);
		engine.setAllActionInputRecords(x == primary ? engine.multiDecryptActionParameters(in, idRecord)
				: engine.secMultiDecryptActionParameters(in, idRecord));
	}

	/**
	 * The engine's output records, encrypted; null when there is nothing to send.
	 */
	private ExtObjectType outputParameters(Exchange x, PeigCoreIdRecord idRecord) throws Exception {
		List<PeigCoreExObjectEncryptedMethodParameter> out = x == primary
				? engine.multiEncryptActionParameters(engine.getAllActionOutputRecords(), idRecord)
				: engine.secMultiEncryptActionParameters(engine.getAllActionOutputRecords(), idRecord);
		if (out == null || out.isEmpty()) {
			return null;
		}
		engine.setOutputEncryptedParameters(out);
		ExtObjectType extObject = new ExtObjectType();
		for (PeigCoreExObjectEncryptedMethodParameter item : out) {
			EncryptedObjectParameterType parameter = new EncryptedObjectParameterType();
			parameter.setParameterName(item.getParameterName());
			parameter.setParameterValue(item.getParameterValue());
			parameter.setParameterSecondaryValue(item.getParameterSecondaryValue());
			extObject.getObjectParameters().add(parameter);
		}
		return extObject;
	}

	/**
	 * The engine's auth vector, each value under the session key: version = item type, index =
	 * its secondary index.
	 */
	private List<AuthenticationVectorType> authenticationVector(Exchange x, PeigCoreIdRecord idRecord) throws Exception {
		List<AuthenticationVectorType> vector = new ArrayList<>();
		for (PeigCoreAuthVector item : engine.getInputAuthVector()) {
			AuthenticationVectorType element = new AuthenticationVectorType();
			element.setVersion(item.getType().getValue());
			element.setIndex(String.valueOf(item.getSecondaryIndex()));
			element.setValue(encrypt(x, item.getAuthValue(), idRecord));
			vector.add(element);
		}
		return vector;
	}

	/**
	 * Name and colour of this PEIG.
	 */
	private MgmtPeigType mgmtPeig() throws Exception {
		PeigCorePeigId peigId = engine.getPeigCore().getIO().getPeigId();
		MgmtPeigType mgmtPeig = new MgmtPeigType();
		if (peigId.getPeigName() != null) {
			mgmtPeig.setPeigName(bytes(peigId.getPeigName()));
		}
		if (peigId.getPeigColor() != null) {
			mgmtPeig.setPeigColor(bytes(Integer.toHexString(peigId.getPeigColor().getRGB())));
		}
		return mgmtPeig;
	}

	private static PubKeyType pubKey(byte[] encoded) {
		PubKeyType key = new PubKeyType();
		key.setKeyValue(encoded);
		return key;
	}

	private static byte[] keyOf(PubKeyType key) {
		return key == null ? null : key.getKeyValue();
	}

	private static byte[] bytes(String text) throws Exception {
		return text.getBytes(PeigCoreConstants.PEIG_IMPLICIT_CODING);
	}

	private static PeigSecondarySecurityException cryptoError() {
		return new PeigSecondarySecurityException(PeigCoreConstants.EXCEPTION_CRYPROGRAPHIC_ERROR);
	}
}
