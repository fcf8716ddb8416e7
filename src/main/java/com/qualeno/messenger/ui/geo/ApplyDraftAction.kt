/*
 * Click handler that rejects a draft with no city by passing a message to setError, and otherwise
 * passes the normalized draft to onApply.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.ui.auth.setError

internal class ApplyDraftAction(
    private val onApply: (GeoLadderPath) -> Unit,
    private val draft: MutableState<GeoLadderPath>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        val d = readDraft(draft)
        // A null city and a whitespace-only city both count as missing.
        if (d.city.isNullOrBlank()) setError(error, "Pick a city (or Near me)")
        else onApply(readDraft(draft).normalized())
    }
}
