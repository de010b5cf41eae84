package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreMath;

/**
 * Local factors of the replica (PeigLocalFactorMain.getReplica()).
 */
public class PeigLocalFactorReplica {

	private final PeigLocalFactorMain main;

	public PeigLocalFactorReplica(PeigLocalFactorMain main) {
		this.main = main;
	}

	public boolean isReplicaLocalFactor(PeigCoreIdRecord actIdRecord) {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void removeServiceProvider(PeigCoreIdRecord actIdRecord) throws Exception {
		for (PeigLocalFactorBaseRecord record : main.getCurrentLfRecord()) {
			record.getSpRecordList().removeIf(sp -> PeigCoreMath.isSpidEqual(sp.getSpid(), actIdRecord.getSpid()));
		}
	}
}
