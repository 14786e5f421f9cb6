/*
 * Mutable holder for one cache entry. The etag may be null, and the byte array is kept by
 * reference, so changing it afterwards changes the entry.
 */
package com.evnodex.android.account.ws.impl;

/**
 * One cached response: its URL, ETag and body.
 */
public class RestResponse {
	private String url;
	private String etag;
	private byte[] data;

	public RestResponse() {
	}

	public RestResponse(String url, String etag, byte[] data) {
		setUrl(url);
		setEtag(etag);
		setData(data);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
