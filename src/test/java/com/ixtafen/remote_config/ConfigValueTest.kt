/*
 * Checks StringValue, the ConfigValue that reads one text, or the first matching named candidate,
 * as a number, boolean or string under a recorded source. It also checks how StringValue compares
 * with other ConfigValue kinds.
 */
package com.ixtafen.remote_config

import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import com.ixtafen.remote_config.condition.Condition
import com.ixtafen.remote_config.condition.NamedCondition
import com.ixtafen.remote_config.value.ConfigValue
import com.ixtafen.remote_config.value.StringValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ConfigValueTest {
    /**
     * Each candidate's condition gives a fixed answer, so list order alone decides which match
     * wins.
     */
    private fun condition(result: Boolean) = object : Condition {
        override fun matches() = result
    }

    @Test
    fun readsValuesWithTheirSource() {
        val local = StringValue(ValueSource.LOCAL, " 60 ")
        // The spaces around the digits are allowed, and getInt still yields 60.
        assertEquals(60, local.getInt())
        assertEquals(ValueSource.LOCAL, local.getSource())

        // A static default with no text reads as zero, not as a parse error.
        val static = StringValue(ValueSource.STATIC, null)
        assertEquals(0, static.getInt())
        assertFalse(static.getBoolean())
        assertEquals(ValueSource.STATIC, static.getSource())

        val candidates = arrayListOf<NamedCondition<String, Condition>>(
            NamedCondition("tablet", condition(false)),
            NamedCondition("phone", condition(true)),
            NamedCondition("other", condition(true))
        )
        // Both phone and other match, and the first match in list order wins; the false tablet
        // entry is skipped.
        assertEquals("phone", StringValue(ValueSource.LOCAL, candidates).getString())
    }

    @Test
    fun equalValuesOfAnotherKindShareAHash() {
        val other = object : ConfigValue() {
            override fun getSource() = ValueSource.STATIC
            override fun getBoolean() = false
            override fun getString() = "60"
            override fun getDouble() = 60.0
            override fun getFloat() = 60f
            override fun getInt() = 60
            override fun getLong() = 60L
        }
        val value = StringValue(ValueSource.LOCAL, "60")
        // Equal even though the sources differ (LOCAL against STATIC), so the source plays no part
        // in equality.
        assertEquals(value, other)
        assertEquals(1, hashSetOf(value, other).size)
    }

    @Test(expected = IllegalArgumentException::class)
    fun textThatIsNoNumberIsRefused() {
        // NumberFormatException is an IllegalArgumentException, so either kind of failure
        // satisfies the expected exception.
        StringValue(ValueSource.LOCAL, "thirty").getInt()
    }
}
