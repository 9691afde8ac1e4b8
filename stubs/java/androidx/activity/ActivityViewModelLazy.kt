// Stand-in for androidx.activity's viewModels() (Android-only AAR): the activity's view model, made
// once per ViewModelStore through its (Application) or no-argument constructor.
package androidx.activity

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

inline fun <reified VM : ViewModel> ComponentActivity.viewModels(): Lazy<VM> =
    lazy { ViewModelProvider.create(this, ApplicationViewModelFactory(application))[VM::class] }

class ApplicationViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        val type = modelClass.java
        return type.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Application::class.java)) }
            ?.let { type.cast(it.newInstance(application)) }
            ?: type.getConstructor().newInstance()
    }
}
