/*
 * Tests MultipleLanguage's message lookup and session languages. Its state is static, so the path,
 * the loaded messages and the sessions persist across both tests.
 */
package net.garrilio.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultipleLanguageTest {
	@Test
	void messagesComeFromTheLoadedFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("cn.txt");
		Files.write(file, "guangdong=广东\n".getBytes(StandardCharsets.UTF_8));
		MultipleLanguage.putPath(MultipleLanguage.CN, file.toString());
		MultipleLanguage.putPath("fr", file.toString());
		// putPath is expected to ignore a language other than the known constants.
		assertFalse(MultipleLanguage.pathMap.containsKey("fr"));
		MultipleLanguage.load();
		assertEquals("广东", MultipleLanguage.getMessage(MultipleLanguage.CN, "guangdong"));
		// A missing key returns the key itself.
		assertEquals("missing", MultipleLanguage.getMessage(MultipleLanguage.CN, "missing"));
		// A language never loaded also returns the key.
		assertEquals("guangdong", MultipleLanguage.getMessage("fr", "guangdong"));
	}

	@Test
	void sessionLanguagesLastUntilRemoved() {
		MultipleLanguage.addSessionLanguage("s1", MultipleLanguage.EN);
		assertEquals(MultipleLanguage.EN, MultipleLanguage.getLoginLanguage("s1"));
		MultipleLanguage.removeSessionLanguage("s1");
		assertNull(MultipleLanguage.getLoginLanguage("s1"));
	}
}
