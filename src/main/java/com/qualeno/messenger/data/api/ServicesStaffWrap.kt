/*
 * Wraps one staff entry, which may be null, under a staff key.
 */
package com.qualeno.messenger.data.api

data class ServicesStaffWrap(val staff: BusinessDto?)
