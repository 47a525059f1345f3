/*
 * One role entry from the role server's answer, filled by JSON parsing into these fields.
 */
package com.elvano.gserver.entity;

/**
 * One role as the role server returns it (JSON keys as named here; times in seconds).
 */
public class GSResqRole {
	/**
	 * There are no game, op or user ids, so matching an entry to a GSDBRole needs those three key
	 * parts from another source.
	 */
	private String serverId;
	private String roleId;
	private String roleName;
	/**
	 * Both are ints, 0 when the key is missing.
	 */
	private int grade;
	private int vipGrade;
	private String extend;
	/**
	 * Three times in seconds, left 0 when the answer lacks the key.
	 */
	private long createTime;
	private long modifyTime;
	private long loginTime;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getVipGrade() {
		return vipGrade;
	}

	public void setVipGrade(int vipGrade) {
		this.vipGrade = vipGrade;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}
