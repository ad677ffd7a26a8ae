/*
 * Extends the Apache HttpClient client with a shared header map that is added to requests, and
 * with helpers that run a request, read its body as text and then release it. Requests built by
 * UrlDO go through excuteMethod, which appends headerMap, executes, wraps the status line and body
 * in an HttpResult, consumes the entity and aborts the request. downImage fetches a page, finds an
 * image URL in it with an HtmlUtil XPath lookup and writes the image bytes to a file. Cookie
 * helpers read and extend the client's own cookie store, which appendHeader also merges into any
 * configured Cookie header.
 */
package net.garrilio.engine.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.garrilio.engine.util.HtmlUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpDO extends DefaultHttpClient{
	private final static  Log log = LogFactory.getLog(HttpDO.class);
	public String AGENT_NAME = "User-Agent";
	public String DEFAULT_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0;  Embedded Web Browser from: http://bsalsa.com/; .NET CLR 2.0.50727; .NET CLR 3.0.04506.648; .NET CLR 3.5.21022)";
	
	/**
	 * Headers for every request sent through excuteMethod; entries with null or blank values are
	 * skipped, and only the no-argument constructor seeds a User-Agent.
	 */
	public Map<String, String> headerMap = new HashMap<String, String>();
	
	public HttpDO(){
		super();
		headerMap.put(AGENT_NAME, DEFAULT_AGENT);
		// Socket read timeout of 120000 ms, two minutes; the other constructors leave the timeout
		// to the params they are given.
		this.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 120000); 
	}
	
	/**
	 * These constructors leave headerMap empty and set no socket timeout.
	 */
	public HttpDO(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	public HttpDO(ClientConnectionManager conman) {
		super(conman);
	}

	public HttpDO(HttpParams params) {
		super(params);
	}
	/**
	 * Executes the request and returns the response body decoded with the given encoding.
	 * @param httpRequest the request to execute
	 * @param encoding e.g. "GBK" or "UTF-8"
	 * @return the response body, or "" when there is no entity
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String excuteGetMethod(HttpRequestBase httpRequest,String encoding)throws ClientProtocolException, IOException {
		// headerMap is not applied on this path, so only headers already on the request are sent;
		// the body stays "" when there is no entity.
		String html = "";
		HttpResponse response = super.execute(httpRequest);

		HttpEntity httpEntity = response.getEntity();
		if (httpEntity != null) {
			html = EntityUtils.toString(httpEntity,encoding);
		}
		// Consuming the entity before aborting lets the connection be released once the body has
		// been read.
		EntityUtils.consume(response.getEntity());
		abort(httpRequest);
		return html;
	}
	
	/**
	 * Executes the request with the configured headers; returns null for a null request.
	 * @param httpRequest the request to execute
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private HttpResult excuteMethod(HttpRequestBase httpRequest) throws ClientProtocolException,IOException {
		if (httpRequest == null) {
			return null;
		}
		// Headers are added, not replaced, so running the same request object twice would carry
		// each header twice.
		appendHeader(httpRequest);
		HttpResponse response = super.execute(httpRequest);
		HttpEntity entity = response.getEntity();
		// No encoding is passed here, so the body is decoded with the entity's own charset or the
		// library default. A response without a body, such as a 204, gives "" and no content.
		HttpResult result = new HttpResult(this,response.getStatusLine().toString(), 
				entity == null ? "" : EntityUtils.toString(entity), entity == null ? null : entity.getContent());
		EntityUtils.consume(response.getEntity());
		abort(httpRequest);
		return result;
	}

	/**
	 * Aborting the request after its body is consumed shuts down any connection still bound to it,
	 * so each request object is meant for one execution.
	 */
	private void abort(HttpRequestBase httpRequest) {
		httpRequest.abort();
	}
	
	public HttpResult excuteUrl(UrlDO urlDO) throws ClientProtocolException,IOException {
		return excuteMethod(urlDO.getRequest());
	}
	
	/**
	 * UrlDO turns the url, the type string and the ordered parameter map into the request, so
	 * parameters keep their insertion order.
	 */
	public HttpResult excuteUrl(String url,String type,LinkedHashMap<String, String> paraMap) throws Exception{
		UrlDO urlDO = new UrlDO(url,type,paraMap);
		return this.excuteMethod(urlDO.getRequest());
	}
	
	/**
	 * Pairs a page parsed for XPath lookups with the raw body text it was parsed from.
	 */
	public class DownImageResult{
		private HtmlUtil htmlUtil;
		private String logInFormPageBody;
		
		public DownImageResult(HtmlUtil h,String s){
			this.htmlUtil = h;
			this.logInFormPageBody = s;
		}
		public HtmlUtil getHtmlUtil() {return htmlUtil;}
		public void setHtmlUtil(HtmlUtil htmlUtil) {this.htmlUtil = htmlUtil;}
		public String getLogInFormPageBody() {return logInFormPageBody;}
		public void setLogInFormPageBody(String logInFormPageBody) {this.logInFormPageBody = logInFormPageBody;}
	}
	/**
	 * Always builds a "post" request with no parameters; going through excuteUrl means headerMap
	 * and the cookie merge apply.
	 */
	public DownImageResult getOneHtmlUtil(String url) throws Exception{
		UrlDO urlDO = new UrlDO(url,"post",null);
		HttpResult result = this.excuteUrl(urlDO);
		return new DownImageResult(new HtmlUtil(result.getResultBody()),result.getResultBody());
		
	}
	public DownImageResult downImage(String siteUrl,String page,String xPath,String fileUrl) throws Exception{
		
		DownImageResult downImageResult = getOneHtmlUtil(siteUrl+page);
		//---------image ----------
		File storeFile = new File(fileUrl);
		// The file is created or truncated before the image request runs, and the finally block
		// closes it whether or not the download succeeds.
		FileOutputStream output = new FileOutputStream(storeFile);
		HttpPost httpPost;
		HttpResponse imageResponse;
		try {
			String imageUrl = downImageResult.htmlUtil.getOneAttValue(xPath);
			imageUrl = siteUrl + "/"+imageUrl;
			
			httpPost  = new HttpPost(imageUrl);
			imageResponse=super.execute(httpPost);
			
			output.write(inputStreamToByte(imageResponse.getEntity().getContent()));
		} finally {
			output.close(); 
		}
		EntityUtils.consume(imageResponse.getEntity());
		abort(httpPost);
		return downImageResult;
	}
	
	/**
	 * Copies the stream one byte at a time until read returns -1, then returns the collected
	 * bytes; the input stream itself is not closed here.
	 */
	private byte[] inputStreamToByte(InputStream is) throws IOException { 
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream(); 
		int ch; 
		while ((ch = is.read()) != -1) { 
			bytestream.write(ch); 
		} 
		byte imgdata[] = bytestream.toByteArray(); 
		bytestream.close(); 
		return imgdata; 
	}

	/**
	 * True only for the redirect codes 301, 302, 303 and 307.
	 */
	private boolean shoudForword(int statuscode){
		if(statuscode ==  HttpStatus.SC_MOVED_TEMPORARILY || 
				statuscode ==HttpStatus.SC_MOVED_PERMANENTLY   ||
				statuscode ==HttpStatus.SC_SEE_OTHER  ||
				statuscode ==HttpStatus.SC_TEMPORARY_REDIRECT  )
			return true;
		else
			return false;
	}
	/**
	 * Holds the status line as text, such as "HTTP/1.1 200 OK", the decoded body, the entity
	 * stream and the client that made the call, so a caller can keep using the same session and
	 * cookies.
	 */
	public class HttpResult{
		private String statusLine;
		private String resultBody;
		private InputStream content;
		private HttpDO httpDO;

		public HttpResult(){}
		public HttpResult(HttpDO httpDO,String statusLine, String resultBody,InputStream content) {
			this.statusLine = statusLine;
			this.resultBody = resultBody;
			this.content = content;
			this.httpDO=httpDO;
		}
		public InputStream getContent() {return content;}
		public void setContent(InputStream content) {this.content = content;}

		public String getResultBody() {return resultBody;}
		public void setResultBody(String resultBody) {this.resultBody = resultBody;}

		public String getStatusLine() {return statusLine;}
		public void setStatusLine(String statusLine) {this.statusLine = statusLine;}
		public HttpDO getHttpDO() {return httpDO;}
		public void setHttpDO(HttpDO httpDO) {this.httpDO = httpDO;}
	}

	/**
	 * For each non-blank entry a header is added; a Cookie entry "a=1" with b=2 in the store
	 * becomes "a=1; b=2", and with an empty store becomes "a=1; ".
	 */
	private void appendHeader(HttpUriRequest httpUriRequest) {
		if (headerMap!=null) {
			Iterator<String> iterator = headerMap.keySet().iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				if (headerMap.get(key)==null
						|| "".equals(headerMap.get(key).trim())) continue;
				
				String value = headerMap.get(key);
				// a configured Cookie header is extended with the cookies already in the store
				if (key.equals("Cookie")) {
					 String oldCookie = this.getCookiesString();
					 value += "; " + oldCookie;
				}
				httpUriRequest.addHeader(key,value);
			}
		}
	}
	
	
	/**
	 * Empty entry point; it does nothing.
	 */
	public static void main(String[] args) {
	}

	public List<Cookie> getCookies(){
		return this.getCookieStore().getCookies();
	}
	/**
	 * Keyed by cookie name, so if two cookies share a name the one later in the store's list wins;
	 * only names are logged.
	 */
	public Map<String,String> getCookiesMap(){
		HashMap<String,String> map = new HashMap<String, String>();
		List<Cookie> cookies = this.getCookieStore().getCookies();
		log.info("session:");
		for(Cookie c : cookies){
			map.put(c.getName(), c.getValue());
			log.info(c.getName());
		}
		return map;
	}
	/**
	 * Returns the value of the first cookie with that name, or null when none matches.
	 */
	public String getCookiesValue(String name){
		Iterator<Cookie> it =this.getCookieStore().getCookies().iterator(); 
		while(it.hasNext()){
			Cookie c = it.next();
			if(c.getName().equals(name)){
				log.info("get session value:"+c.getName());
				return c.getValue();
			}
		}
		return null;
	}
	/**
	 * Each cookie is passed to the store's addCookie, so the store decides how a cookie that
	 * matches an existing one is handled.
	 */
	public void addCookies(List<Cookie> cookies){
		CookieStore cookieStore = this.getCookieStore();
		for(Cookie cookie:cookies) { 
			cookieStore.addCookie(cookie);
			log.info("add cookie:name="+cookie.getName());
		}
	}
	/**
	 * Joins cookies as "name=value" separated by "; " with no leading separator; an empty store
	 * gives "".
	 */
	public String getCookiesString(){
		List<Cookie> cookies =  this.getCookies();
		StringBuffer sb = new StringBuffer();
		int i=0;
		for(Cookie cookie:cookies){
			i++;
			if(i!=1)
				sb.append("; ");
			sb.append(cookie.getName()+"="+cookie.getValue());
		}
		return sb.toString();
	}
}
