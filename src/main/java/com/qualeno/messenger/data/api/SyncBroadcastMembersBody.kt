/*
 * Broadcast membership payload; member ids default to an empty list.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SyncBroadcastMembersBody(@SerializedName("member_ids") val memberIds: List<Long> = emptyList())
