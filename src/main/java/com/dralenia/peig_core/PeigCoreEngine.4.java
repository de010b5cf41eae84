package com.dralenia.peig_core;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.Ie1RType;
import com.dralenia.iface.Ie2RType;
import com.dralenia.iface.Xu1RType;
import com.dralenia.peig_core.enums.AOType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the delete (ie1/ie2) and external-use (xu1) exchanges for one identity record; spid, index
 * and methodIndex set in ie1 are read again by ie2.
 */
public class PeigCoreEngine {

    private PeigCoreIdRecord actIdRecord = new PeigCoreIdRecord();
    /**
     * The spid.
     */
    private char[] spid;
    private PeigReturnCode statusPeig;
    private char[] exoName;
    private int index ;
    /**
     * Selects where the record index comes from: the memory system index when true, the user's
     * current profile otherwise.
     */
    private boolean peigCommunication = false;
      
    
    private final PeigCore peigCore;
    /**
     * Null when this engine is the primary; otherwise its spid is excluded from recovery targets.
     */
    private PeigCore primaryPeigCore = null;

    private final PeigCoreExObject0 extObject0;

    private PeigObjectMethod oMethod = PeigObjectMethod.POM_UNKNOWN;
    
    private APTypeName methodIndex = APTypeName.AP_UNKNOWN;
    
    PeigLocalFactorMain localFactorMain;
    
    private boolean isEnforcedDelete = false;
    private boolean isReplicaDelete = false;
    private char[] homeAimSpid = null;

    /**
     * First delete step. Version mismatch and an unusable record are reported as a status in Ie1R
     * rather than thrown.
     */
    ADUCIDrequest ie1(ADUCIDresponse r3Response) throws Exception {
 
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        cleanActionParameters();
        
        ADUCIDrequest r3Request;
        r3Request = new ADUCIDrequest();
        Ie1RType ie1r;
        ie1r = new Ie1RType();

        // check version
        if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            ie1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setIe1R(ie1r);
            return r3Request;
        }
        setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIe1().getSpId()));
        
        if(peigCommunication)
            index = peigCore.getMemory().getSystemIndex(spid, index);
        else
            index = getPeigCore().getIO().getCurrentUserProfile(spid);

        getPeigCore().getIO().showDisplay(spid, getPeigCore().getGuiControl(), index);
        
        setActIdRecord(peigCore.getMemory().findRecord(spid, index));

        // A null, empty-CYID, removed or temporarily removed record is reported as an unknown
        // service provider.
        if (actIdRecord == null
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED) {
         
            getPeigCore().getIO().displayEmergencyWarning(PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER);
            setStatusPeig(PeigReturnCode.PEIG_RC_USP);
            ie1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setIe1R(ie1r);

            return r3Request;
        }

        // The delete permission is checked before any mechanism-specific work.
        if (isRefused(AOType.AO_DELETE)) {
            return getRefuseRequest();
        }        

        // Statements for specific PEIG Mechanism
        methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();

        // Only AP_4_UKP, AP_5_UKP2 and AP_6_UKP3 are handled; any other mechanism throws.
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                r3Request = getAuthMethod4().ie1(actIdRecord);

                if (null != r3Request.getIe1R())
                {
                    // The display entry is deleted only when the method produced an Ie1R.
                    getPeigCore().getIO().deleteDisplaySP(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIe1().getSpId()), index);

                    return r3Request;  
                    }

                else // ie1r is null
                {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    ADUCIDrequest ie2(ADUCIDresponse r3Response)  throws Exception {

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        ADUCIDrequest r3Request;
        r3Request = new ADUCIDrequest();
        Ie2RType ie2r;

        ie2r = new Ie2RType();

        // The lookup reuses the index chosen in ie1, so ie1 must run on this engine first;
        // otherwise index and spid are stale or unset.
        setActIdRecord(peigCore.getMemory().findRecord(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getIe2().getSpId()), index));

        // Unlike ie1, only a null or empty-CYID record is answered with a USP status here.
        if (actIdRecord == null
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID) {
            setStatusPeig(PeigReturnCode.PEIG_RC_USP);
            ie2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setIe2R(ie2r);

            return r3Request;
        }

        // SPID must be binding to the peigRecord
        if (!PeigCoreMath.isSpidEqual(spid, this.actIdRecord.getSpid())) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        // Prepare binding evaluation
        prepareBinding(actIdRecord);

        // methodIndex is the value ie1 stored, so a record whose mechanism changed between ie1 and
        // ie2 is rejected here instead of being processed with the wrong method.
        if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {//Actual PEIG Mechanism is not binding to the bounded identity paramers
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                // ie2check runs before any local-factor state is touched, so if it throws, the
                // archive, replica and home AIM data stay as they were.
                getAuthMethod4().ie2check(actIdRecord, r3Response);
                
                readAimSwVersionName();

                if(getPeigCore().getOutVersion()>=6){
   
                    if(localFactorMain.isMyHomeAim(spid)){
                        if(null != this.getActionInputRecord() && this.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS) && this.getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS) == PeigReturnCode.PEIG_RC_PIR){
                            List<char[]> list = new ArrayList<>();
                            for(int i=0;i<this.getActionInputRecord().getParameters().size();i++){
                                if(this.getActionInputRecord().getParameters().get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID){
                                    char[] inSpid = Arrays.clone(this.getActionInputRecord().getParameters().get(i).getCharParameterValue());
                                    // Targets equal to this spid, to the revoke origin, or to the
                                    // primary core's spid are left out, so the AIM being deleted
                                    // and the one driving the revocation are never recovered here.
                                    if(!Arrays.areEqual(inSpid,spid) && !Arrays.areEqual(inSpid,getPeigCore().getRevokeOrigineAim())){
                                        if(primaryPeigCore == null){
                                        
                                            list.add(inSpid);
                                        }
                                        else{
                                            if(!Arrays.areEqual(inSpid, primaryPeigCore.getEngine().getSpid())){
                                                list.add(inSpid);
                                            }
                                        }
                                    }
                                }
                            }
                            localFactorMain.getUtils().doRecoverPersonalFactor(false,list);
                        }
                    }
                    else if(localFactorMain.isHomeAim()){
                        // Skipped when the primary core is running its own revocation or when
                        // extObject0 reports the AIM removal, so the home AIM is asked to verify
                        // the revocation only once.
                        if((getPrimaryPeigCore() == null || !getPrimaryPeigCore().getEngine().isMyRevocation) && !extObject0.isAimRemove(this)) {
                            if(null != this.getActionInputRecord() && this.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_SPID_PID)){
                                byte[] pid = null;
                                char[] homeAimSpid =  null;
                                // If several SPID/PID parameters are present, the last one wins.
                                for(PeigCoreActionParameter item : this.getActionInputRecord().getParameters()){
                                    if(item.getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_SPID_PID){
                                        homeAimSpid = item.getCharParameterValue();
                                        pid = item.getByteParameterSecondaryValue();
                                    }
                                }
                                // The home AIM is contacted only when the SPID in the input
                                // matches the stored home AIM SPID.
                                if(Arrays.areEqual(homeAimSpid,localFactorMain.getMyHomeAimSpid())){
                                    PeigCoreActionRecord reqest = new PeigCoreActionRecord();
                                    reqest.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                                    reqest.setAction(PeigObjectMethod.POM_VERIFY_REVOCATION);
                                    reqest.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID,spid);
                                    reqest.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_PEIG_ID, pid);
                            
                                    List<PeigCoreActionRecord> sync = new ArrayList<>();
                                    sync.add(reqest);
                            
                                    homeAimSpid = localFactorMain.getMyHomeAimSpid();
                                    PeigCore peig = new PeigCore(getIndex(), getPeigCore().getPeigCoreEnv(), getPeigCore().getR5Sender());
                                    // Setting the revoke origin to this spid makes the secondary
                                    // engine's own PIR handling skip this AIM when it collects
                                    // targets.
                                    peig.setRevokeOrigineAim(spid);
                                    //this revoke origine as spid
                                    try{
                                        peig.secondaryAimCommunication(this, localFactorMain.getMyHomeAimR3Url(), homeAimSpid, sync, 0, false, true, false);
                                    }
                                    catch(Exception e){
                                        // The secondary exchange's failure is swallowed only when
                                        // the message equals this exact text, so the thrown
                                        // message must stay character-for-character identical; any
                                        // other exception still aborts ie2.
                                        if(!"PEIG Core - secondary communication error ".equals(e.getMessage())){
                                            throw e;
                                        }
                                    }
                        
                                    if(peig.getEngine().getActionInputRecord() != null && peig.getEngine().getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS) && peig.getEngine().getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS) == PeigReturnCode.PEIG_RC_PIR){
                                        List<char[]> list = new ArrayList<>();
                                        for(int i=0;i<peig.getEngine().getActionInputRecord().getParameters().size();i++){
                                            if(peig.getEngine().getActionInputRecord().getParameters().get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID){
                                                homeAimSpid = Arrays.clone(peig.getEngine().getActionInputRecord().getParameters().
                                                        get(i).getCharParameterValue());
                                                // Targets are collected only when this engine has no
                                                // primary core.
                                                if(!Arrays.areEqual(homeAimSpid, spid) && primaryPeigCore == null){
                                                    list.add(homeAimSpid);
                                                }
                                            }
                                        }
                                        localFactorMain.getUtils().doRecoverPersonalFactor(false,list);
                                    }
                                }
                            }
                        } 
                    }
                    // An enforced delete discards the current shared secret archive.
                    if(isEnforcedDelete){
                        localFactorMain.clearCurrentPeigSharedSecretArchive();
                    }
                    // From version 10 the remote factor is removed unless this is a replica
                    // delete; the same guarded call repeats after the auth method's ie2.
                    if(getPeigCore().getOutVersion()>=10 && !isReplicaDelete){
                        localFactorMain.getUtils().removeRF(actIdRecord.getSpid());
                    }
                    
                    // An empty shared secret archive gets a dummy entry; otherwise the local
                    // factor is updated through the record's POM_VERIFY_LF external object.
                    if( getActionInputRecord() != null){
                        if(localFactorMain.isCurrentPeigSharedSecretEmpty()){
                            //create archive dummy
                            localFactorMain.setCurrentDummyPeigSharedSecret();
                        }
                        else{
                            int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT,
                                    PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
                            localFactorMain.getUpdate().updateLf(actIdRecord, this, actIdRecord.getExtObjectRecord(xObjectIndex),
                                        getAllActionInputRecords(), null);
                        }
                    }
                    
                    // When this non-home PEIG deletes its replica AIM, the personal factor is
                    // recovered from that AIM and the local replica is reset.
                    if(!localFactorMain.isHomeAim() && localFactorMain.getReplicaAimSpid() != null 
                            && Arrays.areEqual(localFactorMain.getReplicaAimSpid(),spid)){ 
                        List<char[]> list = new ArrayList<>();
                        list.add(spid);
                        localFactorMain.getUtils().doRecoverPersonalFactor(true,list);
                        localFactorMain.getUtils().resetLocalReplica();
                    }
                    
                    // Below version 10 the replica entry and the AIM's local factors are removed
                    // before the auth method's ie2; from version 10 the same removal happens only
                    // after it, followed by a store sync.
                    if(getPeigCore().getOutVersion()<10){
                        localFactorMain.getReplica().removeServiceProvider(actIdRecord);
                        localFactorMain.getUtils().removeTheAimLfs(actIdRecord.getSpid());
                    }
                }
                // Runs for every version: when this spid is the last home AIM, all home and
                // replica state is reset and stored, so later calls see no home AIM.
                if(localFactorMain.getUtils().isLastHomeAim(spid)){    
                    localFactorMain.getUtils().resetLocalReplica();
                    localFactorMain.setCurrentPeigSharedSecret(null);
                    // Long.MIN_VALUE is stored as the secret id together with the null secret.
                    localFactorMain.setCurrentPeigSharedSecretId(Long.MIN_VALUE);
                    localFactorMain.resetMyHomeAim();
                    localFactorMain.clearReplicaAimSpid();
                    localFactorMain.syncStore();
                }

                r3Request = null; // Object initiation
                 
                switch (methodIndex) {// select the action for the selected PEIG Mechanism
                    case AP_4_UKP:
                    case AP_5_UKP2:
                    case AP_6_UKP3:
                        r3Request = getAuthMethod4().ie2(actIdRecord, r3Response);
                        if(getPeigCore().getOutVersion()>=10){
                            localFactorMain.getReplica().removeServiceProvider(actIdRecord);
                            localFactorMain.getUtils().removeTheAimLfs(actIdRecord.getSpid());
                            if(!isReplicaDelete){
                                localFactorMain.getUtils().removeRF(actIdRecord.getSpid());
                            }
                            localFactorMain.syncStore();
                        }
                        if (null != r3Request)
                        {
                            
                            if (null != r3Request.getIe2R())
                            {
                                // Delete the identity record from the PEIG memory
                                actIdRecord.deleteIdRecord(localFactorMain);

                                return r3Request;
                           }
                            else{
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                            }
                        }
                        else {
                            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                    default: // select the action for the selected PEIG Mechanism
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

            default: // select the action for the selected PEIG Mechanism
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * External-use step. spid and index are resolved the same way as in ie1, and the external
     * method and object name are read before the record lookup.
     */
    ADUCIDrequest xu1(ADUCIDresponse r3Response) throws Exception {

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        ADUCIDrequest r3Request;
        r3Request = new ADUCIDrequest();
        Xu1RType xu1r;

        xu1r = new Xu1RType();

        setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getXu1().getSpId()));
        
        if(peigCommunication)
            index = peigCore.getMemory().getSystemIndex(spid, index);
        else
            index = getPeigCore().getIO().getCurrentUserProfile(spid);
        
        getPeigCore().getIO().showDisplay(spid, getPeigCore().getGuiControl(), index);

        oMethod = PeigCoreR5Convertor_ref.doPeigExMethod(r3Response.getXu1().getExMethod());
        exoName = PeigCoreR5Convertor_ref.doPeigExObjectName(r3Response.getXu1().getExtObjectName());

        actIdRecord = peigCore.getMemory().findRecord(spid, index);

        if (actIdRecord == null
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_REMOVED
                || actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_TMP_REMOVED) {
            setStatusPeig(PeigReturnCode.PEIG_RC_USP);
            xu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setXu1R(xu1r);

            return r3Request;
        }

        if (isRefused(AOType.AO_XUSE)) {
            return getRefuseRequest();
        }

        // An invalid UID is refused only for output versions below 6.
        if (!PeigCoreMath.isUidValid(actIdRecord.getSecurityProfile()) && getPeigCore().getOutVersion() < 6) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UI);
            xu1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setXu1R(xu1r);

            return r3Request;
        }

        // Statements for specific PEIG Mechanism 
        methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                r3Request = getAuthMethod4().iu1(actIdRecord);

                if (null != r3Request.getIu1R())
                {
                    // From version 6 the sync PEIG maps are evaluated after a successful iu1.
                    if(getPeigCore().getOutVersion()>=6)
                        extObject0.evalSyncPeigMaps(this);
                           ADUCIDrequest r3sRequest;
                          r3sRequest = new ADUCIDrequest();
                            
                            // The Iu1R fields are copied into a new request's Xu1R; AP_6_UKP3 also
                            // carries the PEIG commit and version 7 and above add the input type.
                            xu1r.setStatusPeig(r3Request.getIu1R().getStatusPeig());
                            xu1r.setUid(r3Request.getIu1R().getUid());
                            xu1r.setRs2(r3Request.getIu1R().getRs2());
                            xu1r.setDhpuk1(r3Request.getIu1R().getDhpuk1());
                            // Add PEIG Commit

                            switch (methodIndex) {
                                case AP_4_UKP:
                                case AP_5_UKP2:
                                    break;
                                case AP_6_UKP3:
                                    xu1r.setPeigCommit(r3Request.getIu1R().getPeigCommit());

                                    break;

                                default:
                                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");

                            }
                            
                            // Add PEIG Input Type (PEIG version 7 or higher)
                            if (getPeigCore().getOutVersion() >= 7)
                            {
                                xu1r.setPeigInputType(r3Request.getIu1R().getPeigInputType());
                            }
                            r3sRequest.setXu1R(xu1r);

                            return r3sRequest;

                        
                    } else {
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }
                

            default: // select the action for the selected PEIG Mechanism
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

    }

}
