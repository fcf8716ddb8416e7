/*
 * Exposes the repository's viewer lookup as a suspend function from a status uuid to its viewers;
 * exceptions reach the caller.
 */
package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusViewerDto

internal class LoadViewersCoroutine(
    private val statuses: StatusRepository,
) : suspend (String) -> List<StatusViewerDto> {
    override suspend fun invoke(uuid: String) = statuses.viewers(uuid)
}
