/*
 * Wraps lastCode and context as a no-argument callback that builds and runs
 * ProUnlockCopyReleaseCode.
 */
package org.melvovik.airpointreading.ui

import android.content.Context

internal class CopyReleaseCodeAction(
    private val lastCode: String,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = ProUnlockCopyReleaseCode(lastCode, context)()
}
