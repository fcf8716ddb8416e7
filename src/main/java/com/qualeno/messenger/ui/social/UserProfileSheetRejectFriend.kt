/*
 * Rejects the current friendship from the profile sheet by calling respondFriend with "rejected"
 * in a coroutine. The outcome is reported only through the onDismiss callback and the shared error
 * state.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UserProfileSheetRejectFriend(
    private val scope: CoroutineScope,
    private val friendshipId: MutableState<Long?>,
    private val social: SocialRepository,
    private val onDismiss: () -> Unit,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val id = friendshipId.value ?: return
        scope.launch {
            // The sheet closes only on success. A failure leaves it open and shows the sheet
            // error; cancellation is rethrown.
            runCatching { social.respondFriend(id, "rejected") }
                .onSuccess { onDismiss() }
                .onFailure {
                    // runCatching also catches CancellationException, so it is rethrown here;
                    // otherwise a cancelled coroutine would show as a sheet error.
                    if (it is CancellationException) throw it
                    setSheetError(error, it)
                }
        }
    }
}

private fun setSheetError(error: MutableState<String?>, t: Throwable) {
    error.value = ApiError.message(t)
}
