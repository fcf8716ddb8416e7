/*
 * Picks a key for a taxonomy entry: slug, else id text, else name, else empty.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceTaxonomyDto

object SlugOrName : (ServiceTaxonomyDto) -> String {
  override fun invoke(it: ServiceTaxonomyDto): String = (it.slug ?: it.id?.toString() ?: it.name ?: "")
}
