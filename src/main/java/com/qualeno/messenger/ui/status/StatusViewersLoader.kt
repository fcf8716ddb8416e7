/*
 * Suspend function object that loads the viewers of one status by its id string from the status
 * repository.
 */
package com.qualeno.messenger.ui.status

import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusViewerDto

private class StatusViewersLoader(
    private val statuses: StatusRepository,
) : suspend (String) -> List<StatusViewerDto> {
    override suspend fun invoke(id: String) = statuses.viewers(id)
}
