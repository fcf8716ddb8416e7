package com.qualeno.messenger.apps

/** Partner portal entry: id, display texts and target URL. */
data class PartnerPortalSpec(
    val id: String,
    val title: String,
    val subtitle: String,
    val url: String,
    /** A note shown under the portal in place of its default line (InAppPortalScreen). */
    val apiHint: String? = null,
)
