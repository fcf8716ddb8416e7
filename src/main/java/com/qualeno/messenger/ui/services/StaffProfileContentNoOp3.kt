/*
 * Empty callback that does nothing, for parameters that require one.
 */
package com.qualeno.messenger.ui.services

internal val StaffProfileContentNoOp3: () -> Unit = {}
