/*
 * Holds a top-up's uuid, which is null when the JSON lacks it.
 */
package com.qualeno.messenger.data.api

data class WalletTopUpDto(
    val uuid: String? = null,
)
