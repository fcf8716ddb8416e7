/*
 * Describes one device by uuid, name and platform, all nullable.
 */
package com.qualeno.messenger.data.api

data class ActivityHubDeviceDto(val uuid: String? = null, val name: String? = null, val platform: String? = null)
