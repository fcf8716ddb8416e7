/*
 * Shows the contact picker's empty-state block: a status message and, only when a SocialRepository
 * is present, a sync button. The button passes every shared MutableState it received (syncing
 * flag, error text, device count, matched contacts, invite message, username-invite flag and
 * showWhy) unchanged to ensurePermissionAndSync. This composable only reads social and never
 * writes any of those states itself.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import com.qualeno.messenger.ui.theme.GlColors

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.SyncContactsItem(
    social: SocialRepository?,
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
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // A null social means social features are unavailable, so the text asks the user to sign
        // in instead of suggesting a sync.
        val status = if (social == null) {
            "Sign in with social features to match contacts."
        } else {
            "No matches yet. Sync phone contacts or add a new contact."
        }
        Text(status, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        if (social != null) {
            Spacer(Modifier.height(8.dp))
            // The click handler only calls ensurePermissionAndSync with the given scope and
            // context, forwarding the non-null social along with all the state holders.
            TextButton(onClick = {
                ensurePermissionAndSync(
                    social = social,
                    context = context,
                    scope = scope,
                    syncing = syncing,
                    error = error,
                    deviceCount = deviceCount,
                    matched = matched,
                    inviteMessage = inviteMessage,
                    needsUsernameInvite = needsUsernameInvite,
                    showWhy = showWhy,
                )
            }) {
                // The button's content is only this icon, with no label text, and its null
                // contentDescription gives it no spoken label.
                Icon(Icons.Filled.Sync, contentDescription = null, modifier = Modifier.size(16.dp), tint = GlColors.Primary)
            }
        }
    }
}
