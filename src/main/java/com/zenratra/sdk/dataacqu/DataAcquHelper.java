/*
 * Gathers helpers for an analytics client, most of which read or write counters, flags and ids in
 * the key-value store held by AnalyticsTracker.storage. The day-based methods take the current
 * day-of-year from TimeUtil's conversion of elapsed realtime and compare it with a stored
 * day-of-year. requestFid and requestGeo post to or read from remote endpoints and write what they
 * get back into the same store, where getFid and hasFid later read it. Every outgoing address
 * passes through resolveUrl first, and the remaining methods are pure string, JSON, gzip and
 * calendar checks.
 */
package com.zenratra.sdk.dataacqu;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;

import biz2.Geo;

import com.zenratra.sdk.dataacqu.callback.RequestCallback;
import com.zenratra.sdk.dataacqu.tracking.AnalyticsTracker;
import com.zenratra.sdk.dataacqu.utils.TimeUtil;
import com.zenratra.utils.AppInfo;
import com.zenratra.utils.HashUtil;
import com.zenratra.utils.http.HttpCallback;
import com.zenratra.utils.http.HttpClient;
import com.zenratra.utils.http.HttpResponse;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DataAcquHelper {
    /**
     * Written by requestFid: set to -1 when a login request starts and reset to 0 by the response
     * or failure handlers.
     */
    public static int loginState;
    /**
     * Counts distinct days on which this is called, keyed by day-of-year; for example a stored day
     * 40 with count 5, called on day 41, stores day 41 and count 6 and returns 6, while a second
     * call on day 41 returns 5's successor 6 unchanged.
     */
    public static int getActivityDaysCount(){
        int loginDay=AnalyticsTracker.storage.getIntOrDefault("__activite_days",-1);
        //当前的天
        long nowdt= TimeUtil.elapsedToTimeMillis(SystemClock.elapsedRealtime())/1000;

        Date d=new Date();
        d.setTime(nowdt*1000);
        Calendar cd=Calendar.getInstance();
        cd.setTime(d);
        int currentDay=cd.get(Calendar.DAY_OF_YEAR);

        //如果loginDay为-1 则是第一次 如果currentDay与loginDay不同 则是新的一天
        int activiteDays=0;
        if(loginDay==-1  || currentDay!=loginDay){
            // A missing or non-positive stored count is ignored, so the first active day yields 1.
            if (AnalyticsTracker.storage.getInt("__activite_days_count") > 0) {
                activiteDays = AnalyticsTracker.storage.getInt("__activite_days_count");
            }
            activiteDays++;
            AnalyticsTracker.storage.putInt("__activite_days_count", activiteDays);
            AnalyticsTracker.storage.putInt("__activite_days", currentDay);
        } else {
            //日期一致
            activiteDays = AnalyticsTracker.storage.getInt("__activite_days_count");
        }
        return activiteDays;
    }
    //记录每个类型的sessionid的次数
    public synchronized static long  addSessionId(String key){
         long id=AnalyticsTracker.storage.getLong(key);
        if(id!=-1)
        {
            id=id+1;
            AnalyticsTracker.storage.putLong(key,id);
        }
        else
        {
            id=1;
            AnalyticsTracker.storage.putLong(key,1);
        }
        SdkLogger.logDebug("addSessionId "+key+":"+id);
        return id;
    }
    /*return = =true MDID加载正常 false =MDID加载异常*/
    public static boolean isMdidSdkAvailable() {
        try {
            Class.forName("com.bun.miitmdid.core.MdidSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    /**
     * 构建json 格式的数据
     */
    public static String buildJsonWithProps(Map<String, Object> startData, Map<String, Object> jsonMap) {
        JSONObject receviedJson = new JSONObject(startData);
        JSONObject propertiesJson = new JSONObject(jsonMap);
        try {
            receviedJson.put("props", propertiesJson);
            return receviedJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
        return "";
    }

    /**
     * Compresses the string's bytes in the platform default charset; the buffer is presized to the
     * input length, and an IOException makes the result null.
     */
    public static byte[] gzipCompress(String data) {

        ByteArrayOutputStream out = new ByteArrayOutputStream(data.getBytes().length);
        byte[] result = null;
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data.getBytes());
            gzip.close();
            result = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }
    /**
     * 读取asset下的文件
     */
    public static String readAssetFile(Application context, String fileName) {
        try {
            StringBuilder sb = new StringBuilder();
            AssetManager am = context.getAssets();
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String next = "";
            while (null != (next = br.readLine())) {
                sb.append(next);
            }
            br.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns "" when the store is not set up yet, otherwise whatever requestFid last saved under
     * "__fid".
     */
    public static String getFid() {
        if (AnalyticsTracker.storage == null) {
            return "";
        }
        return AnalyticsTracker.storage.getString("__fid");
    }

    /**
     * Sends the login request and saves the returned fid. loginState is -1 while the request is in
     * flight. It is set to 0 on a non-200 code, on a valid fid, on network failure, and on an
     * exception while parsing, which also reaches the callback as a failure. An empty fid leaves
     * it at -1.
     */
    public static void requestFid(final String nowdt, final String appid,final String did,final String bid,String fid,final RequestCallback callback) {

        // These fields form the JSON body; sdk_version is fixed here and current_version repeats
        // the header version.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("appid", appid);
        requestParams.put("platform", "1");
        requestParams.put("did", did);
        requestParams.put("bid", bid);
        requestParams.put("fid", fid);
        if (AnalyticsTracker.application != null) {
            requestParams.put("pkg_name", AppInfo.getPackageName(AnalyticsTracker.application));
        }
        requestParams.put("sdk_version", "2.3.1");
        requestParams.put("current_version", AnalyticsTracker.versionCode);

        JSONObject jsonObjectParams = new JSONObject(requestParams);

        // x-app-version and current_version both carry AnalyticsTracker.versionCode. The signature
        // covers version, nonce and timestamp plus the digest of the exact body sent, joined by
        // U+2063.
        // The body must not be serialised a second time differently after signing.
        final String appVersion = AnalyticsTracker.versionCode;
        final String nonce = UUID.randomUUID().toString();
        final String signStr = HashUtil.sign(appVersion + "\u2063" + nonce + "\u2063" + nowdt+"\u2063" + HashUtil.digest(jsonObjectParams.toString()));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-timestamp", nowdt);
        headers.put("x-app-version", appVersion);
        headers.put("x-nonce", nonce);
        headers.put("x-sign", signStr);
        headers.put("content-type", "application/json;charset=UTF-8");

        // Set before the post so callers see -1 until a handler runs.
        loginState = -1;
        HttpClient.post(resolveUrl("https://epcfg.sdkhost.example/sapi/v1/user/login"),headers,jsonObjectParams.toString(),new HttpCallback()
        {
            @Override
            public void onResponse(HttpResponse response)
            {
                try {
                    String responseBody = new String(response.body, "utf-8");
                    JSONObject json = new JSONObject(responseBody);
                    String code = json.optString("code");
                    if ("200".equals(code)) {
                        // When "data" is missing, d is null and the next line throws; the catch
                        // below then reports a failure and sets loginState to 0.
                        JSONObject d = json.optJSONObject("data");
                        String fid = d.optString("fid");

                        // Android's optString gives "null" for a JSON null, so that text is
                        // treated as no fid too.
                        if (TextUtils.isEmpty(fid) || "null".equalsIgnoreCase(fid)) {
                            if (callback != null) {
                                callback.onFailed("errorCode: " + response.responseCode + " error: " + response.message);
                            }
                            return;
                        } else {
                            AnalyticsTracker.storage.putString("__fid", fid);
                            SdkLogger.logDebug(" onResponse: code: " + code + " fid: " + fid);

                            if (callback != null) {
                                callback.onSuccess(fid);
                            }
                        }
                    }
                    else {
                        SdkLogger.logDebug("onResponse: code: " + code + " msg: " + response.message);
                        if(callback!=null)
                        {
                            callback.onFailed("errorCode: " + response.responseCode + " error: " + response.message);
                        }
                    }
                    loginState = 0;

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    SdkLogger.logError(e.getMessage());
                    loginState = 0;
                    if (callback != null) {
                        callback.onFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpResponse response, int code, String message)
            {
                SdkLogger.logDebug( "onFailure: " + message);

                loginState = 0;
                if (callback != null) {
                    callback.onFailed(message);
                }
            }
        });
    }
    /*国家更新*/
    public static void requestGeo() {
        // A parse failure is only printed, so the previously stored country under "_geo_cty" stays
        // as it was; network failure is only logged.
        HttpClient.get(resolveUrl("https://spatial.sdkhost.example/getgeo"),new HttpCallback()
        {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    Geo.Response proto = Geo.Response.parseFrom(response.body);
                    String country=proto.getCty();
                    AnalyticsTracker.storage.putString("_geo_cty", country);
                    SdkLogger.logDebug(" geo update onSuccess! country: " + country);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse response, int code, String message) {
                SdkLogger.logError(" geo update onFailure: " + message);
            }
        });
    }

    /**
     * Copies entries into a new map with lower-cased keys; keys differing only by case collide and
     * the one iterated later wins, an empty map returns an empty map, and a null map throws.
     */
    public static Map<String, Object> toLowerCaseKeys(Map<String, Object> params) {
       Map<String, Object> lowercase_Map = new HashMap<>();
        if (params.size()<=0)
        {
            SdkLogger.logDebug( " getKeyLowercaseMap is null.");
        }
       else
       {
            for (Map.Entry<String,Object> entry : params.entrySet()) {
                lowercase_Map.put(entry.getKey().toLowerCase(), entry.getValue());
            }
       }
        return lowercase_Map;
    }
    public static boolean isNumericString(String pString){
        // Accepts digits, at most one dot, more digits and an optional d or D suffix: "12.5d" and
        // "7." match, while ".5", "-1" and "1e3" do not.
        Pattern pattern = Pattern.compile( "[0-9]+[.]{0,1}[0-9]*[dD]{0,1}");
        Matcher isNum = pattern.matcher(pString);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * The address to call for one written here: its base address (scheme and host) is replaced by
     * the system property "zenratra.url.<host>" when that is set, so a run can point each server
     * elsewhere.
     */
    public static String resolveUrl(String url) {
        // Without "://" indexOf gives -1, so the host is read from index 2.
        int start = url.indexOf("://") + 3;
        int end = start;
        // The host ends at the first '/' or '?', or at the end of the string.
        while (end < url.length() && "/?".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String base = System.getProperty("zenratra.url." + url.substring(start, end));
        return base == null ? url : base + url.substring(end);
    }

    /**
     * False when the store is not set up or the saved fid is null or empty.
     */
    public static boolean hasFid() {
        if (AnalyticsTracker.storage == null) {
            return false;
        }
        String fid = AnalyticsTracker.storage.getString("__fid");
        return !TextUtils.isEmpty(fid);
    }
    /*是否首次启动应用*/
    public static boolean isFirstAppStart() {
        // True as long as no string is stored under "first_start_app"; this class never writes
        // that key.
        return AnalyticsTracker.storage.getString("first_start_app") == null;
    }

    /**
     * Returns true once per day-of-year and records that day, so a call on day 121 after a stored
     * 120 writes 121 and returns true, and the next call that day returns false; an exception
     * falls through and also returns true.
     */
    public static boolean isFirstTimeEveryDay() {
        String LOG_CALL = "isFirstTimeEveryDay";

        String NAME_SPACE = "__isFirstTimeEveryDay";
        try {
            if (AnalyticsTracker.storage == null) {
                SdkLogger.logDebug(LOG_CALL + " cacheUtils is null.");
                return false;    //第一次无记录 不算
            }
            //获取成功标记 成功了就返回false
            int key = AnalyticsTracker.storage.getIntOrDefault(NAME_SPACE, -1);
            //当前的天
            long nowdt= TimeUtil.elapsedToTimeMillis(SystemClock.elapsedRealtime())/1000;

            Date d=new Date();
            d.setTime(nowdt*1000);
            Calendar cd=Calendar.getInstance();
            cd.setTime(d);
            int currentDay=cd.get(Calendar.DAY_OF_YEAR);
            //如果key为-1 则是第一次 如果currentDay与key不同 则记录
            if (key == -1 || currentDay != key) {
                AnalyticsTracker.storage.putInt(NAME_SPACE, currentDay);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
        return true;
    }

    public static boolean isDigitsOnly(String str) {
        if ((str == null) || ("".equals(str.trim()))) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[0-9]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Both arguments are epoch seconds as decimal text; each is formatted and parsed back in the
     * default time zone, then compared by era, year and day-of-year, and non-numeric input ends in
     * the catch and returns false.
     */
    public static boolean isSameDayByTimestamp(String dateOne, String dateTwo) {
        boolean dateFlag = false;
        try {
            Calendar calendarOne = Calendar.getInstance();
            Calendar calendarTwo = Calendar.getInstance();

            SimpleDateFormat formatterOne = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            SimpleDateFormat formatterTwo = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

            Long longOne = new Long(dateOne);
            Long longTwo = new Long(dateTwo);

            String dateOneStr = formatterOne.format(longOne * 1000);
            String dateTwoStr = formatterTwo.format(longTwo * 1000);

            Date dateBeforeChange = formatterOne.parse(dateOneStr);
            Date dateAfterChange = formatterTwo.parse(dateTwoStr);

            calendarOne.setTime(dateBeforeChange);
            calendarTwo.setTime(dateAfterChange);
            dateFlag = DataAcquHelper.isSameDay(calendarOne, calendarTwo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateFlag;
    }
    /**
     * Either calendar being null gives false.
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        if ((calendar1 != null) && (calendar2 != null)) {
            return (calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)) && (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) && (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR));
        }
        return false;
    }
    /**
     * @param context 上下文
     * @return true 是 false 不是
     */
    public static boolean isTestDevice(Context context){
        SdkLogger.logDebug("[isTestDeviceDebugModle] start check device modle");

        try {
            if(null==context)
            {
                return false;
            }
            int current =((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
            SdkLogger.logDebug("[isTestDeviceDebugModle] current = "+ current);
            // When that package is absent this throws NameNotFoundException, which the catch turns
            // into false.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo("com.yifans.test.device",
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            boolean flag=false;
            if(current ==3&&appInfo!=null)
            {
                flag=true;
            }
            else
            {
                flag=false;
            }
            SdkLogger.logDebug("[isTestDeviceDebugModle] Device has open debugModle: "+ flag);
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 上报结果码
     *
     * @param r 作为参数u上报
     * @param c 结果码
     */
    public static void sendResultCode(final String r, final String c) {

        try {
            // Parameters are joined into the query as given, with the fid read at call time ("" if
            // the store is unset); the request is fire-and-forget and its result is only logged.
            final String log_url = "http://203.0.113.10/log?p=1&c=" + c + "&u=" + r
                    + "&sdkv=2.3.1&appv=" + AnalyticsTracker.versionCode + "&fid=" + DataAcquHelper.getFid();
            SdkLogger.logDebug(" sendResultCode url: " + log_url);

            HttpClient.get(resolveUrl(log_url),new HttpCallback()
            {
                @Override
                public void onResponse(HttpResponse response)
                {
                    SdkLogger.logDebug(" sendResultCode onResponse success: " + response.success);
                }

                @Override
                public void onFailure(HttpResponse response, int code, String message)
                {
                    SdkLogger.logDebug(" sendEventResultCode onFailure!");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
    }
}
