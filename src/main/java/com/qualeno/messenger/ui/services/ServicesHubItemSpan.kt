/*
 * Adapts an item-based grid span function to the index-based form that lazy grid span callbacks
 * take, by looking up items[i] and passing the same scope through.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.jvm.internal.Lambda

public class ServicesHubItemSpan(private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>, private val items: List<Any?>) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span.invoke(scope, items[i])
}
