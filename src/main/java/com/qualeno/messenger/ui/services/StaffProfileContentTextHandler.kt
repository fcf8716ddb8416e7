/*
 * Accepts a string and ignores it, where a (String) -> Unit is required.
 */
package com.qualeno.messenger.ui.services

internal val StaffProfileContentTextHandler: (String) -> Unit = {}
