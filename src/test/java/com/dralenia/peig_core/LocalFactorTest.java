package com.dralenia.peig_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.adapter.M2MAdapter;
import com.dralenia.env.WebGuiBase;
import com.dralenia.peig.communication.LoginProcessor;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig.pictureBoard.PictureBoardModel;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The personal factor as the program joins it: the AIM stand-in's exuse actions of object type 0
 * reach the engine through M2MAdapter; the pattern is "drawn" by a dialog stand-in that picks
 * pictures of the board the program shows. The stand-in's return page tells what its side found.
 */
class LocalFactorTest {

	@TempDir
	static Path tmp;
	/** Board indexes the user picks in the next dialogs; the queued ones first, one a dialog. */
	static volatile int[] pattern;
	static final Deque<int[]> queued = new ArrayDeque<>();
	/** Picture-board dialogs shown so far. */
	static volatile int dialogs;

	static final class Dialogs extends WebGuiBase {
		@Override
		public byte[] getPictureBoardStory(PictureBoardModel<byte[]> model, String title, String loc, String hint, boolean clear) {
			dialogs++;
			for (int i : queued.isEmpty() ? pattern : queued.poll()) {
				model.addRealChosen(i);
			}
			return model.resetChosen();
		}

		@Override
		public String getText(String title, String help, String defaultHint) {
			return "hint";
		}
	}

	static String aimBase;

	static String run(String query) throws Exception {
		return AimTransactionsTest.run(aimBase, query);
	}

	static String verify(String method, int... picks) throws Exception {
		return verify(method, "POMP_USE_PERSONAL_FACTOR", picks);
	}

	static String verify(String method, String factor, int... picks) throws Exception {
		pattern = picks;
		return run("op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=" + method + "&" + factor + "=1"
				+ "&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=10"
				+ "&PO_PROF_LF_LOCK_BUNDLE_COUNT=3&PO_PROF_LF_LOCK_DELAY=3");
	}

	@Test
	void setVerifyLockAndRecover() throws Exception {
		aim.AimStandIn standIn = aim.AimStandIn.start(0, "lf-aim", tmp.resolve("aim").toFile());
		aimBase = "http://localhost:" + standIn.getPort();
		AimTransactionsTest.startProgram(tmp.resolve("peig"), new Dialogs());
		assertTrue(run("op=init").contains("auth key matches: yes"));

		// set (asked twice), then the right pattern passes, a wrong one is refused
		assertTrue(verify("POM_INIT", 1, 5, 9, 13).contains("outcome: local factor verified"));
		assertTrue(verify("POM_VERIFY_LF", 1, 5, 9, 13).contains("outcome: local factor verified"));
		assertTrue(verify("POM_VERIFY_LF", 2, 5, 9, 13).contains("outcome: local factor refused: PEIG_RC_WLF"));
		// the third failure locks the factor: even the right pattern is not taken until it ends
		verify("POM_VERIFY_LF", 2, 5, 9, 13);
		verify("POM_VERIFY_LF", 2, 5, 9, 13);
		assertTrue(verify("POM_VERIFY_LF", 1, 5, 9, 13).contains("outcome: local factor refused: PEIG_RC_LLF"));
		Thread.sleep(3500);
		assertTrue(verify("POM_VERIFY_LF", 1, 5, 9, 13).contains("outcome: local factor verified"));

		// recovery: a new pattern, the old one no longer passes
		assertTrue(verify("POM_RECOVER_PERSONAL_FACTOR", 3, 4, 7, 8).contains("outcome: local factor verified"));
		assertTrue(verify("POM_VERIFY_LF", 3, 4, 7, 8).contains("outcome: local factor verified"));
		assertTrue(verify("POM_VERIFY_LF", 1, 5, 9, 13).contains("refused"));

		// the window's change: the factor asked, then the new one twice; only the new one passes
		LoginProcessor window = new LoginProcessorPC(PeigApplication.getPeig().getCoreEnv());
		queued.add(new int[] { 3, 4, 7, 8 });
		queued.add(new int[] { 2, 6, 10, 14 });
		queued.add(new int[] { 2, 6, 10, 14 });
		window.changeLf();
		assertTrue(verify("POM_VERIFY_LF", 2, 6, 10, 14).contains("outcome: local factor verified"));
		assertTrue(verify("POM_VERIFY_LF", 3, 4, 7, 8).contains("refused"));

		// the window's comfort factor: with it a verify passes without the dialog; removed, the AIM
		// is told and the personal factor is asked again
		pattern = new int[] { 2, 6, 10, 14 };
		assertTrue(window.addComfortFactor());
		int shown = dialogs;
		assertTrue(verify("POM_VERIFY_LF", "POMP_USE_COMFORT_FACTOR").contains("local factor PPO/ComfortFactor: PEIG_RC_OK"));
		assertEquals(shown, dialogs);
		assertTrue(window.removeComfortFactor());
		String removed = verify("POM_VERIFY_LF", "POMP_USE_COMFORT_FACTOR", 2, 6, 10, 14);
		assertTrue(removed.contains("RemoveComfortFactorReference") && removed.contains("local factor PPO/LocalFactor: PEIG_RC_OK"));
		assertEquals(shown + 1, dialogs);

		// scheduled verification (TEST: 30 s after the last success): an open asks the factor
		assertTrue(run("op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_SET_SHEDULED_PERSONAL_FACTOR_VERIFICATION_TEST").contains("outcome: done"));
		Thread.sleep(31000);
		pattern = new int[] { 3, 4, 7, 8 };
		assertTrue(run("op=open").contains("outcome: refused: PEIG status PEIG_RC_WLF"));
		pattern = new int[] { 2, 6, 10, 14 };
		assertTrue(run("op=open").contains("outcome: authenticated"));
		shown = dialogs;
		assertTrue(run("op=open").contains("outcome: authenticated"));
		assertEquals(shown, dialogs);

		// the window's recovery: factors and identities go; after a new init the first verify makes the factor anew
		assertTrue(window.recoverPersonalFactor());
		assertTrue(run("op=init").contains("auth key matches: yes"));
		assertTrue(verify("POM_VERIFY_LF", 5, 6, 7, 8).contains("local factor PPO/NewPersonalFactor: PEIG_RC_OK"));
		assertTrue(verify("POM_VERIFY_LF", 5, 6, 7, 8).contains("outcome: local factor verified"));
		standIn.stop();
	}
}
