/*
 * Wraps one DbUtils database holding two kinds of rows: game roles keyed by game, user, server,
 * role and operator ids, and cached server-list results keyed by an MD5 tag. Role writers look a
 * row up by those five ids, then insert or modify it. saveOrUpdate merges so that the stored level
 * and VIP only rise and the modify and login times only move forward. clearRoles, updateLegal,
 * saveUpdated and the query methods work with the legal, created and updated flags. Database
 * exceptions are printed and swallowed, so failures show only as null returns or unchanged rows.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.DbUtils;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.db.sqlite.WhereBuilder;
import com.elvano.android.framework.exception.DbException;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSDBServerResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GSDBUtil {
	/**
	 * Process-wide instance, created on the first getInstance call.
	 */
	private static GSDBUtil instance;
	private DbUtils mDbUtils;

	private GSDBUtil() {
	}

	/**
	 * Synchronized so that concurrent first calls share one instance and one DbUtils. The database
	 * is opened once, on the application context and under Constant.DB_NAME; contexts passed to
	 * later calls are ignored.
	 */
	public static synchronized GSDBUtil getInstance(Context context) {
		if (instance == null)
			instance = new GSDBUtil();
		if (instance.mDbUtils == null)
			instance.mDbUtils = DbUtils.create(context.getApplicationContext(),
					Constant.DB_NAME);
		return instance;
	}

	/**
	 * Stores each role with isLegal false, which never demotes an existing legal row, because
	 * saveOrUpdate changes the flag only while it is false.
	 */
	public void saveOrUpdate(List<GSDBRole> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				saveOrUpdate(list.get(i), false);
			}
		}
	}

	/**
	 * Rows missing any of the five key ids are silently dropped. A new row is saved with the given
	 * legal flag; an existing row is merged field by field so its stored level and VIP never go
	 * down.
	 */
	public void saveOrUpdate(GSDBRole data, boolean isLegal) {
		if (TextUtils.isEmpty(data.getGameId())
				|| TextUtils.isEmpty(data.getUserId())
				|| TextUtils.isEmpty(data.getServerId())
				|| TextUtils.isEmpty(data.getRoleId())
				|| TextUtils.isEmpty(data.getOpId())) {
			return;
		}
		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", data.getGameId());
		b.and("u_id", "=", data.getUserId());
		b.and("s_id", "=", data.getServerId());
		b.and("r_id", "=", data.getRoleId());
		b.and("o_id", "=", data.getOpId());
		GSDBRole dbData = null;
		try {
			// A failed lookup also leaves dbData null, so an exception here falls through to
			// inserting the incoming object.
			dbData = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
		} catch (DbException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dbData == null) {
			try {
				data.setLegal(isLegal);// 设置合法
				mDbUtils.saveOrUpdate(data);
			} catch (DbException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {// 存在就更新，不存在就添加
			// The legal flag can move from false to the given value, but once true it is never
			// cleared here.
			if (!dbData.isLegal()) {
				dbData.setLegal(isLegal);// 设置合法
			}
			
			// Computed before the two setters below overwrite the stored level and VIP; comparing
			// afterwards would always give false.
			boolean raised = data.getRoleLevel() > dbData.getRoleLevel() || data.getRoleVip() > dbData.getRoleVip();
			if (data.getRoleLevel() > dbData.getRoleLevel()) {
				dbData.setRoleLevel(data.getRoleLevel());// 设置等级
			}
			if (data.getRoleVip() > dbData.getRoleVip()) {
				dbData.setRoleVip(data.getRoleVip());// 设置VIP等级
			}
			// The incoming name wins when the incoming level and VIP both match the stored maxima,
			// or when either of them was raised above. Example: stored 30/5, incoming 28/6 raises
			// VIP to 6 and takes the new name.
			if (!TextUtils.isEmpty(data.getRoleName())
					&& data.getRoleLevel() >= dbData.getRoleLevel()
					&& data.getRoleVip() >= dbData.getRoleVip()) {
				dbData.setRoleName(data.getRoleName());// 设置名字
			}
			if (!TextUtils.isEmpty(data.getRoleName()) && raised) {
				dbData.setRoleName(data.getRoleName());// 设置名字
			}
			// Times only move forward: incoming 500 against stored 700 gives -200, so 700 stays.
			if (data.getModifyTime() - dbData.getModifyTime() > 0) {
				dbData.setModifyTime(data.getModifyTime());// 设置修改时间
			}
			if (data.getLoginTime() - dbData.getLoginTime() > 0) {
				dbData.setLoginTime(data.getLoginTime());// 设置登录时间
			}
			// An empty extend keeps the stored value, so callers can't clear it through this
			// method.
			if (!TextUtils.isEmpty(data.getExtend())) {
				dbData.setExtend(data.getExtend());// 设置其它信息
			}
			try {
				mDbUtils.saveOrUpdate(dbData);
			} catch (DbException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 删除单条数据
	public void deleteRole(GSDBRole data) {
		// Same key checks and five-id lookup as saveOrUpdate; nothing is deleted when the role
		// isn't found.
		if (TextUtils.isEmpty(data.getGameId())
				|| TextUtils.isEmpty(data.getUserId())
				|| TextUtils.isEmpty(data.getServerId())
				|| TextUtils.isEmpty(data.getRoleId())
				|| TextUtils.isEmpty(data.getOpId())) {
			return;
		}
		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", data.getGameId());
		b.and("u_id", "=", data.getUserId());
		b.and("s_id", "=", data.getServerId());
		b.and("r_id", "=", data.getRoleId());
		b.and("o_id", "=", data.getOpId());
		GSDBRole dbData = null;
		try {
			dbData = mDbUtils.findFirst(Selector.from(GSDBRole.class).where(b));
		} catch (DbException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dbData != null) {
			try {
				mDbUtils.delete(dbData);
			} catch (DbException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 删除不在给定列表中且非新建的数据
	public void clearRoles(String gameId, String opId, String userId,
			boolean isMix, List<GSDBRole> datas) {
		// Deletes each stored role of this user that has no five-id match in datas, except rows
		// flagged as created. A null datas counts as empty, so every non-created row of the user
		// goes. With isMix true the query spans all operator ids.
		List<GSDBRole> list = queryAllData(gameId, opId, userId, isMix);
		if (list != null && list.size() > 0) {
			if (datas == null) {
				datas = new ArrayList<GSDBRole>();
			}
			int countI = list.size();
			int countJ = datas.size();
			for (int i = 0; i < countI; i++) {
				GSDBRole data = list.get(i);
				boolean found = false;
				for (int j = 0; j < countJ; j++) {
					if (sameRole(data, datas.get(j))) {
						found = true;
						break;
					}
				}
				if (!found && !data.isCreated()) {
					Log.e("result", "delete:" + data.getServerId() + ","
							+ data.getRoleId());
					deleteRole(data);
				}
			}
		}
	}

	private boolean sameRole(GSDBRole role1, GSDBRole role2) {
		return role1.getGameId().equals(role2.getGameId())
				&& role1.getOpId().equals(role2.getOpId())
				&& role1.getUserId().equals(role2.getUserId())
				&& role1.getServerId().equals(role2.getServerId())
				&& role1.getRoleId().equals(role2.getRoleId());
	}

	// 更新合法数据
	public List<GSDBRole> updateLegal(String gameId, String opId,
			String userId, String loginStr) {
		// A loginStr that isn't JSON or lacks server_id leaves serverId empty, and the check below
		// then returns null.
		String serverId = "";
		try {
			JSONObject object = new JSONObject(loginStr);
			serverId = object.getString("server_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(gameId)) {
			return null;
		}
		if (TextUtils.isEmpty(opId)) {
			return null;
		}
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		if (TextUtils.isEmpty(serverId)) {
			return null;
		}
		// There is no role id in this filter: every role of the user on that server is marked
		// legal and given loginStr as its server info, then written back in one saveOrUpdateAll.
		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", gameId);
		b.and("u_id", "=", userId);
		b.and("s_id", "=", serverId);
		b.and("o_id", "=", opId);
		List<GSDBRole> list = null;
		try {
			list = mDbUtils.findAll(Selector.from(GSDBRole.class).where(b));
			if (list == null || list.isEmpty()) {
				return null;
			}
			for (GSDBRole role : list) {
				role.setLegal(true);
				role.setServerInfo(loginStr);
			}
			mDbUtils.saveOrUpdateAll(list);
			return list;
		} catch (DbException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 更新登录时间
	public void saveLoginTime(String gameId, String opId, String userId,
			String serverId, String roleId, long loginTime) {
		if (TextUtils.isEmpty(gameId)) {
			return;
		}
		if (TextUtils.isEmpty(opId)) {
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		if (TextUtils.isEmpty(serverId)) {
			return;
		}
		if (TextUtils.isEmpty(roleId)) {
			return;
		}
		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", gameId);
		b.and("u_id", "=", userId);
		b.and("s_id", "=", serverId);
		b.and("r_id", "=", roleId);
		b.and("o_id", "=", opId);
		try {
			GSDBRole dbData = mDbUtils.findFirst(Selector.from(GSDBRole.class)
					.where(b));
			if (dbData != null) {
				// Unlike saveOrUpdate, this overwrites the login time even with an older value.
				dbData.setLoginTime(loginTime);
				mDbUtils.saveOrUpdate(dbData);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveUpdated(List<GSDBRole> list, boolean updated) {
		if (list != null && list.size() > 0) {
			int count = list.size();
			for (int i = 0; i < count; i++) {
				saveUpdated(list.get(i), updated);
			}
		}
	}

	public void saveUpdated(GSDBRole data, boolean updated) {
		if (TextUtils.isEmpty(data.getGameId())
				|| TextUtils.isEmpty(data.getUserId())
				|| TextUtils.isEmpty(data.getServerId())
				|| TextUtils.isEmpty(data.getRoleId())
				|| TextUtils.isEmpty(data.getOpId())) {
			return;
		}
		WhereBuilder b = WhereBuilder.b();
		b.and("g_id", "=", data.getGameId());
		b.and("u_id", "=", data.getUserId());
		b.and("s_id", "=", data.getServerId());
		b.and("r_id", "=", data.getRoleId());
		b.and("o_id", "=", data.getOpId());
		try {
			GSDBRole dbData = mDbUtils.findFirst(Selector.from(GSDBRole.class)
					.where(b));
			if (dbData != null) {
				// Clearing created makes the row deletable by clearRoles once it is absent from
				// the list passed there.
				dbData.setUpdated(updated);
				dbData.setCreated(false);
				mDbUtils.saveOrUpdate(dbData);
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询数据
	public List<GSDBRole> queryAllData(String gameId, String opId,
			String userId, boolean isMix) {
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("g_id", "=", gameId);
			b.and("u_id", "=", userId);
			// In mixed mode, rows from every operator id of the user are returned.
			if (!isMix) {// 不是混合模式
				b.and("o_id", "=", opId);
			}
			return mDbUtils.findAll(Selector.from(GSDBRole.class).where(b)
					.orderBy("l_t", true));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<GSDBRole> queryLegalData(String gameId, String opId,
			String userId, boolean isMix) {
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("g_id", "=", gameId);
			b.and("u_id", "=", userId);
			// Same filter as queryAllData plus is_legal, so roles never marked legal by
			// updateLegal or a legal saveOrUpdate are left out.
			b.and("is_legal", "=", true);
			if (!isMix) {
				b.and("o_id", "=", opId);
			}
			return mDbUtils.findAll(Selector.from(GSDBRole.class).where(b)
					.orderBy("l_t", true));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<GSDBRole> queryUpdateData(String gameId, String opId) {
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("g_id", "=", gameId);
			b.and("o_id", "=", opId);
			// There is no user filter: this returns rows of every user for this game and operator
			// whose up column is false.
			b.and("up", "=", false);
			return mDbUtils.findAll(Selector.from(GSDBRole.class).where(b));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 存储查询服务列表的数据
	 * @param data
	 */
	public void saveOrUpdateServerResult(GSDBServerResult data,Context context){
		try {
			mDbUtils.saveOrUpdate(data);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询query_md5的值
	 */
	public GSDBServerResult queryServerResult(String md5){
		// Takes the MD5 that CacheUtils builds from the query parameters; null covers both a miss
		// and a database error.
		try {
			WhereBuilder b = WhereBuilder.b();
			b.and("query_md5", "=", md5);
			return mDbUtils.findFirst(Selector.from(GSDBServerResult.class).where(b));
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
