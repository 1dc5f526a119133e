package app.terminal

/** A button of the bottom bar: BottomBar moves these into its button row. */
interface BottomBarButton {
    fun setImageResource(drawableResId: Int)
    fun setText(text: String?)
}
