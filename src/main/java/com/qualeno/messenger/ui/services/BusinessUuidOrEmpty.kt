/*
 * Maps a BusinessDto to its uuid, and gives an empty string when the uuid is null.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.BusinessDto

private object BusinessUuidOrEmpty : kotlin.jvm.functions.Function1<com.qualeno.messenger.data.api.BusinessDto, kotlin.String> {

    override operator fun invoke(it: BusinessDto): String = it.uuid.orEmpty()
}
