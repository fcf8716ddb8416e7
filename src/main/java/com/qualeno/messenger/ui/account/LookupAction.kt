/*
 * Checks the typed lookup text and, if it is long enough, fetches a profile in a coroutine,
 * writing the result or an error into shared Compose states; loading brackets the request.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.UsernameProfileDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LookupAction(
    private val scope: CoroutineScope,
    private val lookup: MutableState<String>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val info: MutableState<String?>,
    private val auth: AuthRepository,
    private val lookedUp: MutableState<UsernameProfileDto?>,
) : () -> Unit {
    override fun invoke() {
        // Trims before removing one leading @, so "  @ab " becomes "ab", while "@@bob" keeps one @
        // as "@bob".
        val handle = lookup.readLookup().trim().removePrefix("@")
        // Rejected input never touches loading or lookedUp; "ab" gets the 3-character message and
        // an empty handle gets the other one.
        if (handle.length < 3) {
            error.writeError(if (handle.isEmpty()) "Empty soft-fail — enter an @username to find." else "Username lookup needs at least 3 characters.")
            return
        }
        loading.writeLoading(true)
        error.writeError(null)
        info.writeInfo(null)
        scope.launch {
            runCatching { auth.profileByUsername(handle) }
                .onSuccess { response ->
                    lookedUp.writeLookedUp(response.profile)
                    // A null profile still overwrites lookedUp and sets the not-found error.
                    if (response.profile == null) error.writeError("User not found")
                }
                .onFailure { e -> error.writeError(friendlyUsernameError(e.message)) }
            // Runs after both the success and failure branches, since runCatching absorbs the
            // exception.
            loading.writeLoading(false)
        }
    }
}

private fun MutableState<String>.readLookup(): String = this.value

private fun MutableState<String?>.writeError(value: String?) { this.value = value }

private fun MutableState<Boolean>.writeLoading(value: Boolean) { this.value = value }

private fun MutableState<String?>.writeInfo(value: String?) { this.value = value }

private fun MutableState<UsernameProfileDto?>.writeLookedUp(value: UsernameProfileDto?) { this.value = value }
