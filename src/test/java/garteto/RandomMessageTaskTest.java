/*
 * Runs RandomMessageTask on a java.util.Timer every 5 ms. The TextView is sampled from the test
 * thread after each main-looper drain, so text posted to the main thread is seen.
 */
package garteto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rotating message on a timer. */
@RunWith(RobolectricTestRunner.class)
public class RandomMessageTaskTest {

    @Test
    public void eachTickShowsOneOfTheMessages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        activity.setContentView(view);
        List<String> messages = List.of("Fetching keys", "Almost there", "Please wait");
        Timer timer = new Timer();
        timer.schedule(new RandomMessageTask(view, messages), 0, 5);
        Set<String> shown = new HashSet<>();
        // Stops once two distinct messages have been seen, or after 200 rounds of 10 ms. The empty
        // starting text is removed, so only real messages count. Every text seen must be one of
        // the three given.
        for (int i = 0; i < 200 && shown.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown.add(view.getText().toString());
            shown.remove("");
        }
        // Cancelling ends the timer thread before the assertion, so it does not outlive the test.
        timer.cancel();
        assertTrue(shown.toString(), shown.size() >= 2 && messages.containsAll(shown));
    }
}
