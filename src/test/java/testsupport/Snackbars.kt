package testsupport

/**
 * Material's SnackbarManager is a process-wide singleton: a snackbar an earlier test left showing
 * (its timeout posted on that test's looper) keeps every later snackbar queued. Tests that show
 * snackbars start with none.
 */
fun clearSnackbars() {
    Class.forName("com.google.android.material.snackbar.SnackbarManager").run {
        val manager = getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        listOf("currentSnackbar", "nextSnackbar").forEach { getDeclaredField(it).apply { isAccessible = true }.set(manager, null) }
    }
}
