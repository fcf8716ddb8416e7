/*
 * Draws the map block of a lazy list: a heading, then OsmMapPreview given the embed string, then
 * the staff record's map honesty text in a small muted label. The label appears only when that
 * text is present and not blank.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.qualeno.messenger.data.api.BusinessDto

internal class StaffMapSection(
    private val embed: String,
    private val staff: BusinessDto,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(boxScope: LazyItemScope) {
                            Text("Map", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                            OsmMapPreview(embed)
                            // A null maps or a null honesty both give null here, so the label is
                            // skipped in those cases just as it is for blank text.
                            val hon = staff.maps?.honesty
                            if (!hon.isNullOrBlank()) {
                                Text(
                                    hon,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
    }
}
