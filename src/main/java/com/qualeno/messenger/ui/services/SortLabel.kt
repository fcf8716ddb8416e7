/*
 * Labels the sort control from filterSort: exactly "name" shows A–Z, and every other key, rank or
 * nearest included, shows Top rated.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SortLabel(
    private val filterSort: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = if (readFilterSort(filterSort) == "name") "A–Z" else "Top rated")
    }
}
