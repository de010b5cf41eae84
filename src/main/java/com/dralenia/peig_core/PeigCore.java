/*
 * Runs one client-side transaction with an AIM server and turns its outcome into a PeigCoreResult.
 * start sends an opening request, reads which first step the reply announces (ii1, ri1, iu1, ic1,
 * rc1, ie1 or xu1), and hands off to init, reinit, open, change, rechange, delete or exuse. Each
 * of these has the engine build the next request, stamps it with authId, sends it through the
 * PeigSender, and finishes in end, errend or getResult. Instance state is shared across all steps:
 * authId, the negotiated outVersion that gates most branches, the step counter sekvence, a loop
 * cap, returnStatus and wasDirectInit. secondaryAimCommunication, secondaryExuse and
 * secondaryAimWaitServiceCall run a parallel exchange with a second AIM URL under authId2 and
 * secondaryOutVersion.
 */
package com.dralenia.peig_core;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.R2.LocalResponseType;
import com.dralenia.binding.BindingConvertor_ref;
import com.dralenia.common.log.ExceptionListener;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.env.PeigCoreIOEnv;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.env.PeigCoreStoreEnv;
import com.dralenia.exception.NetworkOperationException;
import com.dralenia.exception.PeigSecondarySecurityException;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.iface.Sx1Type;
import com.dralenia.iface.Sx2Type;
import com.dralenia.iface.SxwrType;
import com.dralenia.iface.XuwrType;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig_core.enums.EOPTypeName;
import com.dralenia.peig_core.enums.PeigCoreMessageCode;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigObjectMethod;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.tools.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Public API for PEIG_CORE. Main communication has to be controlled using this class.
 *
 */
public class PeigCore
{

    /**
     * Passed into the result by getResult for the final actions that hand credentials back; errend
     * and the early exits in start put null there instead.
     */
    private byte[] authKey;
    /**
     * Set once per transaction in start; a second start on the same instance sees a non-null value
     * and fails, so each instance carries one primary exchange. secondaryExuse and
     * doUpdateLocalFactor may overwrite it with authId2.
     */
    private byte[] authId;
    /**
     * Filled from the secondary AIM's sx1 reply in secondaryExuse; directInitRequest stamps it on
     * requests when isSecondary is true.
     */
    private byte[] authId2;//id_auth_code for secondary aim
    /**
     * Taken from the input in start, then replaced by the secondary URL whenever secondaryExuse
     * runs.
     */
    private String aimUrl;
    private byte[] secAuthKey; // inner id_auth_key for extended Identification export 

    /**
     * Built in the constructor with a back-reference to this object, so engine methods can read
     * outVersion and the other state through getPeigCore.
     */
    private final PeigCoreEngine engine;
    private PeigCoreEnv coreEnv;
    private PeigCoreStoreEnv store;
    private PeigCoreIOEnv coreIO;
    private PeigSender r5Sender;
    private PeigCoreMemory memory;
    private char[] peigReturnName;
    private char[] secondaryPeigReturnName;
    /**
     * Shared by every request loop in this class (init, reinit, change, rechange, xDirectInit and
     * the automatic change helpers) and never reset here. More than 30 loop passes in total across
     * all of them abort with UnsupportedOperationException.
     */
    private int secProfAttemptCounter = 0; //security profile attempts counter
    /**
     * Starts as a stub that holds only the SY from the sx3R reply; each
     * secondaryAimWaitServiceCall replaces it with the full sxwr response.
     */
    private ADUCIDresponse r3ResponseSecBuffer;  //store last response for the secondary communication
    private byte[] bindingKey;
    /**
     * Comes from the input in start; the R3 certificate below is refreshed after every send
     * instead.
     */
    private byte[] tlsBindingCert = null; //binding certificate from connected server (not from R3)
    /**
     * Overwritten after every doRequestAIM and doRequestTheAIM call with whatever certificate the
     * sender reports for that URL.
     */
    private byte[] tlsR3BindingCert = null;
    private int index;
    /**
     * Holds the table index that getCompatibleVersion returns. Thresholds elsewhere compare
     * against it: 6 enables direct delete and related redirects, 7 switches delays to milliseconds
     * and lets errend build a result, and 10 allows an init after open, change or xu2. xDirectInit
     * swaps it temporarily; secondaryExuse may overwrite it for good.
     */
    private int outVersion;  //could be changed 
    private int secondaryOutVersion;  //could be changed 
    /**
     * Only start assigns this field. The step methods use their own local variables, so the catch
     * in start sees the first AIM reply and not a later one.
     */
    ADUCIDresponse r3Response;
    /**
     * Set by xDirectInit once its ii2 reply arrives; errend then deletes the newly created
     * identity record, unless the status is PEIG_RC_SCE or the factor is a replica.
     */
    private boolean wasDirectInit = false;  //set after direct init, used for error handling
    /**
     * The private start rewrites platform-specific values to the generic URI-schema or QR-code
     * types when the AIM version is below 6.
     */
    private PeigInputType inputType; //input type specif
    /**
     * When true, secondaryExuse puts the active record's SPID into the sx1 request; nothing in
     * this class changes it from false.
     */
    private boolean primarySpidIsNeeded = false;//send primary SPID in sx1
    /**
     * SPIDs exported through this instance. secondaryAimCommunication checks them when it gets no
     * caller engine, and treats a SPID found here as not anticopy. Entries are added on every
     * call, so duplicates can build up.
     */
    private List<char[]> sxSpid = new ArrayList<>(); //sx1 operations SPIDs
    /**
     * True only while secondaryAimCommunication runs; it is cleared on each of its normal return
     * paths.
     */
    private boolean isSecondaryAimCommunication = false;
    private char[] revokeOrigineAim; //AIM for redundant home AIM revocation
    /**
     * When set, exuse returns right after a direct init, and getResult replaces the final action
     * with the home AIM GUI URL in the internal browser.
     */
    private boolean enforcedHomeAim = false;

    /**
     * Copied from the input in start and passed to the display calls. Entry points that do not go
     * through start use whatever an earlier start left here.
     */
    private String guiControl;
    private char[] updatedLfSpid = null; //prevent double Lf update for redundant home AIM
    private char[] updatedLfSync = null; //prevent double Lf update for redundant home AIM
    /**
     * When set, getResult appends the engine's AOTP value to a non-null return name.
     */
    private boolean isAotp = false;

    /**
     * Decides the final action in getResult. It starts as PEIG_RC_NTD and is overwritten from aok,
     * ii3, ri3 or the AIM error message.
     */
    PeigReturnCode returnStatus = PeigReturnCode.PEIG_RC_NTD;
    /**
     * Set to 1, 2 or 3 before each step is sent. secondaryAimWaitServiceCall requires at least 3
     * and raises it by one on each successful wait.
     */
    private int sekvence = 0; //for secondary communication verification 

    /**
     * The store and IO are read from coreEnv before PeigCoreMemory is built on that store. The
     * engine is created with this object and the same index, so both share one slot.
     */
    public PeigCore(int index, PeigCoreEnv coreEnv, PeigSender r5Sender)
    {
        this.coreEnv = coreEnv;
        this.store = coreEnv.getStore();
        this.coreIO = coreEnv.getIO();
        memory = new PeigCoreMemory(store);
        this.engine = new PeigCoreEngine(this, index);
        this.r5Sender = r5Sender;
        setInputType(PeigInputType.PEIG_INP_TYPE_UNKNOWN);
        secondaryPeigReturnName = null;
        this.index = index;

        this.authKey = null;
        this.authId = null;
        this.authId2 = null;
        this.aimUrl = null;
        this.secAuthKey = null;
    }

    /*Primary AIM communication.
     */
    ADUCIDresponse doRequestAIM(ADUCIDrequest r3msg) throws NetworkOperationException
    {
        // The R3 certificate is recorded before the null check, so it is refreshed even when the
        // send returns no response. A null response becomes a NetworkOperationException without a
        // message, which start's catch handles as a plain network error.
        ADUCIDresponse result = r5Sender.transportXML(r3msg);
        setTlsR3BindingCert(r5Sender.getR3Certificate());
        if (result == null)
        {
            throw new NetworkOperationException();
        }
        return result;
    }

    /*Secondary AIM communication.
     */
    ADUCIDresponse doRequestTheAIM(ADUCIDrequest r3msg, String aimUrl) throws NetworkOperationException
    {
        // Same as doRequestAIM, except that both the transport and the certificate lookup use the
        // explicit secondary URL.
        ADUCIDresponse result = r5Sender.transportXML(r3msg, aimUrl);
        setTlsR3BindingCert(r5Sender.getR3Certificate(aimUrl));
        if (result == null)
        {
            throw new NetworkOperationException();
        }
        return result;
    }

    boolean isPEIG2Ready()
    {
        // Both helpers only delegate to the sender; the asynchronous local send returns nothing to
        // this class.
        return r5Sender.isPEIG2Ready();
    }

    void doRequestPEIG2Async(LocalRequestType lReqest)
    {
        r5Sender.localTtransportAsync(lReqest);
    }

    /**
     * Main method for sending QR code as a string
     *
     * @param input PeigCoreInput
     * @param inputType PeigInputType
     * @return PeigCoreResult
     */
    public PeigCoreResult start(PeigCoreInput input, PeigInputType inputType)
    {
        // Clears the engine's enforced-delete flag before each public start, because several
        // branches set it during a run.
        setInputType(inputType);
        engine.setEnforcedDelete(false);
        return start(input);
    }

    /**
     * Sets up the request and GUI, negotiates the version, fixes authId, and then dispatches on
     * the first step the AIM announces. Every Throwable lands in the catch, which reports an error
     * to the AIM and builds a NOTHING_TO_DO or errend result, with one rethrow for a secondary
     * communication failure.
     */
    private PeigCoreResult start(PeigCoreInput input)
    {
        ADUCIDrequest r3Request = new ADUCIDrequest();
        guiControl = input.getGuiControl();
        // The activity starts before any validation, so the GUI shows progress even when the first
        // check fails and the catch ends the run.
        getIO().startDisplayActivity(guiControl);  //start activity and progress 
        try
        {
            if (PeigCoreMath.isR2InterfaceVersionValid(input) == false)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
            // A local index sends the whole request to PeigCoreLocalServer; no AIM is contacted
            // and authId stays untouched.
            if (input.getLocalIndex() != null)
            {
                PeigCoreLocalServer localServer = new PeigCoreLocalServer(this.index);
                return localServer.procesLocalRequest(input, coreEnv, r5Sender);
            }
            // A non-null authId means this instance already ran a transaction. Throwing here sends
            // the run into the catch as an unknown error.
            if (this.getAuthId() != null)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
            // The input's authId may be null, as for a self-auth URI. In that case the first
            // request goes without one, and authId is taken from the AIM reply further down.
            this.setAuthId(input.getAuthId());

            /*
                Following settings support classic QR code and also self auth URI.
                For this reason are credentials set even if they are null
             */
            aimUrl = input.getAimUrl();
            this.setBindingKey(input.getBindingKey());
            this.setTlsBindingCert(input.getTlsBindingCert());

            // The opening request carries only the interface version and, when known, the authId;
            // the AIM answers with the step it wants.
            r3Request.setVersion(PeigCoreR5Convertor_ref.doR5R3IntefaceVersion());
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);  //use store variable for next step (init)

            if (r3Response.getErrorMessage() != null)
            {
                PeigReturnCode statusAim = PeigReturnCode.PEIG_RC_UNKNOWN;
                if (r3Response.getErrorMessage().getStatusAim() != null)
                {
                    statusAim = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim());

                }
                // While the AIM answers with the wait-for-binding-key status, the same opening
                // request is resent after a short pause. The loop has no retry count: it ends only
                // when a reply carries another status or none, or when a send throws.
                if (statusAim == PeigReturnCode.AIM_RC_WAIT_FOR_BINDING_KEY_TLS)
                {
                    do
                    {
                        PeigCoreMath.getWaitDelay(100);
                        //makes new request
                        r3Response = doRequestAIM(r3Request);
                        statusAim = PeigReturnCode.PEIG_RC_UNKNOWN;
                        if (r3Response.getErrorMessage() != null && r3Response.getErrorMessage().getStatusAim() != null)
                        {
                            statusAim = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim());

                        }
                    } while (statusAim == PeigReturnCode.AIM_RC_WAIT_FOR_BINDING_KEY_TLS);
                }
            }
            // Example: if the AIM's version string matches table entry 7, outVersion becomes 7,
            // which enables the millisecond delays in exuse and the result-building branch of
            // errend.
            setOutVersion(getCompatibleVersion(PeigCoreR5Convertor_ref.doPeigVersion(r3Response.getVersion())));

            /*transform input type for old versions*/
            if (getOutVersion() < 6)
            {
                // The field inputType is switched here, not a parameter, so engine code that reads
                // getInputType sees the generic type for AIMs below version 6.
                switch (inputType)
                {
                    case PEIG_INP_TYPE_ANDROID_URI_SCHEMA:
                        inputType = PeigInputType.PEIG_INP_TYPE_URI_SCHEMA;
                        break;
                    case PEIG_INP_TYPE_IOS_URI_SCHEMA:
                        inputType = PeigInputType.PEIG_INP_TYPE_URI_SCHEMA;
                        break;
                    case PEIG_INP_TYPE_ANDROID_QR_CODE:
                        inputType = PeigInputType.PEIG_INP_TYPE_QR_CODE;
                        break;
                    case PEIG_INP_TYPE_IOS_QR_CODE:
                        inputType = PeigInputType.PEIG_INP_TYPE_QR_CODE;
                        break;
                }
            }
            /*Internal browser (start via URI) is not supported by old AIM versions*/
            if (getOutVersion() <= 9 && inputType == PeigInputType.PEIG_INP_TYPE_INTERNAL_BROWSER)
            {
                //error is simulated for old versions
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_USF);
                engine.setFinalGuiSignals(PeigReturnCode.PEIG_RC_USF);

                PeigCoreResult result = new PeigCoreResult();
                result.setAuthId(input.getAuthId());
                result.setAuthKey(null);
                result.setPeigFinalAction(PeigFinalActionType.NOTHING_TO_DO);
                return result;
            }

            // This is the fallback for the self-auth case. Without an authId from either the input
            // or the reply, the run cannot go on and drops into the catch.
            if (this.getAuthId() == null)
            {
                if (r3Response.getAuthId() != null)
                {
                    setAuthId(PeigCoreR5Convertor_ref.doPeigAuthid(r3Response.getAuthId()));
                }
                else
                {
                    throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                }
            }

            // The checks run in a fixed priority: ii1, ri1, iu1, ic1, rc1, ie1, xu1. If a reply
            // carried more than one step, the earliest in this order wins. Each branch sets
            // sekvence to 1 before handing off.
            if (r3Response.getIi1() != null)
            {
                sekvence = 1;
                return init(r3Response, true, true);
            }
            else
            {
                if (r3Response.getRi1() != null)
                {
                    sekvence = 1;
                    return reinit(r3Response);
                }
                else
                {
                    if (r3Response.getIu1() != null)
                    {
                        sekvence = 1;
                        return open(r3Response);
                    }
                    else
                    {
                        if (r3Response.getIc1() != null)
                        {
                            sekvence = 1;
                            return change(r3Response);
                        }
                        else
                        {
                            if (r3Response.getRc1() != null)
                            {
                                sekvence = 1;
                                return rechange(r3Response);
                            }
                            else
                            {
                                if (r3Response.getIe1() != null)
                                {
                                    sekvence = 1;
                                    // An ie1 reached from start is a deletion the AIM asked for,
                                    // so the engine is told the delete is enforced before the
                                    // delete steps run.
                                    engine.setEnforcedDelete(true);
                                    return delete(r3Response, null);
                                }
                                else
                                {
                                    if (r3Response.getXu1() != null)
                                    {
                                        sekvence = 1;
                                        return exuse(r3Response);
                                    }
                                    else
                                    {
                                        // A reply with an error message but no step ends the run
                                        // here. The status becomes ERR only if it still reads OK,
                                        // so a more specific status set earlier survives into the
                                        // GUI signals.
                                        if(r3Response.getErrorMessage() != null){
                                            if (engine.getStatusPeig() == PeigReturnCode.PEIG_RC_OK)
                                            {
                                                engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
                                            }
                                            engine.setFinalGuiSignals(PeigReturnCode.PEIG_RC_ERR);
                                            PeigCoreResult result = new PeigCoreResult();
                                            result.setAuthId(input.getAuthId());
                                            result.setAuthKey(null);
                                            result.setPeigFinalAction(PeigFinalActionType.NOTHING_TO_DO);
                                            return result;
                                        }
                                        else
                                        {
                                            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
                                        }
                                        

                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        catch (Throwable e)
        {
            
            // Logged first for every Throwable. The unknown flag below only controls the second
            // log call, which the two cryptographic messages skip.
            ExceptionListener.catchProcessException(e);
            boolean unknown = true;
            int count = 1;
            
            // The secondary communication error message is rethrown as
            // UnsupportedOperationException, which leaves start entirely instead of producing a
            // result.
            if(e instanceof PeigSecondarySecurityException)
            {
                if ("CRYPTO_ERR".equals(e.getMessage()))
                {
                    unknown = false;
                }
                if ("PEIG Core - cryptographic error ".equals(e.getMessage()))
                {
                    unknown = false;
                } 
                if ("PEIG Core - secondary communication error ".equals(e.getMessage())){
                    throw new UnsupportedOperationException("PEIG Core - secondary communication error ");
                }
            }
            else{
               // A network failure inside secondaryAimCommunication arrives with the secondary
               // message. It gets the SCE status, which also stops errend from deleting a
               // direct-init record. Any other network failure only warns the user and returns
               // NOTHING_TO_DO, without trying to send an error message to the AIM.
               if(  e instanceof NetworkOperationException)
               {
                   if ("PEIG Core - secondary communication error ".equals(e.getMessage()))
                   {
                       engine.setStatusPeig(PeigReturnCode.PEIG_RC_SCE);
                       return errend(r3Response);
                   }
                   getIO().displayEmergencyWarning(PeigCoreMessageCode.NETWORK_ERROR);
                   engine.setFinalGuiSignals(PeigReturnCode.PEIG_RC_NTE);

                   PeigCoreResult result = new PeigCoreResult();
                   result.setAuthId(input.getAuthId());
                   result.setAuthKey(null);
                   result.setPeigFinalAction(PeigFinalActionType.NOTHING_TO_DO);
                   return result;

               }
            }
            
            // The random delay runs before the error report on every path that reaches this point.
            PeigCoreMath.getRandomDelay(count);
            if (unknown)
            {
                ExceptionListener.catchProcessException(e);
            }
            //send error message
            r3Request = PeigCoreR5Convertor_ref.doErrorMessage(PeigReturnCode.PEIG_RC_ERR);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            try
            {
                doRequestAIM(r3Request); //ignore possible error
            }
            catch (NetworkOperationException e1)
            {
                //ignore exception
            }
            // Only an OK status is downgraded to ERR; a more specific status set by the engine is
            // kept for the GUI signals.
            if (engine.getStatusPeig() == PeigReturnCode.PEIG_RC_OK)
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
            }
            engine.setFinalGuiSignals(engine.getStatusPeig());
            PeigCoreResult result = new PeigCoreResult();
            result.setAuthId(input.getAuthId());
            result.setAuthKey(null);
            result.setPeigFinalAction(PeigFinalActionType.NOTHING_TO_DO);
            // A null response means no AIM reply was received, so the plain NOTHING_TO_DO result
            // is returned. Otherwise errend processes the first reply that start stored.
            if (r3Response == null)
            {
                return result;
            }
            return errend(r3Response);
        }
    }

    /*Init interface steps.
     */
    private PeigCoreResult init(ADUCIDresponse r3InputResponse,
            boolean isDuplicityCheck,
            boolean isRevocationCheck) throws Exception
    {
        // Sends ii1 repeatedly while the AIM keeps answering with another ii1 (one round per PID
        // it asks about), counting each pass against the shared cap. From AIM version 6 an ie1
        // reply switches to an enforced delete. ii2 is then required, and end handles the optional
        // ii3 and aok.
        ADUCIDresponse r3Response = r3InputResponse;
        ADUCIDrequest r3Request;
        do
        {
            r3Request = engine.ii1(r3Response, isDuplicityCheck, isRevocationCheck);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                // end routes a reply with an error message straight to errend, so this covers both
                // success and failure paths.
                return end(r3Response);
            }
            secProfAttemptCounter++;
            if (secProfAttemptCounter > 30)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        } while (r3Response.getIi1() != null);  //repetion for PIDs which are not relate to AIMs
        if (engine.getPeigCore().getOutVersion() >= 6 && r3Response.getIe1() != null)
        {
            sekvence = 1;
            engine.setEnforcedDelete(true);
            return delete(r3Response, null);
        }

        if (r3Response.getIi2() == null)
        {
            // Reaching here without ii2 means the AIM sent neither a further step nor an error,
            // which errend treats as a protocol failure and reports.
            return errend(r3Response);
        }
        sekvence = 2;
        r3Request = engine.ii2(r3Response, true);  //must be always 'true'
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        return end(r3Response);
    }

    /**
     * Re-enrollment interface
     *
     * @param r3InputResponse response from previous AIM interface
     */
    private PeigCoreResult reinit(ADUCIDresponse r3InputResponse) throws Exception
    {
        // Same shape as init for re-enrollment: ri1 repeats while the AIM asks for it, then ri2 is
        // required, and end handles ri3 and aok. There is no delete redirect here.
        ADUCIDresponse r3Response = r3InputResponse;
        ADUCIDrequest r3Request;
        do
        {
            r3Request = engine.ri1(r3Response);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return end(r3Response);
            }
            secProfAttemptCounter++;
            if (secProfAttemptCounter > 30)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        } while (r3Response.getRi1() != null);

        if (r3Response.getRi2() == null)
        {
            return errend(r3Response);
        }
        sekvence = 2;
        r3Request = engine.ri2(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        return end(r3Response);
    }

    /**
     * Sends iu1 once. The reply can redirect: ii1 goes to init without the revocation check, ic1
     * goes to change, and from version 6 ie1 goes to delete and xu1 goes to exuse. Otherwise iu2
     * must follow. resetAsked is called before init and change so those steps can ask the user
     * again.
     */
    private PeigCoreResult open(ADUCIDresponse r3InputResponse) throws Exception
    {
        ADUCIDrequest r3Request = engine.iu1(r3InputResponse);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        ADUCIDresponse r3Response = doRequestAIM(r3Request);
        if (r3Response.getErrorMessage() != null)
        {
            return end(r3Response);
        }
        if (r3Response.getIi1() != null)
        {
            sekvence = 1;
            engine.resetAsked();
            return init(r3Response, true, false);
        }
        else
        {
            if (r3Response.getIc1() != null)
            {
                sekvence = 1;
                engine.resetAsked();
                return change(r3Response);
            }
            else
            {
                if (engine.getPeigCore().getOutVersion() >= 6)
                {
                    if (r3Response.getIe1() != null)
                    {
                        sekvence = 1;
                        engine.setEnforcedDelete(true);
                        return delete(r3Response, null);
                    }
                    else
                    {
                        if (r3Response.getXu1() != null)
                        {
                            sekvence = 1;
                            return exuse(r3Response);
                        }
                    }
                }

            }
        }

        if (r3Response.getIu2() == null)
        {
            return errend(r3Response);
        }
        sekvence = 2;
        r3Request = engine.iu2(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        // From AIM version 10 the reply to iu2 may open a new enrollment, which runs with both
        // duplicity and revocation checks off.
        if (engine.getPeigCore().getOutVersion() >= 10 && r3Response.getIi1() != null)
        {
            sekvence = 1;
            return init(r3Response, false, false);
        }

        return end(r3Response);
    }

    /**
     * Repeats ic1 until the reply carries ic2 or ic3. Inside the loop, from version 6, an ie1 or
     * ii1 reply leaves for delete or init instead.
     */
    private PeigCoreResult change(ADUCIDresponse r3InputResponse) throws Exception
    {
        ADUCIDresponse r3Response = r3InputResponse;
        ADUCIDrequest r3Request;
        do
        {
            r3Request = engine.ic1(r3Response);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return end(r3Response);
            }

            if (engine.getPeigCore().getOutVersion() >= 6)
            {
                if (r3Response.getIe1() != null)
                {
                    sekvence = 1;
                    engine.setEnforcedDelete(true);
                    return delete(r3Response, null);
                }
                if (r3Response.getIi1() != null)
                {
                    sekvence = 1;
                    engine.resetAsked();
                    return init(r3Response, true, false);
                }
            }
            secProfAttemptCounter++;
            if (secProfAttemptCounter > 30)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        } while (r3Response.getIc2() == null && r3Response.getIc3() == null);

        // The loop can end on an ic3 without an ic2. That order is rejected here, because ic2 must
        // come first.
        if (r3Response.getIc2() == null)
        {
            return errend(r3Response);
        }
        sekvence = 2;
        r3Request = engine.ic2(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        if (r3Response.getErrorMessage() != null)
        {
            return end(r3Response);
        }

        // A version 10 AIM may switch to init instead of ic3.
        if (engine.getPeigCore().getOutVersion() >= 10 && r3Response.getIi1() != null)
        {
            sekvence = 1;
            return init(r3Response, false, false);
        }

        // ic3 is the last change step; its reply goes to end for aok processing.
        if (r3Response.getIc3() == null)
        {
            return errend(r3Response);
        }
        sekvence = 3;
        r3Request = engine.ic3(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);

        return end(r3Response);
    }

    /**
     * Repeats rc1 until ic2 arrives, then continues with the same ic2 and ic3 engine steps as
     * change.
     */
    private PeigCoreResult rechange(ADUCIDresponse r3InputResponse) throws Exception
    {
        ADUCIDresponse r3Response = r3InputResponse;
        ADUCIDrequest r3Request;
        do
        {
            r3Request = engine.rc1(r3Response);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return end(r3Response);
            }
            secProfAttemptCounter++;
            if (secProfAttemptCounter > 30)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        } while (r3Response.getIc2() == null);

        // The loop exits only with ic2 present, so an ie1 is acted on here only when it arrives
        // together with ic2.
        if (engine.getPeigCore().getOutVersion() >= 6 && r3Response.getIe1() != null)
        {
            sekvence = 1;
            engine.setEnforcedDelete(true);
            return delete(r3Response, null);
        }

        if (r3Response.getIc2() == null)
        {
            return errend(r3Response);
        }
        sekvence = 2;
        r3Request = engine.ic2(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        if (r3Response.getErrorMessage() != null)
        {
            return end(r3Response);
        }

        if (r3Response.getIc3() == null)
        {
            return errend(r3Response);
        }
        sekvence = 3;
        r3Request = engine.ic3(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        return end(r3Response);
    }

    /**
     * A null secondaryAimUrl sends to the primary AIM. Otherwise both steps go to the secondary
     * URL, still stamped with the field authId, which secondaryExuse sets to authId2 before it
     * calls this method.
     */
    private PeigCoreResult delete(ADUCIDresponse r3InputResponse, String secondaryAimUrl) throws Exception
    {
        ADUCIDrequest r3Request = engine.ie1(r3InputResponse);
        ADUCIDresponse r3Response;
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        if (secondaryAimUrl == null)
        {
            r3Response = doRequestAIM(r3Request);
        }
        else
        {
            r3Response = doRequestTheAIM(r3Request, secondaryAimUrl);
        }
        if (r3Response.getErrorMessage() != null)
        {
            return end(r3Response);
        }

        if (r3Response.getIe2() == null)
        {
            return errend(r3Response);
        }
        sekvence = 2;
        r3Request = engine.ie2(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        if (secondaryAimUrl == null)
        {
            r3Response = doRequestAIM(r3Request);
        }
        else
        {
            r3Response = doRequestTheAIM(r3Request, secondaryAimUrl);
        }

        // After a primary deletion at version 6 or above, the AIM may chain into another
        // interface. The order is ii1 (full checks), iu1, ic1, rc1, xu1. Secondary deletions never
        // chain.
        if (engine.getPeigCore().getOutVersion() >= 6 && secondaryAimUrl == null)
        {
            if (r3Response.getIi1() != null)
            {
                sekvence = 1;
                return init(r3Response, true, true);
            }
            else
            {
                if (r3Response.getIu1() != null)
                {
                    sekvence = 1;
                    return open(r3Response);
                }
                else
                {
                    if (r3Response.getIc1() != null)
                    {
                        sekvence = 1;
                        return change(r3Response);
                    }
                    else
                    {
                        if (r3Response.getRc1() != null)
                        {
                            sekvence = 1;
                            return rechange(r3Response);
                        }
                        else
                        {
                            if (r3Response.getXu1() != null)
                            {
                                sekvence = 1;
                                return exuse(r3Response);
                            }
                        }
                    }
                }
            }

        }
        // Marked enforced again before end, so whatever end and getResult do next sees the
        // deletion as enforced.
        engine.setEnforcedDelete(true);
        return end(r3Response);
    }

    /**
     * Exuse interface
     *
     * @param r3InputResponse -response from previous AIM interface
     * @return PeigCoreResult
     */
    private PeigCoreResult exuse(ADUCIDresponse r3InputResponse) throws Exception
    {
        // r3OldResponse keeps the first xu1 reply, because every resend of xu1 after an automatic
        // sub-step is rebuilt from it. isAntiCopy starts true and is cleared once an automatic
        // change (version 6 and up) or re-change has run; xu2 receives the final value.
        ADUCIDresponse r3OldResponse = r3InputResponse;
        ADUCIDrequest r3Request = null;
        ADUCIDresponse r3Response = null;
        boolean isAntiCopy = true;

        r3Request = engine.xu1(r3OldResponse);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        if (r3Response.getErrorMessage() != null)
        {
            // Unlike the other interfaces, exuse sends every error reply straight to errend
            // instead of going through end.
            return errend(r3Response);
        }
        if (engine.getPeigCore().getOutVersion() >= 6 && r3Response.getIe1() != null)  // Direct delete
        {
            sekvence = 1;
            engine.setEnforcedDelete(true);

            return delete(r3Response, null);
        }

        if (r3Response.getIi1() != null)  // Direct init
        {
            // The direct init runs on the primary AIM with duplicity and home-AIM sync on. If it
            // succeeds, the auth vector is cleared and xu1 is replayed from the original reply to
            // resume the exuse.
            r3Response = xDirectInit(r3Response, false, null, true, true);
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
            PeigCoreResult result = new PeigCoreResult();
                
            // With an enforced home AIM the transaction ends right after enrollment, and getResult
            // later swaps the final action.
            if (enforcedHomeAim == true)
            {   
                result = getResult(false);
                return result;
            }
            engine.cleanInputAuthVector();
            r3Request = engine.xu1(r3OldResponse);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
        }

        if (r3Response.getIc1() != null)  // Automatic change
        {
            sekvence = 1;
            r3Response = xAutomaticChange(r3Response);
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
            // From version 6 xu1 is replayed after the automatic change. Below version 6 the
            // change's own last reply must already carry xu2.
            if (engine.getPeigCore().getOutVersion() >= 6)
            {
                isAntiCopy = false;
                engine.cleanInputAuthVector();
                r3Request = engine.xu1(r3OldResponse);
                if (this.getAuthId() != null)
                {
                    r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
                }
                r3Response = doRequestAIM(r3Request);
            }

            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
        }

        // Re-change is only honoured from version 6. It always ends with an xu1 replay and
        // isAntiCopy cleared.
        if (engine.getPeigCore().getOutVersion() >= 6 && r3Response.getRc1() != null) // Automatic re-change
        {
            sekvence = 1;
            r3Response = xAutomaticRechange(r3Response);
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
            isAntiCopy = false;
            engine.cleanInputAuthVector();
            r3Request = engine.xu1(r3OldResponse);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
        }

        if (r3Response.getXu2() == null)
        {
            return errend(r3Response);
        }
        sekvence = 2;
        r3Request = engine.xu2(r3Response, isAntiCopy);  //move to next level
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        if (r3Response.getErrorMessage() != null)
        {
            return errend(r3Response);
        }

        // From version 10, after xu2 the AIM may ask to enroll a redundant factor. This direct
        // init skips the duplicity check, then repeats the xu1 and xu2 pair with the unchanged
        // isAntiCopy value.
        if (engine.getPeigCore().getOutVersion() >= 10 && r3Response.getIi1() != null)  // init possible for redundant factor
        {
            sekvence = 1;
            r3Response = xDirectInit(r3Response, false, null, false, true);
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
            PeigCoreResult result = new PeigCoreResult();
                
            if (enforcedHomeAim == true)
            {   
                result = getResult(false);
                return result;
            }
            engine.cleanInputAuthVector();
            r3Request = engine.xu1(r3OldResponse);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }

            if (r3Response.getXu2() == null)
            {
                return errend(r3Response);
            }
            sekvence = 2;

            r3Request = engine.xu2(r3Response, isAntiCopy);  //move to next level
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }

        }

        PeigCoreResult result = new PeigCoreResult();
        if (this.getAuthId() != null)
        {
            result.setAuthId(this.getAuthId());
        }
        // Processing aok sets returnStatus, which getResult uses to pick the final action.
        if (r3Response.getAok() != null)
        {
            engine.aok(r3Response);
            returnStatus = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getAok().getReturnStatus());
        }

        // With no waiting control the result is final at once. Otherwise the display and waiting
        // requests are served first, and replicaEnd always runs before the result is built.
        if (engine.getWaitingControl() == null)
        {
            result = getResult(false);
        }
        else
        {
            if (engine.getWaitingControl().isDisplayRequest())
            {
                // Only personal object type 0 can show the user message. Any other type aborts the
                // run through UnsupportedOperationException.
                switch (engine.getoType())
                {
                    case EOP_TYPE_0_PEIG_MGMT:
                        engine.getExtObject0().getLocalLink().displayMeetingRoomUserMessage(engine);
                        break;
                    default:
                        throw new UnsupportedOperationException("PEIG Core - unsupported feature ");  //unimplemted personal object
                }
            }
            if (engine.getWaitingControl().isWaitingRequest())
            {
                getIO().startDisplayActivity(guiControl);  //start activity and progress 
                getIO().displayUidWait();
                if (engine.getPeigCore().getOutVersion() < 5 && engine.getWaitingControl().getPersonalObjectType() == EOPTypeName.EOP_TYPE_0_PEIG_MGMT && engine.getWaitingControl().getPersonalObjectMethod() == PeigObjectMethod.POM_CONFIRM_REPLICA)
                {
                    getIO().confirmReplica(PeigCoreMessageCode.START_SECONDARY_PEIG, null, this.index, null);
                }

                // The xuwr stub carries the SY from aok, so the first xuw request built from
                // r3Response can refer back to it.
                XuwrType xuwr = new XuwrType();
                if (r3Response.getAok() != null)
                {
                    xuwr.setSY(r3Response.getAok().getSY());
                }
                r3Response.setXuwr(xuwr);

                // Each pass builds xuw, waits the delay the engine reports, and sends. continue
                // re-enters the loop only when engine.xuwr yields null. A non-null request is
                // sent, its reply is ignored, and the break after the switch leaves the loop.
                while (engine.getWaitingControl().isWaitingRequest())
                {
                    switch (engine.getWaitingControl().getCommand())
                    {
                        case WAIT_MESSAGE_XW:
                            r3Request = engine.xuw(r3Response);
                            if (engine.getPeigCore().getOutVersion() >= 7)
                            {
                                // Example: a delay of 3 from a version 7 AIM waits
                                // getWaitDelay(3), while a version 5 AIM's 3 becomes
                                // getWaitDelay(3000).
                                if (engine.getWaitingControl().getDelay() > 0)
                                {
                                    PeigCoreMath.getWaitDelay(engine.getWaitingControl().getDelay());
                                }
                            }
                            else  //older AIMs send the delay in seconds
                            {
                                if (engine.getWaitingControl().getDelay() > 0)
                                {
                                    PeigCoreMath.getWaitDelay(engine.getWaitingControl().getDelay() * 1000);
                                }
                            }
                            r3Response = doRequestAIM(r3Request);
                            if (r3Response.getErrorMessage() != null)
                            {
                                // Clearing the waiting flag first keeps the waiting control from
                                // reporting an active request after errend.
                                engine.getWaitingControl().setWaitingRequest(false);
                                return errend(r3Response);
                            }
                            if (r3Response.getXuwr() != null)
                            {
                                r3Request = engine.xuwr(r3Response);
                            }
                            if (r3Request != null)
                            {
                                doRequestAIM(r3Request);  //response not used
                                break;
                            }
                            continue;
                        default:
                            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");//unimplemted
                    }
                    break;
                }
            }
            // replicaEnd runs whether or not a waiting request was served, and before getResult
            // performs the final local factor update.
            engine.getExtObject0().getLocalLink().replicaEnd(engine.getActIdRecord().getSpid(),engine);
            result = getResult(false);
        } //end of waitingControl refresh

        return result;
    }

    /**
     * A step of the direct init: to the secondary AIM under its own authId, or to the primary AIM.
     */
    private ADUCIDresponse directInitRequest(ADUCIDrequest r3Request, boolean isSecondary, String secondaryAimUrl) throws NetworkOperationException
    {
        // The secondary path sends to the given URL under authId2 and leaves authId untouched.
        if (isSecondary)
        {
            if (this.getAuthId2() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId2()));
            }
            return doRequestTheAIM(r3Request, secondaryAimUrl);
        }
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        return doRequestAIM(r3Request);
    }

    /**
     * Runs ii1, ii2 and the optional ii3 and returns the raw reply, so callers check it for an
     * error message themselves. For a secondary AIM, outVersion is swapped to secondaryOutVersion
     * so the engine builds messages for that version; every return path below puts the original
     * value back. resetAsked runs only for the primary AIM.
     */
    private ADUCIDresponse xDirectInit(ADUCIDresponse r3InputResponse,
            boolean isSecondary,
            String secondaryAimUrl,
            boolean isDuplicityCheck,
            boolean isHomeAimSync) throws Exception
    {
        sekvence = 1;
        if (isSecondary == false)
        {
            engine.resetAsked();
        }
        //change communication param for 'secondary version'
        int origVersion = this.outVersion;
        if (isSecondary)
        {
            this.outVersion = this.secondaryOutVersion;
        }

        ADUCIDrequest r3Request;
        ADUCIDresponse r3Response = r3InputResponse;

        do
        {
            // The revocation check is always off here. The duplicity check comes from the caller:
            // exuse passes true for its first direct init and false after xu2, and secondaryExuse
            // passes false.
            r3Request = engine.ii1(r3Response, isDuplicityCheck, false); //no revocation check for direct init
            r3Response = directInitRequest(r3Request, isSecondary, secondaryAimUrl);

            if (r3Response.getErrorMessage() != null)
            {
                //restore original communication version
                this.outVersion = origVersion;
                return r3Response;
            }
            secProfAttemptCounter++;
            if (secProfAttemptCounter > 30)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        } while (r3Response.getIi1() != null);  //repetion for PIDs which are not relate to AIMs

        // Without ii2 the reply is returned unchanged and wasDirectInit stays false, so errend
        // does not delete any record.
        if (r3Response.getIi2() == null)
        {
            this.outVersion = origVersion;
            return r3Response;
        }
        sekvence = 2;
        r3Request = engine.ii2(r3Response, isHomeAimSync);

        r3Response = directInitRequest(r3Request, isSecondary, secondaryAimUrl);
        if (r3Response.getErrorMessage() != null)
        {
            this.outVersion = origVersion;
            return r3Response;
        }
        if (r3Response.getIi3() != null)
        {
            r3Request = engine.ii3(r3Response, isHomeAimSync);
            // A null ii3 request means no third message is needed. The ii3 return status becomes
            // returnStatus, and the enrollment counts as done for errend's cleanup.
            if (r3Request == null)
            {
                returnStatus = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getIi3().getReturnStatus());
                wasDirectInit = true;
                //restore original communication version
                this.outVersion = origVersion;
                return r3Response;
            }
            r3Response = directInitRequest(r3Request, isSecondary, secondaryAimUrl);
            if (r3Response.getAok() != null)
            {
            }
        }

        // From here on, an error that errend handles removes the record just created.
        wasDirectInit = true; //used for error handling
        //restore original communication version
        this.outVersion = origVersion;
        return r3Response;
    }

    //several change steps in one transaction
    private ADUCIDresponse xAutomaticChange(ADUCIDresponse r3InputResponse) throws Exception
    {
        // Repeats the change steps ic1, ic2 and ic3, but returns the last raw reply instead of a
        // result, so exuse can replay xu1 afterwards. It has none of change's ie1 or ii1
        // redirects. An early return with only ic3 or without ic3 goes back to exuse, which then
        // looks for xu2.
        ADUCIDresponse r3Response = r3InputResponse;
        ADUCIDrequest r3Request;
        do
        {
            r3Request = engine.ic1(r3Response);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return r3Response;
            }
            secProfAttemptCounter++;
            if (secProfAttemptCounter > 30)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        } while (r3Response.getIc2() == null && r3Response.getIc3() == null);

        if (r3Response.getIc2() == null)
        {
            return r3Response;
        }

        sekvence = 2;
        r3Request = engine.ic2(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        if (r3Response.getErrorMessage() != null)
        {
            return r3Response;
        }

        if (r3Response.getIc3() == null)
        {
            return r3Response;
        }
        sekvence = 3;
        r3Request = engine.ic3(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        return r3Response;
    }

    //several re-change steps in one transaction
    private ADUCIDresponse xAutomaticRechange(ADUCIDresponse r3InputResponse) throws Exception
    {
        // The re-change counterpart of xAutomaticChange: rc1 repeats until ic2 arrives, then ic2
        // and ic3 run, and the last raw reply is returned to exuse.
        ADUCIDresponse r3Response = r3InputResponse;
        ADUCIDrequest r3Request;
        do
        {
            r3Request = engine.rc1(r3Response);
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getErrorMessage() != null)
            {
                return r3Response;
            }
            secProfAttemptCounter++;
            if (secProfAttemptCounter > 30)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        } while (r3Response.getIc2() == null);

        if (r3Response.getIc2() == null)
        {
            return r3Response;
        }

        sekvence = 2;
        r3Request = engine.ic2(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        if (r3Response.getErrorMessage() != null)
        {
            return r3Response;
        }

        if (r3Response.getIc3() == null)
        {
            return r3Response;
        }
        sekvence = 3;
        r3Request = engine.ic3(r3Response);
        if (this.getAuthId() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
        }
        r3Response = doRequestAIM(r3Request);
        return r3Response;
    }

    /**
     * Runs the secondary exuse: sx1, sx1r, an optional direct delete or direct init, sx2r with a
     * local factor update, then sx3r. It leaves state for secondaryAimWaitServiceCall. Failures
     * are reported through the engine status, which secondaryAimCommunication reads; the returned
     * code is not used there. initMode 1 or 2 allows a direct init (2 also marks the user as
     * asked); any other value ends a needed init with USP.
     */
    private PeigReturnCode secondaryExuse(String secondaryAimUrl, int initMode, boolean isAnticopy, boolean isHomeAimSync) throws Exception
    {
        ADUCIDrequest r3Request = new ADUCIDrequest();

        // The secondary URL replaces aimUrl for the rest of this instance's life.
        this.aimUrl = secondaryAimUrl;

        Sx1Type sx1 = new Sx1Type();
        if (primarySpidIsNeeded)
        {
            sx1.setSpId(PeigCoreR5Convertor_ref.doR5SpId(engine.getActIdRecord().getSpid()));
        }

        r3Request.setSx1(sx1);
        r3Request.setVersion(PeigCoreR5Convertor_ref.doR5R3IntefaceVersion());

        ADUCIDresponse r3OldResponse = doRequestTheAIM(r3Request, secondaryAimUrl);

        // The secondary version is negotiated on its own from the sx1 reply's version string and
        // does not touch the primary outVersion yet.
        setSecondaryOutVersion(getCompatibleVersion(PeigCoreR5Convertor_ref.doPeigVersion(r3OldResponse.getVersion())));

        // An aok in reply to sx1 is not a valid answer here and is treated as an error.
        if (r3OldResponse.getAok() != null)
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
            return PeigReturnCode.PEIG_RC_ERR;
        }
        if (r3OldResponse.getErrorMessage() != null)
        {
            engine.setStatusPeig(PeigCoreR5Convertor_ref.doPeigStatusSP(r3OldResponse.getErrorMessage().getStatusAim()));
            return PeigReturnCode.PEIG_RC_ERR;
        }

        if (r3OldResponse.getSx1R() == null)
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
            return PeigReturnCode.PEIG_RC_ERR;
        }
        sekvence = 2;
        // From here every secondary request is stamped with the authId that the secondary AIM
        // itself returned.
        this.setAuthId2(PeigCoreR5Convertor_ref.doPeigAuthid(r3OldResponse.getAuthId()));  // use new secondary credentials for secondary operations
        r3Request = engine.sx1r(r3OldResponse);
        if (this.getAuthId2() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId2()));
        }
        ADUCIDresponse r3Response = doRequestTheAIM(r3Request, secondaryAimUrl);
        if (r3Response.getErrorMessage() != null)
        {
            // A NAP status from the AIM leaves the engine status unchanged, but the exchange still
            // ends with ERR.
            if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim()) != PeigReturnCode.PEIG_RC_NAP)
            {
                engine.setStatusPeig(PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim()));
            }
            return PeigReturnCode.PEIG_RC_ERR;
        }
        if (engine.getPeigCore().getSecondaryOutVersion() >= 6 && r3Response.getIe1() != null)  // Direct delete
        {
            sekvence = 1;
            // For the delete, the primary authId and outVersion are overwritten with the secondary
            // ones and are not restored afterwards, because delete reads those fields.
            this.authId = this.authId2;
            outVersion = secondaryOutVersion;
            // The pending action outputs are set aside across the delete and re-added afterwards,
            // so the direct init that follows still sends them.
            List<PeigCoreActionRecord> actionOutputBuffer = new ArrayList<>();
            if (!engine.getAllActionOutputRecords().isEmpty())
            {
                for (PeigCoreActionRecord item : engine.getAllActionOutputRecords())
                {
                    actionOutputBuffer.add(item);
                }
            }
            engine.setEnforcedDelete(true);

            delete(r3Response, secondaryAimUrl);
            engine.setEnforcedDelete(false);
            if (initMode != 1 && initMode != 2)  // 1-default, 2-runtime switch (if default faild)
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
                return PeigReturnCode.PEIG_RC_USP; //USP (non-enrolled end)
            }

            //set local action outputs for next 'directInit'
            if (!actionOutputBuffer.isEmpty())
            {
                for (PeigCoreActionRecord item : actionOutputBuffer)
                {
                    engine.addActionOutputRecord(item);
                }
            }
            // USSP is sent in sx2 to tell the secondary AIM the deletion is done. The AIM must
            // answer with ii1 to start a new enrollment; without it the result is USP.
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_USSP);
            r3Request = new ADUCIDrequest();

            Sx2Type sx2 = new Sx2Type();
            sx2.setStatusPeig(PeigCoreR5Convertor_ref.doR5StatusPEIG(engine.getStatusPeig()));
            r3Request.setSx2(sx2);

            if (this.getAuthId2() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId2()));
            }
            r3Response = doRequestTheAIM(r3Request, secondaryAimUrl);
            if (r3Response.getErrorMessage() != null)
            {
                engine.setStatusPeig(PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim()));
                return PeigReturnCode.PEIG_RC_ERR;
            }
            if (r3Response.getIi1() == null)
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
                return PeigReturnCode.PEIG_RC_USP; //USP (non-enrolled end)
            }
        }

        if (r3Response.getIi1() != null)
        {
            if (initMode != 1 && initMode != 2)  // 1-default, 2-runtime switch (if default faild)
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
                return PeigReturnCode.PEIG_RC_USP; //USP (non-enrolled end)
            }

            // Same field swap as the delete branch, so the secondary direct init and later steps
            // use the secondary credentials and version.
            this.authId = this.authId2;
            outVersion = secondaryOutVersion;

            if (initMode == 2)
            {
                engine.setAsked();
            }
            r3Response = xDirectInit(r3Response, true, secondaryAimUrl, false, isHomeAimSync); //direct init
            if (r3Response.getErrorMessage() != null)
            {
                return PeigReturnCode.PEIG_RC_ERR;
            }

            // sx1r is rebuilt from the first sx1 reply and sent again, so the exchange resumes at
            // sx2 once the new identity exists.
            r3Request = engine.sx1r(r3OldResponse);
            if (this.getAuthId2() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId2()));
            }
            r3Response = doRequestTheAIM(r3Request, secondaryAimUrl);
            if (r3Response.getErrorMessage() != null)
            {
                if (PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim()) != PeigReturnCode.PEIG_RC_NAP)
                {
                    engine.setStatusPeig(PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim()));
                }
                return PeigReturnCode.PEIG_RC_ERR;
            }
        }
        else
        {

            // Runtime-switch mode exists only to enroll. Without an ii1 there is nothing for it to
            // do, so it ends with NTD.
            if (initMode == 2)
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
                return PeigReturnCode.PEIG_RC_NTD;//for direct init disabled 
            }
        }

        if (r3Response.getSx2R() == null)
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
            return PeigReturnCode.PEIG_RC_ERR;
        }

        sekvence = 3;

        // The local factor is updated and marked before sx2r is sent, and updatedLfSpid records it
        // so doUpdateLocalFactor does not update the same factor twice.
        r3Request = engine.sx2r(r3Response, isAnticopy);
        if (this.getAuthId2() != null)
        {
            r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId2()));
        }

        //local factor control 
        int xObjectIndex = PeigCoreMath.findExtObject(null, EOPTypeName.EOP_TYPE_0_PEIG_MGMT,
                PeigObjectMethod.POM_PEIG_LOCAL_LINK,
                engine.getActSecIdRecord());

        engine.getLocalFactorMain().getUpdate().updateLf(engine.getActSecIdRecord(), engine,
                engine.getActSecIdRecord().getExtObjectRecord(xObjectIndex),
                engine.getAllActionInputRecords(), null); //mark local factor for 'sync'
        setUpdatedLfSpid(engine.getActSecIdRecord().getSpid()); //mark to prevent double LF update

        r3Response = doRequestTheAIM(r3Request, secondaryAimUrl);
        if (r3Response.getErrorMessage() != null)
        {
            engine.setStatusPeig(PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim()));
            return PeigReturnCode.PEIG_RC_ERR;
        }

        // A delete after sx2r ends the exchange as OK without setting the engine status and
        // without preparing the wait buffer.
        if (engine.getPeigCore().getSecondaryOutVersion() >= 6 && r3Response.getIe1() != null)  // Direct delete
        {
            sekvence = 1;
            setAuthId(getAuthId2());
            outVersion = engine.getPeigCore().getSecondaryOutVersion();
            delete(r3Response, secondaryAimUrl);
            return PeigReturnCode.PEIG_RC_OK;
        }

        if (r3Response.getSx3R() == null)
        {
            engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
            return PeigReturnCode.PEIG_RC_ERR;
        }

        // Only the SY from sx3R is kept in the buffer. sekvence is 3 at this point, which
        // secondaryAimWaitServiceCall requires.
        engine.sx3r(r3Response);
        r3ResponseSecBuffer = new ADUCIDresponse();
        SxwrType sxwr = new SxwrType();
        sxwr.setSY(r3Response.getSx3R().getSY());
        r3ResponseSecBuffer.setSxwr(sxwr);

        return PeigReturnCode.PEIG_RC_OK;
    }

    /*PEIG to PEIG communication worker
                    AIM analog for local communication
    returns:
        PEIG_RC_OK 
        PEIG_RC_ERR
        AIM_RC_UU  // AIM user unknown
     */
    public PeigReturnCode secondaryAimCommunication(PeigCoreEngine engine, String aimUrl,
            char[] spid,  //SPID for export
            List<PeigCoreActionRecord> sync, //local factor 'sync' actions
            int directInitMode,    //1 - default, 2 - runtime switch, other - direct init disabled
            boolean onLine,
            boolean systemCommunication,  //for system back communication (do not display gui)
            boolean isHomeAimSync) throws NetworkOperationException
    {
        // The engine parameter belongs to the calling PeigCore and hides the field; getEngine() is
        // this instance's own engine. Anticopy is turned off when spid matches the caller's local
        // factor SPID or a SPID already exported through the caller. Without a caller, this
        // instance's own list is checked. spid is recorded before the exchange, so it stays listed
        // even if the exchange fails.
        getEngine().setAsked();
        isSecondaryAimCommunication = true;
        boolean isAnticopy = true;

        /*SPID of the local factor or an already exported SPID is not anticopy.
         */
        if (engine != null)
        {

            if (Arrays.areEqual(engine.getSpidLf(), spid))
            {
                isAnticopy = false;
            }
            if (!engine.getSxSpid().isEmpty())
            {
                for (char[] item : engine.getSxSpid())
                {
                    if (Arrays.areEqual(item, spid))
                    {
                        isAnticopy = false;
                    }
                }
            }
        }

        if (engine == null && !getSxSpid().isEmpty())
        {
            for (char[] item : getSxSpid())
            {
                if (Arrays.areEqual(item, spid))
                {
                    isAnticopy = false;
                }
            }
        }

        // The own engine's actions are reset, then filled with duplicated sync records and the
        // caller's pending local factor confirmation, which the secondary exchange sends.
        getEngine().cleanActionParameters();
        if (sync != null)
        {
            for (PeigCoreActionRecord item : sync)
            {
                getEngine().addActionOutputRecord(item.duplicate());
            }
        }
        //add local factor 'sync' action (only for main local factor)
        if (engine != null)
        {
            PeigCoreActionRecord lfConfirmation = engine.getLocalFactorMain().getLfConfirmation();
            if (lfConfirmation != null)
            {
                getEngine().addActionOutputRecord(lfConfirmation);
            }
        }

        getEngine().setPeigCommunication(systemCommunication);

        try
        {
            if (engine != null)
            {
                engine.addSxSpid(spid);
            }
            else
            {
                this.addSxSpid(spid);
            }

            secondaryExuse(aimUrl, directInitMode, isAnticopy, isHomeAimSync);
            // The outcome comes from the engine status: AIM_RC_UU is passed through unchanged, and
            // any other non-OK status is reduced to ERR.
            if (getEngine().getStatusPeig() != PeigReturnCode.PEIG_RC_OK)
            {
                if (getEngine().getStatusPeig() == PeigReturnCode.AIM_RC_UU)
                {
                    isSecondaryAimCommunication = false;
                    return getEngine().getStatusPeig();
                }
                isSecondaryAimCommunication = false;
                return PeigReturnCode.PEIG_RC_ERR;
            }
            isSecondaryAimCommunication = false;
            return PeigReturnCode.PEIG_RC_OK;
        }
        catch (NetworkOperationException e)
        {
            // The network failure is rethrown with the secondary communication message, which
            // start's catch and doUpdateLocalFactor recognise.
            throw new NetworkOperationException("PEIG Core - secondary communication error ");
        }
        catch (Exception e)
        {
            ExceptionListener.catchProcessException(e);
            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /**
     * AIM-PEIG - secondary AIM waiting method
     *
     * @param secondaryAimUrl
     * @throws Exception
     */
    public void secondaryAimWaitServiceCall(String secondaryAimUrl) throws Exception  //secondary AIM
    {
        // Valid only once secondaryExuse has reached sx3R, which leaves sekvence at 3. Each call
        // sends sxw built from the previous reply, demands sxwr back, and keeps the whole reply
        // for the next call. An AIM error message and a missing sxwr raise different messages.
        if (this.sekvence < 3)
        {
            throw new UnsupportedOperationException("PEIG Core - secondary communication error ");
        }
        ADUCIDrequest r3Request = engine.sxw(r3ResponseSecBuffer);
        ADUCIDresponse r3Response = doRequestTheAIM(r3Request, secondaryAimUrl);
        if (r3Response.getSxwr() == null)
        {
            if (r3Response.getErrorMessage() != null)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
            else
            {
                throw new UnsupportedOperationException("PEIG Core - secondary communication error ");
            }
        }
        sekvence++;
        engine.sxwr(r3Response);
        this.r3ResponseSecBuffer = r3Response;
    }

    /**
     * Processing waiting error Error has to by reported to the server
     *
     * @param r3Response - response from previous AIM interface
     */
    public void waitingError(ADUCIDresponse r3Response) throws Exception
    {
        // The xuw request reports the waiting failure. The AIM is expected to answer with an error
        // message, and any other reply raises UnsupportedOperationException.
        ADUCIDrequest r3Request = engine.xuw(r3Response);
        ADUCIDresponse r3Response2 = engine.getPeigCore().doRequestAIM(r3Request);
        if (r3Response2.getErrorMessage() == null)
        {
            throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
        }
    }

    /*Final steps for the interface.
     */
    PeigCoreResult end(ADUCIDresponse r3Response) throws Exception  // method to finish init interface
    {
        // Handles an error message, aok, and an optional third step: ii3 is tried first, then ri3.
        // When the engine returns no request for that step, the step's own return status becomes
        // returnStatus. Any reply that has neither aok nor an error message falls through to the
        // next check and finally to getResult.
        if (r3Response.getErrorMessage() != null)
        {
            return errend(r3Response);
        }
        if (r3Response.getAok() != null)
        {
            engine.aok(r3Response);
            returnStatus = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getAok().getReturnStatus());
        }
        ////---------------------- AIM requests third phase...
        if (r3Response.getIi3() != null)
        {
            // The home-AIM sync flag is always true for an ii3 reached through end.
            ADUCIDrequest r3Request = engine.ii3(r3Response, true);
            if (r3Request == null)
            {
                returnStatus = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getIi3().getReturnStatus());
                return getResult(false);
            }
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getAok() != null)
            {
                returnStatus = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getAok().getReturnStatus());
                return getResult(false);
            }
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
        }
        if (r3Response.getRi3() != null)
        {
            ADUCIDrequest r3Request = engine.ri3(r3Response);
            if (r3Request == null)
            {
                returnStatus = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getRi3().getReturnStatus());
                return getResult(false);
            }
            if (this.getAuthId() != null)
            {
                r3Request.setAuthId(PeigCoreR5Convertor_ref.doR5Authid(this.getAuthId()));
            }
            r3Response = doRequestAIM(r3Request);
            if (r3Response.getAok() != null)
            {
                returnStatus = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getAok().getReturnStatus());
                return getResult(false);
            }
            if (r3Response.getErrorMessage() != null)
            {
                return errend(r3Response);
            }
        }

        return getResult(false);
    }

    /*AIM errend
     */
    private PeigCoreResult errend(ADUCIDresponse r3Response)
    {
        // Builds an ERROR_PROCESSOR_CONTROL result with no auth key, then sets the engine status
        // from the AIM error, and removes an identity created by a direct init. From AIM version
        // 7, when the reply holds an error message, a result mapped from its return status
        // replaces that default.
        PeigCoreResult result = new PeigCoreResult();
        result.setAuthKey(null);
        if (this.getAuthId() != null)
        {
            result.setAuthId(this.getAuthId());
        }
        result.setPeigFinalAction(PeigFinalActionType.ERROR_PROCESSOR_CONTROL);

        if (engine.getStatusPeig() == PeigReturnCode.PEIG_RC_USP)
        {
            getIO().showDisplay(engine.getSpid(), guiControl, engine.getIndex());
            getIO().displayEmergencyWarning(PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER);
        }

        PeigReturnCode statusAim = PeigReturnCode.PEIG_RC_UNKNOWN;
        if (r3Response.getErrorMessage() != null)
        {
            if (r3Response.getErrorMessage().getStatusAim() != null)
            {
                statusAim = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getStatusAim());
            }
        }
        else
        {
            // When the AIM sent no error message, the client reports one itself after a random
            // delay, and the AIM's reply replaces r3Response for the version 7 branch below. A
            // network failure leaves the old response in place.
            if (this.getAuthId() != null)
            {
                ADUCIDrequest r3Request = PeigCoreR5Convertor_ref.doErrorMessage(PeigReturnCode.PEIG_RC_ERR);
                r3Request.setAuthId(BindingConvertor_ref.doR3AuthId(this.getAuthId()));
                PeigCoreMath.getRandomDelay(1);
                try
                {
                    r3Response = doRequestAIM(r3Request);
                }
                catch (NetworkOperationException e)
                {

                }
            }
        }

        // Example: an error reply carrying AIM_RC_UU while the status is OK sets the status to
        // AIM_RC_UU. An unlisted code, or no error message at all, sets ERR. A status that is
        // already non-OK is kept.
        if (engine.getStatusPeig() == PeigReturnCode.PEIG_RC_OK)   //in case that UI error has been done error has to be pressed 
        {

            switch (statusAim)   //messages could be re-written with messages from direct init error
            {
                case AIM_RC_PTO:
                case AIM_RC_LI:
                case AIM_RC_DMR:
                case AIM_RC_UMR:
                case AIM_RC_CMR:
                case AIM_RC_MET:
                case AIM_RC_MCT:
                case AIM_RC_MAD:
                case AIM_RC_PCD:
                case PEIG_RC_DR:
                case PEIG_RC_URM:
                case PEIG_RC_UTR:
                case PEIG_RC_GRR:
                case PEIG_RC_DGR:
                case PEIG_RC_DI:
                case AIM_RC_UU:// AIM user unknown
                case PEIG_RC_RHE:
                    engine.setStatusPeig(statusAim);
                    break;
                default:  //iternal error
                    engine.setStatusPeig(PeigReturnCode.PEIG_RC_ERR);
                    break;
            }
        }
        // Replica factors are skipped; for other records the display entry and the stored record
        // are both removed. A failure in either step becomes UnsupportedOperationException.
        if (wasDirectInit && engine.getStatusPeig() != PeigReturnCode.PEIG_RC_SCE)   //in case of error delete new identity value, because direct init has been called
        {
            try
            {
                if (!engine.localFactorMain.getControl().isReplicaFactor(engine.getActIdRecord()))
                {
                    getIO().deleteDisplaySP(engine.getActIdRecord().getSpid(), index);
                    engine.getActIdRecord().deleteIdRecord(engine.localFactorMain);
                }
            }
            catch (Exception e)
            {
                throw new UnsupportedOperationException("PEIG Core - unsupported feature ");
            }
        }

        // getResult(true) skips the final local factor update. If it throws, for example on an
        // unmapped code from version 6 on, the default ERROR_PROCESSOR_CONTROL result is kept.
        if (engine.getPeigCore().getOutVersion() >= 7 && r3Response.getErrorMessage() != null)
        {
            returnStatus = PeigCoreR5Convertor_ref.doPeigStatusSP(r3Response.getErrorMessage().getReturnStatus());
            if (r3Response.getErrorMessage().getPeigReturnName() != null) //could be set by error
            {
                setPeigReturnName(PeigCoreR5Convertor_ref.doPeigReturnName(r3Response.getErrorMessage().getPeigReturnName()));
            }
            try
            {
                result = getResult(true);
            }
            catch (Exception e)
            {
                //ignore exception
            }
        }
        else
        {
            // For AIMs below version 7, or without an error message, only the GUI signals are set,
            // and the result keeps ERROR_PROCESSOR_CONTROL.
            engine.setFinalGuiSignals(engine.getStatusPeig());
        }
        return result;
    }

    /*Prepare result     */
    PeigCoreResult getResult(boolean isError) throws Exception
    {
        // Performs the final local factor update on success, then maps returnStatus to a final
        // action. The return name is copied for the URL, caller, close and browser actions, and
        // the auth key goes to every action except CLOSE_PEIG, BACK_TO_READER and NOTHING_TO_DO.
        // An unmapped status builds the VERSION_3_1_COMPATIBILITY result below version 6 and
        // throws from version 6.
        PeigCoreResult result = new PeigCoreResult();
        if (isError == false)
        {
            engine.getLocalFactorMain().finalLfUpdate(engine.getActIdRecord());
        }

        if (this.getAuthId() != null)
        {
            result.setAuthId(this.getAuthId());
        }
        switch (returnStatus)
        {
            case PEIG_CC_CLOSE_PEIG:
                if (peigReturnName != null)
                {
                    result.setPeigReturnName(new String(peigReturnName));
                }
                result.setPeigFinalAction(PeigFinalActionType.CLOSE_PEIG);
                break;
            case PEIG_CC_SEND_VIA_CMD:
                if (peigReturnName != null)
                {
                    result.setPeigReturnName(new String(peigReturnName));
                }
                result.setAuthKey(authKey);
                result.setPeigFinalAction(PeigFinalActionType.SEND_URL_CMD);
                break;

            case PEIG_CC_OPEN_URL:
                if (peigReturnName != null)
                {
                    result.setPeigReturnName(new String(peigReturnName));
                }
                result.setAuthKey(authKey);
                result.setPeigFinalAction(PeigFinalActionType.OPEN_URL);
                break;
            case PEIG_CC_BACK_TO_CALLER:
                if (peigReturnName != null)
                {
                    result.setPeigReturnName(new String(peigReturnName));
                }
                result.setAuthKey(authKey);
                result.setPeigFinalAction(PeigFinalActionType.BACK_TO_CALLER);
                break;
            case PEIG_CC_BACK_TO_QR:
                result.setPeigFinalAction(PeigFinalActionType.BACK_TO_READER);
                break;
            case PEIG_RC_NTD:
                result.setPeigFinalAction(PeigFinalActionType.NOTHING_TO_DO);
                break;
            case PEIG_CC_CALL_PEIG_GUI:
                result.setAuthKey(authKey);
                result.setPeigFinalAction(PeigFinalActionType.USE_PEIG_GUI);
                break;
            case PEIG_CC_OPEN_INTERNAL_BROWSER:
                if (peigReturnName != null)
                {
                    result.setPeigReturnName(new String(peigReturnName));
                }
                result.setAuthKey(authKey);
                result.setPeigFinalAction(PeigFinalActionType.OPEN_INTERNAL_BROWSER);
                break;
            case PEIG_CC_OPEN_INTERNAL_SECURED_BROWSER:
                if (peigReturnName != null)
                {
                    result.setPeigReturnName(new String(peigReturnName));
                }
                result.setAuthKey(authKey);
                result.setPeigFinalAction(PeigFinalActionType.OPEN_SECURED_INTERNAL_BROWSER);
                break;
            default:
                if (getOutVersion() < 6)
                {
                    if (peigReturnName != null)
                    {
                        result.setPeigReturnName(new String(peigReturnName));
                    }
                    result.setAuthKey(authKey);
                    result.setPeigFinalAction(PeigFinalActionType.VERSION_3_1_COMPATIBILITY);
                    break;
                }
                else
                {
                    throw new UnsupportedOperationException("PEIG Core - unsupported feature ");  //unimplemted command    
                }
        }
        // An authorized one-time password goes to the end of the return URI.
        if (isAotp() && result.getPeigReturnName() != null)
        {
            // Example: with return name "n" and AOTP value "x", the result name becomes "nx".
            // Without a return name nothing is appended.
            result.setPeigReturnName(result.getPeigReturnName() + engine.getExtObject1().getAotp());
        }
        // NTD leaves the GUI signals alone; every other status pushes the engine status to the
        // GUI.
        if (returnStatus != PeigReturnCode.PEIG_RC_NTD)
        {
            engine.setFinalGuiSignals(engine.getStatusPeig());
        }

        if (enforcedHomeAim == true)  // enforced home AIM  credentials for using home AIM back
        {
            // This runs last, so it overrides whatever name and action the switch chose.
            result.setPeigReturnName(engine.localFactorMain.getMyHomeAimGuiUrl());
            result.setPeigFinalAction(PeigFinalActionType.OPEN_INTERNAL_BROWSER);
            getIO().enforceHomeAim(engine.getSpid(), engine.localFactorMain.getMyHomeAimGuiUrl(), this.index);
        }
        return result;
    }

    /**
     * Method was provided to comunicate with PEIG through secure virtual
     * channel. Returns null.
     *
     * @param lReqest
     * @return null
     */
    public LocalResponseType localStart(LocalRequestType lReqest)
    {
        // Only the one known local index starts the USB local link, and any other index does
        // nothing. Failures are logged after a random delay and shown as an error. The method
        // returns null on every path.
        setInputType(PeigInputType.PEIG_INP_TYPE_LOCAL);
        if (lReqest.getLocalIndex() != null)
        {
            String knownOperation = new String(lReqest.getLocalIndex());
            if (knownOperation.compareTo("DRALENIA###PEIG-MGMT/localLink") == 0)
            {
                try
                {
                    engine.getExtObject0().getLocalLink().secondaryLocalLinkUsb(lReqest, this.index, this.coreEnv, this.r5Sender);
                }
                catch (Exception e)
                {
                    int count = 1;
                    PeigCoreMath.getRandomDelay(count);
                    ExceptionListener.catchProcessException(e);
                    engine.setFinalGuiSignals(PeigReturnCode.PEIG_RC_ERR);
                }
            }
        }
        return null;
    }

    /**
     * Calling off-line PEIG operation (OTP)
     *
     * @param input PeigCoreInput
     * @param inputType PeigInputType
     * @return PeigCoreResult PeigCoreResult - indicated NOTHING_TO_DO !!!!
     */
    public PeigCoreResult offLineStart(PeigCoreInput input, PeigInputType inputType)
    {
        // Does not contact the AIM; it works only from the stored record that matches the input
        // URL. The result is NOTHING_TO_DO on every path, and exceptions are only logged.
        setInputType(inputType);
        PeigCoreResult result = new PeigCoreResult();
        result.setPeigFinalAction(PeigFinalActionType.NOTHING_TO_DO);

        try
        {
            PeigCoreIdRecord idRecord = this.getMemory().findRecordByUrl(input.getAimUrl(), index);

            if (idRecord == null)    // not enrolled
            {
                engine.setStatusPeig(PeigReturnCode.PEIG_RC_USP);
                // guiControl here is whatever an earlier start left in the field, or null.
                getIO().showDisplay(engine.getSpid(), guiControl, engine.getIndex());
                getIO().displayEmergencyWarning(PeigCoreMessageCode.UNKNOWN_SERVICE_PROVIDER);
                return result;
            }
            PeigCoreOffLineLoginData displayResult = engine.getExtObject0().offLineLoginGuiOutput(idRecord, engine, input);
            if (displayResult != null)
            {
                getIO().displayOffLineAuthData(displayResult);
            }
        }
        catch (Throwable e)
        {
            ExceptionListener.catchProcessException(e);
        }
        return result;
    }

    //legacy OTP - displays OTP user name and password
    public PeigCoreResult legacyOtpStart(PeigCoreInput input)
    {
        // Clearing the input's authId makes start take it from the AIM's first reply. The private
        // start is called directly, so the enforced-delete flag is not reset here. The OTP data is
        // then derived from the active record and start's result.
        PeigCoreResult result = new PeigCoreResult();
        result.setPeigFinalAction(PeigFinalActionType.NOTHING_TO_DO);

        try
        {
            this.setInputType(PeigInputType.PEIG_INP_TYPE_PEIG_GUI);
            byte[] noAuthId = null;
            input.setAuthId(noAuthId);

            result = start(input);
            //computing new user name, password
            PeigCoreOffLineLoginData displayResult = engine.getExtObject0().legacyOtpLoginGuiOutput(engine.getActIdRecord(), engine, result);
            if (displayResult != null)
            {
                getIO().displayLocalLoginMessage(displayResult.getUserName(), displayResult.getPassword());
            }
        }
        catch (Throwable e)
        {
            ExceptionListener.catchProcessException(e);
        }
        return result;
    }

    //Redundant login data updates
    public void doUpdateLocalFactor(PeigCoreIdRecord actIdRecord) throws Exception
    {
        // Refreshes the login data on every home AIM that getReplicaUpdateSpList returns, through
        // one fresh PeigCore used for all of them. When the list is just the replica AIM itself,
        // the update is skipped in five cases: this factor was already updated by this instance,
        // or by the engine's secondary PeigCore, the active record is that AIM, or the factor is
        // multi-use.
        if (engine.getLocalFactorMain().getReplicaAimSpid() == null)  // if replica AIM was not set
        {
            return;
        }

        PeigCore peig = new PeigCore(index, coreEnv, this.getR5Sender());

        //get remote home AIM for replica updates
        List<char[]> spList = engine.getLocalFactorMain().getUtils().getReplicaUpdateSpList(engine);

        char[] spid = engine.getLocalFactorMain().getReplicaAimSpid();  //secondary AIM
        if (spList.size() == 1 && Arrays.areEqual(spid, spList.get(0)))  //in case of simple home AIM without replication
        {
            if (updatedLfSpid != null)
            {
                if (Arrays.areEqual(updatedLfSpid, spid))
                {
                    return;
                }
            }

            if (updatedLfSync != null)
            {
                if (Arrays.areEqual(updatedLfSync, spid))
                {
                    return;
                }
            }

            if (engine.getSecondaryPeigCore() != null && engine.getSecondaryPeigCore().getUpdatedLfSync() != null)
            {
                if (Arrays.areEqual(engine.getSecondaryPeigCore().getUpdatedLfSync(), spid))  //in case of double secondary update 
                {
                    return;
                }
            }

            if (Arrays.areEqual(spid, actIdRecord.getSpid()))  // supress home AIM local factor updates
            {
                return;
            }

            if (engine.getLocalFactorMain().isPfMultiuse())
            {
                return;
            }
        }

        // Each AIM URL comes from the stored record for that SPID. The exchange runs with direct
        // init disabled, so it updates existing credentials only.
        for (char[] aim : spList)   // use all home AIMs
        {
            String secAimUrl = getMemory().findRecord(aim, index).getAimUrl();
            try
            {
                peig.secondaryAimCommunication(engine, secAimUrl, aim,
                        null, // no sync actions
                        0, // direct init disabled
                        true,
                        false,  //system communication has to be off
                        false);

                //for multi AIM stored ID-records 
                peig.getEngine().addSxSpid(peig.getEngine().getSecSpid());
                // prevent double login data update
                peig.setUpdatedLfSpid(aim);
                // updatedLfSync holds only the last AIM updated, and the early return checks above
                // compare against it on the next call.
                updatedLfSync = Arrays.clone(aim);
                //notify user about new credentials for redundant AIM
                peig.getEngine().getExtObject0().doRedundantHomeAimRefresh(actIdRecord.getSpid(), peig);
            }
            catch(Exception e)
            {
                // A secondary communication failure skips that AIM so the loop goes on to the
                // rest; any other exception stops the loop and propagates.
                if("PEIG Core - secondary communication error ".equals(e.getMessage()))
                {
                // do nothing
                }
                else{
                    
                    throw e;
                }
            }
        }
    }

    void setAuthKey(byte[] nAuthKey)
    {
        this.authKey = Arrays.clone(nAuthKey);
    }

    void setSecAuthKey(byte[] nAuthKey)
    {
        this.secAuthKey = Arrays.clone(nAuthKey);
    }

    byte[] getSecAuthKey()
    {
        return this.secAuthKey;
    }

    /*setting version for standard and secondary connetion (for optional second authentication)
        IMPORTATANT: for secondary call out version has to be set from incomming secondary authentication response
     */
    public void setOutVersion(int outVersion)
    {
        // The thresholds in this class compare this value against table indices from
        // getCompatibleVersion, not against the version text.
        this.outVersion = outVersion;
    }

    public int getOutVersion()
    {
        return this.outVersion;
    }

    public void setSecondaryOutVersion(int outVersion)
    {
        this.secondaryOutVersion = outVersion;
    }

    public int getSecondaryOutVersion()
    {
        return this.secondaryOutVersion;
    }

    /**
     * Searches entries 1 to 12 of PEIG_R3_VERSION case-insensitively and returns the matching
     * index; a null version gives 0. Example: a match at entry 4 sets the index to 4 and i to 5,
     * and 5 is below 13, so 4 is returned. When nothing matches, i reaches 13 and
     * PEIG_CURRENT_VERSION is returned. A match at entry 12 also leaves i at 13, so it returns
     * PEIG_CURRENT_VERSION as well.
     */
    static int getCompatibleVersion(String aimVersion)
    {
        if (aimVersion == null)
        {
            return 0;
        }

        int aimVersionIndex = 0;
        int i = 1;
        do
        { //search texts instead of digits
            if (PeigCoreConstants.PEIG_R3_VERSION[i].equalsIgnoreCase(aimVersion))
            {
                aimVersionIndex = i;
            }
            i++;
        } while (aimVersionIndex == 0 && i < 13);
        if (i >= 13)
        {
            return PeigCoreConstants.PEIG_CURRENT_VERSION;
        }
        return aimVersionIndex;
    }

    private void setAuthId(byte[] authId)
    {
        this.authId = Arrays.clone(authId);
    }

    byte[] getAuthId()
    {
        return this.authId;
    }

    private void setAuthId2(byte[] authId2)
    {
        this.authId2 = Arrays.clone(authId2);
    }

    byte[] getAuthId2()
    {
        return this.authId2;
    }

    void setPeigReturnName(char[] peigReturnName)
    {
        this.peigReturnName = Arrays.clone(peigReturnName);
    }

    char[] getPeigReturnName()
    {
        return this.peigReturnName;
    }

    char[] getSecondaryPeigReturnName()
    {
        return this.secondaryPeigReturnName;
    }

    void setSecondaryPeigReturnName(char[] secondaryPeigReturnName)
    {
        this.secondaryPeigReturnName = Arrays.clone(secondaryPeigReturnName);
    }

    public String getAimUrl()
    {
        return this.aimUrl;
    }

    private void setInputType(PeigInputType inputType)
    {
        this.inputType = inputType;
    }

    PeigInputType getInputType()
    {
        return this.inputType;
    }

    private void setBindingKey(byte[] bindingKey)
    {
        this.bindingKey = Arrays.clone(bindingKey);
    }

    byte[] getBindingKey()
    {
        return bindingKey;
    }

    public int getIndex()
    {
        return this.index;
    }

    public PeigCoreEngine getEngine()
    {
        return this.engine;
    }

    public PeigCoreMemory getMemory()
    {
        return this.memory;
    }

    public PeigCoreStoreEnv getStore()
    {
        return this.store;
    }

    public PeigCoreIOEnv getIO()
    {
        return this.coreIO;
    }

    /**
     * Returns variable of type PeigCoreEnv
     *
     * @return PeigCoreEnv
     */
    public PeigCoreEnv getPeigCoreEnv()
    {
        return this.coreEnv;
    }

    /**
     * Returns variable of type PeigSender
     *
     * @return PeigSender
     */
    public PeigSender getR5Sender()
    {
        return this.r5Sender;
    }

    public boolean wasDirectInit()
    {
        return wasDirectInit;
    }

    private List<char[]> getSxSpid()
    {
        return this.sxSpid;
    }

    public void addSxSpid(char[] sxSpid)
    {
        // The array reference is added without a duplicate check.
        this.sxSpid.add(sxSpid);
    }

    /**
     * Last Resort Exception Catcher
     *
     * @param e
     * @return PEIG_RC_KO
     */
    public PeigReturnCode processException(Exception e)
    {
        // Logs the exception, waits a random delay, and reports PEIG_RC_KO to the caller without
        // touching the engine status.
        ExceptionListener.catchProcessException(e);
        int count = 1;
        PeigCoreMath.getRandomDelay(count);
        return PeigReturnCode.PEIG_RC_KO;
    }

    char[] getRevokeOrigineAim()
    {
        return revokeOrigineAim;
    }

    void setRevokeOrigineAim(char[] revokeOrigineAim)
    {
        this.revokeOrigineAim = revokeOrigineAim;
    }

    public void setUpdatedLfSpid(char[] updatedLfSpid)
    {
        // Set by secondaryExuse after the local factor update and by doUpdateLocalFactor;
        // doUpdateLocalFactor reads it to avoid a second update.
        this.updatedLfSpid = Arrays.clone(updatedLfSpid);
    }

    char[] getUpdatedLfSync()
    {
        return this.updatedLfSync;
    }

    boolean isSecondaryAimCommunication()
    {
        return isSecondaryAimCommunication;
    }

    byte[] getTlsBindingCert()
    {
        return this.tlsBindingCert;
    }

    private void setTlsBindingCert(byte[] tlsBindingCert)
    {
        this.tlsBindingCert = Arrays.clone(tlsBindingCert);
    }

    byte[] getTlsR3BindingCert()
    {
        return this.tlsR3BindingCert;
    }

    private void setTlsR3BindingCert(byte[] tlsR3BindingCert)
    {
        this.tlsR3BindingCert = Arrays.clone(tlsR3BindingCert);
    }

    public void setEnforcedHomeAim(boolean enforcedHomeAim)
    {
        this.enforcedHomeAim = enforcedHomeAim;
    }

    String getGuiControl()
    {
        return guiControl;
    }

    public boolean isAotp()
    {
        return isAotp;
    }

    public void setAotp(boolean isAotp)
    {
        this.isAotp = isAotp;
    }
    
}
