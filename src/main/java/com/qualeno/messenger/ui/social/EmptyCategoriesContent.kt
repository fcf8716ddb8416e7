/*
 * Shows an empty state when no room categories are present, with a Retry button that reloads the
 * public rooms screen. The composable reads none of its parameters itself; it only forwards them
 * all to PublicRoomsScreen_reload when Retry is tapped.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import com.qualeno.messenger.ui.theme.GlColors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/**
 * The reload receives the same MutableState objects the screen holds, so any value it assigns
 * shows up wherever those states are read.
 */
@Composable
private fun EmptyCategoriesContent(
    social: SocialRepository,
    scope: CoroutineScope,
    honestyDismissed: MutableState<Boolean>,
    categories: MutableState<List<RoomCategoryDto>>,
    usingFallbackCategories: MutableState<Boolean>,
    showingSaved: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    firstPaintLogged: AtomicBoolean,
    favorites: MutableState<List<PublicRoomDto>>,
    hubQuota: MutableState<RoomsHubQuotaDto?>,
    isPremium: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    error: MutableState<String?>,
    context: Context,
    roomsUnreadTotal: MutableState<Int>,
    premiumPass: MutableState<PublicRoomDto?>,
) {
    // 16dp padding on every side, full width, and each child centered horizontally, stacked top to
    // bottom.
    Column(Modifier.padding(16.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("No categories yet", fontWeight = FontWeight.SemiBold)
        // Secondary hint text, styled smaller and in the variant color so it reads below the
        // title.
        Text("Server may still be syncing rooms. Tap Retry.", color = GlColors.OnSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // Arguments follow this composable's parameter order, then a literal false. Several
        // parameters share the type MutableState<Boolean>, so swapping two of them would still
        // compile but pass the wrong state.
        TextButton(onClick = { PublicRoomsScreen_reload(social, scope, honestyDismissed, categories, usingFallbackCategories, showingSaved, loading, firstPaintLogged, favorites, hubQuota, isPremium, refreshing, error, context, roomsUnreadTotal, premiumPass, false) }) { Text("Retry") }
    }
}
