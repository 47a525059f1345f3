/*
 * Singleton front for three device identifiers. The OAID and the Elvano ID are reached only by
 * reflection through Tools, so when an implementation class is absent the getters return an empty
 * string instead of failing. The fingerprint ID is requested from SmAntiFraud once and cached in
 * shared preferences under one file and key. initShumeiId must run before getShumeiId can return
 * anything non-empty, and even then only after the asynchronous server callback has stored the ID.
 */
package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ishumei.smantifraud.SmAntiFraud;
import com.elvano.openid.base.utils.OpenIdSharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class OpenIdSDK {

    /**
     * Base for both the profile and the cloud-config endpoints that initShumeiId hands to
     * SmOption.
     */
    public static final String HOST = "https://fp-na-it-acc.fengkongcloud.com";

    //初始化OAID
    public void initOAID(Context context, boolean disableOaid){
        // When disableOaid is true no reflection happens, so the implementation class is never
        // loaded.
        if(disableOaid){
            //不获取oaid
            return;
        }
        //反射调用youzu analysis sdk的初始化方法
        Object object=Tools.classLoading("com.elvano.analysis.ext.MSANewSdk");
        Tools.invokeOaid(object,context,"initMSA",null);
    }

    //获取OAID
    public String getOaid(Context context,boolean disableOaid){
        if(disableOaid){
            //不获取oaid
            return "";
        }
        try {
            //反射调用youzu analysis sdk的获取oaid的方法，同步获取
            Object object=Tools.classLoading("com.elvano.analysis.ext.MSANewSdk");
            // The call is synchronous, and its declared return type is not known here, so the
            // result is turned into text with toString.
            Object obj=Tools.invokeOaid(object,context,"getOaid",null);

            // A null result covers both a missing implementation and a target that returned null.
            if(obj==null){
                obj="";
            }
            return obj.toString();
        }catch (Throwable e){
            // Throwable also covers a ClassCastException from classLoading and errors thrown by
            // the target.
            return "";
        }
    }

    //初始化设备指纹ID
    public void initShumeiId(final Context context,final String gameId){

        // This is the same preferences file and key that onSuccess writes, so a stored ID acts as
        // a permanent cache.
        String oldId=OpenIdSharedPreferences.getSaveString(context,"elvano_device_id_sp_name","shumei_id");
        //已经获取到则不再获取
        if(!TextUtils.isEmpty(oldId)){
            Log.d("analysis", "SM不为空");
            // Once an ID is stored, later calls never create the SDK again.
            return;
        }
        try {
            Log.d("analysis", "gameId = "+gameId);

            // Returns early when the SmOption class or its setOrganization(String) method cannot
            // be found at runtime.
            if(!Tools.hasRequestMethod()){
                Log.i("analysis", "SM init faild");
                return;
            }

            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization("YOUR_ORGANIZATION_ID");
            option.setAppId(gameId);
            option.setArea("fjny");

            option.setUrl( HOST + "/v3/profile/android");
            option.setConfUrl( HOST + "/v3/cloudconf");
            // Names listed here are passed to setNotCollect and left out of collection.
            Set notCollect = new HashSet<>();
            notCollect.add("imei"); //不采集imei
            notCollect.add("apps"); //不采集apps
            option.setNotCollect(notCollect);

            SmAntiFraud.create(context, option);
            // The ID arrives asynchronously after create. It is stored only when non-empty, so an
            // empty ID leaves the cache empty and the next initShumeiId call tries again.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceId){

                    if(!TextUtils.isEmpty(deviceId)){
                        OpenIdSharedPreferences.createSaveString(context,"elvano_device_id_sp_name","shumei_id",deviceId);
                    }else {
                        Log.i("analysis", "SM faild, Id is null");
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // The error is only logged and nothing is stored, so a later init retries.
                    Log.i("analysis", "SM onError errorCode : "+errorCode);
                }
            });

            Log.i("analysis", "SM init end");
        }catch (Exception e){
            e.printStackTrace();
            Log.i("analysis", "SM init faild");
        }
    }

    //获取设备指纹ID
    public String getShumeiId(Context context){
        String shumeiId = "";
        try {
            // Reads the cache only and never triggers init, so this is empty until onSuccess has
            // run.
            shumeiId=OpenIdSharedPreferences.getSaveString(context,"elvano_device_id_sp_name","shumei_id");
        }catch (Throwable e){
            Log.i("analysis", "getSM error: "+e.getMessage());
        }

        // Turns a null from the preferences read, or a swallowed failure, into "".
        if(TextUtils.isEmpty(shumeiId)){
            shumeiId="";
        }

        return shumeiId;
    }

    //--------------------------柚子ID方法封装-----------------------------

    //初始化柚子ID
    public void initElvanoId(Context context,boolean forceRegister){
        Object object=Tools.classLoading("com.elvano.openid.base.ElvanoSDK");
        // hasForceRegister true selects the (Context, Boolean) signature, and forceRegister is
        // autoboxed when invoked.
        Tools.invokeElvanoId(object,context,forceRegister,true,"initYZID");
    }

    //获取柚子ID
    public String getElvanoId(Context context){
        try {
            Object object=Tools.classLoading("com.elvano.openid.base.ElvanoSDK");
            // hasForceRegister false selects the (Context) signature, so the forceRegister
            // argument is ignored.
            Object obj=Tools.invokeElvanoId(object,context,false,false,"getElvanoId");

            if(obj!=null){
                return obj.toString();
            }
            return "";
        }catch (Throwable e){
            return "";
        }
    }

    /**
     * Holder idiom: the JVM initialises InstanceImpl on the first getInstance call, which makes
     * creation lazy and thread-safe without locking.
     */
    private static class InstanceImpl{
        private static final OpenIdSDK mInstance = new OpenIdSDK();
    }

    private OpenIdSDK(){

    }

    public static OpenIdSDK getInstance(){
        return InstanceImpl.mInstance;
    }
}
