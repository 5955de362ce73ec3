package io.cyrerex.jobs;

import static io.cyrerex.TestApp.rows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import io.cyrerex.R;
import io.cyrerex.TestApp;
import io.cyrerex.activity.MainActivity_;
import io.cyrerex.model.TopicAndJD;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Taps on views and rows, and the screens they start. */
abstract class Screens {

    /** The home feed of a new MainActivity, once loaded. */
    static ListView feed() {
        // Builds a new MainActivity_ on each call; earlier screens stay alive.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestApp.idle(10);
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.listMain);
        // More than the four topic rows, so at least one job has arrived.
        TestApp.idleUntil(() -> rows(list) > 4);
        return list;
    }

    static boolean topic(Object item, int type) {
        // The item must be a TopicAndJD; a row with no topic never matches.
        return ((TopicAndJD) item).getTopic() != null && ((TopicAndJD) item).getTopic().getType() == type;
    }

    static boolean job(Object item, String id) {
        // A null id matches any job row; a row with no job never matches.
        return ((TopicAndJD) item).getJob() != null && (id == null || id.equals(((TopicAndJD) item).getJob().getJob().getId()));
    }

    /** Starts the screen as its callers do, with String extras in pairs. */
    static <A extends Activity> A start(Class<A> screen, Object... extras) {
        // Extras go in key/value order. An odd count throws on the missing value, and each value
        // is stored through String.valueOf, so null becomes "null".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], String.valueOf(extras[i + 1]));
        }
        return TestApp.launch(intent);
    }

    /** Taps the view; returns the screen it started, or null. */
    static Intent click(View view) {
        // Drained first so that next() returns only what this tap started.
        TestApp.drain();
        view.performClick();
        TestApp.idle(50);
        return TestApp.next();
    }

    static Intent click(Activity screen, int id) {
        return click(screen.findViewById(id));
    }

    /** Taps the first row whose item matches; returns the screen it started. */
    static Intent clickRow(ListView list, Predicate<Object> item) {
        // Only the first matching row is tapped; null items are skipped.
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            Object o = list.getAdapter().getItem(pos);
            if (o != null && item.test(o)) {
                TestApp.drain();
                // The view passed is a freshly bound one from the adapter, not the one on screen.
                list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
                TestApp.idle(50);
                return TestApp.next();
            }
        }
        // No row matched the predicate.
        throw new AssertionError("no such row");
    }

    static View row(ListView list, int pos) {
        // A new view on each call, never a recycled one, bound to the current item.
        return list.getAdapter().getView(pos, null, list);
    }

    /** Checks the screen a tap started, or else waits for the one started after a reply. */
    static Intent opens(Class<?> screen, Intent started) {
        // A null intent means the tap started nothing at once; waits for a screen of that class to
        // start later instead.
        if (started == null) {
            return TestApp.started(screen);
        }
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
