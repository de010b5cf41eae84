/*
 * Keeps the identity records, local factor records, events and browser control entries held in a
 * PeigCoreStoreEnv, and offers lookups, inserts and in-place updates over them. Identity records
 * are found by their spid together with an integer index, and their IdRecordStatusType decides
 * which matches count. findRecordIndex is the shared lookup behind findRecord, changeRecord,
 * reinitRecord, incrementValidityCount and revokeRecord. Every method reads and writes the store's
 * lists directly. All methods are synchronized on this instance except initLFMemory, findLFUser
 * and lfMemoryExists.
 */
package com.dralenia.peig_core;

import com.dralenia.env.BrowserControlSet;
import com.dralenia.env.PeigCoreStoreEnv;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMemRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorProviderRecord;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

public final class PeigCoreMemory {

	/**
	 * All state lives in this store, so two instances built on the same store see and change the
	 * same lists.
	 */
	private PeigCoreStoreEnv store;

	public PeigCoreMemory(PeigCoreStoreEnv store) {
		this.store = store;
	}

	/**
	 * No duplicate check is made here; isSpidUnique and isSpidDuplicit provide that test
	 * separately. The result is always 1.
	 */
	synchronized int addRecord(PeigCoreIdRecord record) {
		int status = 1;
		store.getMemory().add(record);
		return (status);
	}

	synchronized boolean isFreeSpace() {
		return(true);
	}

	/**
	 * Returns -1 when no record matches the old spid and index, 0 when newrecord carries a
	 * different spid, and 1 after the slot has been replaced.
	 */
	synchronized int changeRecord(PeigCoreIdRecord oldrecord, PeigCoreIdRecord newrecord) {
		int status = 1;
		int actRecord = -1;
		PeigCoreIdRecord buff = new PeigCoreIdRecord();

		actRecord = findRecordIndex(oldrecord.getSpid(), oldrecord.getIndex());
		if(actRecord < 0) {
		   return(-1);
		}

		if (PeigCoreMath.isSpidEqual(store.getMemory().get(actRecord).getSpid(), newrecord.getSpid()) == false) {
		   return(0);
		}

		// The old record's ext object records are saved into a fresh record before the slot is
		// overwritten, so they can be put back onto the new record afterwards.
		buff=oldrecord.copyExtObjectRecords(buff);

		store.getMemory().set(actRecord, newrecord);

		// The saved ext object records are copied onto the record just stored, and whatever
		// copyExtObjectRecords returns goes back into the slot.
		store.getMemory().set(actRecord, buff.copyExtObjectRecords(store.getMemory().get(actRecord)));

		// Management data, the anticopy, hardware check and offline buffers, the offline login
		// data and the software version all come from the old record. The caller's new record
		// supplies only the remaining fields.
		store.getMemory().get(actRecord).setPeigMgmt(oldrecord.getPeigMgmt());
		store.getMemory().get(actRecord).setAnticopyBuffer(oldrecord.getAnticopyBuffer());
		store.getMemory().get(actRecord).setHwCheckBuffer(oldrecord.getHwCheckBuffer());
		store.getMemory().get(actRecord).setOffLineBuffer(oldrecord.getOffLineBuffer());
		store.getMemory().get(actRecord).setOffLineLoginName(oldrecord.getOffLineLoginName());
		store.getMemory().get(actRecord).setOffLineLoginNumber(oldrecord.getOffLineLoginNumber());
		store.getMemory().get(actRecord).setSwVersion(oldrecord.getSwVersion());
		store.getMemory().get(actRecord).setEnforcedHomeAimInitFlag(false);

		return(status);
	}

	/**
	 * Searches from the end of the list. A record matches only when the spid, the index and the
	 * uid encryption public key all agree, and the first such match is replaced in place by the
	 * given object. Returns 1 on replacement and -1 when the memory is empty or nothing matches.
	 */
	public synchronized int refreshIdRecord(PeigCoreIdRecord record) throws Exception {
		if(store.getMemory().isEmpty()) {
			return(-1);
		}

		for(int i = store.getMemory().size() - 1; i >= 0; i--) {
			if((PeigCoreMath.isSpidEqual(record.getSpid(), store.getMemory().get(i).getSpid()) && record.getIndex()
					== store.getMemory().get(i).getIndex()) && Arrays.areEqual(record.getUidEnPublicKey(),
															 store.getMemory().get(i).getUidEnPublicKey())) {
				store.getMemory().set(i, record);
				return(1);
			}
		}

		return(-1);
	}

	public synchronized int cleanPrivateKeyInIdRecord(PeigCoreIdRecord record) throws Exception {
		return(1);
	}

	/**
	 * With no identity records, the local factor list is reinitialised instead of being scanned.
	 */
	public synchronized void cleanupLfMemory() {
		if(store.getMemory().isEmpty()) {
			initLFMemory();
			return;
		}

		if(!store.getLf().isEmpty()) {
			for(int i = 0; i < store.getLf().size(); i++) {
				List<PeigLocalFactorBaseRecord> lfRecords = store.getLf().get(i).getLFRecord();

				for(int lfId = 0; lfId < lfRecords.size(); lfId++) {
					PeigLocalFactorBaseRecord lfBaseRecord = lfRecords.get(lfId);
					List<PeigLocalFactorProviderRecord> providers = lfBaseRecord.getSpRecordList();
					boolean used = false;

					// Only base records whose alternativeLf is Integer.MIN_VALUE can be removed;
					// all others stay whatever their providers are.
					if(lfBaseRecord.getAlternativeLf() == Integer.MIN_VALUE) {
						for(PeigLocalFactorProviderRecord provider : providers) {
							if(!isSpidUniqueAllPeigs(provider.getSpid())) {
								used = true;
								break;
							} else {
								used = false;
							}
						}

						// A base record is dropped when no provider spid occurs in any identity
						// record, and an empty provider list also counts as unused. After each
						// removal the whole scan restarts by recursion, so no loop keeps iterating
						// over a list that has just shrunk.
						if(!used) {
							lfRecords.remove(lfId);
							cleanupLfMemory();
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Only records whose uid length equals half of identificatorLength are compared. For example,
	 * with identificatorLength 32, a 16-byte uidp is checked byte by byte, while records of any
	 * other length never make it non-unique. A record with a null uid counts as different.
	 */
	synchronized boolean isUidPeigUnique(byte[] uidp) {
		boolean result = true;
		boolean isEqByte;

		for(int i = 0; i < store.getMemory().size(); i++) {
			isEqByte = true;

			if(uidp.length == (store.getMemory().get(i).getSecurityProfile().getIdentificatorLength() / 2)) {
				if(store.getMemory().get(i).getUid()!=null) {
					for(int j = 0; j < (store.getMemory().get(i).getSecurityProfile().getIdentificatorLength() / 2);
							j++) {
						if(store.getMemory().get(i).getUid()[j] != uidp[j]) {
							isEqByte = false;
						}
					}
				} else
					isEqByte = false;

				if(isEqByte)
					result = false;
			}
		}

		return(result);
	}

	/**
	 * Records marked empty, removed or temporarily removed do not block the spid and index; a
	 * revoked record still does.
	 */
	synchronized boolean isSpidUnique(char[] nspid, int index) {
		boolean result = true;

		for(int i = 0; i < store.getMemory().size(); i++) {
			if(PeigCoreMath.isSpidEqual(nspid, store.getMemory().get(i).getSpid())
				   && store.getMemory().get(i).getIndex() == index) {
				if(((store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)
						&& (store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REMOVED))
						&& (store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED)) {
					result = false;
				}
			}
		}

		return(result);
	}

	/**
	 * Ignores the index and every status, so any record with this spid makes the result false.
	 */
	public synchronized boolean isSpidUniqueAllPeigs(char[] nspid) {
		boolean result = true;

		for(int i = 0; i < store.getMemory().size(); i++) {
			if(PeigCoreMath.isSpidEqual(nspid, store.getMemory().get(i).getSpid())) {
				result = false;
			}
		}

		return(result);
	}

	/**
	 * Unlike isSpidUnique, this counts a match of any status as a duplicate.
	 */
	synchronized boolean isSpidDuplicit(char[] nspid, int index) {
		boolean result = false;

		for(int i = 0; i < store.getMemory().size(); i++) {
			if(PeigCoreMath.isSpidEqual(nspid, store.getMemory().get(i).getSpid())
				   && store.getMemory().get(i).getIndex() == index) {
				result = true;
			}
		}

		return(result);
	}

	public synchronized PeigCoreIdRecord findRecord(char[] lspid, int index) {
		int i = findRecordIndex(lspid, index);
		if(i >= 0) {
			PeigCoreIdRecord record = store.getMemory().get(i);
			return(record);
		} else {
			return(null);
		}
	}

	/**
	 * The first pass returns the earliest record in an active state, meaning not empty, revoked,
	 * removed or temporarily removed. Only when there is none does the second pass run.
	 */
	private synchronized int findRecordIndex(char[] lspid, int index) {
		if(store.getMemory().isEmpty()) {
			return(-1);
		}

		for(int i = 0; i < store.getMemory().size(); i++) {
			if(PeigCoreMath.isSpidEqual(lspid, store.getMemory().get(i).getSpid())
				   && index == store.getMemory().get(i).getIndex()) {
				if(((((store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)
						&& (store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REVOKED))
						&& (store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REMOVED))
						&& (store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED))) {
					return(i);
				}
			}
		}

		// This fallback searches from the end and also accepts empty or revoked records. For
		// example, if a revoked record sits at position 1 and an active one at position 4,
		// position 4 is returned; if only the revoked one exists, position 1 is returned.
		for(int i = store.getMemory().size() - 1; i >= 0; i--) {
			if(PeigCoreMath.isSpidEqual(lspid, store.getMemory().get(i).getSpid())
				   && index == store.getMemory().get(i).getIndex()) {
				if(((store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REMOVED) && (store
						.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED))) {
					return(i);
				}
			}
		}

		return(-1);
	}

	synchronized void incrementValidityCount(PeigCoreIdRecord record) {
		int actRecord = -1;

		actRecord = findRecordIndex(record.getSpid(), record.getIndex());

		if(actRecord == -1) {
			return;
		}

		// The check stops the count from overflowing past Integer.MAX_VALUE.
		if(store.getMemory().get(actRecord).getSecurityProfile().getValidityCount() < Integer.MAX_VALUE) {
			store.getMemory().get(actRecord).getSecurityProfile().incrementValidityCount();
		}

		store.getMemory().get(actRecord).setEnforcedHomeAimInitFlag(false);
	}

	/**
	 * Unlike changeRecord, no ext object records are carried over, and only the management data is
	 * taken from the old record. The return codes are the same.
	 */
	synchronized int reinitRecord(PeigCoreIdRecord oldrecord, PeigCoreIdRecord newrecord) {
		int status = 1;
		int actRecord = -1;

		actRecord = findRecordIndex(oldrecord.getSpid(), oldrecord.getIndex());
		if(actRecord < 0) {
		   return(-1);
		}

		if (PeigCoreMath.isSpidEqual(store.getMemory().get(actRecord).getSpid(), newrecord.getSpid()) == false) {
		   return(0);
		}


		store.getMemory().set(actRecord, newrecord);

		store.getMemory().get(actRecord).setPeigMgmt(oldrecord.getPeigMgmt());

		store.getMemory().get(actRecord).setAnticopyBuffer(newrecord.getAnticopyBuffer());
		store.getMemory().get(actRecord).setHwCheckBuffer(newrecord.getHwCheckBuffer());
		store.getMemory().get(actRecord).setOffLineBuffer(newrecord.getOffLineBuffer());

		store.getMemory().get(actRecord).setEnforcedHomeAimInitFlag(false);

		return(status);
	}

	/**
	 * Returns the smallest index that is at least oldIndex among the records with this spid. For
	 * example, with indexes 2, 5 and 7 and oldIndex 3, the result is 5; with oldIndex 8 it is -1.
	 */
	synchronized int getSystemIndex(char[] lspid, int oldIndex) {
		if(store.getMemory().isEmpty()) {
			return(-1);
		}

		int newIndex = Integer.MAX_VALUE;

		for(int i = 0; i < store.getMemory().size(); i++) {
			if((PeigCoreMath.isSpidEqual(lspid, store.getMemory().get(i).getSpid())
					&& store.getMemory().get(i).getIndex() >= oldIndex) && newIndex > store.getMemory().get(i)
					.getIndex()) {
				newIndex = store.getMemory().get(i).getIndex();
			}
		}

		if(newIndex == Integer.MAX_VALUE) {
			return(-1);
		}

		return(newIndex);
	}

	/**
	 * With more than three entries the list is left alone. Otherwise it is replaced by a new list
	 * holding one record for user 0, which drops any existing entries.
	 */
	public void initLFMemory() {
		if(store.getLf().size() > 3) {
			return;
		}

		store.setLf(new ArrayList<PeigLocalFactorMemRecord>());


		PeigLocalFactorMemRecord lf_record;
		lf_record = new PeigLocalFactorMemRecord();
		lf_record.setUserId(0);



		store.getLf().add(lf_record);
	}

	public synchronized int addLFRecord(PeigLocalFactorMemRecord lfRecord) {
		int status = 1;

		store.getLf().add(lfRecord);

		return(status);
	}


	/**
	 * Returns the position of the first entry for this user, or -1 when there is none.
	 */
	public int findLFUser(int userId) {
		if(!lfMemoryExists()) {
			return(-1);
		}

		for(int i = 0; i < store.getLf().size(); i++) {
			if(store.getLf().get(i).getUserId() == userId) {
				return(i);
			}
		}

		return(-1);
	}


	public boolean lfMemoryExists() {
		return (!store.getLf().isEmpty());
	}


	/**
	 * Two sources are searched: other records with the same index whose ext objects grant spid the
	 * execution right for oMethod, and the caller's own record through PeigCoreMath.findExtObject.
	 * A result is returned only when exactly one source matches.
	 */
	synchronized PeigCoreIdRecord findExtObjectRecord(char[] oName, EOPTypeName oType, PeigObjectMethod oMethod,
			char[] spid, int index) {
		if(store.getMemory().isEmpty()) {
			return(null);
		}

		PeigCoreIdRecord actIdRecord;
		actIdRecord = findRecord(spid, index);

		int myRecordIndex = findRecordIndex(spid, index);

		int xIndex = -1;

		// A second match in this loop makes the result null, even when it comes from another
		// object of the same record.
		for(int i = 0; i < store.getMemory().size(); i++) {
			if(i == myRecordIndex) {
				continue;
			}
			if(index == store.getMemory().get(i).getIndex()) {
				if(store.getMemory().get(i).getLastExtObjectIndex() >= 0) {
					for(int j = 0; j <= store.getMemory().get(i).getLastExtObjectIndex(); j++) {
						if(store.getMemory().get(i).getExtObjectProfile(j).isObjectExecuteRight(spid, oMethod)) {
							if(oName != null) {
								// With a name and an unknown type, the match uses the object's own
								// type for the method check. With a known type, the object's type
								// must equal oType.
								if(oType == EOPTypeName.EOP_TYPE_UNKNOWN) {
									if(PeigCoreMath
											.isSpidEqual(oName, store.getMemory().get(i).getExtObjectRecord(j)
													.getObjectName())
											&& PeigCoreMath.isXObjectMethodSupported(store.getMemory().get(i)
													.getExtObjectProfile(j).getExtObjectType(), oMethod)) {
										if(xIndex != -1) {
											return(null);
										}
										xIndex = i;
									}
								} else {
									if(store.getMemory().get(i).getExtObjectProfile(j).getExtObjectType() == oType) {
										if(PeigCoreMath.isSpidEqual(oName, store.getMemory().get(i).getExtObjectRecord
												(j).getObjectName()) && PeigCoreMath
												.isXObjectMethodSupported(oType, oMethod)) {
											if(xIndex != -1) {
												return(null);
											}
											xIndex = i;
										}
									}
								}
							} else {
								if(store.getMemory().get(i).getExtObjectProfile(j).getExtObjectType() == oType
										&& PeigCoreMath.isXObjectMethodSupported(oType, oMethod)) {
									if(xIndex != -1) {
										return(null);
									}
									xIndex = i;
								}
							}
						}
					}
				}
			}
		}

		// For example, if no other record matches and the own record has the object, the own
		// record is returned. If both sides match, the result is null.
		int internalIndex = PeigCoreMath.findExtObject(oName, oType, oMethod, actIdRecord);

		if(xIndex == -1 && internalIndex != -1) {
			return(actIdRecord);
		}

		if(xIndex != -1 && internalIndex == -1) {
			return(store.getMemory().get(xIndex));
		}

		return(null);
	}

	/**
	 * Returns null when the memory is empty, but an empty list when records exist and none has
	 * this index with status ON.
	 */
	public synchronized List<PeigCoreAimIdRecord> findSpids(int index) {
		if(store.getMemory().isEmpty()) {
			return(null);
		}

		List<PeigCoreAimIdRecord> aims = new ArrayList<>();

		for(int i = 0; i < store.getMemory().size(); i++) {
			if(index == store.getMemory().get(i).getIndex()) {
				if(store.getMemory().get(i).getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_ON) {
					PeigCoreAimIdRecord id = new PeigCoreAimIdRecord();
					id.setSpid(store.getMemory().get(i).getSpid());
					id.setAimUrl(store.getMemory().get(i).getAimUrl());
					id.setEnforcedHomeAimInitFlag(store.getMemory().get(i).isEnforcedHomeAimInitFlag());
					aims.add(id);
				}
			}
		}

		return(aims);
	}

	/**
	 * Marks the record as revoked without removing it from the list, and returns 1. Returns -1
	 * when nothing is found.
	 */
	public synchronized int revokeRecord(char[] spid, int index) {
		int status = 1;
		int actRecord = -1;

		if(store.getMemory().isEmpty()) {
			return(-1);
		}

		actRecord = findRecordIndex(spid, index);
		if(actRecord < 0) {
		   return(-1);
		}

		store.getMemory().get(actRecord).setIdStatus(IdRecordStatusType.ID_RECORD_STATUS_REVOKED);

		return(status);
	}

	public synchronized PeigCoreIdRecord findRecordByUrl(String aimUrl, int index) {
		int i = findRecordIndexByUrl(aimUrl, index);
		if(i >= 0) {
			PeigCoreIdRecord record = store.getMemory().get(i);
			return(record);
		} else {
			return(null);
		}
	}

	/**
	 * URLs are compared ignoring case. Unlike findRecordIndex, only active records are accepted
	 * and there is no fallback pass.
	 */
	private synchronized int findRecordIndexByUrl(String aimUrl, int index) {
		if(store.getMemory().isEmpty()) {
			return(-1);
		}

		for(int i = 0; i < store.getMemory().size(); i++) {
			if(new String(aimUrl).equalsIgnoreCase(new String(store.getMemory().get(i).getAimUrl())) && index == store
					.getMemory().get(i).getIndex()) {
				if(((((store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)
						&& (store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REVOKED))
						&& (store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_REMOVED))
						&& (store.getMemory().get(i).getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED))) {
					return(i);
				}
			}
		}


		return(-1);
	}

	/**
	 * Returns the first event whose id, index and type all match.
	 */
	public synchronized PeigCoreEventRecord findEvent(char[] id, int index, PeigCoreEventRecord.PeigCoreEventType type) {
		if(store.getEvent().isEmpty()) {
			return null;
		}

		for(PeigCoreEventRecord item : store.getEvent()) {
			if(Arrays.areEqual(id, item.getId()) && index == item.getIndex() && type == item.getType()) {
				return item;
			}
		}

		return null;
	}

	public synchronized void clearEvents(int index) {
		if(store.getEvent().isEmpty()) {
			return;
		}

		// Iterates backwards so that removing an element does not shift positions that have not
		// yet been visited.
		for(int i = store.getEvent().size() - 1; i >= 0; i--) {
			if(index == store.getEvent().get(i).getIndex()) {
				store.getEvent().remove(i);
			}
		}
	}

	public synchronized int addEvent(PeigCoreEventRecord record) {
		int status = 1;
		store.getEvent().add(record);
		return (status);
	}

	/**
	 * Updates the entry keyed by spid, bcId and index, or appends a new one when none exists.
	 */
	public synchronized void updateBrowserControl(char[] spid, String bcValue, String bcId, String bcUrl, int index) {
		for(int i = 0; i < store.getBrowserControl().size(); i++) {
			if(PeigCoreMath.isSpidEqual(spid, store.getBrowserControl().get(i).getBcSpid())
					&& bcId.equals(store.getBrowserControl().get(i).getBcId())
					&& index == store.getBrowserControl().get(i).getIndex()) {
				store.getBrowserControl().get(i).setBcValue(bcValue);
				store.getBrowserControl().get(i).setBcUrl(bcUrl);
				return;
			}
		}

		BrowserControlSet browserControl = new BrowserControlSet();
		browserControl.setBcValue(bcValue);
		browserControl.setBcId(bcId);
		browserControl.setBcUrl(bcUrl);
		browserControl.setBcSpid(spid);
		browserControl.setIndex(index);

		store.getBrowserControl().add(browserControl);
	}

	/**
	 * Returns a new list holding the stored entries themselves, so changes made to those items
	 * reach the store.
	 */
	public synchronized ArrayList<BrowserControlSet> getBrowserControls(char[] spid, int index) {
		ArrayList<BrowserControlSet> result = new ArrayList<BrowserControlSet>();

		for(BrowserControlSet item : store.getBrowserControl()) {
			if(Arrays.areEqual(spid, item.getBcSpid())
					&& index == item.getIndex()) {
				result.add(item);
			}
		}

		return result;
	}

	/**
	 * True when no identity record of any status has this index.
	 */
	public synchronized boolean isEmpty(int index) {
		if(store.getMemory().isEmpty()) {
			return true;
		}

		for(int i = 0; i < store.getMemory().size(); i++) {
			if(index == store.getMemory().get(i).getIndex()) {
				return(false);
			}
		}

		return(true);
	}
}
