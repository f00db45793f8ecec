// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common 9.5.6). The served artifact cannot run
// under Robolectric: its obfuscated classes are Java 7 class files without stack map frames, which
// the JVM's verifier rejects. This keeps the members the app calls; it starts nothing and sends
// nothing. setLogEnabled switches MobclickAgent's log lines.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * deviceType and pushSecret go unused here, whereas Umeng's init takes both into its setup.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
        MobclickAgent.logEnabled = enabled;
    }
}
