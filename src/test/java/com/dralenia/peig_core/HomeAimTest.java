package com.dralenia.peig_core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The home AIM as the program keeps it: AIM A enforces itself as home AIM and its GUI page is
 * opened after the transaction; the personal factor is set there; an init at AIM B then carries
 * the peig map A gave for B, an init at B that finds an identity there is checked for revocation
 * at A first, and a replica goes from A to B.
 */
class HomeAimTest {

	@TempDir
	static Path tmp;

	static String line(String page, String start) {
		int at = page.indexOf(start) + start.length();
		return page.substring(at, page.indexOf('\n', at));
	}

	@Test
	void homeAimMapsRevocationAndReplica() throws Exception {
		aim.AimStandIn a = aim.AimStandIn.start(0, "aim-a", tmp.resolve("a").toFile());
		aim.AimStandIn b = aim.AimStandIn.start(0, "aim-b", tmp.resolve("b").toFile());
		String status = "http://localhost:" + a.getPort() + "/AIM/status";
		String rB = "http://localhost:" + b.getPort() + "/AIM/services/R3";
		AimTransactionsTest.startProgram(tmp.resolve("peig"), new LocalFactorTest.Dialogs());
		LocalFactorTest.pattern = new int[] { 1, 5, 9, 13 };

		// A enforces itself as home AIM: the program opens its GUI page
		assertTrue(SecondaryAimTest.run(a, "op=init&homeAimMode=HOME_AIM_MODE_ACTIVE&homeAimGuiUrl=" + status).startsWith("AIM aim-a"));
		assertTrue(SecondaryAimTest.run(a, "op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_INIT&POMP_USE_PERSONAL_FACTOR=1"
				+ "&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=10").contains("local factor verified"));

		// the init at B carries the peig map A gave for B
		String atB = SecondaryAimTest.run(b, "op=init");
		String pid = line(AimTransactionsTest.read(status), "peig map for aim-b, peig id ");
		assertTrue(atB.contains("POMP_SYNC_PEIG_MAP_PEIG_ID = " + pid), atB + AimTransactionsTest.read(status));

		// B finds the identity it has: deleted after A was asked whether it is revoked, then a new one
		AimTransactionsTest.read(status.replace("status", "start?op=open&revoked=aim-b"));
		atB = SecondaryAimTest.run(b, "op=init&type=EOP_TYPE_0_PEIG_MGMT&method=POM_VERIFY_REVOCATION"
				+ "&POMP_SYNC_PEIG_MAP_TARGET_AIM_SPID_PID=aim-a%7Cpid");
		assertTrue(atB.contains("outcome: identity created"), atB);
		assertTrue(AimTransactionsTest.read(status).contains("outcome: revocation of aim-b: PEIG_RC_PIR"));

		// replica from A to B
		String atA = SecondaryAimTest.run(a, "op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_REPLICA_IDENTITY_LINK"
				+ "&POMP_REPLICA_REMOTE_AIM=aim-b%7C" + rB);
		String replica = line(AimTransactionsTest.read("http://localhost:" + b.getPort() + "/AIM/status"), "outcome: replica to aim-a, link id ");
		assertTrue(atA.contains("POMP_SYNC_PEIG_MAP_IL_PID = " + replica), atA);
		a.stop();
		b.stop();
	}
}
