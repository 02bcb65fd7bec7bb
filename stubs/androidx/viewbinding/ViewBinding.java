// Stand-in for androidx.viewbinding.ViewBinding, the interface of generated view-binding classes (AndroidX's
// viewbinding artifact is not on Maven Central).
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
