package com.dralenia.peig_core;

import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * EC Schnorr key pair of AP_6_UKP3, made by PeigCoreMath.genKeyPair. pk is the public point,
 * sk the private scalar. Both are kept as given.
 */
public class PeigCoreSchnorrKeyPair {
	private final ECPoint pk;
	private final BigInteger sk;

	public PeigCoreSchnorrKeyPair(ECPoint pk, BigInteger sk) {
		this.pk = pk;
		this.sk = sk;
	}

	public ECPoint getPk() {
		return pk;
	}

	public BigInteger getSk() {
		return sk;
	}
}
