/*
 * Checks PagedAdapter's item edits and paging: where inserts land, how pages are counted, and
 * which appended page sizes mark the last page. JUnit builds a fresh adapter for each test, with
 * plain text views as rows and items named item0, item1 and so on.
 */
package app.ui

import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagedAdapterTest {

    class Adapter : PagedAdapter<String>(RuntimeEnvironment.getApplication()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DefaultViewHolder(android.widget.TextView(parent.context))
    }

    private val adapter = Adapter()

    private fun page(from: Int, count: Int) = MutableList(count) { "item${from + it}" }

    @Test
    fun insertPastTheEndAppends() {
        adapter.setItems(page(0, 5))
        // Position 99 on five items is past the end, so the item is appended. Inserting at 0
        // afterwards shifts it to index 6.
        adapter.insertItem(99, "last")
        adapter.insertItem(0, "first")
        assertEquals(7, adapter.getSize())
        assertEquals("first", adapter.getItem(0))
        assertEquals("last", adapter.getItem(6))
    }

    @Test
    fun fullPagesAreNotLastAndShortPagesAre() {
        adapter.setItems(page(0, 20))
        // A 20-item page is full, so more may follow; updatePage then moves from page 1 to page 2.
        assertFalse(adapter.isLastPage())
        adapter.updatePage()
        assertEquals(2, adapter.getPage())

        adapter.appendItems(page(20, 20))
        assertFalse(adapter.isLastPage())
        adapter.appendItems(page(40, 5))
        // Five items fall short of twenty, so this page is marked last, making 45 items in all.
        assertTrue(adapter.isLastPage())
        adapter.updatePage()
        assertEquals(4, adapter.getPage())

        // an empty page changes neither the items nor lastPage
        adapter.appendItems(emptyList())
        assertEquals(45, adapter.getSize())
        assertTrue(adapter.isLastPage())

        adapter.setItems(null)
        // Setting null also counts as the last page, and clear resets the page counter to 1.
        assertTrue(adapter.isLastPage())
        adapter.clear()
        assertEquals(1, adapter.getPage())
    }
}
