/*
 * Base value whose public getters are final and forward to an attached fallback value when there
 * is one, otherwise to the subclass's protected read methods. Subclasses supply only the reads.
 * Source resolution also lets a source set through setSource take precedence over readSource.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK

abstract class DelegatingValue : ConfigValue() {
    private var source: EwAnalyticsSDK.ValueSource? = null
    private var overridden = false
    private var fallback: DelegatingValue? = null

    @Throws(IllegalArgumentException::class)
    final override fun getBoolean(): Boolean = fallback?.getBoolean() ?: readBoolean()
    @Throws(IllegalArgumentException::class)
    final override fun getString(): String = fallback?.getString() ?: readString()
    @Throws(IllegalArgumentException::class)
    final override fun getDouble(): Double = fallback?.getDouble() ?: readDouble()
    @Throws(IllegalArgumentException::class)
    final override fun getFloat(): Float = fallback?.getFloat() ?: readFloat()
    @Throws(IllegalArgumentException::class)
    final override fun getInt(): Int = fallback?.getInt() ?: readInt()
    @Throws(IllegalArgumentException::class)
    final override fun getLong(): Long = fallback?.getLong() ?: readLong()
    /**
     * The order is the fallback's source first, then one given to setSource, then readSource.
     */
    final override fun getSource(): EwAnalyticsSDK.ValueSource = fallback?.getSource() ?: source ?: readSource()

    fun setSource(source: EwAnalyticsSDK.ValueSource) {
        this.source = source
    }

    fun setOverridden(overridden: Boolean) {
        this.overridden = overridden
    }

    /**
     * Returns whatever fallback was held and clears it, so later reads go to this value's own read
     * methods.
     */
    fun detachFallback(): DelegatingValue? {
        val current = fallback
        fallback = null
        return current
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun readBoolean(): Boolean
    protected abstract fun readString(): String
    @Throws(IllegalArgumentException::class)
    protected abstract fun readDouble(): Double
    @Throws(IllegalArgumentException::class)
    protected abstract fun readFloat(): Float
    @Throws(IllegalArgumentException::class)
    protected abstract fun readInt(): Int
    @Throws(IllegalArgumentException::class)
    protected abstract fun readLong(): Long
    protected abstract fun readSource(): EwAnalyticsSDK.ValueSource
}
