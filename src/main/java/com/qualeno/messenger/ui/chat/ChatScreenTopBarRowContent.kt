/*
 * Draws the chat top bar's action buttons and its overflow menu. Which buttons show depends on
 * whether the chat is direct, a group or a public room, on whether calls are allowed, and on the
 * peer's seller data. Most clicks build a small action object from the passed-in state holders and
 * invoke it at once, so this composable mostly connects state to those actions. It keeps its own
 * state for the safety-number dialog, the report dialog and a busy flag shared by block and
 * report. Both of those network calls go through safetyCall, which runs them in the given scope
 * and shows a toast with the result. Whether the shop button appears depends on a per-chat lookup
 * started in a LaunchedEffect.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatLockStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.crypto.E2eeCrypto
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.ui.features.SafetyNumberDialog
import com.qualeno.messenger.ui.safety.ChatSafetyActionsRow
import com.qualeno.messenger.ui.safety.SafetyReportDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    peerOriginalName: String,
    renameDraft: MutableState<String>,
    showRenameDialog: MutableState<Boolean>,
    showMuteDialog: MutableState<Boolean>,
    showDisappearPicker: MutableState<Boolean>,
    myE2eePublic: String? = null,
    peerE2eePublic: String? = null,
) {
    // These flags are remembered without a key, so they survive recomposition but reset when the
    // top bar leaves composition.
    val showSafetyNumber = remember { mutableStateOf(false) }
    val showReport = remember { mutableStateOf(false) }
    // The block row and the report dialog share this one flag, so both show busy while either call
    // is running.
    val safetyBusy = remember { mutableStateOf(false) }
            IconButton(onClick = {
                OpenSearchAction(showSearch).invoke()
            }) {
                Icon(Icons.Filled.Search, contentDescription = "Search")
            }
            // The lock toggle only appears in direct chats that are not public rooms.
            if (!isGroup && !isPublicRoom) {
                IconButton(onClick = {
                    ToggleChatLockAction(showMoreMenu,chatContext,chatLockStore,uuid,scope,chatLocked,chat,lockCodeDraft,showLockCodeDialog).invoke()
                }) {
                    ChatLockIcon(chatLocked).invoke()
                }
            }
            // Иконка бизнеса: берём businessUuid peer'а, если он не пустой.
            val c = conversation.value
            val peer = c?.peer
            // takeIf turns an empty or whitespace-only businessUuid into null, so a value like "
            // " counts as having no business.
            val sellerVisitUuid = peer?.businessUuid?.takeIf { !it.isBlank() }
            // Найденный бизнес и флаг проверки сбрасываются при смене чата.
            val discoveredBusiness = remember(uuid) { mutableStateOf<String?>(sellerVisitUuid) }
            val sellerProbedDone = remember(uuid) { mutableStateOf(false) }
            // The effect restarts, cancelling the previous run, whenever the chat or any of the
            // peer's id, seller flag, role or business uuid changes. It hands resolveShopUuid the
            // two states above to write into.
            LaunchedEffect(uuid, peer?.id, peer?.isSeller, peer?.role, sellerVisitUuid) {
                resolveShopUuid(sellerVisitUuid,peer,deps,discoveredBusiness,sellerProbedDone)
            }
            // Shown for direct chats only. For example, a peer with role "company" and no business
            // uuid gets the button, while a peer with another role, isSeller false and nothing
            // discovered does not. A null peer makes every peer test false.
            val showWallet =
                !isGroup && !isPublicRoom &&
                        (discoveredBusiness.value?.isNotBlank() == true ||
                                peer?.isSeller == true ||
                                peer?.role in listOf("freelancer", "shop_company", "company"))
            if (showWallet) {
                IconButton(onClick = {
                    OpenShopClick(sellerVisitUuid,actions,peer,chatContext,deps,scope,discoveredBusiness,sellerProbedDone).invoke()
                }) {
                    Icon(Icons.Filled.Storefront, contentDescription = "Shop")
                }
            }
            // One-to-one call buttons need both canCall and a known peerId. Without them, a
            // private group gets the group voice button instead.
            if (canCall && peerId != null) {
                // Inside this lambda, this is the enclosing RowScope receiver, which the call
                // click objects receive as their first argument.
                IconButton(onClick = { VoiceCallClick(
                    this,callSettingsPrefs,peerId,pendingCallMode,actions, chatContext,pendingCallPermMode,
                    pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale
                ).invoke() })
                {
                    Icon(Icons.Filled.Call, contentDescription = "Voice call")
                }
                IconButton(onClick = { VideoCallClick(this,callSettingsPrefs,peerId,pendingCallMode,actions, chatContext,
                    pendingCallPermMode,
                    pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale).invoke() })
                {
                    Icon(Icons.Filled.Videocam, contentDescription = "Video call")
                }
            } else if (isGroup && !isPublicRoom) {
                IconButton(
                    onClick = { GroupVoiceClick(this,actions, chatContext,pendingCallPermMode,
                        pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale).invoke() },
                ) {
                    Icon(Icons.Filled.Groups, contentDescription = "Group voice")
                }
            }
            // Checked separately from the call branch above, so a public room's lounge button
            // depends only on isPublicRoom.
            if (isPublicRoom) {
                IconButton(
                    onClick = { VoiceLoungeClick(this,actions, chatContext,pendingCallPermMode,
                        pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale).invoke() },
                ) {
                    Icon(Icons.Filled.RecordVoiceOver, contentDescription = "Voice lounge")
                }
            }
            // The Box is the anchor the DropdownMenu positions itself against, next to the More
            // button.
            Box {
                IconButton(onClick = {
                    OpenMoreMenuAction(showMoreMenu).invoke()
                }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "More")
                }
                DropdownMenu(expanded = showMoreMenu.value, onDismissRequest = {
                   CloseMoreMenuAction(showMoreMenu).invoke()
                }) {
                    // Here this is the menu's column scope, which the built menu content draws its
                    // items into.
                    ChatMoreMenuContent(isGroup,localNickname,peerOriginalName,isPublicRoom,conversation,actions, showMoreMenu,renameDraft,showRenameDialog,chatContext,
                        pendingCallPermMode,
                        pendingCallPermPeerId,pendingCallPermRoomMode,showCallPermRationale,showMuteDialog,chatLocked,chatLockStore,uuid,scope,chat,lockCodeDraft,
                        showLockCodeDialog,showDisappearPicker).invoke(this)
                    // The chat's AI assistant (job 112), when the app hands one in.
                    if (deps.ai != null) {
                        // Each extra item closes the menu before it acts, so the menu is not left
                        // open behind the screen or dialog it opens.
                        DropdownMenuItem({ Text("AI assistant") }, { CloseMoreMenuAction(showMoreMenu).invoke(); actions.onOpenAiAssistant() })
                    }
                    // The direct chat's safety number (job 27), once both identity keys are known.
                    if (!isGroup && !isPublicRoom && myE2eePublic != null && peerE2eePublic != null) {
                        // This only sets a flag. The dialog is drawn outside the DropdownMenu, so
                        // it stays visible after the menu closes.
                        DropdownMenuItem({ Text("Safety number") }, { CloseMoreMenuAction(showMoreMenu).invoke(); showSafetyNumber.value = true })
                    }
                    // The direct chat's report and block (job 78): the blocked peer shows in Blocked contacts.
                    if (!isGroup && !isPublicRoom) {
                        ChatSafetyActionsRow(
                            showReport = true,
                            showBlock = true,
                            busy = safetyBusy.value,
                            onReport = { CloseMoreMenuAction(showMoreMenu).invoke(); showReport.value = true },
                            onBlock = {
                                CloseMoreMenuAction(showMoreMenu).invoke()
                                safetyCall(chatContext, scope, safetyBusy) { "${chat.blockByConversation(uuid)?.name ?: peerOriginalName} blocked" }
                            },
                            // As wide as the menu's items at most (its honesty line would widen the menu).
                            modifier = Modifier.widthIn(max = 280.dp).padding(horizontal = 12.dp),
                        )
                    }
                }
            }
            // Both keys are checked again because the parameters are nullable. The checks also let
            // them be smart-cast for safetyNumber, and the dialog disappears if either key becomes
            // null.
            if (showSafetyNumber.value && myE2eePublic != null && peerE2eePublic != null) {
                SafetyNumberDialog(E2eeCrypto.safetyNumber(myE2eePublic, peerE2eePublic), { showSafetyNumber.value = false })
            }
            if (showReport.value) {
                SafetyReportDialog(
                    title = "Report chat",
                    body = "Why are you reporting this chat with $peerOriginalName?",
                    busy = safetyBusy.value,
                    allowAlsoBlock = true,
                    onDismiss = { showReport.value = false },
                    onSubmit = { reason, alsoBlock ->
                        safetyCall(chatContext, scope, safetyBusy) {
                            // If report throws, the lines below are skipped, so the dialog stays
                            // open and the toast shows the error text instead.
                            val r = chat.report(reason, reportedUserId = peerId, conversationUuid = uuid, alsoBlock = alsoBlock)
                            // The dialog is closed only after the report succeeds.
                            showReport.value = false
                            // Uses the server's message when it sends one, and otherwise falls
                            // back to a fixed confirmation.
                            r.message ?: "Report sent"
                        }
                    },
                )
            }
}

/** Runs [call] (a block or report) with [busy] set, then toasts the text it returns or its error. */
private fun safetyCall(context: Context, scope: CoroutineScope, busy: MutableState<Boolean>, call: suspend () -> String) {
    // Busy is set before the launch so the UI can show it on the very next frame, before the
    // coroutine starts.
    busy.value = true
    scope.launch {
        // A thrown error becomes its ApiError.message text, so the lines below still clear busy
        // and show a toast on failure.
        val text = runCatching { call() }.getOrElse { ApiError.message(it) }
        busy.value = false
        // The toast shows the text even if the screen has changed, because it uses the context
        // captured when the call started.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
