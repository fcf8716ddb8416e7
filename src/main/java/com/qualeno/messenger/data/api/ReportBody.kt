/*
 * Carries a report's reason, optional free-text details, the optional id of the reported user,
 * message, conversation or room, and an optional block flag as a Gson-mapped request body;
 * annotated fields use snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ReportBody(
    val reason: String,
    val details: String? = null,
    @SerializedName("reported_user_id") val reportedUserId: Long? = null,
    @SerializedName("message_uuid") val messageUuid: String? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("room_uuid") val roomUuid: String? = null,
    @SerializedName("also_block") val alsoBlock: Boolean? = null,
)
