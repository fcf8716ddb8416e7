/*
 * An immutable entry whose note, date and creation time default to empty or zero.
 */
package com.qualeno.messenger.data

data class KhataEntry(
    val id: String,
    val type: String,
    val amount: Double,
    val note: String = "",
    val date: String = "",
    val createdAtMs: Long = 0L,
)
