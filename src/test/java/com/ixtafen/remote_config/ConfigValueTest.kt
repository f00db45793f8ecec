package com.ixtafen.remote_config

import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import com.ixtafen.remote_config.condition.Condition
import com.ixtafen.remote_config.condition.NamedCondition
import com.ixtafen.remote_config.value.StringValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ConfigValueTest {
    private fun condition(result: Boolean) = object : Condition {
        override fun matches() = result
    }

    @Test
    fun readsValuesWithTheirSource() {
        val local = StringValue(ValueSource.LOCAL, " 60 ")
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
        assertEquals("phone", StringValue(ValueSource.LOCAL, candidates).getString())
    }

    @Test(expected = IllegalArgumentException::class)
    fun textThatIsNoNumberIsRefused() {
        StringValue(ValueSource.LOCAL, "thirty").getInt()
    }
}
