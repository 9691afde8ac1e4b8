// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.model.OnClickListener, run when the host reports a click on a row.
package androidx.car.app.model

fun interface OnClickListener {
    fun onClick()
}
