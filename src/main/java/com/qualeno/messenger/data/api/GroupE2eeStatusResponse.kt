/*
 * Parses a group encryption status reply holding only an optional message.
 */
package com.qualeno.messenger.data.api

data class GroupE2eeStatusResponse(
    val message: String? = null,
)
