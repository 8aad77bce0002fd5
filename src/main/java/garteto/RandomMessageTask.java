/*
 * On each timer tick, picks a random entry from messages and posts it to the TextView's thread,
 * because TimerTask runs on the Timer's own thread; an empty list makes nextInt throw.
 */
package garteto;

import android.widget.TextView;

import java.util.List;
import java.util.Random;
import java.util.TimerTask;

public final class RandomMessageTask extends TimerTask {

    public final TextView view;
    public final List<String> messages;

    public RandomMessageTask(TextView view, List<String> messages) {
        this.view = view;
        this.messages = messages;
    }

    @Override
    public final void run() {
        int index = new Random().nextInt(messages.size());
        String message = messages.get(index);
        view.post(() -> view.setText(message));
    }
}
