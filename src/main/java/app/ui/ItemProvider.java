package app.ui;

/**
 * A list that hands out its items by position (the file lists' adapters): used to collect the
 * neighbours of an opened file, such as the other pictures of a folder for the slide show.
 */
public interface ItemProvider {
    int getCount();

    Object getItem(int position);
}
