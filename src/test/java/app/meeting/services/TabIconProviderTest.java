/*
 * Checks under Robolectric that asking the router for the TabIconProvider service yields the male
 * implementation. It also checks that this implementation's icon is the male profile tab drawable
 * and that this id resolves to a real drawable.
 */
package app.meeting.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.didi.drouter.api.DRouter;
import com.yto.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabIconProviderTest {

    @Test
    public void routerLookupFindsTheMaleTabIcon() {
        TabIconProvider provider = DRouter.build(TabIconProvider.class).getService();
        assertEquals(MaleTabIconProvider.class, provider.getClass());
        assertEquals(R.drawable.profile_tabbar_male_normal, provider.getIconRes());
        assertNotNull(RuntimeEnvironment.getApplication().getDrawable(provider.getIconRes()));
    }
}
