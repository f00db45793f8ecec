// Stand-in for the ad library's targeting store (base.param.store, absent from the first commit):
// the key/values the event router hands it, kept in memory for this run's ad requests.
package base.param.store

import java.util.concurrent.ConcurrentHashMap

object AdParamStore {
    private val values = ConcurrentHashMap<String, Any>()

    fun putString(key: String, value: String) {
        values[key] = value
    }

    fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    fun putInt(key: String, value: Int) {
        values[key] = value
    }

    fun putLong(key: String, value: Long) {
        values[key] = value
    }

    fun putFloat(key: String, value: Float) {
        values[key] = value
    }
}
