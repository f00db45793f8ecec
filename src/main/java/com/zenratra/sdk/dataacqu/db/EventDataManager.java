/*
 * Keeps analytics records in two local SQLite tables, one for events and one for user records, and
 * uploads them to the server. init must run first: every save, update, delete and send returns
 * early while its helper is still null. A send reads the oldest rows whose event_state is 0 and
 * completes and signs each JSON with buildEventJson or buildUserJson. It can gzip and
 * Base64-encode the payload, marks the rows 1 and posts it. A success response deletes the rows
 * and starts the next send, while a failure with a non-2xx code sets them back to 0 for a later
 * retry. The two timer tasks call the send methods, and all methods share AnalyticsTracker's
 * storage and TimeUtil's calibration base.
 */
package com.zenratra.sdk.dataacqu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.zenratra.sdk.dataacqu.DataAcquHelper;
import com.zenratra.sdk.dataacqu.SdkLogger;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.utils.NetworkUtil;
import com.zenratra.sdk.dataacqu.utils.TimeUtil;
import com.zenratra.sdk.dataacqu.tracking.AnalyticsTracker;
import com.zenratra.utils.HashUtil;
import com.zenratra.utils.http.HttpCallback;
import com.zenratra.utils.http.HttpClient;
import com.zenratra.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 保存数据到数据库和回传到服务器
 */
public class EventDataManager {
    /**
     * Built once by init and shared by every static method; null before init, which turns each
     * database method into a logged no-op.
     */
    private static UserDbHelper userDbHelper;
    private static EventDbHelper eventDbHelper;

    /**
     * Both timers run on daemon threads, so they never keep the process alive on their own.
     */
    public static Timer userTimer = new Timer(true);
    public static Timer eventTimer = new Timer(true);


    /**
     * Each run uploads at most one pending user row; further rows go out through the chain in
     * postUserData's success callback.
     */
    public static TimerTask userTimerTask = new TimerTask() {
        @Override
        public void run() {
            SdkLogger.logDebug("gaps time: "+ AnalyticsTracker.uploadGap + ", query userDB send to server.");
            sendUserData();
        }
    };

    /**
     * Each run uploads at most one batch of pending events; later batches follow through the chain
     * in postEventData's success callback.
     */
    public static TimerTask eventTimerTask = new TimerTask() {
        @Override
        public void run() {
            SdkLogger.logDebug("gaps time: "+ AnalyticsTracker.uploadGap +",  query eventDB send to server.");
            sendEventData();
        }
    };
    /**
     * 初始化事件数据处理
     */
    public static void init(Context context) {
        // Only the first call creates each helper; later calls keep the existing ones even with
        // another Context. Version 3 is what makes the helpers' onUpgrade add event_state to a
        // version 2 file.
        if (eventDbHelper == null) {
            eventDbHelper = new EventDbHelper(context, "easpro_android.db", null, 3);
        }
        if (userDbHelper == null) {
            userDbHelper = new UserDbHelper(context, "easpro_user_android", null, 3);
        }
    }

    /**
     * event事件保存到数据库中
     */
    public static void saveEventData(String key, String json) {
        SdkLogger.logDebug(" saveEventData json: " + json);
        if (eventDbHelper == null) {
            SdkLogger.logError("save event data to DB error!");
            return;
        }
        try {
            // 保存数据到数据库保存
            SQLiteDatabase db = eventDbHelper.getWritableDatabase();
            // Bound parameters store key and json as given; event_state takes its column default
            // 0, so the row is at once pending for sendEventData.
            db.execSQL("INSERT INTO easpro_android(event_key,event_values) VALUES(?,?)", new String[]{key, json});
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
    }

    /**
     * 删除event事件数据
     */
    public static void deleteEventRecords(String historyIds) {
        if (null == eventDbHelper) {
            SdkLogger.logError(" mEventDataDBHelper is null，delete is error!");
            return;
        }
        try {
            SQLiteDatabase db = eventDbHelper.getWritableDatabase();
            // historyIds is placed into the IN clause as-is, so it must be a comma-separated list
            // of integer ids such as "3,4,7", as sendEventData builds it.
            db.execSQL("DELETE FROM easpro_android WHERE id IN(" + historyIds + ")");
            SdkLogger.logDebug("delete id: " + historyIds + " to DB.");
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
    }

    /**
     * 修改event事件数据的状态
     *
     * @param state      0:未读取，1:读取中
     */
    public static void updateEventState(String historyIds, int state) {
        if (null == eventDbHelper) {
            SdkLogger.logDebug("EventDataDBHelper is null, update is error!");
            return;
        }
        // State 1 keeps the rows out of the pending query while an upload is in flight, and 0 puts
        // them back. There is no try/catch here, so an SQL error goes to the caller.
        SQLiteDatabase db = eventDbHelper.getWritableDatabase();
        db.execSQL("UPDATE easpro_android SET event_state = " + state + " WHERE id IN(" +
                historyIds + ")");
    }
    /**
     * user事件保存到数据库中
     */
    public static void saveUserData(String key, String json) {
        // The user table is used the same way as the event table, but sendUserData takes only one
        // row per send.
        SdkLogger.logDebug(" saveUserData json: " + json);
        if (userDbHelper == null) {
            SdkLogger.logError("save user data to DB error!");
            return;
        }
        try {
            SQLiteDatabase db = userDbHelper.getWritableDatabase();
            db.execSQL("INSERT INTO easpro_user_android(event_key,event_values) VALUES(?,?)", new String[]{key, json});
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
    }
    /**
     * 删除user事件数据
     */
    public static void deleteUserRecords(String historyId) {
        if (null == userDbHelper) {
            SdkLogger.logError("mUserDataDBHelper is null， delete is error!");
            return;
        }
        try {
            SQLiteDatabase db = userDbHelper.getWritableDatabase();
            // Called with a single id from the user send path, e.g. "12", but any comma-separated
            // id list works in the IN clause.
            db.execSQL("DELETE FROM easpro_user_android WHERE id IN(" + historyId + ")");
            SdkLogger.logDebug("delete id: " + historyId + " to DB.");
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
    }

    /**
     * The same as updateEventState for the user table: 1 marks a row as being uploaded, and 0
     * makes it pending again.
     */
    public static void updateUserState(String historyIds, int state) {
        if (null == userDbHelper) {
            SdkLogger.logError("UserDataDBHelper is null,update is error!");
            return;
        }
        SQLiteDatabase db = userDbHelper.getWritableDatabase();
        db.execSQL("UPDATE easpro_user_android SET event_state = " + state + " WHERE id IN(" + historyIds + ")");
    }


    /**
     * 补全并签名一条event事件数据，出错时返回空字符串
     */
    private static String buildEventJson(String event_json_data, long sdk_send_time) {
        // Stays empty if parsing or any later step throws, e.g. a missing elapsed realtime that
        // Long.parseLong rejects. sendEventData skips such a row but still deletes it with its
        // batch.
        String json = "";
        try {
            JSONObject obj = new JSONObject(event_json_data);
            // A missing fid is filled from storage, or with an empty string, so the key is present
            // in every built record.
            if (TextUtils.isEmpty(obj.optString(FieldConstant.__FID.getName()))) {
                String fid = AnalyticsTracker.storage.getString("__fid");
                if (!TextUtils.isEmpty(fid)) {
                    obj.put(FieldConstant.__FID.getName(), fid);
                    SdkLogger.logDebug(" => Get  __FID: " + fid);
                } else {
                    obj.put(FieldConstant.__FID.getName(), "");
                    SdkLogger.logDebug(" => Get  __FID: ");
                }
            }
            if ("0".equals(obj.optString(FieldConstant.SDK_TIME_ISCHECK.getName()))) {
                //如果 sdk_time_isCheck==0 说明系统当时取的时间不准时，在此已服务器校验时间基础上加运行时间做为时间原始数据处理。
                long __event_ms = Long.parseLong(obj.optString(FieldConstant.ELAPSED_REALTIME.getName())) - TimeUtil.baseElapsedRealtime + TimeUtil.baseTime;
                // Worked example: elapsed realtime 50000, baseElapsedRealtime 20000 and baseTime
                // 1000000 give __event_ms 1030000 and an event time of 1030 seconds.
                obj.put(FieldConstant.__EVENT_TIME.getName(), __event_ms / 1000);
                obj.put(FieldConstant.__EVENT_MS.getName(), __event_ms);
            }
            // The activation day count is always overwritten with the stored value, whatever the
            // record held.
            int days = AnalyticsTracker.storage.getInt("__activite_days_count");
            obj.put(FieldConstant.__ACTIVITE_DAYS.getName(), days);
            SdkLogger.logDebug(" => Get __ACTIVITE_DAYS: " + days);
            // Any flag other than "1", including a missing one, replaces the first start time. A
            // stored -1 falls back to this event's calibrated time in seconds.
            if (!"1".equals(obj.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName()))) {
                //如果 first_start_time_isCheck != 1 说明首次激活时间不准，设置成校准后的时间
                long first_start_time = AnalyticsTracker.storage.getLong("__first_start_time");
                if (first_start_time != -1) {
                    obj.put(FieldConstant.__FIRST_START_TIME.getName(), first_start_time);
                } else {
                    long __event_ms = Long.parseLong(obj.optString(FieldConstant.ELAPSED_REALTIME.getName())) - TimeUtil.baseElapsedRealtime + TimeUtil.baseTime;
                    obj.put(FieldConstant.__FIRST_START_TIME.getName(), __event_ms / 1000);
                }
            }
            // The region is filled from the stored country only when the record has none and a
            // country was stored.
            String reg = obj.optString(FieldConstant.__REG.getName());
            String geo_cty = AnalyticsTracker.storage.getString("_geo_cty");
            if (TextUtils.isEmpty(reg) && geo_cty != null) {
                obj.put(FieldConstant.__REG.getName(), geo_cty);
            }
            // Status 2 is set and the three internal calibration fields are removed, so they never
            // reach the server. The batch's shared send time is then stamped.
            obj.put(FieldConstant.__DATA_STATUS.getName(), 2);
            obj.remove(FieldConstant.SDK_TIME_ISCHECK.getName());
            obj.remove(FieldConstant.ELAPSED_REALTIME.getName());
            obj.remove(FieldConstant.FIRST_START_TIME_ISCHECK.getName());
            obj.put(FieldConstant.__SDK_SEND_TIME.getName(), sdk_send_time);
            // The signature hashes appid, send time and __NONE_ID joined by "#", e.g.
            // "a1#1030#u9". All rows of one batch share the middle part.
            String sign = HashUtil.hash(obj.optString(FieldConstant.__APPID.getName())
                    + "#" + sdk_send_time + "#" + obj.optString(FieldConstant.__NONE_ID.getName()));
            obj.put(FieldConstant.SIGN.getName(), sign);
            json = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
        return json;
    }

    /**
     * 发送event事件数据
     */
    public static synchronized void sendEventData() {
        //判断网络是否可用
        if (!NetworkUtil.isNetworkAvailable(AnalyticsTracker.application)) {
            SdkLogger.logError("Network error, isNetworkAvailable false -> return.");
            return;
        }
        //判断是否已经完成了时间校准
        if (!AnalyticsTracker.storage.getBoolean("is_calibration_time")
                || !DataAcquHelper.hasFid()) {
            // Nothing is sent until storage marks the clock as calibrated and a fid exists, since
            // the times and fid that buildEventJson fills in come from both.
            SdkLogger.logDebug("time is calibration or FID is empty -> return.");
            return;
        }
        if (null == eventDbHelper) {
            SdkLogger.logError("EventDataDBHelper is null -> return.");
            return;
        }
        // The batch size is uploadMount normally and encodeMount when encoding is on.
        int eventMount = AnalyticsTracker.uploadMount;
        if (AnalyticsTracker.getInstance().encodeEnabled == 1) {
            //说明开关开启了 just do，data使用指定条数。
            eventMount = AnalyticsTracker.getInstance().encodeMount;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = eventDbHelper.getWritableDatabase();
            // The oldest pending rows come first; rows in state 1 are skipped, so rows already
            // posted are not read again.
            cursor = db.rawQuery("SELECT id,event_key,event_values FROM easpro_android WHERE event_state = 0 ORDER BY id ASC LIMIT " + eventMount, null);
            StringBuilder data = new StringBuilder();
            StringBuilder historyId = new StringBuilder();
            if (cursor.moveToNext()) {
                //sdkSendTime 取的是校准后的当前时间。
                long sdkSendTime = TimeUtil.elapsedToTimeMillis(SystemClock.elapsedRealtime()) / 1000;
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String event_json_data = cursor.getString(cursor.getColumnIndex("event_values"));
                    String eventJson = buildEventJson(event_json_data, sdkSendTime);
                    // A row that cannot be read adds no element, but goes with the batch's ids.
                    if (!TextUtils.isEmpty(eventJson)) {
                        data.append(eventJson);
                        data.append(",");
                    }
                    historyId.append(id + ",");
                } while (cursor.moveToNext());
                // The cursor is closed as soon as the rows are read; the finally block closes it
                // again on every path.
                cursor.close();
                // Trailing commas are dropped: ids "3,4," become "3,4", and the data "{..},{..},"
                // becomes "{..},{..}" before it is wrapped as a JSON array.
                if (data.length() > 0) {
                    data.deleteCharAt(data.length() - 1);
                }
                if (historyId.length() > 0) {
                    historyId.deleteCharAt(historyId.length() - 1);
                }
                if (data.length() > 0) {
                    data.insert(0, "[");
                    String sendEventData = data.append("]").toString();
                    SdkLogger.logDebug(" 校准以及拼接后的sendEventData json: " + sendEventData);
                    // With encoding on, the array is gzipped and then Base64-encoded without line
                    // breaks; if compression returns null, the plain JSON is posted instead.
                    if (AnalyticsTracker.getInstance().encodeEnabled == 1) {
                        //encodeData 为1时对event数据压缩base64加密处理
                        SdkLogger.logDebug(" enCode为1，开启压缩event事件.");
                        byte[] gzipData = DataAcquHelper.gzipCompress(sendEventData);
                        if (gzipData != null) {
                            //压缩成功后进行base64加密
                            sendEventData = Base64.encodeToString(gzipData, Base64.NO_WRAP);
                            SdkLogger.logDebug(" 压缩并Base64加密后的base64encode json: " + sendEventData);
                        }
                    }
                    // historyId still holds the ids of unreadable rows, so the whole batch is
                    // marked and later deleted together.
                    postEventData(DataAcquHelper.resolveUrl(AnalyticsTracker.eventUrl), sendEventData, historyId.toString());
                } else {
                    // No row of the batch could be read: drop them, or they come first every time.
                    SdkLogger.logDebug("eventHistoryData is null or length < 0.");
                    deleteEventRecords(historyId.toString());
                }
            } else {
                SdkLogger.logDebug("EventDB is no user data.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rows are marked 1 before the asynchronous post, so a send that runs while it is in flight
     * does not pick them up again.
     */
    private static void postEventData(String url, String value, String historyIds) {
        try {
            //修改数据库中的状态，置为1 上传状态
            updateEventState(historyIds, 1);
            SdkLogger.logDebug(" sendEventData updateEventState to 1. ");
            HttpClient.post(url, value, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    SdkLogger.logDebug(" sendEventData success! url: " + url + ", delete historyId: " + historyIds);
                    //发送服务器成功，一定是全部成功，所以直接删除数据
                    deleteEventRecords(historyIds);
                    // The next batch is chained at once instead of waiting for the timer, so a
                    // backlog drains one batch per successful response.
                    sendEventData();
                }

                @Override
                public void onFailure(HttpResponse httpResponse, int stateCode, String responseString) {
                    SdkLogger.logDebug(" sendEventData onFailure responseCode: " + httpResponse.responseCode);
                    int responseCode = httpResponse.responseCode;
                    // A failure that still carries a 2xx code, e.g. 204, counts as delivered and
                    // its rows are deleted, but no further batch is chained from here.
                    if (responseCode >= 200 && responseCode < 300) {
                        deleteEventRecords(historyIds);
                        SdkLogger.logDebug(" sendEventData success! url: " + url + ", delete historyId: " + historyIds);
                    } else {
                        //state置为0,方便后期继续重新发送。
                        updateEventState(historyIds, 0);
                    }
                    // Every failure code goes on to be recorded; recordResponseCode itself ignores
                    // 200 and 4000.
                    recordResponseCode(url, httpResponse.responseCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logDebug(e.getMessage());
        }
    }


    /**
     * 记录请求失败的响应码，按url以"|"拼接保存到缓存中
     */
    private static synchronized void recordResponseCode(String url, int responseCode) {
        // The code is appended to a per-url history string: a url that failed with 500 and then
        // 503 maps to "500|503". The map is read, changed and written back whole, and synchronized
        // keeps concurrent callbacks from overwriting each other's update.
        SdkLogger.logDebug(" url: " + url + " ,responseCode: " + responseCode);
        if (AnalyticsTracker.storage == null) {
            SdkLogger.logDebug(" cacheUtils is null.");
            return;
        }
        // Codes 200 and 4000 are not stored.
        if (responseCode == 4000 || responseCode == 200) {
            return;
        }
        HashMap<String, String> sendUrlCodes = (HashMap<String, String>) AnalyticsTracker.storage.getSerializable("send_url_code");
        if (sendUrlCodes == null) {
            sendUrlCodes = new HashMap<String, String>();
        }
        if (sendUrlCodes != null) {
            if (sendUrlCodes.containsKey(url)) {
                String code = sendUrlCodes.get(url);
                code += "|" + responseCode;
                sendUrlCodes.put(url, code);
            } else {
                sendUrlCodes.put(url, responseCode + "");
            }
        }
        AnalyticsTracker.storage.putSerializable("send_url_code", sendUrlCodes);
    }

    /**
     * 补全并签名一条user事件数据，当天已上传过的user_add返回null，出错时返回空字符串
     */
    private static String buildUserJson(String json) {
        // The result is null for an SDK user_add already sent that day, an empty string when any
        // step throws, and otherwise the signed JSON. sendUserData deletes the row in both of the
        // first two cases.
        try {
            JSONObject object = new JSONObject(json);
            if (TextUtils.isEmpty(object.optString(FieldConstant.__FID.getName()))) {
                String fid = AnalyticsTracker.storage.getString("__fid");
                if (!TextUtils.isEmpty(fid)) {
                    object.put(FieldConstant.__FID.getName(), fid);
                    SdkLogger.logDebug(" => Get  __FID: " + fid);
                } else {
                    object.put(FieldConstant.__FID.getName(), "");
                    SdkLogger.logDebug(" => Get  __FID: ");
                }
            }
            if ("0".equals(object.optString(FieldConstant.SDK_TIME_ISCHECK.getName()))) {
                //如果 sdk_time_isCheck==0 说明系统当时取的时间不准时，在此已服务器校验时间基础上加运行时间做为时间原始数据处理。
                long __event_ms = Long.parseLong(object.optString(FieldConstant.ELAPSED_REALTIME.getName())) - TimeUtil.baseElapsedRealtime + TimeUtil.baseTime;
                object.put(FieldConstant.__EVENT_TIME.getName(), __event_ms / 1000);
                object.put(FieldConstant.__EVENT_MS.getName(), __event_ms);
            }
            String event_name = object.optString(FieldConstant.__DATA_TYPE.getName());
            JSONObject props = object.optJSONObject("props");
            // props must be present: if optJSONObject returns null, this call throws and the
            // method returns an empty string.
            boolean is_sdk = props.optBoolean(FieldConstant.IS_SDK.getName());
            // An SDK user_add is sent at most once per day. If the stored last time falls on the
            // same day, the record is dropped; otherwise this event time becomes the new last time
            // before the upload.
            if ("user_add".equals(event_name) && is_sdk) {
                String __event_time = object.optString(FieldConstant.__EVENT_TIME.getName());
                String lastTimeString = AnalyticsTracker.storage.getString("userAdd_lastTime");
                if (!TextUtils.isEmpty(lastTimeString)) {
                    if (DataAcquHelper.isSameDayByTimestamp(__event_time, lastTimeString)) {
                        SdkLogger.logDebug("user_add events have been uploaded that day -> return nul.");
                        return null;
                    } else {
                        AnalyticsTracker.storage.putString("userAdd_lastTime", __event_time);
                    }
                } else {
                    AnalyticsTracker.storage.putString("userAdd_lastTime", __event_time);
                }
            }
            // For an SDK user_setonce whose flag is present and not "1", the calibrated event time
            // replaces the first start time. It is also stored as __first_start_time, which
            // buildEventJson later copies into events.
            if ("user_setonce".equals(event_name) && is_sdk) {
                String first_start_time_ischeck = props.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName());
                if (!TextUtils.isEmpty(first_start_time_ischeck) && !"1".equals(first_start_time_ischeck)) {
                    //如果 first_start_time_ischeck != 1 说明首次激活时间不准，设置成校准后的时间
                    long __event_ms = Long.parseLong(object.optString(FieldConstant.ELAPSED_REALTIME.getName())) - TimeUtil.baseElapsedRealtime + TimeUtil.baseTime;
                    props.put(FieldConstant.__FIRST_START_TIME.getName(), __event_ms / 1000);
                    AnalyticsTracker.storage.putLong("__first_start_time", __event_ms / 1000);
                }
                // The flag is removed whenever it is present, whatever its value, so it is not
                // uploaded.
                if (!TextUtils.isEmpty(props.optString(FieldConstant.FIRST_START_TIME_ISCHECK.getName()))) {
                    props.remove(FieldConstant.FIRST_START_TIME_ISCHECK.getName());
                }
                String reg = props.optString(FieldConstant.__REG.getName());
                String geo_cty = AnalyticsTracker.storage.getString("_geo_cty");
                if (TextUtils.isEmpty(reg) && geo_cty != null) {
                    props.put(FieldConstant.__REG.getName(), geo_cty);
                }
            }
            // Internal fields are stripped from both props and the top level before the status and
            // send time are set.
            props.remove(FieldConstant.IS_SDK.getName());
            object.remove(FieldConstant.ELAPSED_REALTIME.getName());
            object.remove(FieldConstant.SDK_TIME_ISCHECK.getName());
            object.put(FieldConstant.__DATA_STATUS.getName(), 2);
            // Unlike events, each user record gets its own send time here, so its signature is
            // built per row.
            long sdk_send_time = TimeUtil.elapsedToTimeMillis(SystemClock.elapsedRealtime()) / 1000;
            object.put(FieldConstant.__SDK_SEND_TIME.getName(), sdk_send_time);
            String sign = HashUtil.hash(object.optString(FieldConstant.__APPID.getName())
                    + "#" + sdk_send_time + "#" + object.optString(FieldConstant.__NONE_ID.getName()));
            object.put(FieldConstant.SIGN.getName(), sign);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        }
        return "";
    }

    /**
     * 发送user事件数据
     */
    public static synchronized void sendUserData() {
        //判断网络是否可用
        if (!NetworkUtil.isNetworkAvailable(AnalyticsTracker.application)) {
            SdkLogger.logError("Network error,isNetworkAvailable false -> return.");
            return;
        }
        //判断是否已经完成了时间校准
        if (!AnalyticsTracker.storage.getBoolean("is_calibration_time")
                || !DataAcquHelper.hasFid()) {
            SdkLogger.logDebug("time is calibration or FID is empty -> return.");
            return;
        }
        if (null == userDbHelper) {
            SdkLogger.logDebug("UserDataDBHelper is null,-> return.");
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = userDbHelper.getWritableDatabase();
            // Only the oldest pending user row is taken per call; the next one follows through
            // postUserData's success chain or the next timer run.
            cursor = db.rawQuery("SELECT id,event_key,event_values FROM easpro_user_android WHERE event_state = 0 ORDER BY " + "id ASC LIMIT 1", null);
            //每次只取一条用户事件
            if (cursor.moveToNext()) {
                int historyId = cursor.getInt(cursor.getColumnIndex("id"));
                String event_values = cursor.getString(cursor.getColumnIndex("event_values"));
                // The cursor is closed before the build and post; the finally block closes it
                // again.
                cursor.close();
                String sendData = buildUserJson(event_values);
                SdkLogger.logDebug(" 校准后的sendUserData json: " + sendData);
                // An empty check treats null and "" alike, so unreadable rows are deleted along
                // with repeat user_add records.
                if (TextUtils.isEmpty(sendData)) {
                    //返回null时说明user_add 事件已经上传过了，所以删除本地数据中该条数据
                    SdkLogger.logDebug(" user_add sent on the same day,This time deleteUserData json: " + sendData);
                    deleteUserRecords(String.valueOf(historyId));
                    return;
                }
                // With encoding on, the single record is gzipped and Base64-encoded; if
                // compression returns null, the plain JSON is posted.
                if (AnalyticsTracker.getInstance().encodeEnabled == 1) {
                    SdkLogger.logDebug(" enCode为1，开启压缩user事件.");
                    byte[] gzipData = DataAcquHelper.gzipCompress(sendData);
                    if (gzipData != null) {
                        //压缩成功后进行base64加密
                        sendData = Base64.encodeToString(gzipData, Base64.NO_WRAP);
                        SdkLogger.logDebug(" 压缩并Base64加密后的base64encode json: " + sendData);
                    }
                }
                postUserData(DataAcquHelper.resolveUrl(AnalyticsTracker.userUrl), sendData, historyId);
            } else {
                SdkLogger.logDebug("UserDB is no user data.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logError(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void postUserData(String url, String value, int historyId) {
        // The same flow as postEventData, for one row id turned into a string for the IN clause.
        String historyIds = String.valueOf(historyId);
        try {
            //修改数据库中的状态，置为1 上传状态
            updateUserState(historyIds, 1);
            SdkLogger.logDebug(" updateUserEventState to 1.");
            HttpClient.post(url, value, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse httpResponse) {
                    SdkLogger.logDebug(" onResponse send user data is success! url: " + url + ", delete historyId: " + historyIds);
                    //发送服务器成功，一定是全部成功，所以直接删除数据
                    deleteUserRecords(historyIds);
                    // A success response chains the next pending user row at once.
                    sendUserData();
                }

                @Override
                public void onFailure(HttpResponse httpResponse, int stateCode, String responseString) {
                    SdkLogger.logDebug(" onFailure  is send user data responseCode: " + httpResponse.responseCode);
                    int responseCode = httpResponse.responseCode;
                    // A failure with a 2xx code still deletes the row; any other code sets it back
                    // to pending for a retry.
                    if (responseCode >= 200 && responseCode < 300) {
                        deleteUserRecords(historyIds);
                        SdkLogger.logDebug(" send user data is success! url: " + url + ", delete historyId: " + historyIds);
                    } else {
                        //state置为0,方便后期继续重新发送。
                        updateUserState(historyIds, 0);
                    }
                    recordResponseCode(url, httpResponse.responseCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logDebug(e.getMessage());
        }
    }
}
