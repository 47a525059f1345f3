/*
 * Runs as a separate activity started for a result, so the system permission answer lands here and
 * not in the game's activity. request puts the list and the code into the intent, onCreate asks
 * for them, and the activity finishes as soon as it answers.
 */
package com.elvano.h5sdklib.WebActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Permission step for the page's requests: asks for the given permissions and returns to the calling
 * activity with resultCode == requestCode and int extra "RESULT" (11 granted, 10 not), which
 * H5SDK.onActivityResult reads.
 */
public class PermissionActivity extends Activity {

    /**
     * requestCode goes both into the extra and into startActivityForResult, so the answer's
     * resultCode matches it.
     */
    public static void request(Activity activity, int requestCode, String... permissions) {
        Intent in = new Intent(activity, PermissionActivity.class);
        in.putExtra("PERMISSIONS", permissions);
        in.putExtra("CODE", requestCode);
        activity.startActivityForResult(in, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int code = getIntent().getIntExtra("CODE", 0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以下安装时已授权
            answer(code, true);
        } else {
            requestPermissions(getIntent().getStringArrayExtra("PERMISSIONS"), code);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty grantResults, as from an interrupted request, counts as refused; otherwise all
        // must be granted, e.g. [0,-1] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer(requestCode, granted);
    }

    private void answer(int code, boolean granted) {
        // The result code carries the request code rather than RESULT_OK.
        setResult(code, new Intent().putExtra("RESULT", granted ? 11 : 10));
        finish();
    }
}
