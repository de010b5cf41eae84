package com.dralenia.peig_core;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorIndex;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *  Class to process PEIG management actions
 *
 */
public class PeigCoreExObject0 {
    
    /**
     * Object local link
     */
    protected PeigCoreExObject0LocalLink localLink;
    /**
     * Local factor status
     */
    private PeigReturnCode statusLf = PeigReturnCode.PEIG_RC_UNKNOWN;
    /**
     * True if AIM request is sent
     */
    private boolean isAimRequest = false;
    /**
     * True if transaction is confirmed by user
     */
    private boolean isTransactionConfirmed = false;
    /**
     * True if identity-link uses a local factor
     */
    private boolean isIlinkLf = false;
    /**
     * True if personal factor should be used 
     */
    protected boolean isPersonalFactor = false;
    /**
     * True if comfort factor should be used
     */
    protected boolean isComfortFactor = false;
    /**
     * True if locked status is set
     */
    private boolean isLfTimeLockActive = false;
    /**
     * True if local factor verification follows its initialization
     */
    protected boolean isAutoVerifyLocalFactorInit = false;
    /**
     * True if identity-link local factor initialization enabled
     */
    private boolean isIlinkInitLF = false;
    /**
     * Identity record of the linked AIM
     */
    private PeigCoreIdRecord remoteIdRecord;
    /**
     * Local factor status of the secondary AIM
     */
    private PeigReturnCode secondaryLfStatus = PeigReturnCode.PEIG_RC_UNKNOWN;
    
    /**
     * Finishes initialisation of local factor
     * @param actIdRecord Target identity record
     * @param engine PEIG engine
     * @param r3Response PEIG response
     * @throws Exception 
     */
    void finishInitLf(PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, ADUCIDresponse r3Response) throws Exception
    {
        // Runs only during primary revocation with an OK local factor status. The factor home is
        // created only when a replica AIM SPID is set.
        if (engine.getLocalFactorMain().isPrimaryLfRevocation())
        {
            if (statusLf == PeigReturnCode.PEIG_RC_OK)
            {
                PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, actIdRecord);
                if (engine.getLocalFactorMain().getReplicaAimSpid() != null)
                    engine.getLocalFactorMain().getControl().createLocalFactorHome(actIdRecord, engine, AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR);
            }
        }
        
        // Verification either follows directly on the same response, or the communication is
        // closed.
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
        
        // The waiting request is cleared and the status set to OK only when the SP status converts
        // to OK. Any other status leaves the engine unchanged.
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
        
        remoteAims = getRemoteAimList(actIdRecord, engine);
        
        // clean LF multiuse buffer
        engine.getLocalFactorMain().cleanLocalFactorBufferMultiuse();
        
        // These flags are only ever set to true here, so a value left by an earlier call on this
        // object is kept.
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR))
            isPersonalFactor = true;
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR))
            isComfortFactor = true;
        
        // With no linked AIMs nothing can be linked: PEIG_RC_USSP if an AIM request was sent,
        // otherwise PEIG_RC_NTD.
        if (remoteAims == null || remoteAims.isEmpty())
        {
            if (isAimRequest)
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
            else
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_NTD);
            
            return;
        }

        targetAim = new PeigCoreAimIdRecord();
        if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE))
        {
            if (engine.getActionInputRecord().getCharActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE) != null)
                message = engine.getActionInputRecord().getStringActionParameter(PeigObjectParameter.POMP_PEIG_MESSAGE);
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
                // The selection returns the chosen SPID, or null if the user refused. The URL is
                // taken from the list entry with that SPID. The last match wins, and with no match
                // the URL stays unset.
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
            // Without a message there is no user selection, so only a single linked AIM can be
            // used and several give PEIG_RC_NTD.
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

        remoteIdRecord = engine.getPeigCore().getMemory().findRecord(targetAim.getSpid(), engine.getIndex());

        xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, engine.getActIdRecord());
        // Integer.MAX_VALUE means no matching extension object. An empty PEIG management record is
        // then added and looked up again, so updateLf below gets an index into the record's
        // extension objects.
        if (xObjectIndex == Integer.MAX_VALUE)
        {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
            actIdRecord.addExObjectRecord(extData, extProf);
            xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_INIT, engine.getActIdRecord());
        }

        if (isPersonalFactor || isComfortFactor)
            isIlinkLf = true;

        if (remoteIdRecord != null)
        {
            // A stored linked record that is not ON stops the link before any local factor is
            // checked.
            if (remoteIdRecord.getIdStatus() != IdRecordStatusType.ID_RECORD_STATUS_ON)
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
                return;
            }
        }
        
        // Reset so a factor index from an earlier step is never reused.
        lf = null;
        if (isPersonalFactor)
        {
            lf = engine.getLocalFactorMain().getLocalFactorIndexByMethod(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR, actIdRecord.getSpid());
            // Integer.MIN_VALUE means no local factor. The linked AIM's SPID is tried next, but
            // only when that record exists. lf is dereferenced without a null check, so the lookup
            // must always return an object.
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
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_LLF);
            engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_SECONDARY_LF_STATUS, PeigReturnCode.PEIG_RC_LLF);
            return;
        }
        
        engine.getPeigCore().doUpdateLocalFactor(actIdRecord);        
        engine.getLocalFactorMain().getUpdate().updateLf(actIdRecord, engine, actIdRecord.getExtObjectRecord(xObjectIndex), engine.getAllActionInputRecords(), localLink);
                
        if (engine.getActionInputRecord() != null && engine.getActionInputRecord().isClearEmpty() == false)
        {
            if (engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_PERSONAL_FACTOR) || engine.getActionInputRecord().isActionParameter(PeigObjectParameter.POMP_USE_COMFORT_FACTOR))
            {
                if (engine.getActionInputRecord().getAction() == PeigObjectMethod.POM_IDENTITY_LINK_WITH_INIT ||
                    engine.getActionInputRecord().getAction() == PeigObjectMethod.POM_ONE_TIME_LINK_WITH_INIT)
                {
                    // Init runs when the action asks for it and either no local factor was found
                    // or its record has no personal factor entry for this SP. Because the comfort
                    // lookup overwrites lf, the comfort index is checked when both factors are
                    // requested.
                    if (lf.getLocalFactorIndex() == Integer.MIN_VALUE ||
                        ((PeigLocalFactorBaseRecord) engine.getLocalFactorMain().getCurrentLfRecord().get(lf.getLocalFactorIndex())).getSpRecordBySpid(actIdRecord.getSpid(), AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR) == null)
                    {
                        verifyLocalFactorWithInit1(actIdRecord, engine, true);
                        setIlinkInitLF(true);
                    }
                }
            }
        }

        peig = new PeigCore(engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(), engine.getPeigCore().getR5Sender());
        returnParam = new PeigCoreActionRecord();
        returnParam.setObjectType(EOPTypeName.EOP_TYPE_0_PEIG_MGMT);
        // change type of method for second engine
        switch (engine.getoMethod())
        {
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
        returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID, actIdRecord.getSpid());
        // Binary message data, when given, replaces the text message.
        if (messageData == null)
            returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_LINKED_ID_MESSAGE, message);
        else
            returnParam.addActionParameter(PeigObjectParameter.POMP_SYNC_LINKED_ID_MESSAGE_DATA, messageData);
        sync = new ArrayList<>();
        sync.add(returnParam);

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
        // The secondary engine gets the same factor choice so its verification matches this one.
        peig.getEngine().getExtObject0().isPersonalFactor = isPersonalFactor;
        peig.getEngine().getExtObject0().isComfortFactor = isComfortFactor;
        // SPIDs collected so far go to the secondary engine, and its secondary SPID is added back
        // after the call.
        for (char[] item: engine.getSxSpid())
        {
            peig.getEngine().addSxSpid(item);
        }
        try
        {
            // Without a stored record for the target AIM, the URL and SPID picked from the remote
            // AIM list are used with mode 2. Otherwise the stored record's values are used with
            // mode 0.
            if (remoteIdRecord == null)
                peig.secondaryAimCommunication(peig.getEngine(), targetAim.getAimUrl(), targetAim.getSpid(), sync, 2, true, false, false);
            else
                peig.secondaryAimCommunication(peig.getEngine(), remoteIdRecord.getAimUrl(), remoteIdRecord.getSpid(), sync, 0, true, false, false);
        }
        catch (Exception ex)
        {
            // Secondary communication failure is recognised only by this exact exception message,
            // trailing space included. Only that message becomes PEIG_RC_SCE; any other exception
            // is rethrown. If the text changes where it is thrown, the failure surfaces as an
            // exception instead of a status.
            if ("PEIG Core - secondary communication error ".equals(ex.getMessage()))
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                return;
            }
            else
                throw ex;
        }
        
        engine.addSxSpid(peig.getEngine().getSecSpid());
        // Any non-OK status of the secondary engine becomes this engine's status. The secondary
        // core is kept only on success.
        if (peig.getEngine().getStatusPeig() != PeigReturnCode.PEIG_RC_OK)
        {
            engine.setStatusPeig(peig.getEngine().getStatusPeig());
            return;
        }

        // Only these five sync parameters are copied into the output. Each one is a new object
        // holding both byte and char values, primary and secondary.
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
        
        engine.setSecondaryPeigCore(peig);

        // The linked record may only exist once the secondary communication has created it, so it
        // is looked up again. If it is still missing the link is treated as unsupported and an
        // exception is thrown.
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

        if (isPersonalFactor || isComfortFactor)
        {
            // Verification is finished only when neither this engine nor the secondary one has a
            // time lock active.
            if (isLfTimeLockActive() == false && peig.getEngine().getExtObject0().isLfTimeLockActive() == false)
            {
                finishVerifyLocalFactor(peig.getEngine().getActSecIdRecord(), peig.getEngine(), actIdRecord, null, PeigObjectParameter.POMP_NONE);

                secondaryLfStatus = peig.getEngine().getExtObject0().getSecondaryLfStatus();
                // The secondary engine's own factor status takes precedence. Only when it is
                // UNKNOWN is PO_PROF_LF_STATUS from the secondary's input record used.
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

                // OK or ALF verifies without the flag. If local factor init was started in this
                // call, the postponed POM_INIT and the waiting request are cleared first and the
                // flag is set. Otherwise only KO goes without the flag.
                if (secondaryLfStatus == PeigReturnCode.PEIG_RC_OK || secondaryLfStatus == PeigReturnCode.PEIG_RC_ALF)
                {
                    if (isPersonalFactor || isComfortFactor)
                        verifyIdentityLinkLocalFactor(engine, false);
                }
                else
                {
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
                // Under a time lock the known secondary status is reported. Otherwise PEIG_RC_LLF
                // is reported as the local factor status.
                secondaryLfStatus = peig.getEngine().getExtObject0().getSecondaryLfStatus();
                if (secondaryLfStatus != PeigReturnCode.PEIG_RC_UNKNOWN)
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.POMP_R_SECONDARY_LF_STATUS, secondaryLfStatus);
                else
                    engine.getActionOutputRecord().addStatusParameter(PeigObjectParameter.PO_PROF_LF_STATUS, PeigReturnCode.PEIG_RC_LLF);
            }

            // Runs in both branches, so the substitution flag and time locks from the secondary
            // engine are always merged back.
            engine.getLocalFactorMain().getUtils().copyPersonalFactorSubstitutesComfortFactor(peig.getEngine().getLocalFactorMain().getUtils().isPersonalFactorSubstitutesComfortFactor());
            engine.getLocalFactorMain().mergeTimeLock(peig.getEngine().getLocalFactorMain().getTimeLock(), null, peig.getEngine().getLocalFactorMain().getReallyUsedLF());
        }
    }
    
    
}
