/*
 * Launch screen that, on API 33 and above, requests notification permission if it is not yet
 * granted. It then opens AppActivity after delayMillis and finishes itself. The launch happens
 * whether permission is granted or denied, because onRequestPermissionsResult checks only the
 * request code.
 */
package destination.clarify.erosion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestNotificationPermission();
	}

	protected boolean splashEnabled = true;
	private static final int REQ_NOTIF = 123;
    protected  int delayMillis = 100;

	private void requestNotificationPermission() {
		if (Build.VERSION.SDK_INT >= 33) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.POST_NOTIFICATIONS},
						REQ_NOTIF);
			} else {
				scheduleLaunch();
			}
		} else {
			scheduleLaunch();
		}
	}

	/**
	 * Posts openAppScreen to the main thread after delayMillis, 100 ms by default.
	 */
	private void scheduleLaunch() {
		MainActivity oMainActivity = this;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				openAppScreen(oMainActivity);
			}
		}, delayMillis);
	}

	private void openAppScreen(MainActivity oMainActivity ) {
		Intent intent = new Intent();
		intent.setClass(oMainActivity, AppActivity.class);
		MainActivity.this.startActivity(intent);
		// Finishes the launch screen so that back from AppActivity does not return to it.
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQ_NOTIF) {
			
			scheduleLaunch();
		}
	}
}
