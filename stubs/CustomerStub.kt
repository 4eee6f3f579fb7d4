// Stub server part (stand-in for the app's server). Customers: details, settings, invoice codes and shipping addresses of the customers it holds.
package stubs

import java.time.LocalDate
import java.util.Locale

class CustomerStub(server: StubServer) {

    data class Country(val id: String, val country_name: String)

    /** postboxes: free, private, business; scans: envelopes, documents, shipments. */
    class Customer(
        val id: String, val code: String, val name: String, val company: String?, email: String,
        val postboxes: List<Int>, val scans: List<Int>, var address: Map<String, String?>?
    ) {
        /** What the edit screen shows and the update changes; a flag not set is 0. */
        val settings = mutableMapOf(
            "customer_id" to id, "email" to email, "status" to "Active", "primary_location_id" to "1", "timezone" to "Europe/Berlin",
            "invoice_type" to "1", "invoice_code" to "INV-$code", "pricing_type" to "1", "partner_code" to "NONE"
        )
    }

    private val fields = listOf("address_name", "company", "street", "postcode", "city", "region", "country", "phone_number").map { "shipment_$it" }
    private val invoiceTypes = listOf(mapOf("txt" to "Credit card", "value" to "1"), mapOf("txt" to "Invoice", "value" to "2"))
    private var issued = 0
    val countries = listOf(Country("DE", "Germany"), Country("AT", "Austria"), Country("FR", "France"))
    val customers = listOf(
        Customer("1", "C-1001", "Anna Schmidt", "Schmidt Consulting GmbH", "anna@schmidt-consulting.de", listOf(1, 2, 1), listOf(14, 6, 2),
            address("1", listOf("Anna Schmidt", "Schmidt Consulting GmbH", "Torstr. 12", "10119", "Berlin", "Berlin", "DE", "+49 30 5550123"))),
        Customer("2", "C-1002", "Lukas Weber", null, "lukas.weber@mail.at", listOf(1, 0, 0), listOf(3, 0, 0), null),
        Customer("3", "C-1003", "Claire Martin", "Martin Design SARL", "claire@martin-design.fr", listOf(0, 1, 2), listOf(20, 9, 4),
            address("3", listOf("Claire Martin", "Martin Design SARL", "8 rue Oberkampf", "75011", "Paris", "Ile-de-France", "FR", "+33 1 5550199")))
    )

    init {
        server.routes["customers/details"] = { details(find(it)) }
        server.routes["customers/info"] = { call ->
            val c = find(call)
            mapOf(
                "customer" to c.settings, "customer_address" to c.address, "countries" to countries, "label_invoice_type" to invoiceTypes,
                "pricing_type_list" to listOf("Standard", "Enterprise").mapIndexed { i, n -> mapOf("name" to n, "value" to "${i + 1}") },
                "marketing_partner_list" to listOf("NONE" to "No partner", "TAXPRO" to "TaxPro Partners")
                    .map { mapOf("partner_code" to it.first, "partner_code_name" to it.second) },
                "location_list" to server.locations, "timezone_list" to listOf("Europe/Berlin", "Europe/Vienna", "Europe/Paris"),
                "status_list" to listOf("Active", "Inactive", "Blocked")
            )
        }
        server.routes["customers/update"] = { find(it).settings.putAll(it.params); null }
        server.routes["customers/invoice_code"] = { "INV-%s-%04d".format(find(it).code, ++issued) }
        server.routes["customers/address"] = { call ->
            val c = find(call)
            call.required("shipment_address_name")
            call.required("shipment_country")
            address(c.id, fields.map { call.params[it] }).also { c.address = it }
        }
    }

    fun find(call: StubServer.Call) =
        customers.find { it.id == call.required("customer_id") } ?: throw StubServer.Refused("Customer not found")

    private fun address(id: String, values: List<String?>) = mapOf("customer_id" to id) + fields.zip(values) +
        ("shipment_country_name" to countries.find { it.id == values[6] }?.country_name)

    private fun details(c: Customer): Map<String, Any?> {
        val s = c.settings
        val (free, private, business) = c.postboxes
        val (envelopes, documents, shipments) = c.scans
        val fees = listOf(private * 9.9 + business * 19.9, envelopes * 0.5, documents * 1.0, 0.0, 0.0, shipments * 2.5, 0.0)
        val money = { v: Double -> "%.2f EUR".format(Locale.ROOT, v) }
        val flag = { b: Boolean -> if (b) "1" else "0" }
        val domestic = c.address?.get("shipment_country") == "DE"
        return listOf("postboxes", "envelope_scanning", "scanning", "additional_items", "additional_scanning_items", "shipping_handling", "storing_items")
            .zip(fees.map(money)).toMap() + mapOf(
            "customer" to mapOf("customer_id" to c.id, "customer_code" to c.code, "email" to s["email"], "invoice_code" to s["invoice_code"],
                "postbox_name" to c.name, "name_comp_address_flag" to flag(c.company != null)) +
                listOf("shipping_address_completed", "invoicing_address_completed", "city_address_flag").associateWith { flag(c.address != null) } +
                listOf("postbox_name_flag", "payment_detail_flag", "email_confirm_flag").associateWith { "1" },
            "main_postbox" to mapOf("name" to c.name, "company" to c.company),
            "next_invoices_date" to LocalDate.now().withDayOfMonth(1).plusMonths(1).toString(),
            "account_type" to if (business > 0) "Business" else "Private",
            "customer_status" to s["status"], "customer_charge_fee" to if (s["charge_fee_flag"] == "1") "Charge" else "No charge",
            "standard_payment_method" to invoiceTypes.find { it["value"] == s["invoice_type"] }?.get("txt"),
            "customer_activated" to flag(c.address != null && s["status"] == "Active"),
            "free_postbox_count" to free, "private_postbox_count" to private, "business_postbox_count" to business,
            "current_total" to money(fees.sum()), "customer_shipping_address" to c.address,
            "customer_invoice_address" to c.address?.mapKeys { "invoicing_" + it.key.removePrefix("shipment_") },
            "scan_item" to mapOf("envelope_scan_number" to "$envelopes", "document_scan_number" to "$documents", "shipping_number" to "$shipments"),
            "vat" to c.address?.let { mapOf("vat_case" to if (domestic) "Domestic" else "EU reverse charge") },
            "vat_rate" to c.address?.let { if (domestic) "19%" else "0%" }
        )
    }
}
