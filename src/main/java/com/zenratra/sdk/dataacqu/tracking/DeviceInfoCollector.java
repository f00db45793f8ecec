/*
 * Gathers device identifiers and display details at startup and writes them into
 * AnalyticsTracker.storage under fixed keys. init fills in the advertising id, EAS_APP_ID and
 * APP_STORE from manifest meta-data, the version code, the device type and the screen size, then
 * starts optional OAID and test-device checks. getDid derives a lasting device id from the same
 * storage, falling back from the advertising id to the Adjust id to a random UUID.
 * AnalyticsTracker.storage must be ready before init or getDid runs, since each of them reads or
 * writes it.
 */
package com.zenratra.sdk.dataacqu.tracking;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenratra.sdk.dataacqu.SdkLogger;
import com.zenratra.sdk.dataacqu.DataAcquHelper;
import com.zenratra.sdk.dataacqu.utils.OaidHelper;
import com.ixtafen.img_loader.thread.PriorityThreadPool;
import com.zenratra.utils.AppInfo;
import com.zenratra.utils.AdvertisingIdHelper;

import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceInfoCollector {

    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static DeviceInfoCollector instance = null;

    /**
     * Written from a pool thread started at the end of init, so it reads false until that task
     * finishes.
     */
    public boolean isTestDevice = false;

    public static DeviceInfoCollector getInstance() {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }
        return instance;
    }

    /**
     * True for the large and xlarge size classes, because the mask keeps only the size bits and
     * those constants compare above small and normal.
     */
    private static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void init(final Application application) {
        // The advertising id is requested only when none is stored. A result that is empty or
        // contains "0000" is dropped, so the next init asks again.
        if (AnalyticsTracker.storage.getString("__gaid") == null) {
            AdvertisingIdHelper.requestAdvertisingId(application, new AdvertisingIdHelper.Listener() {
                @Override
                public void onAdvertisingId(String gaid) {
                    if (!TextUtils.isEmpty(gaid) && !gaid.contains("0000")) {
                        AnalyticsTracker.storage.putString("__gaid", gaid);
                    }
                }
            });
        }

        // A stored value wins over manifest meta-data, which is read and persisted only when
        // storage has no entry.
        String eas_appId = AnalyticsTracker.storage.getString("EAS_APP_ID");
        if (eas_appId == null) {
            String easAppID = AppInfo.getMetaData(application, "EAS_APP_ID");
            if (easAppID != null) {
                AnalyticsTracker.storage.putString("EAS_APP_ID", easAppID);
                SdkLogger.logDebug(" eas_app_id: " + easAppID);
            } else {
                SdkLogger.logError(" eas_app_id is null.");
            }
        } else {
            SdkLogger.logDebug(" eas_app_id: " + eas_appId);
        }

        // Calling getDid here fixes the device id from whatever identifiers storage holds at this
        // moment.
        SdkLogger.logDebug(" did: " + this.getDid(application));
        SdkLogger.logDebug(" adjustAdId: " + this.getAdjustId());

        // When no version code is available, "8888" is used, so versionCode is never null after
        // this.
        AnalyticsTracker.versionCode = AppInfo.getVersionCode(application);
        if (AnalyticsTracker.versionCode == null) {
            AnalyticsTracker.versionCode = "8888";
        }
        SdkLogger.logDebug(" versionCode: " + AnalyticsTracker.versionCode);

        if (isPad(application)) {
            AnalyticsTracker.storage.putString("__device_type", "pad");
        } else {
            AnalyticsTracker.storage.putString("__device_type", "phone");
        }

        // 获取分辨率
        DisplayMetrics dm = application.getResources().getDisplayMetrics();

        int dpi_w = dm.widthPixels;
        int dpi_h = dm.heightPixels;

        // These are raw pixel sizes from the current display metrics, so they follow the
        // orientation at startup.
        AnalyticsTracker.storage.putInt("__dpi_w", dpi_w);
        AnalyticsTracker.storage.putInt("__dpi_h", dpi_h);

        //是否有获取oaid的sdk数据
        boolean isAvailable = DataAcquHelper.isMdidSdkAvailable();
        SdkLogger.logDebug(" is access oaid: " + isAvailable);
        //只有接入sdk才获取下试试
        if (isAvailable) {
            OaidHelper.requestOaid();
        }

        String appStore = AppInfo.getMetaData(application, "APP_STORE");
        if (appStore != null) {
            AnalyticsTracker.storage.putString("APP_STORE", appStore);
            SdkLogger.logDebug(" APP_STORE: " + appStore);
        } else {
            SdkLogger.logDebug(" APP_STORE is null.");
        }

        // Test-device detection runs off the calling thread and uses AnalyticsTracker.application
        // rather than the application passed in.
        PriorityThreadPool.Companion.post(new Runnable() {
            @Override
            public void run() {
                isTestDevice = DataAcquHelper.isTestDevice(AnalyticsTracker.application);
            }
        });
    }

    /**
     * A stored "_did" is returned unchanged, so an advertising id stored later never replaces an
     * earlier Adjust id or UUID. For example, with no "_did" and no "__gaid" but an available
     * Adjust id, that id becomes the did.
     */
    public String getDid(Context context) {
        String did = AnalyticsTracker.storage.getString("_did");
        if (did == null) {
            String gaid = AnalyticsTracker.storage.getString("__gaid");
            // getAdjustId runs even when an advertising id exists, so the Adjust id also gets
            // cached as a side effect.
            String adjid = getAdjustId();
            if (gaid != null) {
                did = gaid;
                AnalyticsTracker.storage.putString("_did", did);
            } else if (adjid != null) {
                did = adjid;
                AnalyticsTracker.storage.putString("_did", did);
            } else {
                did = UUID.randomUUID().toString();
                AnalyticsTracker.storage.putString("_did", did);
            }
        }
        return did;
    }

    /**
     * Reaches Adjust.getAdid through reflection, so no Adjust type is referenced at compile time.
     * If the class or method is missing, the exception is caught and null is returned.
     */
    private String getAdjustId() {
        String adid = AnalyticsTracker.storage.getString("_adjust_id");
        if (adid != null) {
            return adid;
        }

        try {

            adid = (String) invokeStaticMethod(
                    "com.adjust.sdk.Adjust",
                    "getAdid",
                    null
            );

            // The reflected result is stored as returned, and a stored non-null value
            // short-circuits later calls.
            AnalyticsTracker.storage.putString("_adjust_id", adid);
            return adid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Object invokeMethod(Class cls, String methodName, Object object, Class[] classes, Object... objects) throws Exception {

        Method method = cls.getMethod(methodName, classes);
        if (method == null) {
            return null;
        }
        return method.invoke(object, objects);
    }

    /**
     * A null parameter class list makes getMethod look up a no-argument method, and the null
     * target suits a static method.
     */
    private Object invokeStaticMethod(String fullClsPath, String methodName, Class[] clsList, Object... methodParams) throws Exception {

        return invokeMethod(Class.forName(fullClsPath), methodName, null, clsList, methodParams);
    }


}
