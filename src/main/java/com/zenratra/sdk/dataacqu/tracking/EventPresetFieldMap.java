/*
 * Builds two property maps for analytics events. The first holds per-event fields taken from the
 * SDK's persistent storage, the clock and app info. The second holds user-profile fields whose
 * content depends on the user operation name. buildEventFields fills one HashMap held by the
 * instance and returns that same map each time, overwriting keys but never removing them, while
 * buildUserFields returns a new map on every call. The two methods share lastElapsedRealtime:
 * buildEventFields records the elapsed-realtime reading it used, and buildUserFields turns that
 * reading into the first-start time, so that time reflects a real reading only after
 * buildEventFields has run at least once.
 */
package com.zenratra.sdk.dataacqu.tracking;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.DataAcquHelper;
import com.zenratra.sdk.dataacqu.SdkLogger;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.utils.TimeUtil;
import com.zenratra.utils.AppInfo;
import com.zenratra.utils.HashUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class EventPresetFieldMap {
    /**
     * Lazily created by getInstance; the constructor stays public, so other instances with their
     * own map and clock reading can also exist.
     */
    private static EventPresetFieldMap instance = null;
    /**
     * Reused across buildEventFields calls and returned directly, so every caller holds the same
     * object and sees the writes of later calls.
     */
    private HashMap<String, Object> fields;
    /**
     * Elapsed-realtime reading in milliseconds from the latest buildEventFields call; 0 until that
     * method first runs.
     */
    private long lastElapsedRealtime;

    public EventPresetFieldMap() {
        this.fields = new HashMap();
        lastElapsedRealtime = 0;

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the null
     * check has no synchronization around it.
     */
    public static EventPresetFieldMap getInstance() {
        if(instance == null) {
            instance = new EventPresetFieldMap();
        }
        return instance;
    }

    /**
     * Returns a fresh map each call that always holds the IS_SDK flag; only the three operation
     * names checked below add more keys, and any other name yields just that flag.
     */
    public  Map<String, Object> buildUserFields(Context context, final String eventName, boolean isSdk) {
        HashMap<String, Object> userFieldsMap = new HashMap();

        String key = FieldConstant.IS_SDK.getName();
        userFieldsMap.put(key, isSdk);

        // Only on the first app start does this branch mark storage, record the first-start time
        // in seconds, and copy region, store and first version name.
        if("user_setonce".equals(eventName)) {
            if (DataAcquHelper.isFirstAppStart()){
                // 标记应用第一次启动
                AnalyticsTracker.storage.putString("first_start_app", "1");

                boolean status = AnalyticsTracker.storage.getBoolean("is_calibration_time");
                // Uses the clock reading saved by the latest buildEventFields call rather than
                // reading the clock now; the division truncates to whole seconds, e.g. 12345 ms
                // becomes 12.
                long et = TimeUtil.elapsedToTimeMillis(lastElapsedRealtime)/1000;
                key = FieldConstant.__FIRST_START_TIME.getName();
                userFieldsMap.put(key, et);
                // The storage key depends on whether the clock was calibrated: PresetFieldMap
                // later reads "__first_start_time" and falls back to
                // "__first_start_time_not_check" when the first reads -1.
                if(status){
                    key = FieldConstant.FIRST_START_TIME_ISCHECK.getName();
                    userFieldsMap.put(key, "1");
                    AnalyticsTracker.storage.putLong("__first_start_time",et);
                } else {
                    key = FieldConstant.FIRST_START_TIME_ISCHECK.getName();
                    userFieldsMap.put(key, "0");
                    AnalyticsTracker.storage.putLong("__first_start_time_not_check",et);
                }

                // 获取国家地区 注册国家
                String __REG = AnalyticsTracker.storage.getString("_geo_cty");
                // A missing stored region becomes an empty string, so a first-start map always
                // carries the key.
                if(__REG != null){
                    key = FieldConstant.__REG.getName();
                    userFieldsMap.put(key,__REG);
                    SdkLogger.logDebug("__REG: "+__REG);
                } else {
                    key = FieldConstant.__REG.getName();
                    userFieldsMap.put(key,"");
                    SdkLogger.logDebug("__REG: ");
                }

                // 获取应用商 store
                String store = AnalyticsTracker.storage.getString("APP_STORE");
                if(store != null) {
                    key = FieldConstant.__STORE.getName();
                    userFieldsMap.put(key, store);
                    SdkLogger.logDebug("Get __STORE: "+store);
                } else {
                    key = FieldConstant.__STORE.getName();
                    userFieldsMap.put(key, "");
                    SdkLogger.logDebug("Get __STORE: ");
                }

                // 获取当前版
                key = FieldConstant.__FIRST_VERSION.getName();
                // __FIRST_VERSION takes the app's version name, while __CURRENT_VERSION elsewhere
                // takes AnalyticsTracker.versionCode.
                String firstVersionStr = AppInfo.getVersionName(context);
                userFieldsMap.put(key,firstVersionStr);
                SdkLogger.logDebug("Get __FIRST_VERSION: "+firstVersionStr);
            }
        } else if("user_add".equals(eventName)) {
            // Non-SDK user_add calls get no extra fields; SDK ones send __ACTIVITE_DAYS as 1.
            if(isSdk){
                // 活跃天数
                key = FieldConstant.__ACTIVITE_DAYS.getName();
                userFieldsMap.put(key, 1);
                SdkLogger.logDebug("Get __ACTIVITE_DAYS: 1");
            }
        } else if("user_set".equals(eventName)) {
            if(isSdk){
                // 获取渠道号
                String bidStr = AnalyticsTracker.storage.getString("__bid");
                // Unlike buildEventFields, a missing bid adds no key here instead of an empty
                // string.
                if(bidStr != null){
                    key = FieldConstant.__BID.getName();
                    userFieldsMap.put(key,bidStr);
                    SdkLogger.logDebug("Get __BID: "+bidStr);
                }
            }
        }
        return userFieldsMap;
    }

    /**
     * Refreshes the shared map with time, app, id and session fields and returns it; any exception
     * is logged and the map comes back with whatever was written before the failure, plus values
     * left from earlier calls.
     */
    public  Map<String, Object> buildEventFields(Context context) {
        try{
            // 事件发生时间
            boolean status = AnalyticsTracker.storage.getBoolean("is_calibration_time");
            // Saved in the field so a later buildUserFields call for user_setonce reuses this
            // exact reading.
            lastElapsedRealtime = SystemClock.elapsedRealtime();
            long et = TimeUtil.elapsedToTimeMillis(lastElapsedRealtime);
            String key = FieldConstant.__EVENT_TIME.getName();
            // __EVENT_TIME holds whole seconds and __EVENT_MS the same instant in milliseconds,
            // e.g. 12345 ms gives 12 and 12345.
            fields.put(key,et/1000);// 秒
            fields.put(FieldConstant.__EVENT_MS.getName(), et);
            fields.put(FieldConstant.ELAPSED_REALTIME.getName(), lastElapsedRealtime);
            if(status){
                key = FieldConstant.SDK_TIME_ISCHECK.getName();
                fields.put(key,"1");
                SdkLogger.logDebug("Get  __EVENT_TIME: "+et+ " SDK_TIME_ISCHECK: "+"1");
            } else {
                key = FieldConstant.SDK_TIME_ISCHECK.getName();
                fields.put(key, "0");
                SdkLogger.logDebug("Get  __EVENT_TIME: "+et+ " SDK_TIME_ISCHECK: "+"0");
            }

            // SDK发送时间
            key = FieldConstant.__SDK_SEND_TIME.getName();
            // Always blank when the map is built.
            fields.put(key, "");

            // 应用Id
            String appIdStr = AnalyticsTracker.storage.getString("EAS_APP_ID");
            if (appIdStr != null) {
                key = FieldConstant.__APPID.getName();
                fields.put(key, appIdStr);
                SdkLogger.logDebug(" __APPID : " + appIdStr);
            } else {
                key = FieldConstant.__APPID.getName();
                fields.put(key, "");
                SdkLogger.logDebug(" __APPID : ");
            }

            // 应用包名
            key = FieldConstant.__PKG_NAME.getName();
            String pkg_nameStr = AppInfo.getPackageName(context);
            fields.put(key, pkg_nameStr);
            SdkLogger.logDebug("__PKG_NAME : " + pkg_nameStr);

            // 获取FID
            String fidStr = AnalyticsTracker.storage.getString("__fid");
            // An empty fid is treated the same as a missing one, while the ids below check only
            // for null, so a stored empty string passes through unchanged.
            if(!TextUtils.isEmpty(fidStr)){
                key = FieldConstant.__FID.getName();
                fields.put(key,fidStr);
                SdkLogger.logDebug(" __FID: " + fidStr);
            } else {
                key = FieldConstant.__FID.getName();
                fields.put(key,"");
                SdkLogger.logDebug(" __FID: ");
            }

            // 获取渠道号
            String bidStr = AnalyticsTracker.storage.getString("__bid");
            if(bidStr != null){
                key = FieldConstant.__BID.getName();
                fields.put(key,bidStr);
                SdkLogger.logDebug(" __BID: " + bidStr);
            } else {
                key = FieldConstant.__BID.getName();
                fields.put(key,"");
                SdkLogger.logDebug(" __BID: ");
            }

            // 获取DID
            String didStr = AnalyticsTracker.storage.getString("_did");
            if(didStr != null){
                key = FieldConstant.__DID.getName();
                fields.put(key,didStr);
                SdkLogger.logDebug(" __DID: " + didStr);
            } else {
                key = FieldConstant.__DID.getName();
                fields.put(key,"");
                SdkLogger.logDebug(" __DID: ");
            }

            // adjust 信息
            String adjustIdStr = AnalyticsTracker.storage.getString("_adjust_id");
            if(adjustIdStr != null){
                key = FieldConstant.__THIRD_PARTY_ID.getName();
                fields.put(key,adjustIdStr);
                SdkLogger.logDebug(" __THIRD_PARTY_ID: " + adjustIdStr);
            } else {
                key = FieldConstant.__THIRD_PARTY_ID.getName();
                fields.put(key,"");
                SdkLogger.logDebug(" __THIRD_PARTY_ID: ");
            }

            // 生命周期类型
            String lifetime_session_id_key = "user_"+"lifetime_session_id";
            // Passes the key "user_lifetime_session_id", distinct from the "__lifetime_session_id"
            // key PresetFieldMap passes, so the two maps draw their values from separate keys.
            long lifetime_session_id = DataAcquHelper.addSessionId(lifetime_session_id_key);
            key = FieldConstant.__LIFETIME_SESSION_ID.getName();
            fields.put(key, lifetime_session_id);//长整数
            SdkLogger.logDebug("Get "+lifetime_session_id_key+": "+lifetime_session_id);
            // 平台
            key = FieldConstant.__PLATFORM.getName();
            fields.put(key, 1);
            // 当前版本
            key = FieldConstant.__CURRENT_VERSION.getName();
            fields.put(key, AnalyticsTracker.versionCode);
            SdkLogger.logDebug("Get __CURRENT_VERSION: "+AnalyticsTracker.versionCode);

            // SDK版本
            key = FieldConstant.__SDK_VERSION.getName();
            fields.put(key, "2.3.1");
            SdkLogger.logDebug("Get __SDK_VERSION: "+"2.3.1");


            // The none id is an MD5 over a random UUID, the fid when present, and a number from 0
            // to 99, so it differs per call; only the fid branch lowercases the digest, the other
            // keeps whatever case HashUtil.md5 returns.
            String uuid = UUID.randomUUID().toString();
            int random = new Random().nextInt(100);
            String none_id;
            if(!TextUtils.isEmpty(fidStr)){
                String md5_str = uuid+ fidStr +random;
                none_id = HashUtil.md5(md5_str).toLowerCase();
            } else {
                String md5_str = uuid + random;
                none_id = HashUtil.md5(md5_str);
            }
            key = FieldConstant.__NONE_ID.getName();
            fields.put(key, none_id);
            SdkLogger.logDebug("Get _NONE_ID: "+none_id);

            SdkLogger.logDebug("putAll appHashMap to eventMap.");
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());

        }
        return fields;
    }
}
