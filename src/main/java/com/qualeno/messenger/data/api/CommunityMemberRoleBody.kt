/*
 * Holds one role string, which, unlike the DTO fields, is non-null.
 */
package com.qualeno.messenger.data.api

data class CommunityMemberRoleBody(val role: String)
