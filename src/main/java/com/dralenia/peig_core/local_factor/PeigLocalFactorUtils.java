package com.dralenia.peig_core.local_factor;

import com.dralenia.peig_core.PeigCoreActionRecord;
import com.dralenia.peig_core.PeigCoreEngine;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReplicaSynchronization;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.util.List;

/**
 * Helpers of the local-factor subsystem: secrets of the factors, confirmations, replica factor
 * references, removal of factor data and AIM lists (PeigLocalFactorMain.getUtils()).
 */
public class PeigLocalFactorUtils {

	private final PeigLocalFactorMain main;
	/**
	 * AIM list handed between the steps of a synchronisation.
	 */
	private PeigCoreActionRecord aimList;
	/**
	 * True when the personal factor was used in place of a missing comfort factor.
	 */
	private boolean isPersonalFactorSubstitutesComfortFactor = false;

	public PeigLocalFactorUtils(PeigLocalFactorMain main) {
		this.main = main;
	}

	public PeigCoreActionRecord getAimList() {
		return aimList;
	}

	public void setAimList(PeigCoreActionRecord aimList) {
		this.aimList = aimList;
	}

	public boolean isPersonalFactorSubstitutesComfortFactor() {
		return isPersonalFactorSubstitutesComfortFactor;
	}

	public void setPersonalFactorSubstitutesComfortFactor(boolean isPersonalFactorSubstitutesComfortFactor) {
		this.isPersonalFactorSubstitutesComfortFactor = isPersonalFactorSubstitutesComfortFactor;
	}

	public void copyPersonalFactorSubstitutesComfortFactor(boolean isPersonalFactorSubstitutesComfortFactor) {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigReturnCode askAimLF(int localFactor, int index, byte[] localFactorSecret, List<PeigCoreActionRecord> sync, PeigCoreEngine engine, PeigCoreIdRecord secondaryIdRecord, char[] spid) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigLocalFactorExchange getPersonalFactorSecret(int localFactor, long bufferTime) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void confirmPersonalFactorSuccess(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigLocalFactorIndex lfIndex, PeigObjectParameter methodAttribute) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void confirmComfortFactorSuccess(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectParameter methodAttribute) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void confirmRfChangeSuccess(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		if (main.getReplicaFactorIndex() == Integer.MIN_VALUE) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void doRecoverPersonalFactor(boolean isRecovery, List<char[]> spids) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void doRfReferenceChange(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public PeigCoreIdRecord getIdBuffer() {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public List<PeigCoreActionRecord> getNewRfSync() {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public List<char[]> getReplicaSyncSpList(PeigCoreEngine engine, PeigReplicaSynchronization synchronization) {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public List<char[]> getReplicaUpdateSpList(PeigCoreEngine engine) {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public boolean isLastHomeAim(char[] spid) {
		if (!main.isMyHomeAim(spid)) {
			return false;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public boolean isRfInit() {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void removeLocalFactorData(int localFactor) throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void removeRF(char[] spid) throws Exception {
		if (main.getReplicaFactorIndex() == Integer.MIN_VALUE) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void removeTheAimLfs(char[] spid) throws Exception {
		if (main.getCurrentLfRecord().isEmpty()) {
			return;
		}
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}

	public void resetLocalReplica() throws Exception {
		throw new com.dralenia.exception.UnsupportedOperationException(PeigLocalFactorMain.NOT_YET);
	}
}
