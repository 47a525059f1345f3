package com.elvano.gserver.entity;

import java.util.List;

/**
 * The recommended-server answer; each entry is one server's JSON text.
 */
public class GSRespServerRecoResult {
	private int retCode;
	private List<String> data;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
