/*
 * Config value backed either by a raw string or by a list of condition-named entries, from which
 * the typed getters parse their result.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.condition.Condition
import com.ixtafen.remote_config.condition.NamedCondition

internal class StringValue : DelegatingValue {
    private val valueSource : EwAnalyticsSDK.ValueSource
    private val rawValue: String?
    private val values: ArrayList<NamedCondition<String, Condition>>?

    constructor(source: EwAnalyticsSDK.ValueSource, value: String?, values: ArrayList<NamedCondition<String, Condition>>?) {
        this.valueSource = source
        this.rawValue = value
        this.values = values
    }

    constructor(source: EwAnalyticsSDK.ValueSource, value: String?) : this(source, value, null)

    constructor(source: EwAnalyticsSDK.ValueSource, values: ArrayList<NamedCondition<String, Condition>>) : this(source, null, values)

    /**
     * A STATIC source with a null or empty raw string yields the type's zero value: 0, 0L, 0f,
     * 0.0, false or "". Otherwise the text from getString, which prefers an attached fallback, is
     * trimmed and parsed. For example, " 42 " gives 42 for readInt, while "abc" raises
     * IllegalArgumentException naming the text and type and wrapping the NumberFormatException.
     */
    private fun <T> convert(type: String, converter: String.() -> T): T {
        if (valueSource == EwAnalyticsSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return when (type) {
                "int" -> 0 as T
                "long" -> 0L as T
                "float" -> 0f as T
                "double" -> 0.0 as T
                "boolean" -> false as T
                else -> "" as T
            }
        }
        val value = getString().trim()
        return try {
            converter.invoke(value)
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", value, type), e)
        }
    }

    /**
     * Kotlin's toBoolean never throws: only "true" in any letter case gives true, and any other
     * text gives false.
     */
    override fun readBoolean(): Boolean = convert("boolean") { toBoolean() }

    override fun readDouble(): Double = convert("double") { toDouble() }

    override fun readFloat(): Float = convert("float") { toFloat() }

    override fun readInt(): Int = convert("int") { toInt() }

    override fun readLong(): Long = convert("long") { toLong() }

    override fun readString(): String {
        if (valueSource == EwAnalyticsSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) return ""
        if (rawValue != null) return rawValue

        // Entries are checked in list order, and the first whose condition matches supplies its
        // name; with no match, or no list, the result is "".
        values?.let {
            for ((name, condition) in it) {
                if (condition.matches()) {
                    return name
                }
            }
        }
        return ""
    }

    override fun readSource(): EwAnalyticsSDK.ValueSource = valueSource

    override fun toString(): String = getString()

    companion object {

    }
}
