package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.util.AppPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Maps a failed join to the matching gate (rules or age dialog) or to an error message.
private fun handleJoinGateError(
    error: MutableState<String?>,
    ackedRoomUuids: MutableState<Set<String>>,
    pendingRoom: MutableState<PublicRoomDto?>,
    showAge: MutableState<Boolean>,
    showRules: MutableState<Boolean>,
    ageConfirmedLocal: MutableState<Boolean>,
    room: PublicRoomDto,
    e: Throwable,
) {
    val msg = ApiError.message(e)
    when {
        // Checked first, so a frozen message that also mentions rules never opens the rules
        // dialog.
        msg.contains("frozen", true) -> {
            error.value = "This room is temporarily frozen for safety review."
        }
        // A "rules" match wins over the age branch. If the rules were already acknowledged
        // locally, an error is shown instead of reopening the dialog, so the user cannot loop on
        // it.
        msg.contains("rules", true) || msg.contains("requires_rules", true) -> {
            if (roomRulesAckedLocal(ackedRoomUuids, room)) {
                error.value = "Couldn\u2019t join after rules \u2014 tap the room again."
            } else {
                pendingRoom.value = room
                showAge.value = false
                showRules.value = true
            }
        }
        msg.contains("Confirm you are 18+", true) ||
            msg.contains("requires_age_confirm", true) ||
            (msg.contains("age", true) && msg.contains("confirm", true) && !msg.contains("rules", true)) -> {
            // The age dialog reappears only if neither the local flag nor the room records
            // confirmation. Otherwise an error is shown, which avoids a dialog loop.
            if (!ageConfirmedLocal.value && room.ageConfirmed != true) {
                pendingRoom.value = room
                showAge.value = true
            } else {
                error.value = "Couldn\u2019t join after age confirm \u2014 tap the room again."
            }
        }
        // These messages are shown verbatim.
        msg.contains("Premium", true) || msg.contains("Membership", true) -> {
            error.value = msg
        }
        else -> {
            error.value = roomsFriendlyError(e)
        }
    }
}

internal fun proceedJoin(
    context: Context,
    scope: CoroutineScope,
    pendingRoomLocal: MutableState<PublicRoomDto?>,
    showAudioPermission: MutableState<Boolean>,
    openingKey: MutableState<String?>,
    error: MutableState<String?>,
    onOpenChat: (String, String, String) -> Unit,
    social: SocialRepository,
    ackedRoomUuids: MutableState<Set<String>>,
    pendingRoom: MutableState<PublicRoomDto?>,
    showAge: MutableState<Boolean>,
    showRules: MutableState<Boolean>,
    ageConfirmedLocal: MutableState<Boolean>,
    room: PublicRoomDto,
) {
    // Rooms are audio rooms, so the microphone permission is asked for first.
    if (!AppPermissions.has(context, "android.permission.RECORD_AUDIO")) {
        pendingRoomLocal.value = room
        showAudioPermission.value = true
        return
    }
    // A room without a uuid is silently ignored.
    val uuid = room.uuid ?: return
    // Only one join runs at a time. A tap while openingKey is set is ignored.
    if (openingKey.value != null) return
    error.value = null
    val conversationUuid = room.conversationUuid
    val title = room.title ?: "Room"
    if (!conversationUuid.isNullOrBlank() && room.joined == true) {
        openConversation(onOpenChat, conversationUuid, title)
        return
    }
    if (!conversationUuid.isNullOrBlank()) {
        // The conversation is known already: open it right away and join in the background.
        openConversation(onOpenChat, conversationUuid, title)
        // The chat is already open here, so a gate failure from this background join shows its
        // dialog or error over it.
        openingKey.value = uuid
        scope.launch {
            runCatching {
                val slug = room.slug
                if (!slug.isNullOrBlank()) {
                    social.joinPublicRoomBySlug(slug)
                } else {
                    social.joinPublicRoom(uuid)
                }
            }.onFailure {
                handleJoinGateError(error, ackedRoomUuids, pendingRoom, showAge, showRules, ageConfirmedLocal, room, it)
            }
            // runCatching absorbs failures, so the key is cleared on both success and failure.
            openingKey.value = null
        }
        return
    }
    openingKey.value = uuid
    scope.launch {
        runCatching {
            val slug = room.slug
            if (!slug.isNullOrBlank()) {
                social.joinPublicRoomBySlug(slug)
            } else {
                social.joinPublicRoom(uuid)
            }
        }.onSuccess { conversation ->
            openConversation(onOpenChat, conversation.uuid, conversation.title ?: title)
        }.onFailure {
            handleJoinGateError(error, ackedRoomUuids, pendingRoom, showAge, showRules, ageConfirmedLocal, room, it)
        }
        openingKey.value = null
    }
}

internal fun openRoom(
    error: MutableState<String?>,
    ageConfirmedLocal: MutableState<Boolean>,
    pendingRoom: MutableState<PublicRoomDto?>,
    showAge: MutableState<Boolean>,
    ackedRoomUuids: MutableState<Set<String>>,
    showRules: MutableState<Boolean>,
    context: Context,
    scope: CoroutineScope,
    pendingRoomLocal: MutableState<PublicRoomDto?>,
    showAudioPermission: MutableState<Boolean>,
    openingKey: MutableState<String?>,
    onOpenChat: (String, String, String) -> Unit,
    social: SocialRepository,
    room: PublicRoomDto,
) {
    if (room.isFrozen == true) {
        error.value = "This room is temporarily frozen for safety review."
        return
    }
    // The age gate runs before the rules gate.
    if (roomNeedsAdult(room) && room.ageConfirmed != true && !ageConfirmedLocal.value) {
        pendingRoom.value = room
        showAge.value = true
        return
    }
    // Adult rooms always need the rules step, even when requiresRulesAck is not set.
    if (!roomRulesAckedLocal(ackedRoomUuids, room) && (room.requiresRulesAck == true || roomNeedsAdult(room))) {
        pendingRoom.value = room
        showRules.value = true
    } else {
        // The room is passed with ageConfirmed = true, so a later age error from the join shows a
        // message rather than the age dialog again.
        proceedJoin(
            context, scope, pendingRoomLocal, showAudioPermission,
            openingKey, error, onOpenChat, social,
            ackedRoomUuids, pendingRoom, showAge, showRules,
            ageConfirmedLocal,
            room.copy(ageConfirmed = true)
        )
    }
}
