/*
 * Holds a set of user preferences, each nullable and defaulting to null, so a caller can fill in
 * only the settings it wants to set. Every property maps to a snake_case JSON key through
 * SerializedName, and the two path fields take free-form maps from string keys to values of any
 * type.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class UpdatePrefsBody(
    @SerializedName("last_rooms_path") val lastRoomsPath: Map<String, Any>? = null,
    @SerializedName("last_market_path") val lastMarketPath: Map<String, Any>? = null,
    @SerializedName("auto_join_lounge") val autoJoinLounge: Boolean? = null,
    @SerializedName("auto_join_market") val autoJoinMarket: Boolean? = null,
    @SerializedName("room_notify_mode") val roomNotifyMode: String? = null,
    @SerializedName("friend_requests_from") val friendRequestsFrom: String? = null,
    @SerializedName("keep_chats_archived") val keepChatsArchived: Boolean? = null,
    @SerializedName("auto_archive_muted") val autoArchiveMuted: Boolean? = null,
    @SerializedName("default_wallpaper_id") val defaultWallpaperId: String? = null,
    @SerializedName("default_bubble_color_id") val defaultBubbleColorId: String? = null
)
