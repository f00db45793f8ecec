// Stand-in for ByteDance's HumeSDK (channel read from the APK's signing block), which no registry
// here serves: no channel is written into this build, so it reports an empty one.
package com.bytedance.hume.readapk

import android.content.Context

object HumeSDK {
    fun getChannel(context: Context): String = ""
}
