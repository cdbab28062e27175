/*
 * Covers what a host screen asks of a file list: back and enter handling, position and emptiness
 * checks, focus locking, and its fragment.
 */
package app.disk.browse;

import app.ui.BaseFragment;

public interface FileListController {

    boolean onBackPressed();

    boolean onEnterPressed();

    boolean isAtListEdge();

    BaseFragment getFragment();

    boolean isListAtBottom();

    boolean isListAtTop();

    boolean isListAtFirstRow();

    boolean isListBelowFirstRow();

    boolean isListEmpty();

    void setFocusLocked(boolean locked);
}
