/*
 * Button that applies the choice without an area: it clears the area from the draft path,
 * normalizes the result, writes it back into the shared draft and then passes that stored path to
 * onApply.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.geo.GeoLadderPath

@Composable
internal fun LazyItemScope.GeoLadderPickerSheetApplyButton(
    draft: MutableState<GeoLadderPath>,
    onApply: (GeoLadderPath) -> Unit,
) {
    TextButton(
        onClick = {
            val p = draft.value
            val next = p.copy(area = null).normalized()
            draft.value = next
            onApply(draft.value)
        },
    ) { Text("Применить город") }
}
