/*
 * Request body carrying a phone number together with a code.
 */
package com.qualeno.messenger.data.api

data class ChangePhoneVerifyBody(val phone: String, val code: String)
