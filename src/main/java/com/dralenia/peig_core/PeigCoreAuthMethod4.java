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
import com.dralenia.iface.Xu2RType;
import com.dralenia.iface.Xu2Type;
import com.dralenia.iface.XuwType;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.tools.Arrays;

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
 * PEIG proves its UID key x with z = r + H(e || uid) * x (sZ). The whole list of formulas, as the
 * stand-in AIM mirrors them, stands at the top of stubs/aim/AimStandIn.java.
 */
public class PeigCoreAuthMethod4 {

	private static final String NOT_YET = "PeigCoreAuthMethod4: the UKP protocols";

	private final PeigCoreEngine engine;

	/**
	 * Nonce r of the PEIG commitment R = r * G of the current exchange.
	 */
	private BigInteger commitNonce;
	/**
	 * Secret d of the PEIG DH half D = d * G of the current exchange.
	 */
	private BigInteger dhSecret;
	private byte[] rs2;
	/**
	 * Nonce r' of the commitment R' = r' * G of the new identity of a change.
	 */
	private BigInteger newCommitNonce;
	/**
	 * Session key Ks of the current exchange, null until the AIM's signature is checked.
	 */
	private byte[] sessionKey;
	/**
	 * The AIM's auth secret a, out of eX.
	 */
	private byte[] aimSecret;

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
		byte[][] halves = newExchange(nextSecProf);

		Ii1RType ii1r = new Ii1RType();
		ii1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ii1r.setSPar(sPar());
		ii1r.setUidPeig(idBuffer.getUidp());
		ii1r.setUipk(pubKey(idBuffer.getUidEnPublicKey()));
		ii1r.setEuipk(idBuffer.doUkpEncryptMessage(idBuffer.getUidEnPublicKey()));
		ii1r.setRs2(rs2);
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
		verifyAim(idBuffer, ii2.getSchnorrE(), ii2.getSY(), keyOf(ii2.getDhpuk2()), ii2.getEX());
		takeInputParameters(ii2.getExtObject(), idBuffer);
	}

	public ADUCIDrequest ii2(PeigCoreSecurityProfile nextSecProf, PeigCoreIdRecord idBuffer, ADUCIDresponse r3Response,
			String operation) throws Exception {
		engine.prepareAnticopy(idBuffer, anticopyValue(idBuffer));
		Ii2RType ii2r = new Ii2RType();
		ii2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ii2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(idBuffer.getUid()));
		ii2r.setUidPeig(idBuffer.getUidp());
		ii2r.setUipk(pubKey(idBuffer.getUidEnPublicKey()));
		ii2r.setMgmtPeig(mgmtPeig());
		ii2r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ii2r.setExtObject(outputParameters(idBuffer));
		ii2r.getAuthenticationVector().addAll(authenticationVector(idBuffer));
		ii2r.setSZ(proof(idBuffer, r3Response.getIi2().getSchnorrE()));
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
		peigCore.setAuthKey(authKey(idBuffer));
		takeInputParameters(r3Response.getIi3().getExtObject(), idBuffer);
	}

	public ADUCIDrequest ii3r(PeigCoreIdRecord idBuffer, ADUCIDresponse r3Response, String operation) throws Exception {
		Ii3RType ii3r = new Ii3RType();
		ii3r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ii3r.setExtObject(outputParameters(idBuffer));
		ii3r.getAuthenticationVector().addAll(authenticationVector(idBuffer));
		ii3r.setSZ(confirmation(PeigCoreConstants.PEIG_IIC_PEIG_IV, "ii3r", idBuffer));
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
		if (sessionKey == null
				|| !PeigCoreMath.areEqual(sY, confirmation(PeigCoreConstants.PEIG_IIC_AIM_IV, "aok", idRecord))) {
			throw cryptoError();
		}
		peigCore.setAuthKey(authKey(idRecord));
		if (returnName != null) {
			peigCore.setPeigReturnName(PeigCoreR5Convertor_ref.doPeigReturnName(returnName));
		}
		if (r3Response.getAok() != null) {
			takeInputParameters(r3Response.getAok().getExtObject(), idRecord);
		}
		return 1;
	}

	/* ------------------------------ open ------------------------------ */

	public ADUCIDrequest iu1(PeigCoreIdRecord actIdRecord) throws Exception {
		byte[][] halves = newExchange(actIdRecord.getSecurityProfile());
		Iu1RType iu1r = new Iu1RType();
		iu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		iu1r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		iu1r.setRs2(rs2);
		iu1r.setDhpuk1(pubKey(halves[0]));
		iu1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		iu1r.setPeigCommit(halves[1]);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIu1R(iu1r);
		return r3Request;
	}

	public void iu2check(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, String operation) throws Exception {
		Iu2Type iu2 = r3Response.getIu2();
		verifyAim(actIdRecord, iu2.getSchnorrE(), iu2.getSY(), keyOf(iu2.getDhpuk2()), iu2.getEX());
		takeInputParameters(iu2.getExtObject(), actIdRecord);
	}

	/**
	 * Besides sZ the answer carries userProof, the UID key's signature of e || uid || sZ.
	 */
	public ADUCIDrequest iu2(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, String operation) throws Exception {
		engine.prepareAnticopy(actIdRecord, anticopyValue(actIdRecord));
		byte[] schnorrE = r3Response.getIu2().getSchnorrE();
		byte[] sZ = proof(actIdRecord, schnorrE);
		Iu2RType iu2r = new Iu2RType();
		iu2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		iu2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		iu2r.setMgmtPeig(mgmtPeig());
		iu2r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		iu2r.setExtObject(outputParameters(actIdRecord));
		iu2r.getAuthenticationVector().addAll(authenticationVector(actIdRecord));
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
		byte[][] halves = newExchange(actIdRecord.getSecurityProfile());
		PeigCoreSchnorrKeyPair newCommit = PeigCoreMath.genKeyPair(nextSecProf);
		newCommitNonce = newCommit.getSk();
		Ic1RType ic1r = new Ic1RType();
		ic1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ic1r.setSParn(sPar());
		ic1r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		ic1r.setRs2(rs2);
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
		verifyAim(actIdRecord, ic2.getSchnorrE(), ic2.getSY(), keyOf(ic2.getDhpuk2()), ic2.getEX());
		idBuffer.initLACIdRecord(nextSecProf, ic2.getUidSpn(), actIdRecord.getSpid(), newSpKey, engine.getIndex(),
				engine.getPeigCore().getAimUrl(), engine.getPeigCore().getMemory());
		if (ic2.getNewSchnorrE() == null || ic2.getNewSY() == null || !idBuffer.doUkpVerifyFINAL(newKeyY(ic2),
				ic2.getNewSchnorrE(), idBuffer.doUkpVerifyKDF(ic2.getNewSchnorrE(), ic2.getNewSY(), newCommitNonce))) {
			throw cryptoError();
		}
		takeInputParameters(ic2.getExtObject(), actIdRecord);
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
		engine.prepareAnticopy(actIdRecord, anticopyValue(actIdRecord));
		Ic2RType ic2r = new Ic2RType();
		ic2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ic2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		ic2r.setUidPeign(idBuffer.getUidp());
		ic2r.setUipkn(pubKey(idBuffer.getUidEnPublicKey()));
		ic2r.setEuipkn(idBuffer.doUkpEncryptMessage(idBuffer.getUidEnPublicKey()));
		ic2r.setSignItem(actIdRecord.doUkpSign(PeigCoreMath.concatOf(idBuffer.getUidEnPublicKey(), idBuffer.getUid(), null)));
		ic2r.setExtObject(outputParameters(actIdRecord));
		ic2r.getAuthenticationVector().addAll(authenticationVector(actIdRecord));
		ic2r.setSZ(proof(actIdRecord, ic2.getSchnorrE()));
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
				confirmation(PeigCoreConstants.PEIG_IIC_AIM_IV, "ic3", actIdRecord))) {
			throw cryptoError();
		}
		takeInputParameters(r3Response.getIc3().getExtObject(), actIdRecord);
		Ic3RType ic3r = new Ic3RType();
		ic3r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
		ic3r.setUid(PeigCoreR5Convertor_ref.doR5Uid(engine.getIdBuffer().getUid()));
		ic3r.setMgmtPeig(mgmtPeig());
		ic3r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ic3r.setExtObject(outputParameters(actIdRecord));
		ic3r.getAuthenticationVector().addAll(authenticationVector(actIdRecord));
		ic3r.setSZ(confirmation(PeigCoreConstants.PEIG_IIC_PEIG_IV, "ic3r", actIdRecord));
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIc3R(ic3r);
		return r3Request;
	}

	/* ------------------------------ delete ------------------------------ */

	public ADUCIDrequest ie1(PeigCoreIdRecord actIdRecord) throws Exception {
		byte[][] halves = newExchange(actIdRecord.getSecurityProfile());
		Ie1RType ie1r = new Ie1RType();
		ie1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ie1r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		ie1r.setRs2(rs2);
		ie1r.setDhpuk1(pubKey(halves[0]));
		ie1r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ie1r.setPeigCommit(halves[1]);
		ADUCIDrequest r3Request = new ADUCIDrequest();
		r3Request.setIe1R(ie1r);
		return r3Request;
	}

	public void ie2check(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		Ie2Type ie2 = r3Response.getIe2();
		verifyAim(actIdRecord, ie2.getSchnorrE(), ie2.getSY(), keyOf(ie2.getDhpuk2()), ie2.getEX());
		takeInputParameters(ie2.getExtObject(), actIdRecord);
	}

	public ADUCIDrequest ie2(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		Ie2RType ie2r = new Ie2RType();
		ie2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
		ie2r.setUid(PeigCoreR5Convertor_ref.doR5Uid(actIdRecord.getUid()));
		ie2r.setMgmtPeig(mgmtPeig());
		ie2r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		ie2r.getAuthenticationVector().addAll(authenticationVector(actIdRecord));
		ie2r.setSZ(proof(actIdRecord, r3Response.getIe2().getSchnorrE()));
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
		verifyAim(actIdRecord, xu2.getSchnorrE(), xu2.getSY(), keyOf(xu2.getDhpuk2()), xu2.getEX());
		takeInputParameters(xu2.getExtObject(), actIdRecord);
		if (isAnticopy) {
			engine.prepareAnticopy(actIdRecord, anticopyValue(actIdRecord));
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
		xu2r.setExtObject(outputParameters(actIdRecord));
		xu2r.setMgmtPeig(mgmtPeig());
		xu2r.setPeigInputType(PeigCoreR5Convertor_ref.doR5PeigInputType(engine.getPeigCore().getInputType()));
		xu2r.getAuthenticationVector().addAll(authenticationVector(actIdRecord));
		xu2r.setSZ(proof(actIdRecord, r3Response.getXu2().getSchnorrE()));
		return xu2r;
	}

	/**
	 * One round of the wait loop: the output records and auth vector, sZ = H("PEIGiv" || Ks ||
	 * "xuw").
	 */
	public XuwType xuw(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		XuwType xuw = new XuwType();
		xuw.setExtObject(outputParameters(actIdRecord));
		xuw.getAuthenticationVector().addAll(authenticationVector(actIdRecord));
		xuw.setSZ(confirmation(PeigCoreConstants.PEIG_IIC_PEIG_IV, "xuw", actIdRecord));
		return xuw;
	}

	/**
	 * The AIM's answer in the wait loop: sY = H("AIMiv" || Ks || "xuwr"); its actions become the
	 * engine's input records.
	 */
	public void xuwrCheck(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		if (!PeigCoreMath.areEqual(r3Response.getXuwr().getSY(),
				confirmation(PeigCoreConstants.PEIG_IIC_AIM_IV, "xuwr", actIdRecord))) {
			throw cryptoError();
		}
		takeInputParameters(r3Response.getXuwr().getExtObject(), actIdRecord);
	}

	/* ------------------------------ secondary AIM ------------------------------ */

	public ADUCIDrequest sx1r(PeigCoreIdRecord actSecIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void sx2rCheck(PeigCoreIdRecord actSecIdRecord, ADUCIDresponse r3Response, String operation) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDrequest sx2r(PeigCoreIdRecord actSecIdRecord, ADUCIDresponse r3Response, String operation,
			boolean isAnticopy) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void sx3r(PeigCoreIdRecord actSecIdRecord, PeigCore peigCore, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDrequest sxw(PeigCoreIdRecord actSecIdRecord, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void sxwrCheck(PeigCoreIdRecord actSecIdRecord, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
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
				result.setAuthValue(PeigCoreMath.getHash(PeigCoreMath.concatOf(sessionKey, item.getAuthValue(), null),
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
		return PeigCoreMath.getHash(PeigCoreMath.concatOf(PeigCoreEngine.HWCHECK_INIT, sessionKey, null),
				actIdRecord.getSecurityProfile().getHashAlgorithm());
	}

	public byte[] getSecondaryLF(byte[] in, PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/**
	 * A message under the session key: PeigCoreMath local encryption with Ks as secret and
	 * "encryption" as context.
	 */
	public byte[] encryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		return PeigCoreMath.getLocalEncryptMessage(message, sessionKey, null, null, 0,
				actIdRecord.getSecurityProfile().getSignatureCodingName(), bytes(PeigCoreConstants.PEIG_IIC_ENCRYPTION));
	}

	/**
	 * Reverse of encryptMessage; a changed message fails its HMAC and throws.
	 */
	public byte[] decryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		return PeigCoreMath.getLocalDecryptMessage(message, sessionKey, null, null, 0,
				actIdRecord.getSecurityProfile().getSignatureCodingName(), bytes(PeigCoreConstants.PEIG_IIC_ENCRYPTION));
	}

	public byte[] secEncryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public byte[] secDecryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/**
	 * The authorized one-time password the return URI carries: aotpUri followed by the first
	 * AOTP_LENGTH hex digits of H("aotp" || Ks || aotpUri).
	 */
	public String generateAotp(PeigCoreIdRecord actIdRecord, String aotpUri) throws Exception {
		String aotp = StringUtils.bytesToHex(PeigCoreMath.getHash(PeigCoreMath.concatOf(bytes(PeigCoreConstants.PEIG_IIC_AOTP),
				sessionKey, bytes(aotpUri)), actIdRecord.getSecurityProfile().getHashAlgorithm()));
		return aotpUri + aotp.substring(0, Math.min(PeigCoreConstants.AOTP_LENGTH, aotp.length()));
	}

	/* ------------------------------ the exchange ------------------------------ */

	/**
	 * New r, d and rs2; returns {D, R} encoded.
	 */
	private byte[][] newExchange(PeigCoreSecurityProfile sProf) throws Exception {
		PeigCoreSchnorrKeyPair dh = PeigCoreMath.genKeyPair(sProf);
		PeigCoreSchnorrKeyPair commit = PeigCoreMath.genKeyPair(sProf);
		dhSecret = dh.getSk();
		commitNonce = commit.getSk();
		rs2 = PeigCoreMath.getNewRs(sProf);
		sessionKey = null;
		aimSecret = null;
		return new byte[][] { dh.getPk().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION),
				commit.getPk().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION) };
	}

	/**
	 * Checks the AIM's Schnorr signature (e, y) over C || eX, derives Ks and opens eX; any
	 * mismatch refuses the message.
	 */
	private void verifyAim(PeigCoreIdRecord idRecord, byte[] schnorrE, byte[] sY, byte[] dhHalf, byte[] eX)
			throws Exception {
		if (commitNonce == null || schnorrE == null || sY == null || dhHalf == null || eX == null) {
			throw cryptoError();
		}
		PeigCoreSecurityProfile sProf = idRecord.getSecurityProfile();
		PeigCoreSchnorr_KDF kdf = idRecord.doUkpVerifyKDF(schnorrE, sY, commitNonce);
		if (!idRecord.doUkpVerifyFINAL(PeigCoreMath.concatOf(dhHalf, eX, null), schnorrE, kdf)) {
			throw cryptoError();
		}
		sessionKey = PeigCoreMath.getHash(PeigCoreMath.concatOf(kdf.getT_v().getEncoded(PeigCoreConstants.EC_ENCODED_COMPRESION),
				PeigCoreMath.ecAgreement(dhHalf, dhSecret, sProf), rs2), sProf.getHashAlgorithm());
		try {
			aimSecret = PeigCoreMath.getLocalDecryptMessage(eX, sessionKey, null, null, 0, sProf.getSignatureCodingName(),
					bytes(PeigCoreConstants.PEIG_IIC_AUTH_KEY));
		} catch (Exception e) {
			throw cryptoError();
		}
		engine.setPrimarySessionKey(sessionKey);
	}

	/**
	 * The PEIG's Schnorr response z = r + H(e || uid) * x.
	 */
	private byte[] proof(PeigCoreIdRecord idRecord, byte[] schnorrE) throws Exception {
		return idRecord.doSchnorrPeigProof(PeigCoreMath.concatOf(schnorrE, idRecord.getUid(), null), commitNonce).getZ();
	}

	private byte[] authKey(PeigCoreIdRecord idRecord) throws Exception {
		byte[] key = PeigCoreMath.getHash(PeigCoreMath.concatOf(bytes(PeigCoreConstants.PEIG_IIC_AUTH_KEY), sessionKey,
				aimSecret), idRecord.getSecurityProfile().getHashAlgorithm());
		int length = idRecord.getSecurityProfile().getAuthKeyLength();
		return length > 0 && length < key.length ? java.util.Arrays.copyOf(key, length) : key;
	}

	/**
	 * H(who || Ks || step): who is "AIMiv" for the AIM's confirmations, "PEIGiv" for the PEIG's.
	 */
	private byte[] confirmation(String who, String step, PeigCoreIdRecord idRecord) throws Exception {
		return PeigCoreMath.getHash(PeigCoreMath.concatOf(bytes(who), sessionKey, bytes(step)),
				idRecord.getSecurityProfile().getHashAlgorithm());
	}

	private byte[] anticopyValue(PeigCoreIdRecord idRecord) throws Exception {
		return PeigCoreMath.getHash(PeigCoreMath.concatOf(bytes(PeigCoreConstants.PEIG_IIC_ANTICOPY_KEY), sessionKey, null),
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
	private static boolean isUidOf(PeigCoreIdRecord idRecord, byte[] uidSp) {
		if (uidSp == null) {
			return false;
		}
		byte[] uid = Arrays.concatenateByteArrays(idRecord.getUidp(), uidSp);
		return uid.length >= idRecord.getUid().length
				&& PeigCoreMath.areEqual(java.util.Arrays.copyOf(uid, idRecord.getUid().length), idRecord.getUid());
	}

	/* ------------------------------ message parts ------------------------------ */

	/**
	 * The AIM's encrypted action parameters become the engine's input records.
	 */
	private void takeInputParameters(ExtObjectType extObject, PeigCoreIdRecord idRecord) throws Exception {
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
		engine.setAllActionInputRecords(engine.multiDecryptActionParameters(in, idRecord));
	}

	/**
	 * The engine's output records, encrypted; null when there is nothing to send.
	 */
	private ExtObjectType outputParameters(PeigCoreIdRecord idRecord) throws Exception {
		List<PeigCoreExObjectEncryptedMethodParameter> out = engine.multiEncryptActionParameters(
				engine.getAllActionOutputRecords(), idRecord);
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
	private List<AuthenticationVectorType> authenticationVector(PeigCoreIdRecord idRecord) throws Exception {
		List<AuthenticationVectorType> vector = new ArrayList<>();
		for (PeigCoreAuthVector item : engine.getInputAuthVector()) {
			AuthenticationVectorType element = new AuthenticationVectorType();
			element.setVersion(item.getType().getValue());
			element.setIndex(String.valueOf(item.getSecondaryIndex()));
			element.setValue(encryptMessage(item.getAuthValue(), idRecord));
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
