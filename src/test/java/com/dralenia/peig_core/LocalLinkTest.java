package com.dralenia.peig_core;

import static com.dralenia.peig_core.AimTransactionsTest.read;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.env.PeigUserWorkflowHtml;
import com.dralenia.env.WebGuiBase;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.adapter.M2MAdapter;
import com.dralenia.peig_core.enums.PeigInputType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PEIG-to-PEIG local link between two instances of the program, each with its own data
 * directory: the second runs in its own JVM and listens on the inter-process channel (a home
 * directory of the test's own), this one asks for the link. Then the listener asks for one itself
 * (the QR form, which this one scans), and a QR this one's user closes is cancelled at the AIM.
 */
class LocalLinkTest {

	@TempDir
	static Path tmp;

	static volatile String qr;

	/** The program in a JVM of its own, without its window, on the second data directory. */
	static Process program(String log, String option) throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + tmp,
				"-cp", System.getProperty("java.class.path"), "com.dralenia.Gui.PeigApplication", "--gui=NOGUI",
				"--datadir=" + tmp.resolve("second") + File.separator, option)
				.redirectOutput(tmp.resolve(log).toFile()).redirectErrorStream(true).start();
	}

	@Test
	@Timeout(120)
	void secondPeigIsLinked() throws Exception {
		System.setProperty("user.home", tmp.toString());
		aim.AimStandIn standIn = aim.AimStandIn.start(0, "link-aim", tmp.resolve("aim").toFile());
		String aimBase = "http://localhost:" + standIn.getPort();
		Process second = program("second.log", "--stdout=yes");
		try {
			PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + tmp.resolve("first") + File.separator, "--peigservices=no", "--stdout=yes" });
			while (!PeigApplication.isLoaded() || !Files.readString(tmp.resolve("second.log")).contains("Loaded: true")) {
				Thread.sleep(100);
			}
			M2MAdapter.processUri(read(aimBase + "/AIM/start?op=init").trim(), null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
			String link = read(aimBase + "/AIM/start?op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_PEIG_LOCAL_LINK"
					+ "&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=200").trim();
			M2MAdapter.processUri(link, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
			String page = read(aimBase + "/AIM/return?" + link.substring(link.indexOf("authId=")).split("&")[0]);
			// the second PEIG had no identity there: it got one (direct init), linked to the first's
			assertTrue(page.contains("outcome: local link to user "), page);
			assertTrue(read(aimBase + "/AIM/status").contains("second PEIG of a local link"));

			// handed to the listener by a second start: it has no second PEIG to ask, so it shows the QR
			String query = "/AIM/start?op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=POM_PEIG_LOCAL_LINK"
					+ "&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=200";
			Process forward = program("forward.log", "--uri=" + read(aimBase + query).trim());
			while (!Files.readString(tmp.resolve("second.log")).contains("Show QR: ")) {
				Thread.sleep(100);
			}
			String shown = Files.readString(tmp.resolve("second.log")).split("Show QR: ")[1].split("\\s")[0];
			M2MAdapter.processUri(shown, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
			assertTrue(forward.waitFor(60, TimeUnit.SECONDS));
			String back = Files.readString(tmp.resolve("forward.log"));
			page = read(back.substring(back.indexOf("http://")).trim());
			assertTrue(page.contains("outcome: local link to user "), page);

			// no second PEIG listens: the QR, which the user closes; the AIM refuses it afterwards
			second.destroy();
			second.waitFor();
			((PeigUserWorkflowHtml) PeigApplication.getPeig().getPeigUserWorkflow()).setWebGui(new WebGuiBase() {
				@Override
				public void displayQRCode(String qrString, Runnable callback) {
					qr = qrString;
					callback.run();
				}
			});
			link = read(aimBase + query).trim();
			M2MAdapter.processUri(link, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
			page = read(aimBase + "/AIM/return?" + link.substring(link.indexOf("authId=")).split("&")[0]);
			assertTrue(page.contains("outcome: local link cancelled by the PEIG"), page);
			M2MAdapter.processUri(qr, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
			assertTrue(read(aimBase + "/AIM/status").contains("local link refused: unknown secret"));
		} finally {
			second.destroy();
			second.waitFor();
			standIn.stop();
		}
	}
}
