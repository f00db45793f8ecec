package com.f518.ixtafen.crossstitch40.analytics

import com.f518.ixtafen.crossstitch40.data.entity.Picture
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.ixtafen.event.EwEventSDK

/**
 * The game's events, logged through EwEventSDK to the platforms the app enabled.
 */
object EventTracker {

    /**
     * Each param is a key and its value, for example "source" to "spin".
     */
    fun logEvent(event: String, vararg params: Pair<String, Any>) {
        // With no params the map is left out. If a key is repeated, mapOf keeps its last value.
        if (params.isEmpty()) EwEventSDK.logEvent(event) else EwEventSDK.logEvent(event, mapOf(*params))
    }

    /** An event with one number, e.g. the coins of a gift or the price of a subject. */
    fun logEvent(event: String, value: Int) = logEvent(event, "value" to value)

    /** A step of the start: 1 splash shown, 2 home screen up, 4 policy accepted. */
    fun trackEvent(step: Long) = logEvent("startup", "step" to step)

    /** A rewarded video watched for the place named. */
    fun logVideo(place: String) = logEvent("video", "place" to place)

    /** An interstitial shown at the place named. */
    fun logInterstitial(place: String) = logEvent("interstitial", "place" to place)

    /**
     * Coins gained, with where they came from, for example the turntable or a gift.
     */
    fun logCoinsEarned(source: String, coins: Int) = logEvent("coins_earned", "source" to source, "coins" to coins)

    /**
     * Coins paid, with what they bought. The count is logged as given, with no sign added.
     */
    fun logCoinsSpent(item: String, coins: Int) = logEvent("coins_spent", "item" to item, "coins" to coins)

    /** Items won: count of kind (revise, shield, bomb...) from source. */
    fun logReward(kind: String, source: String, count: Int) =
        logEvent("reward", "kind" to kind, "source" to source, "count" to count)

    /** A tool used (shield, revise, bomb) and what paid for it. */
    fun logUse(tool: String, type: String, vararg params: Pair<String, Any>) =
        logEvent("tool_use", "tool" to tool, "type" to type, *params)

    /** One outcome of an event counted, e.g. a shield video with nothing left to protect. */
    fun logCount(event: String, outcome: String, count: Int) = logEvent(event, outcome to count)

    /** A subject bought with coins. */
    fun logSubjectPurchase(subject: Subject) =
        logEvent("subject_purchase", "subject" to subject.number, "price" to subject.price)

    /** A picture finished: its number, and whether it was imported. */
    fun logFinish(picture: Picture) =
        logEvent("finish", "picture" to picture.number, "imported" to picture.isImported)

    /** The stitching screen has its picture loaded. */
    fun onGameStart() = logEvent("game_start")
}
