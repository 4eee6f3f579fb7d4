/*
 * Checks BaseActivity's paging and the incoming screen's location pick against the stub server.
 * The first test gives a scroll listener a list whose bottom is reached or not at will and counts
 * loadMoreItems calls. The second picks a location in the dialog and checks that it reaches the
 * button, the stored setting, the list and a new screen.
 */
package com.calsatec.clevvermailadmin.activities

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.calsatec.clevvermailadmin.AppTest
import com.calsatec.clevvermailadmin.utils.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest : AppTest() {

    @Test
    fun scrollLoadsNextPageOnlyAtTheEndWhileNeitherLoadingNorAllLoaded() {
        var loads = 0
        // The binding factory throws because this activity is never set up; only its scroll
        // listener is used.
        val activity = object : BaseActivity<ViewBinding>({ throw UnsupportedOperationException() }) {
            override fun loadMoreItems() {
                loads++
            }
        }
        var atEnd = false
        val list = object : RecyclerView(RuntimeEnvironment.getApplication()) {
            // Direction 1 is down; reporting that the list can't scroll down is what marks the
            // end.
            override fun canScrollVertically(direction: Int) = direction != 1 || !atEnd
        }
        val listener = activity.pagingScrollListener()
        // Three scrolls that don't load: one before the end, one at the end while loading, and one
        // with all loaded.
        listener.onScrolled(list, 0, 10)
        atEnd = true
        BaseActivity.isLoading = true
        listener.onScrolled(list, 0, 10)
        BaseActivity.isLoading = false
        BaseActivity.loadedAll = true
        listener.onScrolled(list, 0, 10)
        assertEquals(0, loads)
        assertEquals(1, BaseActivity.pageIndex)

        BaseActivity.loadedAll = false
        // Only now are all three conditions met, so one load runs and the page index goes from 1
        // to 2.
        listener.onScrolled(list, 0, 10)
        assertEquals(1, loads)
        assertEquals(2, BaseActivity.pageIndex)
    }

    @Test
    fun aPickedLocationIsShownStoredAndLoadedAndKeptOnTheNextStart() {
        val screen = Robolectric.buildActivity(ListIncomingItemsActivity::class.java).setup().get()
        assertTrue(idleUntil { screen.binding.recyclerView.adapter!!.itemCount == 15 })
        screen.locationButton!!.performClick()
        // Item 1 is the second location, which the stub names Munich East with id 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("Munich East", screen.locationButton!!.text)
        assertEquals("2", SharedPrefUtils.getString("selected_location_id"))
        // The first location lists fifteen items; the pick reloads the list down to three.
        assertTrue(idleUntil { screen.binding.recyclerView.adapter!!.itemCount == 3 })

        val next = Robolectric.buildActivity(ListIncomingItemsActivity::class.java).setup().get()
        assertTrue(idleUntil { next.selectedLocation?.id == "2" && next.binding.recyclerView.adapter!!.itemCount == 3 })
    }
}
