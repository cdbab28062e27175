/*
 * Checks the bottom message popup inside a bare Robolectric activity. A first popup with a title,
 * a message and a positive answer is shown, its texts and focus are read, and one click must
 * record exactly one answer and remove the popup. A second popup, with only a title, must close on
 * MENU. The main looper is idled after each show, click and key, so that posted work has run
 * before the checks.
 */
package ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bottom message popup (delete records? leave playback?): its texts, its answer, MENU closes it. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void popupShowsItsTextsAndAnswersOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        MessageDialog popup = new MessageDialog().setTitle("Clear records").setMessage("All records will go")
                .setPositive(R.string.common_close, v -> answers.add("positive"));
        popup.showMessage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        View root = popup.getView();
        assertEquals("Clear records", ((TextView) root.findViewById(R.id.title)).getText().toString());
        assertEquals("All records will go", ((TextView) root.findViewById(R.id.message)).getText().toString());
        TextView positive = root.findViewById(R.id.btn_positive);
        assertTrue(positive.isFocused());
        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing with a one-item list shows the listener ran exactly once for the single click.
        assertEquals(List.of("positive"), answers);
        assertFalse(popup.isAdded());

        MessageDialog second = new MessageDialog().setTitle("Leave?");
        second.showMessage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the down event is sent, straight to the dialog, so the popup must close without
        // waiting for a key release.
        second.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isAdded());
    }
}
