package com.dralenia.peig_core;
import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.enums.WaitMessage;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorIndex;
import com.dralenia.peig_core.local_factor.PeigLocalFactorProviderRecord;
import com.dralenia.util.encoding.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Handlers for PEIG management operations: local factor recovery with init, SMS proofing,
 * scheduled personal factor verification and profile synchronization.
 */
public class PeigCoreExObject0
{
    /**
     * Set by doSmsProofing1 and read by doSmsProofing2, so both must run on the same instance. If
     * the phone parameter is absent, the value from an earlier call stays, or null if there was
     * none.
     */
    private	String smsReceiverPhoneNumber					= null;


    /**
     * resetMultiUse clears the multi-use local factor buffer after recovery.
     */
    public void recoverLocalFactorWithInit1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean resetMultiUse) throws Exception
    {
        List <char []>		primaryLfList = new ArrayList <char []>();
        primaryLfList.add(actIdRecord.getSpid());
        // The revocation flags and timestamp are set before doRecoverPersonalFactor runs, so the
        // recovery sees the revocation state. The list passed to it holds only the current SPID.
        engine.getLocalFactorMain().setLfRevocation(true);
        engine.getLocalFactorMain().setLfRevocationTimeStamp();
        engine.getLocalFactorMain().setPrimaryLfRevocation(true);
        engine.getLocalFactorMain().getUtils().doRecoverPersonalFactor(true, primaryLfList);
        if (resetMultiUse)
            engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();

        if(engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SYNC_LF_INIT_REFERENCE_ID))
        {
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
                // Output version 8 or later verifies the new factor at once. Older versions get a
                // waiting request that resumes POM_INIT later.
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
     * The primary path first pulls in revocation records from the secondary AIM. Both paths then
     * apply revoked local factor syncs.
     */
    public void recoverLocalFactorWithInit2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, boolean isPrimary) throws Exception
    {
        if (isPrimary)
        {
            boolean 	isSyncDone = false;
            if (!engine.getAllActionInputRecords().isEmpty())
            {
                for (int i = 0; i < engine.getAllActionInputRecords().size(); i++)
                    if ((((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i)).getSyncObjectType() == EOPTypeName.EOP_TYPE_0_PEIG_MGMT) && (((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i)).getAction() == PeigObjectMethod.POM_SYNCHRONIZE_PERSONAL_FACTOR_REVOCATION))
                        if (engine.getLocalFactorMain().getUpdate().isFirstPfSync((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i), engine,actIdRecord.getExtObjectRecord(PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord))))
                            if (!isSyncDone)
                        {
                            char 						secSpid[] 					= ((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i)).getCharActionParameter(PeigObjectParameter.POMP_REMOTE_AIM);
                            String 						secAimUrl 					= engine.getPeigCore().getMemory().findRecord(secSpid, engine.getIndex()).getAimUrl();
                            // A separate PeigCore with the same index, environment and sender
                            // carries out the exchange with the secondary AIM. Its secondary
                            // update is switched off before communicating.
                            PeigCore					optionalPeig 				= new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(), engine.getPeigCore().getR5Sender());
                            optionalPeig.getEngine().setSecondaryUpdate(false);
                            optionalPeig.secondaryAimCommunication(engine, secAimUrl, secSpid, null, 0, true, false, false);

                            if (!optionalPeig.getEngine().getAllSecActionInputRecords().isEmpty())
                                for (int j = 0; j < optionalPeig.getEngine().getAllSecActionInputRecords().size(); j++)
                                    if (!((PeigCoreActionRecord) optionalPeig.getEngine().getAllSecActionInputRecords().get(j)).isClearEmpty())
                                        engine.getAllActionInputRecords().add((PeigCoreActionRecord) optionalPeig.getEngine().getAllSecActionInputRecords().get(j));

                            isSyncDone = true;
                        }
            }
        }

        int						xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);

        if (!engine.getAllActionInputRecords().isEmpty())
        {
            for (int i = 0; i < engine.getAllActionInputRecords().size(); i++)
                if (((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i)).getObjectType() == EOPTypeName.IDO_TYPE_LOCAL_FACTOR_SYNCHRO)
                    if (((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i)).getAction() == PeigObjectMethod.POM_SYNCHRONIZE_REVOKED_LF)
                        if (engine.getLocalFactorMain().getUpdate().isFirstPfSync((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i), engine, actIdRecord.getExtObjectRecord(xObjectIndex)))
                        {
                            for (int j = 0; j < engine.getLocalFactorMain().getCurrentLfRecord().size(); j++)
                            {
                                for (PeigLocalFactorProviderRecord elem : ((PeigLocalFactorBaseRecord) engine.getLocalFactorMain().getCurrentLfRecord().get(j)).getSpRecordList())
                                    if (((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i)).getPeigTimeStamp() <= elem.getNewReferenceTimeStamp())
                                        return;

                                if (engine.getLocalFactorMain().getUpdate().isFirstPfSync((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i), engine, actIdRecord.getExtObjectRecord(PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord))))
                                    if (!engine.getLocalFactorMain().isLfRevocation())
                                    {
                                        engine.getLocalFactorMain().setLfRevocation(true);
                                        // Removal runs from the highest index down, so the indices
                                        // not yet visited stay valid while entries are removed.
                                        for (int localFactor = engine.getLocalFactorMain().getCurrentLfRecord().size() - 1; localFactor >= 0; localFactor--)
                                            engine.getLocalFactorMain().getUtils().removeLocalFactorData(localFactor);
                                        engine.getLocalFactorMain().getUpdate().setLfRecoveryTimeStamp(((PeigCoreActionRecord) engine.getAllActionInputRecords().get(i)).getPeigTimeStamp());
                                        PeigLocalFactorIndex xLfIndex = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, engine.getActSecIdRecord().getSpid());
                                        // Integer.MIN_VALUE means no personal factor is registered
                                        // for the secondary SPID, so the multi-use buffer is left
                                        // unset.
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
                                                // Unlike recoverLocalFactorWithInit1, this also
                                                // accepts version 8 or later from the secondary
                                                // side.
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



    void doSmsProofing1(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        if  (engine.getActionInputRecord() != null)
            if  (!engine.getActionInputRecord().isClearEmpty())
                if(engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SMS_RECEIVER_PHONE_NUMBER))
                    smsReceiverPhoneNumber = engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_SMS_RECEIVER_PHONE_NUMBER);

        PeigCoreAuthVector				inputAuthItem				= new PeigCoreAuthVector();
        inputAuthItem.setType(AuthVectorType.AUTH_VECTOR_ITEM_SMS_BINDING);
        // The SMS binding value is the concatenation of the auth id, the UID public key and the SP
        // public key, in that order.
        inputAuthItem.setAuthValue(PeigCoreMath.concatOf(engine.getPeigCore().getAuthId(), actIdRecord.getUidEnPublicKey(), actIdRecord.getSpEnPublicKey()));
        engine.addInputAuthVector(inputAuthItem);
    }



    void doSmsProofing2(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreAuthVector authVectorItemResult) throws Exception
    {
        // The message body is "<base64 auth id>#<base64 result>".
        String							smsText						= Base64.encode(engine.getPeigCore().getAuthId()) + "#" + Base64.encode(authVectorItemResult.getAuthValue());
        PeigReturnCode 					smsStatus 					= engine.getPeigCore().getIO().sendSms(smsReceiverPhoneNumber, smsText, engine.getPeigCore().getIndex());
        // Only a successful send starts waiting for the XW message. Any other return code becomes
        // the PEIG status and no waiting control is set.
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


    void finishSmsProofing(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine) throws Exception
    {
        if  (engine.getActionInputRecord() != null)
            if  (!engine.getActionInputRecord().isClearEmpty())
                if(engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_SMS_RECEIVED))
                    engine.getWaitingControl().setWaitingRequest(false);
    }

    void setSheduledLfVerification(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigObjectMethod oMethod) throws Exception
    {
        int								xObjectIndex				= PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord);
        // findExtObject returns Integer.MAX_VALUE when the record has no POM_VERIFY_LF object. In
        // that case scheduling is unsupported and an exception is thrown.
        if (xObjectIndex != Integer.MAX_VALUE)
        {
            // Every accepted method stores the picture keyboard technology, so scheduled checks
            // always target the personal factor.
            switch (oMethod)
            {
                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_DAILY:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    // Each interval is in milliseconds and is an hour or more shorter than its
                    // calendar period. 82800000 is 23 h, 601200000 is 167 h (7 days less 1 h),
                    // 1202400000 is 334 h (14 days less 2 h) and 2581200000 is 717 h (30 days less
                    // 3 h).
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

                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_TEST:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledPfVerificationTime(30000L);
                    break;

                case POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_NONE:
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledLocalFactorTechnologyIndex(LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD);
                    // Long.MAX_VALUE means the check is never due. doSheduledLfVerification tests
                    // for it before adding it to a timestamp, so the sum never overflows.
                    actIdRecord.getExtObjectRecord(xObjectIndex).setSheduledPfVerificationTime(Long.MAX_VALUE);
                    break;

                default:
                 throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }
        else throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
    }



    /**
     * Returns PEIG_RC_OK when no check is due. Otherwise it returns the status of the verification
     * that was started, or PEIG_RC_ALF when the factor is missing.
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
            // An UNKNOWN technology means no schedule was ever stored, so nothing is checked.
            if (sheduledLocalFactorTechnologyIndex == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_UNKNOWN)
                return PeigReturnCode.PEIG_RC_OK;

            if (sheduledLocalFactorTechnologyIndex == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_PICTURE_KEYBOARD)
                localFactor = engine.localFactorMain.getPersonalFactorIndex();
            else
                localFactor = engine.localFactorMain.getComfortFactorIndex();

            // Integer.MIN_VALUE means there is no local factor of that kind. That is only
            // acceptable when no schedule is set; any other interval reports PEIG_RC_ALF.
            if (localFactor == Integer.MIN_VALUE)
            {
                if (sheduledPfVerificationTime == Long.MAX_VALUE)
                    return PeigReturnCode.PEIG_RC_OK;
                else
                    return PeigReturnCode.PEIG_RC_ALF;
            }

            long						successVerificationTime 					= ((PeigLocalFactorBaseRecord) engine.localFactorMain.getCurrentLfRecord().get(localFactor)).getSuccessVerificationTime();
            long						currentTime 								= PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis();
            // This test must stay ahead of the addition below, because adding Long.MAX_VALUE to
            // any positive timestamp would wrap negative and make the check always due. Example:
            // success at 1000 with the 30000 test interval is due once the current time passes
            // 31000.
            if (sheduledPfVerificationTime != Long.MAX_VALUE)
              	if (currentTime > successVerificationTime + sheduledPfVerificationTime)
                {
                    status = engine.getLocalFactorMain().getControl().sheduledLocalFactorVerification(localFactor, engine);
                    // Multi-use is cleared after a scheduled verification is started, so the
                    // buffered factor is not reused in this run.
                    engine.resetMultiUse = false;
                    return status;
                }
        }
        else throw new com.dralenia.exception.UnsupportedOperationException("PEIG Core - unsupported feature ");
        return PeigReturnCode.PEIG_RC_OK;
    }


    void doSynchronize(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, int xObjectIndex) throws Exception
    {
        PeigCoreActionRecord oPar = new PeigCoreActionRecord();
        oPar.setObjectType(EOPTypeName.IDO_TYPE_XOBJECT_PARAMS);
        oPar.setAction(PeigObjectMethod.EOM_SYNCHRONIZE_XOBJECT);
        oPar.setSyncObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);

        // The signature coding name is sent only when present. The lock and buffer settings are
        // always sent.
        if (actIdRecord.getExtObjectProfile(xObjectIndex).getSignatureCodingName() != null)
            oPar.addActionParameter(PeigObjectParameter.PO_PROF_SIGNATURE_CODING_NAME, actIdRecord.getExtObjectProfile(xObjectIndex).getSignatureCodingName());
      	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_DELAY, actIdRecord.getExtObjectProfile(xObjectIndex).getLfLockDelay());
      	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_LOCK_BUNDLE_COUNT, actIdRecord.getExtObjectProfile(xObjectIndex).getLfLockBundleCount());
      	oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_TIME, actIdRecord.getExtObjectProfile(xObjectIndex).getLfBufferTime());
        oPar.addActionParameter(PeigObjectParameter.PO_PROF_LF_BUFFER_REFRESH_ENABLED, actIdRecord.getExtObjectProfile(xObjectIndex).isLocalFactorBufferRefreshEnabled());

        engine.addActionOutputRecord(oPar);
        // The parameter record is added to the output before the local factor sync link is
        // prepared.
        engine.getLocalFactorMain().getSynchro().prepareSyncLfLink(actIdRecord, engine, xObjectIndex);
    }
}
