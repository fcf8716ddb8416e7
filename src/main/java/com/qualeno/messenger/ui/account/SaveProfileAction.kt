/*
 * Starts a profile save in two stages. The fields are first checked on the client. Only when that
 * check passes does it mark the screen busy, clear old messages and launch SaveProfileCoroutine in
 * the given scope, and that coroutine writes its results back into the same state holders.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveProfileAction(
    private val scope: CoroutineScope,
    private val fieldErrorAbout: MutableState<String?>,
    private val fieldErrorLink: MutableState<String?>,
    private val about: MutableState<String>,
    private val link: MutableState<String>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val repository: AuthRepository,
    private val loadedAbout: MutableState<String>,
    private val loadedLink: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // When the check fails the method stops here with a general error. Loading stays untouched
        // and no coroutine is started.
        if (!validateClient(fieldErrorAbout, fieldErrorLink, about, link)) {
            setError(error, "Soft-fail error — fix the highlighted fields, then save.")
            return
        }
        // Loading is set before the launch so the button shows its busy label at once, and the
        // coroutine clears the flag when it finishes. Clearing error and info first means stale
        // text from an earlier attempt never sits next to the new result.
        setLoading(loading, true)
        setError(error, null)
        setInfo(info, null)
        scope.launch(
            block = SaveProfileCoroutine(
                repository = repository,
                about = about,
                link = link,
                loadedAbout = loadedAbout,
                loadedLink = loadedLink,
                info = info,
                error = error,
                fieldErrorLink = fieldErrorLink,
                fieldErrorAbout = fieldErrorAbout,
                loading = loading,
            ),
        )
    }

}
