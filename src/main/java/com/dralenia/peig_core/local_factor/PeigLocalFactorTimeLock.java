package com.dralenia.peig_core.local_factor;

/**
 * Time lock of a local factor after failed verifications, shown by the GUI as a countdown.
 */
public class PeigLocalFactorTimeLock {

	/**
	 * End of the lock (ms), so the remaining time counts down while it is shown.
	 */
	private final long unlockTime;

	public PeigLocalFactorTimeLock(int unlockRemainingTime) {
		this.unlockTime = PeigLocalFactorMain.now() + unlockRemainingTime * 1000L;
	}

	/**
	 * Remaining time of the lock in seconds.
	 */
	public int getUnlockRemainingTime() {
		long remaining = unlockTime - PeigLocalFactorMain.now();
		return remaining > 0 ? (int) ((remaining + 999) / 1000) : 0;
	}
}
