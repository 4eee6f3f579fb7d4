/*
 * Robolectric tests that drive the incoming-items screen through its search panel. They page the
 * list by scrolling, search by sender and by a picked recipient, add items with the Add button,
 * toggle the panel by swiping, and check which validation message Add shows first. Each test calls
 * open() first, which waits until 15 items are listed. The helpers then fill the search layout.
 * Their results are read from the latest alert dialog, the bound list text, or the items the stub
 * stored.
 */
package com.calsatec.clevvermailadmin.activities

import android.app.AlertDialog
import android.view.MotionEvent
import com.calsatec.clevvermailadmin.AppTest
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.extensions.isHidden
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class ListIncomingItemsActivityTest : AppTest() {

    /**
     * Set by open(). The getters f and list and every helper that uses them read it, so open()
     * must run before any of them.
     */
    private lateinit var a: ListIncomingItemsActivity
    private val f get() = a.binding.searchLayout
    private val list get() = a.binding.recyclerView
    /**
     * Gives the most recent alert dialog shown anywhere. Helpers therefore compare it with the
     * dialog they saw before a tap to tell whether the tap opened a new one.
     */
    private val dialog get() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    private fun open() {
        a = Robolectric.buildActivity(ListIncomingItemsActivity::class.java).setup().get()
        // The first page holds 15 items. setup() returns before they are bound, so the test waits
        // for that count.
        assertTrue(idleUntil { list.adapter!!.itemCount == 15 })
    }

    private fun pickRecipient(text: String) {
        f.textInputToCustomer.setText(text)
        // Suggestions load for the typed text. Waiting until the first one contains that text,
        // ignoring case, makes the click below pick it rather than a stale entry.
        assertTrue(idleUntil { a.resultList?.firstOrNull()?.label?.contains(text, true) == true })
        // Selects suggestion 0 as a tap would, with no parent or view passed.
        f.textInputToCustomer.onItemClickListener.onItemClick(null, null, 0, 0)
    }

    private fun pickType(label: String) {
        val before = dialog
        f.buttonType.performClick()
        // The type dialog counts as open once the latest dialog is no longer the one seen before
        // the click.
        idleUntil { dialog !== before }
        // Clicks the label's position in the stub's type list under key "1", so the dialog must
        // list the types in that order.
        shadowOf(dialog).clickOnItem(stub.incoming.types["1"]!!.indexOfFirst { it.labelValue == label })
    }

    /** Taps Add and gives the message it shows, or null when none. */
    private fun add(): String? {
        val before = dialog
        f.buttonAdd.performClick()
        // Only a dialog newer than before counts, so an older message is not read again. null
        // means Add showed nothing.
        return dialog?.takeIf { it !== before }?.let { shadowOf(it).message.toString() }
    }

    @Test
    fun pagesTheItemsOnScrollAndASearchShowsOnlyItsMatches() {
        open()
        // A row shows the sender, then the recipient with postbox, then the type and weight.
        assertTrue(screenText(list).startsWith("Allianz\nAnton Weber (Postbox 502)\nLetter, 115 g\n"))
        // Scrolling past the end loads the next page, which grows the list from 15 to 20 items.
        list.scrollBy(0, 100000)
        assertTrue(idleUntil { list.adapter!!.itemCount == 20 })
        // A further scroll at the end loads nothing. Loading stays false and the page index stays
        // 2.
        list.scrollBy(0, 100000)
        assertFalse(BaseActivity.isLoading)
        assertEquals(2, BaseActivity.pageIndex)

        // 16 senders hold an "e": a search starts again from page 1 and pages through its matches
        f.textInputFromCustomer.setText("e")
        f.buttonSearch.performClick()
        assertTrue(idleUntil { list.adapter!!.itemCount == 15 })
        list.scrollBy(0, 100000)
        assertTrue(idleUntil { list.adapter!!.itemCount == 16 })
        assertFalse(screenText(list).contains("Allianz"))
        f.textInputFromCustomer.setText(null)
        pickRecipient("anna")
        f.buttonSearch.performClick()
        // The test also waits for loading to end, so the count of 7 is final and not taken
        // mid-load.
        assertTrue(idleUntil { list.adapter!!.itemCount == 7 && !BaseActivity.isLoading })
        // Every postbox line names the picked recipient and no one else.
        assertEquals(setOf("Anna Schmidt (Postbox 501)"), screenText(list).lines().filter { it.contains("Postbox") }.toSet())
    }

    @Test
    fun addsAPackageWithASuggestedRecipient() {
        open()
        f.textInputFromCustomer.setText("UPS")
        pickRecipient("bern")
        // Picking a suggestion writes its full label into the field.
        assertEquals("Bernd Koch (Postbox 503)", f.textInputToCustomer.text.toString())
        pickType("Parcel")
        // Choosing Parcel shows the dimension fields.
        assertFalse(f.dimensionLayout.isHidden())
        f.textInputWeight.setText("900")
        f.textInputLength.setText("30")
        f.textInputWidth.setText("20")
        f.textInputHeight.setText("10")
        assertEquals(null, add())
        // The new item is listed first, and the list still shows 15 items.
        assertTrue(idleUntil { screenText(list).startsWith("UPS\nBernd Koch (Postbox 503)\nParcel, 900 g\n") })
        assertEquals(15, list.adapter!!.itemCount)
        // The stored item holds customer 103 for the picked recipient, type "3" for Parcel, and
        // the length, width and height as strings.
        with(stub.incoming.items.last()) { assertEquals(listOf("103", "3", "30", "20", "10"), listOf(customer_id, type, length, width, height)) }

        // Another location offers its own types
        a.locationButton!!.performClick()
        shadowOf(dialog).clickOnItem(1)
        val before = dialog
        f.buttonType.performClick()
        assertTrue(idleUntil { dialog !== before })
        // The second location's type dialog lists only Letter and Parcel.
        assertEquals(listOf("Letter", "Parcel"), shadowOf(dialog).items.map { it.toString() })
    }

    @Test
    fun swipesToggleThePanelAndDismissTheHint() {
        open()
        val panel = a.binding.functionsLayout
        // Sends a down event at y = from and an up event at y = to to the panel's touch listener.
        // from < to swipes down, from > to swipes up.
        fun swipe(from: Float, to: Float) {
            val listener = shadowOf(panel).onTouchListener
            listener.onTouch(panel, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, from, 0))
            listener.onTouch(panel, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, to, 0))
        }
        assertFalse(f.helpLayout.isHidden())
        // The first downward swipe hides the input and also dismisses the hint.
        swipe(100f, 300f)
        assertTrue(f.inputLayout.isHidden() && f.helpLayout.isHidden())
        // A second downward swipe shows the input again.
        swipe(100f, 300f)
        assertFalse(f.inputLayout.isHidden())
        swipe(300f, 100f)
        // After two upward swipes the input is hidden.
        swipe(300f, 100f)
        assertTrue(f.inputLayout.isHidden())
        // Add on a hidden panel shows it and adds nothing
        assertEquals(null, add())
        assertFalse(f.inputLayout.isHidden())
        // A fresh activity still hides the hint, so the dismissal outlasts the activity.
        open()
        assertTrue(f.helpLayout.isHidden())
    }

    @Test
    fun checkValidReportsTheFirstMissingFieldAndDimensionsOnlyForPackages() {
        open()
        // Each step fills one more field, so add() reports the next check in order. For example,
        // once sender and recipient are set, the type message comes next.
        fun expect(key: Int) = assertEquals(a.getString(key), add())
        expect(R.string.msg_from_require)
        f.textInputFromCustomer.setText("DHL")
        expect(R.string.msg_to_require)
        pickRecipient("BERND")
        // a recipient typed over the pick is not picked
        f.textInputToCustomer.setText("Anna")
        // Typing over the field clears the earlier pick, so the recipient message returns.
        expect(R.string.msg_to_require)
        pickRecipient("ANNA")
        expect(R.string.msg_type_require)
        pickType("Parcel")
        expect(R.string.msg_weight_require)
        f.textInputWeight.setText("50")
        f.textInputLength.setText("10")
        // Weight and length alone still fail the dimension check for a parcel.
        expect(R.string.msg_dimension_require)
        pickType("Letter")
        // Letter hides the dimension fields, so the partly filled dimensions no longer block Add.
        assertTrue(f.textInputLength.isHidden() && f.dimensionLayout.isHidden())
        assertEquals(null, add())
        // Saving raises the stored count to 24. The last item belongs to customer 101, the
        // recipient picked by "ANNA".
        assertTrue(idleUntil { stub.incoming.items.size == 24 })
        assertEquals("101", stub.incoming.items.last().customer_id)
    }
}
