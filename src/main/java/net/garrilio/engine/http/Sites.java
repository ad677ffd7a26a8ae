package net.garrilio.engine.http;

import java.net.URL;
import java.util.HashMap;

import net.garrilio.engine.util.HtmlUtil;

/**
 * The sites whose pages are scored, by site ID; callers fill the map.
 */
public class Sites {
	public HashMap<String, Site> m_hsSite = new HashMap<String, Site>();

	/**
	 * Throws when the site or its page is unknown.
	 */
	public Site.Page getPageById(String siteID, String pageID) throws Exception {
		Site site = m_hsSite.get(siteID);
		Site.Page page = site == null ? null : site.m_hsPage.get(pageID);
		if (page == null) {
			throw new Exception("The page siteID = " + siteID + " pageID = " + pageID + " is not found !");
		}
		return page;
	}

	public static class Site {
		public HashMap<String, Page> m_hsPage = new HashMap<String, Page>();

		/**
		 * One page, fetched from url and scored by the formula named formulaID.
		 */
		public static class Page {
			public String formulaID;
			public URL url;

			public Page(String formulaID, URL url) {
				this.formulaID = formulaID;
				this.url = url;
			}

			public double getPageResult(Formulas formulas) throws Exception {
				Formulas.Formula formula = formulas.getFormulas().get(formulaID);
				HashMap<String, Double> hsValues = new HtmlUtil(url).getHsValue(formula.m_hsColXpath);
				return formula.calculate(hsValues);
			}
		}
	}
}
