package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.PeigCore;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.util.List;

/**
 * Creation, verification, change, recovery and locking of the local factors (PeigLocalFactorMain.getControl()).
 */
public class PeigLocalFactorControl {

	private final PeigLocalFactorMain main;

	public PeigLocalFactorControl(PeigLocalFactorMain main) {
		this.main = main;
	}

	public PeigReturnCode verifyLocalFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectParameter methodAttribute, boolean isInit, boolean isMultiuse) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigLocalFactorIndex createLocalFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int xObjectIndex, PeigObjectParameter methodAttribute, AuthVectorType authVectorItem, PeigObjectParameter alternativeMethodAttribute) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void createLocalFactorHome(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, AuthVectorType authVectorItem) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void createReplicaFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isNew) throws Exception {
		if (main.getCurrentLfRecord().isEmpty()) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void removeMyReplicaFactor(char[] spid, byte[] uid, boolean isTemporary) throws Exception {
		if (main.getReplicaFactorIndex() == Integer.MIN_VALUE) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public boolean isReplicaFactor(PeigCoreIdRecord actIdRecord) {
		if (main.getReplicaFactorIndex() == Integer.MIN_VALUE) {
			return false;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void finishAddTheComfortFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigReturnCode changePersonalFactor() throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigReturnCode recoverPersonalFactor() throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigReturnCode addComfortFactor(PeigCore peig) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigReturnCode removeComfortFactor(PeigCore peig) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public boolean allowAddComfortFactor() {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	/**
	 * True when the user has a personal factor (picture keyboard) among the local factors.
	 */
	public boolean isAvailablePersonalFactor() {
		return main.getPersonalFactorIndex() != Integer.MIN_VALUE;
	}

	/**
	 * True when the user has a comfort factor (biometric, BT device or NFC tag).
	 */
	public boolean isAvailableComfortFactor() {
		return main.getComfortFactorIndex() != Integer.MIN_VALUE;
	}

	public byte[] getPersonalFactorSecret(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public boolean isLfLocked(PeigCoreIdRecord actIdRecord, int localFactor, boolean isDisplay) {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void setLfIsLocked(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, AuthVectorType authVectorItem, int localFactor) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigReturnCode sheduledLocalFactorVerification(int localFactor, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void setInitPersonalFactorReferenceId(List<Integer> referenceIds) {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void setInitComfortFactorReferenceId(List<Integer> referenceIds) {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void doUpdateSyncAimLfReference(PeigCoreEngine engine) throws Exception {
		if (main.getCurrentLfRecord().isEmpty()) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}
}
