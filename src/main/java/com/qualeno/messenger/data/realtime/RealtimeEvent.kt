/*
 * One realtime event: channel, event name and nullable JSON data.
 */
package com.qualeno.messenger.data.realtime

import com.google.gson.JsonObject

data class RealtimeEvent(
    val channel: String,
    val name: String,
    val data: JsonObject?
)
