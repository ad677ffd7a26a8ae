/*
 * Evaluates page formulas for configured sites, using the Sites and Formulas objects injected
 * through the setters before any call. validate checks that every page's formulaID exists in the
 * formula map. getOnePageValue loads page "1" of each site with HtmlUtil, pulls values by the
 * formula's column XPaths and runs the formula; getPageResult evaluates one chosen page through
 * Page.getPageResult.
 */
package net.garrilio.engine.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.garrilio.engine.util.HtmlUtil;

public class HttpEngine{
	private Sites sites;
	private Formulas formulas;
	
	public double getOnePageValue() throws Exception{
		HashMap<String, Sites.Site> m_hsSite = sites.m_hsSite;
		Iterator<Map.Entry<String, Sites.Site>> it = m_hsSite.entrySet().iterator();
		// Overwritten on each site, so only the last site's value is returned, and HashMap
		// iteration order decides which site that is; with no sites the result is 0.
		double result = 0;
		while(it.hasNext()){
			
			Map.Entry<String, Sites.Site> entry = it.next();
			Sites.Site s = entry.getValue();
			
			HashMap<String, Sites.Site.Page> m_hsPage = s.m_hsPage;
			// Only the page keyed "1" of each site is evaluated.
			Sites.Site.Page p = m_hsPage.get("1");
			String formulaID = p.formulaID;
			Formulas.Formula m_oFormula = formulas.getFormulas().get(formulaID);
			HtmlUtil m_oHtmlUtil = new HtmlUtil(p.url);
			HashMap<String, Double> hsValues = m_oHtmlUtil.getHsValue(m_oFormula.m_hsColXpath);
			result = m_oFormula.calculate(hsValues);
			System.out.println("result = "+result);
		}
		return result;
		
	}
	public HashMap<String, Formulas.Formula> getFormulaMap(){
		return formulas.getFormulas();
	}
	
	/**
	 * Calculates the result of one page of a site.
	 * 
	 * @param siteID
	 * @param pageID
	 * @return the page result
	 */
	public double getPageResult(String siteID,String pageID) throws Exception{
		// Page lookup is left to Sites.getPageById, and the page computes its own result from the
		// whole Formulas set.
		Sites.Site.Page page = sites.getPageById(siteID, pageID);
		return page.getPageResult(formulas);
	}
	
	/**
	 * 验证 formulaID是否存在！！
	 */
	public void validate() throws Exception {
		// Missing configuration or an empty site map ends validation quietly instead of failing.
		if(formulas==null || sites==null || formulas.getFormulas()==null || sites.m_hsSite==null || sites.m_hsSite.size() <= 0)
			return;
		
		HashMap<String, Sites.Site> m_hsSite = sites.m_hsSite;
		Iterator<Map.Entry<String, Sites.Site>> it = m_hsSite.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, Sites.Site> entry = it.next();
			Sites.Site s = entry.getValue();
			HashMap<String, Sites.Site.Page> m_hsPage = s.m_hsPage;
			Iterator<Map.Entry<String, Sites.Site.Page>> page_it = m_hsPage.entrySet().iterator();
			while(page_it.hasNext()){
				Map.Entry<String, Sites.Site.Page> page_entry = page_it.next();
				Sites.Site.Page p = page_entry.getValue();
				String formula = p.formulaID;
				// The first page whose formulaID is not a key of the formula map stops validation
				// with an exception.
				if(formulas.getFormulas().containsKey(formula))
					continue;
				throw new Exception("The formula ID = " + formula + " is not Exit in System !");
			}
		}
		
	}
	public Formulas getFormulas() {return formulas;}
	public void setFormulas(Formulas formulas) {this.formulas = formulas;}
	public Sites getSites() {return sites;}
	public void setSites(Sites sites) {this.sites = sites;}
}
