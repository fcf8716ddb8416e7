/*
 * Holds an optional message string from a new-device notification response.
 */
package com.qualeno.messenger.data.api

data class NewDeviceNotifyResponse(
    val message: String? = null,
)
