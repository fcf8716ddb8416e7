package com.qualeno.messenger.data.api

/** Body of auth/secondary-email/request. */
data class SecondaryEmailBody(val email: String)
