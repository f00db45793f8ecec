/*
 * Records analytics events and user-property updates for an Android app, checks their fields
 * against a per-app JSON schema, and hands the finished JSON records to EventDataManager for
 * storage and timed upload. initSdk must run first: it sets the shared static storage and
 * application, picks upload endpoints, fetches the server upload strategy and then, on a pool
 * thread, loads the schema and writes the startup user and launch records. trackEvent and
 * trackUserSet lower-case the caller's keys, log (but never reject) schema mismatches and save the
 * record; trackUserSet first diffs against cached values. onResume and onPause bracket a session
 * so the pause record carries its length in seconds.
 */
package com.zenratra.sdk.dataacqu.tracking;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.DataAcquHelper;
import com.zenratra.sdk.dataacqu.SdkLogger;
import com.zenratra.sdk.dataacqu.callback.InitCallback;
import com.zenratra.sdk.dataacqu.callback.RequestCallback;
import com.zenratra.sdk.dataacqu.callback.StatCallback;
import com.zenratra.sdk.dataacqu.constant.FieldConstant;
import com.zenratra.sdk.dataacqu.db.EventDataManager;
import com.zenratra.sdk.dataacqu.utils.NetWorkStateReceiver;
import com.zenratra.sdk.dataacqu.utils.NetworkUtil;
import com.zenratra.sdk.dataacqu.utils.TimeUtil;
import com.ixtafen.img_loader.thread.PriorityThreadPool;
import com.zenratra.utils.CacheStore;
import com.zenratra.utils.HashUtil;
import com.zenratra.utils.http.HttpCallback;
import com.zenratra.utils.http.HttpClient;
import com.zenratra.utils.http.HttpResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK核心打点类
 **/
public class AnalyticsTracker {
    /**
     * Candidate user-endpoint pool; chooseRandomUrls picks one entry and caches it, so the user
     * endpoint stays fixed across launches.
     */
    private static String[] userUrls = {
            "https://log1.tracking.example/track/v1/user/",
            "https://log2.tracking.example/track/v1/user/",
            "https://log3.tracking.example/track/v1/user/"};
    /**
     * Candidate event-endpoint pool; unlike the user endpoint, a new entry is drawn on every
     * initSdk.
     */
    private static String[] eventUrls = {
            "https://log1.tracking.example/track/v1/event/",
            "https://log2.tracking.example/track/v1/event/",
            "https://log3.tracking.example/track/v1/event/"};

    /**
     * Lazily created singleton backing getInstance; nothing but that method assigns it.
     */
    private static AnalyticsTracker instance = null;

    /**
     * Set by initSdk and read by the tracking methods to build preset fields and check the
     * network, so those methods need initSdk to have run first.
     */
    public static Application application;
    public static String versionCode = "";
    /**
     * Defaults stand until chooseRandomUrls overwrites both endpoints during initSdk.
     */
    public static String userUrl = "https://log1.tracking.example/track/v1/user/"; //用户接口跟事件接口分开打点
    public static String eventUrl = "https://log1.tracking.example/track/v1/event/";

    /**
     * Set only by strategyCallback and only ever raised to 1; a later strategy reply with encode 0
     * does not switch it back off.
     */
    public int encodeEnabled = 0;  //服务端返回参数, 1启用数据编码
    public int encodeMount = 10;  //服务端返回参数，默认10
    /**
     * Volatile because the HTTP callback writes these and other threads may read them.
     * strategyCallback replaces them only as a pair, and only when both are positive.
     */
    public static volatile int uploadMount = 1;  //最大上传条数，默认1条
    public static volatile int uploadGap = 5;  //上传时间间隔 单位s， 默认5秒

    private int expireSeconds = 3600;
    /**
     * Elapsed-realtime milliseconds stamped by onResume; onPause subtracts it to get the session
     * length. It stays 0 if onResume never ran.
     */
    private static long sessionStartTime; //记录游戏开始游戏时间，以此计算游戏时长

    /**
     * Shared key-value cache holding the app id, device id, chosen user endpoint, session id,
     * cached result codes and last-sent user properties; it is null until initSdk runs.
     */
    public static CacheStore storage;

    /**
     * Starts true and turns false only when the schema file is missing or empty. It gates
     * validation in trackEvent and trackUserSet.
     */
    private boolean configLoaded = true;
    /**
     * Filled as a side effect of validateEventProps, so it holds the fields of every event
     * validated so far. The unknown-field check accepts a key declared by any of those events.
     */
    private HashMap<String, String> customPropTypes = new HashMap<String, String>(); //自定义字段 key:type 映射
    /**
     * Event name to its JSON array of field descriptors, each carrying f_en (field name) and
     * f_type; filled from the schema's custom_prop object.
     */
    private HashMap<String, JSONArray> customProps = new HashMap<String, JSONArray>(); //fields, 字段集合映射
    private HashMap<String, String> presetPropTypes = new HashMap<String, String>(); //presetProps, 预置字段映射关系缓存
    private HashMap<String, String> userCustomPropTypes = new HashMap<String, String>(); //用户字段映射关系缓存


    /**
     * Result handler for the FID request; both branches only log.
     */
    private RequestCallback fidCallback = new RequestCallback() {
        @Override
        public void onFailed(String errorMsg) {
            SdkLogger.logDebug(" 获取fid失败:" + errorMsg);
        }

        @Override
        public void onSuccess(String fId) {
            SdkLogger.logDebug(" 获取fid成功:" + fId);
        }
    };

    /**
     * Receives the upload strategy parsed by fetchAppConfig, stores it, then starts both upload
     * timers. Its failure branch starts them too, so uploads run on the defaults when the config
     * cannot be fetched.
     */
    public StatCallback strategyCallback = new StatCallback() {

        @Override
        public void onStats(int mount, int gap, int encode, int encodeMount) {
            SdkLogger.logDebug(" 获取数据最大上传条数、gap时间以及压缩配置：, mount:  " + mount + " gap: " + gap + " enCode: " + encode + " encodeMount: " + encodeMount);
            // A missing mount or gap arrives as 0 from optInt, so both defaults (1 record, 5 s)
            // are kept unless both values are positive.
            if (mount > 0 && gap > 0) {
                uploadMount = mount;
                uploadGap = gap;
            }

            if (encode == 1) {
                encodeEnabled = encode;
            }
            if (encodeMount > 0) {
                AnalyticsTracker.this.encodeMount = encodeMount;
            }

            if (null != EventDataManager.eventTimer) {
                // The period is in milliseconds. For example, gap 5 gives a first run after 5000
                // ms and then one run every 5000 ms.
                EventDataManager.eventTimer.schedule(EventDataManager.eventTimerTask, uploadGap * 1000, uploadGap * 1000);
            }
            if (null != EventDataManager.userTimer) {
                EventDataManager.userTimer.schedule(EventDataManager.userTimerTask, uploadGap * 1000, uploadGap * 1000);
            }
        }

        @Override
        public void onFailed(String errorInfo) {
            SdkLogger.logDebug(" 获取数据最大上传条数、gap时间以及压缩配置失败: " + errorInfo);
            //异常情况下开启定时任务
            if (null != EventDataManager.eventTimer) {
                EventDataManager.eventTimer.schedule(EventDataManager.eventTimerTask, uploadGap * 1000, uploadGap * 1000);
            }

            if (null != EventDataManager.userTimer) {
                EventDataManager.userTimer.schedule(EventDataManager.userTimerTask, uploadGap * 1000, uploadGap * 1000);
            }
        }
    };


    public AnalyticsTracker() {

    }

    /**
     * 字段正则校验
     **/
    private void validateEventProps(String eventName, Map<String, Object> props) {
        if (customProps.size() > 0) {
            JSONArray jsonArray = customProps.get(eventName);
            if (null != jsonArray) {
                // A descriptor that is not a JSON object throws inside the try, is logged, and the
                // loop moves on to the next index.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject fieldsInfo = jsonArray.getJSONObject(i);
                        String fieldEnName = fieldsInfo.optString("f_en");
                        String fieldType = fieldsInfo.optString("f_type");
                        customPropTypes.put(fieldEnName, fieldType);

                        if (props.containsKey(fieldEnName)) {
                            //校验value类型
                            if ("int".equals(fieldType)) {
                                // Values are compared as text via String.valueOf. For example,
                                // Integer 12 gives "12", which passes the int check, while 1.5
                                // gives "1.5", which fails it. A null value becomes "null" and
                                // fails both numeric checks.
                                String fieldValue = String.valueOf(props.get(fieldEnName));
                                if (!DataAcquHelper.isDigitsOnly(fieldValue)) {
                                    SdkLogger.logError(" custom_prop: " + fieldEnName + " value type not int！");
                                }
                            } else if ("double".equals(fieldType)) {
                                String fieldValue = String.valueOf(props.get(fieldEnName));
                                if (!DataAcquHelper.isNumericString(fieldValue)) {
                                    SdkLogger.logError(" custom_prop: " + fieldEnName + " value type not double！");
                                }
                            } else if ("datetime".equals(fieldType)) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SdkLogger.logError(e.getLocalizedMessage());
                    }
                }
            } else {
                SdkLogger.logDebug("eventName jsonArray is null !");
            }
        } else {
            SdkLogger.logDebug("check customPropMap size is 0 !");
        }

        //preset_prop key & value类型 映射
        if (presetPropTypes.size() > 0) {
            for (Map.Entry<String, String> entry : presetPropTypes.entrySet()) {
                String fieldEnName = entry.getKey();
                if (props.containsKey(fieldEnName)) {
                    String fieldType = presetPropTypes.get(fieldEnName);
                    if ("int".equals(fieldType)) {
                        String fieldValue = String.valueOf(props.get(fieldEnName));
                        if (!DataAcquHelper.isDigitsOnly(fieldValue)) {
                            SdkLogger.logError(" preset_prop: " + fieldEnName + " value type not int！");
                        }
                    } else if ("double".equals(fieldType)) {
                        String fieldValue = String.valueOf(props.get(fieldEnName));
                        if (!DataAcquHelper.isNumericString(fieldValue)) {
                            SdkLogger.logError(" preset_prop: " + fieldEnName + " value type not double！");
                        }
                    }
                }
            }
        } else {
            SdkLogger.logDebug(" check presetPropMap size is 0 !");
        }

        //判断当前传入的字段是否在appid.json配置文件中存在
        if (props.size() > 0) {
            for (Map.Entry<String, Object> entry : props.entrySet()) {
                String key = entry.getKey();
                // A key counts as declared if it appears in the preset types or in the custom
                // types gathered so far, as described at the customPropTypes field.
                if (!presetPropTypes.containsKey(key) && !customPropTypes.containsKey(key)) {
                    SdkLogger.logError(" the current field property: " + key + " ,does not exist in the appid.json config.");
                }
            }
        }
    }

    /**
     * user_set接口检验数据
     **/
    private void validateUserProps(Map<String, Object> userCustomProp) {
        if (userCustomPropTypes.size() > 0) { //配置文件已经加载完成
            //判断当前传入的字段是否在appid.json配置文件中存在
            if (userCustomProp.size() > 0) {
                for (Map.Entry<String, Object> entry : userCustomProp.entrySet()) {
                    String key = entry.getKey();
                    if (!userCustomPropTypes.containsKey(key)) {
                        SdkLogger.logError(" the current field property: " + key + " ,does not exist in the userCustomPropMap appid.json config.");
                    }
                }
            }

            //用户自定义字段的 key&value 映射关系校验
            for (Map.Entry<String, String> entry : userCustomPropTypes.entrySet()) {
                String key = entry.getKey();
                if (userCustomProp.containsKey(key)) {
                    String fieldType = userCustomPropTypes.get(key);
                    if ("int".equals(fieldType)) {
                        //校验value类型
                        String fieldValue = String.valueOf(userCustomProp.get(key));
                        if (!DataAcquHelper.isDigitsOnly(fieldValue)) {
                            SdkLogger.logError(" user_custom_prop: " + key + " value type not int！");
                        }
                    } else if ("double".equals(fieldType)) {
                        //校验value类型
                        String fieldValue = String.valueOf(userCustomProp.get(key));
                        if (!DataAcquHelper.isNumericString(fieldValue)) {
                            SdkLogger.logError(" user_custom_prop: " + key + " value type not double！");
                        }
                    }
                }
            }
        } else {
            SdkLogger.logError(" appid.json config is null");
        }
    }

    /**
     * 获取FID
     */
    private void requestFid(final String bid, final String fid, RequestCallback callback) {
        String appId = storage.getString("EAS_APP_ID");
        String did = storage.getString("_did");
        String nowTs = String.valueOf(TimeUtil.elapsedToTimeMillis(SystemClock.elapsedRealtime()) / 1000);
        DataAcquHelper.requestFid(nowTs, appId, did, bid, fid, callback);
    }

    /**
     * Unsynchronized lazy creation; the instance is built on the first call.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * 随机获取打点地址，目前是3条地址随机
     **/
    private void chooseRandomUrls(String[] mUserUrls, String[] mEventUrls) {
        if (null != storage) {
            String randUrl = storage.getString("user_random_url");
            if (null == randUrl) {
                // Math.random() is in [0,1), so with three entries the product is in [0,3) and the
                // cast yields index 0, 1 or 2.
                randUrl = mUserUrls[(int) (Math.random() * mUserUrls.length)];
                userUrl = randUrl;
                storage.putString("user_random_url", randUrl);
            } else {
                userUrl = randUrl;
            }
        }
        eventUrl = mEventUrls[(int) (Math.random() * mEventUrls.length)];
        SdkLogger.logDebug("this random(userUrl): " + userUrl + ", this random(eventUrl): " + eventUrl);
    }

    /**
     * 按 | 分割并统计各值出现次数，结果格式为 value|count,value|count
     */
    private String aggregateCounts(String value) {
        StringBuffer values = new StringBuffer();
        HashMap<String, Integer> map = new HashMap<>();
        try {
            //分割数组
            String[] parts = value.split("\\|");
            for (int i = 0; i < parts.length; i++) {
                if (map.get(parts[i]) != null) {
                    //存在key的计数加1
                    map.put(parts[i], map.get(parts[i]) + 1);
                } else {
                    map.put(parts[i], 1);
                }
            }
            for (String key : map.keySet()) {
                values.append(key).append("|").append(map.get(key)).append(",");
            }
            if (values.length() > 0) {
                // Drops the trailing comma left by the append loop.
                values.deleteCharAt(values.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkLogger.logDebug(e.getMessage());
        }
        return values.toString();
    }

    //读取json文件，解析字段信息
    private void loadConfigFile(Application application, String appId) {
        String configJsonStr = DataAcquHelper.readAssetFile(application, appId + ".json");
        if (!TextUtils.isEmpty(configJsonStr)) {
            try {
                JSONObject jo = new JSONObject(configJsonStr);
                String sign = jo.optString("sign");
                String createTime = jo.optString("create_time");
                String version = jo.optString("version");
                String dataSign = jo.optString("data_sign");
                String data = jo.optString("data");

                //单独对sign，data_sign 签名
                String calcSign = HashUtil.hash(appId + "#" + version + "#" + createTime);
                String calcDataSign = HashUtil.hash(data);

                if (!calcSign.equals(sign)) {
                    SdkLogger.logError("json配置文件错误sign不匹配.");
                }

                if (!calcDataSign.equals(dataSign)) {
                    SdkLogger.logError("json配置文件错误data_sign不匹配,当前json文件被修改.");
                }

                // data is itself a JSON string nested in the outer object, so it is parsed a
                // second time here.
                JSONObject dataJo = new JSONObject(data);
                //用户自定义字段key，value类型
                JSONArray userCustomPropArr = dataJo.optJSONArray("user_custom_prop");
                for (int i = 0; userCustomPropArr != null && i < userCustomPropArr.length(); i++) {
                    JSONObject propJo = userCustomPropArr.getJSONObject(i);
                    String fEn = propJo.optString("f_en");
                    String fType = propJo.optString("f_type");
                    userCustomPropTypes.put(fEn, fType);
                }

                //各事件的自定义字段
                JSONObject customPropJo = dataJo.optJSONObject("custom_prop");
                // When custom_prop is absent, an empty iterator avoids a null check in the loop.
                Iterator<String> it = customPropJo == null ? Collections.<String>emptyIterator() : customPropJo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONArray value = customPropJo.optJSONArray(key);
                    customProps.put(key, value);
                }

                //预置字段key，value类型
                JSONArray presetPropArr = dataJo.optJSONArray("preset_prop");
                for (int i = 0; presetPropArr != null && i < presetPropArr.length(); i++) {
                    JSONObject presetPropObj = presetPropArr.getJSONObject(i);
                    String fEn = presetPropObj.optString("f_en");
                    String fType = presetPropObj.optString("f_type");
                    presetPropTypes.put(fEn, fType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SdkLogger.logError(e.getLocalizedMessage());
            }
        } else {
            configLoaded = false;
            SdkLogger.logDebug("json配置文件不存在，不进行校验!");
        }
    }

    /**
     * 只含公参&预置字段的事件打点
     **/
    private synchronized void trackSimpleEvent(String eventName) {
        Map<String, Object> paramMap = new HashMap<>();
        Map<String, Object> presetParamMap = PresetFieldMap.getInstance().buildPresetFields(eventName);
        String jsonData = DataAcquHelper.buildJsonWithProps(presetParamMap, paramMap);
        EventDataManager.saveEventData(eventName, jsonData);
    }

    //user_setonce, user_add 事件添加
    private synchronized void trackUserData(String eventName, boolean isSdk) {
        Map<String, Object> eventParams = EventPresetFieldMap.getInstance().buildEventFields(application);
        eventParams.put(FieldConstant.__DATA_TYPE.getName(), eventName);

        Map<String, Object> userFields = EventPresetFieldMap.getInstance().buildUserFields(application, eventName, isSdk);
        String jsonData = DataAcquHelper.buildJsonWithProps(eventParams, userFields);
        EventDataManager.saveUserData(eventName, jsonData);
    }

    //重发本地缓存的发送结果码
    private void sendCachedCodes() {
        if (null == storage) {
            return;
        }
        // Each cached value is expected to be a '|'-joined list of codes, which aggregateCounts
        // turns into value|count pairs.
        HashMap<String, String> urlCodeHashMap = (HashMap<String, String>) storage.getSerializable("send_url_code");
        if (null != urlCodeHashMap && urlCodeHashMap.size() > 0) {
            for (String key : urlCodeHashMap.keySet()) {
                String codeCounts = aggregateCounts(urlCodeHashMap.get(key));
                DataAcquHelper.sendResultCode(key, codeCounts);
            }
        }
        // 清除本地缓存
        storage.putSerializable("send_url_code", null);
    }

    /**
     * 对比用户标签 规则：相同key，value不同则取当前value
     *
     * @param currentUserMap 当前集合
     * @return 最终打点集合
     */
    public synchronized Map<String, Object> diffUserMap(Map<String, Object> currentUserMap) {
        SdkLogger.logDebug(" => contrastUserMap: " + currentUserMap.toString());

        if (currentUserMap.size() <= 0) {
            return currentUserMap; //返回当前设置过来的集合
        }

        //读取本地缓存
        HashMap<String, Object> lastUserFieldsMap = (HashMap<String, Object>) storage.getSerializable("dataacqu_user_custom_prop");
        boolean isUpdate = false;
        HashMap<String, Object> retMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : currentUserMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // With no cache yet, the first entry creates it; later entries then take the else
            // branch and count as new keys, so every entry ends up in the result.
            if (null == lastUserFieldsMap) {
                SdkLogger.logDebug(" => contrastUserMap: lastUserFieldsMap is null");
                lastUserFieldsMap = new HashMap<>();
                lastUserFieldsMap.put(key, value);
                retMap.put(key, value);
                isUpdate = true;
            } else {
                if (lastUserFieldsMap.containsKey(key)) {
                    Object lastValue = lastUserFieldsMap.get(key);
                    // Objects.equals treats two nulls as equal. For example, with a cached
                    // {level=3} and current {level=3, vip=1}, only vip=1 is returned and added to
                    // the cache.
                    if (!Objects.equals(value, lastValue)) {
                        SdkLogger.logDebug(" => contrastUserMap: user fields has change");
                        retMap.put(key, value);
                        lastUserFieldsMap.put(key, value);
                        isUpdate = true;
                    }
                } else {
                    SdkLogger.logDebug(" => contrastUserMap: add new user field");
                    retMap.put(key, value);
                    lastUserFieldsMap.put(key, value);
                    isUpdate = true;
                }
            }
        }

        if (isUpdate) {
            // 有差异 重新缓存
            storage.putSerializable("dataacqu_user_custom_prop", lastUserFieldsMap);
        }
        SdkLogger.logDebug(" => contrastUserMap result: " + retMap.toString());
        return retMap;
    }

    /**
     * Fetches the app's upload strategy over HTTP and reports it to the callback. A reply counts
     * as success only when the JSON "code" field reads "200" as a string.
     */
    public void fetchAppConfig(String appId, final StatCallback statCallback) {
        HttpClient.get(DataAcquHelper.resolveUrl("https://config.tracking.example/sapi/v1/config/" + appId), new HttpCallback() {
            @Override
            public void onResponse(HttpResponse resp) {
                try {
                    // A missing data or eventUpload object throws a NullPointerException here. The
                    // catch below turns it into an onFailed call, so the timers still start.
                    JSONObject resultObj = new JSONObject(new String(resp.body, "utf-8"));
                    String errCode = resultObj.optString("code");
                    if ("200".equals(errCode)) {
                        JSONObject dataObj = resultObj.optJSONObject("data");
                        JSONObject eventUploadObj = dataObj.optJSONObject("eventUpload");

                        // optInt returns 0 for absent keys; strategyCallback then keeps its
                        // defaults.
                        int mount = eventUploadObj.optInt("mount");
                        int gap = eventUploadObj.optInt("gap");
                        int encode = eventUploadObj.optInt("encode");
                        int encodeMount = eventUploadObj.optInt("encodeMount");
                        if (null != statCallback) {
                            statCallback.onStats(mount, gap, encode, encodeMount);
                        }
                    } else {
                        if (null != statCallback) {
                            statCallback.onFailed("get app data upload strategy is onResponse errorCode: " + errCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkLogger.logError(e.getMessage());
                    if (null != statCallback) {
                        statCallback.onFailed("getAppConfigToServer is Exception:  " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpResponse response, int code, String message) {
                if (null != statCallback) {
                    statCallback.onFailed(" get app data upload strategy is error: " + message);
                }
                SdkLogger.logError("onFailure: " + message);
            }
        });
    }

    /**
     * 初始化数据采集SDK
     **/
    public void initSdk(final Application application, InitCallback initCallback) {
        SdkLogger.logDebug(" 初始化 SDK");
        storage = CacheStore.getInstance(application);
        AnalyticsTracker.application = application;

        EventDataManager.init(application);
        DeviceInfoCollector.getInstance().init(application);

        //3条打点地址随机
        chooseRandomUrls(userUrls, eventUrls);

        final String appId = storage.getString("EAS_APP_ID");
        // Clears the time-calibration flag on each start.
        storage.putBoolean("is_calibration_time", false);

        //每次启动获取服务端最新配置
        fetchAppConfig(appId, strategyCallback);

        //如果没有网络,或者appid没配置，不执行
        if (!NetworkUtil.isNetworkAvailable(application)) {
            initCallback.onInitFailed("network exception init failed.");
            SdkLogger.logError(" error, Network is unable! ");
        } else if (null == appId) {
            //没有配置appid
            initCallback.onInitFailed("appid is null,please configure appid.");
            SdkLogger.logError(" error, appid is null! ");
        } else {
            initCallback.onInitSuccess();
            SdkLogger.logDebug(" 初始化成功!");

            TimeUtil.syncTime();

            // Requests a FID only when none is stored; onSuccess only logs the value.
            if (!DataAcquHelper.hasFid()) {
                requestFid("", "", fidCallback);
            }
            DataAcquHelper.requestGeo();
            DataAcquHelper.getActivityDaysCount();

            //重发本地缓存的发送结果码
            if (!DataAcquHelper.hasFid()) {
                sendCachedCodes();
            }
        }

        // Schema loading and the startup records run off the calling thread. They run whether or
        // not init succeeded, and each launch resets the session id to -1 before saving the launch
        // event.
        PriorityThreadPool.Companion.post(new Runnable() {
            @Override
            public void run() {
                loadConfigFile(application, appId);

                //user_setonce事件
                if (DataAcquHelper.isFirstAppStart()) {
                    trackUserData("user_setonce", true);
                }

                //user_add事件
                if (DataAcquHelper.isFirstTimeEveryDay()) {
                    trackUserData("user_add", true);
                }

                storage.putLong("__session_id", -1L);

                //launch事件打点
                trackSimpleEvent("launch");

                //检测网络变化
                NetWorkStateReceiver.getInstance().register(AnalyticsTracker.application);
            }
        });
    }

    /**
     * Reset the session id on destroy
     */
    public void destroy() {
        SdkLogger.logDebug("destroy");
        if (null != storage) {
            storage.putLong("__session_id", -1L);
        }
    }

    /**
     * 程序在进入后台时调用
     **/
    public synchronized void onPause() {
        SdkLogger.logDebug("pause ");
        Map<String, Object> presetParamMap = PresetFieldMap.getInstance().buildPresetFields("eas_app_end");

        long playTimeS = (SystemClock.elapsedRealtime() - sessionStartTime) / 1000;
        SdkLogger.logDebug("game play time:" + playTimeS);
        Map<String, Object> eventParams = new HashMap<String, Object>();
        eventParams.put(FieldConstant.__PLAY_TIME.getName(), playTimeS);

        String jsonData = DataAcquHelper.buildJsonWithProps(presetParamMap, eventParams);
        EventDataManager.saveEventData("eas_app_end", jsonData);
    }

    /**
     * Stamps the session start that the next onPause measures from.
     */
    public void onResume() {
        SdkLogger.logDebug("resume");
        sessionStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * 是否开启SDK的Log
     **/
    public void setLogEnabled(boolean logSwitch) {
        SdkLogger.logDebug("setLogSwitch: " + logSwitch);
        SdkLogger.setDebugEnabled(logSwitch);
    }

    /**
     * 自定义事件
     *
     * @param eventKey 事件名称
     * @param eventMap 事件自定义参数
     */
    public synchronized void trackEvent(String eventKey, Map<String, Object> eventMap) {
        SdkLogger.logDebug(" 接口调用打点,map: " + eventKey);
        if (null != eventMap && eventMap.size() > 0) {
            Map<String, Object> customParamMap = DataAcquHelper.toLowerCaseKeys(eventMap);

            // A FID is re-requested only when the network is up, none is stored and loginState is
            // not -1.
            if (NetworkUtil.isNetworkAvailable(application) && !DataAcquHelper.hasFid() && DataAcquHelper.loginState != -1) {
                SdkLogger.logError(" 网络正常，没有本地fid，重新请求FID!");
                requestFid("", "", fidCallback);
            }

            //配置中存在该事件时校验字段，否则给出提示
            if (configLoaded) {
                if (customProps.size() > 0 && customProps.containsKey(eventKey)) {
                    validateEventProps(eventKey, customParamMap);
                } else {
                    SdkLogger.logError(" appid.json 配置文件为空或者 custom_event不包含该事件: " + eventKey);
                }
            }
            Map<String, Object> presetParamMap = PresetFieldMap.getInstance().buildPresetFields(eventKey);
            EventDataManager.saveEventData(eventKey, DataAcquHelper.buildJsonWithProps(presetParamMap, customParamMap));
        } else {
            SdkLogger.logDebug(" eventMaps集合为空->return.");
        }
    }

    /**
     * 用户属性接口
     *
     * @param userMap 用户自定义属性集合
     */
    public synchronized void trackUserSet(Map<String, Object> userMap) {
        SdkLogger.logDebug(" 接口打点.");
        if (null == userMap || userMap.size() <= 0) {
            SdkLogger.logDebug("传入的userMap集合为空.");
            return;
        }

        Map<String, Object> customParamMap = DataAcquHelper.toLowerCaseKeys(userMap);

        if (configLoaded) {
            validateUserProps(customParamMap);
        }
        //判断用户属性是否变化 , 如果当前集合与本地相比存在变化或者key在本地没有，那么直接打点
        Map<String, Object> retMap = diffUserMap(customParamMap);
        if (null == retMap || retMap.size() <= 0) {
            SdkLogger.logDebug(" trackUserSet contrast user data ,need load data is null");
            return;
        }

        Map<String, Object> eventParams = EventPresetFieldMap.getInstance().buildEventFields(application);
        eventParams.put(FieldConstant.__DATA_TYPE.getName(), "user_set");
        //填充预置字段
        Map<String, Object> userFields = EventPresetFieldMap.getInstance().buildUserFields(application, "user_set", false);
        // The diff only decides whether to send. The full lower-cased map, not just the changed
        // keys, is merged over the preset user fields.
        userFields.putAll(customParamMap);
        String jsonData = DataAcquHelper.buildJsonWithProps(eventParams, userFields);
        EventDataManager.saveUserData("user_set", jsonData);
    }

}
