package com.qualeno.messenger.data.api

/** Body of PUT me/username. */
data class UsernameBody(val username: String)
