/*
 * Builds trimmed picker labels for country, city and area DTOs, skipping blank fields.
 */
package com.qualeno.messenger.data.geo

import com.qualeno.messenger.data.api.GeoAreaDto
import com.qualeno.messenger.data.api.GeoCityDto
import com.qualeno.messenger.data.api.GeoCountryDto

/**
 * A blank label and name fall through to code, which gives an empty string when null.
 */
fun GeoCountryDto.ladderLabel(): String = label?.trim()?.takeIf { it.isNotEmpty() }
    ?: name?.trim()?.takeIf { it.isNotEmpty() }
    ?: code.orEmpty()

fun GeoCityDto.ladderLabel(): String = name?.trim().orEmpty()

fun GeoAreaDto.ladderLabel(): String = name?.trim().orEmpty()

/** Aliases for screen-friendly naming. */
fun GeoCountryDto.displayLabel(): String = ladderLabel()
fun GeoCityDto.displayLabel(): String = ladderLabel()
/**
 * Areas check their own label first, while cities fall straight to name.
 */
fun GeoAreaDto.displayLabel(): String = label?.trim()?.takeIf { it.isNotEmpty() } ?: ladderLabel()
