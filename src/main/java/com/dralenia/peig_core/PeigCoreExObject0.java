/*
 * Serves the type-0 PEIG management object for one engine: two-phase local factor (personal and
 * comfort) verification and initialization, identity and replica links to other AIMs, fix-code and
 * off-line OTP output, AIM removal, profile settings, shared-secret refresh and PEIG map exchange
 * with the home AIM and its replicas. Work that involves another AIM builds a fresh PeigCore,
 * hands it a list of action records through secondaryAimCommunication and copies chosen reply
 * parameters into this engine's output. Phase-1 handlers store the requested factors in
 * isPersonalFactor and isComfortFactor and register a postponed object and a waiting control, so
 * the phase-2 and finish handlers, called later on the same instance, act on those flags. Most
 * handlers first find or append the type-0 extension object on the identity record and pass it to
 * updateLf before acting.
 */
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
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.exception.NetworkOperationException;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigReplicaSynchronization;
import com.dralenia.peig_core.enums.WaitMessage;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.peig_core.local_factor.PeigLocalFactorProviderRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorSecretArchiveRecord;
import com.dralenia.tools.Arrays;
import com.dralenia.util.encoding.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Class handle main Management object operations (objectType = 0)<br>
 *
 *  Class to process PEIG management actions
 *
 * Handlers for the type-0 PEIG management object: enabling local input, the fix-code exchange with
 * a secondary AIM, off-line login codes and AIM removal.
 *
 * Handlers for PEIG management operations: local factor recovery with init, SMS proofing,
 * scheduled personal factor verification and profile synchronization.
 *
 * PEIG management extended object: applies offline OTP and login settings to an identity record,
 * checks action methods, manages the local factor sync and home aim flags, and collects home peig
 * map results.
 *
 * This holds per-engine synchronisation state for PEIG management object 0, namely the central
 * replica flags, the remote AIM request flag and the collected redundant home AIMs.
 */
public class PeigCoreExObject0 { // NOSONAR

    /**
     * -1 is the unknown value, kept apart from the QR value 0 and the USB value 1;
     * LL_IDENTIFIER_USB is the text form that goes with the USB value.
     */
    static final int LL_COMM_UNKNOWN = -1;
    static final int LL_COMM_QR = 0;
    static final int LL_COMM_USB = 1;
    static final String LL_IDENTIFIER_USB = "USB";

    /**
     * True if personal factor should be used
     */
    protected boolean isPersonalFactor = false;
    /**
     * True if comfort factor should be used
     */
    protected boolean isComfortFactor = false;
    /**
     * Changed only through setLfSyncIsComfirmed and resetLfSyncIsComfirmed and read through
     * isLfSyncComfirmed; nothing else in this class writes it.
     */
    protected boolean isLfSyncComfirmed = false;
    /**
     * True if locked status is set
     */
    private boolean isLfTimeLockActive = false;
    /**
     * True if local factor verification follows its initialization
     */
    protected boolean isAutoVerifyLocalFactorInit = false;
    /**
     * Value assigned to central replica, redundant home AIM after init LR-F-
     */
    private boolean isCentralReplica = false;
    /**
     * True if identity-link local factor initialization enabled
     *
     * Centrl replica, redundant home AIM is waiting for init LR-F-
     */
    private boolean isIlinkInitLF = false;
    /**
     * Local factor status of the secondary AIM
     */
    private PeigReturnCode secondaryLfStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
    /**
     * True if AIM request is sent
     *
     * This is set by getRemoteAimList when a REMOTE_AIM parameter is present.
     */
    private boolean isAimRequest = false;
    /**
     * Object local link
     *
     * Passed to every updateLf call made here.
     */
    protected PeigCoreExObject0LocalLink localLink;
    /**
     * Identity record of the linked AIM
     */
    private PeigCoreIdRecord remoteIdRecord;

    /**
     * The local link receives a back reference to this instance at construction, so it exists
     * before any handler below hands it to updateLf.
     */
    public PeigCoreExObject0() {
        this.localLink = new PeigCoreExObject0LocalLink(this);
    }


    /**
     * True if identity-link uses a local factor
     */
    private boolean isIlinkLf = false;
    /**
     * True if transaction is confirmed by user
     */
    private boolean isTransactionConfirmed = false;
    /**
     * Local factor status
     */
    private PeigReturnCode statusLf = PeigReturnCode.PEIG_RC_UNKNOWN;

    /**
     * Written by doSmsProofing1 only when the input carries POMP_SMS_RECEIVER_PHONE_NUMBER;
     * otherwise it keeps its earlier value (null at first), and doSmsProofing2 passes it unchanged
     * to sendSms.
     */
    private String smsReceiverPhoneNumber = null;
    /**
     * Appended to by doRedundantHomeAimListUpdate and never cleared in this class, so it can hold
     * repeated entries across calls; doRedundantHomeAimRefresh reads it from the secondary core's
     * instance and drops duplicates there.
     */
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
        // Set when the input asks to finish a personal factor initialization; together with
        // POMP_USE_PERSONAL_FACTOR it sends this call straight into verifyLocalFactorWithInit1
        // instead of the verify path.
        boolean isUnifinishedInifLf = false;

        // For output versions below 8 the factor buffer is cleared first; only a direct SP init is
        // handled in that branch, and any other request falls through to the common algorithm
        // below.
        if (engine.getPeigCore().getOutVersion() < 8) {

            /* ------------------ Algorithm for clients below version 8 --------------------- */
            engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();

            // In a direct init only a personal factor request is served: an existing personal
            // factor is initialized, a missing one yields ALF, and a request without the personal
            // factor flag ends in the unsupported-feature exception.
            if (engine.getPeigCore().wasDirectInit()) {
                /* This means we have direct SP'id request without any initiation */
                if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
                    // The flag is reset before reading the input, so a value left by an earlier
                    // call on this instance cannot select the personal factor path.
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
                        // verifyLocalFactorWithInit1 may call back into this method and change the
                        // engine method; assigning POM_INIT after it returns makes INIT the
                        // engine's current method whatever was set inside.
                        engine.setoMethod(PeigObjectMethod.POM_INIT);    // IMPORTANT !!!!! - end point for PeigCore is method INIT

                    } else {
                        /* Set status = ALF */
                        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_ALF);
                    }

                    // This branch returns without creating the VERIFY_LF object or a waiting
                    // control; phase 1 ends here.
                    return;
                } else {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
            }
        }

        /* ------------------ Common algorithm --------------------*/

        if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
            // Same reset as in the branch for versions below 8: only the first input record's
            // flags decide whether the direct init shortcut is taken.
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

        // Both flags are needed for the shortcut; a request with only POMP_USE_PERSONAL_FACTOR
        // goes on to the normal verify path below.
        if (this.isPersonalFactor && isUnifinishedInifLf) {
            /* This means client requests direct SP'id init ... hence it does not have to be seperated */
            if (engine.getLocalFactorMain().isPersonalFactor()) {
                /* We can start simpleActionVerifyLocalFactorWithInit */
                verifyLocalFactorWithInit1(actIdRecord, engine, false);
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
        // findExtObject returns Integer.MAX_VALUE when no matching object exists; an empty record
        // with a type-0 profile is then appended and searched again, so xObjectIndex points at the
        // new entry.
        if (xObjectIndex == Integer.MAX_VALUE) {
            /* Create new object and append to PeigCoreRecord actIDRecord */
            final PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            final PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            actIdRecord.addExObjectRecord(extData, extProf);
            // The second search uses the same type and method as the first, so a successful append
            // gives a real index here.
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
        }

        /* Check local factors, compare secret profile and local storage and update and set actual storage version */
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord,
                engine,
                actIdRecord.getExtObjectRecord(xObjectIndex),
                engine.getAllActionInputRecords(),
                this.localLink);

        // After updateLf the flags are read again from every input record, not only the first; a
        // flag present in any record counts. A null input record skips this whole block, and an
        // empty one ends with status NTD.
        if (engine.getActionInputRecord() != null) {
            if (!engine.getActionInputRecord().isClearEmpty()) {
                /* Check requested factors */
                this.isPersonalFactor = false;
                this.isComfortFactor = false;

                if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
                    // Example: two input records, the first carrying POMP_USE_PERSONAL_FACTOR and
                    // the second POMP_USE_COMFORT_FACTOR, leave both flags true after this loop.
                    for (PeigCoreActionRecord inputRecord : engine.getAllActionInputRecords()) {

                        if (inputRecord.isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR)) {
                            this.isPersonalFactor = true;
                        }

                        if (inputRecord.isActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR)) {
                            this.isComfortFactor = true;
                        }

                        /* Generic transaction */
                        if (inputRecord.isActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE) && !isTransactionConfirmed) {
                            // The generic transaction prompt runs only while
                            // isTransactionConfirmed is false; identityLink sets it after its own
                            // prompt, so the user is not asked twice in one identity link. The
                            // message stays empty when the parameter has no character value.
                            String message = "";
                            if (inputRecord.getCharActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE) != null) {
                                message = inputRecord.getStringActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE);
                            }

                            /* Start generic communication */
                            if (!engine.getPeigCore().getIO().confirmGenericTransaction(engine.getSpid(), message)) {
                                /* User did not confirm the transaction, do not perform authentication */
                                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_NAU);

                                // A refused transaction writes NAU to the output, sets the engine
                                // status to OK and clears both flags, so verifyLocalFactor2 finds
                                // nothing to verify and no waiting control is set.
                                engine.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
                                /* We finish actions in VERIFY_LF if nothing else should be happening*/
                                this.isPersonalFactor = false;
                                this.isComfortFactor = false;
                                return;

                            } else {
                                // A confirmed transaction writes AU; if the input asked for no
                                // factor, there is nothing left to wait for and phase 1 ends with
                                // status OK.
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

                // xObjectIndex is still MAX_VALUE only if the append above did not produce a
                // findable object.
                if (xObjectIndex == Integer.MAX_VALUE) {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

                // With a factor requested, the postponed object and the waiting control both name
                // type 0 and waitingMethod, so the awaited reply is routed back to this object;
                // waitingMethod is VERIFY_LF for a plain verify and INIT when called from the init
                // handlers.
                if (this.isPersonalFactor || this.isComfortFactor) {
                    /* Refer object and method to PeigCore so other object does not have to use CX_AOK if possible */
                    engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, waitingMethod);

                    /* Prepare additional waiting object to wait \AOK$id\-1 */
                    PeigCoreWaitControlRecord waitControl = new PeigCoreWaitControlRecord();
                    /* Waiting command = \AOK$id\-1 */
                    waitControl.setCommand(engine.getActionInputRecord().getActionWaitingCommand());

                    // The wait command and the delay both come from the current input record; a
                    // missing PO_PAR_WAITING_DELAY yields whatever getIntegerActionParameter
                    // returns for an absent parameter.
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
        // Phase 2 depends on the VERIFY_LF object that phase 1 found or created; without it the
        // unsupported-feature exception is thrown.
        int xObjectIndex;
        xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
        if (xObjectIndex != Integer.MAX_VALUE) {
            PeigReturnCode lfStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
            // Personal factor is verified before comfort factor, and when both flags are set the
            // comfort result overwrites lfStatus. Example: personal OK, comfort ALF, so only ALF
            // reaches the output.
            if (this.isPersonalFactor) {
                lfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(actIdRecord, engine, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, false, false);
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF);
            }

            if (this.isComfortFactor) {
                lfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(actIdRecord, engine, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, false, false);
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF);
            }
            // UNKNOWN remains only when neither flag was set, and then no PO_PROF_LF_STATUS is
            // added.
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
        // The loop walks the parameters of the first input record by position; isActionParameter
        // with an index tests whether the parameter at that position is a PO_PROF_LF_STATUS entry.
        if (engine.getActionInputRecord() != null) {
            if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_STATUS)) {
                /* Iterate over all PO_PROF_LF_STATUS and search for OK */
                for (int i = 0; i < engine.getActionInputRecord().getParameters().size(); i++) {
                    if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_STATUS, i)) {
                        // The status and the local factor type are read from the same position i,
                        // so each status is paired with the factor it reports on.
                        PeigReturnCode lfStatus = engine.getActionInputRecord().getLfStatus(i);
                        AuthVectorType lfType = engine.getActionInputRecord().getLfIndex(i);

                        /* If any local factor status is OK - it is confirmed LF */
                        if (lfStatus == PeigReturnCode.PEIG_RC_OK) {
                            // A personal factor is confirmed only when it was requested and the OK
                            // entry is of personal factor type; the off-line reference of the
                            // actual record is confirmed with it.
                            if (this.isPersonalFactor && lfType == AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR) {
                                engine.getLocalFactorMain().getUtils().confirmPersonalFactorSuccess(actIdRecord, engine, engine.getLocalFactorMain().getLocalFactorIndexByAuthVector(lfType, actIdRecord.getSpid()), action);
                                /* Confirm offline one item as ML-OK item */
                                engine.confirmOffLineAuthReference(actIdRecord);

                                /* If iLink LF is active */
                                if (this.isIlinkLf) {
                                    // With an identity link active, the same factor type is looked
                                    // up under the linked record's SPID; Integer.MIN_VALUE means
                                    // the linked AIM holds no such factor and nothing is confirmed
                                    // there.
                                    PeigLocalFactorIndex remoteIndex = engine.getLocalFactorMain().getLocalFactorIndexByAuthVector(engine.getActionInputRecord().getLfIndex(i), linkedIdRecord.getSpid());
                                    if (remoteIndex.getLocalFactorIndex() != Integer.MIN_VALUE) {
                                        /* Remote LF is valid */
                                        engine.getLocalFactorMain().getUtils().confirmPersonalFactorSuccess(linkedIdRecord, engine, remoteIndex, action);
                                        engine.confirmOffLineAuthReference(linkedIdRecord);
                                    }
                                }

                            }

                            // The comfort factor is confirmed on the actual record and, when the
                            // linked AIM holds a matching factor, on the linked record too; unlike
                            // the personal factor, no off-line reference is confirmed here.
                            if (this.isComfortFactor && lfType == AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR) {
                                engine.getLocalFactorMain().getUtils().confirmComfortFactorSuccess(actIdRecord, engine, action);

                                /* If iLink is active */
                                if (this.isIlinkLf) {
                                    PeigLocalFactorIndex remoteIndex = engine.getLocalFactorMain().getLocalFactorIndexByAuthVector(engine.getActionInputRecord().getLfIndex(i), linkedIdRecord.getSpid());
                                    if (remoteIndex.getLocalFactorIndex() != Integer.MIN_VALUE) {
                                        /* Remote LF is valid */
                                        engine.getLocalFactorMain().getUtils().confirmComfortFactorSuccess(linkedIdRecord, engine, action);
                                    }
                                }
                            }
                            // Both the OK branch and the other branch end with break, so only the
                            // first PO_PROF_LF_STATUS parameter of the record is evaluated.
                            // Example: statuses NTD then OK leave the loop after NTD.
                            break;
                        } else {
                            /* CASE NTD, AF, ... */
                            if (this.isPersonalFactor && !this.isIlinkLf) {
                                /* downgrade offline PF counter if PF was involved and failed */
                                engine.confirmOffLineAuthReferenceFailure(actIdRecord);
                            }

                            // In the non-OK case, a personal factor verified without identity link
                            // had its off-line reference failure recorded just above; this comfort
                            // factor check needs an identity link, an NTD status and a linked
                            // index whose method attribute is the comfort factor.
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

        // With iLink active the same finishing call runs a second time for linkedIdRecord.
        if (this.isIlinkLf) {
            /* Finish Comfortor again when iLink LF is active */
            engine.getLocalFactorMain().getControl().finishAddTheComfortFactor(linkedIdRecord, engine);
        }
        // Callers from identityLink and identityLinkEnd pass null and keep the waiting state;
        // finishInitLf passes the response so finishCommunication can end the wait.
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
            // identityLink passes true to clear the multi-use buffer, while the calls made from
            // verifyLocalFactor1 pass false and keep its content.
            engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();
        }
        // initMgmtObject sets the factor flags from the input and applies profile settings before
        // the branch below decides between init and verify.
        initMgmtObject(actIdRecord, engine);

        // A null input record skips both branches, so only the output object type is set.
        if (engine.getActionInputRecord() != null) {
            // A non-empty input is the second part of an init: the postponed object is registered
            // for INIT, and either a waiting control is built directly (both output versions below
            // 8) or verifyLocalFactor1 builds one with POM_INIT.
            if (!engine.getActionInputRecord().isClearEmpty()) {
                /* This is 2. part of initialization algorithm which stores actual LF record */
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);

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

                    // With either output version at 8 or above, verifyLocalFactor1 repeats the
                    // flag scan and sets up the waiting control under POM_INIT.
                    verifyLocalFactor1(actIdRecord, engine, PeigObjectMethod.POM_INIT);

                }

            } else {
                /* This is 1. part of verification phase */

                verifyLocalFactor1(actIdRecord, engine, PeigObjectMethod.POM_VERIFY_LF);


            }
        }
        // The output object type is set on every path, so the caller always learns that object 0
        // handled the request.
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

        // The INIT object index may still be MAX_VALUE; it is passed unchanged to
        // createLocalFactor.
        xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);

        // isCentralReplica is set by evalSyncPeigMaps or setCentralReplica; when the replica
        // already holds local factor records for this identity they are verified, otherwise new
        // factors are created.
        if (this.isCentralReplica) {
            /* Check whether to verify central replica records */
            if (engine.getLocalFactorMain().getReplica().isReplicaLocalFactor(actIdRecord)) {
                // The personal factor branch returns right away, so in the replica case a comfort
                // factor requested with it is not handled in the same call; statusLf keeps the
                // result for finishInitLf.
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
                    // A comfort factor answered with ALF is replaced by a personal factor
                    // verification and the substitute flag is set. Example: comfort ALF, personal
                    // OK, so OK is reported and stored in statusLf.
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
                    // The personal factor is created first; a non-OK status is reported and the
                    // method returns before the comfort factor is attempted. statusLf records the
                    // personal result only.
                    PeigLocalFactorIndex referenceAuthItem = engine.getLocalFactorMain().getControl().createLocalFactor(actIdRecord, engine, xObjectIndex, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR, PeigObjectParameter.POMP_NONE);
                    this.statusLf = referenceAuthItem.getStatus();
                    if (referenceAuthItem.getStatus() != PeigReturnCode.PEIG_RC_OK) {
                        engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());
                        // Even faulty we must inform internal library which object is involved
                        engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                        return;
                    }
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, referenceAuthItem.getStatus());

                }

                // The comfort factor result is reported but not stored in statusLf, so
                // finishInitLf acts on the personal result alone.
                if (this.isComfortFactor) {
                    PeigLocalFactorIndex referenceAuthItem = engine.getLocalFactorMain().getControl().createLocalFactor(actIdRecord, engine, xObjectIndex, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, AuthVectorType.AUTH_VECTOR_ITEM_COMFORT_FACTOR, PeigObjectParameter.POMP_NONE);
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
                // Without a central replica the factors are always created, in the same order and
                // with the same early return on a non-OK status as the replica branch that has no
                // records.
                PeigLocalFactorIndex referenceAuthItem = engine.getLocalFactorMain().getControl().createLocalFactor(actIdRecord, engine, xObjectIndex, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR, PeigObjectParameter.POMP_NONE);
                this.statusLf = referenceAuthItem.getStatus();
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

    
    /**
     * Finishes initialisation of local factor
     * @param actIdRecord Target identity record
     * @param engine PEIG engine
     * @param r3Response PEIG response
     * @throws Exception 
     */
    void finishInitLf(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, ADUCIDresponse r3Response) throws Exception
    {
        // Only during a primary local factor revocation, set by recoverLocalFactorWithInit1, with
        // the stored personal factor init status OK and a replica AIM SPID known, is the personal
        // factor also created for the home AIM.
        if (engine.getLocalFactorMain().isPrimaryLfRevocation())
        {
            if (statusLf == PeigReturnCode.PEIG_RC_OK)
            {
                PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
                if (engine.getLocalFactorMain().getReplicaAimSpid() != null)
                    engine.getLocalFactorMain().getControl().createLocalFactorHome(actIdRecord, engine, AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR);
            }
        }
        
        // After an automatic verify following init, the verify finishing runs with remoteIdRecord
        // left by an earlier identityLink (null if none) and the response; otherwise only
        // finishCommunication handles the response.
        if (isAutoVerifyLocalFactorInit)
        {
            finishVerifyLocalFactor(actIdRecord, engine, remoteIdRecord, r3Response, PeigObjectParameter.POMP_NONE);
        }
        else
        {
            finishCommunication(engine, r3Response);
        }        
    }

    
    
    /**
     * Finishes communication with AIM
     * @param engine PEIG engine
     * @param r3Response PEIG response
     * @throws Exception
     */
    private void finishCommunication(
            PeigCoreEngine engine, 
            ADUCIDresponse r3Response) throws Exception
    {
        PeigReturnCode returnCode;
        
        // The response's SP status is converted to a PEIG code; only OK ends the waiting request
        // and sets the engine status to OK, and any other code leaves the engine state unchanged.
        returnCode = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getXuwr().getStatusSp());
        if (returnCode == PeigReturnCode.PEIG_RC_OK)
        {
            engine.getWaitingControl().setWaitingRequest(false);
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        }
    }

    
    /**
     * Identity-link
     * @param actIdRecord Target identity record
     * @param engine PEIG engine
     * @throws Exception 
     */
    void identityLink(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        PeigCore peig;
        PeigCoreAimIdRecord targetAim;
        List<PeigCoreAimIdRecord> remoteAims;
        int xObjectIndex;
        PeigCoreActionRecord returnParam;
        String message = "";
        char[] messageData = null;
        List<PeigCoreActionRecord> sync;
        boolean isLocked;
        char[] selectedAim;
        PeigLocalFactorIndex lf = null;

        int localFactor;
        AuthVectorType vectorIndexType;
        
        // getRemoteAimList also sets isAimRequest when the input names remote AIMs, and returns
        // null after setting status SCE when the home AIM cannot be reached.
        remoteAims = getRemoteAimList(actIdRecord, engine);
        
        // clean LF multiuse buffer
        engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();
        
        // Both flags are only ever switched on here, so factors set by an earlier call on this
        // instance stay requested.
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR))
            isPersonalFactor = true;
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR))
            isComfortFactor = true;
        
        // No usable AIM: USSP when the input asked for remote AIMs, NTD otherwise; the method
        // stops before any local factor work.
        if (remoteAims == null || remoteAims.isEmpty())
        {
            if (isAimRequest)
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
            else
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
            
            return;
        }

        // targetAim carries the SPID and URL of the AIM chosen below; for an AIM already known
        // locally the list entry may carry no URL, and the stored record's URL is used later
        // instead.
        targetAim = new PeigCoreAimIdRecord();
        // With a message, one AIM needs only a yes/no confirmation, while several AIMs let the
        // user pick one; isTransactionConfirmed then keeps verifyLocalFactor1 from prompting
        // again.
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE))
        {
            if (engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE) != null)
                message = engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE);
            // Binary message data, when present, is sent to the other AIM instead of the text
            // message.
            if (engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE_DATA) != null)
                messageData = engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE_DATA);            
            if (remoteAims.size() == 1)
            {
                if (!engine.getPeigCore().getIO().confirmGenericTransaction(actIdRecord.getSpid(), message))
                {
                    engine.setStatusPeig(PeigReturnCode.PEIG_RC_NAU);
                    return;
                }
                else
                {   
                    targetAim.setSpid(remoteAims.get(0).getSpid());
                    targetAim.setAimUrl(remoteAims.get(0).getAimUrl());
                    isTransactionConfirmed = true;
                }
            }
            else
            {
                // The selection returns the chosen SPID or null on refusal; the URL is copied from
                // the list entry with an equal SPID, and the last equal entry wins if several
                // match.
                if ((selectedAim = engine.getPeigCore().getIO().confirmGenericTransactionWithSelection(actIdRecord.getSpid(), message, remoteAims)) == null)
                {
                    engine.setStatusPeig(PeigReturnCode.PEIG_RC_NAU);
                    return;
                }
                else
                {
                    targetAim.setSpid(selectedAim);

                    for (PeigCoreAimIdRecord item: remoteAims)
                    {
                        if (Arrays.areEqual(item.getSpid(), selectedAim))
                            targetAim.setAimUrl(item.getAimUrl());
                    }

                    isTransactionConfirmed = true;
                }
            }
        }
        else
        {
            // Without a message only a single remote AIM can be used silently; several AIMs end
            // with NTD because no choice can be made.
            if (remoteAims.size() == 1)
            {
                targetAim.setSpid(remoteAims.get(0).getSpid());
                targetAim.setAimUrl(remoteAims.get(0).getAimUrl());
            }
            else
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
                return;
            }
        }

        // A null result means the target AIM is not yet known locally; that selects communication
        // mode 2 with the target URL later, instead of mode 0 with the stored record.
        remoteIdRecord = engine.getPeigCore().getMemory().findRecord(targetAim.getSpid(), engine.getIndex());

        // The object is looked up on the engine's active record; when missing it is appended to
        // actIdRecord and looked up again under POM_INIT.
        xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, engine.getActIdRecord());
        if (xObjectIndex == Integer.MAX_VALUE)
        {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            actIdRecord.addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, engine.getActIdRecord());
        }

        // isIlinkLf makes finishVerifyLocalFactor also confirm factors on the linked record and
        // finish the comfort factor for it.
        if (isPersonalFactor || isComfortFactor)
            isIlinkLf = true;

        if (remoteIdRecord != null)
        {
            // A known target whose record status is not ON cannot be linked, giving USSP.
            if (remoteIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON)
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
                return;
            }
        }
        
        lf = null;
        // The personal factor is looked up under the actual SPID first and, if absent there, under
        // the target AIM's SPID; Integer.MIN_VALUE means neither holds one and no lock check is
        // made.
        if (isPersonalFactor)
        {
            lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, actIdRecord.getSpid());
            if (lf.getLocalFactorIndex() == Integer.MIN_VALUE && remoteIdRecord != null)
            {
                lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, remoteIdRecord.getSpid());
            }

            if (lf.getLocalFactorIndex() == Integer.MIN_VALUE)
            {
                // no any local factor for given identity
            }
            else
            {
                // check LF lock status
                localFactor = lf.getLocalFactorIndex();
                vectorIndexType = lf.getAuthVectorItem();
                
                // primary or secondary verification
                if (getLocalLink().getAction() == PeigObjectParameter.POMP_PRIMARY_VERIFICATION || getLocalLink().getAction() == PeigObjectParameter.POMP_SECONDARY_VERIFICATION)
                {
                    // A primary or secondary verification action of the local link checks only the
                    // actual record's lock; any other action checks both AIMs together through
                    // isLfLockedDual, passing null when the target is not yet known.
                    isLocked = engine.getLocalFactorMain().getControl().isLfLocked(actIdRecord, localFactor, false);
                }
                else
                {
                    if (remoteIdRecord == null)
                        isLocked = engine.getLocalFactorMain().isLfLockedDual(actIdRecord.getSpid(), null, localFactor);
                    else
                        isLocked = engine.getLocalFactorMain().isLfLockedDual(actIdRecord.getSpid(), remoteIdRecord.getSpid(), localFactor);
                }

                // A locked factor is shown to the user, marked locked with its reference id and
                // latches isLfTimeLockActive, which stops the link before any remote
                // communication.
                if (isLocked)
                {
                    if (remoteIdRecord == null)
                        engine.getLocalFactorMain().displayLfIsLocked(actIdRecord.getSpid(), localFactor);
                    else
                        engine.getLocalFactorMain().displayLfIsLocked(actIdRecord.getSpid(), remoteIdRecord.getSpid(), localFactor);
                    engine.getLocalFactorMain().getControl().setLfIsLocked(actIdRecord, engine, vectorIndexType, engine.getLocalFactorMain().getReferenceId(localFactor, actIdRecord.getSpid(), true));
                    isLfTimeLockActive = true;
                }
            }
        }
        
        if (isComfortFactor)
        {
            // Comfort factor lookup and lock check follow the personal factor steps, but the lock
            // display always uses only the actual SPID; lf keeps the comfort result when both
            // factors are requested.
            lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, actIdRecord.getSpid());
            if (lf.getLocalFactorIndex() == Integer.MIN_VALUE && remoteIdRecord != null)
            {
                lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, remoteIdRecord.getSpid());
            }

            if (lf.getLocalFactorIndex() == Integer.MIN_VALUE)
            {
                // no any local factor for given identity
            }
            else
            {
                // check LF lock status
                localFactor = lf.getLocalFactorIndex();
                vectorIndexType = lf.getAuthVectorItem();
                // primary or secondary verification
                if (getLocalLink().getAction() == PeigObjectParameter.POMP_PRIMARY_VERIFICATION || getLocalLink().getAction() == PeigObjectParameter.POMP_SECONDARY_VERIFICATION)
                {
                    isLocked = engine.getLocalFactorMain().getControl().isLfLocked(actIdRecord, localFactor, false);
                }
                else
                {
                    if (remoteIdRecord == null)
                        isLocked = engine.getLocalFactorMain().isLfLockedDual(actIdRecord.getSpid(), null, localFactor);
                    else
                        isLocked = engine.getLocalFactorMain().isLfLockedDual(actIdRecord.getSpid(), remoteIdRecord.getSpid(), localFactor);
                }

                if (isLocked)
                {
                    engine.getLocalFactorMain().displayLfIsLocked(actIdRecord.getSpid(), localFactor);
                    engine.getLocalFactorMain().getControl().setLfIsLocked(actIdRecord, engine, vectorIndexType, engine.getLocalFactorMain().getReferenceId(localFactor, actIdRecord.getSpid(), true));
                    isLfTimeLockActive = true;
                }
            }
        }
        
        // suspended personal/comfort factor method
        if (isLfTimeLockActive)
        {
            // With a lock on either factor, LLF is reported as both the local and the secondary
            // status and the link ends without contacting the target AIM.
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_LLF);
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_SECONDARY_LF_STATUS, PeigReturnCode.PEIG_RC_LLF);
            return;
        }
        
        // The local factor data are refreshed and then updated against the type-0 object found
        // above, before any init decision reads them.
        engine.getPeigCore().doUpdateLocalFactor(actIdRecord);        
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
                
        // For the WITH_INIT variants carrying a factor flag, init phase 1 runs with a cleared
        // buffer when no factor index was found or the factor record lacks a personal factor entry
        // for this SPID, and setIlinkInitLF records it.
        if (engine.getActionInputRecord() != null && engine.getActionInputRecord().isClearEmpty() == false)
        {
            if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR) || engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR))
            {
                if (engine.getActionInputRecord().getAction() == PeigObjectMethod.POM_IDENTITY_LINK_WITH_INIT ||
                    engine.getActionInputRecord().getAction() == PeigObjectMethod.POM_ONE_TIME_LINK_WITH_INIT)
                {
                    if (lf.getLocalFactorIndex() == Integer.MIN_VALUE ||
                        engine.getLocalFactorMain().getCurrentLfRecord().get(lf.getLocalFactorIndex()).getSpRecordBySpid(actIdRecord.getSpid(), AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR) == null)
                    {
                        verifyLocalFactorWithInit1(actIdRecord, engine, true);
                        setIlinkInitLF(true);
                    }
                }
            }
        }

        // A second core on the same index, environment and sender carries the exchange with the
        // target AIM; its engine state stays separate from this one.
        peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(), engine.getPeigCore().getR5Sender());
        returnParam = new PeigCoreActionRecord();
        returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        // change type of method for second engine
        switch (engine.getoMethod())
        {
            // The WITH_INIT variants are sent as their plain method, since the init part was
            // handled above; any other engine method ends in the unsupported-feature exception.
            case POM_DELETE_IDENTITY_LINK:
                returnParam.setAction(PeigObjectMethod.POM_DELETE_IDENTITY_LINK);
                break;
            case POM_IDENTITY_LINK:
            case POM_IDENTITY_LINK_WITH_INIT:
                returnParam.setAction(PeigObjectMethod.POM_IDENTITY_LINK);
                break;
            case POM_ONE_TIME_LINK:
            case POM_ONE_TIME_LINK_WITH_INIT:
                returnParam.setAction(PeigObjectMethod.POM_ONE_TIME_LINK);
                break;                         
            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        // The target AIM id parameter carries this AIM's SPID so the other side knows which AIM
        // links to it, followed by either the text message or the binary message data.
        returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, actIdRecord.getSpid());
        if (messageData == null)
            returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_LINKED_ID_MESSAGE, message);
        else
            returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_LINKED_ID_MESSAGE_DATA, messageData);
        sync = new ArrayList<>();
        sync.add(returnParam);

        // The secondary engine gets the same type and mapped method as the request record, so its
        // own handlers process the link on its side.
        peig.getEngine().setoType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        switch (engine.getoMethod())
        {
            case POM_DELETE_IDENTITY_LINK:
                peig.getEngine().setoMethod(PeigObjectMethod.POM_DELETE_IDENTITY_LINK); 
                break;
            case POM_IDENTITY_LINK:
            case POM_IDENTITY_LINK_WITH_INIT:
                peig.getEngine().setoMethod(PeigObjectMethod.POM_IDENTITY_LINK);
                break;
            case POM_ONE_TIME_LINK:
            case POM_ONE_TIME_LINK_WITH_INIT:
                peig.getEngine().setoMethod(PeigObjectMethod.POM_ONE_TIME_LINK);
                break;                         
            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        // The factor flags are copied into the secondary engine's object-0 instance so its
        // handlers verify the same factors there.
        peig.getEngine().getExtObject0().isPersonalFactor = isPersonalFactor;
        peig.getEngine().getExtObject0().isComfortFactor = isComfortFactor;
        // All SPIDs already gathered by this engine are passed on so the secondary exchange can
        // carry them.
        for (char[] item: engine.getSxSpid())
        {
            peig.getEngine().addSxSpid(item);
        }
        try
        {
            // An unknown target is reached by its URL in mode 2; a known one in mode 0 with the
            // stored URL and SPID.
            if (remoteIdRecord == null)
                peig.secondaryAimCommunication(peig.getEngine(), targetAim.getAimUrl(), targetAim.getSpid(), sync, 2, true, false, false);
            else
                peig.secondaryAimCommunication(peig.getEngine(), remoteIdRecord.getAimUrl(), remoteIdRecord.getSpid(), sync, 0, true, false, false);
        }
        catch (Exception ex)
        {
            // A secondary communication error is recognized only by this exact message text and
            // becomes SCE; every other exception propagates to the caller.
            if ("PEIG Core - secondary communication error ".equals(ex.getMessage()))
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                return;
            }
            else
                throw ex;
        }
        
        // The SPID reached by the secondary exchange is added even when its status turns out not
        // OK.
        engine.addSxSpid(peig.getEngine().getSecSpid());
        // Any non-OK status of the secondary engine becomes this engine's status and ends the
        // link.
        if (peig.getEngine().getStatusPeig() != PeigReturnCode.PEIG_RC_OK)
        {
            engine.setStatusPeig(peig.getEngine().getStatusPeig());
            return;
        }

        // From reply records with action UPDATE_PEIG_MAP the output takes that action and copies
        // of five parameters: reference AIM SPID, IL PID, user reference id, one-time id and
        // signature; each copy is a new parameter object with all four value fields.
        for (PeigCoreActionRecord record : peig.getEngine().getAllActionInputRecords())
        {
            if (record.getAction() == PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP)
            {
                engine.getActionOutputRecord().setAction(PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP);
                List<PeigCoreActionParameter> parameters = record.getParameters();
                for (int i = 0; i < parameters.size(); i++)
                {
                    if (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_REFERENCE_AIM_SPID ||
                        parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_IL_PID ||
                        parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_USER_REFERENCE_ID ||
                        parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_USER_ONE_TIME_ID ||
                        parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_SIGNATURE)
                    {
                        PeigCoreActionParameter parameter = new PeigCoreActionParameter();
                        parameter.setParameterName(parameters.get(i).getParameterName());
                        parameter.setByteParameterValue(parameters.get(i).getByteParameterValue());
                        parameter.setByteParameterSecondaryValue(parameters.get(i).getByteParameterSecondaryValue());
                        parameter.setCharParameterValue(parameters.get(i).getCharParameterValue());
                        parameter.setCharParameterSecondaryValue(parameters.get(i).getCharParameterSecondaryValue());
                        engine.getActionOutputRecord().addParameter(parameter);
                    }
                }
            }
        }
        
        // The secondary core is kept on the engine; verifyIdentityLinkLocalFactor later reads its
        // engine and active record through getSecondaryPeigCore.
        engine.setSecondaryPeigCore(peig);

        // The exchange can create the target's record, so it is looked up again; if it is still
        // missing the unsupported-feature exception is thrown, otherwise the target's SPID and URL
        // are written to the output as POMP_REMOTE_AIM.
        if (remoteIdRecord == null)
            remoteIdRecord = engine.getPeigCore().getMemory().findRecord(targetAim.getSpid(), engine.getIndex());

        if (remoteIdRecord == null)
        {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        else
        {
            // link was created
            engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_REMOTE_AIM, remoteIdRecord.getSpid(), remoteIdRecord.getAimUrl().toCharArray());
        }

        // Factor work runs only when either factor was requested; when neither side is locked, the
        // secondary engine finishes its verification first, with the actual record as its linked
        // record.
        if (isPersonalFactor || isComfortFactor)
        {
            if (isLfTimeLockActive() == false && peig.getEngine().getExtObject0().isLfTimeLockActive() == false)
            {
                finishVerifyLocalFactor(peig.getEngine().getActSecIdRecord(), peig.getEngine(), actIdRecord, null, PeigObjectParameter.POMP_NONE);

                // The secondary status comes from the secondary object's own field, or, when that
                // is UNKNOWN, from PO_PROF_LF_STATUS in the secondary input; either value is
                // reported as POMP_R_SECONDARY_LF_STATUS.
                secondaryLfStatus = peig.getEngine().getExtObject0().getSecondaryLfStatus();
                if (secondaryLfStatus != PeigReturnCode.PEIG_RC_UNKNOWN)
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_SECONDARY_LF_STATUS, secondaryLfStatus);
                else
                {
                    if (peig.getEngine().getActionInputRecord() != null)
                    {
                        if (peig.getEngine().getActionInputRecord().isActionParameter(PeigObjectParameter.PO_PROF_LF_STATUS))
                        {
                            secondaryLfStatus = peig.getEngine().getActionInputRecord().getExObjectStatus(PeigObjectParameter.PO_PROF_LF_STATUS);
                            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_SECONDARY_LF_STATUS, peig.getEngine().getActionInputRecord().getExObjectStatus(PeigObjectParameter.PO_PROF_LF_STATUS));
                        }
                    }
                }

                // OK or ALF on the other side leads to a normal local verification. Otherwise a
                // pending link init is cancelled and reported as NTD, KO still leads to a local
                // verification, and any other status leads to NTD. Example: secondary NTD without
                // pending init gives PO_PROF_LF_STATUS NTD.
                if (secondaryLfStatus == PeigReturnCode.PEIG_RC_OK || secondaryLfStatus == PeigReturnCode.PEIG_RC_ALF)
                {
                    if (isPersonalFactor || isComfortFactor)
                        verifyIdentityLinkLocalFactor(engine, false);
                }
                else
                {
                    // The init flag is cleared before verifyIdentityLinkLocalFactor runs, because
                    // that method returns at once while the flag is set; the postponed INIT object
                    // and the waiting request are dropped with it.
                    if (isIlinkInitLF)
                    {
                        setIlinkInitLF(false);
                        engine.resetAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);
                        if (engine.getWaitingControl() != null)
                            engine.getWaitingControl().setWaitingRequest(false);
                        verifyIdentityLinkLocalFactor(engine, true);
                    }
                    else
                    {
                        if (secondaryLfStatus == PeigReturnCode.PEIG_RC_KO)
                            verifyIdentityLinkLocalFactor(engine, false);
                        else
                            verifyIdentityLinkLocalFactor(engine, true);
                    }
                }
            }
            else
            {
                // A lock on the secondary side reports its status when known, otherwise LLF for
                // the local factor.
                secondaryLfStatus = peig.getEngine().getExtObject0().getSecondaryLfStatus();
                if (secondaryLfStatus != PeigReturnCode.PEIG_RC_UNKNOWN)
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_SECONDARY_LF_STATUS, secondaryLfStatus);
                else
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_LLF);
            }

            // The substitute flag and the time lock data of the secondary engine are copied back,
            // so the primary engine reflects which factors the other side really used.
            engine.getLocalFactorMain().getUtils().copyPersonalFactorSubstitutesComfortFactor(peig.getEngine().getLocalFactorMain().getUtils().isPersonalFactorSubstitutesComfortFactor());
            engine.getLocalFactorMain().mergeTimeLock(peig.getEngine().getLocalFactorMain().getTimeLock(), null, peig.getEngine().getLocalFactorMain().getReallyUsedLF());
        }
    }

    /**
     * Links the actual identity with each AIM named in POMP_REPLICA_REMOTE_AIM, exchanging PEIG
     * maps first when an AIM is not known locally. It returns false without acting while either
     * core is already in a secondary communication, and false on any failed exchange, leaving
     * earlier AIMs' output in place; true means every listed AIM answered OK.
     */
    boolean replicaIdentityLink(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isClean) throws Exception {
        // replication control
        boolean isSecAimComm = false;
        // The checks on the primary and then the secondary core keep this method from opening a
        // secondary communication from within one.
        if (engine.getPeigCore() != null) {
            isSecAimComm = engine.getPeigCore().isSecondaryAimCommunication();
        }
        if (isSecAimComm == true) {
            return false;
        }
        isSecAimComm = false;
        if (engine.getSecondaryPeigCore() != null) {
            isSecAimComm = engine.getSecondaryPeigCore().isSecondaryAimCommunication();
        }
        if (isSecAimComm == true) {
            return false;
        }
        // initialize some variables
        if (isClean == true) {
            // With isClean the input authentication vector and the output record are cleared
            // before the new output is built.
            engine.cleanInputAuthVector();
            engine.cleanOutputActionRecord();
        }
        List<PeigCoreAimIdRecord> remoteAims = new ArrayList<>();
        // Known SPIDs are kept with SPID only; for unknown ones the URL comes from the parameter
        // with an equal SPID. Example: parameters A (known) and B (unknown, with a URL) give A
        // without URL and B with its URL.
        if ((engine.getActionInputRecord() != null) && (engine.getActionInputRecord().isClearEmpty() == false)
                && (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM) == true)) {
            List<PeigCoreActionParameter> replicaAimsParam = engine.getActionInputRecord().getParameters(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM);
            for (PeigCoreActionParameter item : replicaAimsParam) {
                PeigCoreAimIdRecord remoteAim = new PeigCoreAimIdRecord();
                remoteAim.setSpid(item.getCharParameterValue());
                if (engine.getPeigCore().getMemory().findRecord(remoteAim.getSpid(), engine.getIndex()) != null) {
                    // the aim is actual
                    remoteAims.add(remoteAim);
                } else {
                    // only aim URL identification is available and no Home Aim is yet inititated
                    for (PeigCoreActionParameter rItem : replicaAimsParam) {
                        // The inner loop runs over the same parameter list, so an unknown SPID
                        // that appears twice is added twice.
                        PeigCoreAimIdRecord replicaAim = new PeigCoreAimIdRecord();
                        replicaAim.setSpid(rItem.getCharParameterValue());
                        replicaAim.setAimUrl(new String(rItem.getCharParameterSecondaryValue()));
                        if (Arrays.areEqual(remoteAim.getSpid(), replicaAim.getSpid()) == true) {
                            remoteAims.add(replicaAim);
                        }
                    }
                }
            }
        }
        // A request without any usable replica AIM ends in the unsupported-feature exception.
        if (remoteAims.isEmpty()) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        // One secondary core and one sync list serve every AIM in the loop; PEIG map records added
        // for one foreign AIM stay in the list for the AIMs after it.
        PeigCore peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(), engine.getPeigCore().getR5Sender());
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();
        returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        returnParam.setAction(PeigObjectMethod.POM_REPLICA_IDENTITY_LINK);
        returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, actIdRecord.getSpid());
        List<PeigCoreActionRecord> sync = new ArrayList<>();
        sync.add(returnParam);
        peig.getEngine().setoType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        peig.getEngine().setoMethod(PeigObjectMethod.POM_REPLICA_IDENTITY_LINK);
        // remoteIdRecord is overwritten for each AIM, so after the loop it refers to the last AIM
        // handled.
        for (PeigCoreAimIdRecord theAim : remoteAims) {
            remoteIdRecord = engine.getPeigCore().getMemory().findRecord(theAim.getSpid(), engine.getIndex());
            for (char[] item : engine.getSxSpid()) {
                peig.getEngine().addSxSpid(item);
            }
            try {
                // For a foreign AIM the home PEIG map is fetched first; a non-OK engine status or
                // a secondary communication error ends the method with false before the link is
                // attempted.
                if (remoteIdRecord == null) {
                    // foreign link
                    List<PeigCoreActionRecord> peigMaps = new ArrayList<>();
                    try {
                        peigMaps = getHomePeigMap(theAim.getSpid(), theAim.getAimUrl(), actIdRecord, engine);
                        if (engine.getStatusPeig() != PeigReturnCode.PEIG_RC_OK) {
                            return false;
                        }
                    } catch (Exception e) {
                        if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
                            engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                            return false;
                        } else {
                            throw e;
                        }
                    }
                    // getHomePeigMap can return null when there is nothing to fetch; only a
                    // non-null result adds records to the request.
                    if (peigMaps != null) {
                        for (PeigCoreActionRecord peigMap : peigMaps) {
                            sync.add(peigMap);
                        }
                    }
                    // put replica identity linkd init to new aim
                    peig.getEngine().setReplicaIdentityLinkInit(true);
                    // exchange Peig Maps
                    peig.secondaryAimCommunication(peig.getEngine(), theAim.getAimUrl(), theAim.getSpid(), sync, 2, true, false, false);
                } else {
                    // A known AIM is reached in mode 0 with the stored URL and SPID, and without
                    // PEIG maps.
                    peig.secondaryAimCommunication(peig.getEngine(), remoteIdRecord.getAimUrl(), remoteIdRecord.getSpid(), sync, 0, true, false, false);
                }
            } catch (Exception e) {
                if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
                    engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                    return false;
                } else {
                    throw e;
                }
            }
            // The reached SPID is recorded first; a non-OK status is copied to the engine and
            // stops the loop with false.
            engine.addSxSpid(peig.getEngine().getSecSpid());
            if (peig.getEngine().getStatusPeig() != PeigReturnCode.PEIG_RC_OK) {
                engine.setStatusPeig(peig.getEngine().getStatusPeig());
                return false;
            }
            /*
             * fill the action output (return of synchronizeMaps)
             * save remote Aim Data
             */
            PeigCoreActionRecord remoteAimRecords = new PeigCoreActionRecord();
            // For each AIM one output record collects copies of reference AIM SPID, IL PID, user
            // reference id and signature from UPDATE_PEIG_MAP replies; unlike identityLink, no
            // one-time id is copied.
            for (PeigCoreActionRecord record : peig.getEngine().getAllActionInputRecords()) {
                if (record.getAction() == PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP) {
                    /*
                     * synchronized remote aim data
                     */
                    remoteAimRecords.setAction(PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP);
                    List<PeigCoreActionParameter> parameters = record.getParameters();
                    for (int i = 0; i < parameters.size(); i++) {
                        if ((parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_REFERENCE_AIM_SPID)
                                || (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_IL_PID)
                                || (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_USER_REFERENCE_ID)
                                || (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_SIGNATURE)) {
                            PeigCoreActionParameter parameter = new PeigCoreActionParameter();
                            parameter.setParameterName(parameters.get(i).getParameterName());
                            parameter.setByteParameterValue(parameters.get(i).getByteParameterValue());
                            parameter.setByteParameterSecondaryValue(parameters.get(i).getByteParameterSecondaryValue());
                            parameter.setCharParameterValue(parameters.get(i).getCharParameterValue());
                            parameter.setCharParameterSecondaryValue(parameters.get(i).getCharParameterSecondaryValue());
                            remoteAimRecords.addParameter(parameter);
                        }
                    }
                }
            }
            // return action output paremters
            engine.addActionOutputRecord(remoteAimRecords);
        }
        // The secondary core stored here is the one shared by all AIMs in the loop.
        engine.setSecondaryPeigCore(peig);
        return true;
    }

    /**
     * Secondary Identity Link to remote aim
     * @param engine
     * @param isVerifyLf
     * @throws Exception 
     */
    void secondaryLink(PeigCoreEngine engine, boolean isVerifyLf) throws Exception {
        // search for POM_INIT
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, engine.getActSecIdRecord());
        // Runs on the engine that serves the other side of a link; the INIT object is created on
        // that engine's active secondary record when missing.
        if (xObjectIndex == Integer.MAX_VALUE) {
            // no POM_INIT yet, add this EOP
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            engine.getActSecIdRecord().addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, engine.getActSecIdRecord());
        }
        engine.getLocalFactorMain().getUpdate().updateLf(engine.getActSecIdRecord(), engine, engine.getActSecIdRecord().getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
        // With isVerifyLf the buffer is cleared and secondaryLfStatus reset to UNKNOWN, so a
        // result from an earlier link does not carry over; a comfort result overwrites a personal
        // one when both are verified.
        if (isVerifyLf == true) {
            // remove from local factor buffer values regarding previous use
            engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();
            // verify local factor
            secondaryLfStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
            // The verified personal factor's index is marked in the multi-use buffer and
            // POMP_USE_PERSONAL_FACTOR is added to the output so the requesting side learns which
            // factor was used.
            if (isPersonalFactor == true) {
                secondaryLfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(engine.getActSecIdRecord(), engine, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, true, false);
                PeigLocalFactorIndex lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getActSecIdRecord().getSpid());
                if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                    engine.getLocalFactorMain().setLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                }
                engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR);
            }
            if (isComfortFactor == true) {
                secondaryLfStatus = engine.getLocalFactorMain().getControl().verifyLocalFactor(engine.getActSecIdRecord(), engine, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, true, false);
                PeigLocalFactorIndex lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, engine.getActSecIdRecord().getSpid());
                if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                    // if comfort factor substitutes Personal factor, push it to the same place in local factor buffer else push it to the Comfort factor index in the local factor buffer
                    if (engine.getLocalFactorMain().getUtils().isPersonalFactorSubstitutesComfortFactor() == true) {
                        // The comfort factor goes into the personal factor slot of the buffer when
                        // the personal factor substitutes it, and into the comfort factor slot
                        // otherwise.
                        engine.getLocalFactorMain().setLocalFactorBufferMultiuse(engine.getLocalFactorMain().getPersonalFactorIndex());
                    } else {
                        engine.getLocalFactorMain().setLocalFactorBufferMultiuse(engine.getLocalFactorMain().getComfortFactorIndex());
                    }
                }
                engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR);
            }
        }
    }

    /**
     * Ends the Identity link process
     * @param actIdRecord
     * @param engine
     * @param r3Response
     * @throws Exception 
     */
    void identityLinkEnd(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, ADUCIDresponse r3Response) throws Exception {
        // Finishes verification with remoteIdRecord from the preceding identityLink and no
        // response, so the waiting state is decided only by the AOK check below.
        finishVerifyLocalFactor(actIdRecord, engine, remoteIdRecord, null, PeigObjectParameter.POMP_NONE);
        // Only a response carrying AOK ends the waiting request and sets status OK; without it the
        // engine keeps waiting.
        if (r3Response.getAok() != null) {
            // put PEIG in final status
            if (engine.getWaitingControl() != null) {
                engine.getWaitingControl().setWaitingRequest(false);
            }
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        }
    }

    /**
     * Completes the local side of an identity link after the secondary AIM answered. In the normal
     * case it verifies the requested factors, points the engine at IDENTITY_LINK_END, and confirms
     * success on the secondary engine when that side reported OK; with isSecondaryError it reports
     * only NTD. Both cases then release the multi-use buffer entries taken for this link. It does
     * nothing while an identity link init is pending.
     */
    private void verifyIdentityLinkLocalFactor(PeigCoreEngine engine, boolean isSecondaryError) throws Exception {
        if (isIlinkInitLF() == true) {
            // already initialized
            return;
        }
        // The VERIFY_LF object on the engine's active record must already exist here; it is not
        // created.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, engine.getActIdRecord());
        if (xObjectIndex == Integer.MAX_VALUE) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        } else {
            // The comfort result overwrites the personal one when both are verified, and is
            // reported only if not UNKNOWN.
            if (isSecondaryError == false) {
                PeigReturnCode status = PeigReturnCode.PEIG_RC_UNKNOWN;
                if (isPersonalFactor == true) {
                    status = engine.getLocalFactorMain().getControl().verifyLocalFactor(engine.getActIdRecord(), engine, PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, true, false);
                }
                if (isComfortFactor == true) {
                    status = engine.getLocalFactorMain().getControl().verifyLocalFactor(engine.getActIdRecord(), engine, PeigObjectParameter.POMP_USE_COMFORT_FACTOR, true, false);
                }
                if (status != PeigReturnCode.PEIG_RC_UNKNOWN) {
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, status);
                }
                // Type, method and postponed object all name IDENTITY_LINK_END, so the next step
                // of this request is routed to identityLinkEnd.
                engine.setoType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                engine.setoMethod(PeigObjectMethod.POM_PEIG_IDENTITY_LINK_END);
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_PEIG_IDENTITY_LINK_END);
                // Success is confirmed on the secondary engine only when that side reported OK,
                // not on ALF.
                if (secondaryLfStatus == PeigReturnCode.PEIG_RC_OK) {
                    if (isPersonalFactor == true) {
                        engine.getSecondaryPeigCore().getEngine().getLocalFactorMain().getUtils().confirmPersonalFactorSuccess(
                                engine.getSecondaryPeigCore().getEngine().getActSecIdRecord(),
                                engine.getSecondaryPeigCore().getEngine(),
                                engine.getSecondaryPeigCore().getEngine().getLocalFactorMain().getLocalFactorIndexByMethod(
                                        PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getSecondaryPeigCore().getEngine().getActSecIdRecord().getSpid()),
                                PeigObjectParameter.POMP_NONE
                        );
                    }
                    if (isComfortFactor == true) {
                        engine.getSecondaryPeigCore().getEngine().getLocalFactorMain().getUtils().confirmComfortFactorSuccess(
                                engine.getSecondaryPeigCore().getEngine().getActSecIdRecord(),
                                engine.getSecondaryPeigCore().getEngine(),
                                PeigObjectParameter.POMP_NONE
                        );
                    }
                }
            } else {
                // On a secondary error no factor is verified and the engine method is left as it
                // was.
                engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_NTD);
            }
            // remove from local factor buffer values regarding this use in Identity Link
            if (isPersonalFactor == true) {
                // Buffer entries are released under the actual SPID when a factor is found there,
                // otherwise under the secondary engine's SPID; that fallback needs
                // getSecondaryPeigCore to be set.
                PeigLocalFactorIndex lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getActIdRecord().getSpid());
                if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                    engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                } else {
                    // otherwise look the personal factor up in the secondary aim
                    lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getSecondaryPeigCore().getEngine().getActSecIdRecord().getSpid());
                    if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                        engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                    }
                }
            }
            // For the comfort factor both its own index and the fixed comfort factor slot are
            // released, covering the case where the comfort factor was stored there.
            if (isComfortFactor == true) {
                PeigLocalFactorIndex lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, engine.getActIdRecord().getSpid());
                if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                    engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                    engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(engine.getLocalFactorMain().getComfortFactorIndex());
                } else {
                    // otherwise look the comfort factor up in the secondary aim
                    lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_COMFORT_FACTOR, engine.getSecondaryPeigCore().getEngine().getActSecIdRecord().getSpid());
                    if (lf.getLocalFactorIndex() != Integer.MIN_VALUE) {
                        engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(lf.getLocalFactorIndex());
                        engine.getLocalFactorMain().resetLocalFactorBufferMultiuse(engine.getLocalFactorMain().getComfortFactorIndex());
                    }
                }
            }
        }
    }

    /**
     * Returns data of the object
     * @param actIdRecord
     * @param engine
     * @throws Exception 
     */
    void read(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
        // Returns the object's name and its execute rights; the object is created when missing,
        // and a MAX_VALUE index after the second lookup leads to status NTD.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_READ, actIdRecord);
        if (xObjectIndex == Integer.MAX_VALUE) {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            actIdRecord.addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_ENTER_MEETING_ROOM_BY_STORY, actIdRecord);
        }
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
        if (xObjectIndex != Integer.MAX_VALUE) {
            // fillAction Output 
            if (actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName() != null) {
                engine.getActionOutputRecord().setObjectName(actIdRecord.getExtObjectRecord(xObjectIndex).getObjectName());
            }
            engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            // Execute rights are read by position until the first null SPID; a null at position 0
            // means no rights. Example: SPIDs at 0 and 1 and null at 2 add two rights to the
            // output.
            if (actIdRecord.getExtObjectProfile(xObjectIndex).getSpidOfObjectExecuteRight(0) != null) {
                int i = 0;
                do {
                    engine.getActionOutputRecord().addObjectAccessRight(actIdRecord.getExtObjectProfile(xObjectIndex).getSpidOfObjectExecuteRight(i),
                            actIdRecord.getExtObjectProfile(xObjectIndex).getMethodOfObjectExecuteRight(i)
                    );
                    i++;
                } while (actIdRecord.getExtObjectProfile(xObjectIndex).getSpidOfObjectExecuteRight(i) != null);
            }
        } else {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
        }
    }

    /**
     * Lists the names of the external objects of the active Aimid Record
     * @param actIdRecord
     * @param engine
     * @throws Exception 
     */
    void list(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
        // Reports the name of every extension object of the engine's active record, after making
        // sure the type-0 object exists and is updated.
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_LIST, actIdRecord);
        if (xObjectIndex == Integer.MAX_VALUE) {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            actIdRecord.addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
        }
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
        // The bound is inclusive because getLastExtObjectIndex returns the last valid index, not a
        // count.
        for (int i = 0; i <= engine.getActIdRecord().getLastExtObjectIndex(); i++) {
            EOPTypeName objectType = engine.getActIdRecord().getExtObjectProfile(i).getExtObjectType();
            // fill Action Output
            if (PeigCoreMath.isStaticType(objectType)) {
                // Static object types are reported by their type value text, other objects by
                // their stored name.
                engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_PAR_OBJECT_NAME, objectType.getValue().toCharArray());
            } else {
                engine.getActionOutputRecord().addActionParameter(PeigObjectParameter.PO_PAR_OBJECT_NAME, engine.getActIdRecord().getExtObjectRecord(i).getObjectName());
            }
        }
    }

    /**
     * Grants a local execute right on the type-0 object: the input must name an internal method
     * and a local index, otherwise the unsupported-feature exception is thrown. A null input
     * leaves the method UNKNOWN and also ends in that exception.
     */
    void enableLocalInput( PeigCoreIdRecord actIdRecord, PeigCoreEngine engine ) throws Exception
    {
        int xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_ENABLE_LOCAL_INPUT, actIdRecord );
        if ( xObjectIndex == Integer.MAX_VALUE )
        {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
            actIdRecord.addExObjectRecord( extData, extProf );
            xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_ENABLE_LOCAL_INPUT, actIdRecord );
        }
        engine.getLocalFactorMain().getUpdate().updateLf( actIdRecord, engine, actIdRecord.getExtObjectRecord( xObjectIndex ), engine.getAllActionInputRecords(), localLink );
        PeigObjectMethod exObjectInternalMethod = PeigObjectMethod.POM_UNKNOWN;
        char[] localIndex = null;
        if ( engine.getActionInputRecord() != null )
        {
            if ( engine.getActionInputRecord().isClearEmpty() )
            {
                throw new com.dralenia.exception.UnsupportedOperationException( "PEIG Core - unsupported feature " );
            }
            // An optional signature coding name is stored in the profile before the required
            // parameters are checked, so it is written even when the call then throws.
            if ( engine.getActionInputRecord().isActionParameter( PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME ) )
            {
                actIdRecord.getExtObjectProfile( xObjectIndex ).setSignatureCodingName( engine.getActionInputRecord().getStringActionParameter( PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME ) );
            }
            if ( engine.getActionInputRecord().isActionParameter( PeigObjectParameter.POMP_LOCAL_INPUT_METOD_INTERNAL_NAME ) )
            {
                exObjectInternalMethod = PeigCoreR5Convertor_ref.doPeigExMethod( engine.getActionInputRecord().getStringActionParameter( PeigObjectParameter.POMP_LOCAL_INPUT_METOD_INTERNAL_NAME ) );
            }
            if ( engine.getActionInputRecord().isActionParameter( PeigObjectParameter.POMP_LOCAL_INPUT_INDEX_NAME ) )
            {
                localIndex = engine.getActionInputRecord().getCharActionParameter( PeigObjectParameter.POMP_LOCAL_INPUT_INDEX_NAME );
            }
        }
        // UNKNOWN means the internal method name was missing or could not be converted.
        if ( exObjectInternalMethod == PeigObjectMethod.POM_UNKNOWN )
        {
            throw new com.dralenia.exception.UnsupportedOperationException( "PEIG Core - unsupported feature " );
        }
        if ( localIndex == null )
        {
            throw new com.dralenia.exception.UnsupportedOperationException( "PEIG Core - unsupported feature " );
        }
        // The right goes into the object profile and into the local server's index map together
        // with the object index and record, so a local input under that index can be mapped back
        // to this method.
        actIdRecord.getExtObjectProfile( xObjectIndex ).setObjectLocalExecuteRight( localIndex, exObjectInternalMethod );
        PeigCoreLocalServer.addMapIndex( localIndex, exObjectInternalMethod, xObjectIndex, actIdRecord );
        engine.getActionOutputRecord().setObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
    }

    /**
     * Takes back the local execute right that enableLocalInput granted: the same method and local
     * index parameters, both required.
     */
    void disableLocalInput( PeigCoreIdRecord actIdRecord, PeigCoreEngine engine ) throws Exception
    {
        int xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_DISABLE_LOCAL_INPUT, actIdRecord );
        // Unlike enableLocalInput, the object is not created here; a missing object, a null input
        // or a missing method or index parameter all end in the unsupported-feature exception.
        if ( xObjectIndex == Integer.MAX_VALUE || engine.getActionInputRecord() == null
                || !engine.getActionInputRecord().isActionParameter( PeigObjectParameter.POMP_LOCAL_INPUT_METOD_INTERNAL_NAME )
                || engine.getActionInputRecord().getCharActionParameter( PeigObjectParameter.POMP_LOCAL_INPUT_INDEX_NAME ) == null )
        {
            throw new com.dralenia.exception.UnsupportedOperationException( "PEIG Core - unsupported feature " );
        }
        actIdRecord.getExtObjectProfile( xObjectIndex ).clearObjectLocalExecuteRight(
                engine.getActionInputRecord().getCharActionParameter( PeigObjectParameter.POMP_LOCAL_INPUT_INDEX_NAME ),
                PeigCoreR5Convertor_ref.doPeigExMethod( engine.getActionInputRecord().getStringActionParameter( PeigObjectParameter.POMP_LOCAL_INPUT_METOD_INTERNAL_NAME ) ) );
        engine.getActionOutputRecord().setObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
    }

    /**
     * Takes the AIM URL from the input and otherwise runs the same fixCode exchange.
     */
    PeigCoreResult fixCodeQr( PeigCoreInput input, int index, PeigCoreEnv coreEnv, PeigSender r5Sender ) throws Exception
    {
        String aimUrl = input.getAimUrl();
        return fixCode( aimUrl, index, coreEnv, r5Sender, input );
    }

    /**
     * Runs the POM_PEIG_FIX_CODE exchange on a standalone PeigCore and turns the AIM's answer into
     * a result: OPEN_URL with return URI, local parameters, version, auth id and key when the AIM
     * answers OK with a return URI, NOTHING_TO_DO otherwise. It returns null when the first
     * exchange fails.
     */
    PeigCoreResult fixCode( String aimUrl, int index, PeigCoreEnv coreEnv, PeigSender r5Sender, PeigCoreInput input ) throws Exception
    {
        PeigCore peig = new PeigCore( index, coreEnv, r5Sender );

        PeigObjectMethod internalService;
        internalService = PeigObjectMethod.POM_PEIG_FIX_CODE;
        // The request record is built before the first exchange and reused as the output of the
        // later service call.
        List<PeigCoreActionRecord> sync = new ArrayList<PeigCoreActionRecord>();
        PeigCoreActionRecord rec = new PeigCoreActionRecord();
        rec.setObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
        rec.setAction( internalService );
        sync.add( rec );

        try
        {
            // Only the URL is known when the exchange starts; the SPID it yields is read back
            // through getSecSpid and added to the engine.
            peig.secondaryAimCommunication( peig.getEngine(), aimUrl, "".toCharArray(), sync, 0, true, false, true );
            peig.getEngine().addSxSpid( peig.getEngine().getSecSpid() );
        }
        catch ( Exception e )
        {
            // A secondary communication error becomes NTE and then takes the non-OK path below;
            // other exceptions propagate.
            if ( "PEIG Core - secondary communication error ".equals( e.getMessage() ) )
            {
                peig.getEngine().setStatusPeig( PeigReturnCode.PEIG_RC_NTE );
            }
            else
            {
                throw e;
            }
        }
        // On a failed exchange the engine SPID is set to a copy of the secondary SPID so the GUI
        // signals refer to that AIM, and null is returned.
        if ( peig.getEngine().getStatusPeig() != PeigReturnCode.PEIG_RC_OK )
        {
            peig.getEngine().setSpid( Arrays.clone( peig.getEngine().getSecSpid() ) );
            peig.getEngine().setFinalGuiSignals( peig.getEngine().getStatusPeig() );
            return null;
        }

        coreEnv.getIO().showDisplay( peig.getEngine().getSecSpid(), peig.getGuiControl(), peig.getEngine().getIndex() );

        // The local link object on the secondary record is created on demand and passed to
        // updateLf before the service call.
        int xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_PEIG_LOCAL_LINK, peig.getEngine().getActSecIdRecord() );
        if ( xObjectIndex == Integer.MAX_VALUE )
        {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
            peig.getEngine().getActSecIdRecord().addExObjectRecord( extData, extProf );
            xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_PEIG_LOCAL_LINK, peig.getEngine().getActSecIdRecord() );
        }
        peig.getEngine().getLocalFactorMain().getUpdate().updateLf( peig.getEngine().getActSecIdRecord(), peig.getEngine(), peig.getEngine().getActSecIdRecord().getExtObjectRecord( xObjectIndex ), peig.getEngine().getAllActionInputRecords(), localLink );
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();
        returnParam.setAction( internalService );
        returnParam.setObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
        // Each local parameter of the input is added as a name and value pair converted for PEIG.
        if ( input.getLocalParameters() != null && input.getLocalParameters().length > 0 )
        {
            for ( int i = 0; i < input.getLocalParameters().length; i++ )
            {
                returnParam.addActionParameter( PeigObjectParameter.PO_PAR_LOCAL_PARAMETER, PeigCoreR5Convertor_ref.doPeigLocalParameterName( input.getLocalParameters()[ i ] ), PeigCoreR5Convertor_ref.doPeigLocalParameterValue( input.getLocalParameters()[ i ] ) );
            }
        }

        peig.getEngine().setActionOutputRecord( returnParam );
        // The request is sent and the AIM's answer lands in the secondary engine's action input
        // record, which is read below.
        peig.secondaryAimWaitServiceCall( aimUrl );
        PeigReturnCode result = PeigReturnCode.PEIG_RC_UNKNOWN;
        if ( ( peig.getEngine().getActionInputRecord() != null ) && ( !peig.getEngine().getActionInputRecord().isClearEmpty() ) )
        {
            if ( peig.getEngine().getActionInputRecord().isActionParameter( PeigObjectParameter.POMP_R_STATUS ) )
            {
                result = peig.getEngine().getActionInputRecord().getExObjectStatus( PeigObjectParameter.POMP_R_STATUS );
            }
        }
        PeigCoreResult localResponse = new PeigCoreResult();
        // Local parameters of the answer are read by position until the first missing name; each
        // name is paired with the secondary value at the same position.
        if ( result == PeigReturnCode.PEIG_RC_OK )
        {
            if ( peig.getEngine().getActionInputRecord().isActionParameter( PeigObjectParameter.POMP_R_RETURN_URI ) )
            {
                if ( peig.getEngine().getActionInputRecord().isActionParameter( PeigObjectParameter.PO_PAR_LOCAL_PARAMETER ) )
                {
                    int count = 0;
                    boolean next = true;
                    do
                    {
                        char[] param = peig.getEngine().getActionInputRecord().getCharActionParameter( PeigObjectParameter.PO_PAR_LOCAL_PARAMETER, count );
                        if ( param == null )
                        {
                            next = false;
                            break;
                        }
                        char[] value = peig.getEngine().getActionInputRecord().getCharSecondaryActionParameter( PeigObjectParameter.PO_PAR_LOCAL_PARAMETER, count );
                        localResponse.addLocalParameters( PeigCoreR5Convertor_ref.doR5LocalParameter( param, value ) );
                        count++;
                    }
                    while ( next );
                }
                localResponse.setPeigReturnName( new String( peig.getEngine().getActionInputRecord().getCharActionParameter( PeigObjectParameter.POMP_R_RETURN_URI ) ) );
                localResponse.setVersion( PeigCoreR5Convertor_ref.doR5LocalIntefaceVersion() );
                localResponse.setAuthId( peig.getAuthId2() );
                localResponse.setAuthKey( peig.getSecAuthKey() );
                localResponse.setPeigFinalAction( PeigFinalActionType.OPEN_URL );
            }
            else
            {
                localResponse.setPeigFinalAction( PeigFinalActionType.NOTHING_TO_DO );
            }
        }
        else
        {
            localResponse.setPeigFinalAction( PeigFinalActionType.NOTHING_TO_DO );
        }
        // NTD is handled like OK for the GUI; any other status signals ERR while still returning
        // the result, which then carries NOTHING_TO_DO.
        if ( PeigReturnCode.PEIG_RC_OK != result && PeigReturnCode.PEIG_RC_NTD != result )
        {
            peig.getEngine().setSpid( Arrays.clone( peig.getEngine().getSecSpid() ) );
            peig.getEngine().setFinalGuiSignals( PeigReturnCode.PEIG_RC_ERR );
            return localResponse;
        }

        peig.getEngine().setSpid( Arrays.clone( peig.getEngine().getSecSpid() ) );
        peig.getEngine().setStatusPeig( PeigReturnCode.PEIG_RC_OK );
        peig.getEngine().setFinalGuiSignals( PeigReturnCode.PEIG_RC_OK );
        return localResponse;
    }

    /**
     * Builds the off-line login data for the actual identity: an OTP derived from the decrypted
     * off-line reference, optionally bound to a confirmed off-line transaction, with hardware
     * check OTPs appended when the profile enables them. It returns null for a null record, a
     * refused transaction or a missing reference.
     */
    PeigCoreOffLineLoginData offLineLoginGuiOutput( PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreInput input ) throws Exception
    {
        PeigCoreOffLineLoginData login = new PeigCoreOffLineLoginData();
        if ( actIdRecord != null )
        {
            // The profile settings come from the type-0 object found under VERIFY_LF.
            int xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord );
            PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile( xObjectIndex );
            login.setSpid( actIdRecord.getSpid() );
            login.setUserName( actIdRecord.getOffLineLoginName() );
            login.setUserNumber( actIdRecord.getOffLineLoginNumber() );
            // The binding key, when present, is the challenge; without a binding key and without
            // an off-line parameter, a time-based OTP is produced instead.
            byte[] challenge = null;
            if ( input != null )
            {
                if ( input.getBindingKey() != null )
                {
                    challenge = Arrays.clone( input.getBindingKey() );
                }
            }
            if ( ( input != null ) && ( input.getOffLineParameter() != null ) && ( !"".equals( input.getOffLineParameter() ) ) )
            {
                // A refused off-line transaction writes NAU, sets status OK and yields no login
                // data.
                if ( !engine.getPeigCore().getIO().confirmGenericOffLineTransaction( engine.getSpid(), input.getOffLineParameter(), exObjectProfile.getOffLineTransactionTemplate() ) )
                {
                    engine.getActionOutputRecord().addStatusParameter( PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_NAU );
                    engine.setStatusPeig( PeigReturnCode.PEIG_RC_OK );
                    return null;
                }
                // The challenge becomes the off-line parameter bytes, the transaction template
                // bytes and the binding key joined in that order, with both strings encoded by the
                // profile's reference coding name.
                byte[] concat = PeigCoreMath.concatOf( input.getOffLineParameter().getBytes( exObjectProfile.getOffLineReferenceCodingName() ),
                    exObjectProfile.getOffLineTransactionTemplate().getBytes( exObjectProfile.getOffLineReferenceCodingName() ), challenge );
                challenge = Arrays.clone( concat );
            }

            // The personal factor secret is the key for decrypting the off-line reference; the
            // first CORE_OFF_LINE_AUTH item of the off-line buffer supplies the encrypted value.
            byte[] actSecret = engine.getLocalFactorMain().getControl().getPersonalFactorSecret( actIdRecord, engine );
            byte[] in = null;
            for ( PeigCoreAuthVector item : actIdRecord.getOffLineBuffer() )
            {
                if ( item.getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH )
                {
                    in = Arrays.clone( item.getAuthValue() );
                    break;
                }
            }
            // Without an off-line reference the user gets MISSING_OFF_LINE_REFERENCE when a
            // referenced personal factor exists, and MISSING_PERSONAL_FACTOR otherwise.
            if ( in == null )
            {
                PeigLocalFactorIndex lfIndex = engine.getLocalFactorMain().getLocalFactorIndexByAuthVector( AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR, actIdRecord.getSpid() );
                if ( ( lfIndex.getLocalFactorIndex() != Integer.MIN_VALUE ) && ( engine.getLocalFactorMain().isLfReference( lfIndex ) ) )
                {
                    engine.getPeigCore().getIO().displayEmergencyWarning( PeigCoreMessageCode.MISSING_OFF_LINE_REFERENCE );
                    return null;
                }
                engine.getPeigCore().getIO().displayEmergencyWarning( PeigCoreMessageCode.MISSING_PERSONAL_FACTOR );
                return null;
            }
            byte[] decryptMess;
            try
            {
                decryptMess = PeigCoreMath.getLocalDecryptMessage( in, actSecret, exObjectProfile.getOffLineReferenceHmacAlgorithmName(), exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                    exObjectProfile.getOffLineLocalEncryptionKeyLength(), exObjectProfile.getOffLineReferenceCodingName(), PeigCoreEngine.OFFLINE_INIT );
            }
            catch ( Exception e )
            {
                // A failed decryption is replaced by a spare value of key length divided by 8
                // bytes, e.g. 32 bytes for a 256-bit key, so an OTP is still produced and no
                // exception reaches the caller.
                decryptMess = PeigCoreMath.getSpareLocalDecryptMessage( exObjectProfile.getOffLineLocalEncryptionKeyLength() / 8 );
            }

            PeigCoreOffLineLoginData otp;
            if ( challenge == null )
            {
                // The moving factor counts time steps left until the profile validity time.
                // Example: 90000 ms left with a 30000 ms step gives 3, and it drops by one per
                // step as time passes.
                long movingFactor = ( actIdRecord.getSecurityProfile().getValidityTime() - PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis() ) / exObjectProfile.getOffLineOTPtimeStepLength();
                otp = PeigCoreMath.generateOTP( decryptMess, movingFactor, exObjectProfile.getOffLineOTPdigitsNumber(), exObjectProfile.isOffLineOTPaddChecksum(), exObjectProfile.getOffLineOTPtruncationOffset(), exObjectProfile.getOffLineOTPcharNumber() );
            }
            else
            {
                otp = PeigCoreMath.generateOTP( decryptMess, challenge, exObjectProfile.getOffLineOTPdigitsNumber(), exObjectProfile.isOffLineOTPaddChecksum(), exObjectProfile.getOffLineOTPtruncationOffset(), exObjectProfile.getOffLineOTPcharNumber() );
            }
            login.setPassNumber( otp.getPassNumber() );
            login.setPassword( otp.getPassword() );
            // The login word is the off-line login name followed by the OTP password.
            login.setLoginWord( actIdRecord.getOffLineLoginName() + otp.getPassword() );
            // When both hardware check lengths are zero or less, hardware check is off and the
            // base OTP is returned.
            if ( ( exObjectProfile.getOffLineHardwareCheckOTPcharNumber() <= 0 ) && ( exObjectProfile.getOffLineHardwareCheckOTPdigitsNumber() <= 0 ) )
            {
                return login;
            }
            // Each hardware check item is decrypted with the hardware identification at the same
            // position and gives its own OTP; every pass sets the fields from the base OTP plus
            // that item's OTP, so with two items the result holds the base OTP and the second
            // item's OTP.
            for ( int i = 0; i < actIdRecord.getHwCheckBuffer().size(); i++ )
            {
                byte[] hwin = engine.getPeigCore().getIO().getHwIdentification( i );
                byte[] hwDecryptMess;
                try
                {
                    hwDecryptMess = PeigCoreMath.getLocalDecryptMessage( actIdRecord.getHwCheckBuffer().get( i ).getAuthValue(), hwin, exObjectProfile.getOffLineReferenceHmacAlgorithmName(), exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
                        exObjectProfile.getOffLineLocalEncryptionKeyLength(), exObjectProfile.getOffLineReferenceCodingName(), PeigCoreEngine.HWCHECK_INIT );
                }
                catch ( Exception e )
                {
                    hwDecryptMess = PeigCoreMath.getSpareLocalDecryptMessage( exObjectProfile.getOffLineLocalEncryptionKeyLength() / 8 );
                }

                PeigCoreOffLineLoginData hwOtp;
                if ( challenge == null )
                {
                    long movingFactor = ( actIdRecord.getSecurityProfile().getValidityTime() - PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis() ) / exObjectProfile.getOffLineOTPtimeStepLength();
                    hwOtp = PeigCoreMath.generateOTP( hwDecryptMess, movingFactor, exObjectProfile.getOffLineHardwareCheckOTPdigitsNumber(), exObjectProfile.isOffLineHardwareCheckOTPaddChecksum(),
                            exObjectProfile.getOffLineHardwareCheckOTPtruncationOffset(), exObjectProfile.getOffLineHardwareCheckOTPcharNumber() );
                }
                else
                {
                    hwOtp = PeigCoreMath.generateOTP( hwDecryptMess, challenge, exObjectProfile.getOffLineHardwareCheckOTPdigitsNumber(), exObjectProfile.isOffLineHardwareCheckOTPaddChecksum(),
                            exObjectProfile.getOffLineHardwareCheckOTPtruncationOffset(), exObjectProfile.getOffLineHardwareCheckOTPcharNumber() );
                }
                login.setPassNumber( otp.getPassNumber() + hwOtp.getPassNumber() );
                login.setPassword( otp.getPassword() + hwOtp.getPassword() );
                login.setLoginWord( actIdRecord.getOffLineLoginName() + otp.getPassword() + hwOtp.getPassword() );
            }
        }
        else
        {
            login = null;
        }
        return login;
    }

    /**
     * Builds login data from the authentication key of a finished result: the SPID and login
     * fields come from actIdRecord, while the profile and the login name in the login word come
     * from the engine's active record. A null actIdRecord gives null.
     */
    PeigCoreOffLineLoginData legacyOtpLoginGuiOutput( PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreResult result ) throws Exception
    {
        PeigCoreOffLineLoginData login = new PeigCoreOffLineLoginData();
        engine.getActIdRecord();
        if ( actIdRecord != null )
        {
            int xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord );
            PeigCoreExtObjectProfile exObjectProfile = engine.getActIdRecord().getExtObjectProfile( xObjectIndex );
            login.setSpid( actIdRecord.getSpid() );
            login.setUserName( actIdRecord.getOffLineLoginName() );
            login.setUserNumber( actIdRecord.getOffLineLoginNumber() );

            PeigCoreOffLineLoginData otp = PeigCoreMath.convertToOTP( result.getAuthKey(), exObjectProfile );
            login.setPassNumber( otp.getPassNumber() );
            login.setPassword( otp.getPassword() );
            login.setLoginWord( engine.getActIdRecord().getOffLineLoginName() + login.getPassword() );
        }
        else
        {
            login = null;
        }
        return login;
    }

    /**
     * Tells the removed AIM about its removal through a secondary core and then drops its local
     * factors, unless the same removal event was already handled. An exception from the exchange
     * propagates before the local factors are dropped.
     */
    public void doOneAimRemove( PeigCoreEngine engine, final PeigCoreIdRecord actIdRecord, long peigTimeStamp, char[] eventId, boolean isReplicaDelete ) throws Exception
    {
        // An event with the same id, timestamp and SPID is a repeat and ends the method; any other
        // case records a new event before sending.
        PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent( eventId, engine.getIndex(), PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_AIM_DELETE );
        if ( ( event != null ) && ( event.getTimeStamp() == peigTimeStamp ) )
        {
            if ( Arrays.areEqual( actIdRecord.getSpid(), event.getSpid() ) )
            {
                return;
            }
        }
        event = new PeigCoreEventRecord( eventId, peigTimeStamp, PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_AIM_DELETE, engine.getIndex() );
        event.setSpid( actIdRecord.getSpid() );
        engine.getPeigCore().getMemory().addEvent( event );

        // A replica delete uses the replica remove action and also sets the flag on the secondary
        // engine; both kinds carry the removed AIM's SPID and URL.
        PeigCoreActionRecord record = new PeigCoreActionRecord();
        record.setObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
        if ( isReplicaDelete )
        {
            record.setAction( PeigObjectMethod.POM_EXECUTE_AIM_REPLICA_REMOVE );
        }
        else
        {
            record.setAction( PeigObjectMethod.POM_EXECUTE_AIM_REMOVE );
        }
        record.addActionParameter( PeigObjectParameter.POMP_SYNC_REMOVED_AIM_ID, actIdRecord.getSpid(), actIdRecord.getAimUrl().toCharArray() );
        PeigCore peig = new PeigCore( engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(), engine.getPeigCore().getR5Sender() );
        if ( isReplicaDelete )
        {
            peig.getEngine().setReplicaDelete( true );
        }
        // The secondary engine is tied to the primary core and inherits the asked flag so it does
        // not prompt the user again.
        peig.getEngine().setPrimaryPeigCore( engine.getPeigCore() );
        if ( engine.isAsked() )
        {
            peig.getEngine().setAsked();
        }
        List<PeigCoreActionRecord> sync = new ArrayList<>();
        sync.add( record );
        // The engine is marked as revoking before the exchange starts.
        engine.setMyRevocation( true );
        peig.secondaryAimCommunication( null, actIdRecord.getAimUrl(), actIdRecord.getSpid(), sync, 0, false, true, false );
        engine.getLocalFactorMain().getUtils().removeTheAimLfs( actIdRecord.getSpid() );
    }

    /**
     * Starts a personal factor recovery for the actual AIM: revocation flags and timestamp are set
     * and recovery runs for a list holding only this SPID, then the flow continues as an init or a
     * verify like verifyLocalFactorWithInit1.
     */
    public void recoverLocalFactorWithInit1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean resetMultiUse) throws Exception
    {
        List <char []>		primaryLfList = new ArrayList <char []>();
        primaryLfList.add(actIdRecord.getSpid());
        engine.getLocalFactorMain().setLfRevocation(true);
        engine.getLocalFactorMain().setLfRevocationTimeStamp();
        engine.getLocalFactorMain().setPrimaryLfRevocation(true);
        engine.getLocalFactorMain().getUtils().doRecoverPersonalFactor(true, primaryLfList);
        if (resetMultiUse)
            engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();

        if(engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID))
        {
            // The primary value of POMP_SYNC_LF_INIT_REFERENCE_ID names an auth vector type and
            // the secondary values the reference ids; only the personal factor type passes them
            // on.
            AuthVectorType sychCastFlag = AuthVectorType.create(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID));
            List <Integer> refId = engine.getActionInputRecord().getIntListActionSecondaryParameters(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID);
            if(sychCastFlag == AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR)
                engine.getLocalFactorMain().getControl().setInitPersonalFactorReferenceId(refId);
        }

        if  (engine.getActionInputRecord() != null)
        {
            if  (!engine.getActionInputRecord().isClearEmpty())
            {
                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);
                // Here only the primary output version is checked, while
                // verifyLocalFactorWithInit1 also considers the secondary version.
                if (engine.getPeigCore().getOutVersion() >= 8)
                    verifyLocalFactor1(actIdRecord, engine, PeigObjectMethod.POM_INIT);
                else
                {
                    PeigCoreWaitControlRecord		waitControl							= new PeigCoreWaitControlRecord();
                    waitControl.setCommand(engine.getActionInputRecord().getActionWaitingCommand());
                    waitControl.setDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PAR_WAITING_DELAY));
                    waitControl.setWaitingRequest(true);
                    waitControl.setPersonalObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                    waitControl.setPersonalObjectMethod(PeigObjectMethod.POM_INIT);
                    engine.setWaitingControl(waitControl);
                }
            }
            else
                verifyLocalFactor1(actIdRecord, engine, PeigObjectMethod.POM_VERIFY_LF);
        }

        engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
    }

    /**
     * Finishes a personal factor recovery. On the primary side the first qualifying revocation
     * sync record triggers one exchange with the named AIM, whose non-empty records are appended
     * to this engine's input. Then a revoked-LF sync record newer than every local reference wipes
     * all local factor data and restarts init or verify.
     */
    public void recoverLocalFactorWithInit2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isPrimary) throws Exception
    {
        if (isPrimary)
        {
            boolean 	isSyncDone = false;
            if (!engine.getAllActionInputRecords().isEmpty())
            {
                // The loop reads the list size on each pass, so records appended by the exchange
                // below are visited as well.
                for (int i = 0; i < engine.getAllActionInputRecords().size(); i++)
                    if ((engine.getAllActionInputRecords().get(i).getSyncObjectType() == EOPTypeName.EOP_TYPE_0_PEIG_MGMT) && (engine.getAllActionInputRecords().get(i).getAction() == PeigObjectMethod.POM_SYNCHRONIZE_PERSONAL_FACTOR_REVOCATION))
                        if (engine.getLocalFactorMain().getUpdate().isFirstPfSync(engine.getAllActionInputRecords().get(i), engine,actIdRecord.getExtObjectRecord(PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord))))
                            if (!isSyncDone)
                        {
                            // The SPID named by POMP_REMOTE_AIM must have a local record, since
                            // its URL is read from it.
                            char 						secSpid[] 					= engine.getAllActionInputRecords().get(i).getCharActionParameter(PeigObjectParameter.POMP_REMOTE_AIM);
                            String 						secAimUrl 					= engine.getPeigCore().getMemory().findRecord(secSpid, engine.getIndex()).getAimUrl();
                            PeigCore					optionalPeig 				= new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(), engine.getPeigCore().getR5Sender());
                            // The secondary update flag is switched off before the exchange, which
                            // runs with this engine and no request records.
                            optionalPeig.getEngine().setSecondaryUpdate(false);
                            optionalPeig.secondaryAimCommunication(engine, secAimUrl, secSpid, null, 0, true, false, false);

                            if (!optionalPeig.getEngine().getAllSecActionInputRecords().isEmpty())
                                for (int j = 0; j < optionalPeig.getEngine().getAllSecActionInputRecords().size(); j++)
                                    if (!optionalPeig.getEngine().getAllSecActionInputRecords().get(j).isClearEmpty())
                                        engine.getAllActionInputRecords().add(optionalPeig.getEngine().getAllSecActionInputRecords().get(j));

                            // isSyncDone limits the exchange to one per call even if several
                            // records qualify.
                            isSyncDone = true;
                        }
            }
        }

        int						xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);

        if (!engine.getAllActionInputRecords().isEmpty())
        {
            for (int i = 0; i < engine.getAllActionInputRecords().size(); i++)
                if (engine.getAllActionInputRecords().get(i).getObjectType() == EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO)
                    if (engine.getAllActionInputRecords().get(i).getAction() == PeigObjectMethod.POM_SYNCHRONIZE_REVOKED_LF)
                        if (engine.getLocalFactorMain().getUpdate().isFirstPfSync(engine.getAllActionInputRecords().get(i), engine, actIdRecord.getExtObjectRecord(xObjectIndex)))
                        {
                            // A provider record whose new reference timestamp is at or after the
                            // sync record's timestamp ends the method. Example: sync timestamp 100
                            // and a reference at 120 cause a return with nothing changed.
                            for (int j = 0; j < engine.getLocalFactorMain().getCurrentLfRecord().size(); j++)
                            {
                                for (PeigLocalFactorProviderRecord elem : engine.getLocalFactorMain().getCurrentLfRecord().get(j).getSpRecordList())
                                    if (engine.getAllActionInputRecords().get(i).getPeigTimeStamp() <= elem.getNewReferenceTimeStamp())
                                        return;

                                if (engine.getLocalFactorMain().getUpdate().isFirstPfSync(engine.getAllActionInputRecords().get(i), engine, actIdRecord.getExtObjectRecord(PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord))))
                                    if (!engine.getLocalFactorMain().isLfRevocation())
                                    {
                                        // The revocation flag guards this block, so the wipe and
                                        // restart happen once even if further records qualify.
                                        engine.getLocalFactorMain().setLfRevocation(true);
                                        // Local factor data are removed from the last index down
                                        // to 0.
                                        for (int localFactor = engine.getLocalFactorMain().getCurrentLfRecord().size() - 1; localFactor >= 0; localFactor--)
                                            engine.getLocalFactorMain().getUtils().removeLocalFactorData(localFactor);
                                        engine.getLocalFactorMain().getUpdate().setLfRecoveryTimeStamp(engine.getAllActionInputRecords().get(i).getPeigTimeStamp());
                                        // The personal factor of the secondary record, if any, is
                                        // marked in the multi-use buffer before the init restarts.
                                        PeigLocalFactorIndex xLfIndex = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getActSecIdRecord().getSpid());
                                        if(xLfIndex.getLocalFactorIndex() != Integer.MIN_VALUE)
                                            engine.getLocalFactorMain().setLocalFactorBufferMultiuse(xLfIndex.getLocalFactorIndex());

                                        if(engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID))
                                        {
                                            AuthVectorType sychCastFlag = AuthVectorType.create(engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID));
                                            List <Integer> refId = engine.getActionInputRecord().getIntListActionSecondaryParameters(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID);
                                            if (sychCastFlag == AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR)
                                                engine.getLocalFactorMain().getControl().setInitPersonalFactorReferenceId(refId);
                                        }

                                        if  (engine.getActionInputRecord() != null)
                                        {
                                            if  (!engine.getActionInputRecord().isClearEmpty())
                                            {
                                                engine.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);
                                                // Unlike recoverLocalFactorWithInit1, either output
                                                // version at 8 or above is enough for the
                                                // verifyLocalFactor1 path.
                                                if (engine.getPeigCore().getOutVersion() >= 8 || engine.getPeigCore().getSecondaryOutVersion() >= 8)
                                                    verifyLocalFactor1(actIdRecord, engine, PeigObjectMethod.POM_INIT);
                                                else
                                                {
                                                    PeigCoreWaitControlRecord		waitControl							= new PeigCoreWaitControlRecord();
                                                    waitControl.setCommand(engine.getActionInputRecord().getActionWaitingCommand());
                                                    waitControl.setDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PAR_WAITING_DELAY));
                                                    waitControl.setWaitingRequest(true);
                                                    waitControl.setPersonalObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                                                    waitControl.setPersonalObjectMethod(PeigObjectMethod.POM_INIT);
                                                    engine.setWaitingControl(waitControl);
                                                }
                                            }
                                            else
                                                verifyLocalFactor1(actIdRecord, engine, PeigObjectMethod.POM_VERIFY_LF);
                                        }
                                        engine.getActionOutputRecord().setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                                    }
                            }
                        }
        }
    }

    /**
     * Stores the receiver phone number when given and adds an SMS binding item to the input auth
     * vector; its computed value comes back to doSmsProofing2.
     */
    void doSmsProofing1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        if  (engine.getActionInputRecord() != null)
            if  (!engine.getActionInputRecord().isClearEmpty())
                if(engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SMS_RECEIVER_PHONE_NUMBER))
                    smsReceiverPhoneNumber = engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SMS_RECEIVER_PHONE_NUMBER);

        PeigCoreAuthVector				inputAuthItem				= new PeigCoreAuthVector();
        inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_SMS_BINDING);
        // The binding value is the engine's auth id, the identity's UID public key and the SP
        // public key joined in that order.
        inputAuthItem.setAuthValue(PeigCoreMath.concatOf(engine.getPeigCore().getAuthId(), actIdRecord.getUidEnPublicKey(), actIdRecord.getSpEnPublicKey()));
        engine.addInputAuthVector(inputAuthItem);
    }

    void doSmsProofing2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreAuthVector authVectorItemResult) throws Exception
    {
        // The SMS text is the Base64 auth id and the Base64 result value separated by a single #.
        String							smsText						= Base64.encode(engine.getPeigCore().getAuthId()) + "#" + Base64.encode(authVectorItemResult.getAuthValue());
        PeigReturnCode 					smsStatus 					= engine.getPeigCore().getIO().sendSms(smsReceiverPhoneNumber, smsText, engine.getPeigCore().getIndex());
        // A sent SMS starts a wait for the XW message routed back to object 0 under
        // POM_SMS_PROOFING; a failed send ends the request with the send status.
        if(smsStatus == PeigReturnCode.PEIG_RC_OK)
        {
            PeigCoreWaitControlRecord		waitControl							= new PeigCoreWaitControlRecord();
            waitControl.setCommand(WaitMessage.WAIT_MESSAGE_XW);
            waitControl.setDelay(engine.getActionInputRecord().getIntegerActionParameter(PeigObjectParameter.PO_PAR_WAITING_DELAY));
            waitControl.setWaitingRequest(true);
            waitControl.setPersonalObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            waitControl.setPersonalObjectMethod(PeigObjectMethod.POM_SMS_PROOFING);
            engine.setWaitingControl(waitControl);
        }
        else
        {
            engine.setStatusPeig(smsStatus);
        }
    }

    /**
     * Only an input carrying POMP_SMS_RECEIVED ends the SMS wait; any other input leaves the
     * waiting request on.
     */
    void finishSmsProofing(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        if  (engine.getActionInputRecord() != null)
            if  (!engine.getActionInputRecord().isClearEmpty())
                if(engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SMS_RECEIVED))
                    engine.getWaitingControl().setWaitingRequest(false);
    }

    /**
     * Stores a scheduled personal factor check on the VERIFY_LF object: every variant sets the
     * picture keyboard technology and an interval in milliseconds that doSheduledLfVerification
     * adds to the last successful verification time.
     */
    void setSheduledLfVerification(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectMethod oMethod) throws Exception
    {
        int								xObjectIndex				= PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
        if (xObjectIndex != Integer.MAX_VALUE)
        {
            switch (oMethod)
            {
                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_DAILY:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledPfVerificationTime(82800000L);
                    break;

                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_WEEKLY:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledPfVerificationTime(601200000L);
                    break;

                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_BIWEEKLY:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledPfVerificationTime(1202400000L);
                    break;

                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_MONTHLY:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledPfVerificationTime(2581200000L);
                    break;

                // The test variant uses 30000 ms, so a check falls due 30 seconds after the last
                // successful verification.
                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_TEST:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledPfVerificationTime(30000L);
                    break;

                // Long.MAX_VALUE marks no schedule; doSheduledLfVerification tests for it before
                // adding, so the sum never overflows.
                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_NONE:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledPfVerificationTime(Long.MAX_VALUE);
                    break;

                // Any method outside the six scheduling variants, and a missing VERIFY_LF object,
                // end in the unsupported-feature exception.
                default:
                 throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }
        else throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
    }

    /**
     * Checks whether a scheduled verification is due and runs it if so, returning its status;
     * every other case returns OK except a scheduled check whose factor does not exist, which
     * gives ALF.
     */
    PeigReturnCode doSheduledLfVerification(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        PeigReturnCode					status 						= PeigReturnCode.PEIG_RC_UNKNOWN;
        int								xObjectIndex				= PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
        if (xObjectIndex != Integer.MAX_VALUE)
        {
            int							localFactor;
            long						sheduledPfVerificationTime 						= actIdRecord.getExtObjectRecord(xObjectIndex).getSheduledPfVerificationTime();
            LocalFactorTechnology		sheduledLocalFactorTechnologyIndex				= actIdRecord.getExtObjectRecord(xObjectIndex).getSheduledLocalFactorTechnologyIndex();
            // UNKNOWN technology means no schedule was ever stored.
            if (sheduledLocalFactorTechnologyIndex == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_UNKNOWN)
                return PeigReturnCode.PEIG_RC_OK;

            // The picture keyboard technology selects the personal factor index, any other
            // technology the comfort factor index.
            if (sheduledLocalFactorTechnologyIndex == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD)
                localFactor = engine.localFactorMain.getPersonalFactorIndex();
            else
                localFactor = engine.localFactorMain.getComfortFactorIndex();

            // Integer.MIN_VALUE means the factor does not exist: OK when no schedule is active,
            // ALF when a check was scheduled.
            if (localFactor == Integer.MIN_VALUE)
            {
                if (sheduledPfVerificationTime == Long.MAX_VALUE)
                    return PeigReturnCode.PEIG_RC_OK;
                else
                    return PeigReturnCode.PEIG_RC_ALF;
            }

            long						successVerificationTime 					= engine.localFactorMain.getCurrentLfRecord().get(localFactor).getSuccessVerificationTime();
            long						currentTime 								= PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis();
            // The check is due once the current time passes the last success plus the interval.
            // Example: success at 1000000 with interval 30000 is due from 1030001.
            if (sheduledPfVerificationTime != Long.MAX_VALUE)
              	if (currentTime > successVerificationTime + sheduledPfVerificationTime)
                {
                    status = engine.getLocalFactorMain().getControl().sheduledLocalFactorVerification(localFactor, engine);
                    // After a scheduled verification the engine's resetMultiUse is set false.
                    engine.resetMultiUse = false;
                    return status;
                }
        }
        else throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        return PeigReturnCode.PEIG_RC_OK;
    }

    /**
     * Writes the type-0 profile's local factor settings into an XOBJECT_PARAMS output record with
     * sync object type 0, then lets the synchro part prepare the local factor link data. doUpdate
     * reads the same parameter names back on the receiving side.
     */
    void doSynchronize(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int xObjectIndex) throws Exception
    {
        PeigCoreActionRecord oPar = new PeigCoreActionRecord();
        oPar.setObjectType(EOPTypeName.IDO_TYPE_XOBJECT_PARAMS);
        oPar.setAction(PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT);
        oPar.setSyncObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);

        // The signature coding name is sent only when set, while the lock delay, bundle count,
        // buffer time and refresh flag are always sent.
        if (actIdRecord.getExtObjectProfile(xObjectIndex).getSignatureCodingName() != null)
            oPar.addActionParameter(PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME, actIdRecord.getExtObjectProfile(xObjectIndex).getSignatureCodingName());
      	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_DELAY, actIdRecord.getExtObjectProfile(xObjectIndex).getLfLockDelay());
      	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_BUNDLE_COUNT, actIdRecord.getExtObjectProfile(xObjectIndex).getLfLockBundleCount());
      	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_TIME, actIdRecord.getExtObjectProfile(xObjectIndex).getLfBufferTime());
        oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_REFRESH_ENABLED, actIdRecord.getExtObjectProfile(xObjectIndex).isLocalFactorBufferRefreshEnabled());

        engine.addActionOutputRecord(oPar);
        engine.getLocalFactorMain().getSynchro().prepareSyncLfLink(actIdRecord, engine, xObjectIndex);
    }

	
	
	
	/**
	 * Sends one synchronization record to each listed AIM through a single secondary core tied to
	 * the primary. Mode 0 and mode 2 differ in the flags passed to secondaryAimCommunication; any
	 * other mode throws. An AIM failing with a secondary communication error is skipped.
	 */
	public void doSynchronizePeigAction(PeigLocalFactorMain lfMain, PeigCoreActionRecord record, List<PeigCoreAimIdRecord> aimIds, int mode) throws Exception{
		// An empty list returns before a secondary core is built.
		if(aimIds.isEmpty()){
			return;
		}
		PeigCore peig = new PeigCore(lfMain.getEngine().getIndex(), lfMain.getEngine().getPeigCore().getPeigCoreEnv(),
				lfMain.getEngine().getPeigCore().getR5Sender());
		peig.getEngine().setPrimaryPeigCore(lfMain.getEngine().getPeigCore());
		if(lfMain.getEngine().isAsked()){
			peig.getEngine().setAsked();
		}
		for(PeigCoreAimIdRecord item : aimIds){
			// Each AIM gets a fresh list holding the same record object.
			List<PeigCoreActionRecord> sync = new ArrayList<PeigCoreActionRecord>();
			sync.add(record);
			try{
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
				// When a self-revocation sync is answered with UU, the AIM's display entry and
				// identity record are deleted unless it holds a replica factor.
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
					// The unsupported-feature exception for an unknown mode is thrown inside the
					// try and carries another message, so it propagates from here.
					throw e;
				}
			}
		}
	}

	
	
	/**
	 * Applies synchronization input to the type-0 object: secret refresh records and
	 * XOBJECT_PARAMS settings first, then updateLf unless an enforced delete is running. An empty
	 * input list does nothing beyond creating the object.
	 */
	void doUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, List<PeigCoreActionRecord> actionInputRecord, PeigCoreExObject0LocalLink localLink) throws Exception {
		int xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		if (xObjectIndex == Integer.MAX_VALUE) {
			PeigCoreExtObjectRecord extData =new PeigCoreExtObjectRecord();
			PeigCoreExtObjectProfile extProf =new PeigCoreExtObjectProfile();
			extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
			actIdRecord.addExObjectRecord(extData, extProf);
			xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		}
		if (!actionInputRecord.isEmpty()) {
			// The PEIG version of the input is checked before any record is applied.
			engine.getLocalFactorMain().getUpdate().verifyPeigVersion(actionInputRecord);
			for (int i = 0; i < actionInputRecord.size(); i++) {
				// Each replica secret refresh record is handled by doPeigSecretUpdate, which also
				// writes a confirmation to the output.
				if (actionInputRecord.get(i).getObjectType() == EOPTypeName.EOP_TYPE_0_PEIG_MGMT && actionInputRecord.get(i).getAction() == PeigObjectMethod.POM_SYNCHRONIZE_REPLICA_SECRET_REFRESH) {
					doPeigSecretUpdate(actIdRecord, engine, actionInputRecord.get(i));
				}
				// For the params record the values are taken from engine.getActionInputRecord();
				// break leaves the loop, so records after the first params record are not
				// examined.
				if (actionInputRecord.get(i).getObjectType() == EOPTypeName.IDO_TYPE_XOBJECT_PARAMS) {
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
					break;
				}
			}
			// With an enforced delete the factor update and the updated-SPID mark are skipped.
			if (!(engine.isEnforcedDelete())) {
				engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), actionInputRecord, localLink);
				engine.getPeigCore().setUpdatedLfSpid(actIdRecord.getSpid());
			}
		}
	}

	
	
	/**
	 * Derives a new PEIG shared secret from a refresh event and archives the old one. A repeat of
	 * an event (same id and timestamp) is only confirmed again; a new event with a timestamp not
	 * above the current secret id ends in the unsupported-feature exception.
	 */
	public void doPeigSecretUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreActionRecord actionInputRecord) throws Exception{
		char[] eventId = actionInputRecord.getCharActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID);
		long timeStamp = actionInputRecord.getAimTimeStamp();
		byte[] peigKey = actionInputRecord.getByteActionParameter(PeigObjectParameter.PO_PAR_PEIG_SECRET_REFRESH_VALUE);
		// The key id is carried as text in the secondary value and parsed with Long.parseLong,
		// which throws on non-numeric text.
		long keyId = Long.parseLong(actionInputRecord.getStringSecondaryActionParameter(PeigObjectParameter.PO_PAR_PEIG_SECRET_REFRESH_VALUE));
		String hashName = actionInputRecord.getStringActionParameter(PeigObjectParameter.PO_PAR_PEIG_SECRET_REFRESH_HASH_NAME);
		PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent(eventId, engine.getIndex(), PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_PEIG_REFRESH_SYNC);
		boolean isOldUpdate = false;
		if(event != null && event.getTimeStamp() == timeStamp){
			isOldUpdate = true;
		}
		if(!isOldUpdate){
			if(timeStamp > engine.getLocalFactorMain().getCurrentPeigSharedSecretId()){
				event = new PeigCoreEventRecord(eventId, timeStamp, PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_PEIG_REFRESH_SYNC, engine.getIndex());
				engine.getPeigCore().getMemory().addEvent(event);
				// With no current secret, the event is recorded but no new secret is derived.
				if(!engine.getLocalFactorMain().isCurrentPeigSharedSecretEmpty()){
					// The new secret is the hash, under the named algorithm, of the current
					// secret, the received key part and the fixed refresh constant, joined in that
					// order; the old secret and its id go to the archive before the new pair
					// replaces them.
					byte[] refresh = Arrays.concatenateByteArrays(engine.getLocalFactorMain().getCurrentPeigSharedSecret(), peigKey);
					refresh = Arrays.concatenateByteArrays(refresh, PeigCoreConstants.PEIG_SECRET_REFRESH_CONSTANT);
					byte[] newSecret = PeigCoreMath.getHash(refresh , hashName);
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
		// The confirmation is added for repeated and new events alike, so a repeat is acknowledged
		// again.
		PeigCoreActionRecord confirm = new PeigCoreActionRecord();
		confirm.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
		confirm.setAction(PeigObjectMethod.POM_SYNCHRONIZE_REPLICA_SECRET_REFRESH);
		confirm.addSyncConfirmation(eventId, timeStamp);
		engine.addActionOutputRecord(confirm);
	}

	
	
	
	/**
	 * Creates the INIT object when missing, updates local factors, switches on the factor flags
	 * named in the input and applies local factor settings when any factor is requested. Flags are
	 * only set here, never cleared.
	 */
	void initMgmtObject(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		int xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		if (xObjectIndex == Integer.MAX_VALUE) {
			PeigCoreExtObjectRecord extData =new PeigCoreExtObjectRecord();
			PeigCoreExtObjectProfile extProf =new PeigCoreExtObjectProfile();
			extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
			actIdRecord.addExObjectRecord(extData, extProf);
			xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		}
		engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
		if (engine.getActionInputRecord() != null && !engine.getActionInputRecord().isClearEmpty()) {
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

	
	
	
	/**
	 * Copies each local factor setting present in the input into the INIT object's profile and
	 * passes personal and comfort factor init reference ids to the control part; absent parameters
	 * keep their stored values.
	 */
	void setLfSupport(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {
		int xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		if (xObjectIndex == Integer.MAX_VALUE) {
			PeigCoreExtObjectRecord extData =new PeigCoreExtObjectRecord();
			PeigCoreExtObjectProfile extProf =new PeigCoreExtObjectProfile();
			extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
			actIdRecord.addExObjectRecord(extData, extProf);
			xObjectIndex = PeigCoreMath.findExtObject(null,EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
		}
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
			// Reference ids come from the secondary values of the parameter, one list for the
			// personal factor and one for the comfort factor.
			if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID)) {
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

    /**
     * set offline OTP setup.
     * 
     * @param actIdRecord
     * @param engine
     * @throws Exception 
     */
    void setOffLineSupport (PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception {

        // Output versions below 6 keep the off-line settings unchanged.
        if (engine.getPeigCore().getOutVersion() < 6)
            return;
      
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
         
        if (xObjectIndex == Integer.MAX_VALUE) {
            
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile(); 
            
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            
            actIdRecord.addExObjectRecord(extData, extProf);
             
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
        }
        
        // Each off-line OTP setting present in the input overwrites the stored one; absent
        // parameters keep their values. offLineLoginGuiOutput uses these settings when generating
        // the OTP.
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

        // The off-line login name and number are stored on the identity record, not on the
        // profile.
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
        
        // When the hardware check char and digit counts are both zero or less,
        // offLineLoginGuiOutput appends no hardware check OTP.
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
              
        
        // The transaction template is shown when confirming an off-line transaction and is also
        // part of the challenge.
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

        // Any input record carrying a removed AIM id is enough.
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
        // Accepts every profile; the argument is not inspected.
        return true;
    }

    

    /**
     * Check support method.
     *
     * @param exMethod
     * @return true if the method is supported
     */
    static boolean isMethodSupported(PeigObjectMethod exMethod){

        // The listed methods are accepted for object 0, and any other method gives false.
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
        // Reflects the last setLfSyncIsComfirmed or resetLfSyncIsComfirmed call, false initially.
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
        // Set by identityLink when a requested factor is locked; nothing in this class sets it
        // back to false.
        return this.isLfTimeLockActive;
    }

    /**
     * Set true if init has been done after Personal Factor 
     * automatic verification.
     * 
     * @param isAutoVerifyLocalFactorInit 
     */
    public void setAutoVerifyLocalFactorInit(boolean isAutoVerifyLocalFactorInit) {
        // finishInitLf reads this flag to choose between finishing a verification and only
        // finishing the communication.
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

        // With either output version at 10 or above the local factor part decides the home AIM
        // itself.
        boolean isMyHomeAim = false; 
        
        if (engine.getPeigCore().getOutVersion() >= 10 || engine.getPeigCore().getSecondaryOutVersion() >= 10) {

            engine.getLocalFactorMain().setMyHomeAim(actIdRecord, engine);
        }
        else {

            // Below version 10 the input must name this AIM as the home AIM and no home AIM may be
            // set yet; any failed condition returns without change.
            if (engine.getActionInputRecord() == null)
                return;

            if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID)) {

                char[] homeAim = engine.getActionInputRecord()
                                          .getCharActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID);                         
                if (Arrays.areEqual(homeAim, actIdRecord.getSpid()))
                    isMyHomeAim = true;
            }

            if (!isMyHomeAim)
                return;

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

        // From version 10 on, the replica home AIM is set only when the engine status is OK.
        if (engine.getPeigCore().getOutVersion() >= 10 || engine.getPeigCore().getSecondaryOutVersion() >= 10) {

            if (engine.getStatusPeig() == PeigReturnCode.PEIG_RC_OK)
            engine.getLocalFactorMain().setReplicaHomeAim(actIdRecord, engine); 
        }
        else {

            // Below version 10 this AIM becomes the home AIM only when the home AIM is flagged as
            // a replica.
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

        // Returns null when no home AIM is set, when spid is the home AIM itself, when there are
        // no replicas, when every replica answered UU, or on UI and LI, which are also copied to
        // the engine status.
        List<PeigCoreActionRecord> outRecords = new ArrayList<>();

        // Home-AIM is not set
        if (!engine.getLocalFactorMain().isHomeAim())
            return null;

          // if home Aim return
        if (engine.getLocalFactorMain().isMyHomeAim(spid))
            return null;

        // One secondary core is reused for every replica tried below and becomes the engine's
        // secondary core after a successful reply.
        PeigCore peig = new PeigCore(engine.getIndex(),
                        engine.getPeigCore().getPeigCoreEnv(),
                        engine.getPeigCore().getR5Sender());

            PeigCoreActionRecord returnParam = new PeigCoreActionRecord();
            returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            returnParam.setAction(PeigObjectMethod.POM_SYNCHRONIZE_GET_PEIG_MAP);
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

                // With a PSA secret id the id is forwarded, the hash algorithm is required, and
                // the successor of K is sent while K stays on the secondary engine; the reply's
                // previous K is checked against K below.
                returnParam.addActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID, engine.getActionInputRecord()
                                 .getCharActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID));
                valueK = engine.getActionInputRecord().getByteActionParameter(PeigObjectParameter.POMP_PSA_VALUE_K);
                valueKHashAlgorithm = engine.getActionInputRecord()
                                .getStringActionParameter(PeigObjectParameter.POMP_PSA_HASH_ALGORITHM);     
                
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

            // Replicas are tried in the order returned for HOME_PEIG_MAP.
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
    
            for (char[] sp : spList) {

                // isUU is reset per replica, so after the loop it reflects only the last replica
                // tried.
                isUU = false;      

                try {
                    // The replica must have a local record, since its URL is read from it.
                    String aUrl = engine.getLocalFactorMain().findRecord(sp).getAimUrl();

                    peig.secondaryAimCommunication(
                            peig.getEngine(),
                            aUrl,
                            sp,
                            sync, 1, true, false, false);

                    // success synchronization
                    homeAimSpid = Arrays.clone(sp);
                    // The home AIM SPID and URL are stored on the engine as soon as an exchange
                    // returns, before its status is known.
                    engine.setHomeAimSpid(sp);
                    engine.setHomeAimUrl(aUrl);


                    engine.addSxSpid(peig.getEngine().getSecSpid());

                    isCommunicationError = false;
                    // An ERR status is treated like a network failure: the replica is skipped and
                    // the next one tried.
                    if (peig.getEngine().getStatusPeig() == PeigReturnCode.PEIG_RC_ERR)
                        isCommunicationError = true;
                }
                catch(NetworkOperationException se) {
                    // try next
                     isCommunicationError = true;
                }

                if (!isCommunicationError) {

                    // UU skips to the next replica; UI and LI end the search at once.
                    if (peig.getEngine().getStatusPeig() == PeigReturnCode.AIM_RC_UU)
                        isUU = true;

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

                    // From reply records carrying a PEIG id, the PEIG id, replica PID and
                    // signature are copied as new parameter objects; the previous K and the status
                    // may come from any record.
                    for (PeigCoreActionRecord record : records) {
                 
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

                        if (record.isActionParameter(PeigObjectParameter.POMP_PSA_VALUE_PK))                      
                            valuePK = record.getByteActionParameter(PeigObjectParameter.POMP_PSA_VALUE_PK);  
                 
                        // A non-OK status from the home AIM returns the list with one more record
                        // carrying only that status and whatever parameters were already copied.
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

                    
                    // A reply with no PEIG map parameters throws NetworkOperationException outside
                    // the try, so it leaves this method; a reply with parameters gets the home AIM
                    // SPID added.
                    outRecord.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID, homeAimSpid);
                    
                    // the successor of the returned previous K must equal K
                    if ((valueK != null && valuePK == null)
                            || (valuePK != null && !PeigCoreMath.areEqual(valueK, PeigCoreMath.getValueK(valuePK, valueKHashAlgorithm)))) {
                        // ICF is returned when K was sent but no previous K came back, or when the
                        // successor of the returned previous K differs from K. Example: a previous
                        // K of P is accepted only if the hash step applied to P gives K.
                        outRecord.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
                        outRecord.addStatusParameter(PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_ICF);
                        outRecords.add(outRecord);
                        return outRecords;
                    }
       
                    // The previous K is kept on the engine, new redundant home AIMs are refreshed
                    // through this core, and the loop goes on, so each replica that answers can
                    // add its own record.
                    engine.setValuePK(valuePK);
                    
                    // refresh redundancy system synchronization
                    this.doRedundantHomeAimRefresh(spid, peig);
                    
                    engine.setSecondaryPeigCore(peig);
                    outRecords.add(outRecord);
                }
            }
            // All replicas answering UU with nothing collected gives null rather than an empty
            // list.
            if (isUU && outRecords.isEmpty())
                return null;
     
            return outRecords;
    }

    /**
     * PEIG clean-up home AIM signature list
     *
     * @param spid   AIM ID of target aim
     * @param aimUrl reference for target AIM
     * @param engine
     * @return
     * @throws Exception
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    public PeigReturnCode cleanupHomePeigMap(char[] spid, String aimUrl, PeigCoreIdRecord actIdRecord,
            PeigCoreEngine engine) throws Exception {
        // NTD when no home AIM is set or when spid is the home AIM.
        if (!engine.getLocalFactorMain().isHomeAim()) {
            return PeigReturnCode.PEIG_RC_NTD;
        }
        if (engine.getLocalFactorMain().isMyHomeAim(spid)) {
            return PeigReturnCode.PEIG_RC_NTD;
        }

        PeigCore peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(),
                engine.getPeigCore().getR5Sender());
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();

        // clean-up PEIG map request
        returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        // The cleanup request names the target AIM by SPID and URL and carries the same PSA K
        // values as getHomePeigMap.
        returnParam.setAction(PeigObjectMethod.POM_SYNCHRONIZE_CLEANUP_PEIG_MAP);
        returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, spid, aimUrl.toCharArray());

        //  K values
        byte[] valueK = null;
        byte[] valueNK = null;
        String valueKHashAlgorithm = null;

        if (engine.getActionInputRecord() != null
                && engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID)) {
            returnParam.addActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID,
                    engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.POMP_PSA_SECRET_ID));

            // read K records of PSA
            valueK = engine.getActionInputRecord().getByteActionParameter(PeigObjectParameter.POMP_PSA_VALUE_K);

            valueKHashAlgorithm = engine.getActionInputRecord()
                    .getStringActionParameter(PeigObjectParameter.POMP_PSA_HASH_ALGORITHM);
            if (valueKHashAlgorithm == null) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }

            valueNK = PeigCoreMath.getValueK(valueK, valueKHashAlgorithm);

            returnParam.addActionParameter(PeigObjectParameter.POMP_PSA_SUCCESSOR_K, valueNK);

            peig.getEngine().setValueK(valueK);
        }

        List<PeigCoreActionRecord> sync = new ArrayList<>();
        sync.add(returnParam);

        for (char[] item : engine.getSxSpid()) {
            peig.getEngine().addSxSpid(item);
        }

        // The request goes straight to the engine's home AIM in mode 1, not through the replicas.
        peig.secondaryAimCommunication(peig.getEngine(), engine.getLocalFactorMain().getMyHomeAimR3Url(),
                engine.getLocalFactorMain().getMyHomeAimSpid(), sync, 1, true, false, false);

        engine.addSxSpid(peig.getEngine().getSecSpid());
        // UU is returned without touching the engine status, UI is also copied to the engine, and
        // any other status returns OK.
        if (peig.getEngine().getStatusPeig() == PeigReturnCode.AIM_RC_UU) {
            return peig.getEngine().getStatusPeig();
        }
        if (peig.getEngine().getStatusPeig() == PeigReturnCode.PEIG_RC_UI) {
            engine.setStatusPeig(peig.getEngine().getStatusPeig());
            return peig.getEngine().getStatusPeig();
        }

        return PeigReturnCode.PEIG_RC_OK;
    }

    /**
     * Write AIM map for SYNC
     *
     * @param actIdRecord
     * @param engine
     * @throws Exception
     */
    void writeAimMap(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception { // NOSONAR
        // Writes an AIM_LIST output record naming every known AIM except the actual one; AIMs
        // missing an SPID or URL are left out, and no record is written when none remains.
        List<PeigCoreAimIdRecord> aimIds = engine.getPeigCore().getMemory().findSpids(engine.getIndex());

        PeigCoreActionRecord record = new PeigCoreActionRecord();

        if (aimIds == null) {
            return;
        }
        if (aimIds.isEmpty()) {
            return;
        }

        for (PeigCoreAimIdRecord item : aimIds) {
            if (!Arrays.areEqual(item.getSpid(), actIdRecord.getSpid())) {
                if (item.getSpid() != null && item.getAimUrl() != null) {
                    record.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, item.getSpid(),
                            item.getAimUrl().toCharArray());
                }
            }
        }

        if (!record.isClearEmpty()) {
            record.setAction(PeigObjectMethod.POM_SYNCHRONIZE_AIM_LIST);
            record.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);

            engine.addActionOutputRecord(record);
        }
    }

    /**
     * Update AIM maps for SYNC
     *
     * @param actIdRecord
     * @param engine
     * @throws Exception
     */
    void prepareSyncAimMap(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception { // NOSONAR
        // Builds the AIM list with the actual AIM first and the other known AIMs after it, one
        // entry per SPID, and stores it through setAimList; prepareRedundatHomeAimSynchronization
        // later sends it.
        List<PeigCoreAimIdRecord> newList = new ArrayList<>();
        List<PeigCoreAimIdRecord> aimIds = engine.getPeigCore().getMemory().findSpids(engine.getIndex());
        PeigCoreAimIdRecord rec = new PeigCoreAimIdRecord();

        rec.setSpid(actIdRecord.getSpid());
        rec.setAimUrl(actIdRecord.getAimUrl());

        newList.add(rec);

        // Each known AIM is compared with every entry collected so far, so a SPID already present,
        // the actual one included, is not added twice.
        if (aimIds != null) {
            for (PeigCoreAimIdRecord item : aimIds) {
                boolean isNew = true;
                for (PeigCoreAimIdRecord item2 : newList) {
                    if (Arrays.areEqual(item.getSpid(), item2.getSpid())) {
                        isNew = false;
                    }
                }

                if (isNew) {
                    PeigCoreAimIdRecord newRec = new PeigCoreAimIdRecord();
                    newRec.setSpid(Arrays.clone(item.getSpid()));
                    newRec.setAimUrl(item.getAimUrl());
                    newList.add(newRec);
                }
            }
        }

        if (newList.isEmpty()) {
            return;
        }

        PeigCoreActionRecord record = new PeigCoreActionRecord();

        for (PeigCoreAimIdRecord item : newList) {
            // Entries without SPID or URL are skipped, so the actual AIM is left out when its
            // record has no URL.
            if (item.getSpid() != null && item.getAimUrl() != null) {
                record.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, item.getSpid(),
                        item.getAimUrl().toCharArray());
            }
        }

        if (!record.isClearEmpty()) {
            record.setAction(PeigObjectMethod.POM_SYNCHRONIZE_AIM_LIST);
            record.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);

            engine.getLocalFactorMain().getUtils().setAimList(record);
        }
    }

    /**
     * Asynchronous PEIG management object initiation handler.
     *
     * @param actIdRecord
     * @param engine
     * @param secondaryPeig
     * @throws Exception
     */
    void asyncInitMgmtObject(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, // NOSONAR
            PeigCore secondaryPeig) throws Exception { // NOSONAR

        // Secondary input is applied to the actual record first and its AIM local factor
        // references updated, then the management object is initialized on the primary engine and
        // its references updated; a null secondary core skips the first part.
        if (secondaryPeig != null) {
            // LF-S and PEIG maps
            doUpdate(actIdRecord, secondaryPeig.getEngine(), secondaryPeig.getEngine().getAllActionInputRecords(), //NOSONAR
                    localLink);

            // update sync AIM LF reference
            engine.getLocalFactorMain().getControl().doUpdateSyncAimLfReference(secondaryPeig.getEngine());
        }

        // async initiate LF
        initMgmtObject(actIdRecord, engine); // NOSONAR

        // update sync AIM LF reference
        engine.getLocalFactorMain().getControl().doUpdateSyncAimLfReference(engine);
    }

    /**
     * Synchronizes centaral replica PEIG Map with other replicas
     *
     * @param engine
     * @throws Exception
     */
    void syncPeigMaps(PeigCoreEngine engine) throws Exception { // NOSONAR
        String aimUrl;
        char[] spid;
        PeigCoreIdRecord idRecord;
        List<PeigCoreActionRecord> sync;
        PeigCore peig;
        PeigCoreActionRecord returnParam;
        // For each UPDATE_PEIG_MAP record naming a target AIM, that AIM's map entries are sent to
        // it in mode 0; a target failing with a secondary communication error is skipped.
        for (PeigCoreActionRecord record : engine.getAllActionInputRecords()) {
            if (record.getAction() == PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP
                    && record.isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID)) {
                spid = Arrays.clone(
                        record.getCharActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID));

                // first find if SPID is existing
                idRecord = engine.getPeigCore().getMemory().findRecord(spid, engine.getIndex());

                // An unknown target's URL comes from the secondary value of the target parameter,
                // a known one from its record.
                if (idRecord == null) {
                    aimUrl = record.getStringSecondaryActionParameter(
                            PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID);
                } else {
                    aimUrl = idRecord.getAimUrl();
                }

                // readPeigMap is called once to test for content and again to produce the record
                // that is sent.
                sync = new ArrayList<>();
                returnParam = readPeigMap(engine, spid);
                if (!returnParam.isClearEmpty()) {
                    sync.add(readPeigMap(engine, spid));

                    peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(),
                            engine.getPeigCore().getR5Sender());
                    try {
                        peig.secondaryAimCommunication(engine, aimUrl, spid, sync, 0, false, true, false);
                    } catch (Exception e) { //NOSONAR
                        if ("PEIG Core - secondary communication error ".equals(e.getMessage())) { //NOSONAR
                            continue;
                        } else {
                            throw e;
                        }
                    }
                }
            }
        }

    }

    /**
     * Evaluates synchro response
     *
     * @param engine
     * @throws Exception
     */
    void evalSyncPeigMaps(PeigCoreEngine engine) throws Exception { // NOSONAR
        if (engine.getAllActionInputRecords() == null) {
            return;
        }
        if (engine.getAllActionInputRecords().isEmpty()) {
            return;
        }

        // The status of the last record carrying POMP_R_STATUS decides; REP switches the central
        // replica flag on, and no status switches it off.
        PeigReturnCode syncStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
        for (PeigCoreActionRecord record : engine.getAllActionInputRecords()) {
            if (record.isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
                syncStatus = record.getExObjectStatus(PeigObjectParameter.POMP_R_STATUS);
            }
        }

        if (syncStatus == PeigReturnCode.PEIG_RC_REP) {
            isCentralReplica = true;
        }
    }

    /**
     * Reads the PEIG map entries of the given target AIM from the input records
     *
     * @param engine
     * @param spid
     * @return
     * @throws Exception
     */
    public PeigCoreActionRecord readPeigMap(PeigCoreEngine engine, char[] spid) // NOSONAR
            throws Exception {
        // The object type and action are set on every pass over the input records, so they are set
        // whenever the input is not empty, even if no record matches.
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();
        for (PeigCoreActionRecord record : engine.getAllActionInputRecords()) {
            returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            returnParam.setAction(PeigObjectMethod.POM_SYNCHRONIZE_UPDATE_PEIG_MAP);
            if (record.isActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID)) {
                // For each record whose target equals spid, the PEIG id, replica PID, home AIM
                // SPID and signature are copied and the target is added again, so two matching
                // records add two target entries.
                if (Arrays.areEqual(record.getCharActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID), spid)) {
                    List<PeigCoreActionParameter> parameters = record.getParameters();

                    // find requested parameters
                    for (int i = 0; i < parameters.size(); i++) {
                        if (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_PEIG_ID
                                || parameters.get(i)
                                .getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_REPLICA_PID
                                || parameters.get(i)
                                .getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_HOME_AIM_SPID
                                || parameters.get(i)
                                .getParameterName() == PeigObjectParameter.POMP_SYNC_PEIG_MAP_SIGNATURE) {
                            PeigCoreActionParameter parameter = new PeigCoreActionParameter();

                            parameter.setParameterName(parameters.get(i).getParameterName());
                            parameter.setByteParameterValue(parameters.get(i).getByteParameterValue());
                            parameter.setByteParameterSecondaryValue(
                                    parameters.get(i).getByteParameterSecondaryValue());
                            parameter.setCharParameterValue(parameters.get(i).getCharParameterValue());
                            parameter.setCharParameterSecondaryValue(
                                    parameters.get(i).getCharParameterSecondaryValue());

                            returnParam.addParameter(parameter);
                        }
                    }
                    returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, spid);
                }
            }
        }

        return returnParam;
    }

    /**
     * Returns Remote aim list - error/logic/for Add
     *
     * @param actIdRecord
     * @param engine
     * @return
     */
    private List<PeigCoreAimIdRecord> getRemoteAimList( // NOSONAR // NOPMD
            PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) {

        // An input without POMP_REMOTE_AIM yields an empty list and leaves isAimRequest unchanged.
        List<PeigCoreAimIdRecord> remoteAims = new ArrayList<>();

        if (engine.getActionInputRecord() != null) { // NOSONAR
            if (!engine.getActionInputRecord().isClearEmpty()) {
                if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_REMOTE_AIM)) {
                    isAimRequest = true;
                    List<PeigCoreActionParameter> remoteAimsParam = engine.getActionInputRecord()
                            .getParameters(PeigObjectParameter.POMP_REMOTE_AIM);

                    List<PeigCoreActionParameter> homeAimListParam;
                    // The replica list comes from the input when the actual AIM is the home AIM,
                    // and otherwise from the home AIM; a secondary communication error there gives
                    // status SCE and null, and any other exception is wrapped as unsupported.
                    if (engine.getLocalFactorMain().isMyHomeAim(actIdRecord.getSpid())) {
                        homeAimListParam = engine.getActionInputRecord()
                                .getParameters(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM);

                    } else {
                        try {
                            homeAimListParam = readReplicaRemoteAimList(actIdRecord.getSpid(), engine,
                                    remoteAimsParam);
                        } catch (Exception e) { //NOSONAR
                            if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
                                engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                                return null;
                            } else {
                                throw new com.dralenia.exception.UnsupportedOperationException(e);
                            }
                        }
                    }

                    // A locally known SPID is added with SPID only; an unknown one is added once
                    // for each entry of the replica list with an equal SPID, carrying that entry's
                    // URL. Example: unknown B with no matching entry is dropped.
                    for (PeigCoreActionParameter item : remoteAimsParam) {
                        PeigCoreAimIdRecord remoteAim = new PeigCoreAimIdRecord();

                        remoteAim.setSpid(item.getCharParameterValue());

                        if (engine.getPeigCore().getMemory().findRecord(remoteAim.getSpid(),
                                engine.getIndex()) != null) {
                            // local records
                            remoteAims.add(remoteAim);
                        } else {
                            // remote records
                            if (homeAimListParam != null) {
                                for (PeigCoreActionParameter rItem : homeAimListParam) {
                                    PeigCoreAimIdRecord replicaAim = new PeigCoreAimIdRecord();
                                    replicaAim.setSpid(rItem.getCharParameterValue());

                                    replicaAim.setAimUrl(new String(rItem.getCharParameterSecondaryValue()));

                                    if (Arrays.areEqual(remoteAim.getSpid(), replicaAim.getSpid())) {
                                        remoteAims.add(replicaAim);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return remoteAims;
    }

    /**
     * Reads replica remote AIM list from central replica
     *
     * @param spid
     * @param engine
     * @param remoteAimsParam
     * @return
     * @throws NetworkOperationException
     */
    private List<PeigCoreActionParameter> readReplicaRemoteAimList(char[] spid, PeigCoreEngine engine,
            List<PeigCoreActionParameter> remoteAimsParam) throws NetworkOperationException {

        // Without a home AIM there is no one to ask, and null is returned.
        if (!engine.getLocalFactorMain().isHomeAim()) {
            return null;
        }
        PeigCore peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(),
                engine.getPeigCore().getR5Sender());
        PeigCoreActionRecord returnParam = new PeigCoreActionRecord();

        // remote AIM list request
        returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        // The request lists every remote AIM SPID asked for, and the home AIM is asked in mode 1.
        returnParam.setAction(PeigObjectMethod.POM_SYNCHRONIZE_REMOTE_AIM_LIST);

        for (PeigCoreActionParameter item : remoteAimsParam) {
            returnParam.addActionParameter(PeigObjectParameter.POMP_REMOTE_AIM, item.getCharParameterValue());
        }

        List<PeigCoreActionRecord> sync = new ArrayList<>();
        sync.add(returnParam);

        for (char[] item : engine.getSxSpid()) {
            peig.getEngine().addSxSpid(item);
        }

        // ask home AIM
        peig.secondaryAimCommunication(peig.getEngine(), engine.getLocalFactorMain().getMyHomeAimR3Url(),
                engine.getLocalFactorMain().getMyHomeAimSpid(), sync, 1, true, false, false);

        engine.addSxSpid(peig.getEngine().getSecSpid());

        // The reply's POMP_REPLICA_REMOTE_AIM parameters are collected as they are; they are
        // returned only when the last status found is OK, otherwise null.
        List<PeigCoreActionParameter> outRecord = new ArrayList<>();
        PeigReturnCode result = PeigReturnCode.PEIG_RC_UNKNOWN;
        for (PeigCoreActionRecord record : peig.getEngine().getAllActionInputRecords()) {
            if (record.isActionParameter(PeigObjectParameter.POMP_REPLICA_REMOTE_AIM)) {
                List<PeigCoreActionParameter> parameters = record.getParameters();

                // find requested parameters
                for (int i = 0; i < parameters.size(); i++) {
                    if (parameters.get(i).getParameterName() == PeigObjectParameter.POMP_REPLICA_REMOTE_AIM) {
                        outRecord.add(parameters.get(i));
                    }
                }
            }

            // R status
            if (record.isActionParameter(PeigObjectParameter.POMP_R_STATUS)) {
                result = record.getExObjectStatus(PeigObjectParameter.POMP_R_STATUS);
            }
        }

        if (result == PeigReturnCode.PEIG_RC_OK) {
            return outRecord;
        }

        return null;
    }

    /**
     * Reads redundant home AIM list and confirms the sync event
     *
     * @param actIdRecord
     * @param engine
     * @param actionInputRecord
     * @throws Exception
     */
    public void doRedundantHomeAimListUpdate(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, // NOSOANR
            PeigCoreActionRecord actionInputRecord) throws Exception {
        // A record that is itself a confirmation is ignored.
        if (actionInputRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_COMFIRMATION)) { // NOPMD
            return;
        }

        char[] eventId = actionInputRecord.getCharActionParameter(PeigObjectParameter.POMP_SYNC_EVENT_ID);
        long timeStamp = actionInputRecord.getAimTimeStamp();

        // SPID and URL pairs are read by position until the first missing SPID, and each pair is
        // appended to the collected list before the event check, so a repeated event adds its AIMs
        // again.
        int count = 0;
        if (actionInputRecord.isActionParameter(PeigObjectParameter.POMP_SYNC_REDUNDANT_HOMEAIM_SPID)) {
            boolean next = true;
            do {
                char[] param = actionInputRecord.getCharActionParameter(
                        PeigObjectParameter.POMP_SYNC_REDUNDANT_HOMEAIM_SPID, count);
                if (param == null) {
                    next = false;
                    break;
                }
                String param2 = new String(actionInputRecord.getCharSecondaryActionParameter(
                        PeigObjectParameter.POMP_SYNC_REDUNDANT_HOMEAIM_SPID, count));

                PeigCoreAimIdRecord newRec = new PeigCoreAimIdRecord();

                newRec.setSpid(Arrays.clone(param));
                newRec.setAimUrl(param2);

                syncRedundatntHomeAimList.add(newRec);
                count++;
            } while (next);
        }

        PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent(eventId, engine.getIndex(),
                PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_REDUNDANT_HOMEAIM_SYNC);

        // do not update already updated values
        boolean isOldUpdate = false;
        // An event already recorded with the same timestamp is treated as applied and gets no new
        // acknowledgement.
        if (event != null) {
            if (event.getTimeStamp() == timeStamp) {
                isOldUpdate = true;
            }
        }

        // A new event must have a timestamp above the current shared secret id; otherwise the
        // unsupported-feature exception is thrown before the event is recorded.
        if (!isOldUpdate) {
            // do not accept old goals
            if (timeStamp <= engine.getLocalFactorMain().getCurrentPeigSharedSecretId()) {
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }

            event = new PeigCoreEventRecord(eventId, timeStamp,
                    PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_REDUNDANT_HOMEAIM_SYNC,
                    engine.getIndex());

            engine.getPeigCore().getMemory().addEvent(event);

            // send ACK
            PeigCoreActionRecord confirm = new PeigCoreActionRecord();
            // The acknowledgement confirms the event id and timestamp back to the sender.
            confirm.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            confirm.setAction(PeigObjectMethod.POM_SYNCHRONIZE_NEW_REDUNDANT_HOME_AIM_ACK);
            confirm.addSyncConfirmation(eventId, timeStamp);
            engine.addActionOutputRecord(confirm);
        }
    }

    /**
     * Sends synchronization data to new redundant home AIMs
     *
     * @param mySpid
     * @param peig
     * @throws Exception
     */

    public void doRedundantHomeAimRefresh(char[] mySpid, PeigCore peig) throws Exception { // NOSONAR
        // The list is read from the object-0 instance of the given core's engine, not from this
        // instance; entries known locally, repeated entries and the actual AIM are dropped.
        List<PeigCoreAimIdRecord> newList = new ArrayList<>();

        List<PeigCoreAimIdRecord> aimIds = peig.getMemory().findSpids(peig.getEngine().getIndex());

        for (PeigCoreAimIdRecord record : peig.getEngine().getExtObject0().getSyncRedundatntHomeAimList()) {
            // compare with source record
            boolean isNew = true;
            for (PeigCoreAimIdRecord item : aimIds) {
                if (Arrays.areEqual(record.getSpid(), item.getSpid())) {
                    isNew = false;
                }
            }

            // compare with temp collection
            for (PeigCoreAimIdRecord item : newList) {
                if (Arrays.areEqual(record.getSpid(), item.getSpid())) {
                    isNew = false;
                }
            }

            // add only new records - not current AIM
            if (isNew && !Arrays.areEqual(mySpid, record.getSpid())) {
                // Copies of the SPIDs are stored so later changes to the collected list do not
                // affect the targets.
                PeigCoreAimIdRecord newRec = new PeigCoreAimIdRecord();

                newRec.setSpid(Arrays.clone(record.getSpid()));
                newRec.setAimUrl(record.getAimUrl());

                newList.add(newRec);
            }
        }

        // Without a new AIM nothing is prepared or sent.
        if (newList.isEmpty()) {
            return;
        }

        // prepare sinchro data
        List<PeigCoreActionRecord> sync = prepareRedundatHomeAimSynchronization(peig.getEngine(), mySpid);

        // add new redundant home AIMs RF/LF
        for (PeigCoreAimIdRecord targetAim : newList) {
            // Each new redundant home AIM receives the same prepared records in mode 2; an
            // exception from any exchange propagates and stops the remaining ones.
            peig.secondaryAimCommunication(peig.getEngine(), targetAim.getAimUrl(), targetAim.getSpid(), sync, 2, true,
                    false, false);
        }
    }

    /**
     * PEIG - prepare new redundat home AIM synchronization
     *
     * @param engine
     * @throws Exception
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    private List<PeigCoreActionRecord> prepareRedundatHomeAimSynchronization(PeigCoreEngine engine, // NOSONAR
            char[] mySpid) throws Exception {
        // Records are ordered as new RF sync records (only after an RF init), then the AIM list
        // set by prepareSyncAimMap, then the local factor sync records.
        List<PeigCoreActionRecord> sync = new ArrayList<>();

        if (engine.localFactorMain.getUtils().isRfInit()) {
            if (!engine.localFactorMain.getUtils().getNewRfSync().isEmpty()) {
                for (PeigCoreActionRecord item : engine.localFactorMain.getUtils().getNewRfSync()) {
                    sync.add(item);
                }
            }
        }
        if (engine.localFactorMain.getUtils().getAimList() != null) {
            sync.add(engine.localFactorMain.getUtils().getAimList());
        }
        if (!engine.localFactorMain.getSynchro().getLfSync().isEmpty()) {
            for (PeigCoreActionRecord item : engine.localFactorMain.getSynchro().getLfSync()) {
                sync.add(item);
            }
        }

        return sync;
    }

    /**
     * Get availability of home AIM change
     *
     * @param homeAimUrl
     * @return status
     */
    boolean isHomeAimChangeEnabled(char[] homeAimUrl) { // NOSONAR
        // Accepts any home AIM URL; the argument is not inspected.
        return true;
    }

    /**
     * Read by verifyLocalFactorWithInit2 to choose between verifying existing replica records and
     * creating new factors.
     */
    void setCentralReplica(boolean isCentralReplica) {
        this.isCentralReplica = isCentralReplica;
    }

    @SuppressWarnings("PMD.SingularField")
    private boolean isIlinkInitLF() {
        // True between an identity link's init phase 1 and its cancellation in identityLink;
        // verifyIdentityLinkLocalFactor returns at once while it is set.
        return isIlinkInitLF;
    }

    @SuppressWarnings("PMD.SingularField")
    private void setIlinkInitLF(boolean isIlinkInitLF) {
        this.isIlinkInitLF = isIlinkInitLF;
    }

    public PeigCoreExObject0LocalLink getLocalLink() {
        // Same link object that every updateLf call in this class receives.
        return localLink;
    }

    public PeigReturnCode getSecondaryLfStatus() {
        // identityLink reads this from the secondary core's instance after the secondary engine
        // has finished its verification.
        return secondaryLfStatus;
    }

    public List<PeigCoreAimIdRecord> getSyncRedundatntHomeAimList() {
        // Returns the field itself, so callers see and share later additions.
        return syncRedundatntHomeAimList;
    }

}
