package com.qualeno.messenger.data.api

/** Body of PATCH conversations/{uuid}/group. */
data class UpdateGroupBody(val title: String)
