/*
 * Robolectric tests of the customer details screen. The screen is opened for a customer id, passed
 * as a CMCustomer extra under EditCustomerActivity's key. Customer 3 is checked for its header
 * views, postbox total and list rows, customer 2 for rows without an address, and unknown id 99
 * for the server's message in a dialog. rows() reads every list row, whether or not it is on
 * screen.
 */
package com.calsatec.clevvermailadmin.activities.customer

import android.content.Intent
import com.calsatec.clevvermailadmin.AppTest
import com.calsatec.clevvermailadmin.adapters.CustomerDetailsAdapter
import com.calsatec.clevvermailadmin.models.CMCustomer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CustomerDetailsActivityTest : AppTest() {

    private fun open(id: String): CustomerDetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CustomerDetailsActivity::class.java)
            .putExtra(EditCustomerActivity.EXTRA_CUSTOMER_DETAIL, CMCustomer().apply { customer_id = id })
        return Robolectric.buildActivity(CustomerDetailsActivity::class.java, intent).setup().get()
    }

    /** The text of every row of the list, as the adapter binds it. */
    private fun rows(activity: CustomerDetailsActivity): List<String> {
        val list = activity.binding.recyclerView
        val adapter = list.adapter as CustomerDetailsAdapter
        // Each position is bound on a new holder of its own view type. Rows off screen are read
        // too, and no recycled view carries text over.
        return (0 until adapter.itemCount).map {
            screenText(adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView)
        }
    }

    @Test
    fun showsTheCustomerPassedIn() {
        val activity = open("3")
        val b = activity.binding
        assertTrue(idleUntil { rows(activity).isNotEmpty() })
        assertEquals(
            "Customer code\nC-1003\nName\nClaire Martin\nCompany\nMartin Design SARL\nEmail\nclaire@martin-design.fr\n" +
                "Next invoice\n${LocalDate.now().withDayOfMonth(1).plusMonths(1)}\n",
            listOf(b.customerIdView, b.nameView, b.companyView, b.emailVIew, b.nextIncomingView).joinToString("") { screenText(it) }
        )
        // no free postbox on file, 1 private, 2 business
        assertEquals("3", b.layoutDetails.postboxesNumText.text.toString())
        val rows = rows(activity)
        // A header row is one line plus a trailing newline, so lines() gives two entries:
        // "Customer\n" splits to "Customer" and "".
        assertEquals(
            listOf("Current invoicing", "Shipping address", "Invoicing information", "Customer", "Activation"),
            rows.filter { it.lines().size == 2 }.map { it.trim() }
        )
        // The total is shown with two decimals and the currency code.
        assertTrue(rows.contains("Current total\n78.70 EUR\n"))
        assertEquals(1, rows.count { it.startsWith("Shipping & handling") })
        // Customer 3 has every value on file, so no row reads N/A.
        assertEquals(0, rows.count { it.endsWith("N/A\n") })

        val withoutAddress = open("2")
        assertTrue(idleUntil { rows(withoutAddress).isNotEmpty() })
        // Customer 2 has no address, so 16 rows read N/A.
        assertEquals(16, rows(withoutAddress).count { it.endsWith("N/A\n") })
        assertTrue(rows(withoutAddress).containsAll(listOf("Free postboxes\n1\n", "Private postboxes\n0\n", "Business postboxes\n0\n")))
        // With one free and no private or business postboxes, the total is 1.
        assertEquals("1", withoutAddress.binding.layoutDetails.postboxesNumText.text.toString())
    }

    @Test
    fun unknownCustomerShowsTheServerMessage() {
        open("99")
        // The server's error text for an unknown id is shown in an alert dialog.
        assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null })
        assertEquals("Customer not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
