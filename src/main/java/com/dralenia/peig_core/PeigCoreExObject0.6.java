package com.dralenia.peig_core;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.peig_core.local_factor.PeigLocalFactorSecretArchiveRecord;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

public class PeigCoreExObject0 {
	

	protected boolean isPersonalFactor = false;
	protected boolean isComfortFactor = false;
	
	protected PeigCoreExObject0LocalLink localLink;
	
	
	
	public void doSynchronizePeigAction(PeigLocalFactorMain lfMain, PeigCoreActionRecord record, List<PeigCoreAimIdRecord> aimIds, int mode) throws Exception{
		// Returns before a secondary PeigCore is built, so an empty list causes no communication.
		if(aimIds.isEmpty()){
			return;
		}
		// The secondary core shares index, environment and sender with the primary one and
		// inherits its asked state.
		PeigCore peig = new PeigCore(lfMain.getEngine().getIndex(), lfMain.getEngine().getPeigCore().getPeigCoreEnv(),
				lfMain.getEngine().getPeigCore().getR5Sender());
		peig.getEngine().setPrimaryPeigCore(lfMain.getEngine().getPeigCore());
		if(lfMain.getEngine().isAsked()){
			peig.getEngine().setAsked();
		}
		for(PeigCoreAimIdRecord item : aimIds){
			// Each AIM gets a fresh one-element list holding the same record.
			List<PeigCoreActionRecord> sync = new ArrayList<PeigCoreActionRecord>();
			sync.add(record);
			try{
				// Modes 0 and 2 differ only in the seventh flag. Any other mode throws, and
				// because that message does not match the one below, it propagates.
				switch(mode){
				case 0:{
					peig.secondaryAimCommunication(null, item.getAimUrl(), item.getSpid(), sync, mode, false, true, false);
				}
				break;
				case 2:{
					peig.secondaryAimCommunication(null, item.getAimUrl(), item.getSpid(), sync, mode, false, false, false);	
				}
				break;
				default:{
					throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
				}
				}
				// A revocation sync answered with AIM_RC_UU removes this SP locally: the displayed
				// SP entry first, then the id record. Replica-factor records are kept. The status
				// is read from the shared secondary engine right after this AIM's call.
				if(record.getAction() == PeigObjectMethod.POM_SYNCHRONIZE_MY_REVOCATION && peig.getEngine().getStatusPeig() == PeigReturnCode.AIM_RC_UU){
					PeigCoreIdRecord actIdRecord = lfMain.findRecord(item.getSpid());
					if(!lfMain.getControl().isReplicaFactor(actIdRecord)){
						lfMain.getEngine().getPeigCore().getIO().deleteDisplaySP(item.getSpid(), lfMain.getEngine().getPeigCore().getIndex());
						actIdRecord.deleteIdRecord(lfMain);	
					}
				}
			}catch(Exception e){
				// a failed secondary communication only skips this AIM
				if("PEIG Core - secondary communication error ".equals(e.getMessage())){
				}else{
					throw e;
				}
			}
		}
	}
	
	
	void doUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, List<PeigCoreActionRecord> actionInputRecord, PeigCoreExObject0LocalLink localLink) throws Exception {
		// findExtObject returns Integer.MAX_VALUE when the record has no management object. One is
		// then added and looked up again to get its index.
		int xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		if (xObjectIndex == Integer.MAX_VALUE) {
			PeigCoreExtObjectRecord extData =new PeigCoreExtObjectRecord();
			PeigCoreExtObjectProfile extProf =new PeigCoreExtObjectProfile();
			extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
			actIdRecord.addExObjectRecord(extData, extProf);
			xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		}
		if (!actionInputRecord.isEmpty()) {
			// The version check runs before any record is applied. An empty list skips it and the
			// local factor update entirely.
			engine.getLocalFactorMain().getUpdate().verifyPeigVersion(actionInputRecord);
			for (int i = 0; i < actionInputRecord.size(); i++) {
				// Secret refresh is handled per matching record, before the loop can stop at a
				// params record.
				if (actionInputRecord.get(i).getObjectType() == EOPTypeName.EOP_TYPE_0_PEIG_MGMT && actionInputRecord.get(i).getAction() == PeigObjectMethod.POM_SYNCHRONIZE_REPLICA_SECRET_REFRESH) {
					doPeigSecretUpdate(actIdRecord, engine, actionInputRecord.get(i));
				}
				if (actionInputRecord.get(i).getObjectType() == EOPTypeName.IDO_TYPE_XOBJECT_PARAMS) {
					// Profile values are read from the engine's current action input record. The
					// list entry of type IDO_TYPE_XOBJECT_PARAMS only decides whether they are
					// copied.
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setSignatureCodingName(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME));
					}
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_DELAY)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setLfLockDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_DELAY));
					}
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_BUNDLE_COUNT)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setLfLockBundleCount(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_BUNDLE_COUNT));
					}
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_TIME)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setLfBufferTime(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_TIME));
					}
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_REFRESH_ENABLED)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorBufferRefreshEnabled(engine.getActionInputRecord().getBooleanActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_REFRESH_ENABLED));
					}
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorHmacAlgorithm(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM));
					}
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorCoding(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING));
					}
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_ENCRYPTION_ALGORITHM)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorEncryptionAlgorithm(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_ENCRYPTION_ALGORITHM));
					}
					if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_ENCRYPTION_KEY_LENGTH)) {
						actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorEncryptionKeyLength(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.POMP_SYNC_LF_ENCRYPTION_KEY_LENGTH));
					}
					// Only the first params record triggers the copy. Later records are not
					// examined.
					break;
				}
			}
			// Under enforced delete the local factor is not updated and the updated SPID is not
			// recorded.
			if (!(engine.isEnforcedDelete())) {
				engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), actionInputRecord, localLink);
				engine.getPeigCore().setUpdatedLfSpid(actIdRecord.getSpid());
			}
		}
	}
	
	
	public void doPeigSecretUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreActionRecord actionInputRecord) throws Exception{
		char[] eventId = actionInputRecord.getCharActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID);
		long timeStamp = actionInputRecord.getAimTimeStamp();
		byte[] peigKey = actionInputRecord.getByteActionParameter(PeigObjectParameter.PO_PAR_PEIG_SECRET_REFRESH_VALUE);
		// The key id travels as the secondary value of the refresh parameter and must parse as a
		// long, or NumberFormatException aborts before any state changes.
		long keyId = Long.parseLong(actionInputRecord.getStringSecondaryActionParameter(PeigObjectParameter.PO_PAR_PEIG_SECRET_REFRESH_VALUE));
		String hashName = actionInputRecord.getStringActionParameter(PeigObjectParameter.PO_PAR_PEIG_SECRET_REFRESH_HASH_NAME);
		PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent(eventId, engine.getIndex(), PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_PEIG_REFRESH_SYNC);
		boolean isOldUpdate = false;
		// A stored refresh event with the same event id and timestamp marks a repeat. The secret
		// is then left unchanged, but the confirmation below is still sent.
		if(event != null && event.getTimeStamp() == timeStamp){
			isOldUpdate = true;
		}
		if(!isOldUpdate){
			// The AIM timestamp is compared with the current secret id, while the id stored after
			// rotation is keyId. A non-repeated update whose timestamp is not newer throws.
			if(timeStamp > engine.getLocalFactorMain().getCurrentPeigSharedSecretId()){
				event = new PeigCoreEventRecord(eventId, timeStamp, PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_PEIG_REFRESH_SYNC, engine.getIndex());
				engine.getPeigCore().getMemory().addEvent(event);
				// With no current secret the event is still recorded, but nothing is rotated or
				// archived.
				if(!engine.getLocalFactorMain().isCurrentPeigSharedSecretEmpty()){
					// The new secret is the hash of current secret, then peigKey, then the refresh
					// constant. The order of the three parts changes the result.
					byte[] refresh = Arrays.concatenateByteArrays(engine.getLocalFactorMain().getCurrentPeigSharedSecret(), peigKey);
					refresh = Arrays.concatenateByteArrays(refresh, PeigCoreConstants.PEIG_SECRET_REFRESH_CONSTANT);
					byte[] newSecret = PeigCoreMath.getHash(refresh , hashName);
					// The old secret and its id are archived before being replaced, so data tied
					// to the previous id can still be resolved.
					PeigLocalFactorSecretArchiveRecord record = new PeigLocalFactorSecretArchiveRecord();
					record.setSecret(engine.getLocalFactorMain().getCurrentPeigSharedSecret());
					record.setSecretId(engine.getLocalFactorMain().getCurrentPeigSharedSecretId());
					engine.getLocalFactorMain().addCurrentPeigSharedSecretArchive(record);
					engine.getLocalFactorMain().setCurrentPeigSharedSecret(newSecret);
					engine.getLocalFactorMain().setCurrentPeigSharedSecretId(keyId);
				}
			}else{
				throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
			}
		}
		PeigCoreActionRecord confirm = new PeigCoreActionRecord();
		confirm.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
		confirm.setAction(PeigObjectMethod.POM_SYNCHRONIZE_REPLICA_SECRET_REFRESH);
		confirm.addSyncConfirmation(eventId, timeStamp);
		engine.addActionOutputRecord(confirm);
	}
	
	
	
	void initMgmtObject(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		int xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		if (xObjectIndex == Integer.MAX_VALUE) {
			PeigCoreExtObjectRecord extData =new PeigCoreExtObjectRecord();
			PeigCoreExtObjectProfile extProf =new PeigCoreExtObjectProfile();
			extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
			actIdRecord.addExObjectRecord(extData, extProf);
			xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		}
		// The local factor update sees all action input records before the factor flags are read.
		engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
		if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
			// This method only ever sets these flags to true, so a later call without the
			// parameters keeps earlier values.
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR)) {
				isPersonalFactor = true;
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR)) {
				isComfortFactor = true;
			}
		}
		if (isPersonalFactor || isComfortFactor) {
			setLfSupport(actIdRecord, engine);
		}
	}
	
	
	
	void setLfSupport(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		int xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		if (xObjectIndex == Integer.MAX_VALUE) {
			PeigCoreExtObjectRecord extData =new PeigCoreExtObjectRecord();
			PeigCoreExtObjectProfile extProf =new PeigCoreExtObjectProfile();
			extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
			actIdRecord.addExObjectRecord(extData, extProf);
			xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		}
		// Without a non-empty action input record, only the management object is ensured to exist.
		if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
			PeigCoreExtObjectProfile objProfile = new PeigCoreExtObjectProfile();
			objProfile.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setSignatureCodingName(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME));
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_DELAY)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setLfLockDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_DELAY));
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_BUNDLE_COUNT)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setLfLockBundleCount(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_BUNDLE_COUNT));
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_TIME)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setLfBufferTime(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_TIME));
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_REFRESH_ENABLED)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorBufferRefreshEnabled(engine.getActionInputRecord().getBooleanActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_REFRESH_ENABLED));
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID)) {
				// Reference ids come from the secondary values of the parameter and are stored on
				// the local factor control, not on the profile.
				List<Integer> refId = engine.getActionInputRecord().getIntListActionSecondaryParameters(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID);
				engine.getLocalFactorMain().getControl().setInitPersonalFactorReferenceId(refId);
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_INIT_CF_REFERENCE_ID)) {
				List<Integer> refCfId = engine.getActionInputRecord().getIntListActionSecondaryParameters(PeigObjectParameter.POMP_SYNC_LF_INIT_CF_REFERENCE_ID);
				engine.getLocalFactorMain().getControl().setInitComfortFactorReferenceId(refCfId);
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorHmacAlgorithm(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM));
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorCoding(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING));
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_ENCRYPTION_ALGORITHM)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorEncryptionAlgorithm(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_ENCRYPTION_ALGORITHM));
			}
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_ENCRYPTION_KEY_LENGTH)) {
				actIdRecord.getExtObjectProfile(xObjectIndex).setLocalFactorEncryptionKeyLength(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.POMP_SYNC_LF_ENCRYPTION_KEY_LENGTH));
			}
		}
	}

	
	
	
}
