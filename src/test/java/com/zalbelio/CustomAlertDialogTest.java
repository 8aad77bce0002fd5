/*
 * Shows CustomAlertDialog twice on a plain activity. With an empty negative label, the negative
 * button is GONE; with a label, it is visible. The message is rendered as HTML. Each button tap
 * closes the dialog and passes true for positive or false for negative to the callback, which
 * answers collects in order.
 */
package com.zalbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two-button dialog. */
@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    @Test
    public void showsTitleAndHtmlMessageAndReportsEachButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();

        CustomAlertDialog info = new CustomAlertDialog(activity, "Update", "", "OK", "<b>Version 2</b> is ready", answers::add);
        info.show();
        assertEquals("Update", ((TextView) info.findViewById(R.id.txtDialogTitle)).getText().toString());
        // The <b> tags are rendered, so only their content remains in the text.
        assertEquals("Version 2 is ready", ((TextView) info.findViewById(R.id.txtMsgDialog)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.btnNegative).getVisibility());
        info.findViewById(R.id.btnPositive).performClick();
        assertFalse(info.isShowing());

        CustomAlertDialog question = new CustomAlertDialog(activity, "Update", "Not now", "Update now", "Update?", answers::add);
        question.show();
        assertEquals(View.VISIBLE, question.findViewById(R.id.btnNegative).getVisibility());
        question.findViewById(R.id.btnNegative).performClick();
        assertFalse(question.isShowing());
        // The positive tap came first, then the negative one.
        assertEquals(List.of(true, false), answers);
    }
}
