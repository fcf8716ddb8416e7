/*
 * Saves the edited community name and description. When invoked, it sets the busy state, sends the
 * update from a coroutine in the given scope, and then stores either the returned community or an
 * error message. After either outcome it clears the busy state again.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CommunityDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveCommunityAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val uuid: String,
    private val name: MutableState<String>,
    private val description: MutableState<String>,
    private val community: MutableState<CommunityDto?>,
    private val error: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // Busy is set before launching, so it is already true by the time invoke returns.
        setBusy(busy, true)
        scope.launch {
            runCatching {
                // The name and description values are read when the coroutine runs, not when
                // invoke is called. A blank description is sent as null, while the name is sent as
                // it stands, even if blank.
                features.updateCommunity(
                    uuid,
                    name.value,
                    description.value.ifBlank { null },
                )
            }.onSuccess {
                setCommunity(community, it)
                setError(error, null)
            }.onFailure {
                // Any exception thrown by updateCommunity ends up here and is turned into the
                // stored text by ApiError.message.
                setError(error, ApiError.message(it))
            }
            // This runs after both success and failure, so busy always returns to false once the
            // update call has finished.
            setBusy(busy, false)
        }
    }
}
