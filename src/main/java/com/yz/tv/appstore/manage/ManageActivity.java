/*
 * Uses this activity as a host for the manage dialog: it shows the dialog as soon as it is created
 * and closes itself shortly after the dialog is cancelled.
 */
package com.yz.tv.appstore.manage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.activity.ASBaseActivity;

public class ManageActivity extends ASBaseActivity {
	Handler handler;

	@Override
	protected final void initTitle() {
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_manage);
		// The handler is created on the UI thread here, so the delayed finish also runs on the
		// main looper.
		handler = new Handler();
		ManageDialog manageDialog = new ManageDialog(this);
		manageDialog.show();
		manageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public final void onCancel(DialogInterface dialog) {
				// Finishes 200 ms after cancellation rather than at once.
				handler.postDelayed(new Runnable() {

					@Override
					public final void run() {
						ManageActivity.this.finish();
					}
				}, 200);

			}
		});
	}

}
