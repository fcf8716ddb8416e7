package com.qualeno.messenger.data.api

/** Body of link-previews. */
data class LinkPreviewBody(val url: String)
