/*
 * Renders one row of a lazy list of matched contacts, with an avatar or initial, a name and
 * subtitle, and one action button chosen from the contact's friendship state. The class holds the
 * contact list, a coroutine scope, the repository and shared MutableState holders for loading,
 * error, info and pending ids. Its invoke is called once per list index from a lazy item scope.
 * Row taps and the Message button go to the chat helpers, and the Add button goes to
 * requestAction, which is given pendingIds, info and error to update.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.MatchedContactDto
import kotlinx.coroutines.CoroutineScope

/**
 * The state holders are shared with the caller, so writes made by the click helpers recompose
 * every row that reads them.
 */
private class ContactsItemContent(
    private val items: List<MatchedContactDto>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val onOpenChat: (Long, String, String?) -> Unit,
    private val error: MutableState<String?>,
    private val pendingIds: MutableState<Set<Long>>,
    private val info: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws IndexOutOfBoundsException.
        val dto = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = dto.id != null && !contactsLoading(loading)) {
                    contactClick(dto, scope, loading, social, onOpenChat, error)
                }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null or blank result from MediaUrlHelper.absolute falls back to the letter
            // placeholder below.
            val avatarUrl = MediaUrlHelper.absolute(dto.avatarUrl)
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                if (!avatarUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // A null or empty name becomes "?", and "anna" shows "A". A name of only
                    // spaces is not empty, so it shows a space.
                    Text(
                        (dto.name?.takeIf { it.isNotEmpty() } ?: "?").first().uppercaseChar().toString(),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    (dto.name ?: "User"),
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Only null skips to the next value, so an empty nickname shows empty text rather
                // than the visibility.
                Text(
                    dto.nickname ?: dto.visibility ?: "On QualeNo",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // A request counts as pending when the server says so or one was just sent from this screen
            val pendingAlready = dto.friendshipStatus == "pending" ||
                (dto.id?.let { pendingIdsOf(pendingIds).contains(it) } == true)
            // The branches are checked in order, so an accepted contact whose id is still in
            // pendingIds shows Message, not Pending.
            when {
                // The status is matched against exact lowercase strings. Any other value,
                // including null, falls through to the pending check or to Add.
                dto.friendshipStatus == "accepted" -> TextButton(
                    onClick = messageAction(dto, scope, loading, social, onOpenChat, error),
                ) {
                    Text(ContactsStrings.MESSAGE_BUTTON)
                }
                // The button is disabled, so pendingButtonAction does not run on taps.
                pendingAlready -> TextButton(
                    onClick = pendingButtonAction,
                    enabled = false,
                ) {
                    Text(ContactsStrings.PENDING_BUTTON)
                }
                else -> TextButton(
                    onClick = requestAction(dto, scope, social, pendingIds, info, error),
                ) {
                    Text(ContactsStrings.ADD_BUTTON)
                }
            }
        }
    }
}
