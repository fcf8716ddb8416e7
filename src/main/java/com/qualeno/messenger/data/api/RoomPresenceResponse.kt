/*
 * Carries only the optional message text of a room presence reply.
 */
package com.qualeno.messenger.data.api

data class RoomPresenceResponse(val message: String? = null)
