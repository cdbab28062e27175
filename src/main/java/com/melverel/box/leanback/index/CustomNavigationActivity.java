/*
 * Lets the user reorder home navigation modules in a horizontal list and hand the new order back
 * to the screen that opened it. onCreate builds the list: its adapter restores the saved items,
 * and an ItemTouchHelper with ModuleTouchCallback lets shown items be dragged. It then wires the
 * preview, save and reset buttons. dispatchKeyEvent turns remote keys into moves of the checked
 * item or into focus steps along the three buttons, always through the one shared adapter. Saving
 * puts the adapter's items JSON into the result Intent under index_navigation_json_string and
 * leaves the screen, so the caller reads the order in onActivityResult.
 */
package com.melverel.box.leanback.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.melverel.box.androidclient.R;
import com.melverel.box.leanback.RemoteKeyMapper;

import app.ui.BaseActivity;
import app.util2.ToastUtil;

public class CustomNavigationActivity extends BaseActivity {

    @BindView(R.id.rv_module_menu_list)
    RecyclerView rvModuleMenuList;

    @BindView(R.id.tv_button_preview_effect)
    TextView tvButtonPreviewEffect;

    @BindView(R.id.tv_button_save_settings)
    TextView tvButtonSaveSettings;

    @BindView(R.id.tv_button_reset)
    TextView tvButtonReset;


    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;

    /**
     * Created in initRecyclerView and null before it, which is why each button handler checks it
     * first.
     */
    private OperationalNavigationAdapter adapter;

    /**
     * The layout manager and adapter are set before restoreItems fills the list. The drag helper
     * gets the same adapter, so drags and key moves edit one item list.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adapter = new OperationalNavigationAdapter(this);
        rvModuleMenuList.setLayoutManager(layoutManager);
        rvModuleMenuList.setAdapter(adapter);
        adapter.restoreItems();
        ItemTouchHelper.Callback callback = new ModuleTouchCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(rvModuleMenuList);
    }

    /**
     * Shows a toast and leaves the items unchanged.
     */
    private void onPreviewClick(View view) {
        if (adapter == null) return;
        ToastUtil.showMessageToast(this, "提示", "该功能暂未上线,敬请期待!");
    }

    /**
     * RESULT_OK with the JSON extra is exactly what the caller's onActivityResult checks for; the
     * screen is then left through onBackPressed with this result set.
     */
    private void onSaveClick(View view) {
        if (adapter == null) return;
        Intent intent = new Intent();
        intent.putExtra("index_navigation_json_string", adapter.getItemsJson());
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Only the adapter's items change here; nothing reaches the caller until save is pressed.
     */
    private void onResetClick(View view) {
        if (adapter == null) return;
        adapter.reset();
    }

    /**
     * Each button gets its own handler, and a handler fires on the button that has focus, which
     * dispatchKeyEvent moves with the direction keys.
     */
    private void bindClickListeners() {
        this.tvButtonPreviewEffect.setOnClickListener(this::onPreviewClick);
        this.tvButtonSaveSettings.setOnClickListener(this::onSaveClick);
        this.tvButtonReset.setOnClickListener(this::onResetClick);
    }

    /**
     * Acts only on key-down; key-up takes the default path. Each direction behaves differently
     * depending on whether a list item is checked or one of the three buttons has focus. OK goes
     * to the focused view; other events not consumed here go to the list.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (!down) {
            return super.dispatchKeyEvent(event);
        }
        // Actions other than BACK, OK and the four directions break out of the switch and reach
        // the list at the end.
        RemoteKeyMapper.KeyAction action = RemoteKeyMapper.fromKeyCode(event.getKeyCode());
        switch (action) {
            case BACK:
                onBackPressed();
                return true;
            case OK:
                // OK is left to normal dispatch so the focused button or list item receives it.
                return super.dispatchKeyEvent(event);
            case UP: {
                // With a checked item, UP moves it back one slot only when it is past the first
                // slot and shown. Otherwise the selection stays and the item above, if any, gets
                // the reverse flag.
                boolean checked = adapter.selectCheckedItem();
                if (checked) {
                    if (adapter.getSelectedPosition() > 0 && adapter.getItems().get(adapter.getSelectedPosition()).showHidden) {
                        adapter.moveItem(adapter.getSelectedPosition(), adapter.getSelectedPosition() - 1);
                    } else if (adapter.getSelectedPosition() > 0) {
                        int selectedPosition = adapter.getSelectedPosition();
                        adapter.clearSelection();
                        adapter.setSelectedPosition(selectedPosition);
                        adapter.getItems().get(adapter.getSelectedPosition() - 1).reverse = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Without a checked item, UP walks the buttons from reset to save to preview.
                    // From preview it leaves the buttons by clearing the selection and setting
                    // reverse on the first item.
                    if (tvButtonPreviewEffect.hasFocus()) {
                        adapter.clearSelection();
                        adapter.getItems().get(0).reverse = true;
                        adapter.notifyDataSetChanged();
                    } else if (tvButtonSaveSettings.hasFocus()) {
                        tvButtonPreviewEffect.requestFocus();
                    } else if (tvButtonReset.hasFocus()) {
                        tvButtonSaveSettings.requestFocus();
                    }
                }
                return true;
            }
            // With a checked item at the last slot, DOWN hands focus to the preview button; for
            // example, with five items and slot 4 checked, 4 equals 5 - 1. Otherwise the item
            // moves forward one slot when the next item is shown, or stays put while the next item
            // gets reverse. Without a checked item, focus steps from preview to save to reset and
            // stops there.
            case DOWN: {
                boolean checked = adapter.selectCheckedItem();
                if (checked) {
                    if (adapter.getSelectedPosition() == adapter.getItems().size() - 1) {
                        tvButtonPreviewEffect.requestFocus();
                    } else {
                        if (adapter.getItems().get(adapter.getSelectedPosition() + 1).showHidden) {
                            adapter.moveItem(adapter.getSelectedPosition(), adapter.getSelectedPosition() + 1);
                        } else {
                            int selectedPosition = adapter.getSelectedPosition();
                            adapter.clearSelection();
                            adapter.setSelectedPosition(selectedPosition);
                            adapter.getItems().get(adapter.getSelectedPosition() + 1).reverse = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (tvButtonPreviewEffect.hasFocus()) {
                        tvButtonSaveSettings.requestFocus();
                    } else if (tvButtonSaveSettings.hasFocus()) {
                        tvButtonReset.requestFocus();
                    }
                }
                return true;
            }
            // Without a checked item, LEFT mirrors UP on the buttons and returns at once.
            case LEFT: {
                boolean checked = adapter.selectCheckedItem();
                if (checked) {
                    adapter.getSelectedPosition();
                } else {
                    if (tvButtonPreviewEffect.hasFocus()) {
                        adapter.clearSelection();
                        adapter.getItems().get(0).reverse = true;
                        adapter.notifyDataSetChanged();
                    } else if (tvButtonSaveSettings.hasFocus()) {
                        tvButtonPreviewEffect.requestFocus();
                    } else if (tvButtonReset.hasFocus()) {
                        tvButtonSaveSettings.requestFocus();
                    }
                    return true;
                }
            }
            // with a checked item, LEFT falls through to the RIGHT handling and then goes to the list
            case RIGHT: {
                boolean checked = adapter.selectCheckedItem();
                if (checked) {
                    adapter.getSelectedPosition();
                    adapter.getItems().size();
                } else {
                    if (tvButtonPreviewEffect.hasFocus()) {
                        tvButtonSaveSettings.requestFocus();
                    } else if (tvButtonSaveSettings.hasFocus()) {
                        tvButtonReset.requestFocus();
                    }
                    return true;
                }
                break;
            }
            default:
                break;
        }
        // The list receives every key-down event that no case consumed, including LEFT and RIGHT
        // while an item is checked.
        return this.rvModuleMenuList.dispatchKeyEvent(event);
    }

    /**
     * The content view is set first, since initRecyclerView and bindClickListeners both use views
     * from this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_navigation);
        initRecyclerView();
        bindClickListeners();
    }
}
