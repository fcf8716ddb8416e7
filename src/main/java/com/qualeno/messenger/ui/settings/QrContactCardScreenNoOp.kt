/*
 * Holds a private lambda that takes no arguments and does nothing.
 */
package com.qualeno.messenger.ui.settings

private val QrContactCardScreenNoOp = { }
