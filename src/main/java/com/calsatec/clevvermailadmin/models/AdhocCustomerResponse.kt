/*
 * The server's answer that wraps the list of adhoc customers.
 */
package com.calsatec.clevvermailadmin.models

class AdhocCustomerResponse {
    var list_customer: Array<AdhocCustomer>? = null
}
