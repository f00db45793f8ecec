package com.f518.ixtafen.crossstitch40.importer

import java.util.Locale

/** Coin amounts as shown: digits grouped by thousands, e.g. 12,500. */
object NumberFormatter {
    fun format(number: Int): String = String.format(Locale.US, "%,d", number)
}
