package com.sec.android.app.callsetting.videocall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the preset image that VideoCall copies into the app's files. Opened from a video call, it
 * closes when the call ends, as VideoCall does.
 */
public class PresetImage extends Activity {
	private boolean mSenderIsVideoCall = false;

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(getFileStreamPath("preset_defaultimage.png").getPath()));
		setContentView(image);

		mSenderIsVideoCall = getIntent().getBooleanExtra("senderIsVideoCall", false);
		if (mSenderIsVideoCall) {
			registerReceiver(mIntentReceiver, new IntentFilter(
					"com.android.phone.COMPLETE_AUDIO_RESET_AFTER_CALL_END"));
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mSenderIsVideoCall) {
			unregisterReceiver(mIntentReceiver);
		}
	}
}
