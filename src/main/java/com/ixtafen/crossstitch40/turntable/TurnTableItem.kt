/*
 * Defines the turntable's prize kinds, each with a tag, a value per unit and a drawable, plus the
 * companion logic that builds a wheel from SpinItems. arrangeItems makes sure at least one prize
 * is worth less than the target average and calls distributeWeights to set each item's weight. It
 * then reorders the items into wheel slots by value and gives each slot a color. grantReward
 * credits a SpinItem's count to the UserManager counter matching its unit and logs it through
 * EventTracker.
 */
package com.ixtafen.crossstitch40.turntable

import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.render.UserManager
import kotlin.math.roundToInt

/**
 * An item's value is unitValue times its count, so 20 coins are worth 20 and 2 shields are worth
 * 80.
 */
enum class TurnTableItem(val tag: String, val unitValue: Int, val drawableId: Int) {
    COINS_1("coin1", 1, R.drawable.turntable_coins),
    COINS_2("coin2", 1, R.drawable.turntable_coins2),
    COINS_3("coin3", 1, R.drawable.turntable_coins3),
    COINS_4("coin3", 1, R.drawable.turntable_coins4),
    REVISE("revise", 20, R.drawable.turntable_revise),
    SHIELD("shield", 40, R.drawable.turntable_shield),
    IMPORT("import", 400, R.drawable.turntable_import),
    BOMB("bomb", 40, R.drawable.ic_coin_26),
    BUCKET("bucket", 40, R.drawable.ic_coin_26);

    companion object {
        /**
         * Before rounding, the weights of all items add up to this constant.
         */
        private const val TOTAL_WEIGHT = 0x100000

        /**
         * Arrange the turntable
         */
        fun arrangeItems(items: ArrayList<SpinItem>, avgValue: Int) {
            val positions = ArrayList<IntArray>()

            // Set when any item is worth less than avgValue; the weight split in distributeWeights
            // relies on having items on both sides of the average.
            var hasLowValue = false
            for (index in items.indices) {
                val item = items[index]
                val itemValue = item.unit.unitValue * item.count
                positions.add(intArrayOf(index, itemValue))
                if (itemValue < avgValue) {
                    hasLowValue  = true
                }
            }
            // If no item is below the average, a 20-coin COINS_1 item is appended; its position
            // entry is added first so that it uses the index the item will get in items.
            if (!hasLowValue) {
                positions.add(intArrayOf(items.size, 20))
                items.add(SpinItem(COINS_1, 20))
            }

            distributeWeights(items, avgValue)
            val size = items.size
            // Sorts the index/value pairs by ascending value, so positions[k][0] is the index of
            // the k-th cheapest item.
            positions.sortWith(Comparator { o1, o2 -> compareByValue(o1, o2) })
            val colors: IntArray
            val order: IntArray
            // For 4 to 8 items, order[j] is the value rank (1 = cheapest) placed in slot j; other
            // sizes keep ascending order and cycle through three colors.
            when (size) {
                4 -> {
                    order = intArrayOf(4, 2, 3, 1)
                    colors = intArrayOf(-0x13200, -0x91000, -0x13200, -0x91000)
                }
                5 -> {
                    order = intArrayOf(5, 2, 3, 4, 1)
                    colors = intArrayOf(-0x6300, -0x13200, -0x91000, -0x6300, -0x91000)
                }
                6 -> {
                    order = intArrayOf(6, 2, 4, 3, 5, 1)
                    colors = intArrayOf(-0x6300, -0x13200, -0x91000, -0x6300, -0x13200, -0x91000)
                }
                7 -> {
                    order = intArrayOf(7, 2, 5, 4, 3, 6, 1)
                    colors = intArrayOf(-0x13200, -0x91000, -0x13200, -0x6300, -0x13200, -0x91000, -0x6300)
                }
                8 -> {
                    order = intArrayOf(8, 2, 6, 4, 5, 3, 7, 1)
                    colors = intArrayOf(-0x13200, -0x91000, -0x13200, -0x6300, -0x13200, -0x91000, -0x13200, -0x6300)
                }
                else -> {
                    colors = IntArray(size) { index ->
                        when (index % 3) {
                            0 -> {
                                -0x6300
                            }
                            1 -> {
                                -0x13200
                            }
                            else -> {
                                -0x91000
                            }
                        }
                    }
                    order = IntArray(size) { it + 1 }
                }
            }

            if (size > 0) {
                repeat(size) {
                    // The item with value rank it+1 gets the slot where that rank appears in
                    // order: for size 4 and order 4,2,3,1, the cheapest goes to slot 3, then slot
                    // 1, then slot 2, and the dearest goes to slot 0.
                    items[positions[it][0]].tempIndex = order.indexOf(it + 1)
                }
            }

            // Puts the items into slot order so that the colors below are assigned by slot.
            items.sortWith(Comparator { o1, o2 -> compareByOrder(o1, o2) })

            if (size > 0) {
                for (i in 0 until size) {
                    items[i].color = colors[i]
                }
            }
        }

        /**
         * Distribute weights
         */
        @Suppress("NAME_SHADOWING")
        fun distributeWeights(items: ArrayList<SpinItem>, avgValue: Int) {
            val avgWeight = avgValue / items.size.toDouble()

            var largeMultiple = 0.0
            var largeWeightFactor = 0.0
            var smallMultiple = 0.0
            var smallWeightFactor = 0.0

            val largeItems = ArrayList<Pair<SpinItem, Double>>()
            val smallItems = ArrayList<Pair<SpinItem, Double>>()

            // Each raw weight is avgWeight divided by the item's value, so cheaper items get more
            // weight; items at or above avgValue go to the large group.
            for (item in items) {
                val itemValue = item.unit.unitValue * item.count
                val multiple = itemValue.toDouble()
                val weight = avgWeight / multiple
                if (itemValue >= avgValue) {
                    largeItems.add(Pair(item, weight))
                    largeWeightFactor += weight
                    largeMultiple += multiple * weight
                } else {
                    smallItems.add(Pair(item, weight))
                    smallWeightFactor += weight
                    smallMultiple += multiple * weight
                }
            }
            // The two group factors make the final probabilities sum to 1 and the expected prize
            // value equal avgValue. Example: avgValue 100 with values 50 and 200 gives raw weights
            // 1 and 0.25, largeWeight 4/3 and smallWeight 2/3, so probabilities are 2/3 and 1/3
            // and the expected value is 100.
            val largeWeight = ((largeMultiple + smallMultiple) *
                    smallWeightFactor - smallMultiple) / (largeMultiple * smallWeightFactor - smallMultiple * largeWeightFactor)
            val smallWeight = (1 - largeWeightFactor * largeWeight) / smallWeightFactor

            for (item in largeItems) {
                // Weights are rounded to ints, so their sum can differ slightly from TOTAL_WEIGHT.
                item.first.weight = (TOTAL_WEIGHT * (item.second * largeWeight)).roundToInt()
            }

            for (item in smallItems) {
                item.first.weight = (TOTAL_WEIGHT * (item.second * smallWeight)).roundToInt()
            }
        }

        private fun compareByOrder(h1: SpinItem, h2: SpinItem): Int {
            return h1.tempIndex - h2.tempIndex
        }

        /**
         * Subtracting the value fields orders the index/value pairs ascending.
         */
        private fun compareByValue(a: IntArray, b: IntArray): Int {
            return a[1] - b[1]
        }

        /**
         * All four coin kinds add item.count coins; each other kind increments its own counter by
         * count and logs a reward with its name and the source "turntable".
         */
        fun grantReward(item: SpinItem) {
            when (item.unit) {
                COINS_1, COINS_2, COINS_3 ,COINS_4 -> {
                    UserManager.addCoins(item.count)
                    EventTracker.logCoinsEarned("turntable", item.count)
                }
                REVISE -> {
                    UserManager.addClears(item.count)
                    EventTracker.logReward("revise", "turntable", item.count)
                }
                SHIELD -> {
                    UserManager.addShields(item.count)
                    EventTracker.logReward("shield", "turntable", item.count)
                }
                IMPORT -> {
                    UserManager.addImports(item.count)
                    EventTracker.logReward("import", "turntable", item.count)
                }
                BOMB -> {
                    UserManager.addBombs(item.count)
                    EventTracker.logReward("bomb", "turntable", item.count)
                }
                BUCKET -> {
                    UserManager.addBuckets(item.count)
                    EventTracker.logReward("bucket", "turntable", item.count)
                }
            }
        }
    }

}
