package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.BlockBody
import com.qualeno.messenger.data.api.DeleteMessageBody
import com.qualeno.messenger.data.api.EditMessageBody
import com.qualeno.messenger.data.api.ForwardMessageBody
import com.qualeno.messenger.data.api.GroupJoinRequestDto
import com.qualeno.messenger.data.api.HeartbeatBody
import com.qualeno.messenger.data.api.HeartbeatResponse
import com.qualeno.messenger.data.api.InviteEnabledBody
import com.qualeno.messenger.data.api.InviteLinkBody
import com.qualeno.messenger.data.api.InviteLinkResponse
import com.qualeno.messenger.data.api.JoinInviteBody
import com.qualeno.messenger.data.api.JoinInviteResponse
import com.qualeno.messenger.data.api.JoinRequestActionResponse
import com.qualeno.messenger.data.api.MarkReadResponse
import com.qualeno.messenger.data.api.MarkUnreadBody
import com.qualeno.messenger.data.api.MarkUnreadResponse
import com.qualeno.messenger.data.api.MembershipModeBody
import com.qualeno.messenger.data.api.MembershipModeResponse
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.MessageReactionDto
import com.qualeno.messenger.data.api.MessageResponse
import com.qualeno.messenger.data.api.MessageWrap
import com.qualeno.messenger.data.api.MessagesForwardResponse
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.api.MuteConversationBody
import com.qualeno.messenger.data.api.MuteConversationResponse
import com.qualeno.messenger.data.api.ReactMessageBody
import com.qualeno.messenger.data.api.ReportBody
import com.qualeno.messenger.data.api.ReportWrap
import com.qualeno.messenger.data.api.RsvpEventBody
import com.qualeno.messenger.data.api.SendEventBody
import com.qualeno.messenger.data.api.SendPollBody
import com.qualeno.messenger.data.api.TranscribeVoiceBody
import com.qualeno.messenger.data.api.TypingBody
import com.qualeno.messenger.data.api.TypingResponse
import com.qualeno.messenger.data.api.VoiceTranscriptResponse
import com.qualeno.messenger.data.api.VotePollBody
import java.util.UUID

/**
 * Remote messaging calls: messages, polls, events, invites, join requests
 * and conversation actions, passed through to [MessengerApi].
 */
class ChatRepository(private val api: MessengerApi) {
    /**
     * The scope defaults to "everyone" and is sent as given in DeleteMessageBody, with no check
     * against any set of values. A caller wanting a narrower deletion must pass its scope
     * explicitly. The server's MessageResponse is returned unchanged, without taking out the
     * message as the other calls here do.
     */
    suspend fun deleteMessage(messageUuid: String, scope: String = "everyone"): MessageResponse =
        api.deleteMessage(messageUuid, DeleteMessageBody(scope))

    /**
     * Forwards one message to every conversation in the list with a single request. The list is
     * passed through unchanged, so duplicates or an empty list reach the server as they are. The
     * combined response holds the result for all targets.
     */
    suspend fun forwardMessage(
        messageUuid: String,
        conversationUuids: List<String>,
    ): MessagesForwardResponse =
        api.forwardMessage(messageUuid, ForwardMessageBody(conversationUuids))

    /**
     * Only the reactions list is returned, not the message. Callers must merge it into their own
     * copy of the message. The list stands for the whole reaction state the server reports after
     * this call, so it should replace the old reactions rather than be appended to them.
     */
    suspend fun reactMessage(
        messageUuid: String,
        emoji: String,
    ): List<MessageReactionDto> =
        api.reactMessage(messageUuid, ReactMessageBody(emoji)).reactions

    /** Transcribe a voice note; [force] is only sent when true. */
    suspend fun transcribeVoice(messageUuid: String, force: Boolean = false): VoiceTranscriptResponse =
        api.transcribeVoice(messageUuid, TranscribeVoiceBody(force = if (force) true else null))

    /** Fetch the transcript of a voice note. */
    suspend fun voiceTranscript(messageUuid: String): VoiceTranscriptResponse =
        api.voiceTranscript(messageUuid)

    /** Edit a message and return the updated [MessageDto]. */
    suspend fun editMessage(messageUuid: String, body: String): MessageDto =
        api.editMessage(messageUuid, EditMessageBody(body)).message

    /** Send a poll into a conversation. Returns the created message DTO. */
    suspend fun sendPoll(
        uuid: String,
        question: String,
        options: List<String>,
        allowMultiple: Boolean = false,
    ): MessageDto =
        api.sendPoll(
            uuid,
            SendPollBody(
                question = question,
                options = options,
                allowMultiple = allowMultiple,
                clientUuid = UUID.randomUUID().toString(),
            ),
        ).message

    /** Send an event into a conversation. Returns the created message DTO. */
    suspend fun sendEvent(
        uuid: String,
        title: String,
        description: String? = null,
        startsAt: String? = null,
        location: String? = null,
    ): MessageDto =
        api.sendEvent(
            uuid,
            SendEventBody(
                title = title,
                description = description,
                startsAt = startsAt,
                location = location,
                clientUuid = UUID.randomUUID().toString(),
            ),
        ).message

    /** Vote on a poll message. Returns the updated message DTO. */
    suspend fun votePoll(messageUuid: String, optionId: String): MessageDto =
        api.votePoll(messageUuid, VotePollBody(optionId)).message

    /** Set or clear the caller's RSVP on an event message. */
    suspend fun rsvpEvent(messageUuid: String, response: String?): MessageDto =
        api.rsvpEvent(messageUuid, RsvpEventBody(response)).message

    // ── Invites ──────────────────────────────────────────────────────────────

    /** Get (or rotate) a group chat-link invite. */
    suspend fun inviteLink(uuid: String, rotate: Boolean = false): InviteLinkResponse =
        api.inviteLink(uuid, InviteLinkBody(if (rotate) true else null))

    /** Enable/disable the chat-link invite. */
    suspend fun setInviteEnabled(uuid: String, enabled: Boolean): InviteLinkResponse =
        api.setInviteEnabled(uuid, InviteEnabledBody(enabled))

    /** Join a group by its chat-link token. */
    suspend fun joinInvite(token: String): JoinInviteResponse =
        api.joinInvite(JoinInviteBody(token))

    // ── Membership approvals ─────────────────────────────────────────────────

    /** Set a group's membership mode. */
    suspend fun setMembershipMode(uuid: String, mode: String): MembershipModeResponse =
        api.setMembershipMode(uuid, MembershipModeBody(mode))

    /** List join requests for a group. */
    suspend fun listJoinRequests(uuid: String): List<GroupJoinRequestDto> =
        api.listJoinRequests(uuid).joinRequests

    /**
     * Both ids are needed: the group uuid plus the numeric requestId from listJoinRequests. The
     * request is named in the path, so no body is sent.
     */
    suspend fun approveJoinRequest(uuid: String, requestId: Long): JoinRequestActionResponse =
        api.approveJoinRequest(uuid, requestId)

    /**
     * Uses the same group uuid and requestId pair as approveJoinRequest. It returns the same
     * response type, so callers can handle both outcomes with the same code.
     */
    suspend fun rejectJoinRequest(uuid: String, requestId: Long): JoinRequestActionResponse =
        api.rejectJoinRequest(uuid, requestId)

    /**
     * Sends no body and no message id, so it marks the conversation as a whole.
     * markConversationUnread is the call that can also set the unread state back.
     */
    suspend fun markRead(uuid: String): MarkReadResponse = api.markRead(uuid)

    /** Presence heartbeat, optionally for the open [conversationUuid]. */
    suspend fun heartbeat(conversationUuid: String? = null): HeartbeatResponse =
        api.heartbeat(HeartbeatBody(conversationUuid))

    /** Confirm delivery of a message to the server. */
    suspend fun markDelivered(messageUuid: String): MessageWrap =
        api.markDelivered(messageUuid)

    /** Fetch a single message by uuid as the server holds it. */
    suspend fun getMessage(messageUuid: String): MessageDto =
        api.getMessage(messageUuid).message

    /**
     * The typing state for the conversation is sent on each call, so stopping must be reported
     * with false rather than by ceasing to call. Each call is a network request, so callers decide
     * how often to send it.
     */
    suspend fun typing(uuid: String, isTyping: Boolean): TypingResponse =
        api.typing(uuid, TypingBody(isTyping))

    /**
     * Mute or unmute a conversation. [duration] or [mutedUntil] may limit
     * how long the mute lasts.
     */
    suspend fun muteConversation(
        uuid: String,
        muted: Boolean,
        duration: String? = null,
        mutedUntil: String? = null,
    ): MuteConversationResponse =
        api.muteConversation(uuid, MuteConversationBody(muted, duration, mutedUntil))

    /** Mark a conversation read (false) or unread (true). */
    suspend fun markConversationUnread(uuid: String, unread: Boolean): MarkUnreadResponse =
        api.markConversationUnread(uuid, MarkUnreadBody(unread))

    // ── Moderation ───────────────────────────────────────────────────────────

    /** Block the other participant of a conversation. */
    suspend fun blockByConversation(conversationUuid: String): MessengerUserDto =
        api.blockUser(BlockBody(conversationUuid = conversationUuid)).user

    /** File a report; [alsoBlock] is only sent when true. */
    suspend fun report(
        reason: String,
        reportedUserId: Long? = null,
        conversationUuid: String? = null,
        messageUuid: String? = null,
        roomUuid: String? = null,
        details: String? = null,
        alsoBlock: Boolean = false,
    ): ReportWrap =
        api.report(
            ReportBody(
                reason = reason,
                details = details,
                reportedUserId = reportedUserId,
                messageUuid = messageUuid,
                conversationUuid = conversationUuid,
                roomUuid = roomUuid,
                alsoBlock = if (alsoBlock) true else null,
            ),
        )
}
