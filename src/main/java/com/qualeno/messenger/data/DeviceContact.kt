/*
 * Holds one address-book entry; the reader fills either phone or email.
 */
package com.qualeno.messenger.data

data class DeviceContact(
    val name: String,
    val phone: String?,
    val email: String?,
)
