/*
 * Holds one role string, with no default, so every caller must supply it.
 */
package com.qualeno.messenger.data.api

data class UpdateMemberRoleBody(val role: String)
