/*
 * Wraps one optional note string, null by default.
 */
package com.qualeno.messenger.data.api

data class PushHonestyDto(val note: String? = null)
