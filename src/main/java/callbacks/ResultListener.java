package callbacks;

/**
 * What the folder browser tells its screen: the title of the shown level (keyword is the search
 * word to highlight, or null), and the folder-top and sort settings the server reported.
 */
public interface ResultListener {
    void onResult(String text, String keyword);

    void onFolderTopInfoChanged(boolean isFolderTop);

    void onSortInfoChanged(String sort, boolean asc);
}
