/*
 * Writes an error-level line to the Android log under the given tag.
 */
package com.elvano.analysis;

import android.util.Log;

public class AnalysisLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
