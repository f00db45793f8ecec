/*
 * Builds the full set of preset properties attached to each tracked event. These cover the event
 * name and time, app and device ids read from the SDK's persistent storage, hardware and OS
 * details, locale language, time-zone offset, network type, session values and first-start data.
 * buildPresetFields writes into one HashMap held by the instance and returns that same map, so
 * each call overwrites keys in place and any key it skips keeps the value from a previous call.
 * getZoneOffset and append2digits are static helpers that format the device's raw UTC offset as a
 * sign plus four digits.
 */
package com.zenratra.sdk.dataacqu.tracking;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.DataAcquHelper;
import com.zenratra.sdk.dataacqu.SdkLogger;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.utils.NetworkUtil;
import com.zenratra.sdk.dataacqu.utils.TimeUtil;
import com.zenratra.utils.AppInfo;
import com.zenratra.utils.HashUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class PresetFieldMap {
    private static PresetFieldMap instance = null;
    /**
     * Shared across calls and returned directly rather than copied, so all callers see the same
     * object.
     */
    private HashMap<String, Object> fields;

    public PresetFieldMap() {
        this.fields = new HashMap();
    }

    /**
     * Left-pads n to two characters with zeros, e.g. 5 becomes "05" and 30 stays "30"; a value of
     * three or more digits is appended unpadded.
     */
    private static void append2digits(StringBuilder sb, int n) {
        String s = Integer.toString(n);
        for(int i=0; i<2 - s.length(); ++i)
            sb.append('0');
        sb.append(s);
    }

    /** e.g. "+0800" */
    public static String getZoneOffset() {
        // getRawOffset excludes daylight saving, so the result is the standard offset even while
        // summer time is in effect.
        int offset = TimeZone.getDefault().getRawOffset();
        final char sign;
        // The sign is taken first and the offset made positive, so the division and remainder
        // below work on a non-negative number.
        if (offset < 0) {
            sign = '-';
            offset = -offset;
        }
        else {
            sign = '+';
        }
        StringBuilder sb = new StringBuilder(9);
        sb.append(sign);
        // Worked example: a raw offset of -19800000 ms gives sign '-', then 19800000 / 3600000 = 5
        // hours, and the remainder 1800000 / 60000 = 30 minutes, producing "-0530".
        final int hour = offset/(60*60*1000);
        append2digits(sb, hour);
        final int minute = (offset%(60*60*1000))/(60*1000);
        append2digits(sb, minute);
        return sb.toString();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, with no
     * synchronization around the check.
     */
    public static PresetFieldMap getInstance() {
        if(instance == null) {
            instance = new PresetFieldMap();
        }
        return instance;
    }

    /**
     * Fills the shared map in a fixed order and returns it; if a step throws, the exception is
     * logged, the later fields are not refreshed for this call, and the map still comes back
     * holding earlier values.
     */
    public Map<String, Object> buildPresetFields(String eventName) {
        try{
            // 事件名称
            String key = FieldConstant.__EVENT_NAME.getName();
            fields.put(key,eventName);// 字符串，
            SdkLogger.logDebug("Get  __EVENT_NAME: "+eventName);

            // 事件发生时间
            boolean status = AnalyticsTracker.storage.getBoolean("is_calibration_time");

            // Read once and reused for all three time fields, so __EVENT_TIME, __EVENT_MS and
            // ELAPSED_REALTIME describe the same instant.
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            long et = TimeUtil.elapsedToTimeMillis(elapsedRealtime);// 已经转毫秒
            key = FieldConstant.__EVENT_TIME.getName();
            // Integer division keeps whole seconds, e.g. 12345 ms is stored as 12.
            fields.put(key,et/1000);// 秒
            fields.put(FieldConstant.__EVENT_MS.getName(), et);
            fields.put(FieldConstant.ELAPSED_REALTIME.getName(), elapsedRealtime);
            if(status){
                fields.put(FieldConstant.SDK_TIME_ISCHECK.getName(), "1");
                SdkLogger.logDebug("Get  __EVENT_TIME: "+et+ " SDK_TIME_ISCHECK: 1");
            } else {
                fields.put(FieldConstant.SDK_TIME_ISCHECK.getName(), "0");
                SdkLogger.logDebug("Get  __EVENT_TIME: "+et+ " SDK_TIME_ISCHECK: 0");
            }

            // SDK发送时间
            fields.put(FieldConstant.__SDK_SEND_TIME.getName(), "");

            // 获取应用Id
            String appIdStr = AnalyticsTracker.storage.getString("EAS_APP_ID");
            if(appIdStr != null){
                key = FieldConstant.__APPID.getName();
                fields.put(key,appIdStr);
                SdkLogger.logDebug("Get  __APPID: "+appIdStr);
            } else {
                key = FieldConstant.__APPID.getName();
                fields.put(key,"");
                SdkLogger.logDebug("Get  __APPID: ");
            }
            // 获取应用包名
            String pkg_nameStr = AppInfo.getPackageName(AnalyticsTracker.application);
            key = FieldConstant.__PKG_NAME.getName();
            fields.put(key,pkg_nameStr);// 字符串，
            SdkLogger.logDebug("Get  __PKG_NAME: "+pkg_nameStr);

            // 获取FID
            String fidStr = AnalyticsTracker.storage.getString("__fid");
            // An empty fid and a missing fid both become an empty string; the none id at the end
            // also depends on this same fidStr.
            if(!TextUtils.isEmpty(fidStr)){
                key = FieldConstant.__FID.getName();
                fields.put(key,fidStr);
                SdkLogger.logDebug("Get  __FID: "+fidStr);
            } else {
                key = FieldConstant.__FID.getName();
                fields.put(key,"");
                SdkLogger.logDebug("Get  __FID: ");
            }
            // 获取渠道号
            String bidStr = AnalyticsTracker.storage.getString("__bid");
            if(bidStr != null){
                key = FieldConstant.__BID.getName();
                fields.put(key,bidStr);
                SdkLogger.logDebug("Get __BID : "+bidStr);
            } else {
                key = FieldConstant.__BID.getName();
                fields.put(key,"");
                SdkLogger.logDebug("Get __BID : ");
            }
            // 获取DID
            String didStr = AnalyticsTracker.storage.getString("_did");
            if(didStr != null){
                key = FieldConstant.__DID.getName();
                fields.put(key,didStr);
                SdkLogger.logDebug("Get __DID: "+didStr);
            } else {
                key = FieldConstant.__DID.getName();
                fields.put(key,"");
                SdkLogger.logDebug("Get __DID: ");
            }
            //获取国家地区 注册国家
            String __REG = AnalyticsTracker.storage.getString("_geo_cty");
            if(__REG != null){
                key = FieldConstant.__REG.getName();
                fields.put(key,__REG);
                SdkLogger.logDebug("Get __REG: "+__REG);
            } else {
                key = FieldConstant.__REG.getName();
                fields.put(key,"");
                SdkLogger.logDebug("Get __REG: ");
            }
            //adjust 信息
            String adjustIdStr = AnalyticsTracker.storage.getString("_adjust_id");
            if(adjustIdStr != null){
                key = FieldConstant.__THIRD_PARTY_ID.getName();
                fields.put(key,adjustIdStr);
                SdkLogger.logDebug("Get __THIRD_PARTY_ID: "+adjustIdStr);
            } else {
                key = FieldConstant.__THIRD_PARTY_ID.getName();
                fields.put(key,"");
                SdkLogger.logDebug("Get __THIRD_PARTY_ID: ");
            }

            // 获取开发环境

            if(DeviceInfoCollector.getInstance().isTestDevice){
                key = FieldConstant.__ENVIRONMENT.getName();
                fields.put(key,0);
                SdkLogger.logDebug("Get __ENVIRONMENT: 0");
            } else {
                key = FieldConstant.__ENVIRONMENT.getName();
                fields.put(key,1);
                SdkLogger.logDebug("Get __ENVIRONMENT: 1");
            }
            // 获取平台
            fields.put(FieldConstant.__PLATFORM.getName(), 1);
            // 当前版本
            key = FieldConstant.__CURRENT_VERSION.getName();
            // __CURRENT_VERSION is filled from AnalyticsTracker.versionCode, not from the app's
            // version name.
            fields.put(key, AnalyticsTracker.versionCode);
            SdkLogger.logDebug("Get __CURRENT_VERSION: "+AnalyticsTracker.versionCode);
            // 获取系统版本
            key = FieldConstant.__OS_VERSION.getName();
            // Build.VERSION.RELEASE is the user-visible OS version string, not the API level.
            String osv = android.os.Build.VERSION.RELEASE;
            fields.put(key, osv);
            SdkLogger.logDebug("Get __OS_VERSION: "+osv);
            // SDK版本
            key = FieldConstant.__SDK_VERSION.getName();
            fields.put(key, "2.3.1");
            SdkLogger.logDebug("Get __SDK_VERSION: "+"2.3.1");
            //获取设备厂商
            key = FieldConstant.__DEVICE_VENDER.getName();
            // The vendor comes from Build.BRAND and the model from Build.MODEL, while the device
            // name is always sent blank.
            String device_vender = android.os.Build.BRAND;
            fields.put(key, device_vender);
            SdkLogger.logDebug("Get __DEVICE_VENDER: "+device_vender);
            //获取设备名称
            key = FieldConstant.__DEVICE_NAME.getName();
            fields.put(key, "");
            SdkLogger.logDebug("Get __DEVICE_NAME: ");
            //获取设备型号
            key = FieldConstant.__DEVICE_MODEL.getName();
            String device_model = android.os.Build.MODEL;
            fields.put(key, device_model);
            SdkLogger.logDebug("Get __DEVICE_MODEL: "+device_model);
            //获取设备类型
            String device_typeStr = AnalyticsTracker.storage.getString("__device_type");
            key = FieldConstant.__DEVICE_TYPE.getName();
            // There is no null check here, so a missing device type is stored as a null value,
            // which HashMap accepts.
            fields.put(key, device_typeStr);
            SdkLogger.logDebug("Get __DEVICE_TYPE: "+device_typeStr);
            //获取屏幕分辨率（高）
            int __dpi_h = AnalyticsTracker.storage.getInt("__dpi_h");
            key = FieldConstant.__DPI_H.getName();
            fields.put(key, __dpi_h);
            SdkLogger.logDebug("Get __DPI_H: "+__dpi_h);
            //获取屏幕分辨率（宽）
            int __dpi_w = AnalyticsTracker.storage.getInt("__dpi_w");
            key = FieldConstant.__DPI_W.getName();
            fields.put(key, __dpi_w);
            SdkLogger.logDebug("Get __DPI_W: "+__dpi_w);
            //获取语言
            String language = Locale.getDefault().toString();

            // Locale.toString can carry a script tag: "zh_TW_#Hant" maps to "tw" and "zh_CN_#Hans"
            // to "zh", while a Chinese locale without a script, such as "zh_CN", falls back to the
            // bare language code "zh".
            if(language.contains("zh")) {
                if (language.contains("Hant")) {
                    language = "tw";
                } else if(language.contains("Hans")) {
                    language = "zh";
                } else {
                    language = Locale.getDefault().getLanguage().toLowerCase();
                }
            } else {
                language = Locale.getDefault().getLanguage().toLowerCase();
            }

            key = FieldConstant.__LANGUAGE.getName();
            // Falls back to "en" when the locale has no language code; the debug log still prints
            // the raw value, which may then be empty.
            if(language != null && !TextUtils.isEmpty(language)){
                fields.put(key, language);
            }else{
                fields.put(key, "en");
            }
            SdkLogger.logDebug("Get __LANGUAGE: "+language);
            // 设备 时区

            final String zone = getZoneOffset();
            key = FieldConstant.__ZONE.getName();
            fields.put(key, zone);
            SdkLogger.logDebug("Get __ZONE: "+zone);
            // 网络类型
            key = FieldConstant.__NETWORK_TYPE.getName();
            // The network type is looked up through the application object on every build, not
            // read from storage.
            String networkType = NetworkUtil.getNetworkType(AnalyticsTracker.application);
            fields.put(key, networkType);
            SdkLogger.logDebug("Get __NETWORK_TYPE: "+networkType);
            // session_id
            String session_id_key = "__session_id";
            // Session and lifetime values come from DataAcquHelper.addSessionId under two
            // different storage keys, each key passed once per built map.
            long session_id = DataAcquHelper.addSessionId(session_id_key);
            key = FieldConstant.__SESSION_ID.getName();
            fields.put(key, session_id);//长整数
            SdkLogger.logDebug("Get __SESSION_ID: "+session_id);
            // 生命周期类型
            String lifetime_session_id_key = "__lifetime_session_id";
            long lifetime_session_id = DataAcquHelper.addSessionId(lifetime_session_id_key);
            key = FieldConstant.__LIFETIME_SESSION_ID.getName();
            fields.put(key, lifetime_session_id);//长整数
            SdkLogger.logDebug("Get __LIFETIME_SESSION_ID: "+lifetime_session_id);
            // 首次启动时间
            long first_start_time = AnalyticsTracker.storage.getLong("__first_start_time");
            // -1 is treated as meaning no calibrated first-start time is stored, so the
            // uncalibrated copy is used and FIRST_START_TIME_ISCHECK becomes "0"; both copies are
            // written in seconds by EventPresetFieldMap.buildUserFields.
            if(first_start_time != -1){
                key = FieldConstant.__FIRST_START_TIME.getName();
                fields.put(key, first_start_time);//整数
                key = FieldConstant.FIRST_START_TIME_ISCHECK.getName();
                fields.put(key, "1");
            } else {
                long first_start_time_not_check = AnalyticsTracker.storage.getLong("__first_start_time_not_check");
                key = FieldConstant.__FIRST_START_TIME.getName();
                fields.put(key, first_start_time_not_check);//整数
                key = FieldConstant.FIRST_START_TIME_ISCHECK.getName();
                fields.put(key, "0");
            }

            // 活跃天数
            String activite_days_count = "__activite_days_count";
            // The active-day count is sent as stored, and this method does not change it.
            int ac = AnalyticsTracker.storage.getInt(activite_days_count);
            key = FieldConstant.__ACTIVITE_DAYS.getName();
            fields.put(key, ac);
            SdkLogger.logDebug("Get __ACTIVITE_DAYS: "+ac);
            // 运营商
            String __network_name = AnalyticsTracker.storage.getString("__network_name");
            // A missing operator name becomes an empty string before it is stored.
            if(__network_name == null) {
                __network_name = "";
            }
            key = FieldConstant.__NETWORK_NAME.getName();
            fields.put(key, __network_name);
            SdkLogger.logDebug("Get __NETWORK_NAME: "+__network_name);
            // gaid
            String __gaid = AnalyticsTracker.storage.getString("__gaid");
            if(__gaid != null){
                key = FieldConstant.__GAID.getName();
                fields.put(key, __gaid);
                SdkLogger.logDebug("Get __GAID: "+__gaid);
            } else {
                key = FieldConstant.__GAID.getName();
                fields.put(key, "");
                SdkLogger.logDebug("Get __GAID:  ");
            }
            String __oaid = AnalyticsTracker.storage.getString("__oaid");
            if(__oaid != null){
                key = FieldConstant.__OAID.getName();
                fields.put(key, __oaid);
                SdkLogger.logDebug("Get __OAID: "+__oaid);
            } else {
                key = FieldConstant.__OAID.getName();
                fields.put(key, "");
                SdkLogger.logDebug("Get __OAID:  ");
            }
            // caid
            key = FieldConstant.__CAID.getName();
            fields.put(key, "");
            // __user_group
            key = FieldConstant.__USER_GROUP.getName();
            fields.put(key, "");
            // __user_tag
            key = FieldConstant.__USER_TAG.getName();
            fields.put(key, "");
            // __idfa
            key = FieldConstant.__IDFA.getName();
            fields.put(key, "");
            // __useragent
            String under_useragent = "";
            // The user agent is always sent as an empty string.
            key = FieldConstant.__USERAGENT.getName();
            fields.put(key, under_useragent);////字符串
            SdkLogger.logDebug("Get __USERAGENT:  ");
            //store
            String store = AnalyticsTracker.storage.getString("APP_STORE");
            // Unlike the other ids, a missing store writes no key, so the map keeps a store value
            // from an earlier call or has no such key at all.
            if(store != null) {
                key = FieldConstant.__STORE.getName();
                fields.put(key, store);
                SdkLogger.logDebug("Get __STORE: "+store);
            } else {
                SdkLogger.logDebug("Get __STORE: ");
            }

            // Hashes a random UUID, the fid when present, and a number from 0 to 99, so every call
            // yields a new id; only the fid branch lowercases the digest.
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

            SdkLogger.logDebug("putAll to PresetFieldsMap");
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
        return fields;
    }
}
