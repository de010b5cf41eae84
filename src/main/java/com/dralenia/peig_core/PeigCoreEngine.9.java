package com.dralenia.peig_core;
import com.dralenia.iface.ExtObjectType;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the per-run state of one PEIG_CORE processing pass: id records, security profiles, return
 * status, postponed external objects, auth vectors and action records. Most list getters return
 * the live list, so callers see and change the same entries this engine later clears.
 */
public class PeigCoreEngine {
    
    /** Input from API APP. API App is doing user 
     *  identification based on spid. So it is a data to app also
     *  see insp for input from app API. It is not modified by PEIG_CORE.
     */
    private PeigCoreIdRecord idBuffer = new PeigCoreIdRecord();

    /** DN EPID loaded for User or HomeAim CERT 5. If LF is defined it
     * is used in actIdRecord together with spid
     */
    private PeigCoreIdRecord actIdRecord = new PeigCoreIdRecord();
    private PeigCoreIdRecord actSecIdRecord = new PeigCoreIdRecord();

    private PeigCoreSecurityProfile inputSecProf;
    private PeigCoreSecurityProfile outputSecProf;

    private char[] spid;
    private char[] secSpid;
    
    /**
     * Stays null until setStatusPeig is called. getStatusPeig reports that as PEIG_RC_UNKNOWN,
     * while getPeigMessage reports it as KO.
     */
    private PeigReturnCode statusPeig;  // return code (error or OK)
    private int index; // for penid processing
    private boolean peigCommunication = false; // input/output GUI
   
    private final PeigCore      peigCore;
    private PeigCore secondaryPeigCore;   //todo: protected
    private PeigCore primaryPeigCore = null;

    private final PeigCoreAuthMethod4 authMethod4;
    private final PeigCoreExObject0 extObject0;
    private final PeigCoreExObject1 extObject1;
    
    private byte[] rKey2;

    /**
     * Stays -1 until setExObjectIndex is called, so -1 means no external object index has been
     * recorded.
     */
    private int exObjectIndex = -1;  //todo: kvuli aokPosponedExtObject, pokud  extObjectProcessing - a ten dá postpone - tak nemám odkud číst exObject.

    private boolean asked = false;
    private int oldStatus;
    
    private PeigObjectMethod oMethod = PeigObjectMethod.POM_UNKNOWN;  //todo: temporary debug, tohle by se mělo doplnit na základě metody tam, kde se volá

    private EOPTypeName oType = EOPTypeName.EOP_TYPE_UNKNOWN;  //todo: temporary debug, tohle by se mělo doplnit na základě objektu tam, kde se volá

    // EOPs
    private final ExtObjectType exObject =  new ExtObjectType();

    private boolean isNewExtObject = false;
    private boolean aokPosponedExtObject = false;
    /**
     * This list and aokPosponedExtObjectMethod are parallel: entry i of both forms one postponed
     * (type, method) pair. They must always be added to and removed from together, or pairs get
     * mismatched.
     */
    private List<EOPTypeName> aokPosponedExtObjectType = new ArrayList();
    private List<PeigObjectMethod> aokPosponedExtObjectMethod = new ArrayList();
    /** Wait control record shared between PEIG_CORE and the next step
     * of the processing loop.
     */
    private PeigCoreWaitControlRecord waitingControl;
        
    /** Reference authentication vector; the input from the user
     * is in inputAuthVector.
     */    
    private final List<PeigCoreAuthVector> referenceAuthVector = new ArrayList<>();
    
    /** This value is the result of checking input vector vs reference vector.
     */
    private List<PeigCoreAuthVectorResult> authVectorResult = new ArrayList<>();
    
    /** Authentication vector (PIN or AC) used to identify user.
     */
    private List<PeigCoreAuthVector> inputAuthVector = new ArrayList<>();
    
    /** This is used during navigation.
     */
    private byte[] primarySessionKey = null;
    
    /** Action details. This is data structure inside
     * Action Profile communication. 
     */

    /*inp - from user, out destination to peig */
    private List<PeigCoreActionRecord> actionOutputRecord = new ArrayList();  //List of encrypted action records from PEIG (outputs)
    private List<PeigCoreActionRecord> actionInputRecord = new ArrayList();  //List of data records from user (inputs GUI, cookie etc)
    private List<PeigCoreActionRecord> secActionInputRecord = new ArrayList();
    
    private List<PeigCoreExObjectEncryptedMethodParameter> actionInputEncryptedParameters = new ArrayList();     //List of encrypted data records from app api (inputs cookie)
    private List<PeigCoreExObjectEncryptedMethodParameter> actionOutputEncryptedParameters = new ArrayList();    //List of encrypted data records from peig (outputs)
    private List<char[]> sxSpid = new ArrayList();  //todo: List of sxSpids that were loaded during life cycle
        
    private boolean isMyRevocation = false;     //todo: info, if it is this terminal revocation
    
    /**
     * The status argument only chooses the branch. The message sent comes from the stored
     * statusPeig through getPeigMessage, so the two should agree when this is called.
     */
    void setFinalGuiSignals(PeigReturnCode status){
        PeigCoreMessageCode peigMessage = getPeigMessage();
        char [] mySpid = null;
        boolean isOrange = false;
        // The spid is preferred and the secondary spid is the fallback, the same order as
        // getSpidLf. If both are null, null is passed on as the spid.
        if(spid != null){  //todo: osetrit  SecSpid
            mySpid = spid;
        }
        if(mySpid == null){
            mySpid = getSecSpid();
        }

        if(status == PeigReturnCode.PEIG_RC_OK){
            //OK or Anoucement
            if(idBuffer.getSpid() != null){
                isOrange = PeigCoreMath.isUidOrange(idBuffer.getSecurityProfile());
            }
            else {
                if (actIdRecord != null){
                    isOrange = PeigCoreMath.isUidOrange(actIdRecord.getSecurityProfile());  //todo: null??
                }
                else {
                    isOrange = PeigCoreMath.isUidOrange(getActSecIdRecord().getSecurityProfile());
                }
            }
            //call w - siganl tvpt
            if(getPeigCore().getInputType() != PeigInputType.PEIG_INP_TYPE_INTERNAL_BROWSER){  //todo: external, rcs
                getPeigCore().getIO().finishAuthnectication(
                        peigMessage, 
                        isOrange,
                        mySpid,  //spid
                        getPeigCore().getGuiControl(),  //todo: gui control
                        index
                );
            }
        }
        else{
            if(getPeigCore().getInputType() != PeigInputType.PEIG_INP_TYPE_INTERNAL_BROWSER){  //todo: external, rcs
                // On a non-OK status, the orange flag is always sent as false.
                getPeigCore().getIO().finishAuthnectication(
                        peigMessage, 
                        false,    //todo isOrange must be set
                        mySpid,  //spid
                        getPeigCore().getGuiControl(),  //todo: gui control
                        index
                );
            }
       }
    }
    
    /** this is used in wation loop and answer from user has been asked.
     *  
     */
    public void resetAsked(){
        this.asked = false;
        this.oldStatus = 0;
    }
    
    public void setAsked(){
        this.asked = true;
        this.oldStatus = 1;
    }
    
    public boolean isAsked(){
        return asked;
    }

    public PeigCore getPeigCore() {
        return peigCore;
    }  

    public void setStatusPeig(PeigReturnCode statusPeig) {
        this.statusPeig = statusPeig;
    }

    public PeigReturnCode getStatusPeig() {
        if(statusPeig == null){
            return PeigReturnCode.PEIG_RC_UNKNOWN;
        }
        return statusPeig;
    }

    /**
     * This never returns null. An unset status and any code that converts to null both come out as
     * KO.
     */
    public PeigCoreMessageCode getPeigMessage() {
        PeigCoreMessageCode status = convertPeigMessage(statusPeig);
        if(status == null){   //todo:
            return PeigCoreMessageCode.KO;
        }
        return status;
    }
    
    /** this is fuction to map return code to message code for tvpt.
     * @param status return code from sinature or from PEIG
     * @return null for null status, otherwise the message code
     */ 
    public static PeigCoreMessageCode convertPeigMessage(PeigReturnCode status){
        
        if(status == null){
            return null;
        }
        
        switch(status){
            case PEIG_RC_OK:{
                return PeigCoreMessageCode.OK;
            }
            case PEIG_RC_ERR:   //general error
            case PEIG_RC_KO:{    //KO
                return PeigCoreMessageCode.KO;
            }
            case PEIG_RC_USP:{
                return PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER;
            }
            case PEIG_RC_NAU:{ //neaccepted by user
                return PeigCoreMessageCode.NOT_ACCPTED_BY_USER;
            }    
            case PEIG_RC_UI:{  //unknown id (user or service), in case ID workflow
                return PeigCoreMessageCode.UNVALID_ID;
            }
            case AIM_RC_LI:{  //locked id
                return PeigCoreMessageCode.LOCKED_ID;
            }    
            case AIM_RC_PTO:{   //proces timeout
                return PeigCoreMessageCode.PROCESS_TIMEOUT;
            }
            case PEIG_RC_NTE:{  //in PRS PI send it to secondary PEIG message delivery
                return PeigCoreMessageCode.NETWORK_ERROR;
            }    
            
            case PEIG_RC_SUV:   //secondary unknown verificator:
            case PEIG_RC_SPE:{   //secondary peig communication erro
                return PeigCoreMessageCode.SECONDARY_PEIG_ERROR;
            }    

            case PEIG_RC_DR:{   //duplicit replica
                return PeigCoreMessageCode.DUPLICATE_REPLICA;
            }
            
            case PEIG_RC_EOP:    //not aok on server (prs) because of homeaim norwork
            case PEIG_RC_URM:{    //in PRS PI send it to secondary PEIG according to communication replica
                //example 1. user decided to use global replica and 
                // PRS returns not aok because of homeaim is in local mode 
                // 2. user and srs js in local replica mode and PRS returns 
                // secondary communication required 
                return PeigCoreMessageCode.UNSUPPORTED_REPLICA_MODE;
            }    
            case PEIG_RC_RHE: {  //replica home aim error
                return PeigCoreMessageCode.REPLICA_HOMEAIM_ERROR;
            }    
            case PEIG_RC_GRR:{   //global replica required
                return PeigCoreMessageCode.GLOBAL_REPLICA_REQUIRED;
            }    
            case PEIG_RC_DGR:{     //duplicit identity global replica required
                return PeigCoreMessageCode.DUPLICIT_IDENTITY_GLOBAL_REPLICA_REQUIRED;
            }
            
            case PEIG_RC_UTR:{   //untrsuted replica in actico profile
                return PeigCoreMessageCode.UNTRUSTED_REPLICA;
            }    
            case PEIG_RC_REV:{     // revocation verification issue
                return PeigCoreMessageCode.REPLICA_VERIFICATION;
            }    

            case AIM_RC_MET:{    //enter meetingroom timeout
                return PeigCoreMessageCode.MEETING_ROOM_ENTER_TIMEOUT;
            }    
            case AIM_RC_MCT:{
                return PeigCoreMessageCode.MEETING_ROOM_CONFIRM_TIMEOUT;
            }    
            
            case PEIG_RC_USSP:{  //Unknown Secondary Service Provi
                return PeigCoreMessageCode.UNKNOWN_SECONDARY_SERVICE_PROVIDER;
            }                
            case PEIG_RC_SCE: {  // secondary communication error
                return PeigCoreMessageCode.SECONDARY_COMMUNICATION_ERROR;
            }    
            case AIM_RC_UMR: {  //unknown Meeting Room
                return PeigCoreMessageCode.UNKNOWN_MEETING_ROOM;
            }
            case AIM_RC_CMR: {  //closed meeting room
                return PeigCoreMessageCode.CLOSED_MEETING_ROOM;
            }
            case AIM_RC_DMR:{  //duplicit meeting room      
                return PeigCoreMessageCode.DUPLICIT_MEETING_ROOM;
            }                  
            
            case   AIM_RC_CTO: {
                return PeigCoreMessageCode.COMMUNICATION_TIME_OUT;
            }                  
            
            case PEIG_RC_DI: {   //duplicitIndentiy
                return PeigCoreMessageCode.DUPLICIT_IDENTITY;
            }
            case AIM_RC_UU:{     //unknown duser
                return PeigCoreMessageCode.UNKNOWN_USER;
            }    
            case PEIG_RC_MI:{   // user identity is missing
                return PeigCoreMessageCode.MISSING_IDENTITY;
            }
            case PEIG_RC_UV:  //unknown Verificator, 
            case PEIG_RC_UPR: //unknown PRS
            case PEIG_RC_CR:  //certificate revocation
            case PEIG_RC_VI:  //verification issue = sol cant be determined          
            case PEIG_RC_NEO: //not enough oxygen
            case PEIG_RC_UOP://unknown operation
            case PEIG_RC_NER:   //not enough result
                           
            case PEIG_RC_NU:   // unknown (sxSpid), can not be UserId becaouse of spid is not used
            case PEIG_RC_NTD:
            case PEIG_RC_LFM:    
            case PEIG_RC_BLR:  //bolck retrun from cmd6
            case PEIG_RC_COR:    
            case PEIG_RC_WFC:    
            case PEIG_RC_DLV:  
            case PEIG_RC_NAP:  
            case PEIG_RC_CNS:          
            case AIM_RC_UUS: 
            case AIM_RC_UTL:     
            case AIM_RC_DLN:     
            case AIM_RC_UCC:   
            case AIM_RC_NOP:  
            case AIM_RC_STO:   
            case AIM_RC_UIL:
            case AIM_RC_ILM:   
            case AIM_RC_ISE:     
            case AIM_RC_NSA:   
            case AIM_RC_PNP:  
            case AIM_RC_NS:
            case AIM_RC_MRC:   
            case PEIG_RC_AU:           
            case AIM_RC_MRR:    
            case AIM_RC_SLP:     
            case AIM_RC_DLQ:   
            case AIM_RC_PIS:   
            case AIM_RC_BKA:
            case AIM_RC_SLP_TLS:   
            case AIM_RC_DLQ_TLS:    
            case AIM_RC_WAIT_FOR_BINDING_KEY_TLS:
            case AIM_RC_BIM:    
            case AIM_RC_BEE:    
            case AIM_RC_UBM:   
            case AIM_RC_MAD:  
            case AIM_RC_BTO:  
            case AIM_RC_PCD:  
            case AIM_RC_ADM:  
            case AIM_RC_AAF:  
            case AIM_RC_PAF:  
            case AIM_RC_ACI:  
            case PEIG_RC_LLF:    
            case PEIG_RC_ULF:
            case PEIG_RC_SLS:    
            case PEIG_RC_ALF:   
            case PEIG_RC_ULT: 
            case PEIG_RC_DLI:    
            case PEIG_RC_NLF:    
            case PEIG_RC_ICF:  
            case AIM_RC_HCM:    
            case AIM_RC_HCD:  
            case PEIG_RC_OPV:    
            case PEIG_RC_USF:      
            case PEIG_RC_BLS:   //(CWA profile HCD contains revocation so user id is locked)  
            case PEIG_RC_LRD:  
            case PEIG_RC_WLF:
            case PEIG_RC_DBI:    //DUPLIT Billing ID
            case PEIG_RC_DAI:
            case PEIG_RC_UFO:
            case AIM_RC_ASE:  
            case AIM_RC_RSE:    
            case PEIG_RC_REP:    
            case PEIG_RC_IDP:    
            case PEIG_RC_NIL:      
            case PEIG_RC_LCI:
            case PEIG_RC_FAD:
            case AIM_RC_HAR:
            case PEIG_RC_PIR:
            case PEIG_CC_CLOSE_PEIG:
            case PEIG_CC_SEND_VIA_CMD:
            case PEIG_CC_OPEN_URL:
            case PEIG_CC_BACK_TO_QR:
            case PEIG_CC_BACK_TO_CALLER:
            case PEIG_CC_CALL_PEIG_GUI:
            case PEIG_CC_OPEN_INTERNAL_BROWSER:
            case PEIG_CC_OPEN_INTERNAL_SECURED_BROWSER:
            case AIM_RC_ORM:
            case AIM_RC_ORE:
            case AIM_RC_PNE:
            case AIM_RC_PNM:
            case AIM_RC_PNR:
            case AIM_RC_IFF:
            case PEIG_RC_DSV:
            case PEIG_RC_FLS:  
            case PEIG_RC_NOL:  
            case AIM_RC_RIM:   
            case AIM_RC_RBE:
            case PEIG_RC_NBR:
            case AIM_RC_DLQ_CERT:   //we can sent undelt marker (i dont now the destination id)         
            case AIM_RC_DLQ_CERT0:    
            case AIM_RC_DLQ_CERT2:    
            case AIM_RC_DLQ_CERT3:    
            case PEIG_RC_PNA:    
                
            case PEIG_RC_RHM:   //replica homeaim error
            case AIM_RC_NFM:
            case AIM_RC_SPM:            
            case PEIG_RC_RLI:   //revocation list empty tvpt, revocation erro - app    
            case PEIG_RC_RSF:{ //revoaction signature failed in app
                return PeigCoreMessageCode.KO;
            }                
            default:{   //KO, automapping
                return PeigCoreMessageCode.KO;
            }
        }
    }
    
    PeigCoreAuthMethod4 getAuthMethod4(){
        return authMethod4;
    }
    
    public PeigCoreExObject0 getExtObject0(){
        return extObject0;
    }
    
    PeigCoreExObject1 getExtObject1(){
        return extObject1;
    }   
    
    byte[] getrKey2(){
        return rKey2;
    }

    void setExObjectIndex(int exObjectIndex) {  //todo: debug
        this.exObjectIndex = exObjectIndex;
    }    

    int getExObjectIndex() {  //todo: temporary, pokud se neklade na foru - pouze pokud je zapoceno zpracovani - tak se da
        return exObjectIndex;
    } 

    ExtObjectType getExObject() {
        return exObject;
    }

    void setNewExtObject(boolean isNewExtObject) {
        this.isNewExtObject = isNewExtObject;
    }

    boolean isNewExtObject() {
        return isNewExtObject;
    }

    void setoMethod(PeigObjectMethod oMethod) {
        this.oMethod = oMethod;
    }
    
    PeigObjectMethod getoMethod() {
        return oMethod;
    }
    
    void setoType(EOPTypeName oType) {
        this.oType = oType;
    }
    
    EOPTypeName getoType() {
        return oType;
    }

    public void setActIdRecord(PeigCoreIdRecord actIdRecord) {
        this.actIdRecord = actIdRecord;
    }

    public PeigCoreIdRecord getActIdRecord() {
        return actIdRecord;
    }

    public PeigCoreIdRecord getActSecIdRecord() {
        return actSecIdRecord;
    }

    public PeigCoreIdRecord getIdBuffer() {
        return idBuffer;
    }

    private void setInpSecProf(PeigCoreSecurityProfile insp) {
        inputSecProf = insp;
    }

    PeigCoreSecurityProfile getInpSecProf() {
        return inputSecProf;
    }
    
    private void setOutputSecProf(
            PeigCoreSecurityProfile outputSecProf
    ) {
        this.outputSecProf = outputSecProf;
    }
    
    PeigCoreSecurityProfile getOutputSecProf(){
        return outputSecProf;
    }
    
    /**
     * getSpid hands back the stored array itself, so a caller that edits it changes this engine's
     * spid.
     */
    void setSpid(char[] spid) {
        this.spid = Arrays.clone(spid);
    }

    public char[] getSpid() {
        return spid;
    }    

    /**
     * Returns the spid when it is set, otherwise the secondary spid, and null only when both are
     * unset.
     */
    public char[] getSpidLf() {
        if(spid != null){
            return spid;
        }
        if(secSpid != null){
            return secSpid;
        } 
        return null;
    }    

    public char[] getSecSpid() {
        return secSpid;
    }

    void setWaitingControl(
            PeigCoreWaitControlRecord waitingControl
    ) {
        this.waitingControl = waitingControl;
    }

    PeigCoreWaitControlRecord getWaitingControl() {
        return waitingControl;
    }    

    /**
     * The flag is set to true even when the pair is already recorded. A duplicate (type, method)
     * pair is not stored twice, so one reset call removes it.
     */
    void setAokPosponedExtObject(
            EOPTypeName oType,
            PeigObjectMethod oMethod
            
    ){
        aokPosponedExtObject = true;
        
        if(aokPosponedExtObjectType.size() > 0){
            for(int i = 0; i< aokPosponedExtObjectType.size(); i++){
                if(aokPosponedExtObjectType.get(i) == oType){
                    if(aokPosponedExtObjectMethod.get(i) == oMethod){
                        //tahle dvojice uz je
                        return;
                    }
                }
            }
        }
        aokPosponedExtObjectType.add(oType);
        aokPosponedExtObjectMethod.add(oMethod);        
    }
    
    void resetAokPosponedExtObject(
            EOPTypeName oType,
            PeigObjectMethod oMethod
            
    ){        
        if(aokPosponedExtObjectType.size() > 0){
            // Removing walks backwards so that remove(i) does not shift entries that are still to
            // be checked. Every matching pair is removed, not just the first.
            for(int i= aokPosponedExtObjectType.size()-1; i>=0; i--){
                if(aokPosponedExtObjectType.get(i) == oType){
                    if(aokPosponedExtObjectMethod.get(i) == oMethod){
                        //tahle dvojice je resetovana
                        aokPosponedExtObjectType.remove(i);
                        aokPosponedExtObjectMethod.remove(i);
                    }
                }
            }
        }   
        // The flag clears only when no postponed pair is left. Resetting a pair that was never
        // stored changes nothing else.
        if(aokPosponedExtObjectType.size() <= 0){
            aokPosponedExtObject = false;
        }
    }         
    
    /**
     * Null vectors are dropped silently, so the list never holds null entries from this path.
     */
    public void addInputAuthVector(PeigCoreAuthVector vector){
        if(vector != null){
            inputAuthVector.add(vector);
        }
    }
    
    /**
     * This installs a new list instead of clearing the old one. A list obtained earlier from
     * getInputAuthVector keeps its old entries and no longer follows this engine.
     */
    public void cleanInputAuthVector(){
        inputAuthVector =  new ArrayList();
    }

    List<PeigCoreAuthVector> getInputAuthVector() {
        return inputAuthVector;
    }
    
    void setPrimarySessionKey(byte[] primarySessionKey){
        this.primarySessionKey = Arrays.clone(primarySessionKey);
    }

    public byte[] getPrimarySessionKey(){
        return this.primarySessionKey;
    }

    public void setPeigCommunication(boolean peigCommunication) {
        this.peigCommunication = peigCommunication;
    }    
    
    List<PeigCoreAuthVector> getReferenceAuthVector(){
        return this.referenceAuthVector;
    }

    void addReferenceAuthVector(PeigCoreAuthVector vector){
        if(vector != null){
            referenceAuthVector.add(vector);
        }
    }

    /**
     * A null argument keeps the previous results. A non-null list is stored by reference, not
     * copied, so later changes by the caller show up here.
     */
    void setAuthVectorResult(List<PeigCoreAuthVectorResult> vector){
        if(vector != null){
            authVectorResult = vector;
        }
    }

    /**
     * Returns the first result whose index matches, or null when none matches, so callers must
     * handle null.
     */
    PeigCoreAuthVectorResult getAuthVectorResultItem(AuthVectorType index){
        int j=-1;
        for(int i=0; i< authVectorResult.size(); i++){
            if(authVectorResult.get(i).getIndex() == index){
                j= i;
                break;
            }
        }
        if(j<0){
            return null;
        }
        return authVectorResult.get(j);
    }
    
    /**
     * This clears the current list in place. If that list came in through
     * setAllActionOutputRecords, the caller's list is emptied as well. A null record is added as
     * it is.
     */
    public void setActionOutputRecord(PeigCoreActionRecord actionRecord){
        actionOutputRecord.clear();
        this.actionOutputRecord.add(actionRecord);
    }
    
    /**
     * The given list is stored by reference, and a null list here makes the other output-record
     * methods throw, except the clean methods.
     */
    public void setAllActionOutputRecords(List<PeigCoreActionRecord> actionRecord){
            this.actionOutputRecord = actionRecord;
    }
    
    /**
     * Records for which isClearEmpty is true are not stored. A null record throws
     * NullPointerException.
     */
    public void addActionOutputRecord(PeigCoreActionRecord actionRecord){
        if(!actionRecord.isClearEmpty()){
            this.actionOutputRecord.add(actionRecord);
        }
    }

    /**
     * When the list is empty, a new record is created and stored, so values written into the
     * returned record are kept as the first output record.
     */
    public PeigCoreActionRecord getActionOutputRecord(){
        if(actionOutputRecord.isEmpty()){
            PeigCoreActionRecord item = new PeigCoreActionRecord();
            actionOutputRecord.add(item);
            return item;
        }
        return actionOutputRecord.get(0);
    }
    
    public List<PeigCoreActionRecord> getAllActionOutputRecords(){
        return this.actionOutputRecord;
    }
    
    public void setActionInputRecord(PeigCoreActionRecord actionRecord){
        actionInputRecord.clear();
        actionInputRecord.add(actionRecord);
    }    
        
    public void setAllActionInputRecords(List<PeigCoreActionRecord> actionRecord){
        this.actionInputRecord = actionRecord;
    }    
    
    /**
     * Unlike getActionOutputRecord, the empty case returns a new record that is not stored, so
     * changes made to it are lost.
     */
    public PeigCoreActionRecord getActionInputRecord(){
        if(this.actionInputRecord.isEmpty()){
            return new PeigCoreActionRecord();
        }
        return actionInputRecord.get(0);
    }    

    public List<PeigCoreActionRecord> getAllActionInputRecords(){
        return this.actionInputRecord;
    }    
    
    public List<PeigCoreActionRecord> getAllSecActionInputRecords(){
        return this.secActionInputRecord;
    }    
    
    public void setOutputEncryptedParameters(List<PeigCoreExObjectEncryptedMethodParameter> encryptedParameters){
        this.actionOutputEncryptedParameters = encryptedParameters;
    }

    List<PeigCoreExObjectEncryptedMethodParameter> getOutputEncryptedParameters(){
        return this.actionOutputEncryptedParameters;
    }

    public boolean isOutputEncryptedEmpty(){
        return actionOutputEncryptedParameters.isEmpty();
    }
    
    List<PeigCoreExObjectEncryptedMethodParameter> getInputEncryptedParameters(){
        return this.actionInputEncryptedParameters;       
    }
    
    public boolean isInputEncryptedEmpty(){
        if(actionInputEncryptedParameters.isEmpty()){
            return true;
        }
        if(actionInputEncryptedParameters.size() == 0){
            return true;
        }
        
        return false;
    }
    
    public void setInputEncryptedParameters(List<PeigCoreExObjectEncryptedMethodParameter> encryptedParameters){
        this.actionInputEncryptedParameters = encryptedParameters;
    }
      
    /**
     * The null checks are needed because the setAll and set-parameter methods can install null
     * lists. clear() works in place, so lists handed in by callers are emptied too.
     * secActionInputRecord is left as it is.
     */
    void cleanActionParameters(){
        if(this.actionOutputRecord != null){
            this.actionOutputRecord.clear();
        }
        if(this.actionInputRecord != null){
            this.actionInputRecord.clear();
        }
        if(this.actionInputEncryptedParameters != null){
            this.actionInputEncryptedParameters.clear();
        }
        if(this.actionOutputEncryptedParameters != null){
            this.actionOutputEncryptedParameters.clear();
        }
    }
    
    void cleanOutputActionRecord(){
        if(this.actionOutputRecord != null){
            this.actionOutputRecord.clear();
        }
    }

    void cleanInitActionOutputRecords(){
        if(this.actionOutputRecord != null){
            this.actionOutputRecord.clear();
        }
    }
    
    public List<char[]> getSxSpid(){
        return sxSpid;
    }
    
    /**
     * Duplicates and null are kept. The array is stored as given, so later edits by the caller
     * show up in the list.
     */
    public void addSxSpid(char[] sxSpid){
        this.sxSpid.add(sxSpid);
    }
    
    public PeigCore getSecondaryPeigCore(){
        return secondaryPeigCore;
    }
    
    void setSecondaryPeigCore(PeigCore peig){
        secondaryPeigCore = peig;
    }
    
    public PeigCore getPrimaryPeigCore(){
        return primaryPeigCore;
    }
    
    void setPrimaryPeigCore(PeigCore primaryPeigCore){
        this.primaryPeigCore = primaryPeigCore;
    }
    
    public void setMyRevocation(boolean isMyRevocation){
        this.isMyRevocation = isMyRevocation;
    }
}
