/*
 * Plain holder for the speech server's answer, filled through its setters; toString prints all
 * three fields for logging.
 */
package com.elvano.imsdk.speech.http;

/**
 * 语音服务器的返回：{"code":"00","fileId":"...","content":"..."}
 * code 00成功，10已上传但识别失败
 */
public class SHttpResponse {

	/**
	 * Kept as text because the codes are the two-character strings "00" and "10".
	 */
	private String code;
	private String fileId;
	private String content;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "SHttpResponse [code=" + code + ", fileId=" + fileId + ", content=" + content + "]";
	}
}
