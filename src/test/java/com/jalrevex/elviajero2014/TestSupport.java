package com.jalrevex.elviajero2014;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Waiting for the app's background work, and reading what a screen shows.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds (20 s at most).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so a condition that holds on the last poll
        // still passes.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Callbacks posted to the main looper by background work only run when the looper is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            // The sleep gives background threads time to progress between polls: at most about
            // 1000 polls in 20 s.
            Thread.sleep(20);
        }
    }

    /**
     * Waits until neither the background executor nor the main looper has work left.
     */
    public static void settle(final BackgroundExecutor executor) throws Exception {
        // Five quiet polls in a row are required, because a single quiet poll can fall between a
        // task ending and its result being posted. Five polls span at least four sleeps of 20 ms,
        // so about 80 ms.
        final int[] quietPolls = {0};
        waitFor("the app to settle", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean quiet = executor.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
                // Any busy poll starts the count over.
                quietPolls[0] = quiet ? quietPolls[0] + 1 : 0;
                return quietPolls[0] >= 5;
            }
        });
    }

    /**
     * A restart of the app: a new application graph, with new singletons over the same database,
     * preferences and files.
     */
    public static MainApplication restart() {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        application.onCreate();
        return application;
    }

    /**
     * A field the graph injected, where the test can't reach it otherwise.
     */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the class's own fields, so the loop walks up through the
        // superclasses.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // Declared higher up.
            }
        }
        // The field was not found in any class up to Object.
        throw new NoSuchFieldException(name);
    }

    /**
     * The texts of the visible text views under the view, in layout order.
     */
    public static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
