/*
 * For each status uuid passed in, launches a ViewStatusCoroutine in the given scope and returns
 * without waiting for it or reporting any result.
 */
package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.StatusRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ViewStatusHandler(
    private val scope: CoroutineScope,
    private val statuses: StatusRepository,
) : (String) -> Unit {
    override fun invoke(uuid: String) {
        scope.launch {
            ViewStatusCoroutine(statuses, uuid).invoke()
        }
    }
}
