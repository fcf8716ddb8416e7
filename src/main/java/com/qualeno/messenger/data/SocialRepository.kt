package com.qualeno.messenger.data

import kotlin.text.Regex

/**
 * Starts with a lowercase letter, then 2–29 lowercase letters, digits or underscores: 3–30
 * characters.
 */
private val USERNAME_HANDLE = Regex("^[a-z][a-z0-9_]{2,29}$")
