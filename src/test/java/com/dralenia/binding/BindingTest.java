package com.dralenia.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.Gui.Configuration;
import com.dralenia.Gui.PeigApplication;
import com.dralenia.adapter.M2MAdapter;
import com.dralenia.env.PeigUserWorkflowHtml;
import com.dralenia.env.WebGuiBase;
import com.dralenia.peig.communication.R2StringUtil;
import com.dralenia.peig_core.PeigCoreInput;
import com.dralenia.peig_core.PeigCoreResult;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.util.CoreUtils;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The binding of a web session as the program runs it: links of the AIM stand-in that carry a
 * bindingId and bindingKey go through M2MAdapter; the stand-in's return page tells what it saw.
 */
class BindingTest {

	@TempDir
	static Path tmp;
	static String aimBase;
	/** The QR the program shows; the dialog stand-in cancels it, or stops the AIM when one is set here. */
	static volatile String qr;
	static volatile boolean qrShown;
	static volatile aim.AimStandIn lost;

	static final class Dialogs extends WebGuiBase {
		@Override
		public void displayQRCode(String qrString, Runnable callback) {
			qr = qrString;
			qrShown = true;
			if (lost != null) {
				lost.stop();
			} else {
				callback.run();
			}
		}

		@Override
		public void hideQRCode() {
			qrShown = false;
		}
	}

	static String link(String query) throws Exception {
		return new String(new URL(aimBase + "/AIM/start?" + query).openStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}

	static String page(String authId) throws Exception {
		return new String(new URL(aimBase + "/AIM/return?authId=" + authId).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static PeigCoreResult run(String link) {
		return M2MAdapter.processUri(link, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
	}

	@Test
	void boundOpenRefusedKeyAndQrCancel() throws Exception {
		aim.AimStandIn standIn = aim.AimStandIn.start(0, "binding-aim", tmp.resolve("aim").toFile());
		aimBase = "http://localhost:" + standIn.getPort();
		PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + tmp.resolve("peig") + File.separator, "--peigservices=no", "--stdout=yes" });
		while (!PeigApplication.isLoaded()) {
			Thread.sleep(100);
		}
		((PeigUserWorkflowHtml) PeigApplication.getPeig().getPeigUserWorkflow()).setWebGui(new Dialogs());
		assertTrue(run(link("op=init")).getPeigReturnName().contains("authKey="));

		// bound before the core runs: the PEIG's vector carries the key the binding gave
		String bound = link("op=open&binding=yes");
		Map<String, String> params = CoreUtils.retrieveURLParams(bound);
		String text = page(params.get("authId"));
		assertTrue(text.contains("binding: issued"), text);
		run(bound);
		text = page(params.get("authId"));
		assertTrue(text.contains("outcome: authenticated") && text.contains("binding: confirmed"), text);

		// a wrong binding key is refused before the core runs
		String wrong = link("op=open&binding=yes");
		PeigCoreResult refused = run(wrong.replaceAll("bindingKey=[^&]*", "bindingKey=AAAAAAAAAAAAAAAAAAAAAA%3D%3D"));
		text = page(CoreUtils.retrieveURLParams(wrong).get("authId"));
		assertTrue(text.contains("outcome: refused: binding") && text.contains("user: -"), text);
		assertTrue(refused.getPeigReturnName().contains("/AIM/return"));

		// a QR binding shows the link with a new key for another device; closing it cancels
		String qrLink = link("op=open&binding=qr");
		params = CoreUtils.retrieveURLParams(qrLink);
		PeigCoreResult cancelled = run(qrLink);
		Map<String, String> shown = CoreUtils.retrieveURLParams(qr);
		assertEquals(params.get("authId"), shown.get("authId"));
		assertEquals(params.get("bindingId"), shown.get("bindingId"));
		assertEquals(params.get("r3Url"), shown.get("r3Url"));
		assertEquals("qr", shown.get("type"));
		assertNotEquals(params.get("bindingKey"), shown.get("bindingKey"));
		assertNull(cancelled.getPeigReturnName());
		text = page(params.get("authId"));
		assertTrue(text.contains("binding: cancelled"), text);

		// a QR whose key holds '+' ("++++") comes back whole from the program's own --uri
		PeigCoreInput input = new PeigCoreInput();
		input.setAuthId(params.get("authId"));
		Configuration.getInstance().processParameter("--uri=" + R2StringUtil.createQRString(input, new byte[] { (byte) 0xfb, (byte) 0xef, (byte) 0xbe }));
		assertEquals("++++", CoreUtils.retrieveURLParams(Configuration.getInstance().getUri()).get("bindingKey"));

		// the AIM goes away while the QR is shown: the failed wait takes the QR down
		lost = standIn;
		run(link("op=open&binding=qr"));
		assertFalse(qrShown);
	}
}
