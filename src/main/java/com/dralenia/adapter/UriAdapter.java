package com.dralenia.adapter;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.peig.communication.LoginProcessor;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PPStatus;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigInputType;

/**
 * For incoming requests to start authentication from URI schema call
 */
public class UriAdapter {
	
	private static final String TAG = UriAdapter.class.getSimpleName();

	/**
	 * Processes incoming URI
	 * 
	 * @param uri identity URI to open
	 * 
	 * @return the result when the internal browser is to be opened or Peig is to be closed, otherwise <code>null</code>
	 */
	public static PeigCoreResult start(final String uri) {
		PeigCoreEnv coreEnv;
		if (PeigApplication.getPeig() == null) {
			coreEnv = PeigApplication.getPeigProxy().getCoreEnv();
		} else {
			coreEnv = PeigApplication.getPeig().getCoreEnv();
		}
		LoginProcessor loginProcessor = new LoginProcessorPC(coreEnv);
		// The proxy is marked active before authentication starts.
		loginProcessor.setPeigProxyStatus(PPStatus.PP_STATUS_ACTIVE);
		loginProcessor.startAuthentication(
			uri,
			PeigInputType.PEIG_INP_TYPE_DESKTOP_URI_SCHEMA
		);
		String tmp = loginProcessor.getResult().getPeigReturnName();
		// A return name containing "&override=true" forces CLOSE_PEIG, and the result is returned
		// whatever its original final action was.
		if (tmp != null && tmp.indexOf("&override=true") > -1) {
			loginProcessor.getResult().setPeigFinalAction(PeigFinalActionType.CLOSE_PEIG);
			return loginProcessor.getResult();
		}
		// Otherwise a result is returned only for internal-browser actions; any other outcome
		// yields null. getResult() is used without a null check, so it must be set once
		// startAuthentication returns.
		if (loginProcessor.getResult().getPeigFinalAction() == PeigFinalActionType.OPEN_INTERNAL_BROWSER ||
			loginProcessor.getResult().getPeigFinalAction() == PeigFinalActionType.OPEN_SECURED_INTERNAL_BROWSER) {
			return loginProcessor.getResult();
		}
		return null;		
	}
}
