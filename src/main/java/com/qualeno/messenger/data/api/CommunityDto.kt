package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Counts and flags stay null when absent, so unknown differs from zero or false. uuid and name are
 * nullable and default to null.
 */
data class CommunityDto(
    val uuid: String? = null,
    val name: String? = null,
    val description: String? = null,
    @SerializedName("membership_mode") val membershipMode: String? = null,
    @SerializedName("my_role") val myRole: String? = null,
    @SerializedName("members_count") val membersCount: Int? = null,
    @SerializedName("pending_join_request_count") val pendingJoinRequestCount: Int? = null,
    @SerializedName("groups_count") val groupsCount: Int? = null,
    @SerializedName("invite_enabled") val inviteEnabled: Boolean? = null,
    @SerializedName("has_invite_link") val hasInviteLink: Boolean? = null,
    @SerializedName("announcement_channel") val announcementChannel: ChatListConversationDto? = null,
    val groups: List<ChatListConversationDto> = emptyList(),
)
