/*
 * Helpers for the channel plugin. One builds the JSON body used for login verification, and the
 * other reads a game activity name from an XML asset. Both catch their own exceptions and return a
 * partial or empty result instead of throwing.
 */
package com.mellerel.forhuancheng;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.elvano.bcore.base.BCoreLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class PluginBase {

    //拼装login verify所需要的参数
    public static JSONObject assembleLoginPlatformParam(String userID, String token) {
        JSONObject result = new JSONObject();
        try {
            // Null inputs become empty strings, so both the userid and access_token keys are
            // always present.
            result.put("userid", null == userID ? "" : userID);
            result.put("access_token", null == token ? "" : token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getAssetsActivity(Context context) {
        String activityName = "";
        XmlPullParser xmlPullParser = Xml.newPullParser();
        AssetManager assetManager = context.getAssets();
        // A missing asset or a parse error is caught below and leaves the result as the empty
        // string.
        try (InputStream in = assetManager.open("forhcsdk.xml")) {
            xmlPullParser.setInput(in, "utf-8");
            int type = xmlPullParser.getEventType();

            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "param".equals(xmlPullParser.getName())) {
                    // Attributes are read by position, not by name: index 0 is compared as the key
                    // and index 1 is taken as the value. A param tag with too few attributes
                    // throws, and the outer catch turns that into an empty result.
                    String value = xmlPullParser.getAttributeValue(0);
                    BCoreLog.d("name" + value);
                    if (value.equals("gameActName")) {
                        activityName = xmlPullParser.getAttributeValue(1);
                        BCoreLog.d("activityName" + activityName);
                        // Stops at the first matching param, so later gameActName entries are
                        // ignored.
                        break;
                    }
                }
                type = xmlPullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        BCoreLog.d("assets/xml activity name:" + activityName);
        return activityName;
    }
}
