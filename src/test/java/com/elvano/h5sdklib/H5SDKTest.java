/*
 * Plays both sides of the H5 view: the game calls the H5SDK singleton, and the page is played by
 * calling the Java object the view exposes to JavaScript under the name h5sdk. Answers to the page
 * are read back as the last script the WebView evaluated. Page requests for pictures, photos,
 * recording and sharing first start PermissionActivity for a result; answerPermission runs that
 * activity and passes its result to the game's activity, after which the view starts a picture app
 * that answerPicture answers. tearDown resets the singleton and the static Config flags because
 * both outlive each test.
 */
package com.elvano.h5sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvano.h5sdklib.WebActivity.DialogView;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.h5sdklib.WebActivity.PermissionActivity;
import com.elvano.h5sdklib.utils.Config;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The in-game page as the game drives it through H5SDK, with the game's activity as host. */
@RunWith(RobolectricTestRunner.class)
public class H5SDKTest {
    /**
     * Shared by every test; tearDown resets what a test leaves in it.
     */
    private final H5SDK sdk = H5SDK.getInstance();
    /**
     * Collects what the game's callbacks receive, plus "closed" from the close listener.
     */
    private final List<String> got = new ArrayList<>();
    private ActivityController<AppActivity> game;
    private AppActivity act;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        act = game.get();
    }

    @After
    public void tearDown() {
        // The listener is cleared before closing, so this close reaches no listener.
        sdk.viewCloseListener(null);
        sdk.closeView();
        sdk.clickTime = 0;
        // openInitsShareSdkFoundByName checks this flag, so it is cleared after every test.
        Config.isShareSDKInit = false;
    }

    private static Map<String, String> player(boolean withMobKey) {
        Map<String, String> m = new HashMap<>();
        m.put("ticket", "tk1");
        m.put("roleId", "r7");
        m.put("roleName", "Hero One");
        // Only the key pair varies; the page URL is expected to carry the fixed ticket and
        // roleName.
        if (withMobKey) {
            m.put("mobAppKey", "k");
            m.put("mobAppSecret", "s");
        }
        return m;
    }

    private WebView open() {
        sdk.open(player(false), "https://page.example/h5?x=1", act);
        // The view is the latest dialog, and its WebView is the first child of the dialog's
        // content frame.
        Dialog d = ShadowDialog.getLatestDialog();
        return (WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static DialogView.JsBridge page(WebView web) {
        // The object registered on the view as h5sdk; calling its methods acts as the page's
        // JavaScript calling into Java.
        return (DialogView.JsBridge) shadowOf(web).getJavascriptInterface("h5sdk");
    }

    private static String lastJs(WebView web) {
        // Null when the view has evaluated no script, which
        // refusedPermissionsShowToastAndStartNothing relies on.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Plays the permission step the page's request started and hands its answer to the game's activity. */
    private void answerPermission(int requestCode, boolean granted) {
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        // The view's request must target PermissionActivity with the code for that page action.
        assertEquals(PermissionActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(requestCode, req.requestCode);
        // Built from the same intent, the step sees the permissions it was asked for, and every
        // one of them gets the same answer.
        PermissionActivity step = Robolectric.buildActivity(PermissionActivity.class, req.intent).setup().get();
        String[] asked = shadowOf(step).getLastRequestedPermission().requestedPermissions;
        int[] answer = new int[asked.length];
        Arrays.fill(answer, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        step.onRequestPermissionsResult(req.requestCode, asked, answer);
        // The step ends itself once answered.
        assertTrue(step.isFinishing());
        shadowOf(step).getNextStartedActivityForResult(); // the system's permission dialog
        // The step's result code and intent reach the game's activity as the result of the
        // original request, which is how the view learns the answer.
        shadowOf(act).receiveResult(req.intent, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    /** Answers the picture app the view started with the given result. */
    private Intent answerPicture(Intent result) {
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        // 1431 is the request code for every picture app the view starts.
        assertEquals(1431, req.requestCode);
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, result);
        return req.intent;
    }

    @Test
    public void openLoadsPageWithPlayerDataOnceAndRefusesEmptyUrl() {
        // An empty URL only shows a toast, and no view is marked showing.
        sdk.open(player(true), "", act);
        assertEquals("链接不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(Config.isMainViewShowing);

        WebView web = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Config.isMainViewShowing);
        // The page's own query is kept and the player's ticket and roleName are added;
        // getQueryParameter decodes the space in Hero One.
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("page.example", loaded.getHost());
        assertEquals("1", loaded.getQueryParameter("x"));
        assertEquals("tk1", loaded.getQueryParameter("ticket"));
        assertEquals("Hero One", loaded.getQueryParameter("roleName"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A second open while the view shows reuses the same dialog instead of building another.
        sdk.open(player(false), "https://other.example/", act);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void payFromPageReachesGameAndOrderIdReachesPage() {
        WebView web = open();
        page(web).pay("{\"money\":6}");
        assertTrue(got.isEmpty()); // no pay callback set yet
        sdk.payProtocol(got::add);
        // got ends with one entry, so the pay made before the callback was set is not delivered
        // later.
        page(web).pay("{\"money\":6}");
        assertEquals(List.of("{\"money\":6}"), got);

        // The order id reaches the page as a quoted string argument to getOrderIdSuccess.
        sdk.getOrderIdSuccess("order-42");
        assertEquals("getOrderIdSuccess(\"order-42\")", lastJs(web));
    }

    @Test
    public void protocolGoesBothWays() {
        WebView web = open();
        sdk.commonProtocol(got::add);
        page(web).protocol("{\"cmd\":\"rank\"}");
        assertEquals(List.of("{\"cmd\":\"rank\"}"), got);

        sdk.commonProtocolCallback("{\"rank\":3}");
        // The JSON argument is wrapped in quotes with its inner quotes backslash-escaped.
        assertEquals("commonProtocolCallback(\"{\\\"rank\\\":3}\")", lastJs(web));
    }

    @Test
    public void closeFromGameAndFromPageTellsCloseListener() {
        sdk.viewCloseListener(() -> got.add("closed"));
        WebView web = open();
        // Closing from the game hides the dialog, clears isMainViewShowing and calls the listener
        // once.
        sdk.closeView();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Config.isMainViewShowing);
        assertEquals(1, got.size());

        web = open(); // can open again once closed
        assertTrue(Config.isMainViewShowing);
        // Closing from the page does the same, bringing the listener's count to two.
        page(web).close();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Config.isMainViewShowing);
        assertEquals(2, got.size());
    }

    @Test
    public void pickedPictureGoesBackToPageAfterPermission() {
        WebView web = open();
        page(web).pickImage();
        // 5916 is the code for the page's picture request; once granted, the picture app starts
        // with ACTION_PICK.
        answerPermission(5916, true);
        Uri picture = Uri.parse("content://gallery.example/pictures/9");
        shadowOf(act.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream("PIC".getBytes()));
        Intent pick = answerPicture(new Intent().setData(picture));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The three bytes registered for the URI come back base64-encoded inside a JPEG data URL,
        // its slash escaped in the script.
        assertEquals("imageCallback(\"data:image\\/jpeg;base64,UElD\")", lastJs(web));
    }

    @Test
    public void headPhotoComesBackSquare() throws Exception {
        WebView web = open();
        // cropImage asks with code 5196 and then opens the camera.
        page(web).cropImage();
        answerPermission(5196, true);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Intent take = answerPicture(new Intent().putExtra("data", photo));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        String js = lastJs(web);
        // The encoded image sits between "base64," (7 characters) and the closing quote and
        // parenthesis (2 characters).
        String b64 = js.substring(js.indexOf("base64,") + 7, js.length() - 2);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.decode(b64, Base64.DEFAULT)));
        // A 40x30 photo comes back 30x30, squared to its shorter side.
        assertEquals(30, img.getWidth());
        assertEquals(30, img.getHeight());
    }

    @Test
    public void refusedPermissionsShowToastAndStartNothing() {
        WebView web = open();
        // Each page action has its own request code: 5916 pick, 5918 photo, 5198 record; each
        // refusal shows that action's toast.
        page(web).pickImage();
        answerPermission(5916, false);
        assertEquals("缺少SD卡权限", ShadowToast.getTextOfLatestToast());
        page(web).takePhoto();
        answerPermission(5918, false);
        assertEquals("缺少SD卡或者相机权限", ShadowToast.getTextOfLatestToast());
        page(web).record();
        answerPermission(5198, false);
        assertEquals("缺少录音权限", ShadowToast.getTextOfLatestToast());
        // No request with the picture code follows the permission steps, and no script reached the
        // page.
        ShadowActivity.IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        assertTrue(next == null || next.requestCode != 1431); // no picture app
        assertNull(lastJs(web));
    }

    @Test
    public void shareFromPageAnswersPageAfterPermissionEvenIfRefused() {
        WebView web = open();
        // Sharing asks with 5917; when granted, the page gets code 1 with "share complete".
        page(web).share("{\"platform\":\"Wechat\",\"text\":\"come play\"}");
        answerPermission(5917, true);
        assertEquals("shareCallback(\"{\\\"code\\\":1,\\\"msg\\\":\\\"share complete\\\"}\")", lastJs(web));

        page(web).share("{\"platform\":\"QZone\",\"shareType\":4}");
        // When refused, a toast warns that sharing will fail, and the page still gets code 0 with
        // "share error".
        answerPermission(5917, false);
        assertEquals("缺少SD卡权限，微信分享会失败", ShadowToast.getTextOfLatestToast());
        assertEquals("shareCallback(\"{\\\"code\\\":0,\\\"msg\\\":\\\"share error\\\"}\")", lastJs(web));
    }

    @Test
    public void gamePauseAndResumeReachThePage() {
        WebView web = open();
        // Pausing and resuming the game's activity is passed on to the WebView.
        game.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        game.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }

    @Test
    public void openInitsShareSdkFoundByName() {
        open(); // no mob key: the 2.x entry ShareSDK.initSDK
        assertTrue(Config.isShareSDKInit);
        // The view is closed first because open on a showing view builds nothing new, and the flag
        // is cleared so the second open has to set it again.
        sdk.closeView();
        Config.isShareSDKInit = false;
        sdk.open(player(true), "https://page.example/", act); // key and secret: MobSDK.init
        assertTrue(Config.isShareSDKInit);
    }
}
