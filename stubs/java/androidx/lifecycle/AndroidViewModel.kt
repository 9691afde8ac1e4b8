// Stand-in for androidx.lifecycle's AndroidViewModel (Android-only part of lifecycle-viewmodel): a
// ViewModel that holds the Application.
package androidx.lifecycle

import android.app.Application

open class AndroidViewModel(private val application: Application) : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = application as T
}
