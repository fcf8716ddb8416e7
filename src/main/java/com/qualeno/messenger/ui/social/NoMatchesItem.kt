/*
 * Renders the empty-state entry of a lazy list: a muted hint and an "Invite a friend" text button
 * stacked in a padded column. A click passes the context and the three shared state holders
 * straight to inviteShare, and this class reads none of them itself.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The LazyItemScope argument p1 is unused, so the item lays out as a plain Column.
 */
private class NoMatchesItem(
    private val context: Context,
    private val needsUsernameInvite: MutableState<Boolean>,
    private val inviteMessage: MutableState<String?>,
    private val info: MutableState<String?>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // onSurfaceVariant keeps the hint visually secondary to the button below it.
        Text(
            "No matches yet. Sync your phone book or invite friends.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // An 8 dp gap separates the hint from the button.
        Spacer(Modifier.height(8.dp))
        TextButton(
            onClick = {
                inviteShare(
                    context = context,
                    needsUsernameInvite = needsUsernameInvite,
                    inviteMessage = inviteMessage,
                    info = info,
                )
            },
        ) {
            Text("Invite a friend")
        }
    }
    }
}
