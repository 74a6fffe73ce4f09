/*
 * Edits one prayer's alarm: the prayer id comes from the launching intent, the stored alarm
 * settings fill three switches and a seek arc, and the arc shows the adjusted prayer time as it
 * moves. Done copies the switch states and the current offset back into PrefManager, saves them
 * and refreshes widgets before closing, while cancel closes without saving. A missing id or
 * unavailable prayer information shows a toast and finishes the activity.
 */
package com.calvaro.android.imaanify;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.custom.Day;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.custom.WidgetManager;
import com.calvaro.android.imaanify.exceptions.ExUserInfoNotAvailable;
import com.calvaro.android.imaanify.utils.UtilsManager;

import java.util.Calendar;

public class ActivityAlarm extends ActivityBase {

	TextView nameText;
	TextView timeText;
	TextView dateText;
	
	Switch enabledSwitch;
	Switch dailySwitch;
	Switch adhanSwitch;
	
	SeekArc seekArc;
	TextView offsetText;
	TextView adjustedTimeText;
		
	WidgetManager widgetManager;
	UtilsManager utilsManager;
	PrefManager prefManager;
	
	Day day;
	
	int prayerId;
	int seekProgress;
	int offset;
		
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			applyEnabledState(isChecked);
			
		}
	};
	
	/**
	 * Turning the alarm off only disables the daily and adhan switches and the arc without
	 * changing their values, so those values come back if the alarm is switched on again.
	 */
	final void applyEnabledState(boolean enabled) {
		enabledSwitch.setChecked(enabled);
		dailySwitch.setEnabled(enabled);
		adhanSwitch.setEnabled(enabled);		
		
		seekArc.setState(enabled);
	}
	
	FrameLayout mActionBarDone;
	
	public void actionBarCancel(View v) {
		finish();
	}
	FrameLayout mActionBarCancel;

	/**
	 * offset holds the value loaded in onCreate or set by the last arc change, so an untouched arc
	 * saves the stored offset unchanged.
	 */
	public void actionBarDone(View v) {
		PrefManager.PrayerAlarm prayerAlarm = prefManager.getPrayerAlarm(prayerId);
				
		boolean enabled = enabledSwitch.isChecked();
		boolean daily   = dailySwitch.isChecked();
		boolean adhan   = adhanSwitch.isChecked();
		
		prayerAlarm.setEnabled(enabled);
		prayerAlarm.setDaily(daily);
		prayerAlarm.setAdhan(adhan);
		prayerAlarm.setOffset(offset);
		
		prefManager.savePrayerAlarms();
		
		widgetManager.updateWidgets(getApplicationContext());
		
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflator = (LayoutInflater) getActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.action_bar_alarm, null);
		// Binds the done and cancel frames from the inflated action bar view rather than from the
		// content layout, which is set later.
		ButterKnife.inject(this, v);
		
		ActionBar bar = getActionBar();
		// The mask covers home, title and custom, and only custom is set, so the bar shows just
		// the done and cancel view.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		this.setContentView(R.layout.activity_alarm);
		
		int prayerId = getIntent().getIntExtra("com.calvaro.android.imaanify.PRAYER_ID", -1);
		
		// -1 is the default when the extra is absent, so any negative id counts as missing.
		if (prayerId < 0) {
			Toast.makeText(this, "Unknown prayer id", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		nameText = (TextView) findViewById(R.id.alarm_text_name);
		timeText = (TextView) findViewById(R.id.alarm_text_time);
		dateText = (TextView) findViewById(R.id.alarm_text_date);
		
		enabledSwitch = (Switch) findViewById(R.id.alarm_switch_enabled);
		dailySwitch = (Switch) findViewById(R.id.alarm_switch_daily);
		adhanSwitch = (Switch) findViewById(R.id.alarm_switch_adhan);
		
		seekArc = (SeekArc) findViewById(R.id.alarm_seek_arc);
		
		offsetText = (TextView) findViewById(R.id.alarm_text_offset);
		adjustedTimeText = (TextView) findViewById(R.id.alarm_text_adjusted_time);
		
		this.prayerId = prayerId;
		
		enabledSwitch.setOnCheckedChangeListener(checkedListener);
		
		try {
			prefManager = PrefManager.getInstance();
			prefManager.init(getApplicationContext());
			
			utilsManager = new UtilsManager(getApplicationContext());
			widgetManager = WidgetManager.getInstance();
			
			day = new Day(this);
			
			final Calendar prayerTime = day.getPrayerTime(prayerId);
			
			nameText.setText(utilsManager.getPrayerName(prayerId));
			timeText.setText(UtilsManager.formatTime(prayerTime, 1));
			dateText.setText(UtilsManager.formatDate(prayerTime));
			
			seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
				
				@Override
				public void onProgressChanged(int progress) {
					// Progress is the offset plus 60, so progress 75 gives +15 minutes and
					// progress 0 gives -60.
					offset = progress - 60;
					offsetText.setText(String.valueOf(offset));
					
					// Cloning keeps prayerTime unchanged, so each move adds its offset to the
					// original time instead of piling onto earlier moves.
					Calendar adjTime = (Calendar) prayerTime.clone();
					adjTime.add(Calendar.MINUTE, offset);
					
					adjustedTimeText.setText(UtilsManager.formatTime(adjTime, 1));
				}
			});
			
			
			PrefManager.PrayerAlarm prayerAlarm = prefManager.getPrayerAlarm(prayerId);
			
			// Seek arc progress is the offset in minutes shifted by 60
			this.offset = prayerAlarm.getOffset();
			seekProgress = offset + 60;
			
			// The enabled listener is already attached, so this line runs applyEnabledState only
			// when the checked value actually changes.
			enabledSwitch.setChecked(prayerAlarm.isEnabled());
			dailySwitch.setChecked(prayerAlarm.isDaily());
			adhanSwitch.setChecked(prayerAlarm.isAdhan());
			seekArc.setProgress(seekProgress);
			
			// Needed because the listener does not fire when the stored value matches the switch's
			// initial state, which would otherwise leave the dependent controls out of step.
			applyEnabledState(prayerAlarm.isEnabled());
			
		} catch (ExUserInfoNotAvailable ex) {
			Toast.makeText(this, "Prayer information unavailable", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		
	
	}
	
}
