package com.dralenia.peig_core;

import static com.dralenia.peig_core.AimTransactionsTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.adapter.M2MAdapter;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig.communication.R2StringUtil;
import com.dralenia.peig.communication.R5SenderPC;
import com.dralenia.peig_core.enums.PeigFinalActionType;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.util.CoreUtils;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Inputs with a local index through PeigCore.start: the stand-in's fixed code, and a local index
 * the AIM enables (and takes back) for the fix code. The stand-in's return page tells what it got.
 */
class LocalServerTest {

	@TempDir
	static Path tmp;
	static String aimBase;

	static PeigCoreResult start(String link) {
		PeigCoreInput input = R2StringUtil.prepareRequest(link, CoreUtils.retrieveURLParams(link));
		return new PeigCore(0, PeigApplication.getPeig().getCoreEnv(), new R5SenderPC(input.getAimUrl()))
				.start(input, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
	}

	static void exuse(String query) throws Exception {
		M2MAdapter.processUri(read(aimBase + "/AIM/start?op=exuse&type=EOP_TYPE_0_PEIG_MGMT&" + query).trim(), null,
				PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
	}

	@Test
	void fixCodeAndEnabledIndex() throws Exception {
		aim.AimStandIn standIn = aim.AimStandIn.start(0, "fix-aim", tmp.resolve("aim").toFile());
		aimBase = "http://localhost:" + standIn.getPort();
		PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + tmp.resolve("peig") + File.separator, "--peigservices=no", "--stdout=yes" });
		while (!PeigApplication.isLoaded()) {
			Thread.sleep(100);
		}
		M2MAdapter.processUri(read(aimBase + "/AIM/start?op=init").trim(), null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);

		// the fixed code: the PEIG opens the exchange itself and hands the code's parameter on
		PeigCoreResult result = start(read(aimBase + "/AIM/start?op=fixcode&code=door-7").trim());
		assertEquals(PeigFinalActionType.OPEN_URL, result.getPeigFinalAction());
		String page = read(R2StringUtil.buildUrl(result, null));
		assertTrue(page.contains("outcome: fixed code read") && page.contains("LocalLinkSecret / door-7")
				&& page.contains("auth key matches: yes"), page);

		// a local index the AIM enabled (the exuse names an object the engine does not find) runs
		// the fix code against that AIM in the same session, until it is disabled, or its identity
		// is erased by the window's reset
		String right = "POMP_LOCAL_INPUT_METOD_INTERNAL_NAME=" + URLEncoder.encode("FixCode##MGMT", "UTF-8") + "&POMP_LOCAL_INPUT_INDEX_NAME=door1";
		String door = "dralenia://callback?r3Url=http://localhost:1/AIM/services/R3&localIndex=door1&LocalLinkSecret=d1";
		assertEquals(PeigFinalActionType.NOTHING_TO_DO, start(door).getPeigFinalAction());
		exuse("name=gate&method=POM_ENABLE_LOCAL_INPUT&" + right);
		result = start(door);
		assertEquals(PeigFinalActionType.OPEN_URL, result.getPeigFinalAction());
		assertTrue(read(R2StringUtil.buildUrl(result, null)).contains("LocalLinkSecret / d1"));
		exuse("method=POM_DISABLE_LOCAL_INPUT&" + right);
		assertEquals(PeigFinalActionType.NOTHING_TO_DO, start(door).getPeigFinalAction());
		exuse("method=POM_ENABLE_LOCAL_INPUT&" + right);
		assertTrue(new LoginProcessorPC(PeigApplication.getPeig().getCoreEnv()).recoverPersonalFactor());
		M2MAdapter.processUri(read(aimBase + "/AIM/start?op=init").trim(), null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
		assertEquals(PeigFinalActionType.NOTHING_TO_DO, start(door).getPeigFinalAction());
		standIn.stop();
	}
}
