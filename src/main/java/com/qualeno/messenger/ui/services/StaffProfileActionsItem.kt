/*
 * Lays out the staff profile's buttons in a fixed top-to-bottom order: an optional maps link,
 * message, a side-by-side call and video call pair, then storefront. The maps link is opened by
 * the composable itself; each other button only forwards its click to a callback supplied at
 * construction.
 */
package com.qualeno.messenger.ui.services

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BusinessDto

/** Action buttons of the staff profile: maps, message, call, video call and storefront. */
class StaffProfileActionsItem(
    private val staff: BusinessDto,
    private val onMessage: () -> Unit,
    private val onOpenStorefront: () -> Unit,
    private val onCall: () -> Unit,
    private val onVideoCall: () -> Unit,
) {
    /**
     * Declared on LazyItemScope, so it can only be called from inside a lazy list item.
     */
    @Composable
    fun LazyItemScope.Content() {
        // A null maps entry, a null URL or a blank URL all hide the maps button entirely.
        val mapsUrl = staff.maps?.url?.takeIf { it.isNotBlank() }
        if (mapsUrl != null) {
            val ctxMaps = LocalContext.current
            OutlinedButton(
                onClick = {
                    ctxMaps.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl)).apply {
                            // Lets the activity start even when the context is not an activity
                            // context.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        },
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                content = { StaffProfileMapsLabel(staff) },
            )
        }

        OutlinedButton(
            onClick = onMessage,
            modifier = Modifier.fillMaxWidth(),
            content = { messageButtonLabel() },
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both call buttons are disabled, not hidden, when there is no owner user id;
            // weight(1f) gives each button half the row.
            OutlinedButton(
                onClick = onCall,
                enabled = staff.ownerUserId != null,
                modifier = Modifier.weight(1f),
                content = { callButtonLabel() },
            )
            OutlinedButton(
                onClick = onVideoCall,
                enabled = staff.ownerUserId != null,
                modifier = Modifier.weight(1f),
                content = { videoButtonLabel() },
            )
        }

        OutlinedButton(
            onClick = onOpenStorefront,
            modifier = Modifier.fillMaxWidth(),
            content = { storefrontButtonLabel() },
        )
    }
}
