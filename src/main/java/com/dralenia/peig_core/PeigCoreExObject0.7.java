package com.dralenia.peig_core;

import com.dralenia.exception.NetworkOperationException;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReplicaSynchronization;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * PEIG management extended object: applies offline OTP and login settings to an identity record,
 * checks action methods, manages the local factor sync and home aim flags, and collects home peig
 * map results.
 */
public class PeigCoreExObject0 {

    /**
     * This flag is changed only through the set and reset methods below.
     */
    protected boolean isLfSyncComfirmed = false;
    private boolean isLfTimeLockActive = false;
    protected boolean isAutoVerifyLocalFactorInit = false;

    /**
     * set offline OTP setup.
     * 
     * @param actIdRecord
     * @param engine
     * @throws Exception 
     */
    void setOffLineSupport (PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {

        // Output versions below 6 return before any extended object is created or changed.
        if (engine.getPeigCore().getOutVersion() < 6)
            return;
      
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
         
        // findExtObject signals "not found" with Integer.MAX_VALUE. The lookup is repeated after
        // adding the record so that xObjectIndex refers to the new entry.
        if (xObjectIndex == Integer.MAX_VALUE) {
            
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile(); 
            
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            
            actIdRecord.addExObjectRecord(extData, extProf);
             
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
        }
        
        // Each setting is applied only when its parameter is present. Absent parameters leave the
        // stored profile value unchanged.
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_DIGIT_NUMBER))
            actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineOTPdigitsNumber(engine.getActionInputRecord()
                            .getIntegerActionParameter(PeigObjectParameter.PO_PROF_OTP_DIGIT_NUMBER));

        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_TRUNCATION_OFFSET))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineOTPtruncationOffset(engine.getActionInputRecord()
                            .getIntegerActionParameter(PeigObjectParameter.PO_PROF_OTP_TRUNCATION_OFFSET));
            
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_TIME_STEP_LENGTH))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineOTPtimeStepLength(engine.getActionInputRecord()
                            .getIntegerActionParameter(PeigObjectParameter.PO_PROF_OTP_TIME_STEP_LENGTH));
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_ADD_CHECKSUM))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineOTPaddChecksum(engine.getActionInputRecord()
                            .getBooleanActionParameter(PeigObjectParameter.PO_PROF_OTP_ADD_CHECKSUM));
 
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_CHALLENGE_ENABLED))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineChallengeOtpEnabled(engine.getActionInputRecord()
                            .getBooleanActionParameter(PeigObjectParameter.PO_PROF_OTP_CHALLENGE_ENABLED));

        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_GUI_ENABLED))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineGuiOtpEnabled(engine.getActionInputRecord()
                            .getBooleanActionParameter(PeigObjectParameter.PO_PROF_OTP_GUI_ENABLED));
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_REFERENCE_HMAC_ALGORITHM_NAME))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineReferenceHmacAlgorithmName(engine.getActionInputRecord()
                            .getStringActionParameter(PeigObjectParameter.PO_PROF_OTP_REFERENCE_HMAC_ALGORITHM_NAME));      
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_REFERENCE_CODING_NAME))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineReferenceCodingName(engine.getActionInputRecord()
                            .getStringActionParameter(PeigObjectParameter.PO_PROF_OTP_REFERENCE_CODING_NAME));        

        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OFFLINE_ENCRYPTION_ALGORITHM_NAME))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineLocalEncryptionAlgorithm(engine.getActionInputRecord()
                            .getStringActionParameter(PeigObjectParameter.PO_PROF_OFFLINE_ENCRYPTION_ALGORITHM_NAME)); 
               
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OFFLINE_ENCRYPTION_ALGORITHM_KEY_LENGTH))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineLocalEncryptionKeyLength(engine.getActionInputRecord()
                            .getIntegerActionParameter(PeigObjectParameter.PO_PROF_OFFLINE_ENCRYPTION_ALGORITHM_KEY_LENGTH));

        // The offline login name and number are stored on the identity record itself, not on the
        // extended object profile.
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PAR_OFFLINE_LOGIN_NAME))
             actIdRecord.setOffLineLoginName(engine.getActionInputRecord()
                            .getStringActionParameter(PeigObjectParameter.PO_PAR_OFFLINE_LOGIN_NAME));
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PAR_OFFLINE_LOGIN_NUMBER))
             actIdRecord.setOffLineLoginNumber(engine.getActionInputRecord()
                            .getStringActionParameter(PeigObjectParameter.PO_PAR_OFFLINE_LOGIN_NUMBER));  
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OTP_CHAR_NUMBER))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineOTPcharNumber(engine.getActionInputRecord()
                            .getIntegerActionParameter(PeigObjectParameter.PO_PROF_OTP_CHAR_NUMBER));                  
        
         // hardware check  
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_HC_OTP_DIGIT_NUMBER))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineHardwareCheckOTPdigitsNumber(engine.getActionInputRecord()
                            .getIntegerActionParameter(PeigObjectParameter.PO_PROF_HC_OTP_DIGIT_NUMBER));
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_HC_OTP_TRUNCATION_OFFSET))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineHardwareCheckOTPtruncationOffset(engine.getActionInputRecord()
                            .getIntegerActionParameter(PeigObjectParameter.PO_PROF_HC_OTP_TRUNCATION_OFFSET));
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_HC_OTP_ADD_CHECKSUM))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineHardwareCheckOTPaddChecksum(engine.getActionInputRecord()
                            .getBooleanActionParameter(PeigObjectParameter.PO_PROF_HC_OTP_ADD_CHECKSUM));

        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_HC_OTP_CHAR_NUMBER))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineHardwareCheckOTPcharNumber(engine.getActionInputRecord()
                            .getIntegerActionParameter(PeigObjectParameter.PO_PROF_HC_OTP_CHAR_NUMBER));   
              
        
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_OFFLINE_TRANSACTION_TEMPLATE))
             actIdRecord.getExtObjectProfile(xObjectIndex)
                    .setOffLineTransactionTemplate(engine.getActionInputRecord()
                            .getStringActionParameter(PeigObjectParameter.PO_PROF_OFFLINE_TRANSACTION_TEMPLATE)); 
    }
    

    /**
     * is Aim remove method.
     *
     * @param engine
     * @return true if any input record carries a removed Aim-ID
     * @throws Exception
     */
    public boolean isAimRemove(PeigCoreEngine engine) throws Exception {

        // All input records are searched, not only the current one. An empty list gives false.
        for (PeigCoreActionRecord inputRecord : engine.getAllActionInputRecords()) {
            if (inputRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_REMOVED_AIM_ID))
                return true;
        }
        return false;
    }
    
    
    /**
     * Verify security profile.
     *
     * @param sp
     * @return always true
     */
    static boolean verifySecurityProfile(PeigCoreExtObjectProfile sp) {
        // The profile is never read, so any argument, including null, is accepted.
        return true;
    }
    

    /**
     * Check support method.
     *
     * @param exMethod
     * @return true if the method is supported
     */
    static boolean isMethodSupported(PeigObjectMethod exMethod){

        // A null method throws NullPointerException from the switch.
        switch (exMethod) {
            case POM_DELETE_IDENTITY_LINK:
            case POM_IDENTITY_LINK:
            case POM_IDENTITY_LINK_WITH_INIT:
            case POM_ONE_TIME_LINK:
            case POM_ONE_TIME_LINK_WITH_INIT:
            case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_DAILY:
            case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_WEEKLY:
            case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_BIWEEKLY:
            case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_MONTHLY:
            case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_TEST:
            case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_NONE:
            case POM_INIT:
            case POM_CHANGE:
            case POM_READ:
            case POM_DELETE:
            case POM_LIST:
            case POM_CREATE_MEETING_ROOM_BY_STORY:
            case POM_ENTER_MEETING_ROOM_BY_STORY:
            case POM_VERIFY_LF:
            case POM_ENABLE_LOCAL_INPUT:
            case POM_DISABLE_LOCAL_INPUT:
            case POM_LOCAL_DUAL_USE:    
            case POM_PEIG_LOCAL_LINK:
            case POM_VERIFY_MESSAGE:
            case POM_REPLICA_IDENTITY_LINK:
            case POM_RECOVER_PERSONAL_FACTOR:    
            case POM_SMS_PROOFING: 
                return true;
            // Any method not listed, including the Peig-Map synchronization method, is
            // unsupported.
            default:
                return false;
          }
    }

    /**
     * Return true if Local Factor Sync is comfirmed.
     *
     * @return true if Local Factor Sync is comfirmed.
     */
    public boolean isLfSyncComfirmed() {
        return isLfSyncComfirmed;
    }

    /**
     * Set true Local Factor Sync is comfirmed.
     */
    public void setLfSyncIsComfirmed() {
        this.isLfSyncComfirmed = true;
    }

    /**
     * Reset isLfSyncComfirmed value.
     */
    public void resetLfSyncIsComfirmed() {
        this.isLfSyncComfirmed = false;
    }
    
    /**
     * return true if Local Factor is in Time lock.
     * @return true if Local Factor is in Time lock.
     */
    private boolean isLfTimeLockActive(){
        return this.isLfTimeLockActive;
    }

    /**
     * Set true if init has been done after Personal Factor 
     * automatic verification.
     * 
     * @param isAutoVerifyLocalFactorInit 
     */
    public void setAutoVerifyLocalFactorInit(boolean isAutoVerifyLocalFactorInit) {
        this.isAutoVerifyLocalFactorInit = isAutoVerifyLocalFactorInit;
    }

    /**
     * Return true if init has been done after Personal Factor 
     * automatic verification.
     * 
     * @return true if init has been done after automatic verification
     */
    public boolean isAutoVerifyLocalFactorInit() {
        return this.isAutoVerifyLocalFactorInit;
    }
    
    /**
     * Set Local Factor Home Aim.
     * Older protocol versions set it only when the input names this Aim as Home Aim
     * and no Home Aim is set yet.
     *
     * @param actIdRecord
     * @param engine
     * @throws Exception
     */
    void setHomeAim(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {

        boolean isMyHomeAim = false; 
        
        // Version 10 or higher on either the primary or the secondary output delegates the whole
        // decision to the local factor.
        if (engine.getPeigCore().getOutVersion() >= 10 || engine.getPeigCore().getSecondaryOutVersion() >= 10) {

            engine.getLocalFactorMain().setMyHomeAim(actIdRecord, engine);
        }
        else {

            // Without an input record the legacy path changes nothing.
            if (engine.getActionInputRecord() == null)
                return;

            if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID)) {

                char[] homeAim = engine.getActionInputRecord()
                                          .getCharActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID);                         
                // The record becomes Home Aim only when the SPID named in the input equals its
                // own.
                if (Arrays.areEqual(homeAim, actIdRecord.getSpid()))
                    isMyHomeAim = true;
            }

            if (!isMyHomeAim)
                return;

            // In the legacy path an existing Home Aim is never replaced.
            if (engine.getLocalFactorMain().isHomeAim())
                return;

            engine.getLocalFactorMain().setMyHomeAim(actIdRecord.getSpid(), actIdRecord.getAimUrl());
        }
    }
    
    /**
     * Set Local Factor Replica Home Aim.
     *
     * @param actIdRecord
     * @param engine
     * @throws Exception
     */
    void setReplicaHomeAim(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {

        if (engine.getPeigCore().getOutVersion() >= 10 || engine.getPeigCore().getSecondaryOutVersion() >= 10) {

            // With version 10 or higher, the replica Home Aim is set only when the engine status
            // is OK.
            if (engine.getStatusPeig() == PeigReturnCode.PEIG_RC_OK)
            engine.getLocalFactorMain().setReplicaHomeAim(actIdRecord, engine); 
        }
        else {

            // In the legacy path this record becomes Home Aim only while the local factor reports
            // a Home Aim replica, and any existing Home Aim is replaced.
            if (!engine.getLocalFactorMain().isHomeAimReplica()) 
                return;

            engine.getLocalFactorMain().setMyHomeAim(actIdRecord.getSpid(), actIdRecord.getAimUrl());
        }
    }

    /**
     * Gets the Peig-Map from the Home-Aim through the replica Aims
     * and returns the received Peig-Map records.
     *
     * @param spid - Aim-Id of actual Aim use.
     * @param aimUrl
     * @param actIdRecord
     * @param engine
     * @return the Peig-Map records, or null if there is nothing to return
     * @throws Exception
     */
    List<PeigCoreActionRecord> getHomePeigMap(char[] spid,
                             String aimUrl,
                             PeigCoreIdRecord actIdRecord,
                             PeigCoreEngine engine) throws Exception {

        // This method returns null when no Home Aim is set, when the current Aim is the Home Aim,
        // when there are no replicas, on a UI or LI reply, or when the last replica answered UU
        // and nothing was collected. It returns an empty list when every replica failed to
        // communicate.
        List<PeigCoreActionRecord> outRecords = new ArrayList<>();

        // Home-AIM is not set
        if (!engine.getLocalFactorMain().isHomeAim())
            return null;

          // if home Aim return
        if (engine.getLocalFactorMain().isMyHomeAim(spid))
            return null;

        // This is a separate PeigCore with the same index, environment and sender. Secondary
        // replies land in its own engine rather than the caller's. Only selected results are
        // copied back, and the core is kept as the secondary core on success.
        PeigCore peig = new PeigCore(engine.getIndex(),
                        engine.getPeigCore().getPeigCoreEnv(),
                        engine.getPeigCore().getR5Sender());

            PeigCoreActionRecord returnParam = new PeigCoreActionRecord();
            returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            returnParam.setAction(PeigObjectMethod.POM_SYNCHRONIZE_GET_PEIG_MAP);
            // The target Aim id and its URL travel as the primary and secondary values of one
            // parameter.
            returnParam.addActionParameter(
                        PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID,
                        spid,
                        aimUrl.toCharArray());
            
            byte[] valueK = null;
            byte[] valueNK = null;
            String valueKHashAlgorithm = null;

        // pass the secret id and the successor of K (and remember K)
            if (engine.getActionInputRecord() != null
                 && engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID))  {

                returnParam.addActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID, engine.getActionInputRecord()
                                 .getCharActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID));
                valueK = engine.getActionInputRecord().getByteActionParameter(PeigObjectParameter.POMP_PSA_VALUE_K);
                valueKHashAlgorithm = engine.getActionInputRecord()
                                .getStringActionParameter(PeigObjectParameter.POMP_PSA_HASH_ALGORITHM);     
                
                // A hash algorithm is required to derive NK and later to verify PK.
                if (valueKHashAlgorithm == null) 
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");

                valueNK = PeigCoreMath.getValueK(valueK,valueKHashAlgorithm);
        
                returnParam.addActionParameter(PeigObjectParameter.POMP_PSA_SUCCESSOR_K, valueNK);
                
                peig.getEngine().setValueK(valueK);    
            }

            List<PeigCoreActionRecord> sync = new ArrayList<>();
            sync.add(returnParam);

            // add sx-spids to secondary Peig Core
            for (char[] item : engine.getSxSpid()) {
                peig.getEngine().addSxSpid(item);
            }   

            List<char[]> spList = engine.getLocalFactorMain().getUtils()
                            .getReplicaSyncSpList(engine,
                                    PeigReplicaSynchronization.HOME_PEIG_MAP);

            // no replica
            if (spList.isEmpty())
                return null;


            boolean isCommunicationError = false;
            // true if the last contacted Aim answered UU
            boolean isUU = false;
            char[] homeAimSpid = null;
    
            // Replicas are tried in list order with the same secondary core and the same sync
            // request. The loop does not stop after a successful reply, so every replica that
            // answers adds its own record to outRecords.
            for (char[] sp : spList) {

                // This flag is reset for each replica, so the final check only reflects the last
                // replica contacted.
                isUU = false;      

                try {
                    String aUrl = engine.getLocalFactorMain().findRecord(sp).getAimUrl();

                    peig.secondaryAimCommunication(
                            peig.getEngine(),
                            aUrl,
                            sp,
                            sync, 1, true, false, false);

                    // success synchronization
                    homeAimSpid = Arrays.clone(sp);
                    engine.setHomeAimSpid(sp);
                    engine.setHomeAimUrl(aUrl);


                    // The secondary engine's SPID is added to the caller's sx-spids after each
                    // call that does not throw.
                    engine.addSxSpid(peig.getEngine().getSecSpid());

                    // An explicit PEIG_RC_ERR status is handled like a network failure, so the
                    // next replica is tried.
                    isCommunicationError = false;
                    if (peig.getEngine().getStatusPeig() == PeigReturnCode.PEIG_RC_ERR)
                        isCommunicationError = true;
                }
                catch(NetworkOperationException se) {
                    // try next
                     isCommunicationError = true;
                }

                if (!isCommunicationError) {

                    if (peig.getEngine().getStatusPeig() == PeigReturnCode.AIM_RC_UU)
                        isUU = true;

                    // UI and LI are copied to the caller's engine and stop the search, discarding
                    // records already collected.
                    if (peig.getEngine().getStatusPeig() == PeigReturnCode.PEIG_RC_UI) {
                        engine.setStatusPeig(peig.getEngine().getStatusPeig());
                        return null;
                    }

                    if (peig.getEngine().getStatusPeig() == PeigReturnCode.AIM_RC_LI) {
                        engine.setStatusPeig(peig.getEngine().getStatusPeig());
                        return null;
                    }

                    if (isUU)
                        continue;

                    // success Aim return record(s)
                    List<PeigCoreActionRecord> records = peig.getEngine().getAllActionInputRecords();
                    boolean isInput = false;
                    byte[] valuePK = null;

                    PeigCoreActionRecord outRecord  = new PeigCoreActionRecord(); 

                    for (PeigCoreActionRecord record : records) {
                 
                        // Only records that carry a PEIG-ID contribute. From those, only the
                        // PEIG-ID, replica PID and signature parameters are copied, field by
                        // field, into new parameter objects.
                        if (record.isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_PEIG_ID)) {

                            List<PeigCoreActionParameter> parameters = record.getParameters();

                            for (int i=0; i < parameters.size(); i++) {

                               if (   parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_PEIG_ID
                                    || parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_REPLICA_PID
                                    || parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_SIGNATURE) {
                                    PeigCoreActionParameter parameter = new PeigCoreActionParameter();

                                    parameter.setParameterName(parameters.get(i).getParameterName());
                                    parameter.setByteParameterValue(parameters.get(i).getByteParameterValue());
                                    parameter.setByteParameterSecondaryValue(parameters.get(i).getByteParameterSecondaryValue());
                                    parameter.setCharParameterValue(parameters.get(i).getCharParameterValue());
                                    parameter.setCharParameterSecondaryValue(parameters.get(i).getCharParameterSecondaryValue());

                                    outRecord.addParameter(parameter);
                                    isInput = true;
                                }
                            }
                        }

                        // If several records carry a PK, the last one wins.
                        if (record.isActionParameter(PeigObjectParameter.POMP_PSA_VALUE_PK))                      
                            valuePK = record.getByteActionParameter(PeigObjectParameter.POMP_PSA_VALUE_PK);  
                 
                        // A non-OK Home Aim status returns at once. outRecord may already hold
                        // copied parameters, and records from earlier replicas are returned with
                        // it.
                        if (record.isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
                            PeigReturnCode homeAimStatus = record.getExObjectStatus(PeigObjectParameter.POMP_R_STATUS);
                            if (homeAimStatus != PeigReturnCode.PEIG_RC_OK) {
                                   outRecord.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                                   outRecord.addStatusParameter(PeigObjectParameter.POMP_R_STATUS, homeAimStatus);
                                   outRecords.add(outRecord);
                                   return outRecords;
                            }
                        }
                    }
              
                    // secondary communication error
                    if (!isInput)
                        throw new NetworkOperationException("PEIG Core - secondary communication error ");

                    
                    outRecord.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID, homeAimSpid);
                    
                    // the successor of the returned previous K must equal K
                    if ((valueK != null && valuePK == null)
                            || (valuePK != null && !PeigCoreMath.areEqual(valueK, PeigCoreMath.getValueK(valuePK, valueKHashAlgorithm)))) {
                        outRecord.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                        outRecord.addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_ICF);
                        outRecords.add(outRecord);
                        return outRecords;
                    }
       
                    // PK is stored on the caller's engine only after the chain check passes. It
                    // may be null when no K was involved.
                    engine.setValuePK(valuePK);
                    
                    // refresh redundancy system synchronization
                    this.doRedundantHomeAimRefresh(spid, peig);
                    
                    engine.setSecondaryPeigCore(peig);
                    outRecords.add(outRecord);
                }
            }
            // A UU answer from the last replica with nothing collected means no map is available,
            // so null is returned rather than an empty list.
            if (isUU && outRecords.isEmpty())
                return null;
     
            return outRecords;
    }
}
