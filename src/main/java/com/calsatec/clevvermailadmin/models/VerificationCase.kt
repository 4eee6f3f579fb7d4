package com.calsatec.clevvermailadmin.models

class VerificationCase {
    var base_taskname: String? = null
    var document_type: String? = null
    var name: String? = null
    /** The name of the document on file, null while there is none. */
    var file_name: String? = null
}
