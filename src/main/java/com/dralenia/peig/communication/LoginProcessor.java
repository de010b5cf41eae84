package com.dralenia.peig.communication;

import com.dralenia.R2.LocalRequestType;
import com.dralenia.R2.LocalResponseType;
import com.dralenia.binding.BindingConvertor_ref;
import com.dralenia.binding.BindingCore;
import com.dralenia.binding.BindingCoreIOEnv;
import com.dralenia.common.log.Log;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.env.PeigCorePublic;
import com.dralenia.env.PeigCoreR5Convertor_ref;
import com.dralenia.env.PeigCoreStore;
import com.dralenia.env.PeigProcessStatus;
import com.dralenia.env.PeigSystemIO;
import com.dralenia.env.PeigUserWorkflow;
import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ModuleInfoType;
import com.dralenia.peig.persistence.ProviderVO;
import com.dralenia.peig_core.PeigCoreBrowserVariable;
import com.dralenia.peig_core.PeigCoreIdRecord;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorBaseRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMemRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorProviderRecord;
import com.dralenia.tools.Arrays;
import com.dralenia.util.CoreUtils;
import com.dralenia.util.UriHelper;

import java.util.HashMap;
import java.util.List;

/**
 * This is an abstract class aiming to manage different authentication M2M
 * processes. It is extended by resulting target platforms Java ME / Android
 * 
 * 
 */
public abstract class LoginProcessor extends BindingCoreIOEnv {


	/**
	 * Null until an accepted call of startAuthentication stores the parsed parameters.
	 */
	protected HashMap<String,String> paramMap = null;
	
	/**
	 * Static monitor for the shared lastUrl and r3Requests.
	 */
	private static final Object _LOCK = new Object(); 

	protected BindingCore bindingCore;

	protected static final String LOG_TAG = "LoginProcessor";

	public static final String BINDING_TO_CANCEL_KEY = "qr_binding";

	//Remember last R3 URL when canceling popup during binding;
	protected static String lastUrl;
	
	// URLs that have already been requested, with the time of the request.
	private static HashMap<String, Long> r3Requests = new HashMap<String, Long>();

	//Detect mode ON/OFF of PEIG.
	private static boolean isPeigOn = true;
	
	
	//PEIG core objects
	protected PeigCoreEnv coreEnv;
	private PeigUserWorkflow peigUserWorkflow;
	private PeigCorePublic corePublic;


	
	//the url that triggered the current authentication
	protected String requestedUrl;
	/**
	 * Holds the AIM URL of the current authentication request
	 */
	protected String r3Url;
	
	protected PeigInputType inputType = null;
	protected PeigCoreInput lastInputRequest = null;


	protected String returnUrl = null;
	protected PeigCoreResult result = null;
	
	public String getReturnUrl() {
		return returnUrl;
	}

	public PeigCoreResult getResult() {
		return result;
	}

	/**
	 * Construct the LoginProcessor for a particular PEIG Core
	 * 
	 * @param coreEnv
	 */
	public LoginProcessor(PeigCoreEnv coreEnv) {
		super();

		this.coreEnv = coreEnv;
		// The IO object of coreEnv must be a PeigUserWorkflow, otherwise this cast throws
		// ClassCastException.
		this.peigUserWorkflow = (PeigUserWorkflow) coreEnv.getIO();
		corePublic = new PeigCorePublic(0, coreEnv);

		
	}
	
	public HashMap<String,String> getParamMap(){
		return paramMap;
	}

	/**
	 * Handle the authentication process according to the input URL
	 * 
	 * @param urlStr
	 *  		 Request for an authentication
	 *  @param input 
	 *  		 target device for QR-Code
	 */
	public boolean startAuthentication(String urlStr, PeigInputType input) {
		// A null certificate means no TLS binding certificate is set on the input.
		return startAuthentication(urlStr, input, null);

	}
	
	public boolean startAuthentication(String urlStr, PeigInputType input, byte[] certificate){
		
		try {
			
			
			inputType=input;
			// Undoes one level of percent-encoding before the URL is checked and parsed, so a
			// doubly encoded value such as "%253A" reaches the parameter parser as "%3A", the same
			// as a singly encoded one.
			urlStr=CoreUtils.replaceAll(urlStr, "%25", "%");
			
					HashMap<String, String> params= CoreUtils.retrieveURLParams(urlStr);
					// A URL rejected by checkUrl never starts. If the same string was recorded by
					// an earlier start, it is handed to doApplyResult with a null result.
					// Otherwise the method just returns false.
					if(checkUrl(urlStr)){
						return startAuthentication(urlStr, params, certificate);	
					}else{
						//Manage duplicate calls.
						if (hasBeenRequested(urlStr)){
							doApplyResult(null, null);							
						}
					}

				
			
		}catch(Exception e){
			// Any exception on this path, including one from parameter parsing, shows the QR error
			// and yields false.
			peigUserWorkflow.guiSetupDisplayGeneralError(peigUserWorkflow.getPeigRes().get_qr_error());
		}
		return false;
	}
	
	
	/*
	 * Prepare what's needed before starting authentication
	 */
	protected void startAuthenticationPrep(String urlStr, HashMap<String, String> params) {
		
	}
	
	/**
	 * QR inputs may proceed without reaching the AIM, but only while isPeigOn is set. Other inputs
	 * need a reachable AIM and ignore isPeigOn.
	 */
	private boolean startAuthentication(String urlStr, HashMap<String, String> params, byte[] certificate){
		

		requestedUrl = urlStr;
		paramMap=params;
		
		PeigCoreInput input = R2StringUtil.prepareRequest(urlStr, params);
		if (certificate != null){
			input.setTlsBindingCert(certificate);
		}
		r3Url=input.getAimUrl();
		
		//QR-Code inputs may go on without a connection to the AIM.
		if(hasAimConnection(r3Url) || (inputType == PeigInputType.PEIG_INP_TYPE_ANDROID_QR_CODE )||
				((inputType == PeigInputType.PEIG_INP_TYPE_IOS_QR_CODE)) || (inputType == PeigInputType.PEIG_INP_TYPE_QR_CODE)){
			
			if (!((inputType == PeigInputType.PEIG_INP_TYPE_ANDROID_QR_CODE )||
					(inputType == PeigInputType.PEIG_INP_TYPE_IOS_QR_CODE) || (inputType == PeigInputType.PEIG_INP_TYPE_QR_CODE)) || isPeigOn) {
				
				// Polls every 100 ms until the AIM is free. The base isLockedAim always returns
				// false, so this only waits in subclasses that lock. Such subclasses rely on
				// releaseAim being called in the finally below or in doClearLocalQrDisplay.
				while (isLockedAim(r3Url)) {

					Log.d(LOG_TAG, "Another authentication is running, waiting 100 ms");
					CoreUtils.ThreadSleep(100L);
				}

				// lastUrl and r3Requests are static and shared by every processor, so they are
				// updated together under _LOCK. The stored time is not read. hasBeenRequested only
				// tests whether the key is present.
				synchronized (_LOCK) {
					//Store the last URL in case of error message.
					lastUrl=urlStr;

					//Store that we've already requested this URL.
					r3Requests.put(urlStr, (PeigSystemIO.getInstance().getUtcCurrentTimeMillis()));
				}

				// The lock is taken only after the wait and is released in finally, so an
				// exception from startBindingCore still frees the AIM before false is returned.
				lockAim(r3Url);
				startAuthenticationPrep(urlStr, params);
				
				
				try {
				
					// Kept so that sendErrorMessage can reply to the AIM of this request.
					lastInputRequest = input;
					startBindingCore(input, inputType);

				} catch (Exception e) {
					return false;
				} finally {
					releaseAim(r3Url);
				}
				return true;
			} else {
				peigUserWorkflow.guiSetupDisplayGeneralError(peigUserWorkflow.getPeigRes().get_reason_failure_peig_off());
				return false;
			}
		} else {
			peigUserWorkflow.guiSetupDisplayNetworkError(peigUserWorkflow.getPeigRes().get_connection_error());
			return false;
		}
	}


	/**
	 * Can be used to release an AIM that was previously locked;
	 * @param r3Url AIM base url
	 */
		public void releaseAim(String r3Url) {

		}

	/**
	 * Will try to lock an AIM (wait next authentication)
	 * @param r3Url AIM base url
	 */
	public void lockAim(String r3Url) {

		
	}

	/**
	 * The base implementation never reports a lock, so the wait loop in startAuthentication never
	 * runs unless this is overridden.
	 */
	public boolean isLockedAim(String r3Url) {
		return false;
	}
	
	/**
	 * Detect if an URL has been requested.
	 * @return true if the URL has already been requested
	 */
	public boolean hasBeenRequested(String url){
		boolean requested = false;
		synchronized (_LOCK) {
			requested=r3Requests.containsKey(url);
		}
		return requested;
	}

	public void unlockRequest() {
		// Forgets the most recently started URL so it can be started again. After doDisplayMessage
		// has set lastUrl to null, this removes nothing.
		synchronized (_LOCK) {
			r3Requests.remove(lastUrl);
		}
		
	}
	
	/**
	 * generate an error message and return it back to the AIM M3
	 */
	public void sendErrorMessage()
	{
		// Sends only when the parameters of the current request carry authId. The id is converted
		// with the platform default charset.
		final ADUCIDrequest req = PeigCoreR5Convertor_ref.doErrorMessage(PeigReturnCode.PEIG_RC_ERR);
		
		String spid = paramMap.get("authId");

		if (spid != null)
		{
		    req.setAuthId(spid.getBytes());
		    //send it back to the AIM of the last request
		    doRequest(req, this.lastInputRequest.getAimUrl());
			 
		}
	}
	
	protected void doRequest(ADUCIDrequest r5Request, String aim) {
		// A network failure while sending is swallowed, so the error report is best effort.
		PeigSender sender = getPeigSender(aim);
		try {
				sender.transportXML(r5Request);
		} catch (NetworkOperationException e) {

		}
	}


	/**
	 * Launches the binding core with additional parameters extracted from the
	 * task
	 * 
	 * @param task
	 *            the input request object
	 * @param input
	 * 			  Target device.
	 */
	public void startBindingCore(final PeigCoreInput task, final PeigInputType input) {
		String aimUrl = task.getAimUrl();
		// A new BindingCore replaces the previous one on every call. cancelBindingRequest always
		// targets the most recent one.
		bindingCore = new BindingCore(getPeigSender(aimUrl), this, aimUrl);
		//Add all modules information we use to binding.
		bindingCore.addModulesInfo(modules.values());
		// Give the data collected for the user back to the
		// BindingCore.

		bindingCore.doRequest(task, input);
	}

	
	public void cancelBindingRequest(byte[] bindingId){
		bindingCore.cancelRequest(bindingId);
	}
	


	/**
	 * Should call the core start for the main device, performing a PEIG
	 * 
	 * @param input
	 *            the input request object
	 * @param inputType 
	 * 			  Target device for QR-Code.
	 * 
	 * @return the result object resulting out of the PEIG execution
	 */
	public final PeigCoreResult startPeigCore(final PeigCoreInput input, PeigInputType inputType) {
		Log.d(LOG_TAG, "Before core start");
			PeigCoreResult result=corePublic.start(getPeigSender(input.getAimUrl()), input, inputType);
			// The store is synced after every core run, both online and offline.
			coreEnv.getStore().syncStore();
			return result;
	
	}

	/**
	 * Should call the offline core start for the main device, performing a PEIG
	 * 
	 * @param input
	 *            the input request object
	 * 
	 * @return the result object resulting out of the PEIG execution
	 */
	private final PeigCoreResult startPeigCoreOffline(final PeigCoreInput input, PeigInputType inputType) {
		Log.d(LOG_TAG, "Before core start offline");
			PeigCoreResult result=corePublic.offLineStart(getPeigSender(input.getAimUrl()), input, inputType);
			coreEnv.getStore().syncStore();
			return result;

	}
	
	/**
	 * 
	 * @param request
	 *            the local R3 request
	 * @return the response sent from the secondary local process
	 * 
	 */
	public LocalResponseType startSecondaryPeigCore(
			final LocalRequestType request, String secondDeviceId) {
	
		return null;
	}
	
	/**
	 * @param request
	 *            the local R3 request
	 *           
	 */
	public void startSecondaryPeigCoreAsync(
			final LocalRequestType request, String secondDeviceId) {
	
	}

	/**
	 * This method is invoked to display a result to the user. For example: "you
	 * have no SPs enrolled"
	 * 
	 * @param returnCode
	 *            the return code of the PEIG
	 */
	@Override
	public final void doDisplayMessage(PeigReturnCode returnCode) {
		Log.d(LOG_TAG, "doDisplayMessage "+returnCode);
		// NTD shows "no activity". NER, SCE and NTE show the communication error and clear
		// lastUrl. Every other code shows the general error.
		if(returnCode==PeigReturnCode.PEIG_RC_NTD)
			
			peigUserWorkflow.guiSetupDisplayGeneralError(peigUserWorkflow.getPeigRes().get_no_activity());//"no operation"
		else if(returnCode == PeigReturnCode.PEIG_RC_NER || returnCode == PeigReturnCode.PEIG_RC_SCE || returnCode == PeigReturnCode.PEIG_RC_NTE) {
			peigUserWorkflow.guiSetupDisplayNetworkError(peigUserWorkflow.getPeigRes().get_reason_failure_comm_error());
			synchronized(_LOCK){
				lastUrl=null;
			}		
		}
		else
			peigUserWorkflow.guiSetupDisplayGeneralError(peigUserWorkflow.getPeigRes().get_reason_failure_general_error());//"general error"
		
	}

	public boolean checkUrl(String urlStr) {
		if(urlStr == null) {
			return false;
		}
		if(!(urlStr.startsWith("dralenia://") || urlStr.startsWith("http://") || urlStr.startsWith("https://"))) {
			return false;
		}
		return true;
	}

    protected boolean isCN1Emulator() {
	return false;
    }

    public abstract boolean hasAimConnection(String aimurl);

    public abstract PeigSender getPeigSender(String aimUrl);

	/**
	 * Called after the end of the PEIG execution.
	 * 
	 * @param result
	 *            the result object generated through the PEIG
	 * @param finalUrl
	 *            the URL resulting from the R1_create response message
	 */
	public void finishAuthentication(PeigCoreResult result, String finalUrl) {
		if (result == null) {
			Log.d(LOG_TAG,"Finish authentication, no result. url="+finalUrl);
			returnUrl = finalUrl;
			this.result = null;
			return;
		}
		Log.d(LOG_TAG,"Finish authentication, result="+result.getPeigFinalAction()+". url="+finalUrl+" retUrl="+result.getPeigReturnName());
		Log.d(LOG_TAG,"    --> input type="+inputType);
		
		// A non-null finalUrl overrides the return name of the core and is also written back into
		// the result. Otherwise the return name of the result is kept.
		if (finalUrl != null){
			result.setPeigReturnName(finalUrl);
			returnUrl = finalUrl;
		}
		else 
			returnUrl = result.getPeigReturnName();
		this.result = result;
		
	}

	
	/**
	 * The method should take the result out of the core and process it for the user
	 * 
	 * @param coreResult
	 *            The PeigCoreResult result object after the end of the PEIG Core
	 *            execution
	 * @param input
	 *            Target device for QR-Code.
	 */
	@Override
	public final void doApplyResult(PeigCoreResult coreResult, PeigInputType input) {
			// Security error or R2 error exist.
			if(coreResult==null)
			{
				finishAuthentication(null, null);
			}
			// The error or communication will display by doDisplayMessage
			else if (coreResult.getPeigFinalAction() == PeigFinalActionType.BACK_TO_READER)
			{
				finishAuthentication(coreResult, null);
			}
			else{
				// Shadows the returnUrl field. The field is set inside finishAuthentication.
				String returnUrl = null;
				if(coreResult.getPeigReturnName() != null) {
					// Built only when the core supplied a return name. With none,
					// finishAuthentication falls back to that name, so returnUrl ends up null.
					returnUrl = R2StringUtil.buildUrl(coreResult, new String(coreResult.getPeigReturnName()));
				}
				Log.d(LOG_TAG, "retUrl="+returnUrl);
				finishAuthentication(coreResult, returnUrl);
			}	
		
	}
	
	/**
	 * Request the linked PEIG Core to start in the current thread, offline
	 * when the AIM cannot be reached.
	 * 
	 * @param input
	 *            the input request object.
	 * @param inputType 
	 * 			  Target device for QR-Code.
	 * 
	 * @return the result object returned by the PEIG execution
	 */	
	@Override
	public final PeigCoreResult doRequestLocalPeig(PeigCoreInput input, PeigInputType inputType) {
		if (hasAimConnection(r3Url) || !((inputType == PeigInputType.PEIG_INP_TYPE_ANDROID_QR_CODE )||
				(inputType == PeigInputType.PEIG_INP_TYPE_IOS_QR_CODE) || (inputType == PeigInputType.PEIG_INP_TYPE_QR_CODE))) {
			return startPeigCore(input, inputType);
		} else {
			return startPeigCoreOffline(input, inputType);
		}
	}
	
	@Override
	public final void doRequestLocalQrDisplay(final PeigCoreInput input, byte[] bindingKey, PeigInputType inputType) {
		Log.d(LOG_TAG, "DoRequestLocalQrDisplay with r2request="+input);
		
		// Callback fired when the QR popup is cancelled.
		Runnable onCancel = new Runnable() {
			public void run() {
				// Cancelling the QR popup cancels the binding identified by the binding id of this
				// input.
				cancelBindingRequest(input.getBindingId());
			}
		};	
		
		final String url = R2StringUtil.createQRString(input, bindingKey);
		String urlQR=url+"&type=qr";
		Log.v(LOG_TAG, "Show QR");
		
		peigUserWorkflow.guiDisplayQRCode(urlQR, peigUserWorkflow.getPeigRes().get_scan_qr_code(),
						onCancel);
	
	}
	
	@Override
	public final void doClearLocalQrDisplay() {
		peigUserWorkflow.guiHideQRCode();
		
		// Hiding the QR also releases the AIM lock, which matches the release in
		// startAuthentication.
		releaseAim(r3Url);
	}


	/**
	 * Calls the core method that performs the change of the personal factor and
	 * handles the return code
	 * 
	 * @return true if the user should go back, false otherwise
	 */
	public boolean changeLf() {
		// anomaly is reassigned for every memory record whose spid matches an enrolled SP, and the
		// break only leaves the inner loop. After the loop it therefore reflects the last SP that
		// had a matching record. A reachable home AIM then clears it regardless.
		boolean anomaly = true;
		boolean goToRet = false;
		peigUserWorkflow.startDisplayActivity(null);
		// An empty factor list shows the error here but does not return. get(0) below then throws,
		// the catch leaves anomaly true, and the method ends with the communication error and
		// returns false.
		if (coreEnv.getStore().getLf().isEmpty()){
			peigUserWorkflow.guiSetupDisplayGeneralError(peigUserWorkflow.getPeigRes().get_reason_failure_general_error());
			peigUserWorkflow.guiSetupDisplay(peigUserWorkflow.getPeigRes().get_reason_failure_general_error(), PeigProcessStatus.Red,null, null, null, -1, null);
		}

		//Check communication status.
		try {
			String homeAimR3Url = this.coreEnv.getStore().getLf().get(0).getHomeAimR3Url();
			List<PeigLocalFactorProviderRecord> sps = coreEnv.getStore().getLf().get(0)
					.getLFRecord().get(0).getSpRecordList();
	
			for (PeigLocalFactorProviderRecord sp : sps) {
				char[] spid =  sp.getSpid();
	
				List<PeigCoreIdRecord> entities = coreEnv.getStore().getMemory();
				for (PeigCoreIdRecord tmpEntity : entities) {
					if (Arrays.areEqual(tmpEntity.getSpid(), spid)) {
						anomaly = !hasAimConnection(tmpEntity.getAimUrl());
						
						if (!anomaly){
							break;
						}
					}
				}
			} 
			
			if (homeAimR3Url!=null && hasAimConnection(homeAimR3Url)){
				anomaly = false;
			}
		} catch (Exception e) {
			//Do nothing
			;
		}

		if (anomaly) {
			peigUserWorkflow.guiSetupDisplayNetworkError(peigUserWorkflow.getPeigRes().get_reason_failure_comm_error());
			peigUserWorkflow.guiSetupDisplay(peigUserWorkflow.getPeigRes().get_reason_failure_comm_error(), PeigProcessStatus.Red, null, null, null, -1, null);
			return goToRet;
		}
		try {
			// Returns true (go back) only for NAU, WLF and SCE. OK, other codes, exceptions and a
			// failed connection check all return false.
			PeigReturnCode res = corePublic.changePersonalFactor(getPeigSender(""));
			if (res == PeigReturnCode.PEIG_RC_OK)
			{
				String msg = peigUserWorkflow.getPeigRes().get_lf_change_success();
				peigUserWorkflow.guiDisplayStaticMessage(msg, null);
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Green, null, null, null, -1, null);
			}
			else if (res == PeigReturnCode.PEIG_RC_NAU)
			{
				String msg= peigUserWorkflow.getPeigRes().get_reason_failure_not_accept_user();
				goToRet =true;
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);

			}
			else if (res == PeigReturnCode.PEIG_RC_WLF)
			{
				String msg= peigUserWorkflow.getPeigRes().get_reason_failure_wrong_personal_factor();
				goToRet =true;
				peigUserWorkflow.guiSetupDisplayGeneralError(msg);
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
			}
			else if (res == PeigReturnCode.PEIG_RC_SCE){
				String msg = peigUserWorkflow.getPeigRes().get_message_secondary_synchronization_failed();
				goToRet = true;
				peigUserWorkflow.guiSetupDisplayGeneralError(msg);
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
			}
			else
			{
				String msg = peigUserWorkflow.getPeigRes().get_lf_change_failed();
				peigUserWorkflow.guiSetupDisplayGeneralError(msg);
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
			}
		} catch (Exception e) {
			String msg = "";
			
			// The message is compared as an exact string, including its trailing space.
			if (e.getMessage() != null && e.getMessage().equals("PEIG Core - secondary communication error ")){
				
				msg = peigUserWorkflow.getPeigRes().get_message_seconary_communication_error();
			} else {
				msg = peigUserWorkflow.getPeigRes().get_lf_change_failed();
			}

			peigUserWorkflow.guiSetupDisplayGeneralError(msg);
			peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
		}
	return goToRet;
		
	}

	/**
	 * Calls the core method that recover the personal factor and erase the
	 * store
	 * 
	 * @return true if the recovery was confirmed by the user, false otherwise
	 */
	public boolean recoverPersonalFactor() {
		String msg_q = peigUserWorkflow.getPeigRes().get_lf_recovery_title_1();
		String msg_info = peigUserWorkflow.getPeigRes().get_lf_recovery_text_1();
		String titleType = peigUserWorkflow.getPeigRes().get_reset().toUpperCase();
		String cancelType = peigUserWorkflow.getPeigRes().get_cancel().toUpperCase();
		
		String title2a=peigUserWorkflow.getPeigRes().get_yes().toUpperCase();
		String title2b=peigUserWorkflow.getPeigRes().get_no().toUpperCase();

		// Both dialogs must return 1 before anything is changed. Any other answer shows the
		// not-accepted message and returns false.
		if (peigUserWorkflow.guiVerifyAction(msg_info, msg_q, titleType,
				cancelType) == 1) 
		{
		
			msg_q=peigUserWorkflow.getPeigRes().get_lf_recovery_title_2();
			msg_info=peigUserWorkflow.getPeigRes().get_lf_recovery_text_2();
			
			if(peigUserWorkflow.guiVerifyAction(msg_info, msg_q, title2a, title2b)==1) 

			{
				PeigCoreStore stor = (PeigCoreStore) coreEnv.getStore();
				// The core recovery runs first. The memory is then erased and synced so the erased
				// state is persisted, and the workflow is wiped last.
				corePublic.recoverPersonalFactor(getPeigSender(""));
				stor.erasePeigMemory();
				coreEnv.getStore().syncStore();
				peigUserWorkflow.wipe();
				return true;
			}
			else{
				String msg = peigUserWorkflow.getPeigRes().get_reason_failure_not_accept_user();
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
				return false;
			}
		}
		else
		{
			String msg = peigUserWorkflow.getPeigRes().get_reason_failure_not_accept_user();
			peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
			return false;
		}
	}

	public boolean recoveryPeig() {
		String msg_q = peigUserWorkflow.getPeigRes().get_peig_recovery_title_1();
		String msg_info = peigUserWorkflow.getPeigRes().get_peig_recovery_text_1();
		String titleType = peigUserWorkflow.getPeigRes().get_reset().toUpperCase();
		String cancelType = peigUserWorkflow.getPeigRes().get_cancel().toUpperCase();
		
		String title2a=peigUserWorkflow.getPeigRes().get_yes().toUpperCase();
		String title2b=peigUserWorkflow.getPeigRes().get_no().toUpperCase();

		if (peigUserWorkflow.guiVerifyAction(msg_info, msg_q, titleType,
				cancelType) == 1) {
			msg_q=peigUserWorkflow.getPeigRes().get_peig_recovery_title_2();
			msg_info=peigUserWorkflow.getPeigRes().get_peig_recovery_text_2();
			if(peigUserWorkflow.guiVerifyAction(msg_info, msg_q, title2a, title2b)==1) {
	
				PeigCoreStore stor = (PeigCoreStore) coreEnv.getStore();
				// The memory is erased, the store is switched off, the workflow is wiped, and the
				// store is deleted and switched back on. Failures of switchOff and switchOn are
				// only logged, so the delete still runs.
				stor.erasePeigMemory();
				try {
				stor.switchOff();
				} catch (Exception e) {
					Log.e(LOG_TAG, e);
				}	
				peigUserWorkflow.wipe();
				stor.deleteStore();
				try {
				stor.switchOn();
				} catch (Exception e) {
					Log.e(LOG_TAG, e);
				}
		
				
				return true;
			}
			else{
				String msg = peigUserWorkflow.getPeigRes().get_reason_failure_not_accept_user();
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
				return false;
			}
		}
		else
		{
			String msg = peigUserWorkflow.getPeigRes().get_reason_failure_not_accept_user();
			peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
			return false;
		}
	}


	/**
	 * The meaning of the result is inverted compared with the other actions. It returns true when
	 * the deletion failed or was declined, and false when it succeeded or providerName is null.
	 */
	public boolean deleteSP(ProviderVO providerName){
		if(providerName!=null){
			boolean test = false;
			String msgToDisplay;
			String nameSP=providerName.getName();
			String title1 = peigUserWorkflow.getPeigRes().get_delete_sp();
			String title2 = peigUserWorkflow.getPeigRes().get_id_delete();


			if (peigUserWorkflow.guiVerifyAction(title2, title1,providerName.getImage()) == 1) 
			{
				PeigReturnCode result = corePublic.removeTheAim(nameSP, getPeigSender(""));
				if(result == PeigReturnCode.PEIG_RC_OK)
				{
					msgToDisplay = peigUserWorkflow.getPeigRes().get_delete_sp_ok();
					peigUserWorkflow.deleteDisplaySP(nameSP.toCharArray(), 0);

					peigUserWorkflow.guiSetupDisplay(msgToDisplay,PeigProcessStatus.Green,null,null,null,-1,null);
					
				}
				else 
				{
					msgToDisplay = peigUserWorkflow.getPeigRes().get_delete_sp_ko();
					peigUserWorkflow.guiSetupDisplay(msgToDisplay, PeigProcessStatus.Red, null, null, null, -1, null);
					test = true;
				}
			}
			else
			{
				msgToDisplay = peigUserWorkflow.getPeigRes().get_reason_failure_not_accept_user();
				peigUserWorkflow.guiSetupDisplay(msgToDisplay, PeigProcessStatus.Red, null, null, null, -1, null);
				test = true;
			}

			return test;
		}
		return false;

	}

	/**
	 * Tests if the personal factor is available
	 * 
	 * @return true if available, false otherwise
	 */
	public boolean isLfAvaible() {
		return corePublic.isLfAvaible(getPeigSender(""));
		 
	}

	/**
	 * Calls the core method that add the comfort factor and handle the return
	 * code
	 * 
	 * 
	 * @return true if the cf has been added properly, false in the other case
	 */
	public boolean addComfortFactor() {
		// Starting from UNKNOWN means an exception from the core falls into the default branch and
		// shows the failure message.
		PeigReturnCode res = PeigReturnCode.PEIG_RC_UNKNOWN;

		try {
			res = corePublic.addComfortFactor(getPeigSender(""));
		} catch (Exception e) {
			//Do nothing
		}

		switch (res) {
		case PEIG_RC_OK:
			peigUserWorkflow.guiSetupDisplay(peigUserWorkflow.getPeigRes().get_cf_add_comfort_factor_success(), PeigProcessStatus.Green, null, null, null, -1, null);
			return true;
		case PEIG_RC_NAU:
			peigUserWorkflow.guiSetupDisplay(peigUserWorkflow.getPeigRes().get_reason_failure_not_accept_user(), PeigProcessStatus.Red, null, null, null, -1, null);
			return false;
		default:
			peigUserWorkflow.guiSetupDisplay(peigUserWorkflow.getPeigRes().get_cf_add_comfort_factor_failure(), PeigProcessStatus.Red, null, null, null, -1, null);
			return false; 
		}
	}

	public boolean removeComfortFactor() {
		peigUserWorkflow.startDisplayActivity(null);
		String title1 =peigUserWorkflow.getPeigRes().get_cf_remove_comfort_factor()+"?";
		String msg = peigUserWorkflow.getPeigRes().get_cf_remove_comfort_factor_question();
		boolean res = true;
		
		if(peigUserWorkflow.guiVerifyAction(msg,title1))
		{
			try {
				// Anything other than PEIG_RC_OK, or an exception, counts as failure.
				res = (corePublic.removeComfortFactor(getPeigSender("")) == PeigReturnCode.PEIG_RC_OK);
			} catch (Exception e) {
				res = false;
			}
			
			if (res) {
				msg = peigUserWorkflow.getPeigRes().get_cf_remove_comfort_factor_success();
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Green, null, null, null, -1, null);
				
			}
			else {
				msg = peigUserWorkflow.getPeigRes().get_cf_remove_comfort_factor_failure();
				peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
				
			}

			return res;
		}
		else{
			msg = peigUserWorkflow.getPeigRes().get_reason_failure_not_accept_user();
			peigUserWorkflow.guiSetupDisplay(msg, PeigProcessStatus.Red, null, null, null, -1, null);
			return false;
		}
		
	}
	
	public boolean allowAddComfortFactor(){
		// Both comfort-factor checks also require the PEIG to be switched on.
		return corePublic.allowAddComfortFactor(getPeigSender(""))&&isPeigOn;
	}

	public boolean allowRemoveComfortFactor(){
		return corePublic.isCfAvaible(getPeigSender(""))&&isPeigOn;
	}
	
	public boolean isPeigEmpty(){
		return corePublic.isEmpty(getPeigSender(""));
	}

	public PeigCoreResult legacyOTP(String urlString){
		peigUserWorkflow.startDisplayActivity(null);
		PeigCoreInput request = new PeigCoreInput();
		// The request and the sender are both pointed at the AIM R3 URL derived from urlString.
		request.setAimUrl(UriHelper.constructAimR3Url(urlString));
		PeigSender r5Sender = getPeigSender(UriHelper.constructAimR3Url(urlString));
		r5Sender.setAIMUrl(UriHelper.constructAimR3Url(urlString));
		return corePublic.legacyOtpStart(r5Sender,request);
	}

	public boolean isMyHomeAim(char[] aimUrl){
		return corePublic.isMyHomeAim(aimUrl, getPeigSender(""));
	}
	
	public List<PeigCoreBrowserVariable> readBrowserVariables(String requestUrl, List<String> list_of_browser_variable_names){
		return corePublic.readBrowserVariables(getPeigSender(""),requestUrl.toCharArray(),list_of_browser_variable_names);
	}

	public PeigReturnCode writeBrowserVariableValue( List<PeigCoreBrowserVariable> list_of_browser_variable) {
		return corePublic.writeBrowserVariableValue(getPeigSender(""), list_of_browser_variable);
	}
	
	
	/**
	 * Set the peig status to ON or OFF
	 * @param enable 
	 * 			To set PEIG ON or off.
	 */
	public static void setPeigStatus(boolean enable) {
		// Static, so the status applies to every processor at once.
		isPeigOn=enable;
	}
	
	/**
	 * Return Peig status
	 */
	public static boolean getPeigStatus() {
		return isPeigOn;
	}
	
	@Override
	public ModuleInfoType getPeigModuleInfo(){
		ModuleInfoType modInfo = new ModuleInfoType();
		modInfo.setTechnologyName(BindingConvertor_ref.doR3Name("DRALENIA"));
		modInfo.setModuleName(BindingConvertor_ref.doR3Name("PEIG"));
		modInfo.setModuleVersion(BindingConvertor_ref.doR3Version("V2.5"));
		
		//Set the status of the peig.
		if (getPeigStatus()){
			modInfo.setModuleStatus(BindingConvertor_ref.doR3Status("active"));
		} else {
			modInfo.setModuleStatus(BindingConvertor_ref.doR3Status("deactivated"));
		}
		return modInfo;
	}
	
	public void LockObj()
	{
		PeigCorePublic.lockAuth(this);
	}
	
	/**
	 * Also drops the entry for lastUrl from r3Requests before releasing the core authentication
	 * lock.
	 */
	public void UnlockObj()
	{
		this.unlockRequest();
		PeigCorePublic.unlockAuth();
	}
	
	public boolean IsLocked()
	{
		return PeigCorePublic.isAuthLocked();
	}
}
