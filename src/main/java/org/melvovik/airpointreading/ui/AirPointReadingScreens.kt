/*
 * Composes the app's screens from the view model's single CourseUiState. The root picks one screen
 * from which state fields are set. Each screen wraps its content in a shared scaffold with a
 * progress bar and a message bar, and sends user actions back to the view model through callbacks.
 * Whether the course navigation is presented is composition-local state held at the root, and
 * screens receive it as a MutableState they can flip. Point reading owns an AudioController for
 * its lifetime, and the sentence list and the shadowing dialog share it, marking the active
 * sentence through the same state.
 */
package org.melvovik.airpointreading.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.ImageLoader
import coil.imageLoader
import java.io.File
import org.melvovik.airpointreading.R
import org.melvovik.airpointreading.media.AudioController
import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.CourseSummary
import org.melvovik.airpointreading.model.PointReadingPage
import org.melvovik.airpointreading.model.PointSentence

/**
 * The app's root: point reading while a page is open, else the course detail while a course is
 * open, else the course navigation while presented, else home. The Pro dialog shows over any of them.
 */
@Composable
fun AirPointReadingApp(viewModel: CourseViewModel) {
    // The State object is kept as well as its value, so screens can hand it to callbacks built
    // once; those callbacks then read the state as it is when they run, not the snapshot from this
    // composition.
    val stateDelegate = viewModel.state.collectAsState()
    val state = stateDelegate.value
    val imageLoader = LocalContext.current.imageLoader
    // Held in the composition, not in the view model, so it resets whenever the root leaves
    // composition; its starting value comes from CourseNavigationPresentedState.
    val isCourseNavigationPresented = remember(calculation = CourseNavigationPresentedState)
    val detail = state.courseDetail
    val reading = state.readingDetail
    val page = state.readingPage
    // Branch order sets priority: an open page wins over an open course, which wins over the
    // navigation flag. A reading detail without a page, or a page without a detail, falls through
    // to the course or home screen.
    when {
        reading != null && page != null -> PointReadingScreen(viewModel, stateDelegate, reading, page, imageLoader)
        detail != null -> CourseDetailScreen(viewModel, stateDelegate, detail, imageLoader)
        isCourseNavigationPresented.value -> CourseNavigationScreen(viewModel, state, imageLoader, isCourseNavigationPresented)
        else -> CourseHomeScreen(viewModel, state, imageLoader, isCourseNavigationPresented)
    }
    // Checked apart from the when above, so the dialog can appear over whichever screen was
    // chosen.
    if (state.isProDialogVisible) ProUnlockDialog(viewModel, state)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AppScaffold(
    viewModel: CourseViewModel,
    state: CourseUiState,
    title: @Composable () -> Unit,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable (RowScope) -> Unit = {},
    content: @Composable () -> Unit,
) {
    // Every screen gets the same bottom message bar.
    Scaffold(
        topBar = { TopAppBar(title = title, navigationIcon = navigationIcon, actions = { actions(this) }) },
        bottomBar = { MessageBar(viewModel, state) },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The progress bar is laid out above the content, not over it, so content moves down
            // while state.isLoading is true.
            if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            content()
        }
    }
}

/**
 * The current error, or a billing message outside the Pro dialog, with a button that dismisses it.
 */
@Composable
private fun MessageBar(viewModel: CourseViewModel, state: CourseUiState) {
    // An error always takes precedence. A billing message is held back while the Pro dialog is
    // visible. With neither, nothing is composed; for example, error null, a billing message and
    // the dialog open give an early return.
    val message = state.error ?: state.billingMessage?.takeUnless { state.isProDialogVisible } ?: return
    Surface(color = MaterialTheme.colorScheme.inverseSurface, contentColor = MaterialTheme.colorScheme.inverseOnSurface) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(message, Modifier.weight(1f))
            TextButton(onClick = ClearMessageReference(viewModel)) { Text("知道了", color = MaterialTheme.colorScheme.inversePrimary) }
        }
    }
}

@Composable
private fun CourseHomeScreen(
    viewModel: CourseViewModel,
    state: CourseUiState,
    imageLoader: ImageLoader,
    isCourseNavigationPresented: MutableState<Boolean>,
) {
    // The my-courses card starts expanded. pendingRemoval holds the course awaiting confirmation,
    // and null means no dialog.
    val isMyCoursesExpanded = remember { mutableStateOf(true) }
    val pendingRemoval = remember { mutableStateOf<CourseSummary?>(null) }
    AppScaffold(
        viewModel,
        state,
        title = { Text(stringResource(R.string.app_name)) },
        actions = { row ->
            TextButton(onClick = ShowProDialogReference(viewModel)) { Text(if (state.isPro) "Pro 已解锁" else "Pro") }
            CourseHomeTopBarActions(isCourseNavigationPresented)(row)
        },
    ) {
        LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
            item {
                Text(state.status, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The reload button shows only when loading failed before any navigation arrived; once
            // navigation exists, an error appears only in the message bar.
            if (state.error != null && state.navigation == null) {
                item {
                    Button(onClick = LoadNavigationLambda(viewModel), modifier = Modifier.padding(16.dp)) { Text("重新载入") }
                }
            }
            // The call returns a builder that is applied to this LazyColumn's scope by the
            // trailing (this).
            CourseHomeMyCoursesItem(
                state,
                ImageRequestReference(viewModel.courseRepository),
                imageLoader,
                isMyCoursesExpanded,
                OpenCourseReference(viewModel),
                isCourseNavigationPresented,
                pendingRemoval,
            )(this)
        }
    }
    // Removal needs confirmation. Dismissing outside the dialog acts like cancel, since both use
    // CourseRemovalCancelAction, and confirming passes the course to ToggleMyCourseReference.
    pendingRemoval.value?.let { course ->
        AlertDialog(
            onDismissRequest = CourseRemovalCancelAction(pendingRemoval),
            title = { Text("移出我的课程") },
            text = { Text("确定把《${course.title}》移出我的课程吗？") },
            confirmButton = {
                TextButton(onClick = CourseRemovalConfirmAction(ToggleMyCourseReference(viewModel), course, pendingRemoval)) { Text("移出") }
            },
            dismissButton = { TextButton(onClick = CourseRemovalCancelAction(pendingRemoval)) { Text("取消") } },
        )
    }
}

@Composable
private fun CourseNavigationScreen(
    viewModel: CourseViewModel,
    state: CourseUiState,
    imageLoader: ImageLoader,
    isCourseNavigationPresented: MutableState<Boolean>,
) {
    // Closing only flips the shared flag; on the next composition the root falls back to the home
    // screen.
    val close = { isCourseNavigationPresented.value = false }
    // System back closes the navigation instead of leaving the screen.
    BackHandler(onBack = close)
    // Opening a course leaves the navigation.
    val openCourse = OpenCourseReference(viewModel)
    // The flag is cleared before the course opens, so when the course detail later closes, the
    // root shows home rather than this navigation.
    val onCourse: (CourseSummary) -> Unit = { course ->
        close()
        openCourse(course)
    }
    AppScaffold(
        viewModel,
        state,
        title = { Text("选择同步点读课程") },
        navigationIcon = { IconButton(onClick = close) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "关闭课程选择") } },
    ) {
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // With no navigation loaded the chip row is empty; a chip is selected when its grade
            // id equals selectedGrade's.
            state.navigation?.grades.orEmpty().forEach { grade ->
                FilterChip(
                    selected = grade.id == state.selectedGrade?.id,
                    onClick = { SelectGradeReference(viewModel)(grade) },
                    label = { Text(grade.name) },
                )
            }
        }
        LazyColumn(contentPadding = PaddingValues(vertical = 8.dp)) {
            // Publishers are keyed by id, so ids must be unique within visiblePublishers, because
            // LazyColumn rejects duplicate keys.
            items(state.visiblePublishers, key = { it.id }) { publisher ->
                val isExpanded = state.expandedPublisherId == publisher.id
                Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                    Row(
                        Modifier.fillMaxWidth().clickable { TogglePublisherReference(viewModel)(publisher) }.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(publisher.displayName, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        Icon(if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null)
                    }
                    AnimatedVisibility(visible = isExpanded) {
                        // Courses in the section get onCourse, so picking one there also closes
                        // the navigation.
                        NavigationPublisherSectionContent(
                            publisher,
                            ImageRequestReference(viewModel.courseRepository),
                            imageLoader,
                            state.myCourseIds,
                            onCourse,
                            ToggleMyCourseReference(viewModel),
                        )(this)
                    }
                }
            }
        }
    }
}

@Composable
private fun CourseDetailScreen(
    viewModel: CourseViewModel,
    stateDelegate: State<CourseUiState>,
    detail: CourseDetail,
    imageLoader: ImageLoader,
) {
    val state = stateDelegate.value
    val courseId = detail.course.courseId
    // System back closes the course through the view model.
    BackHandler(onBack = CloseCourseReference(viewModel))
    // Keyed on courseId: opening another course asks the view model again for the initially
    // expanded unit, while recompositions of the same course keep the user's choice.
    val expandedUnitId = remember(courseId) { mutableStateOf(viewModel.initialExpandedUnitId(detail)) }
    // Units are shown in order of their index field, not list order, and are sorted again on each
    // recomposition.
    val orderedUnits = detail.units.sortedBy { it.index }
    val listState = rememberLazyListState()
    // Runs once per course id, not on every expansion change. If the expanded unit is not in the
    // list, indexOfFirst gives -1 and no scroll happens; the view model can also decline the
    // restore.
    LaunchedEffect(courseId) {
        // Item 0 is the header, so unit i is item i + 1.
        val unitIndex = orderedUnits.indexOfFirst { it.unitId == expandedUnitId.value }
        if (viewModel.shouldRestoreCoursePosition(courseId) && unitIndex >= 0) listState.scrollToItem(unitIndex + 1)
    }
    AppScaffold(
        viewModel,
        state,
        title = { CourseTitleText(detail)() },
        navigationIcon = { CourseBackButton(CloseCourseReference(viewModel))() },
    ) {
        LazyColumn(state = listState, contentPadding = PaddingValues(vertical = 12.dp)) {
            // The expanded unit goes in as a MutableState so the content can change it, and
            // RememberExpandedUnitLambda gets the State delegate rather than a snapshot.
            CourseDetailLazyContent(
                orderedUnits,
                detail.pages.firstOrNull(),
                ImageRequestReference(viewModel.courseRepository),
                imageLoader,
                detail,
                state,
                viewModel.lastOpenedPageId(courseId),
                expandedUnitId,
                RememberExpandedUnitLambda(viewModel, stateDelegate),
                OpenPageReference(viewModel),
                ShowProDialogReference(viewModel),
            )(this)
        }
    }
}

@Composable
private fun PointReadingScreen(
    viewModel: CourseViewModel,
    stateDelegate: State<CourseUiState>,
    reading: PointReadingPage,
    page: CoursePage,
    imageLoader: ImageLoader,
) {
    val context = LocalContext.current
    // Not keyed, so the hide-text choice persists while this screen stays composed, including
    // across pages.
    val hideText = remember(calculation = HideTextInitializer)
    // One controller per screen instance, built from the composition's context; its cleanup on
    // leaving composition comes from AudioControllerDisposable.
    val controller = remember { AudioController(context) }
    DisposableEffect(controller) { AudioControllerDisposable(controller) }
    // Keyed on pageId, so a new page clears the marked sentence, switches autoplay off and resets
    // the autoplay index to 0.
    val activeId = remember(page.pageId) { mutableStateOf<String?>(null) }
    val autoplay = remember(page.pageId) { mutableStateOf(false) }
    val autoplayIndex = remember(page.pageId) { mutableIntStateOf(0) }
    val shadowSentence = remember { mutableStateOf<PointSentence?>(null) }
    // Built once for the screen's lifetime and given the State delegate rather than a value.
    val audioUrl = remember { AudioSourceLambda(viewModel, stateDelegate) }
    BackHandler(onBack = CloseReadingReference(viewModel))
    AppScaffold(
        viewModel,
        stateDelegate.value,
        title = { PointReadingTitleText(reading, page)() },
        navigationIcon = { PointReadingBackButton(CloseReadingReference(viewModel))() },
        actions = { row -> PointReadingTopBarHideToggle(hideText)(row) },
    ) {
        LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
            // The page image request is built here from the repository. The list builder gets the
            // shared state holders, so the header and the sentence rows mark the same active
            // sentence.
            PointReadingListContent(
                reading,
                viewModel.courseRepository.imageRequest(page.imagePath),
                imageLoader,
                activeId,
                hideText,
                controller,
                autoplay,
                audioUrl,
                autoplayIndex,
                SetShadowSentenceLambda(shadowSentence),
            )(this)
        }
    }
    // A non-null shadowSentence opens the dialog, which shares this page's controller and
    // activeId; ClearShadowSentenceLambda closes it.
    shadowSentence.value?.let { sentence ->
        ShadowingDialog(sentence, controller, audioUrl, activeId, ClearShadowSentenceLambda(shadowSentence))
    }
}

/**
 * 跟读: play the sentence, record my reading (asking for the microphone first) and play it back.
 * Leaving the dialog stops recording and playback.
 */
@Composable
private fun ShadowingDialog(
    sentence: PointSentence,
    controller: AudioController,
    audioUrl: (String) -> String?,
    activeId: MutableState<String?>,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Dialog-local state starts over each time the dialog opens, since dismissing removes it from
    // composition.
    val isRecording = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    val recording = remember { mutableStateOf<File?>(null) }
    val status = remember { mutableStateOf("先听原音，再录下你的朗读") }
    // runCatching turns a thrown failure into a status message; isRecording becomes true only when
    // startRecording returns normally.
    val startRecording = {
        status.value = runCatching { controller.startRecording() }
            .fold({ isRecording.value = true; "正在录音…" }, { "无法开始录音：${it.message}" })
    }
    // The launcher is registered during composition. Its result either starts recording or
    // explains why it cannot.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording() else status.value = "没有麦克风权限，无法录音"
    }
    // Keyed on sentence, so cleanup runs when the dialog closes and also when the sentence
    // changes; no recording or playback started here outlives it.
    DisposableEffect(sentence) {
        onDispose {
            controller.stopRecording()
            controller.stopPlayback()
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("跟读") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(sentence.original, style = MaterialTheme.typography.titleMedium)
                Text(status.value, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Playing the original also marks this sentence as active in the list behind the
                // dialog.
                OutlinedButton(onClick = { playPointSentence(controller, audioUrl, activeId, sentence) }, Modifier.fillMaxWidth()) { Text("播放原音") }
                Button(
                    onClick = {
                        if (isRecording.value) {
                            isRecording.value = false
                            // A null file is reported as too short and keeps the playback button
                            // disabled.
                            recording.value = controller.stopRecording()
                            status.value = if (recording.value == null) "录音太短，请再录一次" else "录音完成，可以回放"
                        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            startRecording()
                        } else {
                            permission.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (isRecording.value) "停止录音" else "开始录音") }
                // Copied into a local val so the null check inside the click lambda smart-casts; a
                // MutableState's value would not.
                val file = recording.value
                // Enabled only with a finished take, never while recording, and not while that
                // take is already playing.
                OutlinedButton(
                    onClick = { if (file != null) PlayUserRecordingAction(file, isPlaying, status, controller)() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = file != null && !isRecording.value && !isPlaying.value,
                ) { Text("播放我的录音") }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
    )
}

@Composable
private fun ProUnlockDialog(viewModel: CourseViewModel, state: CourseUiState) {
    val context = LocalContext.current
    // Both values are local to the dialog and start over each time it is shown.
    val showManualReleaseCode = remember { mutableStateOf(false) }
    val code = remember(calculation = ProUnlockDialogCode())
    AlertDialog(
        onDismissRequest = HideProDialogAction(viewModel),
        confirmButton = { TextButton(onClick = HideProDialogAction(viewModel)) { ProConfirmLabel(state)(this) } },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The repository's last release code and whether a purchase is pending are read at
                // composition. The Activity is passed only when the context is one, otherwise
                // null.
                ProUnlockDialogContent(
                    state,
                    viewModel.billingRepository.lastReleaseCode,
                    viewModel.billingRepository.pendingPurchaseId != null,
                    context,
                    viewModel,
                    context as? Activity,
                    showManualReleaseCode,
                    code,
                )(this)
            }
        },
    )
}
