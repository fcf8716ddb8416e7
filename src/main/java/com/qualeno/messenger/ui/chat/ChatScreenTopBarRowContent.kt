package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.ChatLockStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the chat top bar actions. Which buttons appear depends on isGroup, isPublicRoom, canCall
 * and peerId. Dialog, menu and call state lives in the MutableState holders the caller passes in.
 */
@Composable
internal fun RowScope.ChatScreenTopBarRowContent(
    isGroup: Boolean,
    isPublicRoom: Boolean,
    uuid: String,
    canCall: Boolean,
    peerId: Long?,
    showSearch: MutableState<Boolean>,
    chatContext: Context,
    chatLockStore: ChatLockStore,
    scope: CoroutineScope,
    chatLocked: MutableState<Boolean>,
    chat: ChatRepository,
    lockCodeDraft: MutableState<String>,
    showLockCodeDialog: MutableState<Boolean>,
    conversation: MutableState<ConversationDto?>,
    deps: ChatScreenDeps,
    actions: ChatScreenActions,
    callSettingsPrefs: SettingsPrefs,
    pendingCallMode: MutableState<String?>,
    pendingCallPermMode: MutableState<String?>,
    pendingCallPermPeerId: MutableState<Long?>,
    pendingCallPermRoomMode: MutableState<String?>,
    showCallPermRationale: MutableState<Boolean>,
    showMoreMenu: MutableState<Boolean>,
    localNickname: MutableState<String?>,
    peerOriginalName: String?,
    renameDraft: MutableState<String?>,
    showRenameDialog: MutableState<Boolean>,
    showMuteDialog: MutableState<Boolean>,
    showDisappearPicker: MutableState<Boolean>
) {
            IconButton(onClick = {
                openSearch(showSearch)
            }) {
                ChatScreenIcon2()
            }
            // Locking is offered only in one-to-one chats, never in groups or public rooms.
            if (!isGroup && !isPublicRoom) {
                IconButton(onClick = {
                    lockChat(chatContext,chatLockStore,uuid,scope,chatLocked,chat,lockCodeDraft,showLockCodeDialog)
                }) {
                    lockChatIcon(chatLocked)
                }
            }
            // Иконка бизнеса: берём businessUuid peer'а, если он не пустой.
            val c = conversation.value
            val peer = c?.peer
            val sellerVisitUuid = peer?.businessUuid?.takeIf { !it.isBlank() }
            // Найденный бизнес и флаг проверки сбрасываются при смене чата.
            val discoveredBusiness = remember(uuid) { mutableStateOf<String?>(sellerVisitUuid) }
            val sellerProbedDone = remember(uuid) { mutableStateOf(false) }
            // Restarts, cancelling the previous run, when the chat or any peer field used for
            // business detection changes. remember keeps only the first sellerVisitUuid per chat,
            // so later values reach the sync through this effect.
            LaunchedEffect(uuid, peer?.id, peer?.isSeller, peer?.role, sellerVisitUuid) {
                chatScreenPeerSync(sellerVisitUuid,peer,deps,discoveredBusiness,sellerProbedDone)
            }
            // A null peer or null role makes each peer check false, so the button then depends
            // only on a found business. Example: role "company" with isSeller false still shows
            // it.
            val showWallet =
                !isGroup && !isPublicRoom &&
                        (discoveredBusiness.value?.isNotBlank() == true ||
                                peer?.isSeller == true ||
                                peer?.role in listOf("freelancer", "shop_company", "company"))
            if (showWallet) {
                IconButton(onClick = {
                    businessAction(sellerVisitUuid,actions,peer,chatContext,deps,scope,discoveredBusiness,sellerProbedDone)
                }) {
                    ChatScreenIcon3()
                }
            }
            // Direct calls need both call permission and a known peer id. Otherwise only
            // non-public groups get a group call button. The public room button below is checked
            // on its own.
            if (canCall && peerId != null) {
                // this is the RowScope, handed to the call helpers.
                IconButton(onClick = { callAudio(
                    this,callSettingsPrefs,peerId,pendingCallMode,actions, chatContext,pendingCallPermMode,
                    pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale
                ) })
                {
                    ChatScreenIcon4()
                }
                IconButton(onClick = { callVideo(this,callSettingsPrefs,peerId,pendingCallMode,actions, chatContext,
                    pendingCallPermMode,
                    pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale) })
                {
                    ChatScreenIcon5()
                }
            } else if (isGroup && !isPublicRoom) {
                IconButton(
                    onClick = { groupCall(this,actions, chatContext,pendingCallPermMode,
                        pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale) },
                ) {
                    ChatScreenIcon6()
                }
            }
            if (isPublicRoom) {
                IconButton(
                    onClick = { publicRoomAction(this,actions, chatContext,pendingCallPermMode,
                        pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale) },
                ) {
                    ChatScreenIcon7()
                }
            }
            // The Box anchors the DropdownMenu to the more button.
            Box {
                IconButton(onClick = {
                    openMoreMenu(showMoreMenu)
                }) {
                    ChatScreenIcon8()
                }
                DropdownMenu(expanded = showMoreMenu.value, onDismissRequest = {
                   closeMoreMenu(showMoreMenu)
                }) {
                    moreMenuContent(isGroup,localNickname,peerOriginalName,isPublicRoom,conversation,actions, showMoreMenu,renameDraft,showRenameDialog,chatContext,
                        pendingCallPermMode,
                        pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale,showMuteDialog,chatLocked,chatLockStore,uuid,scope,chat,lockCodeDraft,
                        showLockCodeDialog,showDisappearPicker)
                }
            }
}
