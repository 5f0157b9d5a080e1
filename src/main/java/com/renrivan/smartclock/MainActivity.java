/*
 * Runs a full-screen clock whose drawing view and moon image are driven by one Handler message
 * loop. A REFRESH message, reposted every 200 ms, picks the moon picture from the lunar age and
 * triggers a redraw. DATETIME, SHORT_BREAK, LONG_BREAK and RESET switch the drawing view between
 * the clock and a timed message, and each posts further messages to keep the loop and the break
 * cycle going. onResume reads the shared settings and, in office mode, starts the break
 * countdowns; onPause clears the queue, and touches restart the countdowns. Break lengths and
 * periods are stored in seconds and converted to milliseconds here.
 */
package com.renrivan.smartclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Vector;

public class MainActivity extends Activity {

    protected static final int REFRESH_RATE      = 200; // ms
	/**
	 * Values of Message.what handled by mHandler; REFRESH and any code not listed fall into the
	 * default branch.
	 */
	protected static final int REFRESH           = 1;
	protected static final int DATETIME          = 2;
	protected static final int SHORT_BREAK       = 3;
	protected static final int LONG_BREAK        = 4;
	protected static final int RESET             = 5;
	
	/**
	 * Eight moon bitmaps filled in onCreate; their order decides which picture a given lunar age
	 * selects.
	 */
	private Vector<Bitmap> moons;
	/**
	 * Bound to the main thread's looper, so every case may touch views directly, and every case
	 * posts REFRESH so the redraw loop keeps going.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
            
			View v = findViewById(R.id.imageView);
			View m = findViewById(R.id.moonView);
			Resources res = getResources();
		    
			switch(msg.what) {
            case DATETIME:
            	((DrawingView) v).setMode(DrawingView.Mode.DATETIME);
                mHandler.sendMessage(mHandler.obtainMessage(REFRESH));
            	break;
            case SHORT_BREAK:
            	((DrawingView) v).setMode(DrawingView.Mode.MESSAGE);
            	String[] shortBreakMsgs = res.getStringArray(R.array.shortBreakMsgs);
            	// Math.random() is below 1, so the index stays within the array; with four entries
            	// 0.99 gives 3.96, truncated to 3.
            	String   shortBreakMsg  = shortBreakMsgs[(int)(Math.random()*shortBreakMsgs.length)]; 
            	Calendar ss = Calendar.getInstance();
            	Calendar se = Calendar.getInstance();
            	// The break window runs from now to now plus the break length; with the default 30
            	// s the end lies 30000 ms ahead.
            	se.add(Calendar.MILLISECOND, getShortBreakTime());
                ((DrawingView) v).setMessage(new String[]{getString(R.string.shortBreakMsg),shortBreakMsg},ss,se);
                // The next short break comes one period after this one starts.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(SHORT_BREAK),getShortBreakPeriod());
                // Returns to the clock once the break length has passed.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(DATETIME),getShortBreakTime());
                mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESH),REFRESH_RATE);
            	break;
            case LONG_BREAK:
            	((DrawingView) v).setMode(DrawingView.Mode.MESSAGE);
            	String[] longBreakMsgs = res.getStringArray(R.array.longBreakMsgs);
            	String   longBreakMsg  = longBreakMsgs[(int)(Math.random()*longBreakMsgs.length)];
            	Calendar ls = Calendar.getInstance();
            	Calendar le = Calendar.getInstance();
            	le.add(Calendar.MILLISECOND, getLongBreakTime());
                ((DrawingView) v).setMessage(new String[]{getString(R.string.longBreakMsg),longBreakMsg},ls,le);
                // Drops a pending short break so it cannot fire during the long one, then restarts
                // the short period from now. With defaults it comes 1800 s in, after the 900 s
                // long break. The next long break comes one period after this one starts.
                mHandler.removeMessages(SHORT_BREAK);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(SHORT_BREAK),getShortBreakPeriod());
                mHandler.sendMessageDelayed(mHandler.obtainMessage(LONG_BREAK),getLongBreakPeriod());
                mHandler.sendMessageDelayed(mHandler.obtainMessage(DATETIME),getLongBreakTime());
                mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESH),REFRESH_RATE);
            	break;
            case RESET:
            	((DrawingView) v).setMode(DrawingView.Mode.MESSAGE);
            	Calendar rs = Calendar.getInstance();
            	Calendar re = Calendar.getInstance();
            	re.add(Calendar.MILLISECOND, 2000);
                ((DrawingView) v).setMessage(new String[]{getString(R.string.resetMsg)},rs,re);
                // The reset notice lasts 2000 ms, and DATETIME is posted with the same delay so
                // the clock comes back as the notice ends.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(DATETIME),2000);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESH),REFRESH_RATE);
            	break;
            default:
        		((ImageView) m).setImageBitmap(moons.elementAt((int) Math.round(Moon.moon_age()*moons.size())%moons.size()));
            	mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESH), REFRESH_RATE);
            	break;
            }
			
			// Redraws the drawing view after every message so a mode or text change shows at once.
			if (v != null) 
				v.invalidate();
		}
	};
	
    @Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature has to come before setContentView or Android throws; the fullscreen
	    // and keep-screen-on flags hide the status bar and stop the display sleeping.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.imageSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	           Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
	           startActivity(intent);
			}
		});
		
		findViewById(R.id.imageHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	           Intent intent = new Intent(MainActivity.this, HelpActivity.class);
	           startActivity(intent);
			}
		});
		
		// moon
        moons = new Vector<Bitmap>();
        // Decoded once; positions 0 to 7 match the index computed in the default branch of
        // mHandler.
        moons.add(BitmapFactory.decodeResource(getResources(), R.drawable.moon0));
        moons.add(BitmapFactory.decodeResource(getResources(), R.drawable.moon1));
        moons.add(BitmapFactory.decodeResource(getResources(), R.drawable.moon2));
        moons.add(BitmapFactory.decodeResource(getResources(), R.drawable.moon3));
        moons.add(BitmapFactory.decodeResource(getResources(), R.drawable.moon4));
        moons.add(BitmapFactory.decodeResource(getResources(), R.drawable.moon5));
        moons.add(BitmapFactory.decodeResource(getResources(), R.drawable.moon6));
        moons.add(BitmapFactory.decodeResource(getResources(), R.drawable.moon7));
		mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESH),REFRESH_RATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// These menu items open the same screens as the settings and help images; any other item
		// goes to the superclass.
		if (item.getItemId() == R.id.action_settings) {
           Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
           startActivity(intent);
		} else if (item.getItemId() == R.id.action_help) {
           Intent intent = new Intent(MainActivity.this, HelpActivity.class);
           startActivity(intent);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Every message is dropped, as a DATETIME or RESET would restart REFRESH while paused;
		// onResume shows the time and restarts the loop and the break countdowns.
		mHandler.removeMessages(REFRESH);
		mHandler.removeMessages(DATETIME);
		mHandler.removeMessages(RESET);
		mHandler.removeMessages(SHORT_BREAK);
		mHandler.removeMessages(LONG_BREAK);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// Settings are reread on every resume, so changes saved in SettingsActivity, which
		// finishes back to this screen, show as soon as it returns.
		View v = findViewById(R.id.imageView);
		if (v != null) {
			((DrawingView) v).setMode(DrawingView.Mode.DATETIME);
			((DrawingView) v).setFormats(getTimeExample(), getTimeFormat(), getDateFormat());
			((DrawingView) v).setColorForeground(getColorForeground());
		}
		View v1 = findViewById(R.id.imageMode);
		if (v1 != null) {
			((ImageView) v1).setImageResource(isOfficeMode()?R.drawable.ic_notifications_grey600_48dp:R.drawable.ic_notifications_off_grey600_48dp);
		}
		
		// With defaults the first short break comes 1800 s and the first long one 7200 s after
		// resuming; any pending ones were removed in onPause, so both countdowns start over.
		if (isOfficeMode()) {
	        mHandler.sendMessageDelayed(mHandler.obtainMessage(LONG_BREAK),getLongBreakPeriod());
	        mHandler.sendMessageDelayed(mHandler.obtainMessage(SHORT_BREAK),getShortBreakPeriod());
		}
        mHandler.sendMessage(mHandler.obtainMessage(REFRESH));
	}

	/**
	 * In office mode each touch event, moves included, cancels pending breaks, shows the reset
	 * notice and restarts both countdowns from this moment. Returning false leaves the event
	 * unconsumed.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (isOfficeMode()) {
			mHandler.removeMessages(REFRESH);
			mHandler.removeMessages(SHORT_BREAK);
			mHandler.removeMessages(LONG_BREAK);
			mHandler.sendMessage(mHandler.obtainMessage(RESET));
			mHandler.sendMessageDelayed(mHandler.obtainMessage(LONG_BREAK),getLongBreakPeriod());
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SHORT_BREAK),getShortBreakPeriod());
		}
		mHandler.sendMessage(mHandler.obtainMessage(REFRESH));
		return false;
	}
	
	/**
	 * Break length in milliseconds; settings hold seconds, so the default 30 gives 30000.
	 */
	private int getShortBreakTime() {
	    // Настраиваемые параметры
		SharedPreferences settings = getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		return settings.getInt("ShortBreakTime", 30)*1000;
	}
	
	/**
	 * Gap between short breaks in milliseconds; the default 1800 s gives 1800000.
	 */
	private int getShortBreakPeriod() {
	    // Настраиваемые параметры
		SharedPreferences settings = getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		return settings.getInt("ShortBreakPeriod", 1800)*1000;
	}

	private int getLongBreakTime() {
	    // Настраиваемые параметры
		SharedPreferences settings = getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		return settings.getInt("LongBreakTime", 900)*1000;
	}
	
	private int getLongBreakPeriod() {
	    // Настраиваемые параметры
		SharedPreferences settings = getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		return settings.getInt("LongBreakPeriod", 7200)*1000;
	}

	/**
	 * Reads the same preferences file SettingsActivity writes, named after the application info;
	 * the default true matches the checkbox default there.
	 */
	private boolean isOfficeMode() {
		SharedPreferences settings = getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		return settings.getBoolean("OfficeMode", true);
	}
	
	private String getTimeFormat() {
	    // Настраиваемые параметры
		SharedPreferences settings = 
			getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		// timeFormatsPattern and timeFormats are indexed by the same TimeFormat value, so the two
		// arrays must keep the same order.
		String[] timeFormats = getResources().getStringArray(R.array.timeFormatsPattern);
		return timeFormats[settings.getInt("TimeFormat", 0)];
	}
	
	private String getTimeExample() {
	    // Настраиваемые параметры
		SharedPreferences settings = 
			getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		String[] timeFormats = getResources().getStringArray(R.array.timeFormats);
		return timeFormats[settings.getInt("TimeFormat", 0)];
	}
	
	private String getDateFormat() {
	    // Настраиваемые параметры
		SharedPreferences settings = 
			getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		String[] dateFormats = getResources().getStringArray(R.array.dateFormatsPattern);
		// Each W in the chosen pattern is replaced by the R.string.W text before the pattern
		// reaches the drawing view.
		return dateFormats[settings.getInt("DateFormat", 0)].replace("W", getString(R.string.W));
	}
	
	private String getColorForeground() {
	    // Настраиваемые параметры
		SharedPreferences settings = 
			getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		// The stored spinner position picks a colour string from colorsSystem, index 0 when
		// nothing is saved.
		String[] colors = getResources().getStringArray(R.array.colorsSystem);
		return colors[settings.getInt("ColorForeground", 0)];
	}
}
