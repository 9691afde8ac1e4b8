// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.model.Row. Keeps title, texts, image and click listener so a test can read and click it.
package androidx.car.app.model

class Row private constructor(
    val title: CharSequence?,
    val texts: List<CharSequence>,
    val image: CarIcon?,
    val onClickListener: OnClickListener?,
) {
    class Builder {
        private var title: CharSequence? = null
        private val texts = mutableListOf<CharSequence>()
        private var image: CarIcon? = null
        private var onClickListener: OnClickListener? = null

        fun setTitle(title: CharSequence): Builder = apply { this.title = title }

        fun addText(text: CharSequence): Builder = apply { texts += text }

        fun setImage(image: CarIcon): Builder = apply { this.image = image }

        fun setOnClickListener(listener: OnClickListener): Builder = apply { onClickListener = listener }

        /**
         * There is no title check here; the public builder throws without one.
         */
        fun build(): Row = Row(title, texts.toList(), image, onClickListener)
    }
}
