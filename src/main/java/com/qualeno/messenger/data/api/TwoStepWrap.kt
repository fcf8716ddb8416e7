/*
 * Response wrapper carrying two-step settings or a message, each possibly null.
 */
package com.qualeno.messenger.data.api

data class TwoStepWrap(val twoStep: TwoStepDto? = null, val message: String? = null)
