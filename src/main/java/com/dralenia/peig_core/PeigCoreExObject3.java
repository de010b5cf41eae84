/*
 * Manages the browser-control external object of an identity record: creating it from an init
 * action, reading and deleting it, and keeping per-scope named browser variables whose values are
 * encrypted under a fresh random key on each write. Incoming records pass through doUpdate, which
 * dispatches to handlers for init parameters, browser-control entries, variable synchronization
 * and remote writes; those handlers skip replays by checking event records keyed by event id and
 * timestamp. doSynchronize works the other way and emits records describing the profile, each
 * spid's browser controls and each stored variable. Reading variables is stateful:
 * readBrowserVariables stores the requested spid and names in fields, and the key-release step
 * appends to the keys and keyIds lists that decryptValue then searches.
 */
package com.dralenia.peig_core;

import com.dralenia.env.BrowserControlSet;
import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.env.PeigCryptoServices;
import com.dralenia.peig_core.PeigCoreEventRecord.PeigCoreEventType;
import com.dralenia.peig_core.enums.BrowserVariableVerificationLevel;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReplicaSynchronization;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.enums.ReplicaType;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorExchange;
import com.dralenia.peig_core.local_factor.PeigLocalFactorIndex;
import com.dralenia.peig_core.local_factor.PeigLocalFactorProviderRecord;
import com.dralenia.tools.Arrays;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance keeps state across calls (object name, the new-object flag, released keys and the
 * pending read request), so what a method does can depend on earlier calls on the same instance.
 */
public class PeigCoreExObject3 {

    /**
     * Name of the object being initialised or synchronised; set by init, doUpdate and updateInit.
     */
    private char[] oName = null;
    /**
     * Set to true when init or updateInit creates the record and only ever set to true in this
     * class; init reads it to choose between returning early and running management-object init.
     */
    private boolean newObject = false;
    /**
     * Parallel to keyIds: keys.get(i) is the released key for keyIds.get(i); both are filled by
     * decryptKeysOnAim and searched by decryptValue, and this class only appends to them.
     */
    private List<byte[]> keys = new ArrayList<byte[]>();
    private List<Long> keyIds = new ArrayList<Long>();
	/**
	 * Passed as the last argument to both the local encrypt and the local decrypt call, so
	 * encryption and decryption must use the same bytes; String.getBytes uses the platform default
	 * charset.
	 */
	final static byte[] BROWSER_CONTROL_INIT = "browserControl".getBytes();
	
	//variables for decryption
	private char[] reqSpid = null;
	/**
	 * Names requested by readBrowserVariables, appended once per matching stored variable and
	 * checked by isRequestedVariable.
	 */
	private List<String> reqVariables = new ArrayList<String>();
	
	/**
	 * Creates the browser-control object from the POM_INIT record among the engine's inputs, or
	 * finds the existing one, then runs the local-factor update on it. A newly created object also
	 * gets management-object init and its name in the output record; an existing one ends with
	 * status NTD on an explicit init, or returns quietly when isImplicitInit is true so that the
	 * caller's own action can go on.
	 */
	void init(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine,
			boolean isImplicitInit) throws Exception {
        PeigCoreActionRecord inRecord = null;
        // The loop does not break, so if several inputs are init records for this type, the last
        // one is used.
        for (PeigCoreActionRecord inputRecord : engine.getAllActionInputRecords()) {
        	if(inputRecord.getObjectMethod() == PeigObjectMethod.POM_INIT && inputRecord.getObjectType() == EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL){
        		inRecord = inputRecord;
        	}
        }
        
        oName = inRecord.getObjectName();
        int xObjectIndex = PeigCoreMath.findExtObject(oName,EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,PeigObjectMethod.POM_INIT,actIdRecord);
        // Both -1 and Integer.MAX_VALUE from findExtObject are treated as "no such object".
        if(xObjectIndex == -1 || xObjectIndex == Integer.MAX_VALUE){
            PeigCoreExtObjectRecord xObjectData = new PeigCoreExtObjectRecord();
            newObject = true;
                    
            xObjectData.setObjectName(oName);
            xObjectData.setAimUrl(engine.getPeigCore().getAimUrl());
	         
            PeigCoreExtObjectProfile objProfile = new PeigCoreExtObjectProfile();
	         
            if (inRecord != null) {
                // A clear-empty init request is rejected before anything is added to the identity
                // record.
                if (inRecord.isClearEmpty()) {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
	         
                objProfile.setExtObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
	         
                // The offline encryption algorithm always comes from the engine's local security
                // profile and never from the request; the settings below are copied only when
                // present, so absent ones keep the profile's defaults.
                objProfile.setOffLineLocalEncryptionAlgorithm(engine.getLocalFactorMain().getLocalSecurityProfile().getLocalEncryptionAlgorithm());
                
                if(inRecord.isActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM)){
                	objProfile.setAsymetricKeyAlgorithm(inRecord.getStringActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM));
                }
                if(inRecord.isActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE)){
                	objProfile.setAsymetricKeySize(inRecord.getIntegerActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE));
                }
                if(inRecord.isActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM)){
                	objProfile.setCipherTransformationName(inRecord.getStringActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM));
                }
                if(inRecord.isActionParameter(PeigObjectParameter.PO_PROF_NAME_ALGORITHM)){
                	objProfile.setLocalFactorEncryptionAlgorithm(inRecord.getStringActionParameter(PeigObjectParameter.PO_PROF_NAME_ALGORITHM));
                }
                if(inRecord.isActionParameter(PeigObjectParameter.PO_PROF_LOCAL_KEY_SIZE)){
                	objProfile.setLocalFactorEncryptionKeyLength(inRecord.getIntegerActionParameter(PeigObjectParameter.PO_PROF_LOCAL_KEY_SIZE));
                }
                if(inRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM)){
                	objProfile.setLocalFactorHmacAlgorithm(inRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM));
                }
                if(inRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING)){
                	objProfile.setLocalFactorCoding(inRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING));
                }
                // The public key goes on the object record, not the profile; encryptKey uses it
                // later to wrap variable keys above NO_AIM_PROTECTION.
                if(inRecord.isActionParameter(PeigObjectParameter.PO_PAR_BROWSER_PUBLIC_KEY)){
                	byte[] enAimPublicKey = inRecord.getByteActionParameter(PeigObjectParameter.PO_PAR_BROWSER_PUBLIC_KEY);
                	xObjectData.setEncryptionPublicKey(enAimPublicKey);
                }
	         }
		         
 	    	actIdRecord.addExObjectRecord(xObjectData,objProfile);
	         
	        // The index is looked up again because addExObjectRecord decides where the new record
	        // is placed.
	        xObjectIndex = PeigCoreMath.findExtObject(oName,EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,PeigObjectMethod.POM_INIT,actIdRecord);
         }

         // The local-factor update runs for new and existing objects alike, before the newObject
         // check decides how init ends.
         engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine,
		    	actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), null);
         
	   	  //Implicit init verification
	   	  if(!newObject){
	   		  if(isImplicitInit){
	   			  return;
	   		  }
	   		  engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
	   		  return;
	   	  }
	   	  // Management-object init runs only when this call created the object.
	   	  engine.getExtObject0().initMgmtObject(actIdRecord,engine);
		  
         PeigCoreExtObjectRecord xObjectData = actIdRecord.getExtObjectRecord(xObjectIndex);

	     engine.getActionOutputRecord().setObjectName(xObjectData.getObjectName());
						
	     // Writes the record back at the same index after the output name has been set.
	     actIdRecord.setExtObjectRecord(xObjectData, xObjectIndex);
	}

	/**
	 * Returns true only when an init record for this type is among the inputs, after running init
	 * in implicit mode; otherwise nothing changes and false is returned.
	 */
	boolean implicitInit(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		
        if(isInit(engine)){
        	init(actIdRecord, engine, true);
        	return true;
        }
        
        return false;
	}

	/**
	 * Looks up the object by the requested name; when none is found the status is NEO and the
	 * output record is left untouched, otherwise the output gets the stored name and the profile's
	 * object type.
	 */
	void read(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		char[] requestedName = engine.getActionInputRecord().getObjectName();
	    
		int xObjectIndex = PeigCoreMath.findExtObject(requestedName,EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,PeigObjectMethod.POM_READ,actIdRecord);
	    if(xObjectIndex == -1 || xObjectIndex == Integer.MAX_VALUE){
			engine.setStatusPeig(PeigReturnCode.PEIG_RC_NEO);
	    	return;
	    }
	    
	    engine.getActionOutputRecord().setObjectName(actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName());
	    engine.getActionOutputRecord().setObjectType(actIdRecord.getExtObjectProfile(xObjectIndex).getExtObjectType());
	}

	void delete(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine)
			throws Exception {
		char[] requestedName = engine.getActionInputRecord().getObjectName();
	    
	    // deleteExtObjectRecord returns a count-like status; anything other than 1 is reported as
	    // NTD and the browser controls are not refreshed.
	    int status = actIdRecord.deleteExtObjectRecord(requestedName, EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
	    if(status != 1){
	    	engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
	    	return;
	    }   
	    engine.getActionOutputRecord().setObjectName(requestedName);
	    // the window keeps the filled scripts of the commands it read: it reads them again
	    engine.getPeigCore().getIO().updateBrowserControl(actIdRecord.getSpid(), null, null, null, engine.getIndex());
	}

	/**
	 * Makes three passes over the stored variables, each matching a variable whose name is in
	 * requestList and whose scope equals spid. Pass one finds the highest verification level, pass
	 * two builds one decrypt request holding each matching wrapped key with its key id,
	 * decryptKeysOnAim releases the keys, and pass three decrypts the values. Returns null when
	 * there is no object, no stored variable or the release fails; an empty list means nothing
	 * matched.
	 */
	public List<PeigCoreBrowserVariable> readBrowserVariables(PeigCoreEngine engine,
			char[] spid, List<String> requestList) throws Exception {
		PeigCoreIdRecord actIdRecord = engine.getPeigCore().getMemory().findRecord(spid, engine.getIndex());
		
		int xObjectIndex = PeigCoreMath.findExtObject(null,
				EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,
				PeigObjectMethod.POM_READ_BROWSER_VARIABLES,
				actIdRecord);
		
		// Only -1 is checked here, whereas init and read also treat Integer.MAX_VALUE as not
		// found.
		if (xObjectIndex == -1) {
			return null;
		}
		
		if(actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables().isEmpty()){
			return null;
		}
		
		// Starts at UNKNOWN, and only a strictly higher level replaces it; for example, if the
		// requested names are stored at levels 1 and 3, the whole batch is released under level 3.
		BrowserVariableVerificationLevel verificationLevel = BrowserVariableVerificationLevel.UNKNOWN;
		
		for(PeigCoreBrowserVariableRecord item : actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables()){
			// A name listed twice in requestList matches twice, so its key is added twice here and
			// its value is returned twice below.
			for(String request : requestList){
				if(item.getVariableName().compareTo(request) == 0){					
					if(Arrays.areEqual(item.getVariableScope(), spid)){		
						if(verificationLevel.getLevel() < item.getVerificationLevel().getLevel()) {
							verificationLevel = item.getVerificationLevel();
						}
					}
				}
			}
		}
		
		List<PeigCoreActionRecord> newSync = new ArrayList<PeigCoreActionRecord>();
		
		PeigCoreActionRecord sync = new PeigCoreActionRecord();
		sync.setObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
		sync.setSyncObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
		sync.setAction(PeigObjectMethod.POM_DECRYPT_BROWSER_VARIABLES);
		sync.addActionParameter(PeigObjectParameter.POMP_PEIG_VERSION, PeigCoreConstants.LOCAL_FACTOR_CURRENT_VERSION_NAME);
		// Saved before the release so that updateBrowserVariable can tell, through
		// isRequestedVariable, which synced keys belong to this read.
		reqSpid = Arrays.clone(spid);
		
		for (PeigCoreBrowserVariableRecord item : actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables()) {
			for(String request : requestList){
				if(item.getVariableName().compareTo(request) == 0){					
					if(Arrays.areEqual(item.getVariableScope(), spid)){					
						sync.addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_VARIABLE_KEY, item.getKey(), item.getKeyId());
						reqVariables.add(request);
					}
				}
			}
        }	
		
		// One verification level is sent for the whole batch, the highest found in the first pass.
		sync.addActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_USER_VERIFICATION, verificationLevel.getValue());
		
		newSync.add(sync);
		
		// On success, keys and keyIds hold the released keys that decryptValue needs in the third
		// pass.
		PeigReturnCode status = decryptKeysOnAim(engine, spid, newSync, verificationLevel);
		
		if(status != PeigReturnCode.PEIG_RC_OK){
			return null;
		}
		
		List<PeigCoreBrowserVariable> result = new ArrayList<PeigCoreBrowserVariable>();
		
		for (PeigCoreBrowserVariableRecord item : actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables()) {
			for(String request : requestList){
				if(item.getVariableName().compareTo(request) == 0){					
					if(Arrays.areEqual(item.getVariableScope(), spid)){
						// decryptValue finds the key by key id among the released keys, so it
						// depends on the release above having added that id.
						String value = decryptValue(item.getVariableEncryptedValue(), item.getKeyId(), actIdRecord.getExtObjectProfile(xObjectIndex));
						
						PeigCoreBrowserVariable res = new PeigCoreBrowserVariable();
						res.setVariableName(request);
						res.setVariableScope(spid);
						res.setVariableValue(value);
				
						result.add(res);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true only when a stored variable has exactly this name and the scope spid; a missing
	 * object or an empty variable list gives false.
	 */
	public boolean isBrowserVariable(PeigCoreEngine engine,char[] spid, String name) {
		PeigCoreIdRecord actIdRecord = engine.getPeigCore().getMemory().findRecord(spid, engine.getIndex());
		
		int xObjectIndex = PeigCoreMath.findExtObject(null,
				EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,
				PeigObjectMethod.POM_READ_BROWSER_VARIABLES,
				actIdRecord);
		
		if (xObjectIndex == -1) {
			return false;
		}
		
		if(actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables().isEmpty()){
			return false;
		}
		
		for(PeigCoreBrowserVariableRecord item : actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables()){
			if(item.getVariableName().compareTo(name) == 0){					
				if(Arrays.areEqual(item.getVariableScope(), spid)){	
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Encrypts each value under a new random key, wraps the key according to the verification
	 * level, inserts or replaces the stored variable, and sends one replica-synchronization batch
	 * holding a record for each variable.
	 */
	public PeigReturnCode writeBrowserVariableValue(PeigCoreEngine engine,
			List<PeigCoreBrowserVariable> variables) throws Exception {
		// The scope of the first variable is used for every variable in the list; an empty list
		// makes List.get throw IndexOutOfBoundsException.
		char[] spid = Arrays.clone(variables.get(0).getVariableScope());
		PeigCoreIdRecord actIdRecord = engine.getPeigCore().getMemory().findRecord(spid, engine.getIndex());
		if (actIdRecord == null) {
			return PeigReturnCode.PEIG_RC_NTD;
		}
		
		int xObjectIndex = PeigCoreMath.findExtObject(null,
				EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,
				PeigObjectMethod.POM_WRITE_BROWSER_VARIABLES,
				actIdRecord);
		
		if (xObjectIndex == -1) {
			return PeigReturnCode.PEIG_RC_NTD;
		}
		
		PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();
		// The random key length is the profile's key length in bits divided by 8; for example 256
		// gives a 32-byte key.
		sProf.setRandomStringLength(actIdRecord.getExtObjectProfile(xObjectIndex).getLocalFactorEncryptionKeyLength()/8);
		
		// Every sync record made by this call shares this one timestamp.
		long timeStamp = PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis();
		
		List<PeigCoreActionRecord> newSync = new ArrayList<PeigCoreActionRecord>();
		
        for(PeigCoreBrowserVariable variable : variables){
        	boolean isNewVariable = true;
        	
			// The id is one above the current maximum, and because each variable is stored before
			// the next iteration, later variables get higher ids; for example stored ids 7 and 9
			// give 10, then 11.
			long keyId = getNewKeyId(actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables());
        	byte[] key = PeigCoreMath.getNewRs(sProf);
        	byte[] encryptedValue = encryptValue(variable.getVariableValue(), key, actIdRecord.getExtObjectProfile(xObjectIndex));
        	BrowserVariableVerificationLevel verificationLevel = BrowserVariableVerificationLevel.UNKNOWN;
        	
        	// An explicit level wins; UNKNOWN inherits the level of an already stored variable
        	// with the same name and scope, and a new variable sent with UNKNOWN stays UNKNOWN.
        	if(variable.getVerificationLevel() != BrowserVariableVerificationLevel.UNKNOWN){
        		verificationLevel = variable.getVerificationLevel();
        	} else {
        		for(PeigCoreBrowserVariableRecord item : actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables()){		
        			if(item.getVariableName().compareTo(variable.getVariableName()) == 0){					
        				if(Arrays.areEqual(item.getVariableScope(), spid)){	
        					verificationLevel = item.getVerificationLevel();
        				}
        			}
        		}
        	}
        	
        	// At or below NO_AIM_PROTECTION the key is stored as a plain copy; above it, it is
        	// wrapped with the object's stored public key.
        	byte[] encryptedKey = encryptKey(key,actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptionPublicKey(),actIdRecord.getExtObjectProfile(xObjectIndex),verificationLevel);
        	
        	// Every stored entry with the same name and scope is updated, and the variable counts
        	// as new only if none matched.
        	for(PeigCoreBrowserVariableRecord item : actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables()){		
    			if(item.getVariableName().compareTo(variable.getVariableName()) == 0){					
    				if(Arrays.areEqual(item.getVariableScope(), spid)){	
    					item.setVariableEncryptedValue(encryptedValue);				
    					item.setKeyId(keyId);
    					item.setKey(encryptedKey);
    					item.setVerificationLevel(verificationLevel);
    					isNewVariable = false;
    				}
    			}
    		}
        	
        	if(isNewVariable){
				PeigCoreBrowserVariableRecord newRecord = new PeigCoreBrowserVariableRecord();
				newRecord.setKeyId(keyId);
				newRecord.setKey(encryptedKey);
				newRecord.setVariableName(variable.getVariableName());
				newRecord.setVariableScope(spid);
				newRecord.setVerificationLevel(verificationLevel);
				newRecord.setVariableEncryptedValue(encryptedValue);
				
				actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables().add(newRecord);
        	}
        	
        	// Each variable gets its own sync record with a fresh event id, so the receiver
        	// handles each one as a separate event.
        	PeigCoreActionRecord sync = doSynchronizeBrowserVariable(variable.getVariableName(), spid, encryptedValue, encryptedKey, keyId, verificationLevel, timeStamp);
        	newSync.add(sync);
        }
        
        // The replica spid is set before synchronizing; the method returns OK once
        // doSynchronizeReplica returns, and any exception from it reaches the caller.
        engine.getLocalFactorMain().setReplicaAimSpid(spid, ReplicaType.REPLICA_TYPE_UNKNOWN);
		engine.getLocalFactorMain().getSynchro().doSynchronizeReplica(newSync, 0, engine, PeigReplicaSynchronization.REDUNDANT_EXTENDED);
        
        return PeigReturnCode.PEIG_RC_OK;
	}

	/**
	 * Checks the version first, then makes two passes over the inputs: the first handles parameter
	 * records so that the object exists, and the second handles browser-control entries, synced
	 * variables and remote writes, which all need that object.
	 */
	void doUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine,
			List<PeigCoreActionRecord> actionInputRecord) throws Exception {
		engine.getLocalFactorMain().getUpdate().verifyPeigVersion(actionInputRecord);
		
		//init 
		if (!actionInputRecord.isEmpty()) {
			  for (int i = 0; i < actionInputRecord.size(); i++) {
				 if (actionInputRecord.get(i).getObjectType() == EOPTypeName.IDO_TYPE_XOBJECT_PARAMS &&
						 actionInputRecord.get(i).getSyncObjectType() == EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL) {
					 // oName is set for every parameter record of this type, even when its action
					 // is not a synchronize.
					 oName = actionInputRecord.get(i).getObjectName();
					 if(actionInputRecord.get(i).getAction() == PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT){
						 // synchronize parameters for update INIT operation
						 updateInit(actIdRecord, engine, actionInputRecord.get(i));
					 }
				 }
			  }
		}
		if (!actionInputRecord.isEmpty()) {
			 for (int i = 0; i < actionInputRecord.size(); i++) {
				 if (actionInputRecord.get(i).getObjectType() == EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL) {
					 // The three checks are independent, so one record can reach more than one
					 // handler; browser-control entries are handled only when the record carries a
					 // PO_PAR_BROWSER_CONTROL parameter.
					 if(actionInputRecord.get(i).getSyncObjectType() == EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL && 
							 actionInputRecord.get(i).isActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL)){
						 // synchronize browser control
						 updateBrowserControl(actIdRecord, engine, actionInputRecord.get(i));
					 }
					 if(actionInputRecord.get(i).getAction() == PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_VARIABLES){
						 //synchronize browser variables
						 updateBrowserVariable(actIdRecord, engine, actionInputRecord.get(i));
					 }
					 if(actionInputRecord.get(i).getAction() == PeigObjectMethod.POM_WRITE_BROWSER_VARIABLES){
						 writeBrowserVariable(actIdRecord, engine, actionInputRecord.get(i));
					 }
				 }
			 }
		}
	}
	
	/**
	 * Creates the object from a synchronized parameter record if it is missing, reading the
	 * settings from that record; unlike init it runs no local-factor update and no
	 * management-object init.
	 */
	private void updateInit(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreActionRecord actionInputRecord) throws Exception {
        oName = actionInputRecord.getObjectName();
        int xObjectIndex = PeigCoreMath.findExtObject(oName,EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,PeigObjectMethod.POM_INIT,actIdRecord);
        
        if(xObjectIndex == -1 || xObjectIndex == Integer.MAX_VALUE){
            PeigCoreExtObjectRecord xObjectData = new PeigCoreExtObjectRecord();
            newObject = true;
                    
            xObjectData.setObjectName(oName);
            xObjectData.setAimUrl(engine.getPeigCore().getAimUrl());
	         
            PeigCoreExtObjectProfile objProfile = new PeigCoreExtObjectProfile();
	         
	         // The null and clear-empty checks look at the engine's current input record, not the
	         // record passed in; when that is null, the object is added with its profile left at
	         // the defaults.
	         if (engine.getActionInputRecord() != null) {
	             if (engine.getActionInputRecord().isClearEmpty()) {
	                 throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
	             }
	         
	             objProfile.setExtObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
	         
	             objProfile.setOffLineLocalEncryptionAlgorithm(engine.getLocalFactorMain().getLocalSecurityProfile().getLocalEncryptionAlgorithm());
	                
	             if(actionInputRecord.isActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM)){
	            	objProfile.setAsymetricKeyAlgorithm(actionInputRecord.getStringActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM));
	             }
	             if(actionInputRecord.isActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE)){
	            	objProfile.setAsymetricKeySize(actionInputRecord.getIntegerActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE));
	             }
	             if(actionInputRecord.isActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM)){
	            	objProfile.setCipherTransformationName(actionInputRecord.getStringActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM));
	             }
	             if(actionInputRecord.isActionParameter(PeigObjectParameter.PO_PROF_NAME_ALGORITHM)){
	            	objProfile.setLocalFactorEncryptionAlgorithm(actionInputRecord.getStringActionParameter(PeigObjectParameter.PO_PROF_NAME_ALGORITHM));
	             }
	             if(actionInputRecord.isActionParameter(PeigObjectParameter.PO_PROF_LOCAL_KEY_SIZE)){
	            	objProfile.setLocalFactorEncryptionKeyLength(actionInputRecord.getIntegerActionParameter(PeigObjectParameter.PO_PROF_LOCAL_KEY_SIZE));
	             }
	             if(actionInputRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM)){
	            	objProfile.setLocalFactorHmacAlgorithm(actionInputRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM));
	             }
	             if(actionInputRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING)){
	            	objProfile.setLocalFactorCoding(actionInputRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING));
	             }
	             if(actionInputRecord.isActionParameter(PeigObjectParameter.PO_PAR_BROWSER_PUBLIC_KEY)){
	            	 byte[] enAimPublicKey = actionInputRecord.getByteActionParameter(PeigObjectParameter.PO_PAR_BROWSER_PUBLIC_KEY);
	            	 xObjectData.setEncryptionPublicKey(enAimPublicKey);
	             }
	         }
		         
	    	 actIdRecord.addExObjectRecord(xObjectData,objProfile);
	         
	         xObjectIndex = PeigCoreMath.findExtObject(oName,EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,PeigObjectMethod.POM_INIT,actIdRecord);
          }
	   	  
        // An existing object is left unchanged apart from being written back at the same index.
        PeigCoreExtObjectRecord xObjectData = actIdRecord.getExtObjectRecord(xObjectIndex);

	    engine.getActionOutputRecord().setObjectName(xObjectData.getObjectName());
						
	    actIdRecord.setExtObjectRecord(xObjectData, xObjectIndex);
	}
	
	/**
	 * Stores a variable synced from elsewhere and confirms the event. A record whose event id was
	 * already seen with the same timestamp is a replay: nothing is stored, but the confirmation is
	 * still sent. New events must carry a timestamp above the current shared secret id or an
	 * exception is thrown.
	 */
	private void updateBrowserVariable(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreActionRecord actionInputRecord) throws Exception{
		char[] eventId = actionInputRecord.getCharActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID);
	    long timeStamp = actionInputRecord.getAimTimeStamp();
	    
        int xObjectIndex = PeigCoreMath.findExtObject(null,
                	EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL,
                	PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_VARIABLES,
                	actIdRecord);
        
        PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent(eventId, engine.getIndex(), PeigCoreEventType.PEIG_EVENT_TYPE_BROWSER_VARIABLE_SYNC);
        boolean isOldUpdate = false;
        // An event found with a different timestamp is treated as new.
        if(event != null && event.getTimeStamp() == timeStamp){
        	isOldUpdate = true;
        }
        
        if(!isOldUpdate){
        	if(timeStamp <= engine.getLocalFactorMain().getCurrentPeigSharedSecretId()){
        		throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        	}
        	
        	event = new PeigCoreEventRecord(eventId, timeStamp, PeigCoreEventType.PEIG_EVENT_TYPE_BROWSER_VARIABLE_SYNC, engine.getIndex());
			// The event is recorded before the object check below, so when the object is missing
			// the event stays recorded and no confirmation is sent.
			engine.getPeigCore().getMemory().addEvent(event);
			
			String variableName = actionInputRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_NAME);
			// The variable's scope travels as the secondary value of the name parameter, as
			// written by doSynchronizeBrowserVariable.
			char[] syncSpid = actionInputRecord.getCharActionSecondaryParameter(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_NAME);
			byte[] encryptedValue = actionInputRecord.getByteActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_ENCRYPTED_VALUE);
			byte[] encryptedKey = actionInputRecord.getByteActionParameter(PeigObjectParameter.PO_PAR_BROWSER_VARIABLE_KEY);
			// The key id travels as the secondary text of the key parameter; Long.parseLong throws
			// NumberFormatException if it is not a number.
			long keyId = Long.parseLong(actionInputRecord.getStringSecondaryActionParameter(PeigObjectParameter.PO_PAR_BROWSER_VARIABLE_KEY));
			BrowserVariableVerificationLevel verificationLevel = BrowserVariableVerificationLevel.create(actionInputRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_USER_VERIFICATION));
		
			
			boolean isNewVariable = true;
	        
	        if (xObjectIndex == -1) {	
		   		engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
		        return;
	        }

	        // Stored entries matching name and scope are overwritten; otherwise a new entry is
	        // added below.
	        if(actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables() != null) {
				for (PeigCoreBrowserVariableRecord item : actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables()) {
					if(item.getVariableName().compareTo(variableName) == 0){					
						if(Arrays.areEqual(item.getVariableScope(), syncSpid)){	
							item.setVariableEncryptedValue(encryptedValue);				
							item.setKeyId(keyId);
							item.setKey(encryptedKey);
							item.setVerificationLevel(verificationLevel);
							isNewVariable = false;
						}
					}
		        }	
	        }
	        
	        if(isNewVariable){
				PeigCoreBrowserVariableRecord newRecord = new PeigCoreBrowserVariableRecord();
				newRecord.setKeyId(keyId);
				newRecord.setKey(encryptedKey);
				newRecord.setVariableName(variableName);
				newRecord.setVariableScope(syncSpid);
				newRecord.setVerificationLevel(verificationLevel);
				newRecord.setVariableEncryptedValue(encryptedValue);
				
				actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables().add(newRecord);
	        }
	        
	        
	        // During a variable read the synced wrapped key is added to the decrypt response, but
	        // only for a name and spid that the pending read asked for.
	        if((engine.getActionOutputRecord().getAction() == PeigObjectMethod.POM_DECRYPT_BROWSER_VARIABLES)
	        	&& isRequestedVariable(variableName, syncSpid)){
	        	engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_VARIABLE_KEY, encryptedKey, keyId);
	        }
        }
        
   		// The confirmation echoes the event id and timestamp for both new events and replays.
   		PeigCoreActionRecord confirm = new PeigCoreActionRecord();
   		confirm.setObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
   		confirm.setAction(PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_VARIABLES);
   		confirm.addSyncConfirmation(eventId, timeStamp);
   		engine.addActionOutputRecord(confirm);
		
        return;
	}
	
	/**
	 * Applies a clear value written elsewhere, with the same replay and timestamp rules as
	 * updateBrowserVariable. It reuses writeBrowserVariableValue, which finds the identity record
	 * from the scope, encrypts under a new key and sends its own sync records.
	 */
	private void writeBrowserVariable(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreActionRecord actionInputRecord) throws Exception{
		char[] eventId = actionInputRecord.getCharActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID);
	    long timeStamp = actionInputRecord.getAimTimeStamp();
	    
        PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent(eventId, engine.getIndex(), PeigCoreEventType.PEIG_EVENT_TYPE_BROWSER_VARIABLE_SYNC);
        boolean isOldUpdate = false;
        if(event != null && event.getTimeStamp() == timeStamp){
        	isOldUpdate = true;
        }
			
        List<PeigCoreBrowserVariable> variables = new ArrayList<PeigCoreBrowserVariable>();
        if(!isOldUpdate){
        	if(timeStamp <= engine.getLocalFactorMain().getCurrentPeigSharedSecretId()){
        		throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        	}
        	
			event = new PeigCoreEventRecord(eventId, timeStamp, PeigCoreEventType.PEIG_EVENT_TYPE_BROWSER_VARIABLE_SYNC, engine.getIndex());
			engine.getPeigCore().getMemory().addEvent(event);
			
			String variableName = actionInputRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_NAME);
			char[] syncSpid = actionInputRecord.getCharActionSecondaryParameter(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_NAME);
			String value = actionInputRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_CLEAR_VALUE);
			BrowserVariableVerificationLevel verificationLevel = BrowserVariableVerificationLevel.create(actionInputRecord.getStringActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_USER_VERIFICATION));
		
        	// The sender's verification level is passed on, so UNKNOWN inherits the level already
        	// stored for this name and scope.
        	PeigCoreBrowserVariable res = new PeigCoreBrowserVariable();
			res.setVariableName(variableName);
			res.setVariableScope(syncSpid);
			res.setVariableValue(value);
			res.setVerificationLevel(verificationLevel);
	
			variables.add(res);
			
			writeBrowserVariableValue(engine, variables); 
			// the window keeps the filled scripts of the commands it read: it reads them again
			engine.getPeigCore().getIO().updateBrowserControl(syncSpid, null, null, null, engine.getIndex());
        }
        
		PeigCoreActionRecord confirm = new PeigCoreActionRecord();
	   		confirm.setObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
	   		confirm.setAction(PeigObjectMethod.POM_WRITE_BROWSER_VARIABLES);
	   		confirm.addSyncConfirmation(eventId, timeStamp);
	   		engine.addActionOutputRecord(confirm);
	}
	
	/**
	 * Applies a batch of browser-control entries. Entries are numbered by the integer secondary
	 * value of their parameters: the first loop counts the PO_PAR_BROWSER_CONTROL parameters, then
	 * for each number i the value, id, url and spid carrying secondary value i are looked up.
	 * Entries from the AIM are checked for permission and written to memory and IO, while replica
	 * entries go to memory only.
	 */
	private void updateBrowserControl(PeigCoreIdRecord actIdRecord,	PeigCoreEngine engine, PeigCoreActionRecord actionInputRecord) throws Exception{
		char[] eventId = actionInputRecord.getCharActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID);
	    long timeStamp = actionInputRecord.getAimTimeStamp();
	    
		int count = 0;
        if(actionInputRecord.isActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL)){
        	//count browser control entries
        	boolean next = true;
        	// Counting stops at the first position with no parameter, so the entries are expected
        	// at contiguous positions; three entries at positions 0 to 2 give count 3.
        	do {
        		char[] param;
			    param = actionInputRecord.getCharActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL, count);
			    if(param != null){
			    	count++;
			    } else {
			    	next = false;
			    	break;
			    }	    	   
        	} while (next);
        }
        
        boolean isFromAim = actionInputRecord.getAction() == PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_CONTROL;
        
	    PeigCoreActionRecord confirm = new PeigCoreActionRecord();
   		confirm.setObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
   		
	    for(int i = 0; i < count; i++) {
	    	String browserControlValue = null;
	    	String browserControlValueId = null;
	    	String browserControlValueUrl = null;
	    	char[] spid = null;
	    	
	    	int k = 0;
	    	boolean next = true;
	    	// Each scan stops at the first parameter whose secondary value equals i; later
	    	// parameters with the same value are ignored.
	    	do {
    		    String param = actionInputRecord.getStringActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL, k);
    		    if(param != null){
    		    	int j = actionInputRecord.getIntegerSecondaryActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL, k);
    		    	if(j == i){
    		    		browserControlValue = param;
    		    		next = false;
    		    		break;
    		    	}
				}
    		    k++;
			} while (next);
	    	k = 0;
	    	next = true;
	    	do {
	    		String param = actionInputRecord.getStringActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_ID, k);
	    		if(param != null){
	    			int j = actionInputRecord.getIntegerSecondaryActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_ID, k);
	    			if(j == i){
	    				browserControlValueId = param;
	    				next = false;
	    				break;
	    			}
	    		}
	    		k++;
	    	} while (next);
	    	k = 0;
	    	next = true;
	    	do {
	    		String param = actionInputRecord.getStringActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_URL, k);
	    		if(param != null){
	    			int j = actionInputRecord.getIntegerSecondaryActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_URL, k);
	    			if(j == i){
	    				browserControlValueUrl = param;
	    				next = false;
	    				break;
	    			}
	    		}
	    		k++;
	    	} while (next);
	    	k = 0;
	    	next = true;
	    	do {
	    		char[] param = actionInputRecord.getCharActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_SPID, k);
	    		if(param != null){
	    			int j = actionInputRecord.getIntegerSecondaryActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_SPID, k);
	    			if(j == i){
		    			spid = Arrays.clone(param);
	    				next = false;
	    				break;
	    			}
	    		}
	    		k++;
	    	} while (next);
	    	
	    	
	    	// All entries share one event id and timestamp, so each iteration checks the same
	    	// event.
	    	PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent(eventId, engine.getIndex(), PeigCoreEventType.PEIG_EVENT_TYPE_BROWSER_CONTROL_SYNC);
	        boolean isOldUpdate = false;
	        if(event != null && event.getTimeStamp() == timeStamp){
	        	isOldUpdate = true;
	        }
	        
	        if(!isOldUpdate){
	        	if(timeStamp <= engine.getLocalFactorMain().getCurrentPeigSharedSecretId()){
	        		throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
	        	}
	        	
	        	// The event is recorded only for the last entry; recording it at i = 0 would make
	        	// entries 1 to count-1 match the same id and timestamp and be skipped as replays.
	        	if(i == count - 1) {
		        	event = new PeigCoreEventRecord(eventId, timeStamp, PeigCoreEventType.PEIG_EVENT_TYPE_BROWSER_CONTROL_SYNC, engine.getIndex());
					engine.getPeigCore().getMemory().addEvent(event);
	        	}
	        	
	        	if(isFromAim){
	        		// Entries from the AIM are written only for the caller's own spid and an
	        		// allowed URL, and only written entries add their id to the confirmation.
	        		if(isBrowserControlWriteEnabled(engine, spid, browserControlValueUrl)){
		        		engine.getPeigCore().getMemory().updateBrowserControl(spid, browserControlValue, browserControlValueId, browserControlValueUrl, engine.getIndex());
		        		engine.getPeigCore().getIO().updateBrowserControl(spid, browserControlValue, browserControlValueId, browserControlValueUrl, engine.getIndex());
		        		confirm.addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_ID, browserControlValueId.toCharArray());
	        		} else {
	        			// A refused entry sets status NBR, but the loop goes on with the other
	        			// entries.
	        			engine.setStatusPeig(PeigReturnCode.PEIG_RC_NBR);
	        		}
	        	} else {
	        		 engine.getPeigCore().getMemory().updateBrowserControl(spid, browserControlValue, browserControlValueId, browserControlValueUrl, engine.getIndex());
	        	}
	        }
	    }
   		
	    // The confirmation action mirrors the source: AIM-sent entries are confirmed as
	    // POM_SYNCHRONIZE_BROWSER_CONTROL, replica entries as EOM_SYNCHRONIZE_XOBJECT.
	    if(isFromAim){
	    	confirm.setAction(PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_CONTROL);
	    } else {
	    	confirm.setAction(PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT);
	    }
	    
		confirm.addSyncConfirmation(eventId, timeStamp);
		engine.addActionOutputRecord(confirm);
	}

	/**
	 * Writes the whole object to the output as records sharing one timestamp: first a parameter
	 * record with the profile settings and public key, then one browser-control record per spid
	 * that has controls, then one record per stored variable.
	 */
	void doSynchronize(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine,
			int xObjectIndex) throws Exception {
        PeigCoreActionRecord oPar = new PeigCoreActionRecord();
        
        oPar.setObjectType(EOPTypeName.IDO_TYPE_XOBJECT_PARAMS);
        oPar.setAction(PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT);
        oPar.setSyncObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
               
        long timeStamp = PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis();
      	  
        // The signature coding name is added only when set; every other setting is always added.
        if(actIdRecord.getExtObjectProfile(xObjectIndex).getSignatureCodingName() != null) {
      	       oPar.addActionParameter(PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME, actIdRecord.getExtObjectProfile(xObjectIndex).getSignatureCodingName());
        }
      	  
        oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_DELAY, actIdRecord.getExtObjectProfile(xObjectIndex).getLfLockDelay());
        oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_BUNDLE_COUNT, actIdRecord.getExtObjectProfile(xObjectIndex).getLfLockBundleCount());
	  	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_TIME, actIdRecord.getExtObjectProfile(xObjectIndex).getLfBufferTime());
	  	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_REFRESH_ENABLED, actIdRecord.getExtObjectProfile(xObjectIndex).isLocalFactorBufferRefreshEnabled());
	  	oPar.addActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_ALGORITHM, actIdRecord.getExtObjectProfile(xObjectIndex).getAsymetricKeyAlgorithm());
	  	oPar.addActionParameter(PeigObjectParameter.PO_PROF_ASYMETRIC_KEY_SIZE, actIdRecord.getExtObjectProfile(xObjectIndex).getAsymetricKeySize());
	  	oPar.addActionParameter(PeigObjectParameter.PO_PROF_CIPHER_ALGORITHM, actIdRecord.getExtObjectProfile(xObjectIndex).getCipherTransformationName());
	  	oPar.addActionParameter(PeigObjectParameter.PO_PROF_NAME_ALGORITHM, actIdRecord.getExtObjectProfile(xObjectIndex).getLocalFactorEncryptionAlgorithm());
	  	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LOCAL_KEY_SIZE, actIdRecord.getExtObjectProfile(xObjectIndex).getLocalFactorEncryptionKeyLength());
	  	oPar.addActionParameter(PeigObjectParameter.POMP_SYNC_LF_HMAC_ALGORITHM, actIdRecord.getExtObjectProfile(xObjectIndex).getLocalFactorHmacAlgorithm());
	  	oPar.addActionParameter(PeigObjectParameter.POMP_SYNC_LF_LOCAL_FACTOR_CODING, actIdRecord.getExtObjectProfile(xObjectIndex).getLocalFactorCoding());
	  	oPar.addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_PUBLIC_KEY, actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptionPublicKey());
        
        engine.addActionOutputRecord(oPar);
        
        doSynchronizeAllBrowserControl(actIdRecord, engine, timeStamp);
		
        for(PeigCoreBrowserVariableRecord item : actIdRecord.getExtObjectRecord(xObjectIndex).getEncryptedBrowserVariables()){		
        	PeigCoreActionRecord sync = doSynchronizeBrowserVariable(item.getVariableName(), item.getVariableScope(), item.getVariableEncryptedValue(), item.getKey(), item.getKeyId(), item.getVerificationLevel(), timeStamp);
        	engine.addActionOutputRecord(sync);
        }
	}

	/**
	 * Builds one variable sync record in the form updateBrowserVariable reads: the scope as the
	 * secondary value of the name parameter, the key id as the secondary value of the key
	 * parameter, and a fresh UUID event id so that replay detection does not merge it with other
	 * records.
	 */
	private PeigCoreActionRecord doSynchronizeBrowserVariable(String variableName, char[] spid, byte[] encryptedValue, byte[] encryptedKey, long keyId, BrowserVariableVerificationLevel verificationLevel, long timeStamp) throws Exception {
		PeigCoreActionRecord sync = new PeigCoreActionRecord();
		sync.setObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
		sync.setSyncObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
		sync.setAction(PeigObjectMethod.POM_SYNCHRONIZE_BROWSER_VARIABLES);
		sync.addPeigTimestampParameter(timeStamp);
		sync.addActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID, PeigCryptoServices.generateUUID());
		sync.addActionParameter(PeigObjectParameter.POMP_PEIG_VERSION, PeigCoreConstants.LOCAL_FACTOR_CURRENT_VERSION_NAME);
		
		sync.addActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_NAME, variableName.toCharArray(), spid);
		sync.addActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_VARIABLE_ENCRYPTED_VALUE, encryptedValue);
		sync.addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_VARIABLE_KEY, encryptedKey, keyId);
		sync.addActionParameter(PeigObjectParameter.POMP_SYNC_BROWSER_USER_VERIFICATION, verificationLevel.getValue());
		
		return sync;
	}

	/**
	 * A spid whose controls come back null produces no record.
	 */
	private void doSynchronizeAllBrowserControl(
			PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, long timeStamp) throws Exception {

		PeigCoreActionRecord sync  = null;
		
		for (PeigCoreAimIdRecord aimId : engine.getPeigCore().getMemory().findSpids(engine.getIndex())) {
			sync = doSynchronizeBrowserControl(engine.getPeigCore().getMemory().getBrowserControls(aimId.getSpid(), engine.getIndex()),
					aimId.getSpid(),
					timeStamp);
			if(sync != null){
				engine.addActionOutputRecord(sync);
			}
		}
	}
	
	/**
	 * Numbers the entries 0 to n-1 through the secondary value that updateBrowserControl counts
	 * and matches. An empty list still yields a record, but without PO_PAR_BROWSER_CONTROL, so the
	 * receiver's doUpdate does not pass it to updateBrowserControl.
	 */
	private PeigCoreActionRecord doSynchronizeBrowserControl(ArrayList<BrowserControlSet> browserControls, char[] spid, long timeStamp) throws Exception {
		if(browserControls == null) {
			return null;
		}
		
		PeigCoreActionRecord sync = new PeigCoreActionRecord();
		
		sync.setSyncObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
		sync.setObjectType(EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL);
		sync.setAction(PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT);
		sync.addPeigTimestampParameter(timeStamp);
		sync.addActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID, PeigCryptoServices.generateUUID());
		sync.addActionParameter(PeigObjectParameter.POMP_PEIG_VERSION, PeigCoreConstants.LOCAL_FACTOR_CURRENT_VERSION_NAME);
		
		int count = 0;
		
		for(BrowserControlSet item : browserControls) {
			sync.addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL, item.getBcValue().toCharArray(), count);
	        sync.addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_ID, item.getBcId().toCharArray(), count);
	        sync.addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_URL, item.getBcUrl().toCharArray(), count);
	        sync.addActionParameter(PeigObjectParameter.PO_PAR_BROWSER_CONTROL_SPID, spid, count);
	        count++;
		}
		
		return sync;
	}
	
	/**
	 * Finds the released key by linear search, the last match winning, and decrypts with the
	 * object's local-factor settings; with no match the key passed on stays null. The result is
	 * decoded with the platform charset, matching getBytes in encryptValue.
	 */
	private String decryptValue(byte[] encryptedValue, long keyId, PeigCoreExtObjectProfile extObjectProfile) throws Exception{
		byte[] key = null;
		for(int i = 0; i < keyIds.size(); i++) {
			if(keyIds.get(i).longValue() == keyId) {
				key = Arrays.clone(keys.get(i));
			}
		}
		
		byte[] decryptedValue = PeigCoreMath.getLocalDecryptMessage(encryptedValue, key,
				extObjectProfile.getLocalFactorHmacAlgorithm(),
				extObjectProfile.getLocalFactorEncryptionAlgorithm(),
				extObjectProfile.getLocalFactorEncryptionKeyLength(),
				extObjectProfile.getLocalFactorCoding(),BROWSER_CONTROL_INIT);
		
		return new String(decryptedValue);
	}
	
	/**
	 * The value's bytes are encrypted with the raw random key before that key is wrapped by
	 * encryptKey.
	 */
	private byte[] encryptValue(String value, byte[] key, PeigCoreExtObjectProfile extObjectProfile) throws Exception {
		byte[] result = PeigCoreMath.getLocalEncryptMessage(value.getBytes(), key,
				extObjectProfile.getLocalFactorHmacAlgorithm(),
				extObjectProfile.getLocalFactorEncryptionAlgorithm(),
				extObjectProfile.getLocalFactorEncryptionKeyLength(),
				extObjectProfile.getLocalFactorCoding(),
				BROWSER_CONTROL_INIT);
		
		return result;
	}
	
	/**
	 * The level decides how the key is stored: at or below NO_AIM_PROTECTION a plain copy is
	 * returned, above it the key is encrypted under the given public key with the profile's
	 * asymmetric algorithm and cipher transformation.
	 */
	private byte[] encryptKey(byte[] value, byte[] key, PeigCoreExtObjectProfile extObjectProfile, BrowserVariableVerificationLevel verificationLevel) throws Exception {
		if(verificationLevel.getLevel() <= BrowserVariableVerificationLevel.NO_AIM_PROTECTION.getLevel()) {
			return Arrays.clone(value);
		}
		
		PeigCoreSecurityProfile sProf = new PeigCoreSecurityProfile();
		sProf.setAsymetricKeyAlgorithm(extObjectProfile.getAsymetricKeyAlgorithm());
		sProf.setCipherTransformation(extObjectProfile.getCipherTransformationName());
		
		return PeigCoreMath.doUkpEncryptMessage(value, key, sProf);
	}
		
	/**
	 * Returns one above the largest stored key id, or the offset from geKeyIdOffset when the
	 * maximum stays at the Integer.MIN_VALUE sentinel, as with an empty list; for example ids 5
	 * and 12 give 13.
	 */
	private long getNewKeyId(List<PeigCoreBrowserVariableRecord> encryptedBrowserVariables) throws Exception {
		//find max keyId
		long lfId = Integer.MIN_VALUE;
		for(int i = 0; i < encryptedBrowserVariables.size(); i++) {
			if(encryptedBrowserVariables.get(i).getKeyId() > lfId) {
				lfId = encryptedBrowserVariables.get(i).getKeyId(); 
			}
		}
		
		if(lfId == Integer.MIN_VALUE){
			lfId = PeigCoreMath.geKeyIdOffset();
		} else {
			lfId += 1;
		}
		
		return lfId;
	}
	
	/**
	 * Releases the keys of a decrypt request into keys and keyIds. At or below NO_AIM_PROTECTION
	 * the keys are stored unwrapped, so they are taken straight from the request. Above it, a
	 * local factor may be chosen, secondaryVerify asks the AIM, and the released keys are read
	 * from the engine's input records, into which secondaryVerify copied the secondary core's
	 * records.
	 */
	private PeigReturnCode decryptKeysOnAim(PeigCoreEngine engine, char[] spid, List<PeigCoreActionRecord> sync, BrowserVariableVerificationLevel verificationLevel) throws Exception{
		if(verificationLevel.getLevel() <= BrowserVariableVerificationLevel.NO_AIM_PROTECTION.getLevel()) {
			for(PeigCoreActionRecord item : sync) {
				if(item.getObjectType() == EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL &&
						item.getAction() == PeigObjectMethod.POM_DECRYPT_BROWSER_VARIABLES){
					for(int j = 0; j < item.getParameters().size(); j++){
						if(item.getParameters().get(j).getParameterName() == PeigObjectParameter.PO_PAR_BROWSER_VARIABLE_KEY) {
							byte[] decryptedKey = item.getParameters().get(j).getByteParameterValue();
							// The key id is parsed from the parameter's secondary character value.
							Long keyId = Long.parseLong(new String(item.getParameters().get(j).getCharParameterSecondaryValue()));
							keys.add(decryptedKey);
							keyIds.add(keyId);
						}
					}
				}
			}
			
			return PeigReturnCode.PEIG_RC_OK;
		} else {
			PeigReturnCode status = PeigReturnCode.PEIG_RC_UNKNOWN;
			byte[] lfSecret = null;
			
			int localFactor = Integer.MIN_VALUE;
			
			// Exactly COMFORT_FACTOR_PROTECTION uses the comfort factor and higher levels use the
			// personal factor; levels between NO_AIM_PROTECTION and COMFORT use no factor, so
			// secondaryVerify gets a null secret and Integer.MIN_VALUE.
			if(verificationLevel.getLevel() >= BrowserVariableVerificationLevel.COMFORT_FACTOR_PROTECTION.getLevel()) {
				//for COMFORT_FACTOR_PROTECTION and MORE PROTECTED 
				PeigObjectParameter localFactorMethodAttribute = PeigObjectParameter.POMP_USE_PERSONAL_FACTOR;
						
				if(verificationLevel.getLevel() == BrowserVariableVerificationLevel.COMFORT_FACTOR_PROTECTION.getLevel()) {
					localFactorMethodAttribute = PeigObjectParameter.POMP_USE_COMFORT_FACTOR;
				}
						
				PeigLocalFactorIndex lf = new PeigLocalFactorIndex();
				lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(localFactorMethodAttribute,spid);
				
				// An index of Integer.MIN_VALUE means no usable factor for this method and spid,
				// reported as ALF.
				if(lf.getLocalFactorIndex() == Integer.MIN_VALUE){
					return PeigReturnCode.PEIG_RC_ALF;
				}
				
				// A comfort factor is replaced by its alternative; a negative alternative falls
				// back to the index itself used as a personal factor, and the utils flag records
				// that substitution.
				if(lf.getLocalFactorMethodAttribute() == PeigObjectParameter.POMP_USE_COMFORT_FACTOR) {
		        	localFactor = engine.getLocalFactorMain().getCurrentLfRecord().get(lf.getLocalFactorIndex()).getAlternativeLf();
		        	if(localFactor < 0){
		        		localFactor = lf.getLocalFactorIndex();
		        		lf.setLocalFactorMethodAttribute(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR);
		        		engine.getLocalFactorMain().getUtils().setPersonalFactorSubstitutesComfortFactor(true);
		        	}
		         } else {
		        	 localFactor = lf.getLocalFactorIndex();
		         }
		          
		        // The chosen index must fall inside the current local-factor record list.
		        if(localFactor < 0 || localFactor >= engine.getLocalFactorMain().getCurrentLfRecord().size()){
		        	throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		        }
		        
		        //get shared secret from personal buffer
		        PeigLocalFactorExchange tmpLf = engine.getLocalFactorMain().getUtils().getPersonalFactorSecret(localFactor,engine.getLocalFactorMain().getLocalFactorBufferTime(localFactor));
		        if(tmpLf.getReturnCode() != PeigReturnCode.PEIG_RC_OK) {
					return tmpLf.getReturnCode();
				}
				
				lfSecret = tmpLf.getLocalFactorSecret();
			}
			
			status = secondaryVerify(lfSecret, localFactor, sync, engine, spid);
			
			// With a factor the AIM must answer OK, otherwise WLF; without one, ULF from
			// secondaryVerify is the expected outcome and becomes OK, while any other result gives
			// KO.
			if(verificationLevel.getLevel() >= BrowserVariableVerificationLevel.COMFORT_FACTOR_PROTECTION.getLevel()) {
				if(status != PeigReturnCode.PEIG_RC_OK) {
					return PeigReturnCode.PEIG_RC_WLF;
				}
			} else {
				if(status != PeigReturnCode.PEIG_RC_ULF) {
					return PeigReturnCode.PEIG_RC_KO;
				}
				status = PeigReturnCode.PEIG_RC_OK;
			}
			
			// This scan covers every input record, including those appended by secondaryVerify
			// from the secondary core.
			for(PeigCoreActionRecord item : engine.getAllActionInputRecords()) {
				if(item.getObjectType() == EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL &&
						item.getAction() == PeigObjectMethod.POM_DECRYPT_BROWSER_VARIABLES){
					for(int j = 0; j < item.getParameters().size(); j++){
						if(item.getParameters().get(j).getParameterName() == PeigObjectParameter.PO_PAR_BROWSER_VARIABLE_KEY) {
							byte[] decryptedKey = item.getParameters().get(j).getByteParameterValue();
							Long keyId = Long.parseLong(new String(item.getParameters().get(j).getCharParameterSecondaryValue()));
							keys.add(decryptedKey);
							keyIds.add(keyId);
						}
					}
				}
			}
			
			return status;
		}
	}
	
	/**
	 * Runs the AIM check through a new secondary core. The pending read request is copied into it
	 * so that its updateBrowserVariable adds the released keys to its output. With a factor, the
	 * stored reference value for spid is decrypted with the secret and passed to askAimLF, and the
	 * secondary core's input records are then appended to this engine's. OK, KO and ERR are
	 * returned as they are; every other result becomes ULF.
	 */
	private PeigReturnCode secondaryVerify(byte[] actSecret, int localFactor, List<PeigCoreActionRecord> sync, PeigCoreEngine engine, char[] spid) throws Exception{
		PeigCore peig = engine.getLocalFactorMain().newPeigCore();
		
		peig.getEngine().getExtObject3().reqSpid = Arrays.clone(engine.getExtObject3().reqSpid);
		if(!engine.getExtObject3().reqVariables.isEmpty()){
			for(String reqVariable : engine.getExtObject3().reqVariables) {
				peig.getEngine().getExtObject3().reqVariables.add(reqVariable);
			}
		}
	
	    byte[] in = null;
	    int i = Integer.MIN_VALUE;
	 	    
		if(localFactor != Integer.MIN_VALUE){
	    	// The last entry whose spid matches supplies the reference value and its position;
	    	// with no match, in stays null and i stays Integer.MIN_VALUE.
	    	for(int j=0; j<engine.getLocalFactorMain().getCurrentLfRecord().get(localFactor).getSpRecordList().size(); j++){
	    		if(Arrays.areEqual(engine.getLocalFactorMain().getCurrentLfRecord().get(localFactor).getSpRecordList().get(j).getSpid(),spid)){
	    			in = engine.getLocalFactorMain().getCurrentLfRecord().get(localFactor).getSpRecordList().get(j).getReferenceAuthValue();
	    			i = j;
	    		}
	    	}    	
	    }
	    
		PeigCoreIdRecord actIdRecord = engine.getLocalFactorMain().findRecord(spid); 
		if(actIdRecord == null){
	 	   throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
		}
	 	   						    			   
		// An identity record that is not ON returns ULF before the AIM is contacted.
		if (actIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON) {
			return PeigReturnCode.PEIG_RC_ULF;
		}
						
		byte[] decryptMess = null;
		if(localFactor != Integer.MIN_VALUE){
			try{
				decryptMess = PeigCoreMath.getLocalDecryptMessage(in, actSecret,
		    			    	engine.getLocalFactorMain().getLocalSecurityProfile().getAuthVectorLocalEncryptionHmacAlgorithm(),
		    		     		engine.getLocalFactorMain().getLocalSecurityProfile().getAuthVectorLocalEncryptionAlgorithm(), 
		    		     		engine.getLocalFactorMain().getLocalSecurityProfile().getAuthVectorLocalEncryptionKeyLength(),
		    		     		engine.getLocalFactorMain().getLocalSecurityProfile().getLocalFactorCoding(), 
		    		     		engine.getLocalFactorMain().getCurrentLfRecord().get(localFactor).getLfId().getBytes());
			} catch(Exception e){
				// If decryption fails, spare bytes of key length divided by 8 (32 for 256) are
				// sent instead, so the request still goes out and the AIM decides the result.
				decryptMess = PeigCoreMath.getSpareLocalDecryptMessage(engine.getLocalFactorMain().getLocalSecurityProfile().getAuthVectorLocalEncryptionKeyLength()/8);
			}
		}
						    
		PeigReturnCode status = PeigReturnCode.PEIG_RC_UNKNOWN;
		try{
			status = engine.getLocalFactorMain().getUtils().askAimLF(localFactor, i, decryptMess, sync, peig.getEngine(), null, spid); 
		} catch (Exception e){
			// Only the exact secondary communication error message is rethrown; any other
			// exception leaves status UNKNOWN, which is returned as ULF.
			if("PEIG Core - secondary communication error ".equals(e.getMessage())){
	       	     throw e;
	        }
		}
		
		if(sync != null){
			for(PeigCoreActionRecord item : peig.getEngine().getAllActionInputRecords()){
				engine.getAllActionInputRecords().add(item);
			}
		}
		
		if(status == PeigReturnCode.PEIG_RC_OK){  
	       	 return status; 
		} else if(status == PeigReturnCode.PEIG_RC_KO){  
	       	 return status; 
		} else if(status == PeigReturnCode.PEIG_RC_ERR){  
	       	 return status; 
	    }
	       
	    return PeigReturnCode.PEIG_RC_ULF; // unverified local factor
	}

	/**
	 * True only when syncSpid equals the pending read's spid and the name matches one requested
	 * name character for character.
	 */
	private boolean isRequestedVariable(String variableName, char[] syncSpid) {
		if(!Arrays.areEqual(reqSpid, syncSpid)){
			return false;
		}
		
		for(String name : reqVariables) {
			if(Arrays.areEqual(name.toCharArray(), variableName.toCharArray())){
				return true;
			}
		}
		
		return false;
	}
    
	/**
	 * Accepts every profile.
	 */
	static boolean verifySecurityProfile(PeigCoreExtObjectProfile sp) {
		return true;
	}

	/**
	 * Exactly six methods are listed; any other, such as POM_DECRYPT_BROWSER_VARIABLES or
	 * POM_SYNCHRONIZE_BROWSER_CONTROL, gives false.
	 */
	static boolean isMethodSupported(PeigObjectMethod exMethod) {

		switch (exMethod) {
			case POM_INIT:
			case POM_READ:
			case POM_DELETE:
			case POM_READ_BROWSER_VARIABLES:
			case POM_WRITE_BROWSER_VARIABLES:
			case POM_SYNCHRONIZE_BROWSER_VARIABLES:
			  return true;
		default:
			return false;
	   }
	}

	/**
	 * Uses the same test as init's search loop, so implicitInit calls init only when init will
	 * find a matching record.
	 */
	private boolean isInit(PeigCoreEngine engine) throws Exception {
	        for(PeigCoreActionRecord inputRecord : engine.getAllActionInputRecords()){
	        	if(inputRecord.getObjectMethod() == PeigObjectMethod.POM_INIT && inputRecord.getObjectType() == EOPTypeName.EOP_TYPE_3_BROWSER_CONTROL){
	        		return true;
	        	}
	        }
	        
	        return false;
	}

	/**
	 * Decides whether an AIM-sent browser-control entry may be stored. The spid must equal the
	 * engine's secondary spid when one is set, otherwise its primary spid.
	 */
	private boolean isBrowserControlWriteEnabled(PeigCoreEngine engine, char[] spid, String browserControlValueUrl) {
		if(engine.getSecSpid() != null){
			if(!Arrays.areEqual(spid, engine.getSecSpid())){
				return false;
			}
		} else {
			if(!Arrays.areEqual(spid, engine.getSpid())){
				return false;
			}
		}
		
		//the home AIM is always allowed to write
		if(engine.getLocalFactorMain().isMyHomeAim(spid)){
			return true;
		}
		
		//any other service writes only the controls of its own host and its subdomains
		String rule = URI.create(engine.getPeigCore().getAimUrl()).getHost();
		
		if(PeigCoreMath.isInBrowserControlDomain(browserControlValueUrl, rule)){
			return true;
		}
		
		return false;
	}
}
