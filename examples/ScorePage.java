/*
 * Reads a URL, an arithmetic expression and COLUMN=XPATH pairs from the arguments, registers one
 * formula and one site page that uses it, and prints that page's score from an HttpEngine.
 */
import java.net.URL;
import java.util.HashMap;

import net.garrilio.engine.http.Formulas;
import net.garrilio.engine.http.HttpEngine;
import net.garrilio.engine.http.Sites;

/**
 * Scores one page: java -cp CLASSPATH examples/ScorePage.java URL EXPRESSION COLUMN=XPATH...
 */
public class ScorePage {
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: ScorePage URL EXPRESSION COLUMN=XPATH...");
			System.exit(2);
		}
		HashMap<String, String> m_hsColXpath = new HashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			// Each column argument must contain '=': without it, eq is -1 and substring(0, -1)
			// throws. The split is at the first '=', so n=//td[@a='b'] gives column n and XPath
			// //td[@a='b'].
			m_hsColXpath.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Formulas formulas = new Formulas();
		// The ID "formula" must match the formulaID given to the page below, or validate rejects
		// the setup.
		formulas.getFormulas().put("formula", new Formulas.Formula(args[1], m_hsColXpath));
		Sites.Site site = new Sites.Site();
		site.m_hsPage.put("1", new Sites.Site.Page("formula", new URL(args[0])));
		Sites sites = new Sites();
		sites.m_hsSite.put("site", site);

		HttpEngine engine = new HttpEngine();
		engine.setFormulas(formulas);
		engine.setSites(sites);
		engine.validate();
		System.out.println(engine.getPageResult("site", "1"));
	}
}
