/*
 * Holds a country choice as a code string paired with its display label.
 */
package com.qualeno.messenger.ui.seller

internal data class OriginCountry(val code: String, val label: String)
