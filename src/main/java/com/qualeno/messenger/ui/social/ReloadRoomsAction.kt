/*
 * Packs the sixteen values that PublicRoomsScreen_reload takes into a no-argument callback, so a
 * button can start a reload. Each call passes the same state holders, so repeated presses act on
 * one shared set of states.
 */
package com.qualeno.messenger.ui.social

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.data.api.RoomsHubQuotaDto
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/**
 * firstPaintLogged is an AtomicBoolean, not a MutableState. It is shared by reference, and
 * changing it does not trigger recomposition.
 */
internal class ReloadRoomsAction(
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
) : Function0<Unit> {
    override fun invoke() {
        // force is always true here, so every invoke requests a forced reload whoever calls it.
        // The other sixteen arguments go by position and must follow the constructor's order.
        PublicRoomsScreen_reload(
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
            force = true,
        )
    }
}
