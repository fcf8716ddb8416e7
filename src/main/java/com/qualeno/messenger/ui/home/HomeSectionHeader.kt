/*
 * Draws the given title as a single Text styled from the current MaterialTheme: titleSmall type,
 * semibold weight and the onSurfaceVariant colour.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Small section title above a group of rows on the home screens. */
@Composable
internal fun HomeSectionHeader(title: String) {
    // The padding is 8 dp above, 2 dp below and 2 dp at the start only, so the header sits close
    // to the rows beneath it.
    Text(
        text = title,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 2.dp, top = 8.dp, bottom = 2.dp),
    )
}
