package com.f518.ixtafen.crossstitch40

import android.app.Activity
import android.os.Looper
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.DatabaseInitializer
import com.ixtafen.nativead.card.NativeAdCard
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The shipped catalogue in the database and its titles loaded, as after the first start, and no
 * native-ad cards in the lists (another test may have set some); an activity to show parts in.
 */
object UiTestKit {
    fun activity(): Activity {
        // Ads get an empty config so no ad cards appear in the lists.
        NativeAdCard.initConfig(App.instance, "{}")
        val db = App.instance.daoSession.database
        DatabaseInitializer.initialize(App.instance, "cross_stitch", db)
        AppConfig.loadLanguage(App.instance)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Runs only main-looper tasks already due; the clock does not move, so posts delayed into the
     * future stay queued.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
