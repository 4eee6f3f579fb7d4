/*
 * Robolectric tests of the customer editing screen. The first test changes setting rows and
 * generates an invoice code, saves, and checks what the stub stored and what the reloaded screen
 * shows. The second saves a shipping address through a dialog form, then shows that a refused save
 * followed by close keeps the stored address and the form's earlier values. row() finds a row by
 * its item type in the sectioned adapter. It binds the row on a new or given holder, so the tests
 * can check how recycled holders are reset.
 */
package com.calsatec.clevvermailadmin.activities.customer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.calsatec.clevvermailadmin.AppTest
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.adapters.EditCustomerAdapter
import com.calsatec.clevvermailadmin.extensions.isHidden
import com.calsatec.clevvermailadmin.models.CMCustomer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class EditCustomerActivityTest : AppTest() {

    private lateinit var activity: EditCustomerActivity

    private fun open(id: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditCustomerActivity::class.java)
            .putExtra(EditCustomerActivity.EXTRA_CUSTOMER_DETAIL, CMCustomer().apply { customer_id = id })
        activity = Robolectric.buildActivity(EditCustomerActivity::class.java, intent).setup().get()
        // The customer's info loads after setup(), so tests wait for it before touching rows.
        assertTrue(idleUntil { activity.customerInfo != null })
    }

    /** The row of the given type, bound as the list binds it, on a recycled holder when one is given. */
    private fun row(type: Int, recycled: EditCustomerAdapter.ItemViewHolder? = null): EditCustomerAdapter.ItemViewHolder {
        val list = activity.binding.recyclerView
        val a = list.adapter as EditCustomerAdapter
        // Header positions are skipped. getRelativePosition maps a position to a section and an
        // index within it, and the section's header keys the data list whose item type is
        // compared.
        val i = (0 until a.itemCount).first {
            !a.isHeader(it) && a.getRelativePosition(it).let { c -> a.data[a.headers[c.section()]]!![c.relativePos()].type == type }
        }
        // Binding onto a holder used for another type shows what bind resets and what it leaves
        // from before.
        return (recycled ?: a.createViewHolder(list, a.getItemViewType(i))).apply { a.bindViewHolder(this, i) }
    }

    private fun pick(view: View, index: Int) {
        view.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    @Test
    fun savesTheChangedSettings() {
        open("1")
        // Takes choice 1 on the rows of type 20 and 22. After saving, these are read back as
        // show_mobile_adv_flag "1" and pricing_type "2".
        pick(row(20).selectLayout!!, 1)
        pick(row(22).selectLayout!!, 1)
        row(1).etContent!!.setText("anna@new-mail.de")
        // Rows of type 4 and 5 hide the generate button.
        assertTrue(row(4).btnGenerate!!.isHidden() && row(5).btnGenerate!!.isHidden())
        // Binding type 12 onto a holder that showed type 4 must leave the content editable.
        val recycled = row(12, row(4))
        assertTrue(recycled.etContent!!.isEnabled)
        // Binding type 5 onto that same holder hides the button that type 12 showed.
        assertTrue(row(5, recycled).btnGenerate!!.isHidden())
        val code = row(12)
        assertFalse(code.btnGenerate!!.isHidden())
        code.btnGenerate!!.performClick()
        // The generated code arrives after a load and starts with "INV-" and the customer code.
        assertTrue(idleUntil { code.etContent!!.text.toString().startsWith("INV-C-1001-") })
        click(R.id.buttonSave)
        // Settings are read from the stub's first customer after the save.
        val settings = stub.customers.customers[0].settings
        assertTrue(idleUntil { settings["email"] == "anna@new-mail.de" })
        assertEquals(listOf("1", "2", code.etContent!!.text.toString()),
            listOf(settings["show_mobile_adv_flag"], settings["pricing_type"], settings["invoice_code"]))
        // the reloaded screen shows the saved choices
        assertTrue(idleUntil { screenText(row(22).itemView).contains("Enterprise") })
        assertTrue(screenText(row(20).itemView).contains("Yes"))
    }

    @Test
    fun savesTheShippingAddressAndCloseAfterARefusalKeepsIt() {
        open("2")
        click(R.id.buttonAddress)
        // The country button starts empty.
        assertEquals("Country\n", screenText(activity.findViewById(R.id.buttonCountry)))
        type(R.id.textInputName, "Lukas Weber")
        type(R.id.textInputCity, "Graz")
        pick(activity.findViewById(R.id.buttonCountry), 1)
        click(R.id.newItemButton)
        val customer = stub.customers.customers[1]
        // The test waits both for the stored address and for the form fragment to close.
        assertTrue(idleUntil { customer.address != null && activity.supportFragmentManager.fragments.isEmpty() })
        val fields = listOf("shipment_city", "shipment_country", "shipment_country_name")
        // Choice 1 in the country dialog stores the city along with country code AT and name
        // Austria.
        assertEquals(listOf("Graz", "AT", "Austria"), fields.map { customer.address!![it] })

        click(R.id.buttonAddress)
        // An empty name makes the save fail, and the dialog shows the refusal text.
        type(R.id.textInputName, "")
        type(R.id.textInputCity, "Linz")
        click(R.id.newItemButton)
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { "${shadowOf(it).message}" } == "shipment_address_name is required" })
        click(R.id.closeButton)
        // Runs queued main-thread work so the close takes effect before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        // The refused edit did not change the stored address.
        assertEquals(listOf("Graz", "AT", "Austria"), fields.map { customer.address!![it] })
        click(R.id.buttonAddress)
        // Reopening the form shows the last saved name and city, not the refused edits.
        assertEquals(listOf("Lukas Weber", "Graz"), listOf(R.id.textInputName, R.id.textInputCity).map { activity.findViewById<EditText>(it).text.toString() })
    }
}
