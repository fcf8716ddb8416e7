/*
 * Lays out the conversation's overflow-menu entries inside the caller's dropdown column, each
 * pairing a label composable with an action object used as its click handler. Two flags decide
 * which entries appear: non-group chats get rename, public rooms get call permissions and mute,
 * and every chat gets lock, disappearing messages and info, always in that order. All screen state
 * arrives as MutableState holders shared with the chat screen, so labels and actions read and
 * write the same menu, dialog and draft values the screen observes.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.ChatLockStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope

/**
 * Owns none of these holders; any write through them is seen by every other composable reading the
 * same instances.
 */
internal class ChatMoreMenuContent(
    private val isGroup: Boolean,
    private val localNicknameDelegate: MutableState<String?>,
    private val peerOriginalName: String,
    private val isPublicRoom: Boolean,
    private val conversationDelegate: MutableState<ConversationDto?>,
    private val actions: ChatScreenActions,
    private val showMoreMenuDelegate: MutableState<Boolean>,
    private val renameDraftDelegate: MutableState<String>,
    private val showRenameDialogDelegate: MutableState<Boolean>,
    private val chatContext: Context,
    private val pendingCallPermModeDelegate: MutableState<String?>,
    private val pendingCallPermPeerIdDelegate: MutableState<Long?>,
    private val pendingCallPermRoomModeDelegate: MutableState<String?>,
    private val showCallPermRationaleDelegate: MutableState<Boolean>,
    private val showMuteDialogDelegate: MutableState<Boolean>,
    private val chatLockedDelegate: MutableState<Boolean>,
    private val chatLockStore: ChatLockStore,
    private val uuid: String,
    private val scope: CoroutineScope,
    private val chat: ChatRepository,
    private val lockCodeDraftDelegate: MutableState<String>,
    private val showLockCodeDialogDelegate: MutableState<Boolean>,
    private val showDisappearPickerDelegate: MutableState<Boolean>,
) {
    @Composable
    fun invoke(dropdownMenuScope: ColumnScope) {
        if (!isGroup) {
            DropdownMenuItem(
                { LocalizedEN("نام گذاری", "Rename") },
                remember(localNicknameDelegate, peerOriginalName) {
                    RenameNicknameAction(
                        peerOriginalName,
                        showMoreMenuDelegate,
                        localNicknameDelegate,
                        renameDraftDelegate,
                        showRenameDialogDelegate,
                    )
                },
            )
        }

        if (isPublicRoom) {
            // Unlike the remembered actions, this one and the lock toggle below are constructed
            // fresh on every recomposition; this one also receives the menu's column scope.
            DropdownMenuItem(
                { LocalizedEN("دسترسی تماس با پایه روم (admin & mods)", "Call Permissions for Rooms (admin & mods)") },
                StartVoiceLoungeAction(
                    dropdownMenuScope, showMoreMenuDelegate, actions, chatContext,
                    pendingCallPermModeDelegate, pendingCallPermPeerIdDelegate,
                    pendingCallPermRoomModeDelegate, showCallPermRationaleDelegate
                ),
            )
            // The mute action is remembered with no keys, so it keeps the holders it first
            // captured for as long as this item stays in composition.
            DropdownMenuItem(
                { MuteLabelContent(conversationDelegate).invoke() },
                remember { MuteNotificationsAction(showMoreMenuDelegate, showMuteDialogDelegate) },
            )
        }

        // Chat lock — applies to every conversation type (DM, group, channel, room).
        DropdownMenuItem(
            { ChatLockLabelContent(chatLockedDelegate).invoke() },
            ToggleChatLockAction(
                showMoreMenuDelegate,
                chatContext,
                chatLockStore,
                uuid,
                scope,
                chatLockedDelegate,
                chat,
                lockCodeDraftDelegate,
                showLockCodeDialogDelegate
            ),
        )

        DropdownMenuItem(
            { LocalizedEN("حذف خودکار پیام ها", "Disappearing messages") },
            remember(conversationDelegate, isGroup, actions) {
                DisappearingOrInfoAction(
                    isGroup,
                    actions,
                    showMoreMenuDelegate,
                    conversationDelegate,
                    showDisappearPickerDelegate,
                )
            },
        )

        DropdownMenuItem(
            { InfoLabelContent(isGroup, isPublicRoom).invoke() },
            remember(isGroup, isPublicRoom, actions) {
                MediaOrGroupInfoAction(isGroup, isPublicRoom, actions, showMoreMenuDelegate)
            },
        )
    }
}
