/*
 * Toggles the purpose filter: "marriage" becomes null, and any other value, null included, becomes
 * "marriage".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun FriendsScreenPurposeMarriageClick(filterPurpose: MutableState<String?>) {
    filterPurpose.value = if (filterPurpose.value == "marriage") null else "marriage"
}
