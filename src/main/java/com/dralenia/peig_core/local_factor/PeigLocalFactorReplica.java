package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.PeigCoreIdRecord;

/**
 * Local factors of the replica (PeigLocalFactorMain.getReplica()).
 */
public class PeigLocalFactorReplica {

	private final PeigLocalFactorMain main;

	public PeigLocalFactorReplica(PeigLocalFactorMain main) {
		this.main = main;
	}

	/**
	 * True when the personal factor already has a reference at the AIM of the record.
	 */
	public boolean isReplicaLocalFactor(PeigCoreIdRecord actIdRecord) {
		return main.isPersonalFactor(actIdRecord.getSpid());
	}

	/**
	 * The AIM of the record leaves the replica: its replica-factor reference goes.
	 */
	public void removeServiceProvider(PeigCoreIdRecord actIdRecord) throws Exception {
		main.getControl().removeMyReplicaFactor(actIdRecord.getSpid(), null, false);
	}
}
