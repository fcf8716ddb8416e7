/*
 * Moderator list plus a rolesHint read from the roles_hint key; the list is empty when the key is
 * missing.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ChannelModeratorsResponse(
    val moderators: List<ChannelMemberDto> = emptyList(),
    @SerializedName("roles_hint") val rolesHint: String? = null,
)
