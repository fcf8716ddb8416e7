/*
 * Holds one room creator request entry, keeping only its optional message.
 */
package com.qualeno.messenger.data.api

data class RoomCreatorRequestWrap(val message: String? = null)
