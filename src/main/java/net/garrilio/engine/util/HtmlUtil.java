/*
 * Parses HTML from a URL, file, stream, reader or string with HtmlCleaner into a TagNode when the
 * object is built, then answers queries on that tree: elements by name, XPath text and attribute
 * reads, sums of numeric node text, a body check and conversion to a W3C DOM. The static regex
 * helpers compile a pattern on each call and return the first match, all matches or the first
 * match position, without using any instance. The cleaner's properties object is kept so that
 * convertToXml can adjust serialization after parsing.
 */
package net.garrilio.engine.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.avalon.framework.configuration.ConfigurationException;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.w3c.dom.Document;

public class HtmlUtil {

	/**
	 * The page is parsed in the constructor, so a charset set here decodes nothing: pass it to
	 * HtmlUtil(Object, String).
	 */
	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	private String charSet;
	private final TagNode tagNode;
	/**
	 * The same properties object the cleaner parsed with; changing it after construction affects
	 * only later serialization in convertToXml.
	 */
	private final CleanerProperties props;

	public TagNode getTagNode() {
		return tagNode;
	}

	public HtmlUtil(Object obj) throws Exception {
		this(obj, null);
	}

	/**
	 * As HtmlUtil(Object), decoding a URL, File or InputStream with charSet; null or blank keeps
	 * HtmlCleaner's default.
	 */
	public HtmlUtil(Object obj, String charSet) throws Exception {
		this.charSet = charSet;
		HtmlCleaner cleaner = new HtmlCleaner();
		props = cleaner.getProperties();
		// The runtime type picks the cleaner overload: a String is parsed as HTML markup, not as a
		// path, a Reader ignores charSet, and null or any other type throws
		// ConfigurationException.
		if (obj instanceof URL) {
			tagNode = Tools.isNull(charSet) ? cleaner.clean((URL)obj)
					: cleaner.clean((URL)obj, charSet);
		} else if (obj instanceof String) {
			tagNode = cleaner.clean(obj.toString());
		}

		else if (obj instanceof File) {
			tagNode = Tools.isNull(charSet) ? cleaner.clean((File)obj)
					: cleaner.clean((File)obj, charSet);
		}

		else if (obj instanceof InputStream) {
			tagNode = Tools.isNull(charSet) ? cleaner.clean((InputStream)obj)
					: cleaner.clean((InputStream) obj, charSet);
		}

		else if (obj instanceof Reader) {
			tagNode = cleaner.clean((Reader) obj);
		} else {
			throw new ConfigurationException(
					"HtmlUtil construct parameter " + obj + " is invalid !");
		}
	}

	/**
	 * Sets the XML output options on the shared props, so they stay set for later calls, and then
	 * builds the DOM with XML escaping turned on by the second DomSerializer argument.
	 */
	public Document convertToXml() throws ParserConfigurationException {
		props.setUseCdataForScriptAndStyle(true);
		props.setRecognizeUnicodeChars(true);
		props.setUseEmptyElementTags(true);
		props.setAdvancedXmlEscape(true);
		props.setTranslateSpecialEntities(true);
		props.setBooleanAttributeValues("empty");
		return new DomSerializer(props, true).createDOM(tagNode);
	}

	public Object[] getElementsByName(String name, boolean isRecursive) {
		
		return tagNode.getElementsByName(name, isRecursive);
	}

	/**
	 * Returns null, not an empty list, when nothing matches; a non-empty result is a fixed-size
	 * list view of the array.
	 */
	public List getElementsListByName(String name,
			boolean isRecursive){
		Object[] ns   = getElementsByName(name, isRecursive);
		return ns!=null&&ns.length>0?Arrays.asList(ns):null;
	}
	
	/**
	 * Sums the text of each node the XPath selects once commas are removed: nodes "1,234.5" and
	 * "-6" give 1228.5, and no match gives 0.0. Text that is not wholly a signed integer or
	 * decimal, even with surrounding spaces, throws ConfigurationException, and each match is cast
	 * to TagNode.
	 */
	public double getValueByXPath(String xPath) throws Exception {

		Object[] ns = tagNode.evaluateXPath(xPath);
		double result = 0.0;
		if (ns.length > 0) {
			for (int i = 0; i < ns.length; i++) {
				String strValue = ((TagNode) ns[i]).getText().toString()
						.replace(",", "");
				System.out.println("strValue = " + strValue);
				if (strValue.matches("-?[0-9]+\\.[0-9]+")) {
					result = result + Double.parseDouble(strValue);
				} else if (strValue.matches("-?[0-9]+")) {
					// Integers beyond int range throw NumberFormatException from parseInt.
					result = result + Integer.parseInt(strValue);
				} else {
					throw new ConfigurationException(strValue
							+ " is not DOUBLE value, please check it !");
				}
			}
			return result;
		}
		return result;
	}
	public boolean hasChildren() {
		return tagNode.hasChildren();
	}
	/**
	 * The pattern is compiled on every call, so an invalid pattern throws PatternSyntaxException
	 * here for each static helper that uses this method.
	 */
	public static Matcher getMatcher(String mcStr,
			String pattern) {
		// 由正则表达式建立一个模式
		Pattern p = Pattern.compile(pattern);
		// 对mcStr应用模式p，建立一个匹配对象
		Matcher m = p.matcher(mcStr);

		return m;
	}

	/**
	 * Returns "" when nothing matches, which looks the same as a match of empty text.
	 */
	public static String getMatcherGroup(String eachResult, String pattern) {
		Matcher m = getMatcher(eachResult, pattern);
		if (m.find()) {
			return m.group();
		}
		return "";
	}

	/**
	 * Collects each successive non-overlapping match in order; getListByRegex returns the same
	 * sequence.
	 */
	public static ArrayList<String> getMatcherGroups(String eachResult,
			String pattern) {
		ArrayList<String> arr = new ArrayList<String>();
		Matcher matcher = getMatcher(eachResult, pattern);
		boolean result = matcher.find();
		while (result) {
			arr.add(matcher.group());
			result = matcher.find();
		}
		return arr;
	}

	/**
	 * 测试输入的regex首次匹配的位置
	 */
	public static int firstFindIndex(String eachResult, String pattern) {
		Matcher m = getMatcher(eachResult, pattern);
		return firstFindIndex(m);
	}

	/**
	 * Advances m by one find, so a second call on the same matcher reports the next match; returns
	 * 0 both when nothing matches and when the match starts at index 0.
	 */
	public static int firstFindIndex(Matcher m) {
		boolean result = m.find();
		if (result)
			return m.start();
		else
			return 0;
	}

	public static List<String> getListByRegex(String sourceStr,
			String patternStr) {
		Matcher m = HtmlUtil.getMatcher(sourceStr,
				patternStr);
		List<String> list = new ArrayList<String>();
		while (m.find()) {
			String srcStr = m.group();
			list.add(srcStr);
		}
		return list;
	}

	/**
	 * True only when the first body element has at least one child element; a body holding only
	 * text, or a missing body, gives false.
	 */
	public boolean hasContent() throws XPatherException {
		boolean flag = false;
		Object body[] = tagNode.evaluateXPath("//body");
		if (body != null && body.length > 0) {
			List bodyContents = ((TagNode) body[0]).getChildTagList();
			if (bodyContents != null && bodyContents.size() > 0) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Maps each column name to getValueByXPath of its XPath; one failing XPath aborts the whole
	 * call, and a null or empty map gives an empty result.
	 */
	public HashMap<String, Double> getHsValue(
			HashMap<String, String> m_hsColXpath)
			throws Exception {
		HashMap<String, Double> hsValues = new HashMap<String, Double>();
		if (m_hsColXpath != null && m_hsColXpath.size() > 0) {

			for (Iterator<Map.Entry<String, String>> iterator = m_hsColXpath
					.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				String strCol = entry.getKey();
				String strXPath = entry.getValue();
				double value = getValueByXPath(strXPath);
				System.out.println("strCol = " + strCol + " value = " + value);
				hsValues.put(strCol, value);
			}
			return hsValues;
		}
		return hsValues;
	}

	public String getOneAttValue(String xPath) throws XPatherException{
		Object[] ns = getTagNode().evaluateXPath(xPath);
		if(ns!=null&&ns.length>0){
			return ns[0].toString();
		}
		return "";
	}
	public String getOneNodeText(String xPath) throws XPatherException{
		// "/" is answered with the text of the whole tree, without evaluating any XPath.
		if(xPath.equals("/")){
			return getTagNode().getText().toString();
		}
		Object[] ns = getTagNode().evaluateXPath(xPath);
		if(ns!=null&&ns.length>0){
			return ((TagNode)ns[0]).getText().toString();
		}
		return "";
	}
	/**
	 * Adds one text entry per matched node in the order evaluateXPath returns them; returns an
	 * empty list when there is no match.
	 */
	public List<String> getNodeTextList(String xPath) throws XPatherException{
		List<String> list = new ArrayList<String>();
		Object[] ns = getTagNode().evaluateXPath(xPath);
		if(ns!=null&&ns.length>0){
			for (Object n : ns) {
				list.add(((TagNode)n).getText().toString());
			}
			
			return list;
		}
		return list;
	}
	private static String url = "http://www.sbobet.com/hometop.aspx?ip=&p=";
	private static File file = new File("d:/aa.xml");
	public static void main(String args[]){
	}
	/**
	 * Fetches the page at url, cleans it, and prints its title, the sources of images with an
	 * onload attribute, the fifth table cells and paragraph text found by fixed XPaths.
	 */
	public static void htmlCleanner() throws MalformedURLException, IOException, XPatherException {
		HtmlCleaner cleaner = new HtmlCleaner();
		TagNode node;
		node = cleaner.clean(new URL(url));
		Object[] ns = node.getElementsByName("title", true);
		
			if(ns.length>0)
				System.out.println("title="+((TagNode) ns[0]).getText());
			ns = node.evaluateXPath("//img[@onload]/@src");
			if(ns.length>0)
				for(int i=0;i<ns.length;i++)
				System.out.println("img="+ns[i].toString());
			
			ns = node.evaluateXPath("//tr/td[5]");
			if(ns.length>0)
				for(int i=0;i<ns.length;i++){
					System.out.println("--balance="+((TagNode) ns[i]).getText());
				}
				
			Object[] ps = node.evaluateXPath("//div[@class=\"blkContainerSblkCon\"]/p");
			for(int i=0;i<ps.length;i++){
				String in = cleaner.getInnerHtml((TagNode) ps[i]);
				System.out.println("<p>"+in+"</p>");
				System.out.println(((TagNode) ps[0]).getText());
				if(ps.length>0)
					System.out.println("title="+((TagNode) ps[0]).getText());
				ns = node.evaluateXPath("//*[@class='Frame-Row3-01-C']/table[2]/tbody/tr/td/a");
				ns = node.evaluateXPath("//div[@class='d_1']//li");
				for (Object obj : ns) {
					TagNode n = (TagNode) obj;
					System.out.println("	text="+n.getText());
				}
				System.out.println("a:");
				ns =  node.getElementsByAttValue("name", "my_href", true, true);
				for (Object obj : ns) {
					TagNode element = (TagNode) obj;
				}
			}
	}
}
