/*
 * Holds the privacy sheet's repositories, coroutine scope and shared state holders, and on each
 * call passes them unchanged to statusPrivacySheetReload. Bundling them in one object lets the
 * reload be passed around as a plain () -> Unit. Any loading, error or friend-list updates happen
 * through the same MutableState instances given here.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendPeerDto

import kotlinx.coroutines.CoroutineScope

private class ReloadContacts(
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
    /**
     * The arguments are positional and must follow statusPrivacySheetReload's parameter order.
     * Several neighbours share a type (the String? states, the two Set<Long> states), so a swap
     * would still compile.
     */
    override fun invoke() =
        statusPrivacySheetReload(
            scope,
            social,
            loadedOnce,
            loading,
            softWarn,
            loadError,
            error,
            auth,
            prefs,
            mode,
            exceptSelected,
            onlySelected,
            lastFailKind,
            friends,
        )
}
