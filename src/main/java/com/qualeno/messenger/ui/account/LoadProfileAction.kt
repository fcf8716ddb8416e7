/*
 * Wraps a call to loadProfile as a no-argument callback. It holds the coroutine scope, the
 * repository and the screen's shared state holders, so a UI element can start a profile load
 * without having to know about any of them.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope

internal class LoadProfileAction(
    private val scope: CoroutineScope,
    private val loadingProfile: MutableState<Boolean>,
    private val loadFailed: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val auth: AuthRepository,
    private val about: MutableState<String>,
    private val link: MutableState<String>,
    private val loadedAbout: MutableState<String>,
    private val loadedLink: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Every argument is passed by name, so each holder reaches the matching parameter no
        // matter how the constructor fields are ordered.
        loadProfile(
            scope = scope,
            loadingProfileSetter = loadingProfile,
            loadFailedSetter = loadFailed,
            errorSetter = error,
            auth = auth,
            aboutSetter = about,
            linkSetter = link,
            loadedAboutSetter = loadedAbout,
            loadedLinkSetter = loadedLink,
        )
    }

}
