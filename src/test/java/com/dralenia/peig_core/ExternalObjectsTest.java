package com.dralenia.peig_core;

import static com.dralenia.peig_core.AimTransactionsTest.read;
import static com.dralenia.peig_core.AimTransactionsTest.run;
import static com.dralenia.peig_core.AimTransactionsTest.tampered;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.adapter.M2MAdapter;
import com.dralenia.env.WebGuiBase;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.peig_core.enums.PeigInputType;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * External objects as the program joins them: the stand-in's exuse GET sends the action, the link
 * goes through M2MAdapter to PeigCore, and the stand-in's return page shows what the program sent
 * back, decrypted with the stand-in's own session key.
 */
class ExternalObjectsTest {

	@TempDir
	static Path tmp;
	static volatile String shown;

	/** The user: picks pictures 1, 5, 9, 13 and reads the off-line data shown. */
	static final class User extends WebGuiBase {
		@Override
		public byte[] getPictureBoardStory(PictureBoardModel<byte[]> model, String title, String loc, String hint, boolean clear) {
			for (int i : new int[] { 1, 5, 9, 13 }) {
				model.addRealChosen(i);
			}
			return model.resetChosen();
		}

		@Override
		public String getText(String title, String help, String defaultHint) {
			return "hint";
		}

		/** The off-line data: the user switches to the numbers and confirms them. */
		@Override
		public int verifyDialog(String dialogText, String dialogTitle, String positiveButton, String negativeButton) {
			shown = dialogText;
			return dialogText.matches("(?s).*\\d{8}.*") ? 1 : 0;
		}
	}

	@BeforeAll
	static void startProgram() throws Exception {
		AimTransactionsTest.startProgram(tmp.resolve("peig"), new User());
	}

	static String aim(String spid) throws Exception {
		String base = "http://localhost:" + aim.AimStandIn.start(0, spid, tmp.resolve(spid).toFile()).getPort();
		assertTrue(run(base, "op=init").contains("identity created"));
		return base;
	}

	@Test
	void cryptoObjectDecryptsWhatTheAimEncrypted() throws Exception {
		String aim = aim("sp-crypto");
		String crypto = "op=exuse&type=EOP_TYPE_1_CRYPTO&name=box&method=";
		assertTrue(run(aim, crypto + "POM_INIT&POMP_CRYPTO_GENERATE_KEYS=1").contains("POMP_SYNC_CRYPTO_KEYS = "));
		assertTrue(run(aim, crypto + "POM_AUTHENTICATED_DECRYPT&plaintext=first").contains("POMP_SYNC_CRYPTO_TARGET_KEY = first"));
		assertTrue(run(aim, crypto + "POM_AUTHENTICATED_DECRYPT&plaintext=second").contains("POMP_SYNC_CRYPTO_TARGET_KEY = second"));
		// no such object: the program's own refusal
		assertTrue(run(aim, "op=exuse&type=EOP_TYPE_1_CRYPTO&name=none&method=POM_READ").contains("refused by the PEIG: PEIG_RC_NEO"));

		// a parameter changed on the way does not decrypt: the program refuses it
		String page = tampered(aim, crypto + "POM_AUTHENTICATED_DECRYPT&plaintext=third", out -> {
		}, in -> {
			if (in.getXu2() != null) {
				in.getXu2().getExtObject().getObjectParameters().get(0).getParameterValue()[5] ^= 1;
			}
		});
		assertTrue(page.contains("outcome: PEIG error") && !page.contains("third"), page);
	}

	@Test
	void templateObjectRunsTheWaitLoopUntilTheAimEndsIt() throws Exception {
		String aim = aim("sp-template");
		String page = run(aim, "op=exuse&type=EOP_TYPE_2_TEMPLATE&name=tpl&method=POM_INIT"
				+ "&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=10&waitRounds=3");
		assertTrue(page.contains("PO_PAR_OBJECT_NAME = tpl") && page.contains("wait round 3") && !page.contains("wait round 4"), page);
		assertTrue(run(aim, "op=exuse&type=EOP_TYPE_2_TEMPLATE&name=tpl&method=POM_TEMPLATE_A").contains("POMP_R_STATUS = PEIG_RC_OK"));
	}

	@Test
	void offLineOtpIsTheAimsOne() throws Exception {
		Path data = tmp.resolve("sp-offline");
		aim.AimStandIn standIn = aim.AimStandIn.start(0, "sp-offline", data.toFile());
		String base = "http://localhost:" + standIn.getPort();
		String page = run(base, "op=init&PO_PROF_OTP_DIGIT_NUMBER=8&PO_PROF_OTP_TIME_STEP_LENGTH=30000&PO_PROF_OTP_REFERENCE_HMAC_ALGORITHM_NAME=HmacSHA256");
		String user = page.replaceAll("(?s).*user: (\\w+).*", "$1");
		// the personal factor is set and verified online: the off-line reference is prepared
		String verify = "op=exuse&type=EOP_TYPE_0_PEIG_MGMT&POMP_USE_PERSONAL_FACTOR=1&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW"
				+ "&PO_PAR_WAITING_DELAY=10&method=";
		run(base, verify + "POM_INIT");
		assertTrue(run(base, verify + "POM_VERIFY_LF").contains("local factor verified"));
		String link = read(base + "/AIM/start?op=open").trim() + "&type=qr";
		int port = standIn.getPort();
		standIn.stop();

		// the AIM is down: a QR link shows the OTP of the off-line reference
		M2MAdapter.processUri(link, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
		String otp = shown.replaceAll("(?s).*?(\\d{8}).*", "$1");
		aim.AimStandIn.start(port, "sp-offline", data.toFile());
		assertEquals("OTP matches\n", read(base + "/AIM/otp?user=" + user + "&otp=" + otp));
		assertEquals("OTP does not match\n", read(base + "/AIM/otp?user=" + user + "&otp=" + (char) ('0' + (otp.charAt(0) - '0' + 1) % 10) + otp.substring(1)));
	}
}
