package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.AddMembersBody
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ConversationWrap
import com.qualeno.messenger.data.api.CreateChatLabelBody
import com.qualeno.messenger.data.api.CreateGroupBody
import com.qualeno.messenger.data.api.GroupPermissionsBody
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PhoneBody
import com.qualeno.messenger.data.api.SyncConversationLabelsBody
import com.qualeno.messenger.data.api.UpdateGroupBody
import com.qualeno.messenger.data.api.UpdateMemberRoleBody

class ChatRepository(private val api: MessengerApi) {
    suspend fun createChatLabel(name: String, color: String?) =
        api.createChatLabel(CreateChatLabelBody(name, color)).label

    /**
     * Calling this without a color sends a null color in the body.
     */
    suspend fun updateChatLabel(id: Long, name: String, color: String? = null) =
        api.updateChatLabel(id, CreateChatLabelBody(name, color)).label

    suspend fun deleteChatLabel(id: Long) = api.deleteChatLabel(id)

    suspend fun syncConversationLabels(uuid: String, labelIds: List<Long>) =
        api.syncConversationLabels(uuid, SyncConversationLabelsBody(labelIds)).labels

    suspend fun chatLists() = api.chatLists().lists

    suspend fun chatListDetail(uuid: String) = api.chatList(uuid).list

    suspend fun conversation(uuid: String) = api.conversation(uuid).conversation

    suspend fun startDirect(
        phone: String? = null,
        email: String? = null,
        peerId: Long? = null,
        username: String? = null
    ): ConversationDto {
        // Blank identifiers are sent as null; a leading "@" is stripped from the username.
        val p = phone?.trim()?.takeIf { value -> value.isNotBlank() }
        val e = email?.trim()?.takeIf { value -> value.isNotBlank() }
        // Trimming runs before removing "@", so " @bob" becomes "bob". Only one "@" is removed
        // ("@@bob" becomes "@bob"), and a lone "@" ends up blank and is sent as null.
        val u = username?.trim()?.removePrefix("@")?.takeIf { value -> value.isNotBlank() }
        // peerId is passed through unchanged, with no normalization.
        return api.startDirect(PhoneBody(phone = p, email = e, peerId = peerId, username = u)).conversation
    }

    /**
     * Each phone is trimmed, but blank entries are kept and sent as empty strings, unlike in
     * startDirect.
     */
    suspend fun createGroup(
        title: String,
        phones: List<String>,
        peerIds: List<Long> = emptyList()
    ): ConversationDto =
        api.createGroup(CreateGroupBody(title.trim(), phones.map { it.trim() }, peerIds)).conversation

    suspend fun updateGroupTitle(uuid: String, title: String): ConversationDto =
        api.updateGroup(uuid, UpdateGroupBody(title.trim())).conversation

    /**
     * Returns the whole wrapper rather than unwrapping .conversation like the other group calls.
     */
    suspend fun addMembers(uuid: String, phones: List<String>): ConversationWrap =
        api.addMembers(uuid, AddMembersBody(phones.map { it.trim() }))

    suspend fun removeMember(uuid: String, memberId: Long) =
        api.removeMember(uuid, memberId)

    suspend fun updateMemberRole(uuid: String, memberId: Long, role: String) =
        api.updateMemberRole(uuid, memberId, UpdateMemberRoleBody(role)).conversation

    suspend fun leaveGroup(uuid: String) = api.leaveGroup(uuid)

    suspend fun groupE2eeStatus(uuid: String) = api.groupE2eeStatus(uuid)

    /**
     * Each permission left null is sent as null. Only the flags given are set explicitly.
     */
    suspend fun updateGroupPermissions(
        uuid: String,
        onlyAdminsCanMessage: Boolean? = null,
        onlyAdminsCanEditInfo: Boolean? = null,
        onlyAdminsCanAddMembers: Boolean? = null
    ) = api.updateGroupPermissions(
        uuid,
        GroupPermissionsBody(onlyAdminsCanMessage, onlyAdminsCanEditInfo, onlyAdminsCanAddMembers)
    ).conversation

    suspend fun dissolveGroup(uuid: String) = api.dissolveGroup(uuid)
}
