package com.dralenia.peig_core.local_factor;

/**
 * Comfort factor being added: a local factor that becomes a stored one once it is confirmed.
 */
public class PeigLocalFactorTemporaryBaseRecord extends PeigLocalFactorBaseRecord {
	private static final long serialVersionUID = 3152207479260155704L;

	private boolean confirmed = false;

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
}
