package com.qualeno.messenger.data.api

/** Request body carrying the new phone number. */
data class ChangePhoneBody(val phone: String)
