package com.dralenia.peig_core;

import org.bouncycastle.math.ec.ECPoint;

/**
 * Result of PeigCoreMath.schnorrSig_KDF. t_v is the point handed on to
 * PeigCoreMath.schnorrSigVerify (PeigCoreIdRecord.doUkpVerifyFINAL).
 */
public class PeigCoreSchnorr_KDF {
	private final ECPoint t_v;

	public PeigCoreSchnorr_KDF(ECPoint t_v) {
		this.t_v = t_v;
	}

	public ECPoint getT_v() {
		return t_v;
	}
}
