/*
 * Tests HtmlUtil on a small table page: parsing from each kind of source, summing numbers found by
 * XPath, text and element lookups, and the static regex helpers.
 */
package net.garrilio.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.avalon.framework.configuration.ConfigurationException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlUtilTest {
	/**
	 * The n cells hold 1,234.5 and -6, the m cell 2, and the x cell the non-numeric n/a.
	 */
	static final String HTML = "<html><body><table id='t'>"
			+ "<tr><td class='n'>1,234.5</td><td class='m'>2</td></tr>"
			+ "<tr><td class='n'>-6</td><td class='x'>n/a</td></tr></table>"
			+ "<a href='/next'>Next</a></body></html>";

	@Test
	void parsesEachKindOfSource(@TempDir File dir) throws Exception {
		File file = new File(dir, "page.html");
		Files.write(file.toPath(), HTML.getBytes(StandardCharsets.UTF_8));
		// A String, File, URL, InputStream and Reader holding the same page must each find the
		// link text Next.
		Object[] sources = {HTML, file, file.toURI().toURL(),
				new ByteArrayInputStream(HTML.getBytes(StandardCharsets.UTF_8)), new StringReader(HTML)};
		for (Object source : sources) {
			assertEquals("Next", new HtmlUtil(source).getOneNodeText("//a"), source.getClass().getName());
		}
		Files.write(file.toPath(), "<html><body><a>中文</a></body></html>".getBytes("GBK"));
		assertEquals("中文", new HtmlUtil(file, "GBK").getOneNodeText("//a"));
		// A source of any other type, or null, gives ConfigurationException.
		assertThrows(ConfigurationException.class, () -> new HtmlUtil(Integer.valueOf(1)));
		assertThrows(ConfigurationException.class, () -> new HtmlUtil(null));
		assertEquals(4, new HtmlUtil(HTML).convertToXml().getElementsByTagName("td").getLength());
	}

	@Test
	void numbersAreSummedByXPath() throws Exception {
		HtmlUtil html = new HtmlUtil(HTML);
		// 1234.5 + -6 = 1228.5, with the comma stripped before parsing.
		assertEquals(1228.5, html.getValueByXPath("//td[@class='n']"), 1e-9);
		// An XPath matching nothing sums to 0.
		assertEquals(0.0, html.getValueByXPath("//td[@class='none']"), 0.0);
		// A matched cell that is not a number throws rather than being skipped.
		assertThrows(ConfigurationException.class, () -> html.getValueByXPath("//td[@class='x']"));
		HashMap<String, String> m_hsColXpath = new HashMap<String, String>();
		m_hsColXpath.put("n", "//td[@class='n']");
		m_hsColXpath.put("m", "//td[@class='m']");
		HashMap<String, Double> values = html.getHsValue(m_hsColXpath);
		assertEquals(2, values.size());
		assertEquals(1228.5, values.get("n"), 1e-9);
		assertEquals(2.0, values.get("m"), 0.0);
	}

	@Test
	void textAndElementLookups() throws Exception {
		HtmlUtil html = new HtmlUtil(HTML);
		assertEquals("/next", html.getOneAttValue("//a/@href"));
		assertEquals("", html.getOneAttValue("//img/@src"));
		// Text at "/" joins every text node with no separator.
		assertEquals("1,234.52-6n/aNext", html.getOneNodeText("/"));
		assertEquals(Arrays.asList("1,234.5", "-6"), html.getNodeTextList("//td[@class='n']"));
		assertTrue(html.getNodeTextList("//img").isEmpty());
		assertEquals(4, html.getElementsByName("td", true).length);
		assertEquals(2, html.getElementsListByName("tr", true).size());
		// No match gives null here, not an empty list.
		assertNull(html.getElementsListByName("img", true));
		assertTrue(html.hasContent());
		assertTrue(html.hasChildren());
		// A body holding only text counts as having no content.
		assertFalse(new HtmlUtil("<html><body>only text</body></html>").hasContent());
	}

	@Test
	void regexHelpers() {
		String text = "id=12, id=345, none";
		assertTrue(HtmlUtil.getMatcher(text, "id=(\\d+)").find());
		assertEquals("id=12", HtmlUtil.getMatcherGroup(text, "id=\\d+"));
		// No match gives an empty string.
		assertEquals("", HtmlUtil.getMatcherGroup(text, "x\\d"));
		assertEquals(Arrays.asList("12", "345"), HtmlUtil.getMatcherGroups(text, "\\d+"));
		assertEquals(Arrays.asList("12", "345"), HtmlUtil.getListByRegex(text, "\\d+"));
		assertEquals(Collections.emptyList(), HtmlUtil.getListByRegex(text, "x\\d"));
		assertEquals(15, HtmlUtil.firstFindIndex(text, "none"));
		// No match gives 0, the same as a match at the start.
		assertEquals(0, HtmlUtil.firstFindIndex(text, "x\\d"));
	}
}
