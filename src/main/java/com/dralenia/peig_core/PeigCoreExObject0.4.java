package com.dralenia.peig_core;

import com.dralenia.env.PeigCoreEnv;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.env.PeigCoreSystemIO;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.enums.AuthVectorType;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorIndex;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Handlers for the type-0 PEIG management object: enabling local input, the fix-code exchange with
 * a secondary AIM, off-line login codes and AIM removal.
 */
public class PeigCoreExObject0
{
    /**
     * Passed to every updateLf call made here.
     */
    protected PeigCoreExObject0LocalLink localLink;

    /**
     * Grants a local execute right from the current action input and registers it with the local
     * server. Throws UnsupportedOperationException when the input is cleared empty, or when the
     * method name or the local index is absent or the method does not resolve.
     */
    void enableLocalInput( PeigCoreIdRecord actIdRecord, PeigCoreEngine engine ) throws Exception
    {
        // findExtObject signals "not found" with Integer.MAX_VALUE. In that case a fresh type-0
        // record is added and the lookup repeated, so the index below always refers to an existing
        // record.
        int xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_ENABLE_LOCAL_INPUT, actIdRecord );
        if ( xObjectIndex == Integer.MAX_VALUE )
        {
            PeigCoreExtObjectRecord extData = new PeigCoreExtObjectRecord();
            PeigCoreExtObjectProfile extProf = new PeigCoreExtObjectProfile();
            extProf.setExtObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
            actIdRecord.addExObjectRecord( extData, extProf );
            xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_ENABLE_LOCAL_INPUT, actIdRecord );
        }
        // Local factors are updated before the input parameters are read, so this runs even when
        // the request is then rejected below.
        engine.getLocalFactorMain().getUpdate().updateLf( actIdRecord, engine, actIdRecord.getExtObjectRecord( xObjectIndex ), engine.getAllActionInputRecords(), localLink );
        PeigObjectMethod exObjectInternalMethod = PeigObjectMethod.POM_UNKNOWN;
        char[] localIndex = null;
        if ( engine.getActionInputRecord() != null )
        {
            if ( engine.getActionInputRecord().isClearEmpty() )
            {
                throw new com.dralenia.exception.UnsupportedOperationException( "PEIG Core - unsupported feature " );
            }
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
        // Both the method and the index are required; a request with only one of them is rejected,
        // not applied in part.
        if ( exObjectInternalMethod == PeigObjectMethod.POM_UNKNOWN )
        {
            throw new com.dralenia.exception.UnsupportedOperationException( "PEIG Core - unsupported feature " );
        }
        if ( localIndex == null )
        {
            throw new com.dralenia.exception.UnsupportedOperationException( "PEIG Core - unsupported feature " );
        }
        // The profile right and the local server map are written together with the same index and
        // method.
        actIdRecord.getExtObjectProfile( xObjectIndex ).setObjectLocalExecuteRight( localIndex, exObjectInternalMethod );
        PeigCoreLocalServer.addMapIndex( localIndex, exObjectInternalMethod, engine.getExObjectIndex(), actIdRecord );
        engine.getActionOutputRecord().setObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
    }

    /**
     * Fix code started from a QR input: the target is the AIM URL carried by the input.
     */
    PeigCoreResult fixCodeQr( PeigCoreInput input, int index, PeigCoreEnv coreEnv, PeigSender r5Sender ) throws Exception
    {
        String aimUrl = input.getAimUrl();
        return fixCode( aimUrl, index, coreEnv, r5Sender, input );
    }

    /**
     * Runs one POM_PEIG_FIX_CODE exchange with a secondary AIM, then returns the local parameters
     * to hand back. Returns null when the secondary communication does not end with PEIG_RC_OK.
     */
    PeigCoreResult fixCode( String aimUrl, int index, PeigCoreEnv coreEnv, PeigSender r5Sender, PeigCoreInput input ) throws Exception
    {
        PeigCore peig = new PeigCore( index, coreEnv, r5Sender );

        PeigObjectMethod internalService;
        internalService = PeigObjectMethod.POM_PEIG_FIX_CODE;
        List<PeigCoreActionRecord> sync = new ArrayList<PeigCoreActionRecord>();
        PeigCoreActionRecord rec = new PeigCoreActionRecord();
        rec.setObjectType( EOPTypeName.EOP_TYPE_0_PEIG_MGMT );
        rec.setAction( internalService );
        sync.add( rec );

        try
        {
            // Only an exception with exactly this message text, trailing space included, is turned
            // into PEIG_RC_NTE. Any other exception propagates.
            peig.secondaryAimCommunication( peig.getEngine(), aimUrl, "".toCharArray(), sync, 0, true, false, true );
            peig.getEngine().addSxSpid( peig.getEngine().getSecSpid() );
        }
        catch ( Exception e )
        {
            if ( "PEIG Core - secondary communication error ".equals( e.getMessage() ) )
            {
                peig.getEngine().setStatusPeig( PeigReturnCode.PEIG_RC_NTE );
            }
            else
            {
                throw e;
            }
        }
        if ( peig.getEngine().getStatusPeig() != PeigReturnCode.PEIG_RC_OK )
        {
            // The secondary SPID is cloned so that later changes to one array do not affect the
            // other.
            peig.getEngine().setSpid( Arrays.clone( peig.getEngine().getSecSpid() ) );
            peig.getEngine().setFinalGuiSignals( peig.getEngine().getStatusPeig() );
            return null;
        }

        coreEnv.getIO().showDisplay( peig.getEngine().getSecSpid(), peig.getGuiControl(), peig.getEngine().getIndex() );

        // Same not-found rule as in enableLocalInput, applied to the secondary identity record.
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
        // Each local parameter from the input becomes one PO_PAR_LOCAL_PARAMETER entry with a name
        // and a value.
        if ( input.getLocalParameters() != null && input.getLocalParameters().length > 0 )
        {
            for ( int i = 0; i < input.getLocalParameters().length; i++ )
            {
                returnParam.addActionParameter( PeigObjectParameter.PO_PAR_LOCAL_PARAMETER, PeigCoreR5Convertor_ref.doPeigLocalParameterName( input.getLocalParameters()[ i ] ), PeigCoreR5Convertor_ref.doPeigLocalParameterValue( input.getLocalParameters()[ i ] ) );
            }
        }

        peig.getEngine().setActionOutputRecord( returnParam );
        peig.secondaryAimWaitServiceCall( aimUrl );
        // Stays PEIG_RC_UNKNOWN unless the AIM's reply carries POMP_R_STATUS. A missing status
        // therefore ends in the error branch below.
        PeigReturnCode result = PeigReturnCode.PEIG_RC_UNKNOWN;
        if ( ( peig.getEngine().getActionInputRecord() != null ) && ( !peig.getEngine().getActionInputRecord().isClearEmpty() ) )
        {
            if ( peig.getEngine().getActionInputRecord().isActionParameter( PeigObjectParameter.POMP_R_STATUS ) )
            {
                result = peig.getEngine().getActionInputRecord().getExObjectStatus( PeigObjectParameter.POMP_R_STATUS );
            }
        }
        PeigCoreResult localResponse = new PeigCoreResult();
        if ( result == PeigReturnCode.PEIG_RC_OK )
        {
            // The action input record is non-null here, because result can only be PEIG_RC_OK
            // after the null check above. OPEN_URL is chosen only when a return URI is also
            // present.
            if ( peig.getEngine().getActionInputRecord().isActionParameter( PeigObjectParameter.POMP_R_RETURN_URI ) )
            {
                if ( peig.getEngine().getActionInputRecord().isActionParameter( PeigObjectParameter.PO_PAR_LOCAL_PARAMETER ) )
                {
                    // Returned local parameters are read by position until the first missing one,
                    // so a gap ends the list early.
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
        // PEIG_RC_NTD counts as success. Every other non-OK result signals an error but still
        // returns the NOTHING_TO_DO response rather than null.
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
     * Builds the off-line login data for a GUI. Returns null for a null identity, a declined
     * transaction, or a missing off-line reference.
     */
    PeigCoreOffLineLoginData offLineLoginGuiOutput( PeigCoreIdRecord actIdRecord, PeigCoreEngine engine, PeigCoreInput input ) throws Exception
    {
        PeigCoreOffLineLoginData login = new PeigCoreOffLineLoginData();
        if ( actIdRecord != null )
        {
            int xObjectIndex = PeigCoreMath.findExtObject( null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT, PeigObjectMethod.POM_VERIFY_LF, actIdRecord );
            PeigCoreExtObjectProfile exObjectProfile = actIdRecord.getExtObjectProfile( xObjectIndex );
            login.setSpid( actIdRecord.getSpid() );
            login.setUserName( actIdRecord.getOffLineLoginName() );
            login.setUserNumber( actIdRecord.getOffLineLoginNumber() );
            byte[] challenge = null;
            if ( input != null )
            {
                if ( input.getBindingKey() != null )
                {
                    // The binding key becomes the OTP challenge. Without it, and without an
                    // off-line parameter, the OTP is time-based.
                    challenge = Arrays.clone( input.getBindingKey() );
                }
            }
            if ( ( input != null ) && ( input.getOffLineParameter() != null ) && ( !"".equals( input.getOffLineParameter() ) ) )
            {
                // If the user declines, POMP_R_STATUS carries PEIG_RC_NAU while the engine status
                // stays PEIG_RC_OK. The refusal travels as a result, not as a failure.
                if ( !engine.getPeigCore().getIO().confirmGenericOffLineTransaction( engine.getSpid(), input.getOffLineParameter(), exObjectProfile.getOffLineTransactionTemplate() ) )
                {
                    engine.getActionOutputRecord().addStatusParameter( PeigObjectParameter.POMP_R_STATUS, PeigReturnCode.PEIG_RC_NAU );
                    engine.setStatusPeig( PeigReturnCode.PEIG_RC_OK );
                    return null;
                }
                // Challenge becomes parameter bytes, template bytes and binding key, in that order
                // and all in the profile's charset. Changing the order or the charset changes
                // every code.
                byte[] concat = PeigCoreMath.concatOf( input.getOffLineParameter().getBytes( exObjectProfile.getOffLineReferenceCodingName() ),
                    exObjectProfile.getOffLineTransactionTemplate().getBytes( exObjectProfile.getOffLineReferenceCodingName() ), challenge );
                challenge = Arrays.clone( concat );
            }

            byte[] actSecret = engine.getLocalFactorMain().getControl().getPersonalFactorSecret( actIdRecord, engine );
            byte[] in = null;
            // Only the first off-line auth vector is used.
            for ( PeigCoreAuthVector item : actIdRecord.getOffLineBuffer() )
            {
                if ( item.getType() == AuthVectorType.AUTH_VECTOR_ITEM_CORE_OFF_LINE_AUTH )
                {
                    in = Arrays.clone( item.getAuthValue() );
                    break;
                }
            }
            if ( in == null )
            {
                PeigLocalFactorIndex lfIndex = engine.getLocalFactorMain().getLocalFactorIndexByAuthVector( AuthVectorType.AUTH_VECTOR_ITEM_PERSONAL_FACTOR, actIdRecord.getSpid() );
                // Integer.MIN_VALUE means no personal-factor index. A referenced local factor
                // without an off-line vector gets a different warning than a missing personal
                // factor.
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
                // A decryption failure does not abort; a fallback message is used instead. Key
                // length is given in bits, so 256 becomes 32 bytes.
                decryptMess = PeigCoreMath.getSpareLocalDecryptMessage( exObjectProfile.getOffLineLocalEncryptionKeyLength() / 8 );
            }

            PeigCoreOffLineLoginData otp;
            if ( challenge == null )
            {
                // Moving factor counts remaining validity in whole steps. Validity 600000 ms from
                // now with a 30000 ms step gives 20, and the value falls as time passes. Integer
                // division truncates.
                long movingFactor = ( actIdRecord.getSecurityProfile().getValidityTime() - PeigCoreSystemIO.getInstance().getUtcCurrentTimeMillis() ) / exObjectProfile.getOffLineOTPtimeStepLength();
                otp = PeigCoreMath.generateOTP( decryptMess, movingFactor, exObjectProfile.getOffLineOTPdigitsNumber(), exObjectProfile.isOffLineOTPaddChecksum(), exObjectProfile.getOffLineOTPtruncationOffset(), exObjectProfile.getOffLineOTPcharNumber() );
            }
            else
            {
                otp = PeigCoreMath.generateOTP( decryptMess, challenge, exObjectProfile.getOffLineOTPdigitsNumber(), exObjectProfile.isOffLineOTPaddChecksum(), exObjectProfile.getOffLineOTPtruncationOffset(), exObjectProfile.getOffLineOTPcharNumber() );
            }
            login.setPassNumber( otp.getPassNumber() );
            login.setPassword( otp.getPassword() );
            login.setLoginWord( actIdRecord.getOffLineLoginName() + otp.getPassword() );
            // Hardware check is skipped only when both its character and digit counts are zero or
            // below.
            if ( ( exObjectProfile.getOffLineHardwareCheckOTPcharNumber() <= 0 ) && ( exObjectProfile.getOffLineHardwareCheckOTPdigitsNumber() <= 0 ) )
            {
                return login;
            }
            for ( int i = 0; i < actIdRecord.getHwCheckBuffer().size(); i++ )
            {
                // Hardware identification i is the decryption secret for hardware check entry i,
                // so the two lists must keep the same order.
                byte[] hwin = engine.getPeigCore().getIO().getHwIdentification( i );
                byte[] hwDecryptMess;
                try
                {
                    hwDecryptMess = PeigCoreMath.getLocalDecryptMessage( ( (PeigCoreAuthVector) actIdRecord.getHwCheckBuffer().get( i ) ).getAuthValue(), hwin, exObjectProfile.getOffLineReferenceHmacAlgorithmName(), exObjectProfile.getOffLineLocalEncryptionAlgorithm(),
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
                // Each pass rebuilds the fields from the base OTP, so after the loop they hold the
                // base part plus the last entry's hardware part.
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
     * Off-line login data derived from the auth key of a finished result instead of a local OTP
     * computation. Returns null for a null identity.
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
     * Removes one AIM through a secondary exchange. A repeated call with the same event id,
     * timestamp and SPID returns without doing anything.
     */
    public void doOneAimRemove( PeigCoreEngine engine, final PeigCoreIdRecord actIdRecord, long peigTimeStamp, char[] eventId, boolean isReplicaDelete ) throws Exception
    {
        PeigCoreEventRecord event = engine.getPeigCore().getMemory().findEvent( eventId, engine.getIndex(), PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_AIM_DELETE );
        if ( ( event != null ) && ( event.getTimeStamp() == peigTimeStamp ) )
        {
            if ( Arrays.areEqual( actIdRecord.getSpid(), event.getSpid() ) )
            {
                return;
            }
        }
        // The event is stored before the exchange. If the exchange throws, a retry with the same
        // id and timestamp is still skipped, and the local factors are not removed.
        event = new PeigCoreEventRecord( eventId, peigTimeStamp, PeigCoreEventRecord.PeigCoreEventType.PEIG_EVENT_TYPE_AIM_DELETE, engine.getIndex() );
        event.setSpid( actIdRecord.getSpid() );
        engine.getPeigCore().getMemory().addEvent( event );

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
        // The removed SPID and its AIM URL go out as one parameter pair.
        record.addActionParameter( PeigObjectParameter.POMP_SYNC_REMOVED_AIM_ID, actIdRecord.getSpid(), actIdRecord.getAimUrl().toCharArray() );
        PeigCore peig = new PeigCore( engine.getIndex(), engine.getPeigCore().getPeigCoreEnv(), engine.getPeigCore().getR5Sender() );
        if ( isReplicaDelete )
        {
            peig.getEngine().setReplicaDelete( true );
        }
        // The secondary core is linked to this engine's core and inherits its replica-delete flag
        // and its asked state.
        peig.getEngine().setPrimaryPeigCore( engine.getPeigCore() );
        if ( engine.isAsked() )
        {
            peig.getEngine().setAsked();
        }
        List<PeigCoreActionRecord> sync = new ArrayList<>();
        sync.add( record );
        // Set before the exchange, so it is already in effect while the secondary communication
        // runs.
        engine.setMyRevocation( true );
        peig.secondaryAimCommunication( null, actIdRecord.getAimUrl(), actIdRecord.getSpid(), sync, 0, false, true, false );
        // Local factors are dropped only after the exchange returns normally.
        engine.getLocalFactorMain().getUtils().removeTheAimLfs( actIdRecord.getSpid() );
    }

}
