package com.dralenia.peig_core;

import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.enums.ReplicaType;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.tools.Arrays;

public class PeigCoreEngine {

    /**
     * This context must be identical in encryption and decryption; the text is ASCII, so getBytes
     * gives the same bytes under common default charsets.
     */
    static final byte[] OFFLINE_INIT = "offLine".getBytes();

    private char[] spid;
    private final PeigCoreExObject3 extObject3;
    private APTypeName methodIndex = APTypeName.AP_UNKNOWN;
    private byte[] primarySessionKey = null;
    PeigLocalFactorMain localFactorMain;
    private PeigReturnCode lfReferenceStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
    private int aimSwVersion = 0;
    private byte[] newEncryptedHwCheckReference = null;
    private byte[] valueK = null;
    private byte[] valuePK = null;
    private boolean isEnforcedDelete = false;
    private boolean isClearingUpdate = false;
    /**
     * This defaults to true, while the other flags start as false.
     */
    private boolean isSecondaryUpdate = true;
    private boolean isPrimaryErrorTransfer = true;
    private boolean replicaIdentityLinkInit = false;
    private boolean revokedRf = false;
    private boolean isReplicaDelete = false;
    private boolean isReplicaRfSync = false;
    private char[] homeAimSpid = null;
    private String homeAimUrl = null;

    /**
     *
     *
     * Off line
     *
     **/
    public void newOffLineAuthReference (PeigCoreIdRecord actIdRecord, byte[] in) throws Exception{

        // Below output version 6 the offline reference is neither created nor sent.
        if (getPeigCore().getOutVersion() < 6){
            return;
        }

        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
        PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);
        // With a vector size of 1, the loop creates exactly one item, with secondary index 0.
        int offLineCheckVectorSize = 1;

        // The old reference is discarded first, so afterwards the buffer holds only the new one.
        actIdRecord.getOffLineBuffer().clear();

        for (int i = 0; i < offLineCheckVectorSize; i++) {


            // The same secret derivation, algorithm, key length, coding and OFFLINE_INIT context
            // must be used here and in prepareOffLineAuthReference, or the stored reference cannot
            // be decrypted later.
            byte[] cryptMess = PeigCoreMath.getLocalEncryptMessage(PeigCoreMath.doOffLineInitSecret(primarySessionKey, exObjectProfile),
                    in,
                    exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                    exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                    exObjectProfile.getOffLineReferenceCodingName(),
                    OFFLINE_INIT);

            PeigCoreAuthVector item = new PeigCoreAuthVector();
            item.setAuthValue(cryptMess);
            // Unlike the pending item made in prepareOffLineAuthReference, this reference is
            // stored as committed at once, with no confirmation step.
            item.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH);
            item.setSecondaryIndex(i);
            actIdRecord.getOffLineBuffer().add(item);
        }

        getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_SET_NEW_OFF_LINE_REFERENCE);
    }

    public void prepareOffLineAuthReference (PeigCoreIdRecord actIdRecord, byte[] in) throws Exception{

        if (getPeigCore().getOutVersion() < 6){
            return;
        }

        byte[] enRef;
        byte[] decryptMess;
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
        PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile(xObjectIndex);

        //existuje OffLine reference
        if (!actIdRecord.getOffLineBuffer().isEmpty()) {

            // Only a committed OFF_LINE_AUTH item is used, and the first one found wins; if the
            // buffer holds only a pending NEW_OFF_LINE_AUTH item, enRef stays null.
            enRef = null;
            for (PeigCoreAuthVector item : actIdRecord.getOffLineBuffer()) {
                if (item.getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH) {
                    enRef = Arrays.clone(item.getAuthValue());
                    break;
                }
            }

            try {
                decryptMess = PeigCoreMath.getLocalDecryptMessage(
                        enRef, in,
                        exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                        exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                        exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                        exObjectProfile.getOffLineReferenceCodingName(),
                        OFFLINE_INIT);
            } catch (Exception e) {
                // A decryption failure does not abort the method: a spare value of key length / 8
                // bytes (a 256-bit key gives 32 bytes) is put into the input vector in place of
                // the decrypted reference.
                decryptMess = PeigCoreMath.getSpareLocalDecryptMessage(exObjectProfile.getOffLineLocalEncryptionKeyLength() / 8);
            }

            PeigCoreAuthVector inputAuthItem = new PeigCoreAuthVector();
            inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH);
            inputAuthItem.setAuthValue(decryptMess);
            // Index 0 matches the single item that the one-element offline vector always holds.
            inputAuthItem.setSecondaryIndex(0);

            addInputAuthVector(inputAuthItem);

        } else {
            //zkontrolujeme, jestli uzivatel disponuje OffLIne parametry

            if (xObjectIndex < 0) {
                //Uzivatel nedisponuje parametry pro OffLine kompetence
                return;
            }

            if (actIdRecord.getExtObjectProfile(xObjectIndex).getOffLineReferenceHmacAlgorithmName() == null) {
                //Uzivatel nedisponuje parametry pro OffLine kompetence
                return;
            }

            int offLineCheckVectorSize = 1;

            actIdRecord.getOffLineBuffer().clear();

            for (int i = 0; i < offLineCheckVectorSize; i++) {


                byte[] cryptMess = PeigCoreMath.getLocalEncryptMessage(PeigCoreMath.doOffLineInitSecret(primarySessionKey, exObjectProfile),
                        in,
                        exObjectProfile.getOffLineReferenceHmacAlgorithmName(),
                        exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                        exObjectProfile.getOffLineLocalEncryptionKeyLength(),
                        exObjectProfile.getOffLineReferenceCodingName(),
                        OFFLINE_INIT);

                PeigCoreAuthVector item = new PeigCoreAuthVector();
                item.setAuthValue(cryptMess);
                // The new reference is stored as pending; confirmOffLineAuthReference commits it,
                // and confirmOffLineAuthReferenceFailure drops it.
                item.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_NEW_OFF_LINE_AUTH);
                item.setSecondaryIndex(i);
                actIdRecord.getOffLineBuffer().add(item);
            }

            getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_SET_NEW_OFF_LINE_REFERENCE);
        }
    }

    public void confirmOffLineAuthReference (PeigCoreIdRecord actIdRecord) throws Exception{

        if (getPeigCore().getOutVersion() < 6){
            return;
        }

        // Every pending item is promoted to committed, so the next prepare call takes the decrypt
        // branch.
        for (PeigCoreAuthVector item : actIdRecord.getOffLineBuffer()) {
            if (item.getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_NEW_OFF_LINE_AUTH) {
                item.setType(AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH);
            }
        }
    }

    public void confirmOffLineAuthReferenceFailure (PeigCoreIdRecord actIdRecord) throws Exception{

        if (getPeigCore().getOutVersion() < 6){
            return;
        }

        // Only the first pending item is removed; the early return also keeps the index loop valid
        // after the removal.
        for (int i = 0; i < actIdRecord.getOffLineBuffer().size(); i++) {
            if (actIdRecord.getOffLineBuffer().get(i).getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_NEW_OFF_LINE_AUTH){
                actIdRecord.getOffLineBuffer().remove(i);
                return;
            }
        }
    }

    /**
     *
     *
     * Replica factor
     *
     **/
    private boolean isReplicaDuplicity() throws Exception {

        // The order of these checks matters: without encryption, or on the home AIM, the result is
        // false even for a local secondary replica.
        if (!localFactorMain.isPeigEncryption()) {
            return false;
        }

        if (localFactorMain.isHomeAim()) {
            return false;
        }

        // A local secondary replica counts as a duplicate without checking the spid.
        if (localFactorMain.getReplicaType() == ReplicaType.REPLICA_TYPE_LOCAL_SECONDARY_PEIG) {
            return true;
        }

        return localFactorMain.isPersonalFactor(spid);

    }

    public PeigReturnCode getLfReferenceStatus() {
        return lfReferenceStatus;
    }

    public void setLfReferenceStatus(PeigReturnCode lfReferenceStatus) {
        this.lfReferenceStatus = lfReferenceStatus;
    }

    private void addPeigSwVersionName (){
        getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_PEIG_SW_VERSION, PeigCoreConstants.PEIG_CURRENT_VERSION);
    }

    private void readAimSwVersionName (){

        // The first record that carries the parameter wins; null records are skipped, and
        // aimSwVersion stays 0 if no record has it.
        for (PeigCoreActionRecord item : getAllActionInputRecords()) {
            if (item != null) {
                if (item.isActionParameter(PeigObjectParameter.POMP_AIM_SW_VERSION)) {
                    aimSwVersion = item.getIntegerActionParameter(PeigObjectParameter.POMP_AIM_SW_VERSION);
                    return;
                }
            }
        }
    }

    private void readSecondaryPeigReturnName (){

        for (PeigCoreActionRecord item : getAllActionInputRecords()) {
            if (item != null ){
                if (item.isActionParameter(PeigObjectParameter.POMP_SECONDARY_PEIG_RETURN_NAME)){
                    getPeigCore().setSecondaryPeigReturnName(item.getCharActionParameter(PeigObjectParameter.POMP_SECONDARY_PEIG_RETURN_NAME));
                    return;
                }
            }
        }
    }

    private void confirmSwUpgrade (PeigCoreIdRecord actIdRecord){

        boolean isHwCheckUpgrade = false;
        int upgradedVersion = 0;

        // No break here, so the last record that carries the confirmation sets upgradedVersion; it
        // stays 0 if no record has it.
        for (PeigCoreActionRecord item : getAllActionInputRecords()) {

            if (item != null) {
                if (item.isActionParameter(PeigObjectParameter.POMP_AIM_SW_VERSION_UPGRADE_CONFIRMATION)) {
                    upgradedVersion = item.getIntegerActionParameter(PeigObjectParameter.POMP_AIM_SW_VERSION_UPGRADE_CONFIRMATION);
                }

                if (item.isActionParameter(PeigObjectParameter.POMP_AIM_HW_CHECK_REFERENCE_UPGRADE_CONFIRMATION)) {
                    isHwCheckUpgrade = true;
                }
            }
        }

        // aimSwVersion is the value stored by readAimSwVersionName, and it is still 0 if that
        // method has not run yet.
        if (PeigCoreMath.isSwUpgradeAcceptable(actIdRecord.getSwVersion(), upgradedVersion, aimSwVersion)) {

            actIdRecord.setSwVersion(upgradedVersion);

            // The HW check reference is replaced only when the upgrade is accepted, and only in
            // the first buffer item.
            if (isHwCheckUpgrade && !actIdRecord.getHwCheckBuffer().isEmpty()) {
                actIdRecord.getHwCheckBuffer().get(0).setAuthValue(newEncryptedHwCheckReference);
            }
        }
    }

    void prepareRfVerification(PeigCoreIdRecord actIdRecord) throws Exception {

        int replicaFactor = localFactorMain.getReplicaFactorIndex();

        // Integer.MIN_VALUE marks a missing factor, provider, reference or revoked id throughout
        // this section.
        if (replicaFactor == Integer.MIN_VALUE) {
            //neexistuje Replica factor
            return;
        }

        // The provider is looked up by the spid of the record, whereas prepareRfInit uses the
        // engine's own spid.
        int provider = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecordIndexBySpid(actIdRecord.getSpid(),
                AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR);

        if (provider == Integer.MIN_VALUE) {
            //isme Providerem Replica faktoru?
            return;
        }

        int referenceId = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecord(provider).getReferenceId();
        int revokedId = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecord(provider).getRevokedRfId();
        byte[] replicaFactorValue = Arrays.clone(localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecord(provider).getReferenceAuthValue());

        // An active reference with a value is verified, and then the reference change is prepared.
        if (referenceId != Integer.MIN_VALUE && replicaFactorValue != null) {
            localFactorMain.prepareLfVerification(this, AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR, replicaFactorValue, referenceId);
            localFactorMain.getUtils().doRfReferenceChange(actIdRecord, this);
        } else if (referenceId == Integer.MIN_VALUE && revokedId != Integer.MIN_VALUE) {
            localFactorMain.prepareLfVerification(this, AuthVectorType.AUTH_VECTOR_ITEM_REVOKED_REPLICA_FACTOR, replicaFactorValue, revokedId);
        } else {
            // A provider record with neither an active nor a revoked reference is rejected.
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    void prepareRfInit() {

        int replicaFactor = localFactorMain.getReplicaFactorIndex();

        if (replicaFactor == Integer.MIN_VALUE) {
            //neexistuje Replica factor
            return;
        }

        int provider = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecordIndexBySpid(spid,
                AuthVectorType.AUTH_VECTOR_ITEM_REPLICA_FACTOR);

        if (provider == Integer.MIN_VALUE) {
            //isme Providerem Replica faktoru?
            return;
        }

        int revokedId = localFactorMain.getCurrentLfRecord().get(replicaFactor).getSpRecord(provider).getRevokedRfId();

        // Only a revoked reference id is announced to the peer; an active reference adds nothing
        // here.
        if (revokedId == Integer.MIN_VALUE) {
            return;
        }

        getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_SYNC_RF_REVOKED_REFERENCE_ID, revokedId);
    }

    /**
     *
     *
     * Secret values K and Pk
     *
     **/
    byte[] getValueK() {
        return valueK;
    }

    void setValueK(byte[] valueK) {
        this.valueK = Arrays.clone(valueK);
    }

    byte[] getValuePK() {
        return valuePK;
    }

    void setValuePK(byte[] valuePK) {
        this.valuePK = Arrays.clone(valuePK);
    }

    /**
     *
     *
     * Aim
     *
     **/
    public boolean isEnforcedDelete (){
        return isEnforcedDelete;
    }

    public void setEnforcedDelete(boolean isEnforcedDelete) {
        this.isEnforcedDelete = isEnforcedDelete;
    }

    public boolean isClearingUpdate() {
        return isClearingUpdate;
    }

    public PeigCoreExObject3 getExtObject3 (){
        return extObject3;
    }

    public PeigLocalFactorMain getLocalFactorMain() {
        return localFactorMain;
    }

    boolean isSecondaryUpdate() {
        return isSecondaryUpdate;
    }

    void setSecondaryUpdate(boolean isSecondaryUpdate) {
        this.isSecondaryUpdate = isSecondaryUpdate;
    }

    public String getHomeAimGuiUrl() {
        return localFactorMain.getMyHomeAimGuiUrl();
    }

    void setHomeAimGuiUrl(String url) {
        localFactorMain.setMyHomeAimGuiUrl(url);
    }

    void setNewHomeAimGuiUrl(String url){
        localFactorMain.setNewMyHomeAimGuiUrl(url);
    }

    public boolean isPrimaryErrorTransfer() {
        return isPrimaryErrorTransfer;
    }

    public void setPrimaryErrorTransfer(boolean isPrimaryErrorTransfer) {
        this.isPrimaryErrorTransfer = isPrimaryErrorTransfer;
    }

    void setReplicaIdentityLinkInit(boolean replicaIdentityLinkInit) {
        this.replicaIdentityLinkInit = replicaIdentityLinkInit;
    }

    boolean isRevokedRf (){
        return revokedRf;
    }

    public void setRevokedRf (boolean revokedRf){
        this.revokedRf = revokedRf;
    }

    void setReplicaDelete(boolean isReplicaDelete) {
        this.isReplicaDelete = isReplicaDelete;
    }

    public boolean isReplicaRfSync() {
        return isReplicaRfSync;
    }

    public void setReplicaRfSync(boolean isReplicaRfSync) {
        this.isReplicaRfSync = isReplicaRfSync;
    }

    APTypeName getMethodIndex() {
        return methodIndex;
    }


    /**
     *
     *
     * Home AIM
     *
     **/
    public char[] getHomeAimSpid() {
        return homeAimSpid;
    }

    public void setHomeAimSpid(char[] homeAimSpid) {
        this.homeAimSpid = Arrays.clone(homeAimSpid);
    }

    public String getHomeAimUrl() {
        return homeAimUrl;
    }

    public void setHomeAimUrl(String homeAimUrl) {
        this.homeAimUrl = homeAimUrl;
    }

}
