package com.dralenia.peig_core;

import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.Sx2Type;
import com.dralenia.iface.Sx3Type;
import com.dralenia.iface.XuwType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.enums.WaitMessage;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;

import java.util.ArrayList;
import java.util.List;

/**
 * processing input data from core interface
 * control of processing called methods
 * evaluation of results
 *
 */
public class PeigCoreEngine {

    /**
     * Primary identity record, used by xuw, xuwr and aok.
     */
    private PeigCoreIdRecord actIdRecord = new PeigCoreIdRecord();
    /**
     * Secondary record, set by sx1r and used by the later SX phases.
     */
    private PeigCoreIdRecord actSecIdRecord = new PeigCoreIdRecord();
    private char[] secSpid;

    private final PeigCore peigCore;
    private final PeigCoreExObject0 extObject0;
    private final PeigCoreExObject2Example extObjectExample;

    private PeigReturnCode statusPeig;
    private int index;

    private boolean peigCommunication = false;

    private PeigObjectMethod oMethod = PeigObjectMethod.POM_UNKNOWN;
    private EOPTypeName oType = EOPTypeName.EOP_TYPE_UNKNOWN;
    private boolean isNewExtObject = false;
    private boolean aokPosponedExtObject = false;
    /**
     * Parallel to the method list below, so both must be added to together.
     */
    private List<EOPTypeName> aokPosponedExtObjectType = new ArrayList<>();
    private List<PeigObjectMethod> aokPosponedExtObjectMethod = new ArrayList<>();
    private APTypeName methodIndex = APTypeName.AP_UNKNOWN;
    private List<PeigCoreAuthVector> inputAuthVector = new ArrayList<>();
    private List<PeigCoreActionRecord> actionInputRecord = new ArrayList<>();

    PeigLocalFactorMain localFactorMain;

    /**
     * Passed to doUpdateAllObjects in sx2r.
     */
    private boolean isSecondaryUpdate = true;

    ADUCIDrequest xuw(ADUCIDresponse r3Response) throws Exception {

        ADUCIDrequest r3Request = new ADUCIDrequest();
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                XuwType xuw = getAuthMethod4().xuw(actIdRecord, r3Response);
                if (isNewExtObject()) {
                    xuw.setExtObject(getExObject());
                }

                // An unknown status is promoted to OK before conversion, so XUW never carries
                // PEIG_RC_UNKNOWN.
                if (statusPeig == PeigReturnCode.PEIG_RC_UNKNOWN) {
                    setStatusPeig(PeigReturnCode.PEIG_RC_OK);
                }

                xuw.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                r3Request.setXuw(xuw);

                // XUW is sent only with an auth id. Without one, the prepared XUW is dropped and
                // an exception is thrown.
                if (getPeigCore().getAuthId() != null) {
                    r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(getPeigCore().getAuthId()));
                } else {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
                return r3Request;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    ADUCIDrequest xuwr(ADUCIDresponse r3Response) throws Exception {

        ADUCIDrequest r3Request = new ADUCIDrequest();
        XuwType xuw = new XuwType();

        // Action parameters and the auth vector from the previous round are reset before the check
        // reads new results.
        cleanActionParameters();
        inputAuthVector = new ArrayList<>();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                getAuthMethod4().xuwrCheck(actIdRecord, r3Response);

                // With no waiting control, dispatch is skipped and only the status is evaluated.
                // The crypto type needs no finishing step here.
                if (getWaitingControl() != null) {
                    switch (getWaitingControl().getPersonalObjectType()) {

                        case EOP_TYPE_1_CRYPTO:
                            break;

                        case EOP_TYPE_0_PEIG_MGMT:
                            switch (getWaitingControl().getPersonalObjectMethod()) {
                                case POM_INIT:
                                    extObject0.finishInitLf(actIdRecord, this, r3Response);
                                    break;
                                case POM_VERIFY_LF:
                                case POM_VERIFY_MESSAGE:
                                    extObject0.finishVerifyLocalFactor(actIdRecord, this, null, r3Response,
                                            PeigObjectParameter.POMP_NONE);
                                    break;
                                case POM_PEIG_LOCAL_LINK:
                                case EOM_PEIG_LOCAL_LINK_2:
                                case POM_PEIG_LOCAL_LINK_WAIT:
                                case POM_CONFIRM_REPLICA:
                                    extObject0.getLocalLink().primaryLocalLinkWait(actIdRecord, this, false);
                                    break;

                                case POM_SMS_PROOFING:
                                    extObject0.finishSmsProofing(actIdRecord, this);
                                    break;

                                default:
                                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                            }
                            break;
                        case EOP_TYPE_2_TEMPLATE:
                            switch (getWaitingControl().getPersonalObjectMethod()) {
                                case POM_INIT:
                                    extObjectExample.finishCommunication(this, r3Response);
                                    break;
                                default:
                                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                            }
                            break;

                        default:
                            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }
                }

                // any status outside this list is reported back in XUW
                if ((statusPeig != PeigReturnCode.PEIG_RC_OK) && (statusPeig != PeigReturnCode.PEIG_RC_AU)
                        && (statusPeig != PeigReturnCode.PEIG_RC_NAU) && (statusPeig != PeigReturnCode.AIM_RC_MET)
                        && (statusPeig != PeigReturnCode.AIM_RC_MCT) && (statusPeig != PeigReturnCode.PEIG_RC_KO)
                        && (statusPeig != PeigReturnCode.PEIG_RC_BLR) && (statusPeig != PeigReturnCode.PEIG_RC_COR)
                        && (statusPeig != PeigReturnCode.PEIG_RC_ULF) && (statusPeig != PeigReturnCode.PEIG_RC_LLF)
                        && (statusPeig != PeigReturnCode.PEIG_RC_DLV) && (statusPeig != PeigReturnCode.PEIG_RC_WFC)
                        && (statusPeig != PeigReturnCode.PEIG_RC_URM) && (statusPeig != PeigReturnCode.PEIG_RC_ICF)
                        && (statusPeig != PeigReturnCode.AIM_RC_ADM) && (statusPeig != PeigReturnCode.AIM_RC_MAD)
                        && (statusPeig != PeigReturnCode.PEIG_RC_UTR) && (statusPeig != PeigReturnCode.PEIG_RC_UNKNOWN)
                        && (statusPeig != PeigReturnCode.PEIG_RC_GRR) && (statusPeig != PeigReturnCode.PEIG_RC_DGR)
                        && (statusPeig != PeigReturnCode.PEIG_RC_FLS) && (statusPeig != PeigReturnCode.PEIG_RC_DSV)
                        && (statusPeig != PeigReturnCode.PEIG_RC_RHE) && (statusPeig != PeigReturnCode.PEIG_RC_ERR)) {
                    xuw.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                    r3Request.setXuw(xuw);
                    return r3Request;
                }

                // Every status in the list above ends here. The upgrade is confirmed against the
                // secondary record, and the caller receives null instead of a request.
                confirmSwUpgrade(actSecIdRecord);
                return null;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** SX1R ***************
    ADUCIDrequest sx1r(ADUCIDresponse r3Response) throws Exception {

        // Status starts at OK so that later checks only overwrite it on failure.
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        // The interface version is checked before any SX1R content is read. On failure, only an
        // error message with PEIG_RC_UV is returned.
        if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            return PeigCoreR5Convertor_ref.doErrorMessage(statusPeig);
        }

        // Kept for sx2r, which compares its own SP id against this value.
        this.secSpid = PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getSx1R().getSpId());

        if (peigCommunication) {
        }

        // The secondary record is looked up by SP id and index. If none is found, the local factor
        // id buffer is used, but only after rf init.
        actSecIdRecord = peigCore.getMemory().findRecord(secSpid, this.index);
        if (actSecIdRecord == null) {
            // A missing record is answered with an SX2 carrying USSP, not with the generic error
            // message.
            if (!localFactorMain.getUtils().isRfInit() || localFactorMain.getUtils().getIdBuffer() == null) {
                setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
                ADUCIDrequest r3Request = new ADUCIDrequest();
                Sx2Type sx2 = new Sx2Type();
                sx2.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                r3Request.setSx2(sx2);
                return r3Request;
            } else {
                actSecIdRecord = localFactorMain.getUtils().getIdBuffer();
            }
        }

        // An invalid security profile is rejected only when the output version is below 6 or the
        // secondary output version is 6 or more. For example, output version 6 with secondary
        // version 5 lets an invalid profile through to the method switch.
        if (!PeigCoreMath.isUidValid(actSecIdRecord.getSecurityProfile()) && (getPeigCore().getOutVersion() < 6 || getPeigCore().getSecondaryOutVersion() >= 6)) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UI);
            return PeigCoreR5Convertor_ref.doErrorMessage(statusPeig);
        }

        // The method index comes from the secondary record. Every later phase switches on it, and
        // aok requires it to match the primary record.
        methodIndex = actSecIdRecord.getSecurityProfile().getMethodIndex();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                ADUCIDrequest r3Request = getAuthMethod4().sx1r(actSecIdRecord);
                // A method answer without SX2 is treated as unsupported.
                if (r3Request.getSx2() != null) {
                    return (r3Request);
                } else {
                    throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** SX2R ****************
    ADUCIDrequest sx2r(ADUCIDresponse r3Response, boolean isAnticopy) throws Exception {

        // The SP id must match the one stored by sx1r. This phase therefore depends on sx1r having
        // set secSpid and actSecIdRecord, and a mismatch throws instead of answering.
        if (!PeigCoreMath.isSpidEqual(this.secSpid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getSx2R().getSpId()))) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        // Only a record with status ON continues. Any other status is answered with an SX3
        // carrying USSP.
        if (actSecIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON) {
            setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
            ADUCIDrequest r3Request = new ADUCIDrequest();
            Sx3Type sx3 = new Sx3Type();
            sx3.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setSx3(sx3);
            return r3Request;
        }

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        // The same vector instance is cleared here, while the other phases replace it with a new
        // list.
        this.getInputAuthVector().clear();
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:

                getAuthMethod4().sx2rCheck(actSecIdRecord, r3Response, "SX");

                // The secondary update flag is passed through from the field, which starts as
                // true.
                doUpdateAllObjects(actSecIdRecord, null, false, isSecondaryUpdate);

                // Only the three link methods act here; any other type or method falls through.
                // Identity and one-time links pass true, and the replica link passes false.
                switch (oType) {
                    case EOP_TYPE_0_PEIG_MGMT:
                        switch (oMethod) {
                            case POM_IDENTITY_LINK:
                                extObject0.secondaryLink(this, true);
                                break;
                            case POM_ONE_TIME_LINK:
                                extObject0.secondaryLink(this, true);
                                break;
                            case POM_REPLICA_IDENTITY_LINK:
                                extObject0.secondaryLink(this, false);
                                break;
                        }
                        break;
                }

                // confirm in AIM if local check is successful
                if (getPeigCore().getSecondaryOutVersion() >= 6) {
                    prepareLocalCheckResult();
                    preparePushNotificationToken();
                    addPeigSwVersionName();
                }

                // The emptiness check must come first, because the action record is read only when
                // the list has entries.
                if (!actionInputRecord.isEmpty() && getActionInputRecord().getAction() == PeigObjectMethod.POM_REPLICA_IDENTITY_LINK) {
                    extObject0.replicaIdentityLink(actSecIdRecord, this, false);
                }

                switch (methodIndex) {
                    case AP_4_UKP:
                    case AP_5_UKP2:
                    case AP_6_UKP3:
                        ADUCIDrequest r3Request = getAuthMethod4().sx2r(actSecIdRecord, r3Response, "SX", isAnticopy);
                        // A central replica whose local factor sync reported OK gets an init
                        // verification now. Its second half is recorded as postponed, so aok or
                        // sx3r finishes it with verifyLocalFactorWithInit2.
                        if (getActionInputRecord() != null
                                && !getActionInputRecord().isClearEmpty()
                                && getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_R_STATUS)
                                && getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_R_STATUS) == PeigReturnCode.PEIG_RC_REP
                                && getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_STATUS)
                                && getActionInputRecord().getExObjectStatus(PeigObjectParameter.POMP_SYNC_LF_STATUS) == PeigReturnCode.PEIG_RC_OK) {

                            getActionInputRecord().addActionParameter(PeigObjectParameter.PO_PAR_WAITING_MESSAGE, WaitMessage.WAIT_MESSAGE_XW.getValue());

                            getExtObject0().verifyLocalFactorWithInit1(actIdRecord, this, false);
                            extObject0.setCentralReplica(true);
                            // Records one postponed pair, with type and method added together.
                            this.setAokPosponedExtObject(EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT);

                        }
                        // The request is returned whether or not the replica init was scheduled.
                        return r3Request;
                    default:
                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //************************************** SX3R  *****************
    void sx3r(ADUCIDresponse r3Response) throws Exception {

        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        cleanActionParameters();
        inputAuthVector = new ArrayList<>();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                getAuthMethod4().sx3r(actSecIdRecord, peigCore, r3Response);

                readAimSwVersionName();
                this.confirmSwUpgrade(actSecIdRecord);

                readSecondaryPeigReturnName();

                // When an action was postponed, the init verification is finished here on the
                // primary record, not on the secondary one.
                if (aokPosponedExtObject) {
                    extObject0.verifyLocalFactorWithInit2(actIdRecord, this);
                }
                // try to clear all externalObject TemporaryFlags
                clearExObjectTemporaryFlags();
                break;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** SXW *****************
    ADUCIDrequest sxw(ADUCIDresponse r3Response) throws Exception {

        // A null response is answered with an ERR message instead of an exception.
        if (r3Response == null) {
            return PeigCoreR5Convertor_ref.doErrorMessage(PeigReturnCode.PEIG_RC_ERR);
        }

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                ADUCIDrequest r3Request = getAuthMethod4().sxw(actSecIdRecord, r3Response);
                // SXW carries the second auth id, unlike XUW, which uses the first.
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(getPeigCore().getAuthId2()));
                return r3Request;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** SXWR *****************
    void sxwr(ADUCIDresponse r3Response) throws Exception {

        cleanActionParameters();
        inputAuthVector = new ArrayList<>();

        // Status is reset after the cleanup, so the check starts from OK.
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);
        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                getAuthMethod4().sxwrCheck(actSecIdRecord, r3Response);

                this.readSecondaryPeigReturnName();
                break;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    //**************************************** AOK *****************
    void aok(ADUCIDresponse r3Response) throws Exception {

        int status;
        cleanActionParameters();
        // The method index set in an earlier phase must equal the primary record's profile.
        // Otherwise this throws before the auth method is called.
        if (methodIndex != actIdRecord.getSecurityProfile().getMethodIndex()) {
            throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                status = getAuthMethod4().aok(actIdRecord, peigCore, r3Response);

                actIdRecord.updateAimUrl(getPeigCore().getAimUrl());
                // Only status 1 counts toward validity and resets the auth vector. Other values
                // leave both unchanged.
                if (status == 1) {
                    peigCore.getMemory().incrementValidityCount(actIdRecord);
                    inputAuthVector = new ArrayList<>();
                }

                // The rf change is confirmed before the SP id and objects are updated from the
                // record.
                localFactorMain.getUtils().confirmRfChangeSuccess(actIdRecord, this);

                setSpid(actIdRecord.getSpid());

                // The primary record is updated with both flags true, while sx2r passes the field
                // value for the second flag.
                doUpdateAllObjects(actIdRecord, null, true, true);

                readAimSwVersionName();
                this.confirmSwUpgrade(actIdRecord);

                // Postponed actions are kept in two parallel lists: the type at index i belongs to
                // the method at the same index. An unknown pair throws part-way through the loop,
                // after the earlier entries have already run.
                if (this.aokPosponedExtObject) {
                    // finish every external object action postponed until AOK
                    for (int i = 0; i < this.aokPosponedExtObjectType.size(); i++) {

                        switch (this.aokPosponedExtObjectType.get(i)) {

                            case EOP_TYPE_1_CRYPTO:
                                switch (this.aokPosponedExtObjectMethod.get(i)) {
                                    case POM_AUTHENTICATED_ENCRYPT_WITH_LF:
                                    case POM_AUTHENTICATED_DECRYPT_WITH_LF:
                                    case POM_AUTHENTICATED_READ_KEY_WITH_LF:
                                    case POM_AUTHENTICATED_DECRYPT_WITH_READ_KEY_WITH_LF:
                                        this.extObject0.verifyLocalFactorWithInit2(actIdRecord, this);
                                        break;
                                    default:
                                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                                }
                                break;
                            case EOP_TYPE_0_PEIG_MGMT:
                                switch (this.aokPosponedExtObjectMethod.get(i)) {
                                    case POM_INIT:
                                    case POM_IDENTITY_LINK_WITH_INIT:
                                    case POM_ONE_TIME_LINK_WITH_INIT:
                                        this.extObject0.verifyLocalFactorWithInit2(actIdRecord, this);
                                        break;

                                    case POM_CREATE_MEETING_ROOM_BY_STORY:
                                        this.extObject0.getLocalLink().createMeetingRoomByStory2(this);
                                        break;

                                    case POM_ENTER_MEETING_ROOM_BY_STORY:
                                        this.extObject0.getLocalLink().enterMeetingRoomByStory2(this);
                                        break;

                                    case POM_VERIFY_LF:
                                    case POM_VERIFY_MESSAGE:
                                    case POM_SMS_PROOFING:
                                        // From output version 8, these methods finish through the
                                        // init variant as well.
                                        if (this.getPeigCore().getOutVersion() >= 8) {
                                            this.extObject0.verifyLocalFactorWithInit2(actIdRecord, this);
                                        } else {
                                            this.extObject0.verifyLocalFactor2(actIdRecord, this);
                                        }
                                        break;

                                    case POM_PEIG_LOCAL_LINK:
                                        this.extObject0.getLocalLink().primaryLocalLink2(actIdRecord, this, false);
                                        break;

                                    case POM_PEIG_IDENTITY_LINK_END:
                                        this.extObject0.identityLinkEnd(actIdRecord, this, r3Response);
                                        break;
                                    default:
                                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                                }
                                break;

                            case EOP_TYPE_2_TEMPLATE:
                                switch (this.aokPosponedExtObjectMethod.get(i)) {
                                    case POM_INIT:
                                        this.extObjectExample.init2(actIdRecord, this);
                                        break;
                                    default:
                                        throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                                }
                                break;
                            default:
                                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
                        }
                    }
                }
                // try to clear all externalObject TemporaryFlags
                clearExObjectTemporaryFlags();
                break;

            default:
                throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

}
