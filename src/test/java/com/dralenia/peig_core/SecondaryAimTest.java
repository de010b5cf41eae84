package com.dralenia.peig_core;

import static com.dralenia.peig_core.AimTransactionsTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.env.PeigCoreEnv;
import com.dralenia.env.PeigCorePublic;
import com.dralenia.peig.communication.R5SenderPC;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The secondary exchange as the program runs it: asked by AIM A, the program proves its identity
 * at AIM B on its own and hands A what B confirmed; with B gone the link ends in the secondary
 * communication error and both identities stay usable; the user's removal of B reaches B.
 */
class SecondaryAimTest {

	@TempDir
	static Path tmp;

	/** Starts the operation at the stand-in and returns the page the program sends the user to. */
	static String run(aim.AimStandIn aim, String query) throws Exception {
		return AimTransactionsTest.run("http://localhost:" + aim.getPort(), query);
	}

	@Test
	void identityLinkAndUnreachableSecondaryAim() throws Exception {
		aim.AimStandIn a = aim.AimStandIn.start(0, "aim-a", tmp.resolve("a").toFile());
		aim.AimStandIn b = aim.AimStandIn.start(0, "aim-b", tmp.resolve("b").toFile());
		PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + tmp.resolve("peig") + File.separator, "--peigservices=no" });
		while (!PeigApplication.isLoaded()) {
			Thread.sleep(100);
		}
		assertTrue(run(a, "op=init").contains("auth key matches: yes"));
		String atB = run(b, "op=init");
		String userAtB = atB.substring(atB.indexOf("user: ") + 6, atB.indexOf('\n', atB.indexOf("user: ")));

		String link = "op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_IDENTITY_LINK&POMP_REMOTE_AIM=aim-b";
		String back = run(a, link);
		assertTrue(back.contains("auth key matches: yes"), back);
		assertTrue(back.contains("POMP_SYNC_USER_REFERENCE_ID = " + userAtB), back);
		assertTrue(back.contains("POMP_SYNC_PEIG_MAP_REFERENCE_AIM_SPID = aim-b"), back);
		assertTrue(read("http://localhost:" + b.getPort() + "/AIM/status").contains("identity link to aim-a"));

		int port = b.getPort();
		b.stop();
		assertTrue(run(a, link).contains("PEIG_RC_SCE"));
		assertTrue(run(a, "op=open").contains("outcome: authenticated"));
		b = aim.AimStandIn.start(port, "aim-b", tmp.resolve("b").toFile());
		assertTrue(run(b, "op=open").contains("outcome: authenticated"));

		// the user removes B (Settings, delete): B hears it, the identity there is gone
		PeigCoreEnv env = PeigApplication.getPeig().getPeigUserWorkflow().getPeigCoreEnv();
		assertEquals(PeigReturnCode.PEIG_RC_OK, new PeigCorePublic(0, env).removeTheAim("aim-b", new R5SenderPC("")));
		assertTrue(read("http://localhost:" + port + "/AIM/status").contains("outcome: identity removed by the PEIG"));
		assertTrue(run(b, "op=open").contains("outcome: identity created"));
		a.stop();
		b.stop();
	}
}
