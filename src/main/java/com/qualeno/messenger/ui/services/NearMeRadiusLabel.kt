/*
 * Builds a composable that shows a radius, e.g. 10 as "10 km".
 */
package com.qualeno.messenger.ui.services

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun NearMeRadiusLabel(
    km: Int,
): @Composable () -> Unit = {
    Text("$km km")
}
