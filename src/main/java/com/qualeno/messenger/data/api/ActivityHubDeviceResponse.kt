/*
 * Wraps an optional device with a message. Either may be absent.
 */
package com.qualeno.messenger.data.api

data class ActivityHubDeviceResponse(val device: ActivityHubDeviceDto? = null, val message: String? = null)
