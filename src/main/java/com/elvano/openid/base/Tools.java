/*
 * Reflection helpers that let OpenIdSDK call optional classes without a compile-time dependency.
 * classLoading resolves a class by name and calls its static no-argument getInstance, returning
 * null on each lookup failure. The invoke helpers look up a named public method on the runtime
 * class of that instance, pick the parameter list from their flags, and invoke it. A null target
 * or a caught reflection failure becomes a null result. hasRequestMethod probes for the anti-fraud
 * option class before OpenIdSDK uses it.
 */
package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Tools {

    public static OpenIdBaseSDK classLoading(String className){
        // A null or empty name returns null before any lookup.
        if(TextUtils.isEmpty(className)){
            return null;
        }
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        Method method = null;
        try {
            // getMethod sees only public methods, inherited ones included.
            method = clazz.getMethod("getInstance");
        } catch (NoSuchMethodException e) {
            return null;
        }

        OpenIdBaseSDK object=null;
        try {
            // For a static method invoke ignores the receiver argument. The result must be an
            // OpenIdBaseSDK, and an exception from invoke leaves object null.
            object = (OpenIdBaseSDK) method.invoke(clazz);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {

        }
        return object;
    }

    //反射执行OAID的方法
    public static Object invokeOaid(Object object,Context context,String funName,OnOpenIdCallback callback){
        if(object==null){
            return null;
        }

        try {
            Method oaidMethod;
            if (callback!=null){
                //反射获取oaid的init或getOaid方法
                oaidMethod = object.getClass().getMethod(funName,Context.class,OnOpenIdCallback.class);
            }else{
                //反射获取oaid的init或getOaid方法
                oaidMethod = object.getClass().getMethod(funName,Context.class);
            }


            if(oaidMethod!=null){
                //反射执行oaid的init或getOaid方法
                if(callback!=null){
                    return oaidMethod.invoke(object,context,callback);
                }else{
                    return oaidMethod.invoke(object,context);
                }
            }
            return null;
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // Exceptions thrown inside the target arrive wrapped in InvocationTargetException and
            // end here, so callers cannot tell a failure from a null return.
            return null;
        }
    }

    //反射执行SM的方法
    public static Object invokeShumeiId(Object object,Context context,String appId,String funName){
        if(object==null){
            return null;
        }

        try {

            Method shumeiMethod=null;
            if(context!=null){
                //反射获取SM的init方法
                shumeiMethod = object.getClass().getMethod(funName,Context.class,String.class);
            }else{
                //反射获取SM的getShumeiId方法
                shumeiMethod = object.getClass().getMethod(funName);
            }

            if(shumeiMethod!=null){
                Object obj=null;
                if(context!=null){
                    //反射执行SM的init方法
                    obj=shumeiMethod.invoke(object,context,appId);
                }else{
                    //反射执行SM的getShumeiId方法
                    obj=shumeiMethod.invoke(object);
                }
                return obj;
            }
            return null;
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            return null;
        }
    }

    //反射执行柚子ID的方法
    public static Object invokeElvanoId(Object object, Context context,boolean forceRegister,boolean hasForceRegister, String funName){
        if(object==null){
            return null;
        }

        try {
            Method yzMethod=null;
            if(hasForceRegister){
                yzMethod = object.getClass().getMethod(funName,Context.class,Boolean.class);
            }else{
                yzMethod = object.getClass().getMethod(funName,Context.class);
            }

            if(yzMethod!=null){
                Object obj=null;
                if(hasForceRegister){
                    obj=yzMethod.invoke(object,context,forceRegister);
                }else{
                    obj=yzMethod.invoke(object,context);
                }
                return obj;
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns true only when both the nested class and its setOrganization(String) method resolve.
     * Those two lookup failures are logged and give false.
     */
    public static boolean hasRequestMethod(){

        try {
            // The '$' is the binary name of the nested SmOption class, as Class.forName requires.
            Class optionClass = Class.forName("com.ishumei.smantifraud.SmAntiFraud$SmOption");
            if(null == optionClass){
                return false;
            }

            Method method = optionClass.getMethod("setOrganization", String.class);
            if(null == method){
                return false;
            }

            return true;
        } catch (ClassNotFoundException e) {
            Log.d("", "hasRequestMethod,没找到 SmAntiFraud.SmOption 这个类");
        } catch (NoSuchMethodException e) {
            Log.d("", "hasRequestMethod,没找到 SmAntiFraud.SmOption.setOrganization这个方法");
        }
        return false;
    }
}
