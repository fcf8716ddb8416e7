/*
 * Opens the dialog's third tab, index 2, after clearing the error and info messages, then calls
 * refreshMine with the shared states. The reload flag is the negation of mineLoaded. While
 * mineLoaded is false, each visit passes reload = true. Once it has become true, later visits pass
 * false.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope

internal class ShowMineTab(
    private val tab: MutableState<Int>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
    private val mineLoaded: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val lastRetry: MutableState<String?>,
    private val busyPhase: MutableState<CallLinksHonesty.Phase>,
    private val calls: CallRepository,
    private val myLinks: MutableState<List<CallLinkDto>>,
    private val busy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        tab.setTab(2)
        error.setError(null)
        info.setInfo(null)
        // Worked case: with mineLoaded false, reload is true. Once mineLoaded is true, opening the
        // tab again gives reload = false. The messages are cleared before this call, so anything
        // refreshMine writes to error or info is not wiped here.
        refreshMine(
            scope = scope,
            lastRetry = lastRetry,
            busyPhase = busyPhase,
            calls = calls,
            myLinks = myLinks,
            mineLoaded = mineLoaded,
            tab = tab,
            error = error,
            busy = busy,
            reload = !mineLoaded.readMineLoaded(),
        )
    }
}

private fun MutableState<Int>.setTab(value: Int) { this.value = value }

private fun MutableState<String?>.setError(value: String?) { this.value = value }

private fun MutableState<String?>.setInfo(value: String?) { this.value = value }

private fun MutableState<Boolean>.readMineLoaded(): Boolean = this.value
