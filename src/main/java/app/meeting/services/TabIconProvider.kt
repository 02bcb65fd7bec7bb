package app.meeting.services

/**
 * Supplies the drawable resource used for a tab icon.
 */
interface TabIconProvider {
    /**
     * Returns a drawable resource id, not a bitmap or path.
     */
    fun getIconRes(): Int
}
