/*
 * Maps scan kinds to integer codes; ScanType(code) returns the matching entry, or null for an
 * unknown code.
 */
package com.calsatec.clevvermailadmin.constants

enum class ScanType(val value: Int) {
    ScanEnvelope(1),
    ScanInside(2),
    ScanReceipt(3),
    ScanPoA(4);

    companion object {
        operator fun invoke(rawValue: Int) = ScanType.values().firstOrNull {it.value == rawValue }
    }
}
