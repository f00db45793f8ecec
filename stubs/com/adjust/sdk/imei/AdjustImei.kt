// Stand-in for Adjust's IMEI plug-in (com.adjust.sdk:adjust-android-imei), which no registry here
// serves: the app turns it on before Adjust starts; here it adds nothing.
package com.adjust.sdk.imei

object AdjustImei {
    fun readImei() {
    }
}
