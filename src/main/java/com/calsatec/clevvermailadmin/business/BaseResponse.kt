package com.calsatec.clevvermailadmin.business

/**
 * The server's envelope: status says whether the call succeeded, message why it did not, and
 * result holds the answer, turned into the caller's type.
 */
class BaseResponse {
    var status: Boolean = false
    var message: String? = null
    var result: Any? = null
}
