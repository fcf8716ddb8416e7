/*
 * Returns a callback that hands the days state and d to setDays when it is invoked.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableIntState

internal fun daySelectAction(
    days: MutableIntState,
    d: Int,
): () -> Unit = { setDays(days, d) }
