/*
 * Area row used inside the picker's lazy list; it shares the draft state with the other sheet rows
 * and passes the merged path to onApply right after writing it.
 */
package com.qualeno.messenger.ui.geo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.GeoAreaDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.ladderLabel

/** Строка города внутри страны: по нажатию записывает город в [draft] и сразу применяет выбор; пустые подписи не показываются. */
@Composable
internal fun LazyItemScope.GeoLadderPickerSheetAreaItem(
    a: GeoAreaDto,
    draft: MutableState<GeoLadderPath>,
    onApply: (GeoLadderPath) -> Unit,
) {
    val s = a.ladderLabel()
    // A blank label returns before Text is called, so neither a row nor a click target appears.
    if (s.isBlank()) {
        return
    }

    Text(
        text = s,
        modifier =
        Modifier
            .fillMaxWidth()
            .clickable(
                onClick = {
                    val p = draft.value
                    val merged = p.copy(area = s).normalized()
                    draft.value = merged
                    onApply(draft.value)
                },
            )
            .padding(vertical = 10.dp, horizontal = 4.dp),
        fontWeight =
        if (s.equals(draft.value.area, ignoreCase = true)) {
            FontWeight.Bold
        } else {
            FontWeight.Normal
        },
    )
}
