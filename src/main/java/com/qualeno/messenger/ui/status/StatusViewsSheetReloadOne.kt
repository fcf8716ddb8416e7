/*
 * A callable with no arguments that forwards its eight captured values, in declaration order, to
 * reloadViewers on each invocation.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusViewerDto
import kotlinx.coroutines.CoroutineScope

/**
 * Every field is fixed at construction, so repeated calls reuse the same flag, scope, states,
 * fetch function and statusUuid.
 */
internal class StatusViewsSheetReloadOne(private val hasList: Boolean, private val scope: CoroutineScope, private val loading: MutableState<Boolean>, private val softWarn: MutableState<String?>, private val error: MutableState<String?>, private val fetchViewers: suspend (String) -> List<StatusViewerDto>, private val statusUuid: String, private val viewers: MutableState<List<StatusViewerDto>>) : Function0<Unit> {
    override fun invoke() {
        reloadViewers(this.hasList, this.scope, this.loading, this.softWarn, this.error, this.fetchViewers, this.statusUuid, this.viewers)
    }
}
