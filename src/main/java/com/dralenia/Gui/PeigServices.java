package com.dralenia.Gui;

import com.dralenia.adapter.M2MAdapter;
import com.dralenia.common.log.Log;
import com.dralenia.peig.communication.IProcessListener;
import com.dralenia.peig.communication.IProcessResponder;
import com.dralenia.peig.communication.InterProcess;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig.communication.R2Type;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.encoding.URLEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class PeigServices
{

	private static final String TAG = Log.getLogTag(PeigServices.class);

	private static InterProcess interProcess = InterProcess.create();

	static void startLInterprocessListener()
	{


		interProcess.setListener(new IProcessListener()
		{
			@Override
			public void onData(byte[] buff, IProcessResponder responder) {
				String str = new String(buff).trim();

				Log.v(TAG, "Received message: " + str);

				R2Type input = new R2Type();
				// JSON that fails to parse is not lost; the whole text is kept as the URI instead.
				if (str.startsWith("{")) {
					ObjectMapper objectMapper = new ObjectMapper();
					try {
						input = objectMapper.readValue(str, R2Type.class);
					} catch (IOException exception) {
						input.setUri(str);
					}
				} else {
					// Non-JSON input is a bare URI, which may be quoted on a command line, so
					// every double quote is dropped.
					str = str.replace("\"", ""); // remove all quotes
					input.setUri(str);
				}

				if (input.getLocalRequest() != null) {
					// the other instance's local link: this instance is the second PEIG
					new LoginProcessorPC(PeigApplication.getPeig().getCoreEnv()).startSecondaryPeigCore(input.getLocalRequest(), input.getLocalRequest().getAimUrl());
					responder.sendResponse("OK");
					responder.closeChannel();
				} else if (input.getUri().equalsIgnoreCase("stop")) {
					com.dralenia.peig.tools.System.exit(0);
				} else if (input.getUri().equalsIgnoreCase("echo") || input.getUri().startsWith("dralenia://echo")) {
					responder.sendResponse("ECHO");
				} else {
					// handle peig
					if (input.getUri().startsWith("dralenia://")) {
						// Web-type requests are handled inside the GUI, and nothing is sent back
						// before the channel is closed below.
						if (input.getUri().contains("&type=web") || input.getUri().contains("&web=1")) {
							String res = PeigApplication.invokeHandleAuthRequest(input.getUri());
							if (res != null) {
								PeigApplication.getWebGui().loadPage(res);
								PeigApplication.getWebGui().refreshResources();
							}
						} else {
							byte[] certificate = null;
							if (input.getCertificate() != null) {
								// A certificate that fails to decode is left null, and the URI is
								// then processed without one.
								try {
									certificate = Base64.decode(input.getCertificate());
								} catch (IOException e) {
								}
							}
							if (input.getUri().startsWith("dralenia://")) {
								String uri = input.getUri();
								if (uri.indexOf("INT_TEST/") > -1) {
									// Test URIs are accepted only when no build variant is set or
									// the variant is "dev"; any other build answers KO.
									if (PeigApplication.buildVariant != null && !"dev".equals(PeigApplication.buildVariant)) {
										responder.sendResponse("KO");
									} else {
										int marker = uri.lastIndexOf("INT_TEST=");
										if (marker < 0) {
											responder.sendResponse("KO");
										} else {
											uri = uri.substring(marker + 19);
											PeigApplication.getWebGui().processControlUrl("https://" + uri);
											PeigApplication.getWebGui().refreshResources();
											responder.sendResponse("OK");
										}
									}
								} else {
									PeigCoreResult response = M2MAdapter.processUriWithEconde(input.getUri(), certificate, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
									if (response != null) {
										// A result without a return name (an error ended it) answers empty.
										responder.sendResponse(response.getPeigReturnName() != null ? response.getPeigReturnName() : "");
									} else {
										responder.sendResponse("KO");
									}
								}
							} else {
								responder.sendResponse("ERROR");
							}
						}
						responder.closeChannel();
					} else if (input.getUri().equalsIgnoreCase("start")) {
						PeigApplication.invokeStartPrimaryRemote();
						PeigApplication.getWebGui().bringFront();
						responder.sendResponse("ok");
						responder.closeChannel();
					} else {
						// Unrecognized text is treated as a page address. The caller is answered
						// and released first, then the window is raised, the page loaded and the
						// raise cancelled.
						responder.sendResponse("ok");
						responder.closeChannel();
						PeigApplication.getWebGui().bringFront();
						PeigApplication.getWebGui().loadPage(input.getUri());
						PeigApplication.getWebGui().cancelBringFront();
					}
				}
			}
		});
		interProcess.startListener();
	}

	static boolean isListenerFree()
	{
		String response = interProcess.sendMessage("ECHO");

		// No reply means no instance is listening on the channel; any reply at all, ECHO or not,
		// counts as occupied.
		if (response == null)
			return true;

		if (response.equals("ECHO"))
		{

			return false;
		}

		return false;
	}

	static void stopListener()
	{
		interProcess.stopListener();
	}

	static void sendMessageToMasterPEIG(Configuration _Configuration)
	{
		// A URI takes precedence over the stop flag, and with neither set the running instance is
		// told to start.
		String message = null;
		if (_Configuration.getUri() != null)
			message = _Configuration.getUri();
		else if (_Configuration.isPeigStop())
			message = "stop";
		else
			message = "start";

		interProcess.sendMessage(message);
	}

	static String sendUriMessageToMasterPEIGAndWait(Configuration _Configuration)
	{
		String message = _Configuration.getUri().replace("dralenia://", "");
		message = "dralenia://" + URLEncoder.encode(message);
		return interProcess.sendMessage(message);
	}
}
