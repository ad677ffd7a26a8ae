/*
 * Tests HttpEngine with one site, s1, whose page 1 is fetched from a local server and scored by
 * formula f1, stake + win * 2. The engine is static and shared by both tests, so the test that
 * adds a site removes it again.
 */
package net.garrilio.engine.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpEngineTest {
	static HttpServer server;
	static HttpEngine engine = new HttpEngine();

	@BeforeAll
	static void start() throws Exception {
		// The stake cells are 1,234.5 and 10 and the win cells are -6 and 2, so parsing must drop
		// the thousands separator.
		server = LocalServer.start(ex -> LocalServer.reply(ex, ("<table>"
				+ "<tr><td class='stake'>1,234.5</td><td class='win'>-6</td></tr>"
				+ "<tr><td class='stake'>10</td><td class='win'>2</td></tr></table>").getBytes("UTF-8")));
		HashMap<String, String> m_hsColXpath = new HashMap<String, String>();
		m_hsColXpath.put("stake", "//td[@class='stake']");
		m_hsColXpath.put("win", "//td[@class='win']");
		Formulas formulas = new Formulas();
		formulas.getFormulas().put("f1", new Formulas.Formula("stake + win * 2", m_hsColXpath));
		Sites.Site site = new Sites.Site();
		site.m_hsPage.put("1", new Sites.Site.Page("f1", new URL(LocalServer.base(server) + "/page.html")));
		Sites sites = new Sites();
		sites.m_hsSite.put("s1", site);
		engine.setFormulas(formulas);
		engine.setSites(sites);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void pagesAreScoredByTheirFormula() throws Exception {
		// stake = 1234.5 + 10, win = -6 + 2
		assertEquals(1236.5, engine.getPageResult("s1", "1"), 1e-9);
		// Checked right after getPageResult, expecting the same 1236.5.
		assertEquals(1236.5, engine.getOnePageValue(), 1e-9);
		// An unknown page throws from Sites.getPageById with both IDs in the message.
		Exception e = assertThrows(Exception.class, () -> engine.getPageResult("s1", "9"));
		assertTrue(e.getMessage().contains("s1") && e.getMessage().contains("9"));
		assertThrows(Exception.class, () -> engine.getPageResult("s9", "1"));
	}

	@Test
	void validateThrowsForAnUnknownFormulaID() throws Exception {
		engine.validate();
		assertTrue(engine.getFormulaMap().containsKey("f1"));
		Sites.Site bad = new Sites.Site();
		// validate is expected to name the unknown formula ID nope in its message.
		bad.m_hsPage.put("1", new Sites.Site.Page("nope", new URL("file:/none")));
		engine.getSites().m_hsSite.put("s2", bad);
		try {
			Exception e = assertThrows(Exception.class, engine::validate);
			assertTrue(e.getMessage().contains("nope"));
		} finally {
			// Removed in finally so the shared engine stays valid for the other test whatever the
			// order.
			engine.getSites().m_hsSite.remove("s2");
		}
	}
}
