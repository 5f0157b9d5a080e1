/*
 * Drives MainActivity, SettingsActivity and HelpActivity under Robolectric with native graphics,
 * and checks the clock by drawing its views into 1280 by 720 bitmaps and sampling pixels. Break
 * tests write periods and lengths into the shared preferences before building MainActivity. They
 * then move the main looper's clock forward with after(), which tells the time from a message by
 * the background colour and reads the message title from the view. Each activity must be built
 * after its values are committed, because the checks expect it to read them when it is created or
 * resumed.
 */
package com.renrivan.smartclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The clock, its settings and its help, through the activities as Robolectric starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartClockTest {

    /**
     * Fixed landscape size for every drawing; the pixel checks assume it, for example H / 2 as the
     * line the date sits below.
     */
    private static final int W = 1280;
    private static final int H = 720;

    @Test
    public void clockDrawsTimeAndMoonPhase() {
        // setup() runs create, start and resume, and idling the main looper then runs whatever the
        // activity posted, so the views hold their first drawn state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap clock = draw(main.findViewById(R.id.imageView));
        int white = main.getResources().getColor(R.color.foregroundColor);
        // The corner pixel lies away from any text, so it reads the plain background.
        assertEquals(main.getResources().getColor(R.color.backgroundColor), clock.getPixel(0, 0));
        // The date sits below the middle, so foreground above it is the time.
        assertTrue(count(clock, white, H / 2) > 1000);

        // Eight images for eight phases: moon_age() is treated as a fraction of the cycle, scaled
        // by 8 and rounded, and the modulo folds 8 back onto moon0, e.g. 0.95 gives 7.6, rounds to
        // 8 and picks moon0, while 0.3 gives 2.4 and picks moon2.
        int[] moons = {R.drawable.moon0, R.drawable.moon1, R.drawable.moon2, R.drawable.moon3,
                R.drawable.moon4, R.drawable.moon5, R.drawable.moon6, R.drawable.moon7};
        Bitmap expected = BitmapFactory.decodeResource(main.getResources(),
                moons[(int) Math.round(Moon.moon_age() * 8) % 8]);
        // Only the centre pixels are compared, so the shown drawable need not be the very bitmap
        // decoded here.
        assertEquals(centre(expected), centre(drawable(main.findViewById(R.id.moonView))));
    }

    @Test
    public void settingsOpenShowDefaultsAndSave() {
        // The intent sent by the icon is reused, so the settings screen starts as it would from
        // the clock.
        Intent intent = opens(R.id.imageSettings, R.id.action_settings, SettingsActivity.class);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        CheckBox office = settings.findViewById(R.id.officeMode);
        assertTrue(office.isChecked());
        assertEquals("1800", text(settings, R.id.shortBreakPeriod));
        assertEquals("30", text(settings, R.id.shortBreakTime));
        assertEquals("7200", text(settings, R.id.longBreakPeriod));
        assertEquals("900", text(settings, R.id.longBreakTime));
        assertEquals(0, ((Spinner) settings.findViewById(R.id.timeFormat)).getSelectedItemPosition());

        // Mixes a valid number, an empty field and text that is not a number, to see how each is
        // stored.
        office.setChecked(false);
        ((EditText) settings.findViewById(R.id.shortBreakPeriod)).setText("60");
        ((EditText) settings.findViewById(R.id.shortBreakTime)).setText("");
        ((EditText) settings.findViewById(R.id.longBreakPeriod)).setText("two hours");
        ((EditText) settings.findViewById(R.id.longBreakTime)).setText("120");
        ((Spinner) settings.findViewById(R.id.dateFormat)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.timeFormat)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.colorForeground)).setSelection(3);
        settings.findViewById(R.id.settingsButtonOk).performClick();

        assertTrue(settings.isFinishing());
        SharedPreferences prefs = prefs();
        assertFalse(prefs.getBoolean("OfficeMode", true));
        assertEquals(60, prefs.getInt("ShortBreakPeriod", 0));
        // The empty length and the unreadable "two hours" are expected to keep the values shown
        // before, 30 and 7200, while 60 and 120 are taken as typed.
        assertEquals(30, prefs.getInt("ShortBreakTime", 0));
        assertEquals(7200, prefs.getInt("LongBreakPeriod", 0));
        assertEquals(120, prefs.getInt("LongBreakTime", 0));
        // Spinners are stored as their selected position.
        assertEquals(2, prefs.getInt("DateFormat", 0));
        assertEquals(1, prefs.getInt("TimeFormat", 0));
        assertEquals(3, prefs.getInt("ColorForeground", 0));
    }

    @Test
    public void savedSettingsApplyOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The reset message a touch shows queues the return to the time; pausing drops it, so
        // the paused clock stops redrawing until it resumes.
        touch(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.pause();
        // Three seconds is past the point where the message would have ended, so an empty queue
        // means nothing was left to restart the refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // mHandler is private, so it is read by reflection; the same handler is checked again
        // after resume.
        Handler handler = ReflectionHelpers.getField(main, "mHandler");
        assertFalse(handler.hasMessages(MainActivity.REFRESH));
        // Saved while the clock is paused, so the clock can only pick up the new values on resume.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.officeMode)).setChecked(false);
        ((Spinner) settings.findViewById(R.id.timeFormat)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.colorForeground)).setSelection(1);
        settings.findViewById(R.id.settingsButtonOk).performClick();
        controller.resume();
        assertTrue(handler.hasMessages(MainActivity.REFRESH));

        Bitmap on = BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_notifications_grey600_48dp);
        Bitmap off = BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_notifications_off_grey600_48dp);
        int mode = centre(drawable(main.findViewById(R.id.imageMode)));
        // With office mode off the mode icon shows the muted bell; the second check makes sure the
        // two icons differ at the centre, so the first check means something.
        assertEquals(centre(off), mode);
        assertTrue(centre(on) != mode);

        // The clock draws as a view given the chosen pattern and colour does, within the same second.
        DrawingView reference = new DrawingView(main, null);
        // Index 1 of both time arrays matches the saved TimeFormat, the date pattern at position 0
        // matches the date spinner left as it was, and colour index 1 matches ColorForeground.
        reference.setFormats(main.getResources().getStringArray(R.array.timeFormats)[1],
                main.getResources().getStringArray(R.array.timeFormatsPattern)[1],
                main.getResources().getStringArray(R.array.dateFormatsPattern)[0]);
        reference.setColorForeground(main.getResources().getStringArray(R.array.colorsSystem)[1]);
        // Drawing the reference before and after the clock brackets it, so if the second ticks
        // over between draws the clock still matches one of the two.
        Bitmap before = draw(reference);
        Bitmap clock = draw(main.findViewById(R.id.imageView));
        Bitmap after = draw(reference);
        assertTrue(clock.sameAs(before) || clock.sameAs(after));
        // No pixel in the whole frame is Color.WHITE once colour 1 is in use.
        assertEquals(0, count(clock, Color.WHITE, H));
    }

    @Test
    public void helpOpensAndShowsHelpText() {
        Intent intent = opens(R.id.imageHelp, R.id.action_help, HelpActivity.class);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ViewGroup content = help.findViewById(android.R.id.content);
        // The help layout's root is the content frame's first child, and its first child must be
        // the text holding R.string.help.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help), text.getText().toString());
    }

    @Test
    public void shortBreaksComeEveryPeriod() {
        // Short breaks every 10 s lasting 3 s, with long ones pushed out to 1000 s; the waits add
        // up to 9.9, 10.0, 13.0, 19.9 and 20.0 s.
        breaks(10, 3, 1000, 60);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String title = main.getString(R.string.shortBreakMsg);

        assertNull(after(main, 9900));
        assertEquals(title, after(main, 100));
        // The break begins exactly at 10 s and is over by 13 s.
        assertNull(after(main, 3000));
        assertNull(after(main, 6900));
        // The next comes at 20 s, so the period counts from the start of the last break, not from
        // its end at 13 s.
        assertEquals(title, after(main, 100));
    }

    @Test
    public void longBreaksComeEveryPeriod() {
        // Long breaks every 10 s lasting 4 s, with short ones pushed out to 1000 s.
        breaks(1000, 3, 10, 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String title = main.getString(R.string.longBreakMsg);

        assertEquals(title, after(main, 10000));
        // At 13.9 s the break still shows, at 14.0 s it has ended, and the next starts at 20.0 s,
        // again one period after the last start.
        assertEquals(title, after(main, 3900));
        assertNull(after(main, 100));
        assertNull(after(main, 5900));
        assertEquals(title, after(main, 100));
    }

    @Test
    public void touchRestartsBreaksOnlyInOfficeMode() {
        // Short every 10 s and long every 15 s, each 3 s long; the touch comes at 6 s.
        breaks(10, 3, 15, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        after(main, 6000);
        touch(main);
        // The reset message still shows at 7.9 s and is gone at 8.0 s, so it lasts 2 s from the
        // touch.
        assertEquals(main.getString(R.string.resetMsg), after(main, 1900));
        assertNull(after(main, 100));
        // The countdowns run from the touch: no break when the old ones were due at 10 and 15 s,
        // then each comes its period after the touch.
        assertNull(after(main, 7900));
        // 6 + 10 = 16 s after start.
        assertEquals(main.getString(R.string.shortBreakMsg), after(main, 100));
        // At 21 s = 6 + 15 the long break shows; the short one ended at 19 s.
        assertEquals(main.getString(R.string.longBreakMsg), after(main, 5000));

        // commit() completes the write before returning, so the activity built next starts with
        // office mode off.
        prefs().edit().putBoolean("OfficeMode", false).commit();
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Short breaks every 10 s would have appeared within 20 s, so none means breaks are off.
        assertNull(after(off, 20000));
        touch(off);
        // Zero time only redraws, so this checks the touch showed no reset message at all.
        assertNull(after(off, 0));
    }

    /** Stores break periods and lengths in seconds, as SettingsActivity saves them. */
    private static void breaks(int shortPeriod, int shortTime, int longPeriod, int longTime) {
        // commit() finishes before returning, so the activity built right after sees these values.
        prefs().edit().putInt("ShortBreakPeriod", shortPeriod).putInt("ShortBreakTime", shortTime)
                .putInt("LongBreakPeriod", longPeriod).putInt("LongBreakTime", longTime).commit();
    }

    /** The preferences file that MainActivity reads and SettingsActivity writes. */
    private static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getApplicationInfo().name, Activity.MODE_PRIVATE);
    }

    /**
     * Runs the clock for the given time, then gives the title of the message it shows, or null
     * while it shows the time.
     */
    private static String after(MainActivity main, long millis) {
        // idleFor moves Robolectric's clock forward and runs each message due in that span, so
        // successive calls add up to elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        DrawingView view = main.findViewById(R.id.imageView);
        int background = draw(view).getPixel(0, 0);
        // The corner pixel separates the two states: the normal background means the time,
        // anything else must be the message background.
        if (background == main.getResources().getColor(R.color.backgroundColor)) return null;
        assertEquals(main.getResources().getColor(R.color.backgroundMessageColor), background);
        // The title is the first entry of the view's private messages array, read by reflection.
        return ReflectionHelpers.<String[]>getField(view, "messages")[0];
    }

    private static void touch(Activity activity) {
        // A lone ACTION_DOWN at (10, 10), sent through the activity so its own touch handling sees
        // it.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Both the icon and the menu item of MainActivity start the given screen. */
    private static Intent opens(int icon, int menuItem, Class<? extends Activity> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity takes the intent off the queue, so the menu check below sees only
        // the second start.
        main.findViewById(icon).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        shadowOf(main).clickMenuItem(menuItem);
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return intent;
    }

    /** Lays the view out at a landscape 1280 by 720 and draws it into a bitmap. */
    static Bitmap draw(View view) {
        // EXACTLY specs force this size whatever size the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts exact ARGB matches over the full width of the first rows rows; blended edge pixels do
     * not match.
     */
    private static int count(Bitmap bitmap, int color, int rows) {
        int n = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    private static Bitmap drawable(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves, e.g. a 97 by 97 bitmap is sampled at (48, 48).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
