/*
 * Wraps one export format and the shared message states into a plain () -> Unit callback that
 * calls export when invoked.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.api.MessengerApi

private class ExportAction(
    private val fmt: String,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val api: MessengerApi,
    private val infoState: androidx.compose.runtime.MutableState<String?>,
    private val exportInfoState: androidx.compose.runtime.MutableState<String?>,
    private val errorState: androidx.compose.runtime.MutableState<String?>,
) : Function0<Unit> {
    /**
     * fmt moves from first to last when forwarded, and three states share the type
     * MutableState<String?>, so a swapped argument would still compile.
     */
    override fun invoke() { export(scope, api, infoState, exportInfoState, errorState, fmt) }
}
