// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.model.ListTemplate. Keeps what its builder was given so the host part (a test) can read it.
package androidx.car.app.model

class ListTemplate private constructor(
    val title: CharSequence?,
    val singleList: ItemList?,
    val headerAction: Action?,
) : Template {
    class Builder {
        private var title: CharSequence? = null
        private var singleList: ItemList? = null
        private var headerAction: Action? = null

        fun setSingleList(list: ItemList): Builder = apply { singleList = list }

        fun setTitle(title: CharSequence): Builder = apply { this.title = title }

        fun setHeaderAction(action: Action): Builder = apply { headerAction = action }

        /**
         * Builds without a list here; the public builder throws.
         */
        fun build(): ListTemplate = ListTemplate(title, singleList, headerAction)
    }
}
