package com.dralenia.peig_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.env.ServerVars;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.util.serial.Serializer;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The browser-control object (type 3) as the program joins it: the AIM stand-in makes it, sends
 * the control of its login page and writes the page's variable; the program reads the variable
 * back as the window does (LoginProcessor.readBrowserVariables).
 */
class BrowserControlTest {

	@TempDir
	static Path tmp;
	static String aimBase;

	static String run(String query) throws Exception {
		return AimTransactionsTest.run(aimBase, query);
	}

	static String stored(String variable) {
		List<PeigCoreBrowserVariable> read = new LoginProcessorPC(PeigApplication.getPeig().getCoreEnv())
				.readBrowserVariables("bc-aim", List.of(variable));
		if (read == null) {
			return null;
		}
		ServerVars vars = Serializer.deserialize(read.get(0).getVariableValue(), ServerVars.class);
		return vars.getList().get(0).getValue() + "/" + vars.getList().get(1).getValue();
	}

	@Test
	void initControlWriteReadDelete() throws Exception {
		aimBase = "http://localhost:" + aim.AimStandIn.start(0, "bc-aim", tmp.resolve("aim").toFile()).getPort();
		PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + tmp.resolve("peig") + File.separator, "--peigservices=no" });
		while (!PeigApplication.isLoaded()) {
			Thread.sleep(100);
		}
		assertTrue(run("op=init").contains("outcome: identity created"));
		String object = "op=exuse&type=EOP_TYPE_3_BROWSER_CONTROL&name=bc&method=";

		String page = run(object + "POM_INIT");
		assertTrue(page.contains("outcome: done") && page.contains("PO_PAR_OBJECT_NAME = bc"), page);
		page = run(object + "POM_SYNCHRONIZE_BROWSER_CONTROL&variable=mail");
		assertTrue(page.contains("PO_PAR_BROWSER_CONTROL_ID = mail"), page);
		assertEquals("http://localhost" + aimBase.substring(aimBase.lastIndexOf(':')) + "/AIM/login/mail",
				PeigApplication.getPeig().getCoreEnv().getStore().getBrowserControl().get(0).getBcUrl());

		// two values in turn: each read gives the last one written
		assertTrue(run(object + "POM_WRITE_BROWSER_VARIABLES&variable=mail&user=alice&password=wonderland").contains("outcome: done"));
		assertEquals("alice/wonderland", stored("mail"));
		assertTrue(run(object + "POM_WRITE_BROWSER_VARIABLES&variable=mail&user=bob&password=builder").contains("outcome: done"));
		assertEquals("bob/builder", stored("mail"));

		// an object that is not there is refused by the program
		assertTrue(run(object.replace("name=bc", "name=none") + "POM_READ").contains("refused by the PEIG: PEIG_RC_NEO"));
		assertTrue(run(object + "POM_DELETE").contains("outcome: done"));
		assertTrue(run(object + "POM_READ").contains("refused by the PEIG: PEIG_RC_NEO"));
		assertNull(stored("mail"));
	}
}
