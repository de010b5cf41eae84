/*
 * Tests that an identity record saved through PeigCoreMemory survives switching a PeigCoreStore
 * off and building a new store over the same data directory, and how switchOn reacts to altered
 * saved files. Each newStore call loads the language texts and builds a disc, workflow and
 * persistence around the shared params. Warnings shown by any of these stores go into one list.
 * switchOn returns 0 on the first start and 1 when a saved file is read. When both files are
 * refused it returns -1, the store stays in standby and syncStore returns -1 too.
 */
package com.dralenia.peig_core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.env.ImageProcessorByte;
import com.dralenia.env.PEIG_buildParams;
import com.dralenia.env.PEIG_buildParams_impl_00;
import com.dralenia.env.PeigCoreStore;
import com.dralenia.env.PeigPersistenceFilePC;
import com.dralenia.env.PeigStoreDiscPC;
import com.dralenia.env.PeigUserWorkflowHtml;
import com.dralenia.env.WebGuiBase;
import com.dralenia.util.res.LangTables;
import com.dralenia.util.res.PeigRes;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The identity store as PeigLocalVars joins it: disc, workflow and store over one data directory.
 */
class PeigCoreStoreTest {

	/**
	 * JUnit gives each test a fresh directory; every store built in the test points at it through
	 * params, so later stores read what earlier ones wrote.
	 */
	@TempDir
	Path dataDir;

	/**
	 * Never cleared, so it collects warnings from every store built in the test, not only the last
	 * one.
	 */
	private final List<String> warnings = new ArrayList<String>();

	/**
	 * Reassigned on each newStore call; the check against get_message_mre reads from the most
	 * recent instance.
	 */
	private PeigRes peigRes;

	private PeigCoreStore newStore(PEIG_buildParams params) throws Exception {
		try (InputStream in = PeigCoreStoreTest.class.getResourceAsStream("/res.dat")) {
			// Newlines are removed before loading, so the resource is parsed as one joined line.
			peigRes = new PeigRes(LangTables.load(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "")));
		}
		// Warning messages are recorded instead of shown; the title and control arguments are
		// dropped.
		WebGuiBase webGui = new WebGuiBase() {
			@Override
			public void displayWarning(String message, String title, String guiControl) {
				warnings.add(message);
			}
		};
		PeigStoreDiscPC disc = new PeigStoreDiscPC(params);
		PeigUserWorkflowHtml workflow = new PeigUserWorkflowHtml(webGui, new ImageProcessorByte(params), disc,
				new PeigPersistenceFilePC(disc), peigRes);
		// Disc, workflow and store all share the one params object, so they resolve the same file
		// names.
		return new PeigCoreStore(disc, workflow, params);
	}

	@Test
	void recordSurvivesSwitchOffAndOn() throws Exception {
		PEIG_buildParams params = new PEIG_buildParams_impl_00();
		params.setDataPath(dataDir.toString());
		PeigCoreStore store = newStore(params);
		// On an empty directory switchOn gives 0 and reports a first start.
		assertEquals(0, store.switchOn());
		assertTrue(store.isFirstStart());

		PeigCoreIdRecord record = new PeigCoreIdRecord();
		record.setSpid("sp-1".toCharArray());
		record.setAimUrl("https://127.0.0.1/AIM/services/R3");
		new PeigCoreMemory(store).addRecord(record);
		assertEquals(1, store.switchOff());

		PeigCoreStore again = newStore(params);
		assertEquals(1, again.switchOn());
		// The lookup needs both the spid and the index the record received when it was added.
		PeigCoreIdRecord back = new PeigCoreMemory(again).findRecord("sp-1".toCharArray(), record.getIndex());
		assertNotNull(back);
		assertEquals("https://127.0.0.1/AIM/services/R3", back.getAimUrl());
		assertFalse(again.isStandbyMode());

		// A changed primary file is refused by its digest; the secondary copy is read instead.
		Path primary = Path.of(params.getPeigFileFullName());
		// Swapping the spid changes the content but keeps the file's form, so only the digest
		// check can refuse it.
		Files.writeString(primary, Files.readString(primary).replace("sp-1", "sp-2"));
		PeigCoreStore tampered = newStore(params);
		assertEquals(1, tampered.switchOn());
		assertNotNull(new PeigCoreMemory(tampered).findRecord("sp-1".toCharArray(), record.getIndex()));

		// Both changed: the store is refused, isolated, and the read error is shown.
		Path secondary = Path.of(params.getPeigSecondaryFileFullName());
		Files.writeString(secondary, Files.readString(secondary).replace("sp-1", "sp-2"));
		PeigCoreStore refused = newStore(params);
		assertEquals(-1, refused.switchOn());
		assertTrue(refused.isStandbyMode());
		assertTrue(warnings.contains(peigRes.get_message_mre()));
		// While isolated, syncStore is refused as well.
		assertEquals(-1, refused.syncStore());

		// Both unreadable: isolated too, so no save writes the empty memory over them.
		Files.writeString(primary, "unreadable");
		Files.writeString(secondary, "unreadable");
		PeigCoreStore unreadable = newStore(params);
		assertEquals(-1, unreadable.switchOn());
		assertTrue(unreadable.isStandbyMode());
		assertEquals(-1, unreadable.syncStore());
		// The primary still holds the text written above, so nothing was saved over it.
		assertEquals("unreadable", Files.readString(primary));
	}
}
