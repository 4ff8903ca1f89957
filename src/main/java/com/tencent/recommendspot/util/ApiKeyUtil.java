/*
 * Reads API keys from the application's manifest meta-data and builds MD5 request signatures. Each
 * key getter reads one meta-data entry and, if that is missing or empty, a second entry, so a host
 * app can supply one shared key instead of several. A null Context or absent meta-data gives an
 * empty string, but the result can be null when existing meta-data holds neither entry. sign and
 * md5Hex do not use the getters: sign joins path, sorted parameters and secret, and md5Hex hashes
 * that text.
 */
package com.tencent.recommendspot.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.util.TreeMap;

public class ApiKeyUtil {

    public static String getCarPreviewKey(Context cxt){
        String key = "";
        if(cxt == null) {
            return key;
        }
        try {
            // GET_META_DATA is required for metaData to be filled in; a failed package lookup
            // lands in the catch, which returns the key read so far.
            ApplicationInfo applicationInfo = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                key = applicationInfo.metaData.getString("com.tencent.map.recospot.api_key");
            }
            // getString returns null for an absent entry, so isEmpty covers both null and blank
            // before the fallback is read.
            if(TextUtils.isEmpty(key) ) {
                //获取 SDK 的key
                if (applicationInfo.metaData != null) {
                    key = applicationInfo.metaData.getString("TencentMapSDK");
                }
            }
        }catch (Exception e){
            Log.d("reco_spot", "get car preview key: error:"+e.getMessage());
        }
        return key;
    }

    public static String getSubhubKey(Context cxt){
        String key = "";
        if(cxt == null){
            return key;
        }
        try {
            ApplicationInfo applicationInfo = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                key = applicationInfo.metaData.getString("com.tencent.map.subhub.api.key");
            }
            if(TextUtils.isEmpty(key) ){
                //回退到 recospot 的key
                if (applicationInfo.metaData != null) {
                    key = applicationInfo.metaData.getString("com.tencent.map.recospot.api_key");
                }
            }
        }catch (Exception e){
            Log.d("reco_spot", "get car preview key: error:"+e.getMessage());
        }
        return key;
    }

    public static String getHubKey(Context cxt){
        String key = "";
        if(cxt == null){
            return key;
        }
        try {
            ApplicationInfo applicationInfo = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                key = applicationInfo.metaData.getString("com.tencent.map.hub.api.key");
            }
            if(TextUtils.isEmpty(key) ){
                //回退到 recospot 的key
                if (applicationInfo.metaData != null) {
                    key = applicationInfo.metaData.getString("com.tencent.map.recospot.api_key");
                }
            }
        }catch (Exception e){
            Log.d("reco_spot", "get car preview key: error:"+e.getMessage());
        }
        return key;
    }

    public static String sign(String path, TreeMap<String, String> params, String secretKey) {
        StringBuilder uri = new StringBuilder();

        // TreeMap iterates keys in ascending order, so the signature does not depend on insertion
        // order; a null value is appended as the text null.
        for (String key : params.keySet()) {
            uri.append(key).append("=").append(params.get(key)).append("&");
        }

        // Drops the trailing ampersand; e.g. path /p, params {b=2, a=1} and secret k give
        // /pa=1&b=2k before hashing.
        if(uri.toString().endsWith("&")) {
            uri.replace(uri.length() - 1, uri.length(), "");
        }

        // Empty params give path + secretKey alone.
        String originUrl = path + uri.toString() + secretKey;
        return md5Hex(originUrl.getBytes());
    }

    public static String md5Hex(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(bytes);
            StringBuilder md5 = new StringBuilder("");

            for(int i = 0; i < digest.length; ++i) {
                String temp;
                // Masking with 255 maps the signed byte to 0..255, and the loop left-pads a single
                // digit, e.g. byte 0x0A gives a and then 0a, so a digest yields 32 hex characters.
                for(temp = Integer.toHexString(255 & digest[i]); temp.length() == 1; temp = "0" + temp) {}

                md5.append(temp);
            }

            return md5.toString().toLowerCase().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
