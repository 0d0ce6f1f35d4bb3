package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.util.Tested;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.NameValuePair;

public class SAMLPostData {
	
	private static final Pattern hostPattern = Pattern.compile("(http://|https://){1}[^/]*");

	private String postActionUrl;
	private List<NameValuePair> params;

	/**
	 * @return the postActionUrl
	 */
	public String getPostActionUrl() {
		return postActionUrl;
	}

	/**
	 * @param postActionUrl
	 *            the postActionUrl to set
	 */
	public void setPostActionUrl(String postActionUrl) {
		this.postActionUrl = postActionUrl;
	}

	/**
	 * @return the params
	 */
	public List<NameValuePair> getParams() {
		return params;
	}

	/**
	 * @param params
	 *            the params to set
	 */
	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}
	
	@Tested
	public String getHost() {
		String ret = null;
		if (postActionUrl != null) {
			Matcher m = hostPattern.matcher(postActionUrl);
			// lookingAt, so only an http or https prefix at the start counts; a relative URL has no host.
			if (m.lookingAt()) {
				ret = m.group();
			}
		}
		return ret;
	}
	
	@Tested
	public String getActionUri() {
		String host = getHost();
		String ret = null;
		if (host != null) {
			int index = postActionUrl.indexOf(host);
			ret = postActionUrl.substring(index + host.length());
		}
		return ret;
	}

}
