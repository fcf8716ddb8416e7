/*
 * Key function returning null for every staff item given to it.
 */
package com.qualeno.messenger.ui.services

private object StaffItemNoKey : (Any?) -> Unit? {
    override fun invoke(item: Any?): Nothing? = null
}
