// Stub server part (stand-in for the app's server). Receipts: the lists a receipt is picked from, partners and locations of each other, saved receipts.
package stubs

class ReceiptStub(private val server: StubServer) {

    data class Partner(val partner_id: String, val partner_name: String, @Transient val locations: List<String>)

    data class Currency(val currency_id: String, val currency_short: String, val currency_rate: Double)

    val categories = listOf(item("shipping_to_customer", "Shipping to customer"), item("office_supplies", "Office supplies"), item("cleaning", "Cleaning"))
    val reimbursements = listOf(item("0", "Not required"), item("1", "Required"), item("2", "Already reimbursed"))
    val currencies = listOf(Currency("1", "EUR", 1.0), Currency("2", "USD", 1.08), Currency("3", "CHF", 0.95))
    val partners = listOf(
        Partner("11", "Deutsche Post", listOf("1", "2")),
        Partner("12", "DHL Express", listOf("2", "3")),
        Partner("13", "Austrian Post", listOf("3"))
    )
    val items = ArrayList<HashMap<String, Any?>>()

    init {
        server.routes["receipts/details"] = { call ->
            mapOf(
                "receipt" to call.params["receipt_id"]?.let { find(it) }, "list_locations" to server.locations,
                "list_partners" to partners, "receipt_category" to categories,
                "required_reimbursement" to reimbursements, "currencies" to currencies
            )
        }
        // The first partner serving the location, and the partner's first location, come selected.
        server.routes["receipts/partners_of_location"] = { call ->
            val list = partners.filter { call.required("location_id") in it.locations }
            mapOf("list_partners" to list, "selected_partner" to list.firstOrNull()?.partner_id)
        }
        server.routes["receipts/locations_of_partner"] = { call ->
            val partner = partners.find { it.partner_id == call.required("partner_id") }
            val list = server.locations.filter { partner?.locations?.contains(it.id) == true }
            mapOf("list_locations" to list, "selected_location" to list.firstOrNull()?.id)
        }
        server.routes["receipts/save"] = { call ->
            listOf("partner_id", "location_id", "category", "local_file_path").forEach { call.required(it) }
            val receipt = call.params["receipt_id"]?.let { find(it) } ?: hashMapOf<String, Any?>("id" to "${items.size + 1}").also { items.add(it) }
            receipt.putAll(call.params - "receipt_id")
            listOf("net_amount", "total_shipping_cost").forEach { k -> call.params[k]?.let { receipt[k] = it.toDouble() } }
            call.params["required_reimbursement"]?.let { receipt["required_reimbursement"] = it.toInt() }
            receipt["id"]
        }
    }

    private fun item(key: String, value: String) = mapOf("key" to key, "value" to value)

    private fun find(id: String) = items.find { it["id"] == id } ?: throw StubServer.Refused("receipt $id not found")
}
