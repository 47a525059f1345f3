/*
 * Opens a full-screen dialog whose WebView loads the page with the player's fields added as query
 * parameters, and lets the page drive the game through JsBridge. Each bridge call moves to the UI
 * thread; picture, photo, share and record requests first pass through withPermission, which
 * either runs the action at once or hands off to PermissionActivity. Pictures come back through
 * onActivityResult and sound through the second record call, and both reach the page as base64
 * data URLs via callPage, as do share outcomes and the game's replies to pay and protocol. remove
 * releases the recorder, destroys the WebView and resets the shared showing flag and H5SDK's
 * clickTime.
 */
package com.elvano.h5sdklib.WebActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvano.h5sdklib.utils.Config;
import com.elvano.h5sdklib.utils.H5SDKLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Full-screen dialog over the game's activity holding a WebView on the page. The page calls the game
 * through the JavaScript object "h5sdk" (pay, protocol, close, pickImage, takePhoto, cropImage, share,
 * record); answers reach the page's global functions getOrderIdSuccess, commonProtocolCallback,
 * imageCallback, shareCallback and recordCallback, each with one string.
 */
public class DialogView {
    /**
     * Used for the pick, camera and crop intents alike; onActivityResult never checks requestCode
     * and treats any OK result that has data as a picture.
     */
    static final int REQUEST_PICTURE = 1431;
    /**
     * READ_MEDIA_IMAGES from Android 13 (TIRAMISU) on, WRITE_EXTERNAL_STORAGE below it; asked for
     * before picture, photo and share actions.
     */
    private static final String STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Activity activity;
    private final Dialog dialog;
    private final WebView webView;
    /**
     * Stored by JsBridge.share before the permission check, so dealShare finds it whether it runs
     * at once or later.
     */
    private String shareJson;
    /**
     * Set by dealCamera (false) and dealCropImage (true) before the capture starts;
     * onActivityResult reads it only for a returned Bitmap.
     */
    private boolean cropPicture;
    /**
     * Non-null exactly while a recording runs: record() uses it as its start/stop toggle and
     * remove() releases it.
     */
    private MediaRecorder recorder;
    private File recordFile;

    public DialogView(Map<String, String> userInfo, String url, Activity activity) {
        this.activity = activity;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), "h5sdk");
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        // Back key cancels the dialog; routing that to remove gives the same cleanup as a close
        // from the page.
        dialog.setOnCancelListener(d -> remove());
        //玩家数据拼接到链接上，mob的key和secret不给页面
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Entries with null values and keys starting with "mobApp" are skipped, e.g.
        // {"uid":"7","mobAppKey":"k"} on "a.html" gives "a.html?uid=7".
        for (Map.Entry<String, String> e : userInfo.entrySet()) {
            if (e.getValue() != null && !e.getKey().startsWith("mobApp")) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        webView.loadUrl(builder.build().toString());
    }

    public void show() {
        dialog.show();
        Config.isMainViewShowing = true;
    }

    /**
     * The recorder is released first, so a recording still running is dropped without a
     * recordCallback; the WebView is destroyed only after the dialog is dismissed.
     */
    public void remove() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        dialog.dismiss();
        webView.destroy();
        Config.isMainViewShowing = false;
        //关闭后允许再次打开
        H5SDK.getInstance().clickTime = 0;
        if (Config.isCloseListenerAvail) {
            H5SDK.getInstance().closeListener.onClose();
        }
    }

    public Activity getContext() {
        return activity;
    }

    /**
     * Reply to a page pay request; callPage posts to the UI thread, so any thread may call this.
     */
    public void getOrderIdSuccess(String orderId) {
        callPage("getOrderIdSuccess", orderId);
    }

    public void commonProtocolCallback(String json) {
        callPage("commonProtocolCallback", json);
    }

    /**
     * Forward the hosting activity's onResume/onPause here so the WebView pauses and resumes with
     * it.
     */
    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void dealPickImage() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
    }

    /**
     * Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap in the "data"
     * extra, which is what onActivityResult reads.
     */
    public void dealCamera() {
        cropPicture = false;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
    }

    /** Takes a photo that comes back cropped to a centred square (head picture). */
    public void dealCropImage() {
        cropPicture = true;
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
    }

    /**
     * optString(key, null) leaves absent fields null instead of ""; shareType defaults to 0. Text
     * that is not JSON is only logged, and the page gets no shareCallback.
     */
    public void dealShare() {
        try {
            JSONObject o = new JSONObject(shareJson);
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(o.optString("title", null));
            sp.setTitleUrl(o.optString("titleUrl", null));
            sp.setText(o.optString("text", null));
            sp.setImagePath(o.optString("imagePath", null));
            sp.setImageUrl(o.optString("imageUrl", null));
            sp.setUrl(o.optString("url", null));
            sp.setShareType(o.optInt("shareType"));
            Platform platform = ShareSDK.getPlatform(o.optString("platform"));
            // Codes sent to the page: 1 complete, 0 error, 2 cancel.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    shareResult(1, "share complete");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    shareResult(0, "share error");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    shareResult(2, "share cancel");
                }
            });
            platform.share(sp);
        } catch (JSONException e) {
            H5SDKLog.d("DialogView:dealShare|分享参数不是json:" + shareJson);
        }
    }

    /** The picture picked or taken after dealPickImage/dealCamera/dealCropImage goes to the page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are dropped without telling the page.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            String type = "image/jpeg";
            byte[] bytes;
            // A Uri result keeps its original bytes and takes its MIME type from the
            // ContentResolver, falling back to image/jpeg.
            if (data.getData() != null) {
                String t = activity.getContentResolver().getType(data.getData());
                type = t == null ? type : t;
                bytes = readAll(activity.getContentResolver().openInputStream(data.getData()));
            } else {
                Bitmap bmp = data.getParcelableExtra("data");
                if (cropPicture) {
                    // Centred square crop, e.g. a 160x120 thumbnail gives side 120 and offsets
                    // (160-120)/2=20 and 0.
                    int side = Math.min(bmp.getWidth(), bmp.getHeight());
                    bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2, (bmp.getHeight() - side) / 2, side, side);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                bytes = out.toByteArray();
            }
            // NO_WRAP keeps the base64 text on one line.
            callPage("imageCallback", "data:" + type + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (IOException e) {
            H5SDKLog.d("DialogView:onActivityResult|读取图片失败:" + e);
        }
    }

    private void shareResult(int code, String msg) {
        try {
            callPage("shareCallback", new JSONObject().put("code", code).put("msg", msg).toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * JSONObject.quote makes arg a JavaScript string literal with quotes and escapes, e.g. a"b
     * becomes getOrderIdSuccess("a\"b"); the script's result is ignored.
     */
    private void callPage(String function, String arg) {
        activity.runOnUiThread(() -> webView.evaluateJavascript(function + "(" + JSONObject.quote(arg) + ")", null));
    }

    /** Runs the action at once when the permissions are held, else goes through the permission step. */
    private void withPermission(int requestCode, Runnable action, String... permissions) {
        // If any permission is missing, the whole list goes to PermissionActivity and the action
        // does not run here; the answer returns to the activity under requestCode.
        for (String p : permissions) {
            if (activity.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                PermissionActivity.request(activity, requestCode, permissions);
                return;
            }
        }
        action.run();
    }

    /** First call starts recording, the next stops it and hands the sound to the page. */
    private void record() {
        if (recorder == null) {
            recordFile = new File(activity.getCacheDir(), "h5sdk_record.amr");
            recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(recordFile.getAbsolutePath());
                recorder.prepare();
                recorder.start();
            } catch (IOException | RuntimeException e) {
                H5SDKLog.d("DialogView:record|录音失败:" + e);
                recorder.release();
                recorder = null;
            }
        } else {
            recorder.stop();
            recorder.release();
            recorder = null;
            try {
                callPage("recordCallback", "data:audio/amr;base64,"
                        + Base64.encodeToString(readAll(new FileInputStream(recordFile)), Base64.NO_WRAP));
            } catch (IOException e) {
                H5SDKLog.d("DialogView:record|读取录音失败:" + e);
            }
        }
    }

    /**
     * Reads until read returns no more bytes, holding everything in memory, then closes the
     * stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** What the page calls; calls arrive on the WebView's thread and are handled on the UI thread. */
    public class JsBridge {
        /**
         * Dropped when the game has set no pay callback; the game replies through
         * getOrderIdSuccess.
         */
        @JavascriptInterface
        public void pay(String payInfo) {
            activity.runOnUiThread(() -> {
                if (Config.isPayCallBackAvail) {
                    H5SDK.getInstance().h5SDKPayCallBack.onPay(payInfo);
                }
            });
        }

        @JavascriptInterface
        public void protocol(String json) {
            activity.runOnUiThread(() -> {
                if (Config.isProtocolCallBackAvail) {
                    H5SDK.getInstance().h5SDKProtocolCallBack.onProtocol(json);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            activity.runOnUiThread(DialogView.this::remove);
        }

        /**
         * Each action has its own request code (pick 5916, photo 5918, crop 5196, share 5917,
         * record 5198), which PermissionActivity returns as resultCode.
         */
        @JavascriptInterface
        public void pickImage() {
            activity.runOnUiThread(() -> withPermission(5916, DialogView.this::dealPickImage, STORAGE));
        }

        @JavascriptInterface
        public void takePhoto() {
            activity.runOnUiThread(() -> withPermission(5918, DialogView.this::dealCamera, Manifest.permission.CAMERA, STORAGE));
        }

        @JavascriptInterface
        public void cropImage() {
            activity.runOnUiThread(() -> withPermission(5196, DialogView.this::dealCropImage, Manifest.permission.CAMERA, STORAGE));
        }

        @JavascriptInterface
        public void share(String json) {
            activity.runOnUiThread(() -> {
                shareJson = json;
                withPermission(5917, DialogView.this::dealShare, STORAGE);
            });
        }

        @JavascriptInterface
        public void record() {
            activity.runOnUiThread(() -> withPermission(5198, DialogView.this::record, Manifest.permission.RECORD_AUDIO));
        }
    }
}
