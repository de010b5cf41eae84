package com.dralenia.peig_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.env.PeigCorePublic;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig.communication.R5SenderPC;
import com.dralenia.peig_core.enums.PeigObjectParameter;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The synchronisation with a home AIM A and a second AIM B: the personal factor set at A reaches B
 * over a secondary exchange, its new reference at B reaches A, and so do a browser variable B
 * writes and the factor changed in the window; a third AIM C that A names a new redundant home AIM gets an identity and the factor.
 */
class SyncTest {

	@TempDir
	static Path tmp;

	@Test
	void factorAndVariableReachTheOtherAim() throws Exception {
		aim.AimStandIn a = aim.AimStandIn.start(0, "aim-a", tmp.resolve("a").toFile());
		aim.AimStandIn b = aim.AimStandIn.start(0, "aim-b", tmp.resolve("b").toFile());
		String statusA = "http://localhost:" + a.getPort() + "/AIM/status";
		String statusB = "http://localhost:" + b.getPort() + "/AIM/status";
		AimTransactionsTest.startProgram(tmp.resolve("peig"), new LocalFactorTest.Dialogs());
		LocalFactorTest.pattern = new int[] { 2, 6, 10, 14 };
		String factor = "op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_INIT&POMP_USE_PERSONAL_FACTOR=1"
				+ "&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=10";

		SecondaryAimTest.run(a, "op=init&homeAimMode=HOME_AIM_MODE_ACTIVE&homeAimGuiUrl=" + statusA);
		String userB = HomeAimTest.line(SecondaryAimTest.run(b, "op=init"), "user: ");

		// the personal factor set at the home AIM reaches B
		assertTrue(SecondaryAimTest.run(a, factor).contains("local factor verified"));
		String atB = AimTransactionsTest.read(statusB);
		assertTrue(atB.contains("outcome: replica of lf."), atB);
		String lfId = HomeAimTest.line(atB, "replica." + userB + ".lf.").split(" ")[0];
		assertTrue(atB.contains("replica." + userB + ".lf." + lfId + " = POM_SYNCHRONIZE_NEW_LF PERSONAL_FACTOR"), atB);

		// its new reference at B reaches A
		assertTrue(SecondaryAimTest.run(b, factor).contains("local factor verified"));
		String atA = AimTransactionsTest.read(statusA);
		assertTrue(atA.contains(".lf." + lfId + " = POM_SYNCHRONIZE_CHANGED_LF PERSONAL_FACTOR"), atA);

		// A hands the factor it keeps back to the program, which takes it and confirms the event
		String back = SecondaryAimTest.run(a, factor + "&replica=yes");
		assertTrue(back.contains("local factor verified") && back.contains("POMP_SYNC_COMFIRMATION"), back);

		// a browser variable B writes reaches A
		String object = "op=exuse&type=EOP_TYPE_3_BROWSER_CONTROL&name=bc&method=";
		SecondaryAimTest.run(b, object + "POM_INIT");
		assertTrue(SecondaryAimTest.run(b, object + "POM_WRITE_BROWSER_VARIABLES&variable=mail&user=alice&password=x").contains("outcome: done"));
		atA = AimTransactionsTest.read(statusA);
		assertTrue(atA.contains(".variable.mail = POM_SYNCHRONIZE_BROWSER_VARIABLES"), atA);

		// the personal factor changed in the window reaches A and B
		assertEquals(PeigReturnCode.PEIG_RC_OK, new PeigCorePublic(0, PeigApplication.getPeig().getPeigUserWorkflow().getPeigCoreEnv())
				.changePersonalFactor(new R5SenderPC("")));
		atB = AimTransactionsTest.read(statusB);
		assertTrue(atB.contains("replica." + userB + ".lf." + lfId + " = POM_SYNCHRONIZE_CHANGED_LF PERSONAL_FACTOR"), atB);

		// A names C a new redundant home AIM: at B's next init the program makes an identity at C
		// and hands it both factors, the personal and a comfort factor, in one exchange
		assertTrue(new LoginProcessorPC(PeigApplication.getPeig().getCoreEnv()).addComfortFactor());
		aim.AimStandIn c = aim.AimStandIn.start(0, "aim-c", tmp.resolve("c").toFile());
		String statusC = "http://localhost:" + c.getPort() + "/AIM/status";
		AimTransactionsTest.read(statusA.replace("status", "start?op=open&redundantHomeAim=aim-c%20" + statusC.replace("status", "services/R3")));
		SecondaryAimTest.run(b, "op=init");
		String atC = AimTransactionsTest.read(statusC);
		assertTrue(atC.contains(".lf." + lfId + " = POM_SYNCHRONIZE_NEW_LF PERSONAL_FACTOR") && atC.contains(" = POM_SYNCHRONIZE_NEW_LF COMFORT_FACTOR"), atC);
		assertTrue(AimTransactionsTest.read(statusA).contains(" = acknowledged aim-c"));

		// the AIM list for a new redundant home AIM names every AIM of the user, the active one first
		PeigCore core = new PeigCore(0, PeigApplication.getPeig().getPeigUserWorkflow().getPeigCoreEnv(), new R5SenderPC(""));
		core.getEngine().getExtObject0().prepareSyncAimMap(core.getMemory().findRecord("aim-b".toCharArray(), 0), core.getEngine());
		assertEquals(3, core.getEngine().getLocalFactorMain().getUtils().getAimList().getParameters(PeigObjectParameter.POMP_SYNC_PEIG_MAP_TARGET_AIM_ID).size());
		a.stop();
		b.stop();
		c.stop();
	}
}
