/*
 * Renders one country row whose tap selects that country and loads its areas. The tap updates the
 * shared draft path if the code changed, switches the level to Area, clears the query and error,
 * sets loading, then launches loadAreas on the given scope. When the load finishes, the result is
 * dropped if the draft now points to another country; otherwise cities and error are set from the
 * result and loading is cleared. The row is bold when its normalized code equals the draft's
 * country code.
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
import com.qualeno.messenger.data.api.GeoCountryDto
import com.qualeno.messenger.data.geo.GeoLadderLevel
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import com.qualeno.messenger.data.geo.ladderLabel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.GeoLadderPickerSheetCountryItem(
    dto: GeoCountryDto,
    draft: MutableState<GeoLadderPath>,
    level: MutableState<GeoLadderLevel>,
    query: MutableState<String>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    geo: GeoLadderRepository,
    cities: MutableState<List<GeoAreaDto>>,
) {
    // Trims and upper-cases the code, so " us " becomes "US"; a null code becomes the empty
    // string, which is then used both for comparison and for loading.
    val c = dto.code?.trim()?.uppercase().orEmpty()
    val label = dto.ladderLabel()
    Text(
        text = label,
        modifier =
        Modifier
            .fillMaxWidth()
            .clickable(
                onClick = {
                    val p = draft.value
                    if (p.countryCode != c) {
                        // Only a different country is written back and normalized, so tapping the
                        // current country leaves the draft untouched.
                        val cn = p.copy(countryCode = c)
                        draft.value = cn.normalized()
                    }

                    level.value = GeoLadderLevel.Area
                    query.value = ""
                    loading.value = true
                    error.value = null
                    scope.launch {
                        // runCatching also catches cancellation, so every outcome reaches
                        // onSuccess or onFailure and loading is cleared on both paths, unless
                        // another country was selected meanwhile and its own load owns the state.
                        val result = runCatching { geo.loadAreas(c) }
                        // Reads the draft when the load completes, because the user may have
                        // tapped another country while this load was running.
                        if (draft.value.countryCode != c) return@launch
                        result
                            .onSuccess {
                                val listA = it
                                // Counts the loaded areas; a count of zero means the country
                                // exists but has no areas yet, so cities becomes the empty list
                                // and the explanatory error is set.
                                var i = 0
                                for (element in listA) {
                                    i += 1
                                }

                                cities.value = listA
                                error.value =
                                    if (i == 0) {
                                        "Страна есть, города ещё не синхронизированы (cron и sync-areas)."
                                    } else {
                                        null
                                    }
                            }
                            .onFailure {
                                // A null or blank message falls back to the generic text.
                                val err = it.message?.trim().takeIf {
                                    !it.isNullOrEmpty()
                                }

                                error.value = err
                                    ?: "Не удалось загрузить список"
                            }
                        loading.value = false
                    }
                },
            )
            .padding(vertical = 10.dp, horizontal = 4.dp),
        fontWeight =
        if (c == draft.value.countryCode) {
            FontWeight.Bold
        } else {
            FontWeight.Normal
        },
    )
}
