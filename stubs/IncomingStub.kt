// Stub server part (stand-in for the app's server). Incoming items: the envelopes received per location, their types and the recipients to pick.
package stubs

class IncomingStub(server: StubServer) {

    data class Recipient(val location_id: String, val customer_id: String, val postbox_id: String, val label: String)
    data class EnvelopeType(val actualValue: String, val labelValue: String, val alias02: String)
    data class Item(
        val id: String, val location_id: String, val customer_id: String, val postbox_id: String?, val from_customer_name: String?,
        val to: String?, val type: String, val labelValue: String?, val weight: String,
        val length: String? = null, val width: String? = null, val height: String? = null
    )

    val recipients = listOf(
        Recipient("1", "101", "501", "Anna Schmidt (Postbox 501)"),
        Recipient("1", "102", "502", "Anton Weber (Postbox 502)"),
        Recipient("1", "103", "503", "Bernd Koch (Postbox 503)"),
        Recipient("2", "201", "601", "Clara Huber (Postbox 601)")
    )
    private val letter = EnvelopeType("1", "Letter", "Letter")
    private val parcel = EnvelopeType("3", "Parcel", "Package")
    val types = mapOf("1" to listOf(letter, EnvelopeType("2", "Large letter", "Letter"), parcel), "2" to listOf(letter, parcel), "3" to listOf(letter))
    val items = ArrayList<Item>()

    init {
        val senders = listOf("Deutsche Post", "DHL Express", "Amazon EU", "Tax Office", "Allianz")
        for (i in 0 until 23) {
            val r = recipients[if (i < 20) i % 3 else 3]
            items.add(Item("${i + 1}", r.location_id, r.customer_id, r.postbox_id, senders[i % 5], r.label, "1", "Letter", "${20 + i * 5}"))
        }
        server.routes["incoming/list"] = { call ->
            val location = call.required("location_id")
            val from = call.params["from_customer_name"].orEmpty()
            val to = call.params["customer_id_auto"].orEmpty()
            val page = call.params["page"]?.toIntOrNull() ?: 1
            items.filter { it.location_id == location && it.from_customer_name.orEmpty().contains(from, true) && (to.isEmpty() || it.customer_id == to) }
                .sortedByDescending { it.id.toInt() }.drop((page - 1) * 15).take(15)
        }
        server.routes["incoming/add"] = { call ->
            val r = recipients.find { it.customer_id == call.required("customer_id") } ?: throw StubServer.Refused("Unknown recipient")
            val p = call.params
            Item("${items.size + 1}", r.location_id, r.customer_id, p["postbox_id"], p["from_customer_name"], p["to"], call.required("type"),
                p["labelValue"], call.required("weight"), p["length"], p["width"], p["height"]).also { items.add(it) }
        }
        server.routes["incoming/envelope_types"] = { call -> types[call.required("location_id")].orEmpty() }
        server.routes["incoming/search_to"] = { call ->
            recipients.filter { it.location_id == call.params["location_id"] && it.label.contains(call.params["keyword"].orEmpty(), true) }
        }
    }
}
