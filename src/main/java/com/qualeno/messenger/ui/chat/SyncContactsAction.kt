/*
 * Menu callback that closes the menu and runs the contact sync. The permission check is
 * synchronous: without contacts access only an error is set and nothing is launched. Otherwise a
 * coroutine on the given scope marks syncing, clears earlier messages, reads device contacts and
 * sends their distinct emails to matchContacts. It then stores the matches and the count. On any
 * failure the error is set and the matches and count are emptied.
 */
package com.qualeno.messenger.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SyncContactsAction(private val menuOpen: MutableState<Boolean>, private val social: SocialRepository, private val context: Context, private val scope: CoroutineScope, private val syncing: MutableState<Boolean>, private val error: MutableState<String?>, private val deviceCount: MutableState<Int>, private val matched: MutableState<List<MatchedContactDto>>, private val inviteMessage: MutableState<String?>, private val needsUsernameInvite: MutableState<Boolean>, private val showWhy: MutableState<Boolean>) : Function0<Unit> { override fun invoke() {
    menuOpen.value = false
    ensurePermissionAndSync(social, context, scope, syncing, error, deviceCount, matched, inviteMessage, needsUsernameInvite, showWhy)
} }

/**
 * The select-contact menu's contact sync: without the contacts permission only a message is set;
 * with it the device contacts are read and matched, updating the count, matches and error.
 */
internal fun ensurePermissionAndSync(
    social: SocialRepository,
    context: Context,
    scope: CoroutineScope,
    syncing: MutableState<Boolean>,
    error: MutableState<String?>,
    deviceCount: MutableState<Int>,
    matched: MutableState<List<MatchedContactDto>>,
    inviteMessage: MutableState<String?>,
    needsUsernameInvite: MutableState<Boolean>,
    showWhy: MutableState<Boolean>,
) {
    // This is cleared even when permission is missing, so the username invite fallback gives way
    // to this flow.
    needsUsernameInvite.value = false
    val granted =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
    if (!granted) {
        error.value = "Allow contacts permission in system settings to sync."
        return
    }
    scope.launch {
        syncing.value = true
        error.value = null
        inviteMessage.value = null
        showWhy.value = false
        runCatching {
            val rows = readDeviceContacts(context)
            // Every row read is counted, with or without an email. For example, 10 rows with 6
            // emails, 2 of them repeats, give a count of 10 while 4 emails are sent.
            deviceCount.value = rows.size
            val resp =
                social.matchContacts(emptyList(), rows.mapNotNull { it.email }.distinct())
            matched.value = resp.matched
        }.onFailure {
            // A fixed text is used when the exception carries no message.
            error.value = it.message ?: "Sync failed"
            matched.value = emptyList()
            deviceCount.value = 0
        }
        // This runs after either outcome, so the syncing flag drops once the work ends.
        syncing.value = false
    }
}
