/*
 * Draws one friend-suggestion tile inside a lazy list: a 56dp circular avatar, or a letter
 * placeholder when no avatar URL is usable, then the display name, a reason line and a Connect
 * button. Both the whole tile and the button get their click handler from connectClick, which is
 * called with the same user and the same screen-wide MutableState holders. The composable only
 * reads the user; it passes the shared state through to connectClick and writes none of it itself.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

/**
 * As an extension on LazyItemScope it can only be called from a lazy list's item block, and index
 * must lie in 0 until items.size.
 */
@Composable
internal fun LazyItemScope.FriendSuggestionItem(
    items: List<PublicUserDto>,
    index: Int,
    coroutineScope: CoroutineScope,
    social: SocialRepository,
    onOpenChat: (String, String, String) -> Unit,
    error: MutableState<String?>,
    info: MutableState<String?>,
    requestQuota: MutableState<RedisFeatureQuotaDto?>,
    premiumPass: MutableState<PremiumPassDto?>,
    quote: MutableState<FriendsPremiumQuoteDto?>,
    selectedDuration: MutableState<PassDurationKey>,
    showPaywall: MutableState<Boolean>,
    browseUsers: MutableState<List<PublicUserDto>>,
    suggestions: MutableState<List<PublicUserDto>>,
    identityHits: MutableState<List<PublicUserDto>>,
    rows: MutableState<List<FriendRequestDto>>,
    loading: MutableState<Boolean>,
    browseLoading: MutableState<Boolean>,
    query: MutableState<String>,
    browsePage: MutableState<Int>,
    browseHasMore: MutableState<Boolean>,
    browseTotal: MutableState<Int?>,
    filterGender: MutableState<String?>,
    filterLookingFor: MutableState<String?>,
    filterPurpose: MutableState<String?>,
    filterSameCity: MutableState<Boolean>,
) {
    // An index outside the list throws IndexOutOfBoundsException here, before anything is drawn.
    val user = items[index]
    // The fallback chain picks the first non-null value: with name null and nickname "kai" the
    // label is "kai", and with both null it is "User".
    val label = user.name ?: user.nickname ?: "User"
    // connectClick is evaluated during composition, so it runs again on every recomposition to
    // build a fresh handler for the tile.
    Column(
        modifier = Modifier
            .padding(end = 4.dp)
            .clickable(
                onClick = connectClick(
                    user = user,
                    coroutineScope = coroutineScope,
                    social = social,
                    onOpenChat = onOpenChat,
                    error = error,
                    info = info,
                    requestQuota = requestQuota,
                    premiumPass = premiumPass,
                    quote = quote,
                    selectedDuration = selectedDuration,
                    showPaywall = showPaywall,
                    browseUsers = browseUsers,
                    suggestions = suggestions,
                    identityHits = identityHits,
                    rows = rows,
                    loading = loading,
                    browseLoading = browseLoading,
                    query = query,
                    browsePage = browsePage,
                    browseHasMore = browseHasMore,
                    browseTotal = browseTotal,
                    filterGender = filterGender,
                    filterLookingFor = filterLookingFor,
                    filterPurpose = filterPurpose,
                    filterSameCity = filterSameCity,
                ),
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The resolved URL is tested for null or blank, so either result falls through to the
        // letter placeholder instead of an empty image.
        val avatar = MediaUrlHelper.absolute(user.avatarUrl)
        if (!avatar.isNullOrBlank()) {
            // contentDescription is null because the name text below already labels the tile; the
            // surfaceVariant background shows inside the circle until the image paints, and Crop
            // fills the circle without distortion.
            AsyncImage(
                model = avatar,
                contentDescription = null,
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The placeholder keeps the same 56dp circle so tiles stay aligned whether or not an
            // avatar loads.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the first character of the label, upper-cased: "kai" gives "K", and an
                // empty label gives an empty string instead of throwing.
                Text(label.take(1).uppercase(), style = MaterialTheme.typography.titleMedium)
            }
        }
        // maxLines = 1 keeps long names from making one tile taller than its neighbours in the
        // row.
        Text(
            label,
            modifier = Modifier.padding(top = 4.dp),
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
        // A missing reason falls back to "Suggested" so every tile has the same two text lines.
        Text(
            user.reason ?: "Suggested",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        // The button builds its own handler from identical arguments; as a nested clickable it
        // takes taps on itself, while taps elsewhere on the tile go to the Column's handler.
        TextButton(
            onClick = connectClick(
                user = user,
                coroutineScope = coroutineScope,
                social = social,
                onOpenChat = onOpenChat,
                error = error,
                info = info,
                requestQuota = requestQuota,
                premiumPass = premiumPass,
                quote = quote,
                selectedDuration = selectedDuration,
                showPaywall = showPaywall,
                browseUsers = browseUsers,
                suggestions = suggestions,
                identityHits = identityHits,
                rows = rows,
                loading = loading,
                browseLoading = browseLoading,
                query = query,
                browsePage = browsePage,
                browseHasMore = browseHasMore,
                browseTotal = browseTotal,
                filterGender = filterGender,
                filterLookingFor = filterLookingFor,
                filterPurpose = filterPurpose,
                filterSameCity = filterSameCity,
            ),
        ) {
            // The label is a fixed string, so the button reads the same for every suggested user.
            Text("Connect")
        }
    }
}
