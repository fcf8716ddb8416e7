/*
 * Wraps the list from mine(), or any exception it throws, in a Result.
 */
package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.StatusRepository
import com.qualeno.messenger.data.api.StatusDto

private suspend fun loadMine(statuses: StatusRepository): Result<List<StatusDto>> =
    runCatching { statuses.mine() }
