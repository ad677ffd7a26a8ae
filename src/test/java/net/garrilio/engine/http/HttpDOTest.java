/*
 * Tests HttpDO against a local JDK server whose handler answers by path. /login sets a cookie,
 * /none replies 204 with no body, /page.html and /img.png serve a page and its image, and /gbk
 * serves GBK bytes. Any other path echoes the method, URI, request body and selected headers, and
 * each test reads that echo to check what HttpDO sent.
 */
package net.garrilio.engine.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

class HttpDOTest {
	/**
	 * Served for /img.png and compared byte for byte with the downloaded file, so any change in
	 * transit fails the test.
	 */
	static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
	static HttpServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		server = LocalServer.start(ex -> {
			String path = ex.getRequestURI().getPath();
			Headers h = ex.getRequestHeaders();
			if (path.equals("/login")) {
				// /login only adds the header and still falls through to the echo reply below.
				ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
			}
			if (path.equals("/none")) {
				// A length of -1 tells HttpServer there is no body, and the test expects an empty
				// result body for it.
				ex.sendResponseHeaders(204, -1);
				ex.close();
				return;
			}
			byte[] body;
			if (path.equals("/page.html")) {
				body = "<html><body><p>logo</p><img id=\"logo\" src=\"img.png\"/></body></html>".getBytes("UTF-8");
			} else if (path.equals("/img.png")) {
				body = IMAGE;
			} else if (path.equals("/gbk")) {
				body = "中文".getBytes("GBK");
			} else {
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				InputStream is = ex.getRequestBody();
				for (int c; (c = is.read()) != -1;) in.write(c);
				// The echo reads "METHOD URI BODY ua=... extra=... off=... cookie=...". getFirst
				// gives null for an absent header, so off=null shows the header was not sent.
				body = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + in.toString("UTF-8")
						+ " ua=" + h.getFirst("User-Agent") + " extra=" + h.getFirst("X-Extra")
						+ " off=" + h.getFirst("X-Off") + " cookie=" + h.getFirst("Cookie")).getBytes("UTF-8");
			}
			LocalServer.reply(ex, body);
		});
		base = LocalServer.base(server);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void excuteUrlSendsParametersAndHeaders() throws Exception {
		HttpDO http = new HttpDO();
		http.headerMap.put("X-Extra", "yes");
		http.headerMap.put("X-Off", " ");
		LinkedHashMap<String, String> para = new LinkedHashMap<String, String>();
		para.put("b", "x y");
		para.put("a", "广");
		// The LinkedHashMap keeps b before a. UTF-8 form encoding turns the space into + and the
		// Chinese character into its percent-escaped bytes.
		String sent = "b=x+y&a=%E5%B9%BF";

		HttpDO.HttpResult post = http.excuteUrl(new UrlDO(base + "/echo", "POST", para));
		assertEquals("HTTP/1.1 200 OK", post.getStatusLine());
		// X-Off has a blank value and is expected to be left out. No cookie has been stored yet,
		// so cookie=null.
		assertEquals("POST /echo " + sent + " ua=" + http.DEFAULT_AGENT + " extra=yes off=null cookie=null",
				post.getResultBody());

		HttpDO.HttpResult get = http.excuteUrl(base + "/echo?q=1", "get", para);
		// For get, the parameters join the existing ?q=1 with & and the body is empty, which
		// leaves two spaces before ua=. The default agent is only checked by its prefix.
		assertTrue(get.getResultBody().startsWith("GET /echo?q=1&" + sent + "  ua=Mozilla/4.0"), get.getResultBody());

		// A type other than get or post gives null, as UrlDO.getRequest returns null for it.
		assertNull(http.excuteUrl(base + "/echo", "put", para));

		// A null parameter map is allowed and sends no query.
		HttpDO.HttpResult none = http.excuteUrl(base + "/none", "get", null);
		assertEquals("HTTP/1.1 204 No Content", none.getStatusLine());
		assertEquals("", none.getResultBody());
	}

	@Test
	void excuteGetMethodDecodesWithTheGivenEncoding() throws Exception {
		assertEquals("中文", new HttpDO().excuteGetMethod(new HttpGet(base + "/gbk"), "GBK"));
	}

	@Test
	void downImageSavesTheImageThatTheXPathNames(@TempDir Path dir) throws Exception {
		File file = dir.resolve("logo.png").toFile();
		// The page's src is the relative img.png, which the test expects to be fetched from the
		// same server and written to the given file.
		HttpDO.DownImageResult result = new HttpDO().downImage(base, "/page.html", "//img[@id='logo']/@src", file.getPath());
		assertArrayEquals(IMAGE, Files.readAllBytes(file.toPath()));
		assertEquals("logo", result.getHtmlUtil().getOneNodeText("//p"));
		assertTrue(result.getLogInFormPageBody().contains("src=\"img.png\""));
	}

	@Test
	void cookiesAreStoredAndSentAfterTheCookieEntry() throws Exception {
		HttpDO http = new HttpDO();
		http.excuteUrl(base + "/login", "get", null);
		assertEquals("sid=abc", http.getCookiesString());
		assertEquals("abc", http.getCookiesValue("sid"));
		assertNull(http.getCookiesValue("none"));

		BasicClientCookie cookie = new BasicClientCookie("k", "v");
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		http.addCookies(Collections.<org.apache.http.cookie.Cookie>singletonList(cookie));
		assertEquals(2, http.getCookies().size());
		assertEquals("v", http.getCookiesMap().get("k"));

		http.headerMap.put("Cookie", "lang=en");
		String body = http.excuteUrl(base + "/echo", "get", null).getResultBody();
		// An explicit Cookie header is expected first, then "; " and the stored cookies.
		assertTrue(body.endsWith("cookie=lang=en; " + http.getCookiesString()), body);
	}
}
