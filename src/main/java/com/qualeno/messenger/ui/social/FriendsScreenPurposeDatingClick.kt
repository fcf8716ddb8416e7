/*
 * Toggles the purpose filter: "dating" becomes null, and any other value, null included, becomes
 * "dating".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun FriendsScreenPurposeDatingClick(filterPurpose: MutableState<String?>) {
    filterPurpose.value = if (filterPurpose.value == "dating") null else "dating"
}
