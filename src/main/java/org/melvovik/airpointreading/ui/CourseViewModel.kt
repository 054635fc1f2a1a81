/*
 * Holds the screen state for browsing grades, publishers and courses, opening course details and
 * point-reading pages, and running the unlock and checkout flow. Every change goes through
 * `update`, which replaces the value of one `MutableStateFlow` that the UI collects. Choices the
 * user makes (grade, expanded publisher, saved courses, last page and unit) are written to
 * `SharedPreferences`, so they survive a restart and feed back into `applyNavigation` and
 * `resolveInitialExpandedUnitId`. Network loads run in `viewModelScope`. `activeCourseId` and
 * `activePageId` let a slow coroutine notice that the user has moved on, so it drops its result.
 */
package org.melvovik.airpointreading.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.melvovik.airpointreading.billing.BillingRepository
import org.melvovik.airpointreading.data.CourseRepository
import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CourseGrade
import org.melvovik.airpointreading.model.CourseJson
import org.melvovik.airpointreading.model.CourseNavigation
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.CoursePublisher
import org.melvovik.airpointreading.model.CourseSummary

class CourseViewModel(application: Application) : AndroidViewModel(application) {
    val courseRepository = CourseRepository(application)
    val billingRepository = BillingRepository(application)
    /**
     * Holds the selected grade, the expanded publisher for each grade, the saved course ids with
     * their JSON snapshots, and the last page and unit for each course.
     */
    private val prefs = application.getSharedPreferences("air_point_course_ui", Context.MODE_PRIVATE)
    /**
     * The first state is built synchronously from the billing repository and preferences, so saved
     * courses and Pro status are there before any network call returns.
     */
    private val _state = MutableStateFlow(
        CourseUiState(
            isPro = billingRepository.isPro,
            remainingUses = billingRepository.remainingUses,
            myCourseIds = prefs.getStringSet(KEY_MY_COURSES, emptySet()).orEmpty(),
            storedMyCourses = CourseJson.courseSummaries(prefs.getString(KEY_MY_COURSE_SNAPSHOTS, "[]").orEmpty()),
        )
    )

    val state: StateFlow<CourseUiState> = _state.asStateFlow()
    /**
     * Set when a course or page is opened and cleared on close; async callbacks compare against
     * these and discard results for anything no longer on screen.
     */
    private var activeCourseId: String? = null
    private var activePageId: String? = null

    init {
        loadNavigation()
        refreshPricing()
        // A purchase remembered as pending is checked once at startup, with a single attempt
        // rather than the longer retry used right after returning from checkout.
        if (billingRepository.pendingPurchaseId != null) claimPending(1)
    }

    fun loadNavigation(force: Boolean = false) {
        // Avoids starting a second load while one is showing; `force` bypasses this guard.
        if (_state.value.isLoading && !force) return
        viewModelScope.launch {
            // A forced reload skips the cached navigation and always shows the loading state.
            val hadVisibleContent = !force && courseRepository.cachedNavigation()?.also {
                applyNavigation(it, status = "已显示本地课程，正在更新…", isLoading = false)
            } != null
            if (!hadVisibleContent) {
                update { it.copy(isLoading = true, status = "正在载入同步点读课程…", error = null) }
            }
            runCatching { courseRepository.refreshNavigation() }
                .onSuccess { applyNavigation(it, status = "已载入 ${it.grades.size} 个年级", isLoading = false) }
                .onFailure { error ->
                    update {
                        // When cached content is already on screen, a failed refresh keeps it and
                        // reports only a soft status instead of an error.
                        if (hadVisibleContent) {
                            it.copy(isLoading = false, status = "已显示本地课程，暂时无法刷新", error = null)
                        } else {
                            it.copy(isLoading = false, status = "课程载入失败", error = error.userMessage())
                        }
                    }
                }
        }
    }

    fun selectGrade(grade: CourseGrade) {
        prefs.edit().putString(KEY_GRADE, grade.id).apply()
        val publisherId = prefs.getString(publisherKey(grade.id), null)
        // Falls back to the grade's first publisher when none was saved for this grade or the
        // saved id no longer exists.
        val selectedPublisher = grade.publishers.firstOrNull { it.id == publisherId } ?: grade.publishers.firstOrNull()
        update { it.copy(selectedGradeId = grade.id, expandedPublisherId = selectedPublisher?.id) }
    }

    fun togglePublisher(publisher: CoursePublisher) {
        val gradeId = _state.value.selectedGrade?.id ?: return
        // Tapping the publisher that is already expanded collapses it (null); tapping any other
        // one expands it.
        val nextPublisherId = publisher.id.takeUnless { _state.value.expandedPublisherId == it }
        prefs.edit().apply {
            // A collapse removes the saved key, so a later `selectGrade` on this grade falls back
            // to the first publisher.
            if (nextPublisherId == null) remove(publisherKey(gradeId)) else putString(publisherKey(gradeId), nextPublisherId)
        }.apply()
        update { it.copy(expandedPublisherId = nextPublisherId) }
    }

    fun toggleMyCourse(course: CourseSummary) {
        // Works on a copy because the set inside the current state must not be mutated in place.
        val ids = _state.value.myCourseIds.toMutableSet()
        val alreadyMine = course.courseId in ids
        if (alreadyMine) ids.remove(course.courseId) else ids.add(course.courseId)
        val courses = if (alreadyMine) {
            _state.value.storedMyCourses.filterNot { it.courseId == course.courseId }
        } else {
            // A newly added course goes to the front, and the `filterNot` stops a stale snapshot
            // of it from appearing twice.
            listOf(course) + _state.value.storedMyCourses.filterNot { it.courseId == course.courseId }
        }
        // The ids and the snapshot list are saved in one edit so they stay consistent with each
        // other.
        prefs.edit()
            .putStringSet(KEY_MY_COURSES, ids)
            .putString(KEY_MY_COURSE_SNAPSHOTS, CourseJson.courseSummaries(courses))
            .apply()
        update { it.copy(myCourseIds = ids, storedMyCourses = courses) }
    }

    fun openCourse(course: CourseSummary) {
        // Set before launching, so a coroutine from an earlier `openCourse` call sees the mismatch
        // and drops its results.
        activeCourseId = course.courseId
        viewModelScope.launch {
            // Cached detail only counts as shown while this course is still the active one.
            val hadVisibleContent = courseRepository.cachedCourseDetail(course.coverPageId)
                ?.takeIf { activeCourseId == course.courseId }
                ?.also { detail ->
                    update { it.copy(isLoading = false, courseDetail = detail, status = "已显示本地课程，正在后台更新", error = null) }
                } != null
            // The loading state is shown only when no cached detail was displayed and this course
            // is still the active one.
            if (!hadVisibleContent && activeCourseId == course.courseId) {
                update { it.copy(isLoading = true, status = "正在打开课程…", error = null) }
            }
            runCatching { courseRepository.refreshCourseDetail(course.coverPageId) }
                .onSuccess { detail ->
                    if (activeCourseId == course.courseId) {
                        update {
                            it.copy(isLoading = false, courseDetail = detail, status = "课程已更新", error = null)
                        }
                    }
                }
                .onFailure { error ->
                    if (activeCourseId == course.courseId) {
                        update {
                            if (hadVisibleContent) it.copy(isLoading = false, status = "已显示本地课程，暂时无法刷新", error = null)
                            else it.copy(isLoading = false, error = error.userMessage())
                        }
                    }
                }
        }
    }

    fun closeCourse() {
        // Clearing both ids makes any in-flight course or page load ignore its result when it
        // finishes.
        activeCourseId = null
        activePageId = null
        update {
            it.copy(courseDetail = null, readingDetail = null, readingPage = null, isLoading = false)
        }
    }

    fun openPage(page: CoursePage) {
        // Matches on the enum constant's name string, so the gate depends on that constant staying
        // named `PRO`.
        if (page.accessLevel.name == "PRO" && !_state.value.isPro) {
            showProDialog()
            return
        }
        // The position is saved before the point-reading check, so a page without point reading is
        // still remembered as the last one opened.
        rememberCoursePosition(page)
        if (!page.hasPointReading) {
            update { it.copy(billingMessage = "这个页面的点读内容正在准备中") }
            return
        }
        activePageId = page.pageId
        viewModelScope.launch {
            val cached = courseRepository.cachedPointReading(requireNotNull(page.jsonFileName))
            if (cached != null && activePageId == page.pageId) {
                update { it.copy(readingDetail = cached, readingPage = page, isLoading = false, status = "已载入本地点读资源", error = null) }
                // Audio caching runs in its own coroutine, so the reading view appears without
                // waiting for downloads.
                viewModelScope.launch { courseRepository.cacheReadingAudio(page, cached) }
                // Ends only this coroutine; the network path below runs only when there was no
                // usable cached copy.
                return@launch
            }
            update { it.copy(isLoading = true, status = "正在载入点读和语音…", error = null) }
            runCatching { courseRepository.pointReading(requireNotNull(page.jsonFileName)) }
                .onSuccess { detail ->
                    if (activePageId == page.pageId) {
                        update { it.copy(isLoading = false, readingDetail = detail, readingPage = page, status = "点哪读哪") }
                        viewModelScope.launch { courseRepository.cacheReadingAudio(page, detail) }
                    }
                }
                .onFailure { error ->
                    if (activePageId == page.pageId) {
                        update { it.copy(isLoading = false, error = error.userMessage()) }
                    }
                }
        }
    }

    fun lastOpenedPageId(courseId: String): String? = prefs.getString(lastPageKey(courseId), null)

    /**
     * Reads the saved page and unit for the course and passes them to
     * `resolveInitialExpandedUnitId`, which decides which of them wins.
     */
    fun initialExpandedUnitId(detail: CourseDetail): String? = resolveInitialExpandedUnitId(
        detail,
        lastPageId = lastOpenedPageId(detail.course.courseId),
        storedUnitId = prefs.getString(lastUnitKey(detail.course.courseId), null),
    )

    /**
     * True when either a last page or a last unit was ever stored for this course.
     */
    fun shouldRestoreCoursePosition(courseId: String): Boolean =
        prefs.contains(lastPageKey(courseId)) || prefs.contains(lastUnitKey(courseId))

    fun rememberExpandedUnit(courseId: String, unitId: String) {
        prefs.edit().putString(lastUnitKey(courseId), unitId).apply()
    }

    private fun rememberCoursePosition(page: CoursePage) {
        // Both the page and its unit are saved, so the same unit can be expanded again the next
        // time the course opens.
        prefs.edit()
            .putString(lastPageKey(page.courseId), page.pageId)
            .putString(lastUnitKey(page.courseId), page.unitId)
            .apply()
    }

    fun closeReading() {
        activePageId = null
        update { it.copy(readingDetail = null, readingPage = null, isLoading = false) }
    }

    fun showProDialog() = update { it.copy(billingMessage = null, isProDialogVisible = true) }
    fun hideProDialog() = update { it.copy(billingMessage = null, isProDialogVisible = false) }
    fun clearMessage() = update { it.copy(error = null, billingMessage = null) }

    fun startCheckout(activity: Activity) {
        // Ignored while another billing action runs or when Pro is already unlocked.
        if (_state.value.billingBusy || _state.value.isPro) return
        update { it.copy(billingBusy = true, billingMessage = "正在打开安全支付页面…") }
        viewModelScope.launch {
            runCatching {
                val checkout = billingRepository.createCheckout()
                val code = checkout.releaseCode
                // If checkout returns a release code directly, it is verified right away and no
                // payment page opens.
                if (!code.isNullOrBlank()) {
                    val result = billingRepository.verifyReleaseCode(code)
                    applyVerificationResult(result.success, result.remainingUses, result.message)
                } else {
                    val url = checkout.checkoutUrl
                    if (url.isNullOrBlank()) throw IllegalStateException("支付服务没有返回可用的支付页面")
                    billingRepository.openCheckout(activity, url)
                    // Busy is cleared once the page opens; the unlock itself arrives later through
                    // `handleStripeReturn` or the startup claim.
                    update { it.copy(billingBusy = false, billingMessage = "支付完成后会自动返回并解锁") }
                }
            }.onFailure { error ->
                update { it.copy(billingBusy = false, billingMessage = error.userMessage()) }
            }
        }
    }

    fun handleStripeReturn(purchaseId: String) {
        // The purchase id is stored before claiming, so if the claim never finishes, `init` finds
        // it and tries again on the next launch.
        billingRepository.rememberPendingPurchase(purchaseId)
        update { it.copy(billingMessage = "正在确认支付…", isProDialogVisible = true) }
        // Uses 10 attempts here, more than the default of 8 and the single attempt made at
        // startup.
        claimPending(maxAttempts = 10)
    }

    fun claimPending(maxAttempts: Int = 8) {
        if (_state.value.billingBusy) return
        update { it.copy(billingBusy = true, billingMessage = "正在检查支付结果…", isProDialogVisible = true) }
        viewModelScope.launch {
            runCatching { billingRepository.claimPending(maxAttempts = maxAttempts) }
                .onSuccess { result ->
                    update {
                        it.copy(
                            isPro = billingRepository.isPro,
                            remainingUses = billingRepository.remainingUses,
                            billingBusy = false,
                            isProDialogVisible = true,
                            billingMessage = when {
                                // Pro status is checked first, so a purchase that is already
                                // unlocked shows success whatever `status` the claim returned.
                                billingRepository.isPro -> unlockSuccessMessage(billingRepository.remainingUses)
                                result.status == "pending" -> "暂未收到支付确认，请稍后再次检查"
                                result.status == "not_found" -> "没有找到待确认的支付，请重新打开支付页面"
                                else -> localizedUnlockError(result.message)
                            },
                        )
                    }
                }
                .onFailure { error ->
                    update { it.copy(billingBusy = false, billingMessage = error.userMessage(), isProDialogVisible = true) }
                }
        }
    }

    fun verifyCode(code: String) {
        if (_state.value.billingBusy) return
        update { it.copy(billingBusy = true, billingMessage = "正在验证解锁码…") }
        viewModelScope.launch {
            runCatching { billingRepository.verifyReleaseCode(code) }
                .onSuccess { applyVerificationResult(it.success, it.remainingUses, it.message) }
                .onFailure { error ->
                    update { it.copy(billingBusy = false, billingMessage = error.userMessage(), isProDialogVisible = true) }
                }
        }
    }

    /**
     * Pro flag and remaining uses come from the repository after the call; only the success text
     * uses the `remainingUses` passed in.
     */
    private fun applyVerificationResult(success: Boolean, remainingUses: Int, message: String?) {
        update {
            it.copy(
                isPro = billingRepository.isPro,
                remainingUses = billingRepository.remainingUses,
                billingBusy = false,
                isProDialogVisible = true,
                billingMessage = if (success) {
                    unlockSuccessMessage(remainingUses)
                } else {
                    localizedUnlockError(message)
                },
            )
        }
    }

    private fun unlockSuccessMessage(remainingUses: Int?): String {
        // A null count gives a message with no install count in it.
        return if (remainingUses == null) {
            "Pro 已解锁，解锁码已为你保存"
        } else {
            "Pro 已解锁，还可用于 $remainingUses 个新的安装实例"
        }
    }

    /**
     * Maps known server error texts to localized ones; unknown messages are passed through as they
     * are, and null gets a generic text.
     */
    private fun localizedUnlockError(message: String?): String = when (message) {
        "Unlock code has no remaining uses" -> "此解锁码已达到 3 个安装实例上限"
        "Invalid unlock code" -> "解锁码无效"
        "Missing code or installId" -> "请输入有效的解锁码"
        else -> message ?: "解锁码不可用"
    }

    private fun refreshPricing() {
        viewModelScope.launch {
            val pricing = billingRepository.pricing()
            update { it.copy(pricing = pricing) }
        }
    }

    private fun applyNavigation(navigation: CourseNavigation, status: String, isLoading: Boolean) {
        // The in-memory selection wins over the saved one, so a background refresh does not jump
        // away from the grade the user is viewing.
        val savedGradeId = _state.value.selectedGradeId ?: prefs.getString(KEY_GRADE, null)
        // Order is: saved id, then the grade with that specific name, then the first grade.
        val currentGrade = navigation.grades.firstOrNull { it.id == savedGradeId }
            ?: navigation.grades.firstOrNull { it.name == "三年级" }
            ?: navigation.grades.firstOrNull()
        val publisherId = _state.value.expandedPublisherId ?: currentGrade?.let {
            prefs.getString(publisherKey(it.id), null)
        }
        // The second fallback covers an in-memory publisher id that belongs to another grade; it
        // then uses the id saved for the current grade.
        val currentPublisher = currentGrade?.publishers?.firstOrNull { it.id == publisherId }
            ?: currentGrade?.publishers?.firstOrNull { it.id == prefs.getString(publisherKey(currentGrade.id), null) }
            ?: currentGrade?.publishers?.firstOrNull()
        // The resolved grade is saved so the next launch starts from it.
        currentGrade?.let { prefs.edit().putString(KEY_GRADE, it.id).apply() }
        val allCourses = navigation.grades.flatMap { grade ->
            grade.publishers.flatMap { publisher -> publisher.courses }
        }
        val courseById = allCourses.associateBy { it.courseId }
        val previousMine = _state.value.storedMyCourses
        // Keeps the snapshot order first, then ids that have no snapshot, limited to current ids;
        // e.g. snapshots [B,A] with ids {A,C} gives [B,A,A,C], then [B,A,C], then [A,C].
        val myCourseIds = (previousMine.map { it.courseId } + _state.value.myCourseIds)
            .distinct()
            .filter { it in _state.value.myCourseIds }
        // Fresh data from the navigation is preferred; an id missing from both sources is left out
        // of the snapshots but stays in `myCourseIds`.
        val freshMyCourses = myCourseIds.mapNotNull { id -> courseById[id] ?: previousMine.firstOrNull { it.courseId == id } }
        prefs.edit().putString(KEY_MY_COURSE_SNAPSHOTS, CourseJson.courseSummaries(freshMyCourses)).apply()
        update {
            it.copy(
                isLoading = isLoading,
                navigation = navigation,
                selectedGradeId = currentGrade?.id,
                expandedPublisherId = currentPublisher?.id,
                storedMyCourses = freshMyCourses,
                status = status,
                error = null,
            )
        }
    }

    /**
     * This read-modify-write is not atomic; it relies on callers and `viewModelScope` coroutines
     * running on the main thread.
     */
    private inline fun update(transform: (CourseUiState) -> CourseUiState) {
        _state.value = transform(_state.value)
    }

    private fun Throwable.userMessage(): String {
        // A null or blank exception message falls back to a generic network-failure text.
        return message?.takeIf { it.isNotBlank() } ?: "网络连接失败，请稍后重试"
    }

    private companion object {
        const val KEY_GRADE = "selected-grade"
        const val KEY_MY_COURSES = "my-course-ids"
        const val KEY_MY_COURSE_SNAPSHOTS = "my-course-snapshots"

        /**
         * Keys are built per grade or per course, so each grade keeps its own expanded publisher
         * and each course its own last position.
         */
        fun publisherKey(gradeId: String) = "expanded-publisher-$gradeId"
        fun lastPageKey(courseId: String) = "last-page-$courseId"
        fun lastUnitKey(courseId: String) = "last-unit-$courseId"
    }
}

/**
 * 决定初始展开哪一个 unit（只考虑含有页面的 unit）。优先用本地缓存的 [storedUnitId]；
 * 否则用含 [lastPageId] 页的 unit；再否则用第一个 groupType 为 unit 的，
 * 然后第一个非 book_info 的，最后第一个。
 */
fun resolveInitialExpandedUnitId(
    detail: CourseDetail,
    lastPageId: String?,
    storedUnitId: String?,
): String? {
    // Units are ordered by `index`, so every fallback below picks the lowest-index match.
    val sortedUnits = detail.units.sortedBy { it.index }
    val pageUnitIds = detail.pages.map { it.unitId }.toSet()
    // Units that no page points to are left out, so the result is null when no page has a unit.
    val realUnits = sortedUnits.filter { it.unitId in pageUnitIds }
    val fromLast = lastPageId?.let { pid ->
        detail.pages.firstOrNull { it.pageId == pid }?.unitId
    }
    // A stored unit wins over the last page's unit; e.g. stored U2 with last page in U3 gives U2,
    // unless U2 has no pages.
    if (storedUnitId != null && realUnits.any { it.unitId == storedUnitId }) {
        return storedUnitId
    }
    // The `groupType` checks ignore case, so "Unit" and "BOOK_INFO" match too.
    return fromLast?.takeIf { uid -> realUnits.any { it.unitId == uid } }
        ?: realUnits.firstOrNull { it.groupType.equals("unit", ignoreCase = true) }?.unitId
        ?: realUnits.firstOrNull { !it.groupType.equals("book_info", ignoreCase = true) }?.unitId
        ?: realUnits.firstOrNull()?.unitId
}
