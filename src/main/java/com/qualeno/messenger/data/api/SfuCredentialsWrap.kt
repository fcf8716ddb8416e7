package com.qualeno.messenger.data.api

/** Wrapper around SFU credentials. */
data class SfuCredentialsWrap(
    val credentials: SfuCredentialsDto
)
