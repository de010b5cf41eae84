package com.dralenia.peig_core;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.exception.UnsupportedOperationException;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.Ii1Type;
import com.dralenia.iface.Ii2Type;
import com.dralenia.iface.Ii3Type;
import com.dralenia.iface.Rc1RType;
import com.dralenia.iface.Ri1RType;
import com.dralenia.iface.Ri2RType;
import com.dralenia.peig_core.enums.AOType;
import com.dralenia.peig_core.enums.APTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the PEIG side of identity re-initialization (ri1 to ri3) and re-change (rc1). Values fixed
 * in the first step (spid, index, methodIndex, nextSecProf and idBuffer) are kept in fields and
 * read by the later steps, so the steps must run in order on one instance.
 */
public class PeigCoreEngine {

    PeigLocalFactorMain localFactorMain;

    /**
     * While true, ri1 and rc1 look up spid and index and show the SP. Once cleared, they only
     * check that the spid matches.
     */
    private boolean firstAttempt = true;
    private final PeigCore peigCore;
    /**
     * When true, the record index is resolved from memory using the current index, and ri2 fetches
     * no home PEIG maps.
     */
    private boolean peigCommunication = false;


    private char[] spid;
    private int index;
    private PeigCore secondaryPeigCore;
    private PeigCore primaryPeigCore = null;

    private PeigCoreSecurityProfile nextSecProf;
    private PeigCoreIdRecord idBuffer = new PeigCoreIdRecord();
    private PeigCoreIdRecord actIdRecord = new PeigCoreIdRecord();


    private APTypeName methodIndex = APTypeName.AP_UNKNOWN;

    private PeigReturnCode statusPeig;

    private final PeigCoreExObject0 extObject0;

    /**
     * Function to perform step 1 of identity re-initialization.
     *
     * @param r3Response input DRALENIA response packet
     * @return output DRALENIA request packet
     * @throws java.lang.Exception if an underlying call fails or an unsupported feature is requested
     */
    ADUCIDrequest ri1(ADUCIDresponse r3Response) throws Exception {
        // Reset so that a status left by an earlier step does not leak into this reply.
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        ADUCIDrequest r3Request = new ADUCIDrequest();
        // Every failed check below returns a packet carrying only the status code.
        Ri1RType ri1r = new Ri1RType();

        // version check
        if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
            setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(getStatusPeig()));
            r3Request.setRi1R(ri1r);
            return r3Request;
        }

        if (firstAttempt) {
            this.setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRi1().getSpId()));
            if (peigCommunication) {
                this.index = peigCore.getMemory().getSystemIndex(spid, this.index); // in case of secondary communication get index of record if exists
            } else {
                index = getPeigCore().getIO().getCurrentUserProfile(spid);
            }
            // Re-initialization continues only when isSpidDuplicit reports true for this spid and
            // index; otherwise the answer is PEIG_RC_MI.
            if (!peigCore.getMemory().isSpidDuplicit(spid, index)) {
                this.setStatusPeig(PeigReturnCode.PEIG_RC_MI);
                ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.getStatusPeig()));
                r3Request.setRi1R(ri1r);
                return r3Request;
            }

            PeigCoreIdRecord oldIdRecord = peigCore.getMemory().findRecord(spid, index);
            // The stored record must belong to the AIM this core currently uses; otherwise the
            // answer is PEIG_RC_FAD.
            if (!Arrays.areEqual(peigCore.getAimUrl().toCharArray(), oldIdRecord.getAimUrl().toCharArray())) {
                this.setStatusPeig(PeigReturnCode.PEIG_RC_FAD);
                ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.getStatusPeig()));
                r3Request.setRi1R(ri1r);
                return r3Request;
            }

            getPeigCore().getIO().newDisplaySP(
                    PeigCoreR5Convertor_ref.doPeigSpDisplayIcon(r3Response.getRi1().getDisplayIconSp()),
                    PeigCoreR5Convertor_ref.doPeigSpDisplayName(r3Response.getRi1().getDisplayNameSp()),
                    spid, PeigCoreR5Convertor_ref.doPeigUriName(r3Response.getRi1().getHomeUrl()), index);
            getPeigCore().getIO().showDisplay(spid, getPeigCore().getGuiControl(), index);
            // Cleared only after the record and AIM URL checks pass and the SP is displayed. Every
            // earlier return leaves it set, so the next call repeats the lookup.
            firstAttempt = false;
        } else { // spid check
            // Later attempts must present the spid fixed on the first attempt. A different spid
            // throws instead of returning a status.
            if (!Arrays.areEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRi1().getSpId()))) {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }

        // check the S_par version
        if (!PeigCoreMath.isSParVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getRi1().getSPar().getVersion()))) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.getStatusPeig()));
            r3Request.setRi1R(ri1r);
            return r3Request;
        }

        // identity proofing security parameters
        this.setInpSecProf(PeigCoreR5Convertor_ref.doPeigSecurityProfile(r3Response.getRi1().getSPar(), getPeigCore().getOutVersion()));

        // Stored in a field; ri2 and ri3 switch on it, and ri3 checks it against idBuffer.
        methodIndex = PeigCoreMath.getAuthMethod(this.getInpSecProf());
        if (methodIndex == APTypeName.AP_UNKNOWN) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UPR);
            ri1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.getStatusPeig()));
            r3Request.setRi1R(ri1r);
            return r3Request;
        }

        // re-initialization may be refused
        if (this.isRefused(AOType.AO_REINIT)) {
            // Checked after the offered profile is accepted but before the local profile is
            // applied.
            return this.getRefuseRequest();
        }

        // user local profile - control
        this.setOutputSecProf(PeigCoreMath.getSecurityParametersLocalControl(localFactorMain.getLocalSecurityProfile(), methodIndex));
        
        // Kept in a field because ri2 and ri3 pass it on to the same method.
        nextSecProf = PeigCoreMath.getFinalSecurityParameters(methodIndex, this.getInpSecProf(), this.getOutputSecProf());

        // A fresh record receives the new identity. ri2 fills it and ri3 commits it.
        idBuffer = idBuffer.newIdRecord();
        // Only these eight Ri1 fields are copied into an Ii1 packet, so re-initialization reuses
        // the method's initialization step ii1. Any other Ri1 field is not seen by it.
        ADUCIDresponse r3copy = new ADUCIDresponse();
        Ii1Type ii1 = new Ii1Type();
        ii1.setSPar(r3Response.getRi1().getSPar());
        ii1.setSpId(r3Response.getRi1().getSpId());
        ii1.setUidSp(r3Response.getRi1().getUidSp());
        ii1.setSppuk(r3Response.getRi1().getSppuk());
        ii1.setEsppuk(r3Response.getRi1().getEsppuk());
        ii1.setDhpuk1(r3Response.getRi1().getDhpuk1());
        ii1.setDisplayNameSp(r3Response.getRi1().getDisplayNameSp());
        ii1.setDisplayIconSp(r3Response.getRi1().getDisplayIconSp());
        r3copy.setIi1(ii1);

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                r3Request = this.getAuthMethod4().ii1(this.getOutputSecProf(), nextSecProf, r3copy);
                // A missing Ii1R answer is treated as an unsupported feature rather than returned
                // as a status.
                if (r3Request.getIi1R() == null) {
                    throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                }

                ADUCIDrequest r3sRequest = new ADUCIDrequest();
                ri1r.setStatusPeig(r3Request.getIi1R().getStatusPeig());
                ri1r.setSPar(r3Request.getIi1R().getSPar());
                ri1r.setUidPeig(r3Request.getIi1R().getUidPeig());
                ri1r.setUipk(r3Request.getIi1R().getUipk());
                ri1r.setEuipk(r3Request.getIi1R().getEuipk());
                ri1r.setDhpuk2(r3Request.getIi1R().getDhpuk2());
                ri1r.setRs2(r3Request.getIi1R().getRs2());
                ri1r.setDhpuk1(r3Request.getIi1R().getDhpuk1());
                // From output version 7 the reply also carries the input type and the UID of the
                // stored record being replaced.
                if (getPeigCore().getOutVersion() >= 7) {
                    ri1r.setPeigInputType(r3Request.getIi1R().getPeigInputType());
                    PeigCoreIdRecord oldIdRecord = peigCore.getMemory().findRecord(spid, index);
                    ri1r.setOldUid(PeigCoreR5Convertor_ref.doR5Uid(oldIdRecord.getUid()));
                }

                r3sRequest.setRi1R(ri1r);
                return r3sRequest;
            default:
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }
    /**
     * Collects the records from home PEIG maps. The code here only appends to it.
     */
    private List<PeigCoreActionRecord> actionOutputRecord = new ArrayList<>();

    /**
     * Function to perform step 2 of identity re-initialization.
     *
     * @param r3Response input DRALENIA response packet
     * @return output DRALENIA request packet
     * @throws java.lang.Exception if unsupported feature is requested.
     */
    ADUCIDrequest ri2(ADUCIDresponse r3Response) throws Exception {
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        // spid check
        if (!(PeigCoreMath.isSpidEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRi2().getSpId())))) {
            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        ADUCIDrequest r3Request = new ADUCIDrequest();
        Ri2RType ri2r = new Ri2RType();
        if (getPeigCore().getOutVersion() >= 6) {
            // From output version 6 this SP's replica factor is removed and home AIM data is
            // handled before the method runs.
            getLocalFactorMain().getControl().removeMyReplicaFactor(spid, null, false);
            if (localFactorMain.isHomeAim()) {
                // If this spid is the user's home AIM, that marking is reset; otherwise home PEIG
                // maps are gathered.
                if (localFactorMain.isMyHomeAim(spid)) {
                    localFactorMain.resetMyHomeAim();
                } else {
                    List<PeigCoreActionRecord> peigMaps = new ArrayList<>();
                    if (!this.peigCommunication) {
                        try {
                            peigMaps = extObject0.getHomePeigMap(spid, peigCore.getAimUrl(), idBuffer, this);
                            // getHomePeigMap receives this engine and can change statusPeig, which
                            // was reset to OK at the start of ri2. A non-OK value is sent back at
                            // once, before the authentication method runs.
                            if (statusPeig != PeigReturnCode.PEIG_RC_OK) {
                                ri2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                                r3Request.setRi2R(ri2r);
                                return r3Request;
                            }
                        } catch (Exception e) {
                            // A secondary communication failure is recognised only by this exact
                            // message text, trailing space included. It is answered with
                            // PEIG_RC_SCE, and any other exception propagates to the caller.
                            if ("PEIG Core - secondary communication error ".equals(e.getMessage())) {
                                this.statusPeig = PeigReturnCode.PEIG_RC_SCE;
                                ri2r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
                                r3Request.setRi2R(ri2r);
                                return r3Request;
                            } else {
                                throw e;
                            }
                        }
                    } else {
                        // In secondary communication no maps are fetched, and the secondary core
                        // is set to the primary one.
                        peigMaps = null;
                        this.setSecondaryPeigCore(primaryPeigCore);
                    }
                    if (peigMaps != null && !peigMaps.isEmpty()) {
                        for (PeigCoreActionRecord peigMap : peigMaps) {
                            actionOutputRecord.add(peigMap);
                        }
                    }
                }
            }

            extObject0.writeAimMap(idBuffer, this);
            this.prepareLocalCheckResult();
            this.preparePushNotificationToken();
            this.addPeigSwVersionName();
        }

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                ADUCIDresponse r3copy = new ADUCIDresponse();
                Ii2Type ii2 = new Ii2Type();
                ii2.setStatusSp(r3Response.getRi2().getStatusSp());
                ii2.setSpId(r3Response.getRi2().getSpId());
                ii2.setUidSp(r3Response.getRi2().getUidSp());
                ii2.setSppuk(r3Response.getRi2().getSppuk());
                ii2.setEX(r3Response.getRi2().getEX());
                ii2.setDhpuk2(r3Response.getRi2().getDhpuk2());
                ii2.setSchnorrE(r3Response.getRi2().getSchnorrE());
                ii2.setSY(r3Response.getRi2().getSY());
                r3copy.setIi2(ii2);
                // The server reply is checked before ii2 builds the answer, both in "RI" mode.
                this.getAuthMethod4().ii2check(nextSecProf, idBuffer, r3copy, "RI");
                ADUCIDrequest r3sRequest = this.getAuthMethod4().ii2(nextSecProf, idBuffer, r3copy, "RI");
                this.setActIdRecord(idBuffer);

                ri2r.setStatusPeig(r3sRequest.getIi2R().getStatusPeig());
                ri2r.setUidPeig(r3sRequest.getIi2R().getUidPeig());
                ri2r.setUipk(r3sRequest.getIi2R().getUipk());
                ri2r.setMgmtPeig(r3sRequest.getIi2R().getMgmtPeig());
                ri2r.setPeigInputType(r3sRequest.getIi2R().getPeigInputType());
                // Cleared first so the reply carries exactly the vector produced by ii2.
                ri2r.getAuthenticationVector().clear();
                ri2r.getAuthenticationVector().addAll(r3sRequest.getIi2R().getAuthenticationVector());
                ri2r.setExtObject(r3sRequest.getIi2R().getExtObject());
                ri2r.setSZ(r3sRequest.getIi2R().getSZ());

                r3Request.setRi2R(ri2r);
                return r3Request;
            default:
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * Method to perform step 3 of identity re-initialization.
     *
     * @param r3Response input DRALENIA response packet
     * @return output DRALENIA request packet or null
     * @throws java.lang.Exception if unsupported feature is requested.
     */
    ADUCIDrequest ri3(ADUCIDresponse r3Response) throws Exception {
        setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        // SPID check
        if (!PeigCoreMath.isSpidEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRi3().getSpId()))) {
            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
        // idBuffer must still carry the method chosen in ri1. A mismatch aborts the step with an
        // exception, not a status.
        if (methodIndex != idBuffer.getSecurityProfile().getMethodIndex()) {
            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }

        ADUCIDresponse r3copy = new ADUCIDresponse();
        Ii3Type ii3 = new Ii3Type();
        // Return status is passed on only from output version 6.
        if (getPeigCore().getOutVersion() >= 6) {
            ii3.setReturnStatus(r3Response.getRi3().getReturnStatus());
            ii3.setExtObject(r3Response.getRi3().getExtObject());
        }
        ii3.setStatusSp(r3Response.getRi3().getStatusSp());
        ii3.setSpId(r3Response.getRi3().getSpId());
        ii3.setSY(r3Response.getRi3().getSY());
        ii3.setPeigReturnName(r3Response.getRi3().getPeigReturnName());
        ii3.setExtObject(r3Response.getRi3().getExtObject());
        r3copy.setIi3(ii3);


        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                this.getAuthMethod4().ii3(nextSecProf, idBuffer, peigCore, r3copy);
                this.getAuthMethod4().aok(idBuffer, peigCore, r3Response);
                this.readAimSwVersionName();
                this.confirmSwUpgrade(idBuffer);
                this.extObject0.asyncInitMgmtObject(idBuffer, this, secondaryPeigCore);
                if (getPeigCore().getOutVersion() >= 6) {
                    // From output version 6 the record is already re-initialized here, before the
                    // SP status is checked below.
                    peigCore.getMemory().reinitRecord(actIdRecord, idBuffer);
                    this.extObject0.prepareSyncAimMap(idBuffer, this);
                    getLocalFactorMain().getControl().createReplicaFactor(idBuffer, this, true);
                    // The local replica is reset when isLastHomeAim reports true for this spid.
                    if (localFactorMain.getUtils().isLastHomeAim(spid)) {
                        localFactorMain.getUtils().resetLocalReplica();
                    }
                    extObject0.setHomeAim(idBuffer, this);
                    if (localFactorMain.isMyHomeAim(spid)) {
                        extObject0.syncPeigMaps(this);
                    }
                    extObject0.setLfSupport(idBuffer, this);
                    extObject0.setOffLineSupport(idBuffer, this);
                    switch (methodIndex) {
                        case AP_4_UKP:
                        case AP_5_UKP2:
                        case AP_6_UKP3:
                            this.getAuthMethod4().newHwCheckReference(idBuffer);
                            break;
                        default:
                            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }
                }
                // With an OK status from the server, the SP is removed from the replica and the
                // stored record is re-initialized from idBuffer, which becomes the active record.
                // Otherwise the status becomes PEIG_RC_CR and the temporary record is deleted.
                if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getRi3().getStatusSp()) == PeigReturnCode.PEIG_RC_OK) {
                    localFactorMain.getReplica().removeServiceProvider(actIdRecord);
                    peigCore.getMemory().reinitRecord(actIdRecord, idBuffer);
                    this.setActIdRecord(idBuffer);
                } else {
                    this.setStatusPeig(PeigReturnCode.PEIG_RC_CR);
                    idBuffer.deleteTmpIdRecord(localFactorMain);
                }
                // spid is taken from idBuffer, so later comparisons use the record's spid.
                this.setSpid(idBuffer.getSpid());
                boolean isRi3r = false;
                if (getStatusPeig() != PeigReturnCode.PEIG_RC_OK) {
                    isRi3r = true;
                }
                // Only a failed step produces a reply packet, built by ii3r in "II" mode. On
                // success ri3 returns null.
                if (isRi3r) {
                    switch (methodIndex) {
                        case AP_4_UKP:
                        case AP_5_UKP2:
                        case AP_6_UKP3:
                            ADUCIDrequest r3Request = this.getAuthMethod4().ii3r(idBuffer, r3copy, "II");
                            return r3Request;
                        default:
                            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }
                }
                return null;
            default:
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");

        }
    }



    /**
     * PEIGcore receives and processes re-change request of users identity proofing
     *
     * @param r3Response packet from server (R3 interface)
     * @return output packet with local identity proofing profile and cryptographic data
     * @throws java.lang.Exception if unsupported feature is requested
     */
    ADUCIDrequest rc1(ADUCIDresponse r3Response) throws Exception {
        this.setStatusPeig(PeigReturnCode.PEIG_RC_OK);

        // version check
        ADUCIDrequest r3Request = new ADUCIDrequest();
        Rc1RType rc1r = new Rc1RType();
        if (!PeigCoreMath.isR3InterfaceVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion()))) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        if (firstAttempt) {
            this.setSpid(PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRc1().getSpId()));
            if (peigCommunication) {
                index = peigCore.getMemory().getSystemIndex(spid, index); // in case of secondary communication get index of record if exists
            } else {
                index = getPeigCore().getIO().getCurrentUserProfile(spid);
            }
            getPeigCore().getIO().showDisplay(spid, getPeigCore().getGuiControl(), index);

            // Unlike ri1, the refusal check runs before firstAttempt is cleared, so after a
            // refusal the next call repeats the lookup and display.
            if (this.isRefused(AOType.AO_RECHANGE)) {
                return this.getRefuseRequest();
            }
            firstAttempt = false;
        } else { // spid check
            if (!Arrays.areEqual(spid, PeigCoreR5Convertor_ref.doPeigSpId(r3Response.getRc1().getSpId()))) {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }

        // check the S_par version
        if (!PeigCoreMath.isSParVersionValid(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getRc1().getSParn().getVersion()))) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UV);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        // get new identity proofing profile
        this.setInpSecProf(PeigCoreR5Convertor_ref.doPeigSecurityProfile(r3Response.getRc1().getSParn(), getPeigCore().getOutVersion()));
        // Describes the offered profile only; AP_UNKNOWN rejects it with PEIG_RC_UPR.
        APTypeName newMethodIndex = PeigCoreMath.getAuthMethod(this.getInpSecProf());

        // check the new UPR security profile for UPR method
        if (newMethodIndex == APTypeName.AP_UNKNOWN) {
            this.setStatusPeig(PeigReturnCode.PEIG_RC_UPR);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(this.statusPeig));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        this.setActIdRecord(peigCore.getMemory().findRecord(spid, index));
        // A missing record, or one in state ID_RECORD_STATUS_EMPTY_CYID, means the SP is unknown.
        // The user is warned and the answer is PEIG_RC_USP.
        if ((actIdRecord == null) || (actIdRecord.getIdStatus() == IdRecordStatusType.ID_RECORD_STATUS_EMPTY_CYID)) {
            getPeigCore().getIO().displayEmergencyWarning(PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER);
            this.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(statusPeig));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        //identity proofing validity check
        if (PeigCoreMath.isUidInValidityRange(actIdRecord.getSecurityProfile())) {
            // When isUidInValidityRange reports true for the stored profile, the change is refused
            // with PEIG_RC_VI.
            this.setStatusPeig(PeigReturnCode.PEIG_RC_VI);
            rc1r.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(getStatusPeig()));
            r3Request.setRc1R(rc1r);
            return r3Request;
        }

        // user local profile - control
        this.setOutputSecProf(PeigCoreMath.getSecurityParametersLocalControl(localFactorMain.getLocalSecurityProfile(), newMethodIndex));

        nextSecProf = PeigCoreMath.getFinalSecurityParameters(newMethodIndex, this.getInpSecProf(), this.getOutputSecProf());

        // newMethodIndex and nextSecProf came from the offered profile, but the switch below and
        // methodIndex for later use take the method of the existing record.
        methodIndex = actIdRecord.getSecurityProfile().getMethodIndex();

        switch (methodIndex) {
            case AP_4_UKP:
            case AP_5_UKP2:
            case AP_6_UKP3:
                    r3Request = this.getAuthMethod4().ic1(actIdRecord, this.getOutputSecProf(), nextSecProf);
                    if (r3Request.getIc1R() == null) {
                        throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                    }

                    ADUCIDrequest r3sRequest = new ADUCIDrequest();
                    rc1r.setStatusPeig(r3Request.getIc1R().getStatusPeig());
                    rc1r.setSParn(r3Request.getIc1R().getSParn());
                    rc1r.setUid(r3Request.getIc1R().getUid());
                    rc1r.setRs2(r3Request.getIc1R().getRs2());
                    rc1r.setDhpuk1(r3Request.getIc1R().getDhpuk1());
                    rc1r.setPeigCommit(r3Request.getIc1R().getPeigCommit());
                    rc1r.setNewPeigCommit(r3Request.getIc1R().getNewPeigCommit());
                    // Input type is added only from output version 7.
                    if (getPeigCore().getOutVersion() >= 7) {
                        rc1r.setPeigInputType(r3Request.getIc1R().getPeigInputType());
                    }
                    r3sRequest.setRc1R(rc1r);
                    return r3sRequest;
                default:
                    throw new UnsupportedOperationException("PEIG Core - unsupported feature ");

            }
    }
}
