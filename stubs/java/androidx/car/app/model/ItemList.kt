// Stand-in for the Android for Cars App Library host API (not served by Maven Central):
// androidx.car.app.model.ItemList, the rows of a list template in the order they were added.
package androidx.car.app.model

class ItemList private constructor(val items: List<Row>) {
    class Builder {
        private val items = mutableListOf<Row>()

        fun addItem(item: Row): Builder = apply { items += item }

        fun build(): ItemList = ItemList(items.toList())
    }
}
