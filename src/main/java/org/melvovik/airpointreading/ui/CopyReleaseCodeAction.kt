package org.melvovik.airpointreading.ui

import android.content.Context

/**
 * The code is captured at construction, so a later value needs a new instance.
 */
private class CopyReleaseCodeAction(
    private val lastCode: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = copyReleaseCode(lastCode, context)
}
