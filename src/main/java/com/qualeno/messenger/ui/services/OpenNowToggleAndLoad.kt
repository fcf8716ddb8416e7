/*
 * Flips only the standalone open-now flag, leaving companyFilters untouched, and reloads for the
 * selected service.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Ref

internal class OpenNowToggleAndLoad(
    private val loadStaff: Ref.ObjectRef<(ServiceTaxonomyDto?) -> Unit>,
    private val filterOpenNow: MutableState<Boolean>,
    private val selectedService: MutableState<ServiceTaxonomyDto?>,
) : () -> Unit {
    override fun invoke() {
        writeFilterOpenNow(filterOpenNow, !readFilterOpenNow(filterOpenNow))
        // Runs after the write so the loader sees the new flag.
        loadStaff.element!!(readSelectedService(selectedService))
    }
}
