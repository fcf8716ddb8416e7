/*
 * Immutable value holding an audience and three slug levels, each of which may be null.
 */
package com.qualeno.messenger.data

data class LastServicesBrowse(
    val audience: String?,
    val superSlug: String?,
    val mainSlug: String?,
    val subSlug: String?,
)
