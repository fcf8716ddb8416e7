/*
 * Creates a community from the current form state, returning any thrown exception as a failed
 * Result.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto

suspend fun createCommunityResult(
    repository: FeaturesRepository,
    name: MutableState<String>,
    description: MutableState<String>,
    selected: MutableState<Set<String>>,
): Result<CommunityDto> =
    runCatching {
        // The name is trimmed, a blank description is sent as null, and the selected set becomes a
        // list.
        repository.createCommunity(
            name.value.trim(),
            description.value.takeIf { it.isNotBlank() },
            selected.value.toList(),
        )
    }
