/*
 * Key function returning null for every item, whatever its value.
 */
package com.qualeno.messenger.ui.services

private object DateItemNoKey : (Any?) -> Unit? {
    override fun invoke(item: Any?): Nothing? = null
}
