package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlinx.coroutines.CoroutineScope

// Refresh button (spinner while loading, disabled meanwhile) followed by a link to contacts.
internal fun FriendsScreenTopBarActions(
    onOpenContacts: () -> Unit,
    scope: CoroutineScope,
    social: SocialRepository,
    rows: MutableState<List<FriendshipDto>>,
    loading: MutableState<Boolean>,
    requestQuota: MutableState<FriendRequestQuotaDto?>,
    error: MutableState<String?>,
    info: MutableState<String?>,
    suggestions: MutableState<List<PublicUserDto>>,
    browseLoading: MutableState<Boolean>,
    query: MutableState<String>,
    browseUsers: MutableState<List<PublicUserDto>>,
    browsePage: MutableState<Int>,
    browseHasMore: MutableState<Boolean>,
    browseTotal: MutableState<Int>,
    filterGender: MutableState<String?>,
    filterLookingFor: MutableState<String?>,
    filterPurpose: MutableState<String?>,
    filterSameCity: MutableState<Boolean>,
): @Composable (RowScope.() -> Unit) =
    {
        IconButton(
            onClick = FriendsScreenRefreshAction(
                scope, social, rows, loading, requestQuota, error, info, suggestions,
                browseLoading, query, browseUsers, browsePage, browseHasMore, browseTotal, filterGender,
                filterLookingFor, filterPurpose, filterSameCity,
            ),
            enabled = !loading.value,
            content = RefreshIconContent(loading),
        )
        TextButton(onClick = onOpenContacts) { Text("Contacts") }
    }
