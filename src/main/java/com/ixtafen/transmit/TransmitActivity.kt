/*
 * Passes typed values and bit flags between activities through Intent extras, both when starting
 * the next screen and when returning a result to the previous one. Outgoing data builds up in
 * sendToNext through the addSend* methods, and putMsg writes it into the Intent, together with the
 * sendCode, transmitCode and transmitKeys control extras. On arrival, getMsg strips those control
 * extras, places everything in receivedFromLast and copies the relayed keys into sendToNext, so
 * they travel one hop further. Launching clears the outgoing state after it has been written.
 * finish and back set a result only when the outgoing flags are non-zero.
 */
package com.ixtafen.transmit

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class TransmitActivity : AppCompatActivity() {
    /**
     * Flags to re-send onward: they are OR-ed in from incoming transmitCode extras and from
     * addSendFlag with isTransmit, and reset by clearSendData.
     */
    private var transmitCode = FLAG_NOTHING_CHANGE
    protected val receivedFromLast = TransmitData()
    protected val sendToNext = TransmitData()
    /**
     * Names of outgoing extras that are relayed: a receiving activity copies these keys from its
     * incoming extras into its own sendToNext.
     */
    private var transmitKeys = HashSet<String>()
    /**
     * Launch debounce deadline in epoch milliseconds; a launch before this time is dropped without
     * touching the pending data.
     */
    private var disableLauncherBefore = 0L

    companion object {
        /**
         * Request code used for every startActivity(Intent, Boolean) launch; onActivityResult
         * consumes results carrying it instead of passing them to the superclass.
         */
        const val REQUEST_CODE = 10086
        private val REQUESTS = ArrayList<Int>()
        /**
         * Flags are bits OR-ed together, so a sender with data that finishes with an error reports
         * 2 or 1 = 3.
         */
        const val FLAG_HAS_DATA = 2

        const val FLAG_ERROR = 1
        const val FLAG_NOTHING_CHANGE = 0
    }

    /**
     * Holds one direction of traffic: a Bundle of typed values plus an int flag set, where any
     * store marks FLAG_HAS_DATA.
     */
    class TransmitData {
        private val bundle = Bundle()
        private var flags = 0

        /**
         * Only the first non-null argument is used, and it is appended to the key's array only if
         * that array does not already hold it. Repeated values are therefore ignored: adding 5, 7,
         * 5 yields [5, 7]. Each append copies the array into one that is one element longer.
         */
        fun addToArray(
            key: String,
            booleanData: Boolean?,
            intData: Int?,
            longData: Long?,
            floatData: Float?,
            stringData: String?
        ) {
            if (booleanData != null) {
                // Bundle returns null for a missing key (and for one holding another type), so the
                // array then starts again with this single element.
                val list = bundle.getBooleanArray(key) ?: booleanArrayOf()
                if (!list.contains(booleanData)) {
                    val newArray = BooleanArray(list.size + 1)
                    System.arraycopy(list, 0, newArray, 0, list.size)
                    newArray[list.size] = booleanData
                    bundle.putBooleanArray(key, newArray)
                }
            } else if (intData != null) {
                val list = bundle.getIntArray(key) ?: intArrayOf()
                if (!list.contains(intData)) {
                    val newArray = IntArray(list.size + 1)
                    System.arraycopy(list, 0, newArray, 0, list.size)
                    newArray[list.size] = intData
                    bundle.putIntArray(key, newArray)
                }
            } else if (longData != null) {
                val list = bundle.getLongArray(key) ?: longArrayOf()
                if (!list.contains(longData)) {
                    val newArray = LongArray(list.size + 1)
                    System.arraycopy(list, 0, newArray, 0, list.size)
                    newArray[list.size] = longData
                    bundle.putLongArray(key, newArray)
                }
            } else if (floatData != null) {
                val list = bundle.getFloatArray(key) ?: floatArrayOf()
                if (!list.any { it == floatData }) {
                    val newArray = FloatArray(list.size + 1)
                    System.arraycopy(list, 0, newArray, 0, list.size)
                    newArray[list.size] = floatData
                    bundle.putFloatArray(key, newArray)
                }
            } else if (stringData != null) {
                val list = bundle.getStringArrayList(key) ?: ArrayList()
                if (!list.contains(stringData)) {
                    list.add(stringData)
                    bundle.putStringArrayList(key, list)
                }
            }
            // Set even when every argument is null and nothing was stored.
            addFlag(FLAG_HAS_DATA)
        }

        fun addFlag(flag: Int) {
            flags = flags or flag
        }

        fun clear() {
            flags = 0
            bundle.clear()
        }

        /**
         * Copies every stored entry into the Intent; flags are not included and are sent
         * separately as sendCode by putMsg.
         */
        fun putExtrasInto(data: Intent) {
            data.putExtras(bundle)
        }


        /**
         * These getters return null only when the key is absent; a present key of another type
         * gives Bundle's default value instead. The array getters return an empty array instead of
         * null.
         */
        fun getBoolean(key: String): Boolean? {
            return if (bundle.containsKey(key)) {
                bundle.getBoolean(key)
            } else {
                null
            }
        }

        fun getBooleanArray(key: String): BooleanArray {
            return bundle.getBooleanArray(key) ?: BooleanArray(0)
        }

        fun getFlags(): Int {
            return flags
        }

        fun getFloat(key: String): Float? {
            return if (bundle.containsKey(key)) {
                bundle.getFloat(key)
            } else {
                null
            }
        }

        fun getFloatArray(key: String): FloatArray {
            return bundle.getFloatArray(key) ?: FloatArray(0)
        }

        fun getInt(key: String): Int? {
            return if (bundle.containsKey(key)) {
                bundle.getInt(key)
            } else {
                null
            }
        }

        fun getIntArray(key: String): IntArray {
            return bundle.getIntArray(key) ?: IntArray(0)
        }

        fun getLong(key: String): Long? {
            return if (bundle.containsKey(key)) {
                bundle.getLong(key)
            } else {
                null
            }
        }

        fun getLongArray(key: String): LongArray {
            return bundle.getLongArray(key) ?: LongArray(0)
        }

        fun getString(key: String): String? {
            return if (bundle.containsKey(key)) {
                bundle.getString(key)
            } else {
                null
            }
        }

        fun getStringList(key: String): List<String> {
            return bundle.getStringArrayList(key) ?: ArrayList(0)
        }


        fun containsKey(key: String): Boolean {
            return bundle.containsKey(key)
        }

        /**
         * Parsed as (flags and flag) == flag, so it is true only when every bit of flag is set; a
         * zero flag always matches.
         */
        fun hasFlag(flag: Int): Boolean {
            return flags and flag == flag
        }

        /**
         * putAll overwrites existing keys of the same name. A null or empty source changes nothing
         * and sets no flag.
         */
        fun mergeFrom(source: Bundle?) {
            if (source != null && !source.isEmpty) {
                bundle.putAll(source)
                addFlag(FLAG_HAS_DATA)
            }
        }

        /**
         * Like addToArray, it stores only the first non-null argument, replacing any earlier value
         * under the key, and it sets FLAG_HAS_DATA even if nothing was stored.
         */
        fun putValue(
            key: String,
            booleanData: Boolean?,
            intData: Int?,
            longData: Long?,
            floatData: Float?,
            stringData: String?
        ) {
            if (booleanData != null) {
                bundle.putBoolean(key, booleanData)
            } else if (intData != null) {
                bundle.putInt(key, intData)
            } else if (longData != null) {
                bundle.putLong(key, longData)
            } else if (floatData != null) {
                bundle.putFloat(key, floatData)
            } else if (stringData != null) {
                bundle.putString(key, stringData)
            }
            addFlag(FLAG_HAS_DATA)
        }

        fun remove(key: String) {
            bundle.remove(key)
        }

        /**
         * Clears only the given bits; removing FLAG_HAS_DATA leaves the bundle contents in place.
         */
        fun removeFlag(flag: Int) {
            flags = flags and flag.inv()
        }
    }

    /**
     * Splits incoming extras into control values and data. For example, extras {sendCode=2,
     * transmitKeys=["a"], a=1, b=2} add bit 2 to the received flags, add "a" to transmitKeys, put
     * a and b into receivedFromLast, and merge only a into sendToNext.
     */
    private fun getMsg(bundle: Bundle) {
        // Works on a copy so that removing the control keys leaves the caller's extras unchanged.
        val msg = Bundle(bundle)
        if (msg.containsKey("sendCode")) {
            receivedFromLast.addFlag(msg.getInt("sendCode", 0))
            msg.remove("sendCode")
        }
        if (msg.containsKey("transmitCode")) {
            // The accumulated transmitCode, not only the incoming bits, is added to the received
            // flags and is sent onward again by putMsg.
            transmitCode = transmitCode or msg.getInt("transmitCode", 0)
            receivedFromLast.addFlag(transmitCode)
            msg.remove("transmitCode")
        }
        if (msg.containsKey("transmitKeys")) {
            msg.getStringArray("transmitKeys")?.forEach {
                transmitKeys.add(it)
            }
            msg.remove("transmitKeys")
        }
        // Runs after the control keys are removed, so receivedFromLast holds only data entries.
        receivedFromLast.mergeFrom(msg)

        //未标记传递状态的则不传递
        HashSet(msg.keySet()).forEach {
            // A copy of the key set is iterated so that entries can be removed from msg during the
            // loop.
            if (!transmitKeys.contains(it)) msg.remove(it)
        }
        // A relayed entry also sets FLAG_HAS_DATA on sendToNext, so finish and onBackPressed will
        // then return a result.
        if (!msg.isEmpty) {
            sendToNext.mergeFrom(msg)
        }
    }

    /**
     * Data and sendCode are written only when outgoing flags are non-zero. Extras already on the
     * Intent are first merged into sendToNext and then written back, so they are kept alongside
     * the pending data.
     */
    private fun putMsg(data: Intent) {
        if (sendToNext.getFlags() != FLAG_NOTHING_CHANGE) {
            sendToNext.mergeFrom(data.extras)
            sendToNext.putExtrasInto(data)
            data.putExtra("sendCode", sendToNext.getFlags())
        }
        if (transmitCode != FLAG_NOTHING_CHANGE) {
            data.putExtra("transmitCode", transmitCode)
        }
        if (transmitKeys.isNotEmpty()) {
            // Builds a String array of the relay key names, because getMsg reads them back with
            // getStringArray.
            data.putExtra("transmitKeys", Array<String>(transmitKeys.size) { "" }.apply {
                transmitKeys.forEachIndexed { index, s ->
                    this[index] = s
                }
            })
        }
    }

    /**
     * Hook called after onNewIntent and after a consumed activity result, once receivedFromLast
     * has been refilled.
     */
    protected open fun handleActivityReceivedParam() {
    }

    open fun startActivity(clazz: Class<*>, inAnimation: Boolean = true) {
        startActivity(Intent(this, clazz), inAnimation)
    }

    open fun startSingleActivity(clazz: Class<*>, inAnimation: Boolean = true) {
        startSingleActivity(Intent(this, clazz), inAnimation)
    }

    /**
     * Uses plain startActivity, so no result comes back to this activity's onActivityResult.
     */
    open fun startSingleActivity(intent: Intent, inAnimation: Boolean = true) {
        val now = System.currentTimeMillis()
        // A second launch within 1000 ms of the previous one returns here; the deadline is cleared
        // early by onNewIntent and onActivityResult.
        if (disableLauncherBefore > now) {
            return
        }
        disableLauncherBefore = now + 1000

        putMsg(intent)
        // The outgoing state is cleared only after putMsg has copied it into the Intent, so each
        // batch is sent once.
        clearSendData()
        super.startActivity(intent)
        if (inAnimation) {
            overridePendingTransition(R.anim.activity_enter_of_in, R.anim.activity_exit_of_in)
        } else {
            overridePendingTransition(0, R.anim.activity_exit_of_out)
        }
    }

    /**
     * Launches for a result under REQUEST_CODE so that the child's finish data comes back through
     * onActivityResult.
     */
    open fun startActivity(intent: Intent, inAnimation: Boolean) {
        val now = System.currentTimeMillis()
        if (disableLauncherBefore > now) {
            return
        }
        disableLauncherBefore = now + 1000

        putMsg(intent)
        clearSendData()
        super.startActivityForResult(intent, REQUEST_CODE)
        if (inAnimation) {
            overridePendingTransition(R.anim.activity_enter_of_in, R.anim.activity_exit_of_in)
        } else {
            overridePendingTransition(
                R.anim.activity_enter_of_out,
                R.anim.activity_exit_of_out
            )
        }
    }

    /**
     * Calls the superclass finish directly, skipping the result and the exit transition that the
     * overridden finish adds.
     */
    fun justFinish() {
        super.finish()
    }

    fun finishWithError() {
        addSendFlag(FLAG_ERROR)
        val data = Intent()
        putMsg(data)
        // The result code is the flag set itself; adding FLAG_ERROR makes it at least 1, so it
        // never equals RESULT_CANCELED (0), and onActivityResult reads the data.
        setResult(sendToNext.getFlags(), data)
        super.finish()
    }

    /**
     * With no outgoing flags no result is set, so the caller sees RESULT_CANCELED and skips
     * getMsg.
     */
    override fun finish() {
        if (sendToNext.getFlags() != FLAG_NOTHING_CHANGE) {
            val data = Intent()
            putMsg(data)
            setResult(sendToNext.getFlags(), data)
        }
        super.finish()
        overridePendingTransition(0, R.anim.activity_exit_of_out)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-enables launching, since arrival here means the activity is in front again.
        disableLauncherBefore = 0L
        val msg = intent?.extras
        if (msg != null) {
            // Only received data is replaced; sendToNext and transmitKeys keep their earlier
            // content and also gain newly relayed keys.
            receivedFromLast.clear()
            getMsg(msg)
        }
        handleActivityReceivedParam()
    }

    override fun onBackPressed() {
        if (sendToNext.getFlags() != FLAG_NOTHING_CHANGE) {
            val data = Intent()
            putMsg(data)
            setResult(sendToNext.getFlags(), data)
        }
        super.onBackPressed()
        overridePendingTransition(0, R.anim.activity_exit_of_out)
    }

    /**
     * Extras are parsed before super.onCreate, so received data is ready when a subclass continues
     * after calling super.
     */
    override fun onCreate(bundle: Bundle?) {
        val msg = intent?.extras
        if (msg != null) {
            getMsg(msg)
        }
        super.onCreate(bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        disableLauncherBefore = 0L
        // Requests not sent under REQUEST_CODE and not listed in REQUESTS go to the superclass
        // unchanged.
        if (REQUESTS.contains(requestCode) || requestCode == REQUEST_CODE) {
            receivedFromLast.clear()
            REQUESTS.remove(requestCode)
            // Data is parsed only for custom result codes, which in this class are the child's
            // non-zero flag sets. OK and CANCELED results still clear receivedFromLast and run the
            // hook.
            if (resultCode != RESULT_CANCELED && resultCode != RESULT_OK) {
                val msg = data?.extras
                if (msg != null) {
                    getMsg(msg)
                }
            }
            handleActivityReceivedParam()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Checks bits received from the sender's sendCode and transmitCode; the received* getters
     * below read receivedFromLast.
     */
    fun receivedFlag(flag: Int): Boolean {
        return receivedFromLast.hasFlag(flag)
    }

    fun receivedInt(key: String): Int? {
        return receivedFromLast.getInt(key)
    }

    fun receivedIntArray(key: String): IntArray {
        return receivedFromLast.getIntArray(key)
    }

    fun receivedFloat(key: String): Float? {
        return receivedFromLast.getFloat(key)
    }

    fun receivedFloatArray(key: String): FloatArray {
        return receivedFromLast.getFloatArray(key)
    }

    fun receivedLong(key: String): Long? {
        return receivedFromLast.getLong(key)
    }

    fun receivedLongArray(key: String): LongArray {
        return receivedFromLast.getLongArray(key)
    }

    fun receivedString(key: String): String? {
        return receivedFromLast.getString(key)
    }

    fun receivedStringList(key: String): List<String> {
        return receivedFromLast.getStringList(key)
    }

    fun receivedBoolean(key: String): Boolean? {
        return receivedFromLast.getBoolean(key)
    }

    fun receivedBooleanArray(key: String): BooleanArray {
        return receivedFromLast.getBooleanArray(key)
    }

    /**
     * send
     * */
    fun addSendFlag(flag: Int, isTransmit: Boolean = false) {
        // With isTransmit the bit is also kept in transmitCode, so receivers add it to their own
        // transmitCode and send it on again.
        sendToNext.addFlag(flag)
        if (isTransmit) {
            transmitCode = transmitCode or flag
        }
    }

    fun removeSendFlag(flag: Int) {
        sendToNext.removeFlag(flag)
        // Also clears the bit from the relayed flags.
        transmitCode = transmitCode and flag.inv()
    }

    fun existSendFlag(flag: Int): Boolean {
        return sendToNext.hasFlag(flag)
    }

    /**
     * The name is added to transmitKeys only when isTransmit is true; a later call with false does
     * not remove an earlier relay mark.
     */
    fun addSendExtra(
        name: String,
        isTransmit: Boolean,
        booleanData: Boolean? = null,
        intData: Int? = null,
        longData: Long? = null,
        floatData: Float? = null,
        stringData: String? = null
    ) {
        sendToNext.putValue(
            name,
            booleanData,
            intData,
            longData,
            floatData,
            stringData
        )
        if (isTransmit) transmitKeys.add(name)
    }

    fun addSendBooleanExtraToArray(name: String, booleanData: Boolean, isTransmit: Boolean = false) {
        addSendExtraToArray(name, isTransmit, booleanData)
    }

    fun addSendBooleanExtra(name: String, booleanData: Boolean, isTransmit: Boolean = false) {
        addSendExtra(name, isTransmit, booleanData)
    }

    fun addSendIntExtraToArray(name: String, intData: Int, isTransmit: Boolean = false) {
        addSendExtraToArray(name, isTransmit, null, intData)
    }

    fun addSendIntExtra(name: String, intData: Int, isTransmit: Boolean = false) {
        addSendExtra(name, isTransmit, null, intData)
    }

    fun addSendFloatExtraToArray(name: String, floatData: Float, isTransmit: Boolean = false) {
        addSendExtraToArray(name, isTransmit, null, null, null, floatData)
    }

    fun addSendFloatExtra(name: String, floatData: Float, isTransmit: Boolean = false) {
        addSendExtra(name, isTransmit, null, null, null, floatData)
    }

    fun addSendLongExtraToArray(name: String, longData: Long, isTransmit: Boolean = false) {
        addSendExtraToArray(name, isTransmit, null, null, longData)
    }

    fun addSendLongExtra(name: String, longData: Long, isTransmit: Boolean = false) {
        addSendExtra(name, isTransmit, null, null, longData)
    }

    fun addSendStringExtraToArray(name: String, value: String, isTransmit: Boolean = false) {
        addSendExtraToArray(name, isTransmit, null, null, null, null, value)
    }

    fun addSendStringExtra(name: String, value: String, isTransmit: Boolean = false) {
        addSendExtra(name, isTransmit, null, null, null, null, value)
    }

    /**
     * Appends to a deduplicated array under name rather than replacing the value; relaying follows
     * the same isTransmit rule as addSendExtra.
     */
    fun addSendExtraToArray(
        name: String,
        isTransmit: Boolean = false,
        booleanData: Boolean? = null,
        intData: Int? = null,
        longData: Long? = null,
        floatData: Float? = null,
        stringData: String? = null
    ) {
        sendToNext.addToArray(
            name,
            booleanData,
            intData,
            longData,
            floatData,
            stringData
        )
        if (isTransmit) transmitKeys.add(name)
    }

    /**
     * Removes both the value and its relay mark, but leaves FLAG_HAS_DATA set.
     */
    fun removeSendExtra(name: String) {
        sendToNext.remove(name)
        transmitKeys.remove(name)
    }

    fun existSendExtra(name: String): Boolean {
        return sendToNext.containsKey(name)
    }

    /**
     * Called after each launch; it resets all outgoing data, flags and relay state.
     */
    fun clearSendData() {
        transmitKeys.clear()
        transmitCode = FLAG_NOTHING_CHANGE
        sendToNext.clear()
    }

    /**
     * The getSend* getters read pending outgoing values with the same absent-key rules as
     * TransmitData's getters.
     */
    fun getSendInt(key: String): Int? {
        return sendToNext.getInt(key)
    }

    fun getSendIntArray(key: String): IntArray {
        return sendToNext.getIntArray(key)
    }

    fun getSendFloat(key: String): Float? {
        return sendToNext.getFloat(key)
    }

    fun getSendFloatArray(key: String): FloatArray {
        return sendToNext.getFloatArray(key)
    }

    fun getSendLong(key: String): Long? {
        return sendToNext.getLong(key)
    }

    fun getSendLongArray(key: String): LongArray {
        return sendToNext.getLongArray(key)
    }

    fun getSendString(key: String): String? {
        return sendToNext.getString(key)
    }

    fun getSendStringList(key: String): List<String> {
        return sendToNext.getStringList(key)
    }

    fun getSendBoolean(key: String): Boolean? {
        return sendToNext.getBoolean(key)
    }

    fun getSendBooleanArray(key: String): BooleanArray {
        return sendToNext.getBooleanArray(key)
    }
}
