/*
 * Shows the office mode switch, the break periods and lengths in seconds, and the date, time and
 * colour choices, filled from the same preferences file MainActivity reads. Pressing OK copies
 * every field back into that file in one commit and closes the screen, so MainActivity's onResume
 * picks up the new values. The defaults here repeat those in MainActivity and have to stay equal.
 */
package com.renrivan.smartclock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settings);

        SharedPreferences settings = 
       		getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);

        CheckBox cb = findViewById(R.id.officeMode);
        cb.setChecked(settings.getBoolean("OfficeMode", true));
        
        EditText text;
        
        // Numbers are shown in seconds as stored; MainActivity multiplies them by 1000.
        text = findViewById(R.id.shortBreakPeriod);
        text.setText(Integer.toString(settings.getInt("ShortBreakPeriod", 1800)));
        
        text = findViewById(R.id.shortBreakTime);
        text.setText(Integer.toString(settings.getInt("ShortBreakTime", 30)));
        
        text = findViewById(R.id.longBreakPeriod);
        text.setText(Integer.toString(settings.getInt("LongBreakPeriod", 7200)));
        
        text = findViewById(R.id.longBreakTime);
        text.setText(Integer.toString(settings.getInt("LongBreakTime", 900)));

        Spinner sp;
        sp = findViewById(R.id.dateFormat);
        // Spinner positions are stored as plain indexes into the arrays MainActivity reads, so
        // each saved index has to stay within those arrays.
        sp.setSelection(settings.getInt("DateFormat", 0));
        sp = findViewById(R.id.timeFormat);
        sp.setSelection(settings.getInt("TimeFormat", 0));
        sp = findViewById(R.id.colorForeground);
        sp.setSelection(settings.getInt("ColorForeground", 0));
        
        findViewById(R.id.settingsButtonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        SharedPreferences settings = 
	           		getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        
		        CheckBox cb = findViewById(R.id.officeMode);
		        editor.putBoolean("OfficeMode", cb.isChecked());

		        // An empty or non-numeric field saves the default, e.g. a blank short period
		        // stores 1800; any integer that parses, zero or negative included, is saved as
		        // typed.
		        editor.putInt("ShortBreakPeriod", getValue(R.id.shortBreakPeriod,1800));
		        editor.putInt("ShortBreakTime",   getValue(R.id.shortBreakTime,30));
		        editor.putInt("LongBreakPeriod",  getValue(R.id.longBreakPeriod,7200));
		        editor.putInt("LongBreakTime",    getValue(R.id.longBreakTime,900));

		        editor.putInt("DateFormat",        ((Spinner)findViewById(R.id.dateFormat)).getSelectedItemPosition());
		        editor.putInt("TimeFormat",        ((Spinner)findViewById(R.id.timeFormat)).getSelectedItemPosition());
		        editor.putInt("ColorForeground",   ((Spinner)findViewById(R.id.colorForeground)).getSelectedItemPosition());

		        // Фиксируем изменения
		        editor.commit();	
			
		        // commit writes synchronously, so the values are saved before MainActivity resumes
		        // and rereads them.
		        finish();
			}

			// Parses the field's text, falling back to the default on any error
			private int getValue(int id, int defaultValue) {
				int value = defaultValue;
				try {
					value = Integer.parseInt(((EditText)findViewById(id)).getText().toString());
				} catch(Exception e) { }
				return value;
			}
		});
    }
}
