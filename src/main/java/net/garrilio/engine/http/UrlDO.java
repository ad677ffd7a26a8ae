package net.garrilio.engine.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * One request to send through HttpDO: the URL, the method type ("get" or "post") and the form
 * parameters in the order they are to be sent.
 */
public class UrlDO {
	private String url;
	private String type;
	private LinkedHashMap<String, String> paraMap;

	public UrlDO(String url, String type, LinkedHashMap<String, String> paraMap) {
		this.url = url;
		this.type = type;
		this.paraMap = paraMap;
	}

	/**
	 * "post" gives an HttpPost with the parameters form-encoded in its body, "get" an HttpGet with
	 * them in the query, both in UTF-8; any other type gives null.
	 */
	public HttpRequestBase getRequest() throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (paraMap != null) {
			for (Map.Entry<String, String> entry : paraMap.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		if ("post".equalsIgnoreCase(type)) {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
			return post;
		}
		if ("get".equalsIgnoreCase(type)) {
			String query = URLEncodedUtils.format(params, Consts.UTF_8);
			return new HttpGet(query.length() == 0 ? url : url + (url.indexOf('?') == -1 ? "?" : "&") + query);
		}
		return null;
	}
}
