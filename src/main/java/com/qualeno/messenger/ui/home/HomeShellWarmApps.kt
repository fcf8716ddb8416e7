package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.AppContainer
import kotlinx.coroutines.CoroutineScope

// Prefetches the apps data; each failure is ignored and warming always ends.
internal suspend fun CoroutineScope.homeShellWarmApps(
    container: AppContainer,
    appsWarming: MutableState<Boolean>,
) {
    // Each call is wrapped separately, so one failing fetch still lets the later ones run.
    runCatching { container.appsFlagsRepository.refresh() }
    runCatching { container.socialRepository.roomCategories() }
    runCatching { container.socialRepository.publicRooms() }
    writeAppsWarming(appsWarming, false)
}
