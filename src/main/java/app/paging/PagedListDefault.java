/*
 * A PagedListBase whose page-selection callback does nothing.
 */
package app.paging;

public class PagedListDefault extends PagedListBase implements PageListener {

    @Override
    public void onPageSelected(int position) {

    }
}
