/*
 * Robolectric tests of the receipt form. They add a shipping receipt with an uploaded PDF and then
 * edit it, check that a shipping receipt's fields are validated in a fixed order, and check that a
 * currency switch converts amounts only for shipping. open() builds the screen, with a receipt id
 * when editing. The upload runs through UploadFilesActivity, via the upload helper and
 * PickedDocument. Saved values are read from the stub's single receipt.
 */
package com.calsatec.clevvermailadmin.activities.receipts

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import com.calsatec.clevvermailadmin.AppTest
import com.calsatec.clevvermailadmin.R
import com.calsatec.clevvermailadmin.activities.todo.PickedDocument
import com.calsatec.clevvermailadmin.activities.todo.upload
import com.calsatec.clevvermailadmin.models.CMReceipt
import com.calsatec.clevvermailadmin.utils.SharedPrefUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SaveReceiptActivityTest : AppTest() {

    private fun open(id: String? = null): SaveReceiptActivity {
        // The admin group id is stored before the screen is built, so it is there when the screen
        // starts.
        SharedPrefUtils.putString("admin_group_id", "1")
        // Without an id the form adds a new receipt. With an id it loads that receipt for editing.
        val intent = Intent().apply { id?.let { putExtra(SaveReceiptActivity.EXTRA_RECEIPT, CMReceipt().also { it.id = id }) } }
        val a = Robolectric.buildActivity(SaveReceiptActivity::class.java, intent).setup().get()
        idleUntil { a.binding.buttonCurrency.text != null }
        return a
    }

    private fun pick(v: View, i: Int) {
        v.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i)
    }

    private fun set(vararg fields: Pair<TextView, String>) = fields.forEach { (v, t) -> v.setText(t) }

    /**
     * After the click, waits until the activity finishes, which a successful save leads to.
     */
    private fun save(a: SaveReceiptActivity) = a.binding.buttonSave.performClick().also { idleUntil { a.isFinishing } }

    /**
     * Checks the message right after the click, so the check must show its dialog without waiting
     * on a load.
     */
    private fun saveSays(a: SaveReceiptActivity, msg: Int) {
        a.binding.buttonSave.performClick()
        assertEquals(a.getString(msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun addsThenEditsReceipt() {
        var a = open()
        var b = a.binding
        // New receipts default to EUR, no reimbursement and today's date as dd/MM/yyyy.
        assertEquals(listOf("EUR", "Not required", SimpleDateFormat("dd/MM/yyyy").format(Date())), listOf(b.buttonCurrency.text, b.buttonReimbursement.text, b.buttonDate.text))
        pick(b.buttonCategory, 0)
        // Choosing location 2 reloads the partners, and the first partner shown is DHL Express.
        pick(a.locationButton!!, 2)
        idleUntil { b.buttonPartner.text == "DHL Express" }
        pick(b.buttonPartner, 1)
        idleUntil { a.locationButton!!.text == "Vienna" }
        // DatePicker months count from 0, so 2024, 2, 5 shows as 05/03/2024.
        a.onDateSet(DatePicker(a), 2024, 2, 5)
        b.buttonUpload.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        // The upload is started with request code 202.
        assertEquals(202, started.requestCode)
        // A PDF picked through a content uri keeps its name
        val file = File(Files.createTempDirectory("pick").toFile(), "delivery-note.pdf").apply { writeText("%PDF") }
        // The helper runs the started upload with a content uri and feeds its result intent back
        // to the form.
        shadowOf(a).receiveResult(started.intent, RESULT_OK, shadowOf(upload(started.intent, PickedDocument.uri(file))).resultIntent)
        assertEquals(View.VISIBLE, b.pdfView.visibility)
        set(b.textInputEnvelopeId to "ENV-7", b.textInputTrackingNumber to "TRK-7", b.textInputAmount to "1500",
            b.textInputVAT to "19", b.textInputPostalCharge to "1000", b.textInputDescription to "Parcel", b.textInputComment to "Insured")
        pick(b.buttonCurrency, 1)
        pick(b.buttonCurrency, 0)
        // EUR to USD and back gives the typed values again. The postal charge now shows a
        // thousands separator: 1000 becomes "1,000.00".
        assertEquals(listOf("1500.00", "1,000.00"), listOf(b.textInputAmount.text.toString(), b.textInputPostalCharge.text.toString()))
        pick(b.buttonCurrency, 1)
        save(a)
        // Saved in USD, the net amount is 1500 × 1.08 = 1620 and the shipping cost is 1000 × 1.08
        // = 1080. Currency 2 is USD and partner 13 is the second partner picked.
        assertEquals(listOf("shipping_to_customer", "13", "3", "2", 0, 1620.0, 1080.0, "uploads/1/delivery-note.pdf"),
            listOf("category", "partner_id", "location_id", "currency_id", "required_reimbursement", "net_amount",
                "total_shipping_cost", "local_file_path").map { stub.receipts.items.single()[it] })

        a = open("1")
        b = a.binding
        // The reopened receipt shows the saved values, with the date as 05/03/2024.
        assertTrue(screenText(b.root).lines().containsAll(listOf("Shipping to customer", "Austrian Post", "Vienna",
            "Not required", "05/03/2024", "USD", "ENV-7", "TRK-7", "1620.00", "19", "1,080.00", "Parcel")))
        // When editing, the postal charge and description cannot be changed.
        assertFalse(b.textInputPostalCharge.isEnabled || b.textInputDescription.isEnabled)
        b.textInputComment.setText("Checked")
        save(a)
        // Only the comment changes, and the shipping cost stays 1080.
        assertEquals(listOf("Checked", 1080.0), listOf("comment", "total_shipping_cost").map { stub.receipts.items.single()[it] })
    }

    @Test
    fun shippingChecksInOrder() {
        val a = open()
        val b = a.binding
        pick(b.buttonCategory, 0)
        pick(a.locationButton!!, 0)
        idleUntil { b.buttonPartner.text != null }
        // With nothing filled in, the envelope id is reported first.
        saveSays(a, R.string.msg_ask_enter_envelope_id)
        set(b.textInputEnvelopeId to "E", b.textInputVAT to "19", b.textInputAmount to "12.5")
        // The tracking number is reported next, once the envelope id, VAT and amount are set.
        saveSays(a, R.string.msg_ask_enter_tracking_number)
        set(b.textInputTrackingNumber to "T", b.textInputDescription to "D", b.textInputPostalCharge to "10")
        // The comment is reported next, once the tracking number, description and postal charge
        // are set.
        saveSays(a, R.string.msg_ask_input_comment_receipt)
        b.textInputComment.setText("C")
        // With every field filled, the missing upload is reported last.
        saveSays(a, R.string.msg_ask_upload_file)
    }

    @Test
    fun currencyChangeConvertsOnlyForShipping() {
        val a = open()
        val b = a.binding
        pick(b.buttonCategory, 1)
        b.textInputAmount.setText("10")
        pick(b.buttonCurrency, 1)
        // Outside the shipping category a currency switch leaves the amount at 10.
        assertEquals(listOf("USD", "10"), listOf(b.buttonCurrency.text, b.textInputAmount.text.toString()))
        pick(b.buttonCategory, 0)
        b.textInputPostalCharge.setText("5")
        pick(b.buttonCurrency, 0)
        // For shipping, USD to EUR divides by 1.08: 10 gives 9.26 and 5 gives 4.63.
        assertEquals(listOf("9.26", "4.63"), listOf(b.textInputAmount.text.toString(), b.textInputPostalCharge.text.toString()))
    }
}
