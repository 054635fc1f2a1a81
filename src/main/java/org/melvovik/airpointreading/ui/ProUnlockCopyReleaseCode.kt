/*
 * Callback that copies the code captured at construction to the system clipboard as plain text
 * under a fixed label.
 */
package org.melvovik.airpointreading.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

internal class ProUnlockCopyReleaseCode(
    private val lastCode: String,
    private val context: Context,
) : Function0<Unit> {
    /**
     * Later changes to the code are not reflected, because lastCode is fixed when the object is
     * built.
     */
    override fun invoke() {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText("AirPoint PPT Pro release code", lastCode),
        )
    }
}
