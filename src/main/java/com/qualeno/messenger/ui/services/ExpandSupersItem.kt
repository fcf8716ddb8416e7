/*
 * Renders one lazy-grid cell as a button bound to shared state holders, and on click hands all of
 * them to servicesHubExpandAllSupers. The holders are MutableState objects read during
 * composition, so any write that function makes to the busy flag or the total recomposes this
 * button.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the state objects themselves, not their values, so one instance stays current across
 * recompositions.
 */
class ExpandSupersItem(private val scope: CoroutineScope, private val expandSupersBusy: MutableState<Boolean>, private val audienceTab: MutableState<String>, private val commerce: CommerceRepository, private val appContext: Context, private val supers: MutableState<List<ServiceTaxonomyDto>>, private val supersTruncated: MutableState<Boolean>, private val supersTotal: MutableState<Int>, private val categoryEmptyHint: MutableState<String?>, private val error: MutableState<String?>, private val info: MutableState<String?>) {
  // Full-width button that loads every super category; disabled while a load is running
  @Composable
  operator fun invoke(item: LazyGridItemScope) {
    // Both the label and the enabled flag read expandSupersBusy, so while it is true the button
    // shows the loading text and ignores clicks; otherwise it shows supersTotal, e.g. 12 gives
    // "Show all categories (12)".
    OutlinedButton(onClick = {
      servicesHubExpandAllSupers(scope = scope, expandSupersBusy = expandSupersBusy, audienceTab = audienceTab, commerce = commerce, appContext = appContext, supers = supers, supersTruncated = supersTruncated, supersTotal = supersTotal, categoryEmptyHint = categoryEmptyHint, error = error, info = info)
    }, modifier = Modifier.fillMaxWidth(), enabled = !expandSupersBusy.value, content = {
          Text((if (expandSupersBusy.value) "Loading…" else "Show all categories (${supersTotal.value})"))
        })
  }
}
