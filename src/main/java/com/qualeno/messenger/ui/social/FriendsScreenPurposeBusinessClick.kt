/*
 * Toggles the purpose filter: "business" becomes null, and any other value, null included, becomes
 * "business".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun FriendsScreenPurposeBusinessClick(filterPurpose: MutableState<String?>) {
    filterPurpose.value = if (filterPurpose.value == "business") null else "business"
}
