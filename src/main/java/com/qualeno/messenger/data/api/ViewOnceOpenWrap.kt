/*
 * Holds the server's JSON reply when a view-once message is opened, as read by Gson. Snake_case
 * keys bind through @SerializedName and the others bind by property name. Every field is nullable,
 * so any key missing from the reply reads as null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ViewOnceOpenWrap(
    val message: MessageDto? = null,
    val viewed: Boolean? = null,
    @SerializedName("first_open") val firstOpen: Boolean? = null,
    @SerializedName("one_time_media_url") val oneTimeMediaUrl: String? = null,
    @SerializedName("encrypted_media") val encryptedMedia: Boolean? = null,
    @SerializedName("inner_type") val innerType: String? = null,
    @SerializedName("view_once_state") val viewOnceState: String? = null,
    @SerializedName("client_should_wipe_local") val clientShouldWipeLocal: Boolean? = null,
    @SerializedName("replay_blocked") val replayBlocked: Boolean? = null,
    @SerializedName("one_time_url_present") val oneTimeUrlPresent: Boolean? = null,
    @SerializedName("view_once_honesty") val viewOnceHonesty: String? = null,
)
