package com.elvano.gserver.utils;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSResqRole;

/**
 * Turns roles between the game's form, the stored form and the server's form. The last flag of the
 * *2Data methods is "updated": true when the server already has the role's values.
 */
public class GSConvert {

	public static GSGameRole data2GameRole(GSDBRole data) {
		GSGameRole role = new GSGameRole();
		role.setGameId(data.getGameId());
		role.setOpId(data.getOpId());
		role.setUserId(data.getUserId());
		role.setServerId(data.getServerId());
		role.setRoleId(data.getRoleId());
		role.setRoleName(data.getRoleName());
		role.setRoleLevel(data.getRoleLevel());
		role.setRoleVip(data.getRoleVip());
		role.setExtend(data.getExtend());
		role.setRoleCreateTime(data.getCreateTime());
		role.setLoginTime(data.getLoginTime());
		role.setServerInfo(data.getServerInfo());
		return role;
	}

	public static GSDBRole reqRole2Data(String gameId, String opId, String userId, String deviceId,
			boolean isMix, GSResqRole resp, boolean updated) {
		GSDBRole data = new GSDBRole();
		data.setGameId(gameId);
		data.setOpId(opId);
		data.setUserId(userId);
		data.setServerId(resp.getServerId());
		data.setRoleId(resp.getRoleId());
		data.setRoleName(resp.getRoleName());
		data.setRoleLevel(resp.getGrade());
		data.setRoleVip(resp.getVipGrade());
		data.setExtend(resp.getExtend());
		data.setCreateTime(resp.getCreateTime());
		data.setModifyTime(resp.getModifyTime());
		data.setLoginTime(resp.getLoginTime());
		data.setDeviceId(deviceId);
		data.setMix(isMix);
		data.setUpdated(updated);
		return data;
	}

	/**
	 * @param time seconds: the role's modify time, and its create time when the role has none
	 */
	public static GSDBRole gameRole2Data(GSGameRole role, long time, String deviceId, boolean isMix,
			boolean updated) {
		GSDBRole data = new GSDBRole();
		data.setGameId(role.getGameId());
		data.setOpId(role.getOpId());
		data.setUserId(role.getUserId());
		data.setServerId(role.getServerId());
		data.setRoleId(role.getRoleId());
		data.setRoleName(role.getRoleName());
		data.setRoleLevel(role.getRoleLevel());
		data.setRoleVip(role.getRoleVip());
		data.setExtend(role.getExtend());
		data.setCreateTime(role.getRoleCreateTime() > 0 ? role.getRoleCreateTime() : time);
		data.setModifyTime(time);
		data.setLoginTime(role.getLoginTime());
		data.setDeviceId(deviceId);
		data.setMix(isMix);
		data.setUpdated(updated);
		return data;
	}
}
