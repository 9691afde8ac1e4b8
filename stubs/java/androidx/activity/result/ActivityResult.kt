// Stand-in for androidx.activity's result API (Android-only AAR): the launcher and callback types.
package androidx.activity.result

/**
 * Only launch(input) is present; there is no unregister.
 */
abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
}

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}
