/*
 * Maps a missing slug to an empty string, never null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.ServiceTaxonomyDto

private fun SlugOrEmpty(it: ServiceTaxonomyDto) = it.slug.orEmpty()
