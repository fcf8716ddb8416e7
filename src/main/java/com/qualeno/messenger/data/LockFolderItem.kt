/*
 * Holds one locked-folder entry's metadata; encrypted defaults to false.
 */
package com.qualeno.messenger.data

data class LockFolderItem(
    val id: String,
    val name: String,
    val mime: String,
    val size: Long,
    val kind: String,
    val encrypted: Boolean = false,
)
