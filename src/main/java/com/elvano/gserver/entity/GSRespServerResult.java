package com.elvano.gserver.entity;

/**
 * The server-list answer: retCode 0 with one page of servers.
 */
public class GSRespServerResult {
	private int retCode;
	private GSRespServerItem data;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public GSRespServerItem getData() {
		return data;
	}

	public void setData(GSRespServerItem data) {
		this.data = data;
	}
}
