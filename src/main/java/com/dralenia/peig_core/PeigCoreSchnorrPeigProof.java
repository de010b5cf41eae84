package com.dralenia.peig_core;

/**
 * Result of PeigCoreMath.schnorrPeigProof: the PEIG response z. The array is kept as given.
 */
public class PeigCoreSchnorrPeigProof {
	private final byte[] z;

	public PeigCoreSchnorrPeigProof(byte[] z) {
		this.z = z;
	}

	public byte[] getZ() {
		return z;
	}
}
