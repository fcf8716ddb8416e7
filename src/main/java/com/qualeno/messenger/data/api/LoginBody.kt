package com.qualeno.messenger.data.api

/** Body of auth/login. */
data class LoginBody(val email: String, val password: String)
