/*
 * Shows a service chip's label, falling back to the slug when the service name is null.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.ServiceTaxonomyDto

@Composable
private fun ServiceChipContent(
    svc: ServiceTaxonomyDto,
    slug: String,
) {
    Text(svc.name ?: slug)
}
