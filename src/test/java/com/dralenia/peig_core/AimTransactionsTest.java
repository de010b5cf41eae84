package com.dralenia.peig_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.Gui.PeigApplication;
import com.dralenia.adapter.M2MAdapter;
import com.dralenia.env.PeigUserWorkflowHtml;
import com.dralenia.env.WebGuiBase;
import com.dralenia.exception.NetworkOperationException;
import com.dralenia.iface.ADUCIDrequest;
import com.dralenia.iface.ADUCIDresponse;
import com.dralenia.peig.communication.LoginProcessorPC;
import com.dralenia.peig.communication.PeigSender;
import com.dralenia.peig.communication.R5SenderPC;
import com.dralenia.peig_core.enums.IdRecordStatusType;
import com.dralenia.peig_core.enums.PeigInputType;
import com.dralenia.peig_core.enums.PeigReturnCode;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The identity jobs as the program joins them: a stand-in AIM opens the transaction, the link goes
 * through M2MAdapter and LoginProcessor to PeigCore, and the stand-in's return page tells what its
 * side found. Each test has its own stand-in, so its own SPID.
 */
class AimTransactionsTest {

	@TempDir
	static Path tmp;

	@BeforeAll
	static void startProgram() throws Exception {
		PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + tmp.resolve("peig") + File.separator,
				"--peigservices=no" });
		while (!PeigApplication.isLoaded()) {
			Thread.sleep(100);
		}
	}

	/** Starts the program without its window, its dialogs answered by the given user. */
	static void startProgram(Path dataDir, WebGuiBase user) throws Exception {
		PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + dataDir + File.separator, "--peigservices=no", "--stdout=yes" });
		while (!PeigApplication.isLoaded()) {
			Thread.sleep(100);
		}
		((PeigUserWorkflowHtml) PeigApplication.getPeig().getPeigUserWorkflow()).setWebGui(user);
	}

	static String aim(String spid) throws Exception {
		return "http://localhost:" + aim.AimStandIn.start(0, spid, tmp.resolve(spid).toFile()).getPort();
	}

	static String read(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String run(String aim, String query) throws Exception {
		String link = read(aim + "/AIM/start?" + query).trim();
		return read(M2MAdapter.processUri(link, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE).getPeigReturnName());
	}

	/**
	 * A run whose messages the given hooks change on the way: the request before it leaves, the
	 * response before the core reads it.
	 */
	static String tampered(String aim, String query, Consumer<ADUCIDrequest> out, Consumer<ADUCIDresponse> in)
			throws Exception {
		String link = read(aim + "/AIM/start?" + query).trim();
		LoginProcessorPC processor = new LoginProcessorPC(PeigApplication.getPeig().getCoreEnv()) {
			@Override
			public PeigSender getPeigSender(String aimUrl) {
				return new R5SenderPC(aimUrl) {
					@Override
					public ADUCIDresponse transportXML(ADUCIDrequest msg) throws NetworkOperationException {
						out.accept(msg);
						ADUCIDresponse response = super.transportXML(msg);
						in.accept(response);
						return response;
					}
				};
			}
		};
		processor.startAuthentication(link, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
		return read(processor.getResult().getPeigReturnName());
	}

	static PeigCoreIdRecord record(String spid) {
		return new PeigCoreMemory(PeigApplication.getPeig().getCoreEnv().getStore()).findRecord(spid.toCharArray(), 0);
	}

	static String uid(String spid) {
		return Hex.toHexString(record(spid).getUid());
	}

	@Test
	void initThenOpen() throws Exception {
		String aim = aim("sp-open");
		String init = run(aim, "op=init");
		assertTrue(init.contains("outcome: identity created"), init);
		assertTrue(init.contains("auth key matches: yes"), init);
		assertTrue(init.contains("user: " + uid("sp-open")), init);

		String link = read(aim + "/AIM/start?op=open").trim();
		PeigCoreResult first = M2MAdapter.processUri(link, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
		String open = read(first.getPeigReturnName());
		assertTrue(open.contains("outcome: authenticated"), open);
		assertTrue(open.contains("auth key matches: yes"), open);
		assertTrue(open.contains("user: " + uid("sp-open")), open);
		// the link a second start hands over, with a bare flag after it
		link = read(aim + "/AIM/start?op=open").trim() + "&again";
		PeigCoreResult again = M2MAdapter.processUriWithEconde(link, null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE);
		assertTrue(read(again.getPeigReturnName()).contains("outcome: authenticated"));
		assertNotEquals(first.getAuthKeyAsString(), again.getAuthKeyAsString());
		// a link without a query names no transaction: no result
		assertNull(M2MAdapter.processUriWithEconde(aim.replace("http", "dralenia") + "/AIM", null, PeigInputType.PEIG_INP_TYPE_COMMAND_LINE));
	}

	@Test
	void aChangedSignatureOrProofIsRefused() throws Exception {
		String aim = aim("sp-tamper");
		run(aim, "op=init");
		// the AIM's sY changed: the program refuses, the AIM hands out no key
		String page = tampered(aim, "op=open", out -> {
		}, in -> {
			if (in.getIu2() != null) {
				in.getIu2().getSY()[3] ^= 1;
			}
		});
		assertTrue(page.contains("outcome: PEIG error"), page);
		assertTrue(page.contains("auth key matches: no"), page);
		// the PEIG's sZ changed: the AIM refuses it
		page = tampered(aim, "op=open", out -> {
			if (out.getIu2R() != null) {
				out.getIu2R().getSZ()[3] ^= 1;
			}
		}, in -> {
		});
		assertTrue(page.contains("outcome: refused: sZ does not prove the user key"), page);
		// the identity stays usable
		assertTrue(run(aim, "op=open").contains("outcome: authenticated"));
	}

	@Test
	void changeReplacesTheIdentityOnlyWhenConfirmed() throws Exception {
		String aim = aim("sp-change");
		run(aim, "op=init");
		String before = uid("sp-change");
		// a wrong sY in ic2 is refused and leaves the old identity in place
		String page = tampered(aim, "op=change", out -> {
		}, in -> {
			if (in.getIc2() != null) {
				in.getIc2().getSY()[3] ^= 1;
			}
		});
		assertTrue(page.contains("outcome: PEIG error"), page);
		assertEquals(before, uid("sp-change"));
		assertTrue(run(aim, "op=open").contains("user: " + before));

		page = run(aim, "op=change");
		assertTrue(page.contains("outcome: identity changed, old uid " + before), page);
		String after = uid("sp-change");
		assertNotEquals(before, after);
		page = run(aim, "op=open");
		assertTrue(page.contains("user: " + after) && page.contains("auth key matches: yes"), page);
	}

	@Test
	void rechangeOfAnOrangeIdentity() throws Exception {
		String aim = aim("sp-rechange");
		run(aim, "op=init");
		// still valid: the re-change is refused
		assertTrue(run(aim, "op=rechange").contains("PEIG_RC_VI"));
		// a change to a profile that is orange at once, then the re-change goes through
		run(aim, "op=change&validityTime=3600&orangeTime=7200");
		String before = uid("sp-rechange");
		String page = run(aim, "op=rechange");
		assertTrue(page.contains("outcome: identity changed, old uid " + before), page);
		assertTrue(run(aim, "op=open").contains("user: " + uid("sp-rechange")));
	}

	@Test
	void reinitCarriesTheOldUid() throws Exception {
		String aim = aim("sp-reinit");
		run(aim, "op=init");
		String before = uid("sp-reinit");
		String page = run(aim, "op=reinit");
		assertTrue(page.contains("outcome: identity re-initialised, old uid " + before), page);
		assertNotEquals(before, uid("sp-reinit"));
		assertTrue(run(aim, "op=open").contains("outcome: authenticated"));

		// the AIM's ri3 refuses the re-init: the program keeps the identity it had
		String kept = uid("sp-reinit");
		tampered(aim, "op=reinit", out -> {
		}, in -> {
			if (in.getRi3() != null) {
				in.getRi3().setStatusSp(PeigReturnCode.AIM_RC_AAF.getValue());
			}
		});
		assertEquals(kept, uid("sp-reinit"));
	}

	@Test
	void deleteThenOpenFallsIntoInit() throws Exception {
		String aim = aim("sp-delete");
		run(aim, "op=init");
		PeigCoreIdRecord identity = record("sp-delete");
		assertTrue(run(aim, "op=delete").contains("outcome: identity deleted"));
		assertEquals(IdRecordStatusType.ID_RECORD_STATUS_REMOVED, identity.getIdStatus());
		assertNull(record("sp-delete"));
		assertTrue(run(aim, "op=open").contains("outcome: identity created"));
	}
}
