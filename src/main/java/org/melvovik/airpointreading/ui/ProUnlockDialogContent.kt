/*
 * Builds the rows of a lazy list for the Pro unlock dialog, picking them from the course UI state.
 * Pro users see an unlocked title, a description, and either a copy button for the last code or a
 * hint that there is none. Other users see an intro, the price, the feature list, purchase
 * buttons, any billing message and a collapsible section for typing an unlock code. The caller
 * owns the two MutableStates, so the toggle and the typed code survive recomposition, and edits
 * flow back through them. While billing is busy, a spinner row is added after either branch.
 */
package org.melvovik.airpointreading.ui

import android.app.Activity
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal class ProUnlockDialogContent(
    private val state: CourseUiState,
    private val lastCode: String?,
    private val hasPendingPurchase: Boolean,
    private val context: Context,
    private val viewModel: CourseViewModel,
    private val activity: Activity?,
    private val showManualReleaseCode: MutableState<Boolean>,
    private val code: MutableState<String>
) : Function1<LazyListScope, Unit> {
    /**
     * Each item call appends one row in the order written, so moving a call reorders the dialog.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        if (state.isPro) {
            lazyColumn.item { ProUnlockedTitle() }
            lazyColumn.item { ProUnlockedDescription() }
            // A null or blank last code takes the hint branch, so an empty string never produces a
            // copy button.
            if (!lastCode.isNullOrBlank()) {
                lazyColumn.item { CopyButtonItem(lastCode, context)(this) }
            } else {
                lazyColumn.item { NoUnlockCodeHint() }
            }
        }
        if (!state.isPro) {
            lazyColumn.item { ProIntroTitle() }
            lazyColumn.item { ProPriceText(state) }
            lazyColumn.item { ProFeatureList() }
            // When a purchase is pending, a refresh button is added and the buy button switches to
            // the outlined variant. Otherwise only the primary buy button appears.
            if (hasPendingPurchase) {
                lazyColumn.item { PendingPurchaseHint() }
                lazyColumn.item { RefreshPurchaseButton(state, viewModel) }
                lazyColumn.item { ProUnlockOutlinedButtonItem(state, activity, viewModel) }
            } else {
                lazyColumn.item { ProUnlockButtonItem(state, activity, viewModel) }
            }
            state.billingMessage?.let { message ->
                lazyColumn.item { ProUnlockMessageItem(message) }
            }
            // Collapsible section for entering an unlock code by hand
            lazyColumn.item {
                Column {
                    HorizontalDivider()
                    // This flips the shared flag. Because the flag lives in caller-owned state,
                    // the section keeps its open or closed state across recomposition.
                    TextButton(
                        onClick = { showManualReleaseCode.value = !showManualReleaseCode.value },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        ProUnlockToggleContent(showManualReleaseCode)
                    }
                    AnimatedVisibility(visible = showManualReleaseCode.value) {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text(
                                "请输入解锁码进行解锁",
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center
                            )
                            OutlinedTextField(
                                value = code.value,
                                onValueChange = { code.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { UnlockCodeLabel() },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                                singleLine = true
                            )
                            // The button is disabled while billing is busy or while the field is
                            // empty or whitespace only. This means the button never sends a blank
                            // code to verifyCode.
                            OutlinedButton(
                                onClick = { viewModel.verifyCode(code.value) },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !state.billingBusy && code.value.isNotBlank()
                            ) {
                                SubmitUnlockCodeText()
                            }
                            // The last code is offered again for copying only when it is
                            // non-blank, using the same test as the Pro branch.
                            if (!lastCode.isNullOrBlank()) {
                                OutlinedButton(
                                    onClick = ProUnlockCopyReleaseCode(lastCode, context),
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    CopyLastCodeText()
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is checked separately from isPro, so the progress row shows whether or not the user
        // is already Pro.
        if (state.billingBusy) {
            lazyColumn.item {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(Modifier.padding(vertical = 4.dp))
                }
            }
        }
    }
}
