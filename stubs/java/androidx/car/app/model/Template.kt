// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.model.Template, the marker type every screen template has.
package androidx.car.app.model

interface Template
