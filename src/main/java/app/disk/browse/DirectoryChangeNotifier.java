/*
 * Lets a fragment report directory changes to a single listener, passing the fragment, path names,
 * breadcrumb names and listing category.
 */
package app.disk.browse;

import com.melverel.box.diskfile.FileCategory;

import java.util.List;

import app.ui.BaseFragment;

public interface DirectoryChangeNotifier {

    void setDirectoryListener(OnDirectoryChangeListener listener);

    interface OnDirectoryChangeListener {
        void onDirectoryChanged(BaseFragment fragment, List<String> currentPath, List<String> breadcrumbs, FileCategory mode);
    }
}
