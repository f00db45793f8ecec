/*
 * Abstract configuration value read as a boolean, string or number; the numeric and boolean
 * getters may throw IllegalArgumentException when the value can't be converted. Equality, hashing
 * and toString all use the string form only. As a result, values from different sources or
 * subclasses that hold the same text are equal.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK

abstract class ConfigValue {

    abstract fun getSource(): EwAnalyticsSDK.ValueSource
    @Throws(IllegalArgumentException::class)
    abstract fun getBoolean(): Boolean
    abstract fun getString(): String
    @Throws(IllegalArgumentException::class)
    abstract fun getDouble(): Double
    @Throws(IllegalArgumentException::class)
    abstract fun getFloat(): Float
    @Throws(IllegalArgumentException::class)
    abstract fun getInt(): Int
    @Throws(IllegalArgumentException::class)
    abstract fun getLong(): Long

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null) return false
        if (other !is ConfigValue) return false
        if (getString() != other.getString()) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash depends only on the string form, as equality does, so equal values always
        // share a hash.
        return getString().hashCode()
    }

    override fun toString(): String = getString()

    companion object {

    }
}
