/*
 * Key function that uses a category's slug as its lazy-list key.
 */
package com.qualeno.messenger.ui.tvbox

import kotlin.jvm.internal.Lambda

internal object TvCategorySlug : Lambda<Any>(1), Function1<TvCategory, Any> {
    override fun invoke(it: TvCategory): Any = it.slug
}
