/*
 * Labels a taxonomy entry by its slug, using an empty string when the slug is null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceTaxonomyDto
import kotlin.jvm.internal.Lambda

private object ServicesHubCategoryLabel : Lambda<String>(1), Function1<ServiceTaxonomyDto, String> {
    override fun invoke(it: ServiceTaxonomyDto): String = it.slug ?: ""
}
