/*
 * Supplies the male profile tab bar drawable as a TabIconProvider registered through DRouter's
 * service annotation.
 */
package app.meeting.services

import com.didi.drouter.annotation.Service
import com.yto.yzj.R

@Service(function = [TabIconProvider::class])
class MaleTabIconProvider : TabIconProvider {
    override fun getIconRes(): Int = R.drawable.profile_tabbar_male_normal
}
