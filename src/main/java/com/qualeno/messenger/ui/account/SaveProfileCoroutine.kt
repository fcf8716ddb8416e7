/*
 * Runs the server side of a profile save by sending the trimmed about and link text to the
 * repository. On success the fields and the loadedAbout/loadedLink baselines take the values the
 * server returned, and a summary goes into info. On failure a friendly message goes into error,
 * and the lowercased exception text is matched to decide which field errors to set. In both cases
 * the loading flag is cleared last.
 */
package com.qualeno.messenger.ui.account

import com.qualeno.messenger.ui.auth.setLoading
import com.qualeno.messenger.ui.auth.setInfo
import com.qualeno.messenger.ui.auth.setError
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.CoroutineScope

internal class SaveProfileCoroutine(
    private val repository: AuthRepository,
    private val about: MutableState<String>,
    private val link: MutableState<String>,
    private val loadedAbout: MutableState<String>,
    private val loadedLink: MutableState<String>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
    private val fieldErrorLink: MutableState<String?>,
    private val fieldErrorAbout: MutableState<String?>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // runCatching turns any throwable from updateAbout into a failure result, so the loading
        // reset at the end still runs.
        val result = runCatching {
            // Text that is blank or only whitespace is sent as null, because ifBlank maps the
            // trimmed result to null.
            val updated = repository.updateAbout(
                about = readAbout(about).trim().ifBlank { null },
                profileLink = readLink(link).trim().ifBlank { null },
            )
            updated
        }
        // The fields take the returned values, with null becoming empty text, so the screen shows
        // what was stored rather than what was typed.
        result.onSuccess { updated ->
            writeAbout(about, updated.about.orEmpty())
            writeLink(link, updated.profileLink.orEmpty())
            // The baselines are read back from the fields after those are written, so they equal
            // the server values that were just stored.
            writeLoadedAbout(loadedAbout, readAbout(about))
            writeLoadedLink(loadedLink, readLink(link))
            setInfo(
                info,
                buildString {
                    append("Saved · soft-fail empty/busy/error OK on next edit")
                    // As a worked case, about "hi" with no link adds " · 2/140 about". When both
                    // are blank, only the cleared suffix is added.
                    if (readAbout(about).isBlank() && readLink(link).isBlank()) {
                        append(" · about & website cleared")
                    } else {
                        if (readAbout(about).isNotBlank()) append(" · ${readAbout(about).length}/140 about")
                        if (readLink(link).isNotBlank()) append(" · website on")
                    }
                },
            )
        }
        // The error banner always gets the text from friendlyAboutError, and field errors are
        // added only when the message mentions them.
        result.onFailure { e ->
            setError(error, friendlyAboutError(e.message))
            // Map server error text onto the matching field.
            val msg = e.message.orEmpty().lowercase()
            // The link field is flagged by any message that contains http, profile_link or
            // website, and "https" also matches http.
            if (msg.contains("http") || msg.contains("profile_link") || msg.contains("website")) {
                setFieldErrorLink(fieldErrorLink, "Soft-fail error — enter a valid http(s) website, or leave blank.")
            }
            // The about field is flagged only when both "about" and "140" appear, so "About
            // exceeds 140" matches after lowercasing.
            if (msg.contains("about") && msg.contains("140")) {
                setFieldErrorAbout(fieldErrorAbout, "Soft-fail error — about must be 140 characters or fewer.")
            }
        }
        // This runs after both branches, so the busy state ends whether the save succeeded or
        // failed.
        setLoading(loading, false)
    }

}

private fun readAbout(about: MutableState<String>): String = about.value

private fun readLink(link: MutableState<String>): String = link.value

private fun writeAbout(about: MutableState<String>, value: String) { about.value = value }

private fun writeLink(link: MutableState<String>, value: String) { link.value = value }

private fun writeLoadedAbout(loadedAbout: MutableState<String>, value: String) { loadedAbout.value = value }

private fun writeLoadedLink(loadedLink: MutableState<String>, value: String) { loadedLink.value = value }

private fun setFieldErrorLink(fieldErrorLink: MutableState<String?>, value: String?) { fieldErrorLink.value = value }

private fun setFieldErrorAbout(fieldErrorAbout: MutableState<String?>, value: String?) { fieldErrorAbout.value = value }
