package com.ixtafen.crossstitch40.turntable_backup

/** The price of a paid spin, and the slices of the earlier fixed wheel (types as in TurntableItem.getIcon). */
object SpinCostConfig {
    const val cost = 200

    /**
     * Six slices. Type 0 appears twice, so a type alone does not identify a slice.
     */
    val items = listOf(
        TurntableItem(0, 20, 30, 30),
        TurntableItem(1, 1, 20, 20),
        TurntableItem(0, 50, 20, 20),
        TurntableItem(2, 1, 15, 15),
        TurntableItem(3, 1, 5, 5),
        TurntableItem(4, 500, 10, 10)
    )
}
