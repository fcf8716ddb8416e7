/*
 * Captures everything statusPrivacySheetReload needs as a no-argument callback: the coroutine
 * scope, the repositories, the preferences and the sheet's shared Compose states. Each invoke
 * forwards the same state objects. Whatever the reload writes into loading, the error messages,
 * friends or the two selection sets therefore reaches every composable that reads those states.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendPeerDto
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields are references, not snapshots. A reload triggered long after
 * construction still reads the current mode and selections.
 */
internal class StatusPrivacySheetReloadFriends(
    private val scope: CoroutineScope,
    private val social: SocialRepository,
    private val loadedOnce: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val softWarn: MutableState<String?>,
    private val loadError: MutableState<String?>,
    private val error: MutableState<String?>,
    private val auth: AuthRepository,
    private val prefs: SettingsPrefs,
    private val mode: MutableState<String>,
    private val exceptSelected: MutableState<Set<Long>>,
    private val onlySelected: MutableState<Set<Long>>,
    private val lastFailKind: MutableState<String?>,
    private val friends: MutableState<List<FriendPeerDto>>,
) : () -> Unit {
    override fun invoke() {
        // Nothing in this class stops two invokes from overlapping. Each call simply forwards to
        // the reload again.
        statusPrivacySheetReload(
            scope = scope,
            social = social,
            loadedOnce = loadedOnce,
            loading = loading,
            softWarn = softWarn,
            loadError = loadError,
            error = error,
            auth = auth,
            prefs = prefs,
            mode = mode,
            exceptSelected = exceptSelected,
            onlySelected = onlySelected,
            lastFailKind = lastFailKind,
            friends = friends,
        )
    }
}
