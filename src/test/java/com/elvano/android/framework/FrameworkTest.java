/*
 * Exercises the game-server SDK's role store and HTTPS client under Robolectric. setUp clears the
 * store's private static singleton, so each test gets a store built on its own context. The role
 * tests save, merge, query, mark and delete rows. The HTTP test starts a local server, registers
 * one game server and waits for the typed answer. tearDown stops the server after every test,
 * including those that never started it.
 */
package com.elvano.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSRespServerResult;
import com.elvano.gserver.utils.Constant;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSHttpsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GameServer;
import standin.StandInServer;
import testutil.Wait;

/** The framework's store and HTTP client as the game-server SDK uses them. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	private Context context;
	private GSDBUtil db;
	/**
	 * Filled by the HTTP callback: the result and then the thread it ran on, or the error alone.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// the SDK keeps one store per process; each test gets its own
		Field instance = GSDBUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		db = GSDBUtil.getInstance(context);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/**
	 * Every role shares game g1, op op1 and user u1, so queries on those three see all of them
	 * unless a test changes one.
	 */
	private static GSDBRole role(String serverId, String roleId, String name, int level, int vip, long loginTime) {
		GSDBRole r = new GSDBRole();
		r.setGameId("g1");
		r.setOpId("op1");
		r.setUserId("u1");
		r.setServerId(serverId);
		r.setRoleId(roleId);
		r.setRoleName(name);
		r.setRoleLevel(level);
		r.setRoleVip(vip);
		r.setLoginTime(loginTime);
		return r;
	}

	@Test
	public void roleIsSavedMergedWithLevelAndVipOnlyRisingAndDeleted() {
		db.saveOrUpdate(role("s1", "r1", "Ann", 30, 5, 100), false);
		// The merge keeps level 30 over 28 and login time 100 over 90, takes the higher vip 6 and
		// the new name Bob, and leaves one row for s1/r1.
		db.saveOrUpdate(role("s1", "r1", "Bob", 28, 6, 90), true);

		List<GSDBRole> all = db.queryAllData("g1", "op1", "u1", false);
		assertEquals(1, all.size());
		GSDBRole stored = all.get(0);
		assertEquals(30, stored.getRoleLevel());
		assertEquals(6, stored.getRoleVip());
		assertEquals("Bob", stored.getRoleName());
		assertEquals(100, stored.getLoginTime());
		assertTrue(stored.isLegal());

		// Only the server and role ids are set; deleting the last row makes queryAllData return
		// null rather than an empty list.
		db.deleteRole(role("s1", "r1", null, 0, 0, 0));
		assertNull(db.queryAllData("g1", "op1", "u1", false));
	}

	@Test
	public void rolesAreFoundByTheCallersWhereNewestLoginFirst() {
		db.saveOrUpdate(Arrays.asList(role("s1", "r1", "A", 1, 0, 100), role("s2", "r2", "B", 1, 0, 300),
				role("s3", "r3", "C", 1, 0, 200)));
		GSDBRole otherOp = role("s4", "r4", "D", 1, 0, 400);
		otherOp.setOpId("op2");
		db.saveOrUpdate(otherOp, false);

		// Newest login comes first: r2 at 300, r3 at 200, r1 at 100. Passing true also lets in r4
		// of op2, whose 400 puts it ahead.
		assertEquals(Arrays.asList("r2", "r3", "r1"), roleIds(db.queryAllData("g1", "op1", "u1", false)));
		assertEquals(Arrays.asList("r4", "r2", "r3", "r1"), roleIds(db.queryAllData("g1", "op1", "u1", true)));
		// booleans: is_legal = true, up = false
		assertNull(db.queryLegalData("g1", "op1", "u1", false));
		// The server info JSON for s2 marks one role legal, and the returned list holds that one
		// role.
		assertEquals(1, db.updateLegal("g1", "op1", "u1", "{\"server_id\":\"s2\"}").size());
		assertEquals(Arrays.asList("r2"), roleIds(db.queryLegalData("g1", "op1", "u1", false)));
		assertEquals("{\"server_id\":\"s2\"}", db.queryLegalData("g1", "op1", "u1", false).get(0).getServerInfo());
		// Three roles wait for update under g1/op1; r4 is left out because its op is op2.
		assertEquals(3, db.queryUpdateData("g1", "op1").size());
		// Marking r1 as updated takes it off the list, leaving r2 and r3 in login order.
		db.saveUpdated(role("s1", "r1", null, 0, 0, 0), true);
		assertEquals(Arrays.asList("r2", "r3"), roleIds(db.queryUpdateData("g1", "op1")));
	}

	private static List<String> roleIds(List<GSDBRole> roles) {
		List<String> ids = new ArrayList<String>();
		for (GSDBRole r : roles) {
			ids.add(r.getRoleId());
		}
		return ids;
	}

	@Test
	public void postReachesTheServerAndItsJsonAnswerArrivesTypedOnTheMainThread() throws Exception {
		StandInServer.start();
		Constant.initBaseUrl("0");
		// One server is registered for game fw-game, so the answer's total count is 1.
		GameServer.addServer("fw-game", "{\"server_id\":\"7\",\"server_name\":\"Seven\",\"op_sid\":\"x\"}");
		// The JSON array argument names op_sid, and the returned server object is checked for that
		// field below.
		GSHttpsUtil.getInstance().queryServers("fw-game", "op1", "", 0, 0, "", "[\"op_sid\"]",
				new GSHttpsUtil.HServerBack() {
					@Override
					public void onSuccess(GSRespServerResult result) {
						got.add(result);
						got.add(Thread.currentThread());
					}

					@Override
					public void onFailure(Exception error, String msg) {
						got.add(error);
					}
				});
		// Waits for either callback; on failure, got holds only the error and the cast below
		// fails.
		Wait.until(() -> !got.isEmpty());
		GSRespServerResult result = (GSRespServerResult) got.get(0);
		// The success callback must have run on the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), got.get(1));
		assertEquals(0, result.getRetCode());
		assertEquals(1, result.getData().getTotalCount());
		// the gzip answer was unpacked and the server object kept as its JSON text
		com.alibaba.fastjson.JSONObject server = com.alibaba.fastjson.JSON.parseObject(result.getData().getList().get(0));
		assertEquals("Seven", server.getString("server_name"));
		assertEquals("x", server.getString("op_sid"));
	}
}
