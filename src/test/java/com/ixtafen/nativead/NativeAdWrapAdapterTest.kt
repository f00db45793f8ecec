/*
 * Tests NativeAdWrapAdapter, which wraps a child RecyclerView adapter and inserts the ad cards set
 * up by NativeAdCard.initConfig. The JSON sets the first ad row, the gap between ads, whether
 * cards repeat, and each card's target. The wrapper's itemCount, isAd and both position
 * translations must follow the child through inserts and removals. Further tests cover injection
 * deferred until the child is long enough, distinct item ids, pass-through with ads off or an
 * unreadable config, and what tapping a card opens.
 */
package com.ixtafen.nativead

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.nativead.card.NativeAdCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdWrapAdapterTest {
    /**
     * Does not override getItemId, so the child gives RecyclerView.NO_ID for every item.
     */
    private class Child(val items: MutableList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items[position]
        }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
    private val child = Child((0 until 10).map { "c$it" }.toMutableList())

    // Two cards from position 2, one every 3 rows, over and over: ads at rows 2, 5 and 8.
    private fun cards(json: String = """{"firstPosition": 2, "minInterval": 3, "maxInterval": 3,
        "cards": [{"id": "1", "packageName": "com.example.web", "url": "http://localhost/card"},
                  {"id": "2", "packageName": "com.example.puzzle", "title": "Puzzle"}]}""") {
        NativeAdCard.initConfig(activity, json)
    }

    /**
     * Builds a fresh wrapper with item_ad_book as the card layout and fixed 200 by 40 layout
     * params. It sets the wrapper on the list and idles, so rows are laid out for
     * findViewHolderForAdapterPosition.
     */
    private fun wrap(showAds: Boolean = true): NativeAdWrapAdapter<*> {
        val adapter = NativeAdWrapAdapter.Builder(activity, child, R.layout.item_ad_book)
            .withLayoutParams(RecyclerView.LayoutParams(200, 40))
            .build()
        adapter.setShowAds(showAds)
        list.adapter = adapter
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()
        return adapter
    }

    /**
     * Null when the row's view is not a TextView.
     */
    private fun text(row: Int) = (list.findViewHolderForAdapterPosition(row)!!.itemView as? TextView)?.text

    @Test
    fun injectsCardsAndTranslatesPositionsThroughChildChanges() {
        cards()
        val adapter = wrap()
        // With 10 child items and ads at 2, 5 and 8, a row maps to its child by subtracting the
        // ads before it, so row 3 is child 2 and row 12 is child 9. The reverse adds them back, so
        // child 9 is row 12.
        assertEquals(13, adapter.itemCount)
        assertEquals(listOf(2, 5, 8), (0 until 13).filter { adapter.isAd(it) })
        assertEquals("c2", text(3))
        assertEquals(2, adapter.toChildAdapterPosition(3))
        assertEquals(9, adapter.toChildAdapterPosition(12))
        assertEquals(3, adapter.fromChildAdapterPosition(2))
        assertEquals(12, adapter.fromChildAdapterPosition(9))

        // Five more items make room for ads at rows 11 and 14.
        child.items.addAll((10 until 15).map { "c$it" })
        child.notifyItemRangeInserted(10, 5)
        shadowOf(Looper.getMainLooper()).idle()
        // With 15 child items, ads at 2, 5, 8, 11 and 14 make 20 rows. Row 19 has five ads before
        // it, so it is child 14; row 13 has four, so it is child 9.
        assertEquals(20, adapter.itemCount)
        assertEquals(listOf(2, 5, 8, 11, 14), (0 until 20).filter { adapter.isAd(it) })
        assertEquals(14, adapter.toChildAdapterPosition(19))
        assertEquals(19, adapter.fromChildAdapterPosition(14))
        assertEquals(9, adapter.toChildAdapterPosition(13))

        // Without repeat, each card is placed once.
        cards("""{"firstPosition": 0, "minInterval": 4, "repeat": false, "cards": [{"id": "1", "packageName": "a"},
            {"id": "2", "packageName": "b"}]}""")
        // With repeat false and two cards, only two ads are placed, at 0 and 4, however many rows
        // follow.
        assertEquals(listOf(0, 4), (0 until 20).filter { wrap().isAd(it) })
    }

    @Test
    fun aDeferredInjectionRunsOnceTheChildReachesTheFirstSlot() {
        cards()
        child.items.retainAll(listOf("c0"))
        val adapter = wrap()
        // Two items still do not reach the first slot (2); five do.
        child.items.add("c1")
        child.notifyItemInserted(1)
        child.items.addAll(listOf("c2", "c3", "c4"))
        child.notifyItemRangeInserted(2, 3)
        shadowOf(Looper.getMainLooper()).idle()
        // Five child items and the one ad at row 2 make 6 rows.
        assertEquals(6, adapter.itemCount)
        assertEquals(listOf(2), (0 until 6).filter { adapter.isAd(it) })
    }

    @Test
    fun childItemsWithoutStableIdsKeepDistinctIdsThroughInsertsAndRemovals() {
        cards()
        val adapter = wrap()
        child.items.add("c10")
        child.notifyItemInserted(10)
        // Mixes an insert at the end, a removal of the first two, and two more inserts, so child
        // positions shift between ad rows. Every row id, whether ad or child, must still be
        // unique.
        child.items.subList(0, 2).clear()
        child.notifyItemRangeRemoved(0, 2)
        child.items.add("c11")
        child.notifyItemInserted(9)
        child.items.add("c12")
        child.notifyItemInserted(10)
        shadowOf(Looper.getMainLooper()).idle()
        val ids = (0 until adapter.itemCount).map { adapter.getItemId(it) }
        assertEquals(ids.size, ids.toSet().size)
    }

    @Test
    fun passesTheChildThroughWithAdsOffOrWithoutCards() {
        cards()
        // With ads off, the wrapper passes the child through: 10 rows and an identity position
        // mapping.
        val hidden = wrap(showAds = false)
        assertEquals(10, hidden.itemCount)
        assertEquals(7, hidden.toChildAdapterPosition(7))
        assertEquals(7, hidden.fromChildAdapterPosition(7))
        assertEquals("c2", text(2))

        // A config that does not parse leaves no cards, and the wrapper then behaves as with ads
        // off.
        cards("not json")
        val empty = wrap()
        assertEquals(10, empty.itemCount)
        assertTrue((0 until 10).none { empty.isAd(it) })
        assertEquals(7, empty.fromChildAdapterPosition(7))
        assertEquals("c9", text(9))
    }

    @Test
    fun tappingACardOpensItsUrlOrItsApp() {
        cards()
        wrap()
        // Row 2 is the first card, which has a url, so the tap starts an ACTION_VIEW for that url.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("http://localhost/card", web.dataString)

        // Not installed: its store page.
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        val app = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("market", app.scheme)
        assertEquals("com.example.puzzle", app.getQueryParameter("id"))
    }
}
