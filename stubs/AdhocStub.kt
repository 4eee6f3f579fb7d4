// Stub server part (stand-in for the app's server). Ad-hoc customers per location with their verification cases; an upload files a document on a case.
package stubs

class AdhocStub(server: StubServer) {

    class Case(val base_taskname: String, val document_type: String, val name: String) {
        var file_name: String? = null
        var file_path: String? = null
    }

    class Customer(val adhoc_id: String, val location_id: String, val postbox_name: String, val email: String, vararg cases: Case) {
        val list_verification_cases = cases.toList()
    }

    private fun id() = Case("identity", "passport", "Passport")
    private fun address() = Case("address", "utility_bill", "Proof of address")

    val customers = listOf(
        Customer("11", "1", "Weber Design", "anna.weber@example.com", id(), address()),
        Customer("12", "1", "Koch Consulting", "jonas.koch@example.com", address()),
        Customer("13", "1", "Braun Trading", "lea.braun@example.com"),
        Customer("21", "2", "Huber Studio", "max.huber@example.com", id(), address())
    )

    init {
        server.routes["customers/adhoc"] = { call ->
            val location = call.required("location_id")
            mapOf("list_customer" to customers.filter { it.location_id == location })
        }
        server.routes["customers/adhoc/verify"] = { call ->
            val customer = customers.find { it.adhoc_id == call.required("adhoc_id") }
                ?: throw StubServer.Refused("customer not found")
            val case = customer.list_verification_cases.find {
                it.base_taskname == call.required("base_taskname") && it.document_type == call.required("document_type")
            } ?: throw StubServer.Refused("verification case not found")
            case.file_path = server.store(call)
            case.file_name = call.fileName
            case
        }
    }
}
