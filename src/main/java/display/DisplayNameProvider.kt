package display

/**
 * desc   : an item that a picker shows by name
 */
interface DisplayNameProvider {
    fun getDisplayName(): String?
}
