/*
 * Renders key labels from the inherited items list as TextViews and forwards clicks to an
 * OnKeyClickListener, along with the key's position. The keys are treated as rows of six: D-pad
 * right on the last key of a row, or on the final key, moves focus into the result panel, to its
 * list if that is visible or else to the panel itself. The first key requests focus each time it
 * is bound.
 */
package app.ui4;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import app.ui.ItemListAdapter;

public class SearchKeyboardAdapter extends ItemListAdapter<String> {
    private OnKeyClickListener listener;

    public SearchKeyboardAdapter(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        KeyViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_of_search_keyboard, null);
            holder = new KeyViewHolder();
            holder.keyView = convertView.findViewById(R.id.key);
            convertView.setTag(holder);
        } else {
            holder =(KeyViewHolder) convertView.getTag();
        }

        holder.keyView.setText(items.get(position));
        // Listeners are set again on every bind so that the captured position matches the current
        // row when views are recycled.
        holder.keyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onKeyClick(position, v);
                }
            }
        });

        holder.keyView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Positions 5, 11, 17 and so on end a row of six, since (position + 1) % 6
                        // == 0; the final key counts too, even in a partial row.
                        if ((position + 1 ) % 6 == 0 || position == items.size() -1) {
                            View rootView = v.getRootView();
                            if(rootView !=  null) {
                                View contentView = rootView.findViewById(R.id.fragment_result);
                                if(contentView != null && contentView.getVisibility() == View.VISIBLE) {
                                    View listView = contentView.findViewById(R.id.list);
                                    if(listView != null && listView.getVisibility() == View.VISIBLE) {
                                        // Returning true consumes the key; if the focus request
                                        // fails, the code falls through to false and the default
                                        // handling runs.
                                        if(listView.requestFocus()) return  true;
                                    } else {
                                        if(contentView.requestFocus()) return true;
                                    }
                                    return false;
                                }
                            }


                        }
                    }
                }
                return false;
            }
        });

        // Every rebind of position 0 takes focus, so refreshing the grid moves focus back to the
        // first key.
        if(position == 0) {
            holder.keyView.requestFocus();
        }

        return convertView;
    }

    public void setKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    class KeyViewHolder {
        public TextView keyView;
    }

    public interface OnKeyClickListener {
        void onKeyClick(int position, View v);
    }
}
