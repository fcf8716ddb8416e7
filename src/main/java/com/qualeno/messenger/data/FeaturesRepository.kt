/*
 * Wraps MessengerApi calls for linked devices, starred messages, chat lists and communities, with
 * each suspend function making exactly one api call and most of them unwrapping a list or a single
 * object from the response wrapper. Text is normalized before sending: names and bodies are
 * trimmed, optional strings are trimmed and turned to null when blank, and some empty id lists are
 * sent as null. The repository keeps no state beyond the api reference, so its calls can run in
 * any order. Results and exceptions pass straight through, except in createCommunity, which throws
 * when no community comes back.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.ChatListDetailDto
import com.qualeno.messenger.data.api.ChatListDto
import com.qualeno.messenger.data.api.ClaimLinkCodeBody
import com.qualeno.messenger.data.api.ClaimLinkCodeResponse
import com.qualeno.messenger.data.api.CommunityAnnouncementBody
import com.qualeno.messenger.data.api.CommunityDto
import com.qualeno.messenger.data.api.CommunityEventBody
import com.qualeno.messenger.data.api.CommunityEventDto
import com.qualeno.messenger.data.api.CommunityInviteLinkResponse
import com.qualeno.messenger.data.api.CommunityJoinInviteResponse
import com.qualeno.messenger.data.api.CommunityJoinRequestDto
import com.qualeno.messenger.data.api.CommunityMemberDto
import com.qualeno.messenger.data.api.CommunityMemberRoleBody
import com.qualeno.messenger.data.api.CompanionSyncStatusWrap
import com.qualeno.messenger.data.api.CreateChatListBody
import com.qualeno.messenger.data.api.CreateCommunityBody
import com.qualeno.messenger.data.api.InviteLinkBody
import com.qualeno.messenger.data.api.JoinInviteBody
import com.qualeno.messenger.data.api.LinkCodeResponse
import com.qualeno.messenger.data.api.LinkedDevicesResponse
import com.qualeno.messenger.data.api.LogoutOthersResponse
import com.qualeno.messenger.data.api.MessageResponse
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.StarMessageBody
import com.qualeno.messenger.data.api.StarredItemDto
import com.qualeno.messenger.data.api.SyncChatListMembersBody
import com.qualeno.messenger.data.api.SyncCommunityGroupsBody
import com.qualeno.messenger.data.api.UpdateChatListBody
import com.qualeno.messenger.data.api.UpdateCommunityBody

/**
 * Holds only the api reference with no caching, so every call goes to MessengerApi again.
 */
class FeaturesRepository(private val api: MessengerApi) {

    suspend fun linkedDevices(): LinkedDevicesResponse = api.linkedDevices()

    suspend fun companionSyncStatus(deviceId: String? = null): CompanionSyncStatusWrap =
        api.linkedDevicesSyncStatus(deviceId)

    suspend fun createLinkCode(): LinkCodeResponse = api.createLinkCode()

    /**
     * The code is trimmed, so a pasted code with stray spaces or a trailing newline is sent clean.
     * The device name and id travel as deviceName and deviceId, and platform is always
     * "android".
     */
    suspend fun claimLinkCode(
        code: String,
        deviceName: String? = null,
        deviceId: String? = null,
    ): ClaimLinkCodeResponse = api.claimLinkCode(
        ClaimLinkCodeBody(
            code = code.trim(),
            deviceName = deviceName,
            deviceId = deviceId,
            platform = "android",
        ),
    )

    suspend fun revokeDevice(id: Long, kind: String): LogoutOthersResponse =
        api.revokeLinkedDevice(id, kind)

    suspend fun logoutOtherSessions(): LogoutOthersResponse = api.logoutOtherLinkedSessions()

    /**
     * Only the starred field of the response is returned; a null conversationUuid and a limit of
     * 100 are passed unchanged to starredMessages.
     */
    suspend fun starred(conversationUuid: String? = null, limit: Int = 100): List<StarredItemDto> =
        api.starredMessages(conversationUuid, limit).starred

    suspend fun star(messageUuid: String): MessageResponse =
        api.starMessage(StarMessageBody(messageUuid))

    suspend fun unstar(messageUuid: String): MessageResponse =
        api.unstarMessage(messageUuid)

    suspend fun chatLists(): List<ChatListDto> = api.chatLists().lists

    /**
     * takeIf turns an empty conversationUuids list into null, so createChatList("Work") sends
     * conversationUuids = null rather than an empty list; the list field of the response may
     * itself be null.
     */
    suspend fun createChatList(name: String, conversationUuids: List<String> = emptyList()): ChatListDto? =
        api.createChatList(
            CreateChatListBody(
                name = name,
                conversationUuids = conversationUuids.takeIf { it.isNotEmpty() },
            ),
        ).list

    suspend fun chatList(uuid: String): ChatListDetailDto? = api.chatList(uuid).list

    /**
     * The name is only trimmed, with no blank check, so "  " is sent as an empty string, unlike
     * updateCommunity, which sends null for a blank name.
     */
    suspend fun updateChatList(uuid: String, name: String): ChatListDto? =
        api.updateChatList(uuid, UpdateChatListBody(name.trim())).list

    /**
     * The ids are sent as given, so an empty list stays empty here, whereas createChatList would
     * send null.
     */
    suspend fun syncChatListMembers(uuid: String, conversationUuids: List<String>): ChatListDetailDto? =
        api.syncChatListMembers(uuid, SyncChatListMembersBody(conversationUuids)).list

    suspend fun deleteChatList(uuid: String) = api.deleteChatList(uuid)

    suspend fun communities(): List<CommunityDto> = api.communities().communities

    /**
     * The name is trimmed and a blank description becomes null, so "  " is sent as null, and an
     * empty groupUuids becomes null. A null community in the response makes error throw
     * IllegalStateException("Community not created"), so callers get either a community or an
     * exception, never null.
     */
    suspend fun createCommunity(name: String, description: String?, groupUuids: List<String>): CommunityDto =
        api.createCommunity(
            CreateCommunityBody(
                name = name.trim(),
                description = description?.trim()?.ifBlank { null },
                groupUuids = groupUuids.takeIf { it.isNotEmpty() },
            ),
        ).community ?: error("Community not created")

    suspend fun community(uuid: String): CommunityDto? =
        api.community(uuid).community

    /**
     * A name that is blank after trimming is sent as null, so "  " sends null. The description is
     * sent untrimmed, including an empty string, and membershipMode defaults to null.
     */
    suspend fun updateCommunity(
        uuid: String,
        name: String?,
        description: String?,
        membershipMode: String? = null,
    ): CommunityDto? =
        api.updateCommunity(
            uuid,
            UpdateCommunityBody(
                name = name?.trim()?.ifBlank { null },
                description = description,
                membershipMode = membershipMode,
            ),
        ).community

    suspend fun deleteCommunity(uuid: String) = api.deleteCommunity(uuid)

    suspend fun leaveCommunity(uuid: String) = api.leaveCommunity(uuid)

    /**
     * groupUuids is sent unchanged, so an empty list is sent as an empty list rather than null as
     * in createCommunity.
     */
    suspend fun syncCommunityGroups(uuid: String, groupUuids: List<String>): CommunityDto? =
        api.syncCommunityGroups(uuid, SyncCommunityGroupsBody(groupUuids)).community

    suspend fun communityMembers(uuid: String): List<CommunityMemberDto> =
        api.communityMembers(uuid).members

    suspend fun communityRemoveMember(uuid: String, memberId: Long) =
        api.communityRemoveMember(uuid, memberId)

    suspend fun communityUpdateMemberRole(uuid: String, memberId: Long, role: String) =
        api.communityUpdateMemberRole(
            uuid,
            memberId,
            CommunityMemberRoleBody(role),
        )

    /**
     * rotate is either true or null and is never false: reset = false sends rotate = null, and
     * reset = true sends rotate = true.
     */
    suspend fun communityInviteLink(uuid: String, reset: Boolean = false): CommunityInviteLinkResponse =
        api.communityInviteLink(
            uuid,
            InviteLinkBody(rotate = if (reset) true else null),
        )

    suspend fun communityRevokeInviteLink(uuid: String): CommunityInviteLinkResponse =
        api.communityRevokeInviteLink(uuid)

    /**
     * The token is passed unchanged inside JoinInviteBody, without trimming.
     */
    suspend fun communityJoinInvite(token: String): CommunityJoinInviteResponse =
        api.communityJoinInvite(JoinInviteBody(token = token))

    suspend fun communityJoinRequests(uuid: String): List<CommunityJoinRequestDto> =
        api.communityJoinRequests(uuid).joinRequests

    suspend fun communityApproveJoinRequest(uuid: String, requestId: Long) =
        api.communityApproveJoinRequest(uuid, requestId)

    suspend fun communityRejectJoinRequest(uuid: String, requestId: Long) =
        api.communityRejectJoinRequest(uuid, requestId)

    /**
     * The body is trimmed but not checked for blank, so a whitespace-only announcement is sent as
     * an empty string.
     */
    suspend fun communityPostAnnouncement(uuid: String, body: String) =
        api.communityPostAnnouncement(uuid, CommunityAnnouncementBody(body.trim()))

    /**
     * The return type is not declared and is inferred from the data field of the response.
     */
    suspend fun communityAnnouncements(uuid: String) =
        api.communityAnnouncements(uuid).data

    suspend fun communityEvents(uuid: String): List<CommunityEventDto> =
        api.communityEvents(uuid).data

    /**
     * The title is trimmed and kept even when blank. description, startsAt and location are
     * trimmed and become null when blank, so a location of " " is sent as null. startsAt is sent
     * as a string with no format check.
     */
    suspend fun communityPostEvent(
        uuid: String,
        title: String,
        description: String? = null,
        startsAt: String? = null,
        location: String? = null,
    ) = api.communityPostEvent(
        uuid,
        CommunityEventBody(
            title = title.trim(),
            description = description?.trim()?.ifBlank { null },
            startsAt = startsAt?.trim()?.ifBlank { null },
            location = location?.trim()?.ifBlank { null },
        ),
    )
}
