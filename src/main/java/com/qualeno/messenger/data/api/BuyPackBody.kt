/*
 * Holds one optional quantity field, which defaults to null.
 */
package com.qualeno.messenger.data.api

data class BuyPackBody(val quantity: Int? = null)
