/*
 * Checks how LocalizationLoader picks translations from a JSON file. An entry under the country
 * code wins over the language's def, which wins over the top-level def, for single strings and for
 * pairs. Each parsed value also carries a key made from the def text; for example, Don't Go gives
 * dont_go. A later parse with another locale overwrites the same map entries.
 */
package com.ixtafen.guoj

import org.robolectric.RuntimeEnvironment
import com.ixtafen.guoj.util.LocalizationLoader
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalizationLoaderTest {
    @Test
    fun picksLanguageThenCountryEntries() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "lang.json")
        file.writeText("""
            {"strings": {
              "1": {"def": "Don't Go", "fr": "Ne pars pas"},
              "2": {"def": "Color", "en": {"def": "Color", "GB": "Colour"}},
              "3": {"def": "Flowers"}
            },
            "pairs": {
              "5": {"def": ["Cats", "Soft paws"], "en": {"def": ["Cats", "Paws"], "GB": ["Cats", "Pawes"]}}
            }}
        """.trimIndent())
        val json = LocalizationLoader.loadJsonFile(file)!!

        val strings = HashMap<Int, Array<String>>()
        LocalizationLoader.parseStrings(json.getJSONObject("strings"), strings, "en", "GB")
        assertArrayEquals(arrayOf("Don't Go", "dont_go"), strings[1])
        // Entry 2 has en as an object, so GB picks Colour; entry 1 has no en, so it keeps its def.
        assertArrayEquals(arrayOf("Colour", "color"), strings[2])
        assertArrayEquals(arrayOf("Flowers", "flowers"), strings[3])
        LocalizationLoader.parseStrings(json.getJSONObject("strings"), strings, "fr", "FR")
        assertArrayEquals(arrayOf("Ne pars pas", "dont_go"), strings[1])

        val pairs = HashMap<Int, Array<String>>()
        LocalizationLoader.parseStringPairs(json.getJSONObject("pairs"), pairs, "en", "US")
        assertArrayEquals(arrayOf("Cats", "Paws", "cats"), pairs[5])
        // There is no de entry, so the top-level def pair replaces the en pair stored by the
        // previous call.
        LocalizationLoader.parseStringPairs(json.getJSONObject("pairs"), pairs, "de", "DE")
        assertArrayEquals(arrayOf("Cats", "Soft paws", "cats"), pairs[5])
    }
}
