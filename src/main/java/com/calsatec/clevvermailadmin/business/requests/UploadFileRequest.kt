/*
 * Names an upload's type; it is Serializable, so it can go in a Bundle.
 */
package com.calsatec.clevvermailadmin.business.requests

import java.io.Serializable

class UploadFileRequest(var type: String? = null) : Serializable
