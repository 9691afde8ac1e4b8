// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.model.Action; only the standard BACK header action.
package androidx.car.app.model

class Action private constructor(private val name: String) {
    override fun toString(): String = name

    companion object {
        @JvmField
        val BACK = Action("BACK")
    }
}
