/*
 * Ringtone picker preference that keeps the chosen alarm sound in the tone field and shows its
 * title as the summary, or a silent-alarm message when there is none.
 */
package com.nordaza.code.activity.alarm;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.nordaza.xbzgz.R;

public class AlarmPreference extends RingtonePreference {
	private Uri tone;

	public AlarmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSaveRingtone(Uri toneUri) {
		setTone(toneUri);
	}
	
	@Override
	protected Uri onRestoreRingtone() {
		// When the stored tone is the generic default placeholder URI, the picker is given the
		// actual current default alarm sound so it can preselect it.
		return RingtoneManager.isDefault(tone)
		? RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_ALARM)
		: tone;
    }
	
	public void setTone(Uri toneUri) {
		tone = toneUri;
		/* 如果toneUri 为空，则表示无声 */
		if(toneUri != null) {
			Ringtone ringtone = RingtoneManager.getRingtone(getContext(), toneUri);
			if(ringtone != null) {
				setSummary(ringtone.getTitle(getContext()));
			}
		} else {
			/* 如果toneUri 为空，则表示无声，所以显示无声提示 */
			setSummary(R.string.silent_alarm_summary);
		}
	}
	
	public Uri getTone() {
		return tone;
	}
}
