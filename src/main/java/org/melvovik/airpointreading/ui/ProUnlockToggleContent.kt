/*
 * Draws the toggle row for manual code entry: an up or down arrow and a label, both picked from
 * showManualReleaseCode. Any change to that state, such as the one ProUnlockToggleExpanded makes,
 * swaps the arrow and the label together.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ProUnlockToggleContent(showManualReleaseCode: MutableState<Boolean>) {
    // contentDescription is null because the Text beside the icon already states the action.
    Icon(
        imageVector = if (showManualReleaseCode.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
        contentDescription = null,
    )
    Spacer(Modifier.width(4.dp))
    Text(if (showManualReleaseCode.value) "隐藏解锁码输入" else "已有解锁码？")
}
