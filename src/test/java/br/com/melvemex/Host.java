package br.com.melvemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.melvemex.activity.MainActivity;

import com.google.android.gms.analytics.Tracker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the Android host does for the tests: launching, running the main looper, reading the screen. */
public final class Host {

    private Host() { }

    /** Runs the main looper until done, for up to 20 s of real time (background threads work meanwhile). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets animations run until done: the clock moves on and the window is drawn, frame by frame,
     * as the device's display would (a drawer settles in its draw pass).
     */
    public static void animateUntil(Activity activity, BooleanSupplier done) {
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(screen);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("animation did not end");
        }
    }

    /** Launches MainActivity as Android does (intent may be null) and waits for its section to load. */
    public static MainActivity launch(Intent intent) throws InterruptedException {
        return start(intent).get();
    }

    public static ActivityController<MainActivity> start(Intent intent) throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent)
                .create().start().resume().visible();
        waitForLoad(controller.get());
        return controller;
    }

    /** Taps a drawer item and waits for its section to load. */
    public static void open(MainActivity activity, int itemId) throws InterruptedException {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        waitForLoad(activity);
    }

    private static void waitForLoad(MainActivity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.loading);
        idleUntil(() -> loading.getVisibility() == View.GONE);
    }

    /** The rows the list shows, each as its texts joined with " | ". */
    public static List<String> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    public static View row(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" | ", texts);
    }

    /** The hits the app's tracker was sent, each as "action=label", or "screen:name" for a screen view. */
    public static List<String> hits() {
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        List<String> hits = new ArrayList<>();
        for (Map<String, String> hit : tracker.hits) {
            hits.add(hit.get("&t").equals("event") ? hit.get("&ea") + "=" + hit.get("&el") : "screen:" + hit.get("&cd"));
        }
        return hits;
    }
}
