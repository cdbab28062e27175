/*
 * Holds a parsed subtitle list: items that SrtParser fills in place through getItems, plus an
 * optional autoload entry; state and error fields come from JsonResult.
 */
package movie.subtitle;

import com.melverel.box.androidclient.movie.model.MovieSrtItem;
import com.melverel.box.base.json.JsonResult;

import java.util.ArrayList;
import java.util.List;

public class SubtitleListResponse extends JsonResult{
    private List<MovieSrtItem> items = new ArrayList<>();
    private MovieSrtItem autoLoad;

    public int getCount() {
        return items.size();
    }

    public MovieSrtItem getAutoLoad() {
        return autoLoad;
    }

    /**
     * Returns the live list, not a copy, so additions through it change getCount.
     */
    public List<MovieSrtItem> getItems() {
        return items;
    }

    public void setAutoLoad(MovieSrtItem autoLoad) {
        this.autoLoad = autoLoad;
    }
}
