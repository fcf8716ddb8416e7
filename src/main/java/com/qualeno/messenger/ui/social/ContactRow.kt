package com.qualeno.messenger.ui.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.MatchedContactDto

/**
 * One matched contact of ContactsScreen: tapping the row opens the chat; the trailing button is
 * Message for a friend, a disabled Pending while a request is out, else Add when the contact can
 * be added.
 */
@Composable
internal fun ContactRow(
    contact: MatchedContactDto,
    pending: Boolean,
    canAdd: Boolean,
    onOpen: () -> Unit,
    onAdd: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = contact.id != null, onClick = onOpen)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                (contact.name?.takeIf { it.isNotEmpty() } ?: "?").first().uppercaseChar().toString(),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(contact.name ?: "User", fontWeight = FontWeight.Medium)
            Text(
                contact.username?.let { "@$it" } ?: contact.nickname ?: "On QualeNo",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        when {
            contact.friendshipStatus == "accepted" -> TextButton(onClick = onOpen) { Text("Message") }
            pending || contact.friendshipStatus == "pending" -> TextButton(onClick = {}, enabled = false) { Text("Pending") }
            canAdd -> TextButton(onClick = onAdd) { Text("Add") }
        }
    }
}
