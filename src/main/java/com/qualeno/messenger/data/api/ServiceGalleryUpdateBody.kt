package com.qualeno.messenger.data.api

/** Jen pole `gallery`. */
data class ServiceGalleryUpdateBody(
    val gallery: List<String> = emptyList()
)
