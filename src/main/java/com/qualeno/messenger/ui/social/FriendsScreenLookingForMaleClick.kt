/*
 * Toggles the shared filter: "male" becomes null, and any other value, null included, becomes
 * "male".
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal fun FriendsScreenLookingForMaleClick(filterLookingFor: MutableState<String?>) {
    filterLookingFor.value = if (filterLookingFor.value == "male") null else "male"
}
