/*
 * Renders a short message followed by a row with Retry and Dismiss buttons. The class holds every
 * state a reload needs. Retry builds a ReloadRoomsAction from all of them, and Dismiss builds a
 * DismissHonestyAction on honestyDismissed alone. Both actions write to the same state objects the
 * caller passed in, so their effects reach any other composable reading those states.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import com.qualeno.messenger.ui.theme.GlColors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

internal class PublicRoomsMessage(
    private val soft: Boolean,
    private val msg: String,
    private val social: SocialRepository,
    private val scope: CoroutineScope,
    private val honestyDismissed: MutableState<Boolean>,
    private val categories: MutableState<List<RoomCategoryDto>>,
    private val usingFallbackCategories: MutableState<Boolean>,
    private val showingSaved: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val firstPaintLogged: AtomicBoolean,
    private val favorites: MutableState<List<PublicRoomDto>>,
    private val hubQuota: MutableState<RoomsHubQuotaDto?>,
    private val isPremium: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val context: Context,
    private val roomsUnreadTotal: MutableState<Int>,
    private val premiumPass: MutableState<PublicRoomDto?>,
) {
    /**
     * Must run in a composable context because the body emits Compose UI and calls remember.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // When soft is true the text uses GlColors.Warning, and when it is false it uses
            // GlColors.Danger. Text longer than three lines is cut with an ellipsis.
            Text(
                msg,
                color = if (soft) GlColors.Warning else GlColors.Danger,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // This action is not remembered, so a new one is built on every recomposition. Its
                // arguments go by position and must follow the constructor's order, where several
                // MutableState<Boolean> values sit side by side.
                TextButton(
                    onClick = ReloadRoomsAction(
                        social,
                        scope,
                        honestyDismissed,
                        categories,
                        usingFallbackCategories,
                        showingSaved,
                        loading,
                        firstPaintLogged,
                        favorites,
                        hubQuota,
                        isPremium,
                        refreshing,
                        error,
                        context,
                        roomsUnreadTotal,
                        premiumPass,
                    ),
                ) { Text("Retry") }
                // remember without keys keeps the first DismissHonestyAction. It stays tied to the
                // honestyDismissed holder from the first composition, even if a later
                // recomposition passes a different one.
                TextButton(onClick = remember { DismissHonestyAction(honestyDismissed) }) { Text("Dismiss") }
            }
        }
    }
}
