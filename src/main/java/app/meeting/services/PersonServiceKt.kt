/*
 * Gives Java callers static access to the person service instance.
 */
package app.meeting.services

import com.galvonex.service.IPersonService

object PersonServiceKt {
    @JvmStatic
    fun personService(): IPersonService = IPersonService.instance()
}
