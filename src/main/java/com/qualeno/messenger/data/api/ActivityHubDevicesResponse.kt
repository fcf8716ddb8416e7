/*
 * Lists devices. A missing devices key leaves the list null, not empty.
 */
package com.qualeno.messenger.data.api

data class ActivityHubDevicesResponse(val devices: List<ActivityHubDeviceDto>? = null)
