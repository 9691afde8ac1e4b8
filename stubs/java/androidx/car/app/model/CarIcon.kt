// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.model.CarIcon, a wrapper around the IconCompat it was built from.
package androidx.car.app.model

import androidx.core.graphics.drawable.IconCompat

class CarIcon private constructor(val icon: IconCompat) {
    class Builder(private val icon: IconCompat) {
        fun build(): CarIcon = CarIcon(icon)
    }
}
