/*
 * Loads the shipped /res.dat language tables and checks that every get_ getter of PeigRes returns
 * non-empty text in English and Czech, and that setLang switches which language is returned.
 */
package com.dralenia.util.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PeigResTest {

	/** Reads /res.dat the way PeigApplication does (DiskUtils.readTextStream: UTF-8, lines joined without separators). */
	private static LangTables loadShipped() throws IOException {
		try (InputStream stream = PeigRes.class.getResourceAsStream("/res.dat")) {
			assertNotNull(stream, "/res.dat on the classpath");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line terminators, so the lines are joined with nothing between them.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return LangTables.load(sb.toString());
		}
	}

	@Test
	void everyGetterHasTextInBothLanguages() throws Exception {
		PeigRes res = new PeigRes(loadShipped());
		int count = 0;
		for (String lang : new String[] {"en", "cz"}) {
			res.setLang(lang);
			// getMethods also lists inherited public methods. Only those whose names start with
			// get_ are invoked, and each is called with no arguments and cast to String.
			for (Method m : PeigRes.class.getMethods()) {
				if (m.getName().startsWith("get_")) {
					String value = (String) m.invoke(res);
					assertNotNull(value, lang + " " + m.getName());
					assertFalse(value.isEmpty(), lang + " " + m.getName());
					count++;
				}
			}
		}
		// The expected total is 182 getters times two languages. Adding or removing a get_ getter
		// changes this number.
		assertEquals(2 * 182, count);
	}

	@Test
	void setLangSwitchesTheLanguage() throws Exception {
		PeigRes res = new PeigRes(loadShipped());
		res.setLang("en");
		assertEquals("Cancel", res.get_cancel());
		res.setLang("cz");
		assertEquals("Zrušit", res.get_cancel());
		// Switching back checks that the language can be changed more than once on the same
		// instance.
		res.setLang("en");
		assertEquals("Cancel", res.get_cancel());
	}
}
