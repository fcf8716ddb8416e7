/*
 * Composable row content for the marketplace button: a 20dp storefront icon, an 8dp gap, and a
 * label that adds the profile's active catalog count when it is positive.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.RoomUserProfileDto

@Composable
internal fun RowScope.UserProfileMarketplaceLabel(profile: MutableState<RoomUserProfileDto?>) {
	Icon(Icons.Default.Storefront, null, Modifier.size(20.dp))
	Spacer(Modifier.width(8.dp))
	Text(
		buildString {
			append("View marketplace")
			// For activeCatalogsCount 3 the label is "View marketplace · 3". For 0, for null, or
			// when the profile is null, it stays "View marketplace".
			profile.value?.activeCatalogsCount?.takeIf { it > 0 }?.let {
				append(" · $it")
			}
		},
	)
}
