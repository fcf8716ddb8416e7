/*
 * Shows a dialog that edits who may follow a channel and who sees its followers. When the dialog
 * opens, it loads the current values from the repository into remembered Compose states. The admin
 * then changes those states through radio rows, and save sends them back. reload and save each
 * launch one coroutine on the dialog's scope and write their results into the same states.
 * applySettings copies a returned ChannelDto into those states, and onChannelUpdated hands the
 * same DTO to the caller. loading starts true, so Save stays disabled until the first read ends.
 * busy blocks a second save and blocks dismissal while a save runs.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Who may follow the channel (anyone, or only through its invite link) and who sees its followers. */
@Composable
internal fun ChannelFollowSettingsDialog(
    channels: ChannelRepository,
    channelUuid: String,
    onChannelUpdated: (ChannelDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // True only while a save runs: it disables Save and Close, and outside taps do not dismiss the
    // dialog then.
    val busy = remember { mutableStateOf(false) }
    // Starts true so Save is disabled before the first read finishes; reload sets it back to false
    // in finally, whether the read worked or not.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val flash = remember { mutableStateOf<String?>(null) }
    // The defaults "open" and "staff" only show until server values arrive, and they stay when the
    // channel leaves that field null.
    val followMode = remember { mutableStateOf("open") }
    val followersPrivacy = remember { mutableStateOf("staff") }
    val inviteEnabled = remember { mutableStateOf(false) }
    // Text from the server; when it is empty, nothing is drawn under the choices.
    val honesty = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Keyed on channelUuid, so the read runs when the dialog first composes and again only if a
    // different channel is passed in.
    LaunchedEffect(channelUuid) {
        reload(scope, loading, error, channels, channelUuid, onChannelUpdated, followMode, followersPrivacy, inviteEnabled, honesty)
    }

    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text("Follow settings") },
        text = {
            Column {
                Text("Who can follow", style = MaterialTheme.typography.titleSmall)
                SettingsChoice("Anyone", followMode.value == "open", OpenFollowModeAction(followMode))
                SettingsChoice("Only with the invite link", followMode.value == "invite_only", InviteOnlyFollowModeAction(followMode))
                // Invite-only with the link off would admit nobody new, so a hint explains it;
                // inviteEnabled comes only from server data, never from these choices.
                if (followMode.value == "invite_only" && !inviteEnabled.value) {
                    Text("The invite link is off: nobody new can follow until it is turned on.", style = MaterialTheme.typography.bodySmall)
                }
                Text("Who sees the followers", style = MaterialTheme.typography.titleSmall)
                SettingsChoice("Admins only", followersPrivacy.value == "staff", StaffFollowersPrivacyAction(followersPrivacy))
                SettingsChoice("Followers too", followersPrivacy.value == "followers", FollowersPrivacyAction(followersPrivacy))
                if (honesty.value.isNotEmpty()) Text(honesty.value, style = MaterialTheme.typography.bodySmall)
                flash.value?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge) }
                // Any failed read or save shows its message here with a Reload button next to it.
                error.value?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    TextButton(
                        onClick = ReloadAction(
                            scope, loading, error, channels, channelUuid, onChannelUpdated, followMode,
                            followersPrivacy, inviteEnabled, honesty,
                        ),
                    ) { Text("Reload") }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = ClearErrorAndSaveAction(
                    error, scope, busy, loading, flash, channels, channelUuid, followMode, followersPrivacy,
                    onChannelUpdated, inviteEnabled, honesty,
                ),
                enabled = !busy.value && !loading.value,
            ) { SaveButtonLabel(busy)(this) }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy.value) { Text("Close") } },
    )
}

/**
 * The whole row is selectable, so tapping the label picks the option just as tapping the radio
 * does; both call the same onSelect.
 */
@Composable
private fun SettingsChoice(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().selectable(selected = selected, onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = onSelect)
        Text(label)
    }
}

/** Reads the channel's follow settings. */
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    channels: ChannelRepository,
    channelUuid: String,
    onChannelUpdated: (ChannelDto) -> Unit,
    followMode: MutableState<String>,
    followersPrivacy: MutableState<String>,
    inviteEnabled: MutableState<Boolean>,
    honesty: MutableState<String>,
) {
    // Set before launching so Save disables in the same frame.
    loading.value = true
    scope.launch {
        try {
            // A null channel from show leaves the choices as they are and skips onChannelUpdated,
            // but still counts as success and clears the error.
            channels.show(channelUuid)?.let {
                applySettings(it, followMode, followersPrivacy, inviteEnabled, honesty)
                onChannelUpdated(it)
            }
            error.value = null
        } catch (e: Throwable) {
            // ApiError.message turns the exception into the text shown above the Reload button.
            error.value = ApiError.message(e)
        } finally {
            loading.value = false
        }
    }
}

/** Saves the follow mode and the followers' privacy. */
internal fun save(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    flash: MutableState<String?>,
    channels: ChannelRepository,
    channelUuid: String,
    followMode: MutableState<String>,
    followersPrivacy: MutableState<String>,
    onChannelUpdated: (ChannelDto) -> Unit,
    inviteEnabled: MutableState<Boolean>,
    honesty: MutableState<String>,
) {
    // Returns at once while a save or a read runs, so repeated taps cannot send overlapping
    // requests.
    if (busy.value || loading.value) return
    busy.value = true
    scope.launch {
        try {
            // Sends the values currently selected in the dialog, not the last loaded ones.
            val response = channels.setFollowPrivacy(channelUuid, followMode.value, followersPrivacy.value)
            // The server's copy of the channel, when present, overwrites the selections, so the
            // dialog shows what was actually stored.
            response.channel?.let {
                applySettings(it, followMode, followersPrivacy, inviteEnabled, honesty)
                onChannelUpdated(it)
            }
            // Runs after applySettings, so a honesty string in the response replaces the one taken
            // from the channel.
            response.honesty?.let { honesty.value = it }
            // Falls back to "Saved" when the server sends no message.
            flash.value = response.message ?: "Saved"
        } catch (e: Throwable) {
            // A failed save keeps the admin's selections so they can try again.
            error.value = ApiError.message(e)
        } finally {
            busy.value = false
        }
    }
}

/**
 * Null followMode or followersPrivacy keeps the current selection. inviteEnabled becomes true only
 * for an explicit true, and honesty becomes empty when absent. Example: followMode "invite_only",
 * followersPrivacy null and inviteEnabled null give "invite_only", an unchanged privacy choice and
 * false.
 */
private fun applySettings(
    channel: ChannelDto,
    followMode: MutableState<String>,
    followersPrivacy: MutableState<String>,
    inviteEnabled: MutableState<Boolean>,
    honesty: MutableState<String>,
) {
    channel.followMode?.let { followMode.value = it }
    channel.followersPrivacy?.let { followersPrivacy.value = it }
    inviteEnabled.value = channel.inviteEnabled == true
    honesty.value = channel.followPrivacyHonesty.orEmpty()
}
