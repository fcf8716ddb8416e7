/*
 * Holds optional social preferences, and maps each snake_case JSON key to a camelCase property
 * through Gson's SerializedName annotation.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so null means the key was absent or null. The
 * two path fields nest their own DTO types.
 */
data class SocialPrefsDto(
    @SerializedName("last_rooms_path") val lastRoomsPath: LastRoomsPathDto? = null,
    @SerializedName("last_market_path") val lastMarketPath: LastMarketPathDto? = null,
    @SerializedName("auto_join_lounge") val autoJoinLounge: Boolean? = null,
    @SerializedName("auto_join_market") val autoJoinMarket: Boolean? = null,
    @SerializedName("room_notify_mode") val roomNotifyMode: String? = null,
    @SerializedName("friend_requests_from") val friendRequestsFrom: String? = null,
    @SerializedName("keep_chats_archived") val keepChatsArchived: Boolean? = null,
    @SerializedName("auto_archive_muted") val autoArchiveMuted: Boolean? = null,
    @SerializedName("default_wallpaper_id") val defaultWallpaperId: String? = null,
    @SerializedName("default_bubble_color_id") val defaultBubbleColorId: String? = null,
)
