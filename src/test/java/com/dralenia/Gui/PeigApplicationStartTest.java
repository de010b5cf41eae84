package com.dralenia.Gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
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
		// settings of the older format are taken over, and their file keeps them
		Path oldSettings = dataDir.resolve("peig$/Global-settings.dat");
		Files.createDirectories(oldSettings.getParent());
		Files.writeString(oldSettings, "{\"language\":\"en\",\"isUsbDialogAllowed\":false,\"notification\":\"2\"}");
		// a '$' that names no variable stays in the folder's name
		PeigApplication.main(new String[] { "--gui=NOGUI", "--datadir=" + dataDir.resolve("peig$"), "--peigservices=no" });
		long end = System.currentTimeMillis() + 30000;
		while (!PeigApplication.isLoaded() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(PeigApplication.isLoaded());
		assertTrue(Files.readString(dataDir.resolve("peig$/peig.log")).contains("Loaded: true"));
		assertFalse(PeigApplication.getPrefs().isUsbAllowed()); // read when first needed
		assertTrue(Files.readString(oldSettings).contains("\"isUsbDialogAllowed\":false"), Files.readString(oldSettings));
	}
}
