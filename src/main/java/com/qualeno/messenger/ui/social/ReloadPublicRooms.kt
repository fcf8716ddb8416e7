/*
 * Bundles the public rooms screen's repository, scope, context and state holders into a
 * no-argument function object. Each call runs PublicRoomsScreen_reload with all of them. Because
 * the class implements () -> Unit, an instance can be passed wherever a plain callback is
 * expected, without a separate lambda capturing every state.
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

private class ReloadPublicRooms(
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
    ) : () -> Unit {
    override fun invoke() {
        // Every invocation passes force = true, so this object never requests a non-forced reload.
        PublicRoomsScreen_reload(
            repository = social,
            scope = scope,
            reloading = honestyDismissed,
            categories = categories,
            usingFallbackCategories = usingFallbackCategories,
            showingSaved = showingSaved,
            loading = loading,
            firstPaintLogged = firstPaintLogged,
            favorites = favorites,
            hubQuota = hubQuota,
            isPremium = isPremium,
            refreshing = refreshing,
            errorText = error,
            context = context,
            roomsUnreadTotal = roomsUnreadTotal,
            premiumPass = premiumPass,
            force = true,
        )
    }
}
