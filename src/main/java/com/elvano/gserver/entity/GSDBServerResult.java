package com.elvano.gserver.entity;

import com.elvano.android.framework.db.annotation.Column;
import com.elvano.android.framework.db.annotation.Id;
import com.elvano.android.framework.db.annotation.Table;

/**
 * A cached server-list answer (DbUtils table), one row per query_md5: result is the Base64 JSON
 * answer, resultTime the save time in milliseconds.
 */
@Table(name = "gs_server_result")
public class GSDBServerResult {
	@Id(column = "query_md5")
	private String tag;
	@Column(column = "result")
	private String result;
	@Column(column = "result_time")
	private long resultTime;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public long getResultTime() {
		return resultTime;
	}

	public void setResultTime(long resultTime) {
		this.resultTime = resultTime;
	}
}
