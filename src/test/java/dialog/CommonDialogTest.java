/*
 * Builds CommonDialog through its Builder on a Robolectric activity and checks what it shows and
 * how it answers. The first test covers the title and message texts, the default-focused button,
 * the which code handed to a listener, and dismissal after a click. A dialog built with only a
 * message hides the positive button and turns the negative one into a close button.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melverel.box.androidclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's confirm dialog (stop the update download? clear the cache?): texts, focus, buttons. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
    private Activity activity;
    /**
     * Each listener appends the which value it receives, so the list shows exactly which button
     * fired.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private TextView view(CommonDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void confirmShowsItsTextsFocusesTheChosenButtonAndClosesOnAnswer() {
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setTitle("Update")
                .setMessage("Stop the download?")
                .setPositiveButton("Stop", (d, which) -> clicks.add(which))
                .setNegativeButton("Continue", (d, which) -> clicks.add(which))
                .setDefaultFocus(DialogInterface.BUTTON_NEGATIVE)
                .show();
        // Idling runs any work that showing the dialog posted to the main looper before the texts
        // and the focus are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Update", view(dialog, R.id.title).getText().toString());
        assertEquals("Stop the download?", view(dialog, R.id.message).getText().toString());
        // setDefaultFocus was given BUTTON_NEGATIVE, so focus lands on the negative button.
        assertTrue(view(dialog, R.id.negativeButton).isFocused());

        view(dialog, R.id.positiveButton).performClick();
        // The listener receives BUTTON_POSITIVE, and the dialog is dismissed after the click.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogWithoutButtonsOffersClose() {
        CommonDialog dialog = new CommonDialog.Builder(activity).setMessage("Nothing to update").show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view(dialog, R.id.positiveButton).getVisibility());
        TextView close = view(dialog, R.id.negativeButton);
        // With no buttons set, the negative button carries the common_close text instead of
        // staying hidden.
        assertEquals(activity.getString(R.string.common_close), close.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
    }
}
