package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.KhataEntry

// Maps a list index to the key of the entry at that position.
class AccountKhataScreenItemsKeyLambda : (Int) -> Any {
    private val key: (KhataEntry) -> Any;

    private val items: List<KhataEntry>;
    /**
     * The index must be in 0 until items.size, otherwise the list lookup throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = key(items[index])
    constructor(key: (KhataEntry) -> Any, items: List<KhataEntry>) {
        this.key = key
        this.items = items
    }
}
