package com.dralenia.adapter;

import com.dralenia.Gui.Configuration;
import com.dralenia.Gui.PeigApplication;
import com.dralenia.common.log.Log;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.peig.common.log.LogImpl;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.util.CoreUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * For incoming requests to start authentication from machine-to-machine communication
 */ 
public class M2MAdapter {
	
	private static final String TAG = M2MAdapter.class.getSimpleName();
	
	private static final Object _LOCK = new Object();
	
	/**
	 * Timeout in milliseconds to terminate Peig if it takes too long to load
	 */
	public static final long TIMEOUT_BUSY_MILLIS = 30 * 1000;	
	
	/**
	 * Codes written to standard output for the calling process to read.
	 */
	public static final String CODE_BUSY = "busy";
	public static final String CODE_ERROR = "error";
	public static final String CODE_MISSING_ARGS = "missing";
	public static final String CODE_KO = "KO";
	
	/**
	 * StdOut writer
	 */
	private static BufferedWriter bufferedWriter = null;	
	
	/*
	 * Should JVM be exit after processing given URI
	 */
	protected static boolean ExitVM = true;	
	
 /**
 * Processes identity URI and returns the authentication result
 * 
 * @param uri identity string to be checked
 * 
 * @param certificate certificate passed to the authentication
 * 
 * @param inputMode type of the input
 *  
 * @return authentication result 
 */
public static PeigCoreResult processUri(final String uri, byte[] certificate, PeigInputType inputMode) {
		PeigCoreEnv coreEnv;
		// Before the application instance exists, the proxy's environment is used instead.
		if (PeigApplication.getPeig() == null) {
			coreEnv = PeigApplication.getPeigProxy().getCoreEnv();
		} else {
			coreEnv = PeigApplication.getPeig().getCoreEnv();
		}
		LoginProcessorPC loginProcessor = new LoginProcessorPC(coreEnv);
		// A link with the QR marker (as the QR dialog shows it) is a QR-code input.
		loginProcessor.startAuthentication(
			uri,
			uri.contains("&type=qr") ? PeigInputType.PEIG_INP_TYPE_QR_CODE : inputMode,
			certificate
		);
		return loginProcessor.getResult();
	}
	
	/**
	 * Encodes parameter values of the URI and processes it
	 * 
	 * @param uri the URI with parameters without any html entities like %3A or %2F
	 * @param certificate
	 * @param inputType
	 * @return authentication result
	 */
	public static PeigCoreResult processUriWithEconde(final String uri, byte[] certificate, PeigInputType inputType) {
		// If encoding fails, the raw uri is processed unchanged. Only UnsupportedEncodingException
		// is caught here; other exceptions from parsing propagate.
		String encoded = uri;
		try {
			encoded = HtmlEncodeUri(uri);
		} catch (UnsupportedEncodingException e) {}
		return processUri(encoded, certificate, inputType);
	}
	
	/**
	 * It applies iso-8859-1 for encoding parameter values
	 * @param uri
	 * @return The encoded uri
	 * @throws UnsupportedEncodingException if the encoding is not supported 
	 */
	private static String HtmlEncodeUri(String uri) throws UnsupportedEncodingException {
		
		// Null passes through unchanged.
		if(uri == null) {
			return uri;
		}
		
		final String  SPACE  = " ";
		// Regex character class matching a literal '?', needed because split takes a regex.
		final String  PARAM_SEPARATOR  = "[?]";
		final String  PARAMS_SEPARATOR = "&";
		final String  PARAMETER_SEPARATOR = "=";
		final String  ENC_TO_APPLY = "ISO-8859-1";
		
		String[] uriArgs;
		String returnUri = uri;
		
		// 32 is the space character. With a space, the second token is taken as the URI, as in
		// "cmd x?a=b". A URI without '?' has no values to encode and is returned as it is.
		if (uri.indexOf(32) > -1) {
			uriArgs = uri.split(SPACE)[1].split(PARAM_SEPARATOR);
		} else {
			uriArgs = uri.split(PARAM_SEPARATOR);
		}
		if (uriArgs.length < 2) {
			return returnUri;
		}
		uriArgs = uriArgs[1].split(PARAMS_SEPARATOR);
		
		// Each value is encoded where it stands, the arguments taken in turn from the '?' on,
		// e.g. "?p=a/b" becomes "?p=a%2Fb"; the same text elsewhere in the URI stays.
		int position = uri.indexOf('?', uri.indexOf(32) + 1);
		for (String arg : uriArgs) {
			// An argument without '=' (a bare flag) has no value to encode.
			int separatorIndex =  arg.indexOf(PARAMETER_SEPARATOR.charAt(0));
			if (separatorIndex == -1) {
				continue;
			}
			String[]  keyValue = new String[2];
			keyValue[0] = arg.substring(0, separatorIndex);
			keyValue[1] = arg.substring(separatorIndex + 1);
			String encoded = URLEncoder.encode(keyValue[1], ENC_TO_APPLY);
			position = returnUri.indexOf(arg, position) + separatorIndex + 1;
			returnUri = returnUri.substring(0, position) + encoded + returnUri.substring(position + keyValue[1].length());
			position += encoded.length();
		}
			
		return returnUri;
	}
	
	/*
	 * Writes message to standard output and to the StdOut writer if set
	 */
	private static void writeStdOut(String messageToWrite) {
		if (messageToWrite == null) return;
		
		LogImpl.writeStdOut(messageToWrite);
		
		if (bufferedWriter != null) {
			try {
				bufferedWriter.write(messageToWrite);
				// Flushed per message so the reader receives each code at once.
				bufferedWriter.flush();
			} catch (IOException e) {
				Log.v(TAG, e.getMessage(), e);
			}
		}
	}
	
	/*
	 * If JVM has to be exited, invoke System.exit
	 */
	private static void doExitVm(final int code) {
		// When ExitVM is false, the JVM keeps running.
		if (ExitVM) com.dralenia.peig.tools.System.exit(code);
	}
		
	public static void main(final String[] args) {		
		//Put into separate thread
		Thread t = new Thread() {
            @Override 
            public void run() {
            	final long timestamp = System.currentTimeMillis();            	
            	// Polls every 50 ms. If loading takes more than 30 s, "busy" is written and the
            	// process exits with code 10.
            	while (!PeigApplication.isLoaded()) {
        			CoreUtils.ThreadSleep(50L);
        			//Break process when timeout occurs
        			if (System.currentTimeMillis() > timestamp + TIMEOUT_BUSY_MILLIS) {
        				Log.d(TAG, "Timeout: busy in " + (System.currentTimeMillis() - timestamp + "ms."));
        				writeStdOut(M2MAdapter.CODE_BUSY);
        				doExitVm(10);
        				return;
        			}
        		}
            	String uri = Configuration.getInstance().getUri();
            	try {
					uri = HtmlEncodeUri(uri);
				} catch (UnsupportedEncodingException e) {/* ISO-8859-1 is always supported */}
            	PeigCoreResult res = M2MAdapter.processUri(uri, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
        		if (res != null) writeStdOut(res.getPeigReturnName());
            }
		};
		t.start();
	}
}
