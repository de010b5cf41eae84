package com.dralenia.peig_core;

import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.Xu2RType;
import com.dralenia.iface.XuwType;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;

/**
 * Client side of the UKP authentication protocols (AP_4_UKP, AP_5_UKP2, AP_6_UKP3): builds the
 * answers to the AIM with their crypto fields, checks the AIM's messages and derives the session
 * and authentication keys. One instance belongs to one PeigCoreEngine.
 */
public class PeigCoreAuthMethod4 {

	private static final String NOT_YET = "PeigCoreAuthMethod4: the UKP protocols";

	private final PeigCoreEngine engine;

	public PeigCoreAuthMethod4(PeigCoreEngine engine) {
		this.engine = engine;
	}

	/* ------------------------------ init ------------------------------ */

	public ADUCIDrequest ii1(PeigCoreSecurityProfile outputSecProf, PeigCoreSecurityProfile nextSecProf,
			ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void ii2check(PeigCoreSecurityProfile nextSecProf, PeigCoreIdRecord idBuffer, ADUCIDresponse r3Response,
			String operation) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDrequest ii2(PeigCoreSecurityProfile nextSecProf, PeigCoreIdRecord idBuffer, ADUCIDresponse r3Response,
			String operation) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void ii3(PeigCoreSecurityProfile nextSecProf, PeigCoreIdRecord idBuffer, PeigCore peigCore,
			ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDrequest ii3r(PeigCoreIdRecord idBuffer, ADUCIDresponse r3Response, String operation) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public int aok(PeigCoreIdRecord idRecord, PeigCore peigCore, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ open ------------------------------ */

	public ADUCIDrequest iu1(PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void iu2check(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, String operation) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDrequest iu2(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, String operation) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ change ------------------------------ */

	public ADUCIDrequest ic1(PeigCoreIdRecord actIdRecord, PeigCoreSecurityProfile outputSecProf,
			PeigCoreSecurityProfile nextSecProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public PeigReturnCode ic2check(PeigCoreIdRecord actIdRecord, PeigCoreIdRecord idBuffer, PeigCoreSecurityProfile nextSecProf,
			ADUCIDresponse r3Response, String operation) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDrequest ic2(PeigCoreIdRecord actIdRecord, PeigCoreIdRecord idBuffer, PeigCoreSecurityProfile nextSecProf,
			ADUCIDresponse r3Response, String operation) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDrequest ic3(PeigCoreIdRecord actIdRecord, PeigReturnCode statusPeig, ADUCIDresponse r3Response)
			throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ delete ------------------------------ */

	public ADUCIDrequest ie1(PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void ie2check(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public ADUCIDrequest ie2(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	/* ------------------------------ exuse ------------------------------ */

	public void xu2check(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, boolean isAnticopy) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public Xu2RType xu2(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response, PeigObjectMethod oMethod) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public XuwType xuw(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void xuwrCheck(PeigCoreIdRecord actIdRecord, ADUCIDresponse r3Response) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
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

	public PeigCoreAuthVector getAuthVectorResult(AuthVectorType type) {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public void newHwCheckReference(PeigCoreIdRecord idRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public byte[] getNewHwLocalReference(PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public byte[] getSecondaryLF(byte[] in, PeigCoreSecurityProfile sProf) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public byte[] encryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public byte[] decryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public byte[] secEncryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public byte[] secDecryptMessage(byte[] message, PeigCoreIdRecord actIdRecord) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}

	public String generateAotp(PeigCoreIdRecord actIdRecord, String aotpUri) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(NOT_YET);
	}
}
