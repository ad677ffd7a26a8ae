/*
 * Tests FileParse's key-value and list readers, its writers and its in-place line edits on UTF-8
 * files in a JUnit temp directory.
 */
package net.garrilio.engine.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileParseTest {
	@TempDir
	Path dir;

	String write(String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}

	@Test
	void readersKeepTheFirstKeyAndSkipBlankLines() throws Exception {
		// Expected: the first a=1 wins over a=9, the blank line is skipped, b=2=3 keeps only 2,
		// and c= gives an empty value.
		HashMap<String, String> kv = FileParse.getFileKVMap(write("kv.txt", "a=1\n\nb=2=3\na=9\nc=\nd.e=广\n"), "=");
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("a", "1");
		expected.put("b", "2");
		expected.put("c", "");
		expected.put("d.e", "广");
		assertEquals(expected, kv);

		// Keys are the text before the first '.' and values the whole line. x.1 wins over x.2 and
		// the blank line is skipped, giving 2 entries.
		HashMap<String, String> map = FileParse.getFileMap(write("map.txt", "x.1\n  \nx.2\ny.3\n"), ".");
		assertEquals(2, map.size());
		assertEquals("x.1", map.get("x"));
		assertEquals("y.3", map.get("y"));

		String path = write("csv.txt", "k,1,2\n\nk,3\nm\n");
		assertEquals("k,1,2", FileParse.getFileMap(path).get("k"));
		// The default split is ",". Blank lines are dropped, but both k lines stay in the list.
		assertEquals(Arrays.asList(Arrays.asList("k", "1", "2"), Arrays.asList("k", "3"), Arrays.asList("m")),
				FileParse.getFileList(path));
	}

	@Test
	void writersAndGetBytesFromFile() throws Exception {
		String path = dir.resolve("w.txt").toString();
		assertTrue(FileParse.writeFile(path, "one"));
		// A second write replaces the first, and a line separator follows the text.
		assertTrue(FileParse.writeFile(path, "two"));
		assertEquals("two" + System.lineSeparator(), new String(FileParse.getBytesFromFile(new File(path)), "UTF-8"));

		byte[] bytes = {0, 1, (byte) 0xff};
		File file = FileParse.writeByteArrayToFile(dir.resolve("b.bin").toString(), bytes);
		assertArrayEquals(bytes, FileParse.getBytesFromFile(file));
		// Overwriting with a shorter array must leave only the new byte.
		FileParse.writeByteArrayToFile(file, new byte[] {7});
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(file.toPath()));
		assertNull(FileParse.getBytesFromFile(null));
	}

	@Test
	void editsInPlaceKeepTheOtherLines() throws Exception {
		String n = System.lineSeparator();
		String path = write("append.txt", "a\nK=1\nb\nK=2\n");
		// Only the first line with K is replaced and the second K=2 is kept. The trailing newline
		// is expected to be lost.
		FileParse.appendTxtByStr(path, "K", "K=new");
		assertEquals("a" + n + "K=new" + n + "b" + n + "K=2", read(path));

		path = write("literal.txt", "first abc line\nsecond line\nthird a.c\n");
		// The File overload treats a.c literally, so abc is untouched. The String overload below
		// treats it as a regex and ends the file with \n.
		FileParse.replaceTxtFile(new File(path), "a.c", "XYZ");
		assertEquals("first abc line" + n + "second line" + n + "third XYZ" + n, read(path));

		path = write("regex.txt", "x abc y");
		FileParse.replaceTxtFile(path, "a.c", "Z");
		assertEquals("x Z y\n", read(path));
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
