/*
 * Composable pieces of the Pro unlock dialog: titles, descriptions, a price line, a feature list,
 * hints, labels and one button. Most take no arguments and only show fixed text. ProPriceText
 * reads the pricing in CourseUiState. RefreshPurchaseButton calls CourseViewModel.claimPending and
 * turns itself off while billing is busy.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import java.util.Locale

/**
 * Typed as a RowScope lambda so it can be passed straight in as the content of a Material button,
 * whose content runs in a RowScope.
 */
internal val copyCodeButtonLabel: @Composable RowScope.() -> Unit = { Text("复制解锁码") }

@Composable
internal fun ProUnlockedTitle() {
    Text("Pro 已解锁", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
}

@Composable
internal fun ProUnlockedDescription() {
    Text("全部单元都可以点读了。换新手机或重装时，用下面的解锁码再次解锁。")
}

@Composable
internal fun NoUnlockCodeHint() {
    Text("这台设备没有保存解锁码。", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun ProIntroTitle() {
    Text("解锁 Pro", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
}

/**
 * The price from the unlock service, as money; until it arrives a waiting text.
 */
@Composable
internal fun ProPriceText(state: CourseUiState) {
    // A null pricing means no answer has arrived yet, so the waiting text shows instead. Otherwise
    // cents are divided by 100 and printed with two decimals, and the currency is upper-cased. For
    // example, currency "cny" and 1990 cents give "一次购买 CNY 19.90". Locale.ROOT keeps the decimal
    // point a dot whatever the device locale is.
    val pricing = state.pricing
    Text(
        if (pricing == null) "正在获取价格…"
        else String.format(Locale.ROOT, "一次购买 %s %.2f", pricing.currency.uppercase(Locale.ROOT), pricing.cents / 100.0),
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
internal fun ProFeatureList() {
    Column {
        Text("· 解锁全部 Pro 单元的点读")
        Text("· 一个解锁码可用于 3 个安装实例")
    }
}

@Composable
internal fun PendingPurchaseHint() {
    Text("有一笔支付等待确认。付款完成后点“检查支付结果”。", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun RefreshPurchaseButton(state: CourseUiState, viewModel: CourseViewModel) {
    // The button is disabled while state.billingBusy is true, so claimPending cannot be started
    // again by tapping during that time.
    OutlinedButton(
        onClick = { viewModel.claimPending() },
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.billingBusy,
    ) {
        Text("检查支付结果")
    }
}

@Composable
internal fun UnlockCodeLabel() {
    Text("解锁码")
}

@Composable
internal fun SubmitUnlockCodeText() {
    Text("使用解锁码")
}

@Composable
internal fun CopyLastCodeText() {
    Text("复制上次的解锁码")
}
