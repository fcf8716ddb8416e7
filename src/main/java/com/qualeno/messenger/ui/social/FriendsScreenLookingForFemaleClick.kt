/*
 * Toggles the shared filter: "female" becomes null, and any other value, null included, becomes
 * "female".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun FriendsScreenLookingForFemaleClick(filterLookingFor: MutableState<String?>) {
    filterLookingFor.value = if (filterLookingFor.value == "female") null else "female"
}
