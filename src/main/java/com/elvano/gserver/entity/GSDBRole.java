/*
 * One stored role row, mapped field by field to columns of gs_role through Column and Id. It holds
 * the role values GSGameRole carries and a modify time GSGameRole lacks. It adds a device id, a
 * server info text and four boolean flags. The accessors read and write fields directly with no
 * checks, so null key parts are stored as given.
 */
package com.elvano.gserver.entity;

import com.elvano.android.framework.db.annotation.Column;
import com.elvano.android.framework.db.annotation.Id;
import com.elvano.android.framework.db.annotation.Table;

/**
 * A stored role (DbUtils table). A role is keyed by g_id, u_id, s_id, r_id and o_id; legal means
 * its server is open to the user, created that it was made on this device and not yet listed by
 * the server, updated that the server has the latest values.
 */
@Table(name = "gs_role")
public class GSDBRole {
	/**
	 * An int key, so the database assigns it on save and 0 marks a row not stored yet; it is
	 * separate from the five columns that identify a role.
	 */
	@Id(column = "id")
	private int id;
	@Column(column = "g_id")
	private String gameId;
	@Column(column = "o_id")
	private String opId;
	@Column(column = "u_id")
	private String userId;
	@Column(column = "s_id")
	private String serverId;
	@Column(column = "r_id")
	private String roleId;
	@Column(column = "r_name")
	private String roleName;
	/**
	 * Level and VIP level are ints, 0 when never set.
	 */
	@Column(column = "r_level")
	private int roleLevel;
	@Column(column = "r_vip")
	private int roleVip;
	@Column(column = "ext")
	private String extend;
	@Column(column = "c_t")
	private long createTime;
	/**
	 * modify_time has no counterpart in GSGameRole, so it is kept only here.
	 */
	@Column(column = "m_t")
	private long modifyTime;
	@Column(column = "l_t")
	private long loginTime;
	@Column(column = "d_id")
	private String deviceId;
	/**
	 * These booleans sit in columns; a WhereBuilder term on is_mix, is_legal, is_new or up binds
	 * true as "1" and false as "0".
	 */
	@Column(column = "is_mix")
	private boolean mix;
	@Column(column = "is_legal")
	private boolean legal;
	@Column(column = "is_new")
	private boolean created;
	@Column(column = "up")
	private boolean updated;
	/**
	 * Free text stored as given, like ext.
	 */
	@Column(column = "s_info")
	private String serverInfo;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getRoleVip() {
		return roleVip;
	}

	public void setRoleVip(int roleVip) {
		this.roleVip = roleVip;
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

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMix(boolean mix) {
		this.mix = mix;
	}

	public boolean isLegal() {
		return legal;
	}

	public void setLegal(boolean legal) {
		this.legal = legal;
	}

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public String getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}
}
