/*
 * Wrapper matching a JSON object whose single sfu key holds the SFU configuration.
 */
package com.qualeno.messenger.data.api

data class SfuConfigResponse(val sfu: SfuConfigDto)
