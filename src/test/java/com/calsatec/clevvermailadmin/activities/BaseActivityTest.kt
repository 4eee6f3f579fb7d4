package com.calsatec.clevvermailadmin.activities

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.calsatec.clevvermailadmin.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest : AppTest() {

    @Test
    fun scrollLoadsNextPageOnlyAtTheEndWhileNeitherLoadingNorAllLoaded() {
        var loads = 0
        val activity = object : BaseActivity<ViewBinding>({ throw UnsupportedOperationException() }) {
            override fun loadMoreItems() {
                loads++
            }
        }
        var atEnd = false
        val list = object : RecyclerView(RuntimeEnvironment.getApplication()) {
            override fun canScrollVertically(direction: Int) = direction != 1 || !atEnd
        }
        val listener = activity.n()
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
        listener.onScrolled(list, 0, 10)
        assertEquals(1, loads)
        assertEquals(2, BaseActivity.pageIndex)
    }
}
