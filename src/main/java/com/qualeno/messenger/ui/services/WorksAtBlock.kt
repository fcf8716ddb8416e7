/*
 * Renders a "Works at" block as a lazy-list item: a bold heading, a 6dp gap, the given name, and
 * the workplace address when present. The name is passed separately from staff, so the caller
 * chooses which name to display.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BusinessDto

internal class WorksAtBlock(
    private val name: String,
    private val staff: BusinessDto,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text("Works at", fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(name, fontWeight = FontWeight.SemiBold)
        // If either worksAt or its address is null, the address line is omitted entirely rather
        // than shown as a blank row.
        staff.worksAt?.address?.let {
            Text(
                it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
