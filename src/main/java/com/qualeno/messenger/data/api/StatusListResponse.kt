/*
 * Wraps a flat list of statuses under the statuses key.
 */
package com.qualeno.messenger.data.api

data class StatusListResponse(val statuses: List<StatusDto>)
