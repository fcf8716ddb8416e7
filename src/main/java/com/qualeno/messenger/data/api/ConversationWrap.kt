/*
 * Wraps one required conversation with optional extras: a message, a rotation hint, a sender-key
 * rotation flag and an intro DM quota.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ConversationWrap(
    val conversation: ConversationDto,
    val message: String? = null,
    @SerializedName("rotate_hint") val rotateHint: String? = null,
    @SerializedName("rotate_sender_keys") val rotateSenderKeys: Boolean? = null,
    @SerializedName("intro_dm_quota") val introDmQuota: IntroDmQuotaDto? = null,
)
