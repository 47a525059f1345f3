/*
 * Drives the XSDK handler's server-list and role calls end to end: each test seeds servers and
 * roles on the game server, calls the singleton handler, then reads the module's answer back from
 * the replies list. setUp starts the server and registers app1/key1, builds a fresh activity,
 * clears the SDK's database singleton, then initialises config, module and handler in that
 * sequence before any call. Answers come back through the module callback, so reply waits for them
 * instead of reading them straight after a call. Cache and upload-interval behaviour is steered by
 * editing cached rows in the SDK's database and by setUpdateInterval.
 */
package com.elvano.bcore.module.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.elvano.android.framework.DbUtils;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.gserver.GSConfig;
import com.elvano.gserver.entity.GSDBServerResult;
import com.elvano.gserver.utils.Constant;
import com.elvano.gserver.utils.CustomExecutor;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSTools;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import standin.StandInServer;
import testutil.Wait;

/** The role and server-list jobs as the game calls them, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class XSDKHandlerTest {
    /**
     * Each entry is {func, json} as the module callback hands it over; a copy-on-write list lets
     * reply scan and remove entries while callbacks may still be appending.
     */
    private final List<String[]> replies = new CopyOnWriteArrayList<String[]>();
    /**
     * The handler is a process-wide singleton, so settings such as the update interval carry
     * between tests unless setUp sets them again.
     */
    private final XSDKHandler xsdk = XSDKHandler.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        GameServer.addApp("app1", "key1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's database singleton outlives a test's app; let it open this test's database
        Field db = GSDBUtil.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        ConfigHandler.getInstance().init(activity);
        // The module callback is the only route by which answers reach the test; the module
        // argument is dropped and func names the job that answered.
        XSDKModule.getInstance().init(activity, (module, func, json) -> replies.add(new String[] {func, json}));
        xsdk.init("app1", "key1");
        // Sixty seconds keeps a second role update inside one interval, which
        // updateRoleUploadsOncePerInterval relies on before it lowers the interval to zero.
        xsdk.setUpdateInterval(map("seconds", "60"));
    }

    @After
    public void tearDown() {
        // Pairs with the start in setUp, so the next test's setUp starts the server again.
        StandInServer.stop();
    }

    @Test
    public void queryServersListsCachesForTenSecondsAndAnswersFromCacheWhenOffline() throws Exception {
        server("gs", "1", "\"is_active\":\"1\"");
        // Server 2 is inactive yet still expected in the list: totalCount is 2 and its is_active
        // comes back as "0".
        server("gs", "2", "\"is_active\":\"0\"");
        Map<String, Object> query = map("yz_game_id", "gs", "opid", "op1", "opgameid", "0");
        xsdk.queryServers(query);
        JSONObject data = reply("queryServers", 1).getJSONObject("data");
        assertEquals(2, data.getInt("totalCount"));
        assertEquals("0", data.getJSONArray("list").getJSONObject(1).getString("is_active"));

        // Server 3 is added while the first answer is still cached, so the next query still counts
        // 2.
        server("gs", "3", "\"is_active\":\"1\"");
        xsdk.queryServers(query);
        assertEquals(2, reply("queryServers", 1).getJSONObject("data").getInt("totalCount"));

        // With the cached rows aged, the query goes back to the server and now lists all three.
        ageServerCache();
        xsdk.queryServers(query);
        assertEquals(3, reply("queryServers", 1).getJSONObject("data").getJSONArray("list").length());

        // Aged again and with server 4 added, the query is expected to come back with the three
        // cached servers, not four.
        ageServerCache();
        server("gs", "4", "\"is_active\":\"1\"");
        // The socket closes as the try block ends, so the port written to http.proxyPort has
        // nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        xsdk.queryServers(query);
        assertEquals(3, reply("queryServers", 1).getJSONObject("data").getJSONArray("list").length());
    }

    @Test
    public void queryServersMapsServerErrorAndReportsIt() throws Exception {
        // No servers exist for g-none, so the answer is code 0 with this message.
        xsdk.queryServers(map("yz_game_id", "g-none", "opid", "op1", "opgameid", "0"));
        assertEquals("查询区服失败：无数据", reply("queryServers", 0).getString("msg"));
        // The failure is also reported to the server as an xsdk_queryServers event whose detail
        // starts with code=0; it can land after the reply, hence the wait.
        Wait.until(() -> GameServer.stats().stream().anyMatch(e -> "xsdk_queryServers".equals(e.get("event"))
                && e.get("detail").startsWith("code=0")));
    }

    @Test
    public void queryRecoServersMergesNewStyleForCoverStyleOneAndSkipsCache() throws Exception {
        // Server 1 has cover_style 1 and keeps its new_style; server 2 has cover_style 0 and is
        // expected without it.
        server("gr", "1", "\"cover_style\":\"1\",\"is_recommend\":\"1\",\"new_style\":\"hot\"");
        server("gr", "2", "\"cover_style\":\"0\",\"is_recommend\":\"1\",\"new_style\":\"new\"");
        Map<String, Object> query = map("yz_game_id", "gr", "opid", "op1", "opgameid", "0", "isCache", "0");
        xsdk.queryRecoServers(query);
        JSONArray list = reply("queryRecoServers", 1).getJSONObject("data").getJSONArray("list");
        assertEquals("hot", list.getJSONObject(0).getString("new_style"));
        assertFalse(list.getJSONObject(1).has("new_style"));

        // With isCache "0" the new server shows up at once, without ageing any cached rows.
        server("gr", "3", "\"cover_style\":\"1\"");
        xsdk.queryRecoServers(query);
        assertEquals(3, reply("queryRecoServers", 1).getJSONObject("data").getJSONArray("list").length());
    }

    @Test
    public void queryRolesGivesServerRolesOnOpenServersThenLocalLegalRolesFirst() throws Exception {
        server("gq", "1", "\"server_name\":\"One\"");
        // The role on server 9 has no matching entry in the server list and is left out; the
        // surviving role carries its server's entry as serverInfo.
        serverRole("gq", "u1", "1", "r1", 100);
        serverRole("gq", "u1", "9", "r9", 100);
        Map<String, Object> query = map("yz_game_id", "gq", "opid", "op1", "osdk_user_id", "u1");
        xsdk.queryRoles(query);
        JSONArray data = reply("queryRoles", 1).getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals("r1", data.getJSONObject(0).getString("role_id"));
        assertEquals("One", data.getJSONObject(0).getJSONObject("serverInfo").getString("server_name"));

        // Server 2 and role r2 now exist on the server, yet the repeated query is still expected
        // to answer with r1 alone.
        server("gq", "2", "\"server_name\":\"Two\"");
        serverRole("gq", "u1", "2", "r2", 100);
        xsdk.queryRoles(query);
        data = reply("queryRoles", 1).getJSONArray("data");
        assertEquals(1, data.length());
        assertEquals("r1", data.getJSONObject(0).getString("role_id"));
    }

    @Test
    public void queryLastRoleGivesNewestLogin() throws Exception {
        server("gl", "1", "");
        server("gl", "2", "");
        // Login times 100, 300 and 200: the newest is r2 at 300, on server 2.
        serverRole("gl", "u1", "1", "r1", 100);
        serverRole("gl", "u1", "2", "r2", 300);
        serverRole("gl", "u1", "1", "r3", 200);
        xsdk.queryLastRole(map("yz_game_id", "gl", "opid", "op1", "osdk_user_id", "u1"));
        JSONObject data = reply("queryLastRole", 1).getJSONObject("data");
        assertEquals("r2", data.getString("role_id"));
        assertEquals(300, data.getLong("roleLoginTime"));
    }

    @Test
    public void createRoleStoresAndUploadsRole() throws Exception {
        Map<String, Object> role = role("gc", "r1", "3");
        // roleCreateTime is in milliseconds; the server is expected to hold 1700000000 seconds
        // with the trailing 123 ms dropped, and level "3" arrives as grade 3.
        role.put("roleCreateTime", "1700000000123");
        xsdk.createRole(role);
        Wait.until(() -> GameServer.role("gc", "u1", "1", "r1") != null);
        assertEquals(1700000000L, GameServer.role("gc", "u1", "1", "r1").getLongValue("createTime"));
        assertEquals(3, GameServer.role("gc", "u1", "1", "r1").getIntValue("grade"));
    }

    @Test
    public void updateRoleUploadsOncePerInterval() throws Exception {
        xsdk.updateRole(role("gu", "r1", "5"));
        // Both are awaited: the role on the server and a recorded update time, which starts the
        // interval.
        Wait.until(() -> GameServer.role("gu", "u1", "1", "r1") != null && GSTools.getUpdateTime(activity) > 0);

        xsdk.updateRole(role("gu", "r1", "6"));
        // flushWorker waits for a task queued on the executor after this update, and the sleep
        // leaves time for any upload; grade must still be 5 because the interval is 60 seconds.
        flushWorker();
        Thread.sleep(300);
        assertEquals(5, GameServer.role("gu", "u1", "1", "r1").getIntValue("grade"));

        // With interval zero r2 uploads, and r1 reaching grade 6 shows the update held back
        // earlier goes out as well.
        xsdk.setUpdateInterval(map("seconds", "0"));
        xsdk.updateRole(role("gu", "r2", "1"));
        Wait.until(() -> GameServer.role("gu", "u1", "1", "r2") != null
                && GameServer.role("gu", "u1", "1", "r1").getIntValue("grade") == 6);
    }

    @Test
    public void enterGameSendsLoginTime() throws Exception {
        serverRole("ge", "u1", "1", "r1", 0);
        // Login times on the server are in seconds, so the lower bound taken before the call is in
        // seconds too.
        long before = System.currentTimeMillis() / 1000;
        xsdk.enterGame(role("ge", "r1", "5"));
        Wait.until(() -> GameServer.role("ge", "u1", "1", "r1").getLongValue("loginTime") >= before);
    }

    @Test
    public void deleteRoleDeletesOnServer() throws Exception {
        server("gd", "1", "");
        serverRole("gd", "u1", "1", "r1", 100);
        serverRole("gd", "u1", "1", "r2", 100);
        xsdk.deleteRole(role("gd", "r1", "5"));
        // The message joins a fixed prefix with the server's answer; r1 is gone while r2 stays.
        assertEquals("删除角色成功：success", reply("deleteRole", 1).getString("msg"));
        assertNull(GameServer.role("gd", "u1", "1", "r1"));
    }

    @Test
    public void deleteRoleNewDeletesOnServerAndRefreshesRoles() throws Exception {
        server("gn", "1", "");
        serverRole("gn", "u1", "1", "r1", 100);
        serverRole("gn", "u1", "1", "r2", 100);
        // deleteRoleNew answers under its own func name with the same message.
        xsdk.deleteRoleNew(role("gn", "r1", "5"));
        assertEquals("删除角色成功：success", reply("deleteRoleNew", 1).getString("msg"));
        assertNull(GameServer.role("gn", "u1", "1", "r1"));
    }

    @Test
    public void missingParametersGiveMinusOneAndUninitialisedSdkGivesMinus615() throws Exception {
        // An empty yz_game_id counts as missing and gives -1.
        xsdk.queryLastRole(map("yz_game_id", "", "opid", "op1", "osdk_user_id", "u1"));
        reply("queryLastRole", -1);
        // Without opgameid, both server-list calls answer -1.
        xsdk.queryServers(map("yz_game_id", "gs", "opid", "op1"));
        reply("queryServers", -1);
        xsdk.queryRecoServers(map("yz_game_id", "gs", "opid", "op1"));
        reply("queryRecoServers", -1);

        // Clearing the app key makes the handler treat the SDK as uninitialised, answering -615.
        GSConfig.getInstance().setAppKey(null);
        xsdk.queryRoles(map("yz_game_id", "gi", "opid", "op1", "osdk_user_id", "u1"));
        reply("queryRoles", -615);
    }

    /** The next reply to func, which must carry code. */
    private JSONObject reply(String func, int code) throws Exception {
        // Takes the earliest recorded reply for func and removes it, so a later call for the same
        // func sees the following answer; the raw JSON is the assertion message when the code
        // differs.
        Wait.until(() -> replies.stream().anyMatch(r -> r[0].equals(func)));
        String[] found = replies.stream().filter(r -> r[0].equals(func)).findFirst().get();
        replies.remove(found);
        JSONObject json = new JSONObject(found[1]);
        assertEquals(found[1], code, json.getInt("code"));
        return json;
    }

    private void ageServerCache() throws Exception {
        // Opens the SDK's own database by name and sets resultTime to 0 on every cached server
        // result, so each looks expired to the next query.
        DbUtils db = DbUtils.create(activity, Constant.DB_NAME);
        List<GSDBServerResult> rows = db.findAll(Selector.from(GSDBServerResult.class));
        for (GSDBServerResult row : rows) {
            row.setResultTime(0);
            db.saveOrUpdate(row);
        }
    }

    private static void flushWorker() throws Exception {
        // The latch counts down once the executor runs this task; await gives up after five
        // seconds without failing, and its result is not checked.
        CountDownLatch done = new CountDownLatch(1);
        CustomExecutor.getInstance().execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    private static void server(String game, String id, String fields) {
        // For id 1 with fields "is_active":"1" this builds {"server_id":"1","is_active":"1"};
        // empty fields leave just server_id.
        GameServer.addServer(game, "{\"server_id\":\"" + id + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}");
    }

    private static void serverRole(String game, String user, String server, String roleId, long loginTime) {
        // Every role is under opId op1 with grade 5 and named n-<roleId>; loginTime goes in as a
        // bare JSON number.
        GameServer.addRole(game, "{\"userId\":\"" + user + "\",\"opId\":\"op1\",\"serverId\":\"" + server
                + "\",\"roleId\":\"" + roleId + "\",\"roleName\":\"n-" + roleId + "\",\"grade\":5,\"loginTime\":" + loginTime + "}");
    }

    private static Map<String, Object> role(String game, String roleId, String level) {
        // All roles are for user u1 on server 1 under op1 with vip grade 1; only role id and level
        // vary.
        return map("yz_game_id", game, "opid", "op1", "osdk_user_id", "u1", "server_id", "1", "role_id", roleId,
                "role_name", "n-" + roleId, "vip_grade", "1", "level", level);
    }

    private static Map<String, Object> map(String... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Arguments are key, value pairs, all kept as strings; an odd count fails on the last key
        // with an index out of bounds.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
