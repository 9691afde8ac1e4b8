// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.CarContext, here just a ContextWrapper the host builds around any Android Context.
package androidx.car.app

import android.content.Context
import android.content.ContextWrapper

class CarContext(base: Context) : ContextWrapper(base)
