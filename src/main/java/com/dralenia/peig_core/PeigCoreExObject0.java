package com.dralenia.peig_core;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorIndex;
import com.dralenia.peig_core.local_factor.PeigLocalFactorTemporaryBaseRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Class handle main Management object operations (objectType = 0)<br>
 */
public class PeigCoreExObject0 {

    static final int LL_COMM_UNKNOWN = -1;
    static final int LL_COMM_QR = 0;
    static final int LL_COMM_USB = 1;
    static final String LL_IDENTIFIER_USB = "USB";

    protected boolean isPersonalFactor = false;
    protected boolean isComfortFactor = false;
    protected boolean isLfSyncComfirmed = false;
    private boolean isLfTimeLockActive = false;
    protected boolean isAutoVerifyLocalFactorInit = false;
    private boolean isCentralReplica = false;
    private boolean isIlinkInitLF = false;
    private PeigReturnCode secondaryLfStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
    private boolean isAimRequest = false;
    protected PeigCoreExObject0LocalLink localLink;
    private PeigCoreIdRecord remoteIdRecord;

    public PeigCoreExObject0() {
        this.localLink = new PeigCoreExObject0LocalLink(this);
    }


    private boolean isIlinkLf = false;
    private boolean isTransactionConfirmed = false;
    private PeigReturnCode statusLf = PeigReturnCode.PEIG_RC_UNKNOWN;

    private String smsReceiverPhoneNumber = null;
    List<PeigCoreAimIdRecord> syncRedundatntHomeAimList = new ArrayList<>();

    /**
     * Phase 1. LF verfication. If no LF exists verification and init Phase is merged.
     *
     * @param actIdRecord   ID record which is target of action
     * @param engine        PEIG Core engine
     * @param waitingMethod method referred by the postponed object and the waiting control
     * @throws Exception on failure
     */
    void verifyLocalFactor1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectMethod waitingMethod) throws Exception {
        int xObjectIndex;
        boolean isUnifinishedInifLf = false;

        // Clients reporting an output version below 8 get their multi-use local factor buffer
        // cleaned here. A direct init from such a client always ends in this block, either by
        // returning or by throwing. Clients at version 8 or above, and old clients without a
        // direct init, go on to the common algorithm.
        if (engine.getPeigCore().getOutVersion() < 8) {

            /* ------------------ Algorithm for clients below version 8 --------------------- */
            engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();

            if (engine.getPeigCore().wasDirectInit()) {
                /* This means we have direct SP'id request without any initiation */
                if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
                    this.isPersonalFactor = false;
                    if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
                        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR)) {
                            this.isPersonalFactor = true;
                        }
                    }
                }

                if (this.isPersonalFactor) {
                    if (engine.getLocalFactorMain().isPersonalFactor()) {
                        /* We can start simpleActionVerifyLocalFactorWithInit */
                        verifyLocalFactorWithInit1(actIdRecord, engine, false);
                        // This overrides the engine method so the run ends as INIT. It only
                        // happens when a personal factor exists. Otherwise ALF is reported and the
                        // method stays as it was.
                        engine.setoMethod(PeigObjectMethod.POM_INIT);    // IMPORTANT !!!!! - end point for PeigCore is method INIT

                    } else {
                        /* Set status = ALF */
                        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_ALF);
                    }

                    return;
                } else {
                    // This is reached on a direct init from an old client when no personal factor
                    // is requested.
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
            }
        }

        /* ------------------ Common algorithm --------------------*/

        if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
            // The personal factor flag is recomputed only from a non-empty input record. With a
            // null or empty record it keeps the value from an earlier call on this object.
            this.isPersonalFactor = false;
            if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
                if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR)) {
                    this.isPersonalFactor = true;
                }
                if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_FINISH_PERSONAL_FACTOR_INIT)) {
                    isUnifinishedInifLf = true;
                }
            }
        }

        // A direct init needs both the personal factor parameter and the finish-init parameter. In
        // that case verification and init run merged, and the init action itself is not called.
        if (this.isPersonalFactor && isUnifinishedInifLf) {
            /* This means client requests direct SP'id init ... hence it does not have to be seperated */
            if (engine.getLocalFactorMain().isPersonalFactor()) {
                /* We can start simpleActionVerifyLocalFactorWithInit */
                verifyLocalFactorWithInit1(actIdRecord, engine, false);
                // This overrides the method the engine reports, so PeigCore ends this run as INIT
                // and not as VERIFY_LF.
                engine.setoMethod(PeigObjectMethod.POM_INIT);    // IMPORTANT !!!!! - end point for PeigCore is method INIT

            } else {
                /* Set status = ALF */
                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_ALF);
            }

            return;
        }


        /* 1. Get xObject-type=0; method=1 (VERIFY)
         * If object does not exists create one
         */
        xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
        if (xObjectIndex == Integer.MAX_VALUE) {
            /* Create new object and append to PeigCoreRecord actIDRecord */
            final PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            final PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            actIdRecord.addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
        }

        /* Check local factors, compare secret profile and local storage and update and set actual storage version */
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord,
                engine,
                actIdRecord.getExtObjectRecord(xObjectIndex),
                engine.getAllActionInputRecords(),
                this.localLink);

        if (engine.getActionInputRecord() != null) {
            if (!engine.getActionInputRecord().isClearEmpty()) {
                /* Check requested factors */
                this.isPersonalFactor = false;
                this.isComfortFactor = false;

                if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
                    for (PeigCoreActionRecord inputRecord : engine.getAllActionInputRecords()) {

                        if (inputRecord.isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR)) {
                            this.isPersonalFactor = true;
                        }

                        if (inputRecord.isActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR)) {
                            this.isComfortFactor = true;
                        }

                        /* Generic transaction */
                        if (inputRecord.isActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE) && !isTransactionConfirmed) {
                            // A message parameter with no value is shown as an empty message.
                            String message = "";
                            if (inputRecord.getCharActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE) != null) {
                                message = inputRecord.getStringActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE);
                            }

                            /* Start generic communication */
                            if (!engine.getPeigCore().getIO().confirmGenericTransaction(engine.getSpid(), message)) {
                                /* User did not confirm the transaction, do not perform authentication */
                                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_NAU);

                                // When the user declines, the PEIG status is still OK and the
                                // refusal is reported as NAU. Both flags are cleared so that phase
                                // 2 and the finish step verify nothing, and no waiting control is
                                // set.
                                engine.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
                                /* We finish actions in VERIFY_LF if nothing else should be happening*/
                                this.isPersonalFactor = false;
                                this.isComfortFactor = false;
                                return;

                            } else {
                                // Here the flags cover only the records seen so far in the loop.
                                // The early return below happens before any later record is read.
                                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_AU);
                                /*Check and correct flags*/
                                if (!this.isPersonalFactor && !this.isComfortFactor) {
                                    /* We finish actions in VERIFY_LF if nothing else should be happening*/
                                    engine.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
                                    return;
                                }
                            }
                        }
                    }

                }

                // This is reached only when the lookup after creating the object still finds
                // nothing.
                if (xObjectIndex == Integer.MAX_VALUE) {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

                // The waiting control is prepared only when a factor is requested. Its command and
                // delay come from the first input record, even though the flags may come from
                // other records.
                if (this.isPersonalFactor || this.isComfortFactor) {
                    /* Refer object and method to PeigCore so other object does not have to use CX_AOK if possible */
                    engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, waitingMethod);

                    /* Prepare additional waiting object to wait \AOK$id\-1 */
                    PeigCoreWaitControlRecord waitControl = new PeigCoreWaitControlRecord();
                    /* Waiting command = \AOK$id\-1 */
                    waitControl.setCommand(engine.getActionInputRecord().getActionWaitingCommand());

                    // The delay comes from PO_PAR_WAITING_DELAY in the first input record.
                    waitControl.setDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PAR_WAITING_DELAY));
                    waitControl.setWaitingRequest(true);
                    waitControl.setPersonalObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                    waitControl.setPersonalObjectMethod(waitingMethod);
                    engine.setWaitingControl(waitControl);
                }

            } else {
                /* Nothing to do */
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
            }
        }

    }


    /**
     * Phase 2. LF verification. If no LF exists verification and init Phase is merged.
     *
     * @param actIdRecord ID record which is target of action
     * @param engine      PEIG Core engine
     * @throws Exception on failure
     */
    void verifyLocalFactor2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
        int xObjectIndex;
        // Phase 2 needs the VERIFY_LF object that phase 1 created. Without it the call throws.
        xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
        if (xObjectIndex != Integer.MAX_VALUE) {
            PeigReturnCode lfStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
            if (this.isPersonalFactor) {
                lfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(actIdRecord, engine, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, false, false);
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF);
            }

            // When both flags are set, both factors are verified and both set the postponed
            // object. Only the comfort factor status is reported.
            if (this.isComfortFactor) {
                lfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(actIdRecord, engine, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, false, false);
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF);
            }
            // UNKNOWN here means neither factor was requested, so no LF status is added.
            if (lfStatus != PeigReturnCode.PEIG_RC_UNKNOWN) {
                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, lfStatus);
            }
            return;
        } else {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }


    /* It is common part for both VERIFY & INIT.
     * @param actIdRecord ID record which is target of action
     * @param engine      PEIG Core engine
     * @param linkedIdRecord LINK ID record from iLink communication
     * @param response  Response from finishCommand
     * @param action    VERIFY or INIT
     * @throws Exception on failure
     */
    void finishVerifyLocalFactor(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreIdRecord linkedIdRecord, ADUCIDresponse response, PeigObjectParameter action) throws Exception {
        // Parameters are scanned by position, and only positions holding PO_PROF_LF_STATUS are
        // read. Both branches break, so only the first LF status entry is processed, whatever its
        // value.
        if (engine.getActionInputRecord() != null) {
            if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_STATUS)) {
                /* Iterate over all PO_PROF_LF_STATUS and search for OK */
                for (int i = 0; i < engine.getActionInputRecord().getParameters().size(); i++) {
                    if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_STATUS, i)) {
                        PeigReturnCode lfStatus = engine.getActionInputRecord().getLfStatus(i);
                        AuthVectorType lfType = engine.getActionInputRecord().getLfIndex(i);

                        /* If any local factor status is OK - it is confirmed LF */
                        if (lfStatus == PeigReturnCode.PEIG_RC_OK) {
                            // A personal factor success is confirmed only when the flag is set and
                            // the status entry has the personal factor type. It also confirms one
                            // offline authentication reference.
                            if (this.isPersonalFactor && lfType == AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR) {
                                engine.getLocalFactorMain().getUtils().confirmPersonalFactorSuccess(actIdRecord, engine, engine.getLocalFactorMain().getLocalFactorIndexByAuthVector(lfType, actIdRecord.getSpid()), action);
                                /* Confirm offline one item as ML-OK item */
                                engine.confirmOffLineAuthReference(actIdRecord);

                                /* If iLink LF is active */
                                if (this.isIlinkLf) {
                                    // With iLink active, linkedIdRecord must not be null.
                                    // Integer.MIN_VALUE as the index means the linked record has
                                    // no matching local factor, so nothing is confirmed there.
                                    PeigLocalFactorIndex remoteIndex = engine.getLocalFactorMain().getLocalFactorIndexByAuthVector(engine.getActionInputRecord().getLfIndex(i), linkedIdRecord.getSpid());
                                    if (remoteIndex.getLocalFactorIndex() != Integer.MIN_VALUE) {
                                        /* Remote LF is valid */
                                        engine.getLocalFactorMain().getUtils().confirmPersonalFactorSuccess(linkedIdRecord, engine, remoteIndex, action);
                                        engine.confirmOffLineAuthReference(linkedIdRecord);
                                    }
                                }

                            }

                            if (this.isComfortFactor && lfType == AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR) {
                                engine.getLocalFactorMain().getUtils().confirmComfortFactorSuccess(actIdRecord, engine, action);

                                /* If iLink is active */
                                if (this.isIlinkLf) {
                                    // The remote comfort factor is confirmed only when the linked
                                    // record has a matching local factor index.
                                    PeigLocalFactorIndex remoteIndex = engine.getLocalFactorMain().getLocalFactorIndexByAuthVector(engine.getActionInputRecord().getLfIndex(i), linkedIdRecord.getSpid());
                                    if (remoteIndex.getLocalFactorIndex() != Integer.MIN_VALUE) {
                                        /* Remote LF is valid */
                                        engine.getLocalFactorMain().getUtils().confirmComfortFactorSuccess(linkedIdRecord, engine, action);
                                    }
                                }
                            }
                            break;
                        } else {
                            /* CASE NTD, AF, ... */
                            if (this.isPersonalFactor && !this.isIlinkLf) {
                                /* downgrade offline PF counter if PF was involved and failed */
                                engine.confirmOffLineAuthReferenceFailure(actIdRecord);
                            }

                            if (this.isComfortFactor && this.isIlinkLf) {
                                /* CF via iLink was not verified */
                                PeigLocalFactorIndex remoteIndex = engine.getLocalFactorMain().getLocalFactorIndexByAuthVector(engine.getActionInputRecord().getLfIndex(i), linkedIdRecord.getSpid());
                                if (remoteIndex.getLocalFactorIndex() != Integer.MIN_VALUE && lfStatus == PeigReturnCode.PEIG_RC_NTD && remoteIndex.getLocalFactorMethodAttribute() == PeigObjectParameter.POMP_USE_COMFORT_FACTOR) {
                                    PeigLocalFactorTemporaryBaseRecord tmpLf = engine.getLocalFactorMain().getTmpComfortFactorRecord();
                                    if (tmpLf.isConfirmed() && tmpLf.getLocalFactorTechnologyIndex() != LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID &&
                                            tmpLf.getLocalFactorTechnologyIndex() != LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FACE_ID) {
                                    }
                                }
                            }
                            break;  /* because we only needed status of LF */
                        }
                    }
                }
            }
        }

        /* Finish Comfortor */
        engine.getLocalFactorMain().getControl().finishAddTheComfortFactor(actIdRecord, engine);

        // With iLink active the same finishing call runs a second time for actIdRecord.
        if (this.isIlinkLf) {
            /* Finish Comfortor again when iLink LF is active */
            engine.getLocalFactorMain().getControl().finishAddTheComfortFactor(actIdRecord, engine);
        }
        // Communication is finished only when a response is supplied, so a null response skips
        // that step.
        if (response != null) {
            finishCommunication(engine, response);
        }
    }

    /**
     * Phase 1. LF verfication / init
     *
     * @param actIdRecord   ID record which is target of action
     * @param engine        PEIG Core engine
     * @param resetMultiUse clean the multi-use local factor buffer first
     * @throws Exception on failure
     */
    void verifyLocalFactorWithInit1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean resetMultiUse) throws Exception {
        /* Clean-up local factor buffer */
        if (resetMultiUse) {
            // Callers from verifyLocalFactor1 pass false. For old clients the buffer was already
            // cleaned there, and for newer clients it stays as it is.
            engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();
        }
        initMgmtObject(actIdRecord, engine);

        if (engine.getActionInputRecord() != null) {
            // A non-empty input record means the second part of init. An empty record starts
            // verification, with VERIFY_LF as the waiting method.
            if (!engine.getActionInputRecord().isClearEmpty()) {
                /* This is 2. part of initialization algorithm which stores actual LF record */
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);

                // The waiting control is built here only when both the primary and the secondary
                // output versions are below 8. Otherwise verifyLocalFactor1 builds it, with INIT
                // as the waiting method, if a factor is requested.
                if (engine.getPeigCore().getOutVersion() < 8 && engine.getPeigCore().getSecondaryOutVersion() < 8) {

                    /* Prepare additional waiting object to wait \AOK$id\-1 */
                    PeigCoreWaitControlRecord waitControl = new PeigCoreWaitControlRecord();
                    /* Waiting command = \AOK$id\-1 */
                    waitControl.setCommand(engine.getActionInputRecord().getActionWaitingCommand());

                    waitControl.setDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PAR_WAITING_DELAY));
                    waitControl.setWaitingRequest(true);
                    waitControl.setPersonalObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                    waitControl.setPersonalObjectMethod(PeigObjectMethod.POM_INIT);
                    engine.setWaitingControl(waitControl);

                } else {

                    verifyLocalFactor1(actIdRecord, engine, PeigObjectMethod.POM_INIT);

                }

            } else {
                /* This is 1. part of verification phase */

                verifyLocalFactor1(actIdRecord, engine, PeigObjectMethod.POM_VERIFY_LF);


            }
        }
        // The output object type is set on every path that returns normally, including after the
        // nested verification.
        engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);

    }

    /**
     * Phase 2. LF verfication / init
     *
     * @param actIdRecord ID record which is target of action
     * @param engine      PEIG Core engine
     * @throws Exception on failure
     */
    void verifyLocalFactorWithInit2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
        int xObjectIndex;

        // The INIT object index is passed on to createLocalFactor as found, even when it is
        // Integer.MAX_VALUE.
        xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);

        // When the central replica already holds a local factor, it is verified instead of
        // created. These verify paths return without the final object type step.
        if (this.isCentralReplica) {
            /* Check whether to verify central replica records */
            if (engine.getLocalFactorMain().getReplica().isReplicaLocalFactor(actIdRecord)) {
                // The personal factor takes precedence. When both flags are set, the comfort
                // factor is not checked on the replica path.
                if (this.isPersonalFactor) {
                    PeigReturnCode lfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(actIdRecord, engine, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, false, false);
                    this.statusLf = lfStatus;
                    engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);
                    if (lfStatus != PeigReturnCode.PEIG_RC_UNKNOWN) {
                        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, lfStatus);
                    }
                    return;
                }

                if (this.isComfortFactor) {
                    PeigReturnCode lfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(actIdRecord, engine, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, false, false);
                    // If the comfort factor is ALF, the personal factor is verified instead and
                    // marked as substituting the comfort factor. statusLf changes only in this
                    // fallback.
                    if (lfStatus == PeigReturnCode.PEIG_RC_ALF) {
                        // Confirm again PF (may be PF is ALF too)
                        lfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(actIdRecord, engine, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, false, false);
                        engine.getLocalFactorMain().getUtils().setPersonalFactorSubstitutesComfortFactor(true);   /* Substitutes CF */
                        this.statusLf = lfStatus;
                    }
                    engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);
                    if (lfStatus != PeigReturnCode.PEIG_RC_UNKNOWN) {
                        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, lfStatus);
                    }
                    return;
                }
            } else {
                /* Create the requested local factors via engine.getLocalFactorMain().getControl().createLocalFactor */
                if (this.isPersonalFactor) {
                    PeigLocalFactorIndex referenceAuthItem = engine.getLocalFactorMain().getControl().createLocalFactor(actIdRecord, engine, xObjectIndex, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR, PeigObjectParameter.POMP_NONE);
                    // statusLf holds the result of personal factor creation. Comfort factor
                    // creation never updates it.
                    this.statusLf = referenceAuthItem.getStatus();
                    // If personal factor creation fails, the method returns before any comfort
                    // factor is created. The object type is set first, because the final step is
                    // skipped on this return.
                    if (referenceAuthItem.getStatus() != PeigReturnCode.PEIG_RC_OK) {
                        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());
                        // Even faulty we must inform internal library which object is involved
                        engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                        return;
                    }
                    // A successful creation is reported as well, so the output carries one LF
                    // status for each factor created.
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());

                }

                if (this.isComfortFactor) {
                    PeigLocalFactorIndex referenceAuthItem = engine.getLocalFactorMain().getControl().createLocalFactor(actIdRecord, engine, xObjectIndex, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR, PeigObjectParameter.POMP_NONE);
                    // If comfort factor creation fails, the object type is set before returning,
                    // because the final step at the end of the method is skipped.
                    if (referenceAuthItem.getStatus() != PeigReturnCode.PEIG_RC_OK) {
                        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());
                        // Even faulty we must inform internal library which object is involved
                        engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                        return;
                    }
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());

                }
            }
        } else {
            /* Create the requested local factors via engine.getLocalFactorMain().getControl().createLocalFactor */
            if (this.isPersonalFactor) {
                // Without a central replica, factors are always created, never verified. Personal
                // factor creation sets statusLf.
                PeigLocalFactorIndex referenceAuthItem = engine.getLocalFactorMain().getControl().createLocalFactor(actIdRecord, engine, xObjectIndex, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR, PeigObjectParameter.POMP_NONE);
                this.statusLf = referenceAuthItem.getStatus();
                // A failed personal factor stops the method before comfort factor creation. The
                // object type is still set so the output names the object involved.
                if (referenceAuthItem.getStatus() != PeigReturnCode.PEIG_RC_OK) {
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());
                    // Even faulty we must inform internal library which object is involved
                    engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                    return;
                }
                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());

            }

            if (this.isComfortFactor) {
                PeigLocalFactorIndex referenceAuthItem = engine.getLocalFactorMain().getControl().createLocalFactor(actIdRecord, engine, xObjectIndex, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR, PeigObjectParameter.POMP_NONE);
                // If comfort factor creation fails, its status is reported and the object type is
                // set before returning. statusLf keeps the personal factor result.
                if (referenceAuthItem.getStatus() != PeigReturnCode.PEIG_RC_OK) {
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());
                    // Even faulty we must inform internal library which object is involved
                    engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                    return;
                }
                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());

            }
        }
        // Inform internal library which object is involved
        engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);

    }

}
