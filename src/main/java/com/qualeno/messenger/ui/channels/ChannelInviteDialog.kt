/*
 * Shows an admin dialog for a channel's invite link and runs its actions: fetch or create, reset,
 * turn on or off, copy and share. The composable keeps all state in remembered Compose states and
 * passes them to top-level functions, and each of those functions starts one coroutine on the
 * dialog's scope. The network functions loadOrCreate and setEnabled set busy, busyAction and
 * loading while their call runs. They then write the server's answer back through applyInvite. A
 * failed action records its kind in lastFailKind, which picks the retry button's label and the
 * function retryLastFail calls again. Reset first asks for confirmation in a second dialog drawn
 * over the first.
 */
package com.qualeno.messenger.ui.channels

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto
import com.qualeno.messenger.data.api.ChannelInviteLinkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The channel's invite link for its admins: create it (or turn a disabled one back on), copy,
 * share, reset (a new link; the old one stops working) or turn it off.
 */
@Composable
internal fun ChannelInviteDialog(
    channels: ChannelRepository,
    channelUuid: String,
    channelName: String,
    inviteInitiallyEnabled: Boolean,
    onChannelUpdated: (ChannelDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // Set only by loadOrCreate and setEnabled. It disables every action button, and those two
    // functions and copy/share return early while it is true.
    val busy = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    // Names the action in progress ("create", "load", "reset", "enable", "disable", "copy" or
    // "share") for the button labels; null when idle.
    val busyAction = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val softWarn = remember { mutableStateOf<String?>(null) }
    // Uses the same kinds as busyAction. Every success sets it back to null, and a retry button is
    // offered only while it is set.
    val lastFailKind = remember { mutableStateOf<String?>(null) }
    val inviteUrl = remember { mutableStateOf<String?>(null) }
    // Seeded from the caller's flag, then replaced only by server answers in applyInvite.
    val inviteEnabled = remember { mutableStateOf(inviteInitiallyEnabled) }
    val honesty = remember { mutableStateOf<String?>(null) }
    val flash = remember { mutableStateOf<String?>(null) }
    val resetConfirm = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Recomputed on every recomposition and handed to the actions by value. An action built before
    // the URL arrived still carries false; the next recomposition builds new actions with true.
    val hasLink = inviteUrl.value != null

    // An enabled link exists already: fetch it (the call does not create one then).
    LaunchedEffect(channelUuid) {
        if (inviteEnabled.value) {
            // inviteUrl is still null here, so hasLink is false and the fetch counts as "create":
            // success shows "Invite link ready", and failure offers a plain "Retry".
            loadOrCreate(
                scope, busy, hasLink, busyAction, loading, error, softWarn, lastFailKind, channels,
                channelUuid, onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash,
            )
        }
    }

    // Drawn as a second AlertDialog while resetConfirm is true; the main dialog stays composed
    // under it.
    if (resetConfirm.value) {
        AlertDialog(
            onDismissRequest = ChannelInviteCloseResetAction(resetConfirm),
            title = { Text("Reset invite link?") },
            text = { Text("The current link stops working; people who have it will need the new one.") },
            confirmButton = {
                TextButton(
                    onClick = ChannelInviteResetAction(
                        resetConfirm, scope, busy, hasLink, busyAction, loading, error, softWarn,
                        lastFailKind, channels, channelUuid, onChannelUpdated, inviteUrl, inviteEnabled,
                        honesty, flash,
                    ),
                    enabled = !busy.value,
                ) { ChannelInviteResetLabel(busyAction)(this) }
            },
            dismissButton = {
                TextButton(onClick = ChannelInviteCloseResetAction(resetConfirm)) { Text("Cancel") }
            },
        )
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Invite link") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // There are three display states. An enabled link shows its URL, and a URL with
                // the link off shows that it is off. With no URL, "No invite link yet." appears
                // only when no load is running, so nothing shows during the first fetch.
                val url = inviteUrl.value
                if (url != null && inviteEnabled.value) {
                    Text(url, style = MaterialTheme.typography.bodyMedium)
                } else if (url != null) {
                    Text("The invite link is off.", style = MaterialTheme.typography.bodyMedium)
                } else if (!loading.value) {
                    Text("No invite link yet.", style = MaterialTheme.typography.bodyMedium)
                }
                honesty.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                flash.value?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge) }
                // Set when a call worked but returned no URL, so it is a note rather than an
                // error.
                softWarn.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                error.value?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    // With no recorded kind there is nothing to rerun, so only the message shows.
                    if (lastFailKind.value != null) {
                        TextButton(
                            onClick = ChannelInviteDialogRetryAction(
                                lastFailKind, scope, busy, loading, busyAction, error, softWarn, channels,
                                channelUuid, onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash,
                                hasLink, channelName, context,
                            ),
                            enabled = !busy.value,
                        ) { ChannelInviteDialogRetryLabel(lastFailKind)(this) }
                    }
                }
                // With no URL or a disabled link, one create-or-turn-on button replaces copy,
                // share, reset and turn off, which all need an enabled link.
                if (url == null || !inviteEnabled.value) {
                    TextButton(
                        onClick = ChannelInviteDialogLoadOrCreateAction(
                            hasLink, inviteEnabled, scope, busy, loading, busyAction, error, softWarn,
                            lastFailKind, channels, channelUuid, onChannelUpdated, inviteUrl, honesty, flash,
                        ),
                        enabled = !busy.value,
                    ) { ChannelInviteDialogCreateLabel(hasLink, busyAction, inviteEnabled)(this) }
                } else {
                    Row {
                        TextButton(
                            onClick = ChannelInviteDialogCopyAction(
                                inviteUrl, scope, busy, loading, busyAction, error, softWarn, lastFailKind,
                                context, flash,
                            ),
                            enabled = !busy.value,
                        ) { ChannelInviteDialogCopyLabel(busyAction)(this) }
                        TextButton(
                            onClick = ChannelInviteDialogShareAction(
                                inviteUrl, scope, busy, loading, channelName, busyAction, error, softWarn,
                                lastFailKind, context, flash,
                            ),
                            enabled = !busy.value,
                        ) { ChannelInviteDialogShareLabel(busyAction)(this) }
                    }
                    Row {
                        // Only opens the confirmation dialog; the reset request runs from its
                        // confirm button.
                        TextButton(
                            onClick = ChannelInviteDialogResetConfirmAction(resetConfirm),
                            enabled = !busy.value,
                        ) { ChannelInviteResetLabel(busyAction)(this) }
                        TextButton(
                            onClick = ChannelInviteTurnOffAction(
                                scope, busy, loading, busyAction, error, softWarn, lastFailKind, channels,
                                channelUuid, onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash, hasLink,
                            ),
                            enabled = !busy.value,
                        ) { ChannelInviteTurnOffLabel(busyAction)(this) }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Done") } },
    )
}

/** Text of the retry button for the invite action that failed last. */
internal fun retryLabel(lastFailKind: MutableState<String?>): String = when (lastFailKind.value) {
    "create", "load" -> "Retry"
    "reset" -> "Retry reset"
    "enable" -> "Retry turning on"
    "disable" -> "Retry turning off"
    "copy" -> "Retry copy"
    "share" -> "Retry share"
    else -> "Retry"
}

/**
 * Loads the channel's invite link, creating it when there is none; [rotate] asks for a new link
 * (the old one stops working). A link already shown and enabled is not fetched again unless
 * [forceFetch]; [enableOnly] turns an existing link on instead.
 */
internal fun loadOrCreate(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    hasLink: Boolean,
    busyAction: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    channels: ChannelRepository,
    channelUuid: String,
    onChannelUpdated: (ChannelDto) -> Unit,
    inviteUrl: MutableState<String?>,
    inviteEnabled: MutableState<Boolean>,
    honesty: MutableState<String?>,
    flash: MutableState<String?>,
    rotate: Boolean = false,
    enableOnly: Boolean = false,
    forceFetch: Boolean = false,
) {
    // A running network call makes this a no-op, so repeated taps cannot start two requests.
    if (busy.value) return
    // With enableOnly and a known link, nothing is fetched here: setEnabled turns the link on and
    // receives forceFetch to fetch the URL if its answer lacks one.
    if (enableOnly && hasLink) {
        setEnabled(
            scope, busy, loading, busyAction, error, softWarn, lastFailKind, channels, channelUuid,
            onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash, hasLink, true, forceFetch,
        )
        return
    }
    // Without rotate or forceFetch, an enabled link already on screen is kept and no request is
    // sent.
    if (!rotate && !forceFetch && inviteUrl.value != null && inviteEnabled.value) return
    // The kind drives the busy label, the flash text and the retry. Example: rotate false with
    // hasLink true gives "load", which succeeds with no flash. With hasLink false it gives
    // "create" and "Invite link ready". rotate wins over both and gives "reset".
    val kind = when {
        rotate -> "reset"
        hasLink -> "load"
        else -> "create"
    }
    // All flags change before the launch, so buttons disable and old errors and warnings vanish in
    // the same frame.
    busy.value = true
    busyAction.value = kind
    loading.value = true
    error.value = null
    softWarn.value = null
    scope.launch {
        try {
            // rotate asks the server to replace the link, so the old URL stops working.
            val response = channels.inviteLink(channelUuid, rotate)
            // applyInvite overwrites the URL, the enabled flag and honesty even with nulls from
            // the response.
            applyInvite(response, inviteUrl, inviteEnabled, honesty, onChannelUpdated)
            lastFailKind.value = null
            // A success without a URL is not an error: lastFailKind is cleared, and a soft warning
            // shows the server's message or a fixed fallback.
            if (response.inviteUrl == null) softWarn.value = response.message ?: "The server sent no link."
            // "load" yields null, which also clears any earlier flash.
            flash.value = when (kind) {
                "reset" -> "New invite link created"
                "create" -> "Invite link ready"
                else -> null
            }
        } catch (e: Throwable) {
            error.value = ApiError.message(e)
            // Recording the kind lets retryLastFail repeat exactly this call, with rotate again
            // for "reset".
            lastFailKind.value = kind
        } finally {
            // Runs whatever the outcome, so the buttons always come back after the call ends.
            busy.value = false
            busyAction.value = null
            loading.value = false
        }
    }
}

/** Turns the invite link on ([enabled]) or off; [forceFetch] fetches the link when the answer lacks it. */
internal fun setEnabled(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    busyAction: MutableState<String?>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    channels: ChannelRepository,
    channelUuid: String,
    onChannelUpdated: (ChannelDto) -> Unit,
    inviteUrl: MutableState<String?>,
    inviteEnabled: MutableState<Boolean>,
    honesty: MutableState<String?>,
    flash: MutableState<String?>,
    hasLink: Boolean,
    enabled: Boolean = true,
    forceFetch: Boolean = false,
) {
    if (busy.value) return
    // Also stored as the failure kind; retryLastFail maps "enable" back to enabled = true and
    // "disable" to false.
    val kind = if (enabled) "enable" else "disable"
    busy.value = true
    busyAction.value = kind
    loading.value = true
    error.value = null
    softWarn.value = null
    scope.launch {
        try {
            var response = channels.setInviteEnabled(channelUuid, enabled)
            // Makes a second request only when turning on with forceFetch and the first answer has
            // no URL. The fetched answer then replaces the first one entirely.
            if (enabled && forceFetch && response.inviteUrl == null) response = channels.inviteLink(channelUuid)
            applyInvite(response, inviteUrl, inviteEnabled, honesty, onChannelUpdated)
            lastFailKind.value = null
            // Follows the state the server reports, not the one requested: if an enable returns
            // anything but true, "Invite link turned off" is shown.
            flash.value = if (inviteEnabled.value) "Invite link is on" else "Invite link turned off"
        } catch (e: Throwable) {
            error.value = ApiError.message(e)
            lastFailKind.value = kind
        } finally {
            busy.value = false
            busyAction.value = null
            loading.value = false
        }
    }
}

/** Runs the invite action that failed last again. */
internal fun retryLastFail(
    lastFailKind: MutableState<String?>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    busyAction: MutableState<String?>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    channels: ChannelRepository,
    channelUuid: String,
    onChannelUpdated: (ChannelDto) -> Unit,
    inviteUrl: MutableState<String?>,
    inviteEnabled: MutableState<Boolean>,
    honesty: MutableState<String?>,
    flash: MutableState<String?>,
    hasLink: Boolean,
    channelName: String,
    context: Context,
) {
    // Every retry starts the same kind of action as the one that failed.
    when (val kind = lastFailKind.value) {
        "enable", "disable" -> setEnabled(
            scope, busy, loading, busyAction, error, softWarn, lastFailKind, channels, channelUuid,
            onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash, hasLink, kind == "enable", true,
        )
        "copy" -> inviteUrl.value?.let {
            // Copy and share retries need a URL; if inviteUrl is null by then, the tap does
            // nothing.
            copyLink(scope, busy, loading, busyAction, error, softWarn, lastFailKind, context, flash, url = it)
        }
        "share" -> inviteUrl.value?.let {
            shareLink(scope, busy, loading, channelName, busyAction, error, softWarn, lastFailKind, context, flash, url = it)
        }
        // A null kind does nothing. "create", "load" and "reset" go through loadOrCreate with
        // forceFetch, so the early return for an enabled link on screen is skipped, and "reset"
        // asks for another new link.
        null -> Unit
        else -> loadOrCreate(
            scope, busy, hasLink, busyAction, loading, error, softWarn, lastFailKind, channels, channelUuid,
            onChannelUpdated, inviteUrl, inviteEnabled, honesty, flash, rotate = kind == "reset", forceFetch = true,
        )
    }
}

/** Puts the invite link on the clipboard. */
internal fun copyLink(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    busyAction: MutableState<String?>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    context: Context,
    flash: MutableState<String?>,
    url: String,
) {
    // Checks busy but does not set it; only busyAction marks the copy while it runs.
    if (busy.value) return
    busyAction.value = "copy"
    scope.launch {
        try {
            // getSystemService may return null; the message thrown here becomes the error text
            // shown.
            val clipboard = context.getSystemService(ClipboardManager::class.java)
                ?: throw IllegalStateException("No clipboard on this device.")
            clipboard.setPrimaryClip(ClipData.newPlainText("Invite link", url))
            // Success clears all earlier messages and the failure kind, so the retry button goes
            // away.
            error.value = null
            softWarn.value = null
            lastFailKind.value = null
            flash.value = "Link copied"
        } catch (e: Throwable) {
            // Local failures show the exception's own message instead of ApiError.message, with a
            // fixed fallback when it has none.
            error.value = e.message ?: "Couldn't copy the link"
            lastFailKind.value = "copy"
        } finally {
            busyAction.value = null
            loading.value = false
        }
    }
}

/** Opens the system share sheet with the invite link. */
internal fun shareLink(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    channelName: String,
    busyAction: MutableState<String?>,
    error: MutableState<String?>,
    softWarn: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    context: Context,
    flash: MutableState<String?>,
    url: String,
) {
    if (busy.value) return
    busyAction.value = "share"
    scope.launch {
        try {
            // The shared text joins the channel name and the URL: channel "News" with URL u gives
            // "Follow News: u".
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Follow $channelName: $url")
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity; any failure to start lands in the catch below.
            context.startActivity(Intent.createChooser(send, "Share invite link").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            error.value = null
            softWarn.value = null
            lastFailKind.value = null
            // Clears any earlier flash; a successful share shows no message.
            flash.value = null
        } catch (e: Throwable) {
            // Recording "share" makes the retry button reopen the share sheet with the current
            // URL.
            error.value = e.message ?: "Couldn't share the link"
            lastFailKind.value = "share"
        } finally {
            busyAction.value = null
            loading.value = false
        }
    }
}

/**
 * Replaces all three states from the response, so an answer without inviteUrl clears the shown
 * link. inviteEnabled is true only for an explicit true. The channel, when present, goes to the
 * caller through onChannelUpdated.
 */
private fun applyInvite(
    response: ChannelInviteLinkResponse,
    inviteUrl: MutableState<String?>,
    inviteEnabled: MutableState<Boolean>,
    honesty: MutableState<String?>,
    onChannelUpdated: (ChannelDto) -> Unit,
) {
    inviteUrl.value = response.inviteUrl
    inviteEnabled.value = response.inviteEnabled == true
    honesty.value = response.honesty
    response.channel?.let(onChannelUpdated)
}
