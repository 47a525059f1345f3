package com.elvano.android.framework.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Body fields, files and headers of one request. With a file the body is sent as
 * multipart/form-data, otherwise as a url-encoded form.
 */
public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final List<String[]> headers = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	/**
	 * The fields as a query string ("?a=1&b=2"), for logging after the URL.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : bodyParams) {
			sb.append(sb.length() == 0 ? "?" : "&").append(p[0]).append('=').append(p[1]);
		}
		for (Map.Entry<String, File> f : fileParams.entrySet()) {
			sb.append(sb.length() == 0 ? "?" : "&").append(f.getKey()).append('=').append(f.getValue().getName());
		}
		return sb.toString();
	}
}
