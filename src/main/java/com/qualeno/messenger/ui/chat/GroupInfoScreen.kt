/*
 * Loads one group conversation and lays out its admin page: a scrollable upper part for the name,
 * the invite link, permissions and join requests, with the members section below. All state is
 * local, and each section reports back through callbacks that replace the conversation, set the
 * busy flag, or write the banner or the error line. Rights are derived from the loaded
 * conversation on every recomposition. A full reload() runs on entry and after join requests
 * change the membership.
 */
package com.qualeno.messenger.ui.chat

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.launch

/**
 * Group info and admin: title, invite link, permissions, join requests and members of the group
 * [groupId].
 */
@Composable
fun GroupInfoScreen(
    repo: ChatRepository,
    groupId: String,
    onBack: () -> Unit,
    onRecommendDeepLink: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These states are remembered without keys, so a change of groupId does not clear them; the
    // LaunchedEffect below loads the new group.
    val conversation = remember { mutableStateOf<ConversationDto?>(null) }
    val titleDraft = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val banner = remember { mutableStateOf<String?>(null) }
    val inviteUrl = remember { mutableStateOf<String?>(null) }

    // Each call launches its own fetch. On success it replaces the conversation and resets the
    // name draft, dropping any unsaved edit. On failure the old conversation stays and only the
    // error is set, and a later success does not clear that error.
    fun reload() {
        scope.launch {
            runCatching { repo.conversation(groupId) }
                .onSuccess {
                    conversation.value = it
                    titleDraft.value = it.title.orEmpty()
                }
                .onFailure { error.value = ApiError.message(it) }
        }
    }
    // Keyed on groupId, so the first composition and every change of group trigger a load.
    LaunchedEffect(groupId) { reload() }

    val conv = conversation.value
    // Only the exact role "admin" counts; any other role, or none, is treated as a plain member.
    val amAdmin = conv?.myRole == "admin"
    // A non-admin may edit unless the flag is true, and null counts as allowed. For example, a
    // member with onlyAdminsCanEditInfo = true gets false, while one with null gets true. Adding
    // members follows the same rule.
    val canEditInfo = amAdmin || conv?.onlyAdminsCanEditInfo != true
    val canAddMembers = amAdmin || conv?.onlyAdminsCanAddMembers != true
    // Remembered per groupId so the same action object is reused across recompositions; it shares
    // the busy, draft, conversation and error states.
    val saveTitle = remember(groupId) { GroupInfoSaveTitle(scope, busy, repo, groupId, titleDraft, conversation, error) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(conv?.title ?: "Group info", fontWeight = FontWeight.SemiBold) },
                navigationIcon = { GroupInfoBackButton(onBack).invoke() },
            )
        },
    ) { padding ->
        if (conv == null) {
            // Until a conversation arrives, this shows the error if a load failed, and a spinner
            // otherwise.
            Column(
                Modifier.fillMaxSize().padding(padding).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) } ?: CircularProgressIndicator()
            }
            // Returning here stops the rest of the page, which reads conv as non-null, from
            // composing.
            return@Scaffold
        }
        // The upper column and the members section both take weight 1f, so the height left after
        // the divider is split evenly between them.
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                Spacer(Modifier.height(8.dp))
                // Disabled while another action is busy or when the user may not edit the group's
                // info.
                OutlinedTextField(
                    value = titleDraft.value,
                    onValueChange = GroupInfoTitleSetter(titleDraft),
                    label = { Text("Group name") },
                    singleLine = true,
                    enabled = canEditInfo && !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (canEditInfo) {
                        // Enabled only for a non-blank draft that differs from the loaded title;
                        // with a null title, any non-blank draft counts as changed.
                        TextButton(
                            onClick = saveTitle,
                            enabled = !busy.value && titleDraft.value.isNotBlank() && titleDraft.value != conv.title,
                        ) { Text("Save name") }
                    }
                    TextButton(onClick = onRecommendDeepLink) { Text("Recommend") }
                }
                // The banner and the error are separate lines, and setting one does not clear the
                // other.
                banner.value?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                }
                error.value?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                Text("Invite link", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                // A link fetched on this page takes precedence over the one that came with the
                // conversation, and it is kept across later reloads.
                val link = inviteUrl.value ?: conv.inviteUrl
                if (link != null) Text(link, style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Fetching the link does not set the busy flag, and a successful fetch clears
                    // any error shown.
                    TextButton(enabled = !busy.value, onClick = {
                        scope.launch {
                            runCatching { repo.inviteLink(groupId) }
                                .onSuccess { inviteUrl.value = it.inviteUrl; error.value = null }
                                .onFailure { error.value = ApiError.message(it) }
                        }
                    }) { Text(if (link == null) "Get link" else "Reload link") }
                    if (amAdmin) {
                        TextButton(enabled = !busy.value, onClick = {
                            scope.launch {
                                // rotate = true asks for a new link, and only admins see this
                                // button. The banner reports the reset, but an older error stays
                                // on screen.
                                runCatching { repo.inviteLink(groupId, rotate = true) }
                                    .onSuccess {
                                        inviteUrl.value = it.inviteUrl
                                        banner.value = "Invite link reset"
                                    }
                                    .onFailure { error.value = ApiError.message(it) }
                            }
                        }) { Text("Reset link") }
                    }
                    if (link != null) {
                        // Shares the link as plain text through the system chooser; a failure to
                        // start the chooser is swallowed.
                        TextButton(onClick = {
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                            runCatching { context.startActivity(Intent.createChooser(send, "Share invite link")) }
                        }) { Text("Share") }
                    }
                }
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                // Its updates replace the whole conversation, so the rights derived above are
                // recomputed.
                GroupPermissionsSection(
                    chat = repo,
                    conversationUuid = groupId,
                    conversation = conv,
                    amAdmin = amAdmin,
                    busy = busy.value,
                    onBusy = { busy.value = it },
                    onUpdated = { conversation.value = it },
                    onBanner = { banner.value = it },
                    onError = { error.value = it },
                )
                // A mode change patches only membershipMode locally, while a change of members
                // triggers a full reload; a missing pending count is passed as 0.
                GroupJoinRequestsSection(
                    chat = repo,
                    conversationUuid = groupId,
                    membershipMode = conv.membershipMode.orEmpty(),
                    pendingCount = conv.pendingJoinRequestCount ?: 0,
                    enabled = amAdmin,
                    onModeChanged = { mode -> conversation.value = conversation.value?.copy(membershipMode = mode) },
                    onBanner = { banner.value = it },
                    onError = { error.value = it },
                    onMembersChanged = { reload() },
                )
            }
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            // memberCount falls back to the number of participants when the conversation gives
            // none, and myUserId is passed as null.
            GroupMembersSection(
                chat = repo,
                conversationUuid = groupId,
                participants = conv.participants.orEmpty(),
                memberCount = conv.memberCount ?: conv.participants.orEmpty().size,
                myUserId = null,
                amAdmin = amAdmin,
                canAddMembers = canAddMembers,
                busy = busy.value,
                onBusy = { busy.value = it },
                onUpdated = { conversation.value = it },
                onBanner = { banner.value = it },
                onError = { error.value = it },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
