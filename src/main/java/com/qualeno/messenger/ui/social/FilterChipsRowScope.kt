/*
 * Fills a lazy row with nine chip items in fixed order; chips bound to the same state holder share
 * it, with two on gender, two on looking-for, four on purpose and one on same-city.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class FilterChipsRowScope(
    private val filterGender: MutableState<String>,
    private val filterSameCity: MutableState<Boolean>,
    private val filterLookingFor: MutableState<String>,
    private val filterPurpose: MutableState<String>,
) : LazyListScope.() -> Unit {
    override fun invoke(receiver: LazyListScope) {
        // Items have no keys, so identity follows position; each item builds a fresh chip object
        // per composition.
        receiver.item { GenderFilterItem(filterGender).invoke(this) }
        receiver.item { GenderFilterItem2(filterGender).invoke(this) }
        receiver.item { SameCityFilterItem(filterSameCity).invoke(this) }
        receiver.item { LookingForFilterItem(filterLookingFor).invoke(this) }
        receiver.item { LookingForFilterItem2(filterLookingFor).invoke(this) }
        receiver.item { PurposeFilterItem(filterPurpose).invoke(this) }
        receiver.item { PurposeFilterItem2(filterPurpose).invoke(this) }
        receiver.item { PurposeFilterItem3(filterPurpose).invoke(this) }
        receiver.item { PurposeFilterChipItem(filterPurpose).invoke(this) }
    }
}
