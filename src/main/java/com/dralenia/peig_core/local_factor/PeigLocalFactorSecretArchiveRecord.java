/*
 * Keeps one replaced PEIG shared secret and its id, written and read under the keys "secret" and
 * "secretId".
 */
package com.dralenia.peig_core.local_factor;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.io.Serializable;

/**
 * Archived PEIG shared secret with its id.
 */
public class PeigLocalFactorSecretArchiveRecord implements Serializable, Mapable {
	private static final long serialVersionUID = -5207961843902147735L;

	private byte[] secret;
	/**
	 * PeigLocalFactorUpdate.doPeigDecryption never looks up Long.MIN_VALUE and picks archived
	 * secrets by this id. If two records share an id, the later one in the list wins.
	 */
	private long secretId = Long.MIN_VALUE;

	@Override
	public void map(MappedObject mappedObject) {
		mappedObject.add("secret", secret);
		mappedObject.add("secretId", secretId);
	}

	@Override
	public void unmap(MappedObject mappedObject) {
		secret = mappedObject.getByteArray("secret", secret);
		secretId = mappedObject.getLong("secretId", secretId);
	}

	public byte[] getSecret() {
		return secret;
	}

	public long getSecretId() {
		return secretId;
	}

	public void setSecret(byte[] secret) {
		this.secret = secret;
	}

	public void setSecretId(long secretId) {
		this.secretId = secretId;
	}
}
