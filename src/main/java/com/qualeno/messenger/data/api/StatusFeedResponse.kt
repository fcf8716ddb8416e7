/*
 * Wraps the status feed as a list of per-user groups.
 */
package com.qualeno.messenger.data.api

data class StatusFeedResponse(val feed: List<StatusFeedGroupDto>)
