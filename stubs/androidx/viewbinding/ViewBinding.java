// Stand-in for androidx.viewbinding.ViewBinding, the interface that Android's view binding
// library gives every generated binding class; that library is not served by Maven Central.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
