/*
 * Builds the rows of a location list: one text button per filtered option, then optional rows for
 * an empty search, for going on without an area, and for skipping an empty sub-level. Each click
 * writes into the shared MutableState holders passed in. loadHierarchy is held as a Ref and read
 * only when a click runs, so its function can be assigned after this object is built.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.TokenStore
import kotlin.jvm.internal.Ref

internal class ServicesHubLazyListContent(
    private val filteredOptions: List<Pair<String, String>>,
    private val loadHierarchy: Ref.ObjectRef<(String) -> Unit>,
    private val locationLevel: MutableState<String>,
    private val country: MutableState<String>,
    private val options: MutableState<List<Pair<String, String>>>,
    private val city: MutableState<String>,
    private val town: MutableState<String?>,
    private val subTown: MutableState<String?>,
    private val area: MutableState<String?>,
    private val tokenStore: TokenStore,
    private val step: MutableState<ServicesStep>,
    private val locationQuery: MutableState<String>,
) : kotlin.jvm.functions.Function1<LazyListScope, kotlin.Unit> {
    override fun invoke(it: LazyListScope) {
        // Rows are counted by filteredOptions.size with no key, so each row is known only by its
        // position; an option's first value goes to the click handler and its second value is the
        // label shown.
        it.items(filteredOptions.size, null, { null }) { index ->
            val opt = filteredOptions[index]
            val rawValue = opt.first
            val display = opt.second
            TextButton(
                onClick = LocationLevelClick(rawValue, loadHierarchy, locationLevel, country, options, city, town, subTown, area, tokenStore, step),
                modifier = Modifier.fillMaxWidth(),
                content = { Text(display) }
            )
        }
        // The query is trimmed before it is measured, so " a " counts as one character.
        val q = locationQuery.value.trim()
        // Both checks must hold, so a one-letter query with no matches shows no message, and
        // neither does a blank query.
        if (filteredOptions.isEmpty() && q.length >= 2) {
            it.item(null, null) { Text("No matching locations") }
        }
        // This tests the full options list, not the filtered one: a search that hides every area
        // does not add this row.
        if (locationLevel.value == "area" && options.value.isEmpty()) {
            it.item(null, null) { UseWithoutAreaItem(area, tokenStore, city, country, town, subTown, step).invoke(this) }
        }
        // The row appears only at these three levels, and only when no options were loaded at all.
        if (locationLevel.value in setOf("sub_city", "sub_town", "town") && options.value.isEmpty()) {
            // town keeps any value already chosen and becomes "Central" only when null;
            // loadHierarchy.element is read at click time, so the newest loader runs.
            it.item(null, null) {
                OutlinedButton(
                    // Skips the remaining sub-levels and continues with the area list
                    onClick = {
                        subTown.value = "Main"
                        town.value = town.value ?: "Central"
                        area.value = null
                        locationLevel.value = "area"
                        loadHierarchy.element.invoke("area")
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Skip") }
            }
        }
    }
}
