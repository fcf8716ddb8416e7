/*
 * Fills a lazy list with one row per status viewer. The viewer list is read from state on each
 * invocation, and each row is labelled with a formatted view time.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusViewerDto

internal class StatusViewsSheetLazyColumnLambda(private val viewers: MutableState<List<StatusViewerDto>>, private val formatViewedAt: Function1<String?, String?>) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        val list = viewersList(this.viewers)
        // The key joins the user id and the view time with a hyphen, so id 7 viewed at "t" gives
        // "7-t". A null id prints as "null" and a null time as empty.
        val viewerKey = { it: StatusViewerDto -> "${
            it.user?.id
        }-${
            it.viewedAt ?: ""
        }" }
        val format = this.formatViewedAt
        lazyListScope.items(list.size, if (viewerKey != null) { it: Int -> viewerKey(list[it]) } else null, { _: Int -> null }) { index ->
            val viewer = list[index]
            val formatted = format(viewer.viewedAt)
            // When the formatter returns null, the row shows "Recently".
            StatusViewerRow(viewer, formatted ?: "Recently")
        }
    }
}

private fun viewersList(viewers: MutableState<List<StatusViewerDto>>): List<StatusViewerDto> = viewers.value
