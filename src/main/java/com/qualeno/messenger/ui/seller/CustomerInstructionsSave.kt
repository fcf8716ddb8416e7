/*
 * Saves the customer instructions to the business record in a coroutine and reports the outcome
 * through two shared message states. The instruction state is read only when the coroutine runs,
 * so the latest edited text is sent rather than the value present when this object was created.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CustomerInstructionsSave(
    private val scope: CoroutineScope,
    private val commerce: CommerceRepository,
    private val customerInstructions: MutableState<String>,
    private val info: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            try {
                commerce.updateBusiness(customerInstructions = readCustomerInstructions(customerInstructions))
                // Both messages are written only after updateBusiness returns, and a successful
                // save also clears any earlier error.
                writeInfo(info, "Instructions saved")
                writeError(error, null)
            } catch (e: Throwable) {
                // Any throwable ends up here and leaves the info state unchanged, so an earlier
                // success message can stay alongside the new error.
                writeError(error, ApiError.message(e))
            }
        }
    }
}

private fun <T> readCustomerInstructions(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> writeError(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

private fun <T> writeInfo(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
