package com.calsatec.clevvermailadmin

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calsatec.clevvermailadmin.activities.BaseActivity
import com.calsatec.clevvermailadmin.business.BaseBusiness
import com.calsatec.clevvermailadmin.utils.SharedPrefUtils
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/**
 * Test base: a fresh stub server for each test, with the app's server setting pointed at it.
 */
abstract class AppTest {

    lateinit var stub: StubServer

    @Before
    fun startStub() {
        stub = StubServer()
        SharedPrefUtils.putString(BaseBusiness.KEY_SERVER_URL, stub.url)
        BaseActivity.isLoading = false
        BaseActivity.pageIndex = 1
        BaseActivity.loadedAll = false
    }

    @After
    fun stopStub() = stub.stop()

    /** Runs the main looper until done holds, for at most ten seconds. */
    fun idleUntil(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return done()
    }

    /** The text of every shown text view under view, one per line. */
    fun screenText(view: View): String = when {
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString() + "\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { screenText(view.getChildAt(it)) }
        else -> ""
    }
}
