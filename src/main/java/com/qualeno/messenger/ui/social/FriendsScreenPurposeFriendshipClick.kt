/*
 * Toggles the purpose filter: "friendship" becomes null, and any other value, null included,
 * becomes "friendship".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun FriendsScreenPurposeFriendshipClick(filterPurpose: MutableState<String?>) {
    filterPurpose.value = if (filterPurpose.value == "friendship") null else "friendship"
}
