/*
 * Holds a rules acknowledgement reply: the room, whether its rules are acked, and the policy
 * version.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RoomRulesAckResponse(
    val message: String? = null,
    @SerializedName("room_uuid") val roomUuid: String? = null,
    @SerializedName("rules_acked") val rulesAcked: Boolean? = null,
    @SerializedName("policy_version") val policyVersion: String? = null,
)
