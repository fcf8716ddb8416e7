/*
 * Replaces the shared filter state with the chosen starred filter.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal fun selectFilter(f: StarredFilter, filter: MutableState<StarredFilter>) {
    filter.value = f
}
