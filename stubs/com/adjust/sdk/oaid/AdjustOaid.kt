// Stand-in for Adjust's OAID plug-in (com.adjust.sdk:adjust-android-oaid), which no registry here
// serves: the app turns it on before Adjust starts; here it adds nothing.
package com.adjust.sdk.oaid

import android.content.Context

object AdjustOaid {
    fun readOaid(context: Context) {
    }
}
