package com.dralenia.peig_core.local_factor;

/**
 * Time lock of a local factor after failed verifications, shown by the GUI as a countdown.
 */
public class PeigLocalFactorTimeLock {

	/**
	 * Remaining time of the lock in seconds.
	 */
	private int unlockRemainingTime;

	public PeigLocalFactorTimeLock(int unlockRemainingTime) {
		this.unlockRemainingTime = unlockRemainingTime;
	}

	public int getUnlockRemainingTime() {
		return unlockRemainingTime;
	}
}
