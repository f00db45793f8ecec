package com.ixtafen.remote_config.condition

/** A rule that decides whether a conditional config value applies to this device. */
interface Condition {
    /**
     * True when the conditional value should be used on this device.
     */
    fun matches(): Boolean
}
