/*
 * Returns a file's uuid, else its name, else an empty string.
 */
package com.qualeno.messenger.ui.tools

import com.qualeno.messenger.data.api.LockFolderCloudFileDto

internal object LockFolderCloudUuidLookup : (LockFolderCloudFileDto) -> String {
    override fun invoke(it: LockFolderCloudFileDto): String = it.uuid ?: it.name.orEmpty()
}
