package com.dralenia.Gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeigApplicationStartTest {

	@TempDir
	Path dataDir;

	@Test
	void headlessStartReachesLoaded() throws Exception {
		PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + dataDir, "--peigservices=no" });
		long end = System.currentTimeMillis() + 30000;
		while (!PeigApplication.isLoaded() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(PeigApplication.isLoaded());
		assertTrue(Files.readString(dataDir.resolve("peig.log")).contains("Loaded: true"));
	}
}
