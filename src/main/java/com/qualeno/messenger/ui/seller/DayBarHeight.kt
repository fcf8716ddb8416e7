/*
 * Returns a bar-height lambda: a day with zero or null orders gets 0.02, and any other day gets
 * bar raised to at least 0.05, so 0.01 becomes 0.05.
 */
package com.qualeno.messenger.ui.seller

import com.qualeno.messenger.data.api.ShopInsightsDayDto

internal fun dayBarHeight(
    day: ShopInsightsDayDto,
    bar: Float,
): () -> Float =
    {
    if ((day.orders ?: 0) == 0) 0.02f else bar.coerceAtLeast(0.05f)
}
