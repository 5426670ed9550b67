/*
 * Builds AlertDialogs on the current activity and asks the user before a download on a metered
 * connection. The injected preferences, network and threading helpers decide whether the check is
 * skipped, and a dialog on the UI thread lets the user confirm, confirm and silence future
 * warnings, or decline.
 */
package com.jalrevex.elviajero2014.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.R;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils {
	/**
	 * Filled by Dagger after construction, so these stay null for an instance that was never
	 * injected.
	 */
	@Inject NetworkUtils _networkUtils;
	@Inject PreferencesService _preferencesService;
	@Inject ThreadUtils _threadUtils;

	@Inject
	public AlertUtils() {
	}

	public AlertDialog.Builder createAlertBuilder() {
		// Returns null when there is no current activity, so callers have to check the result
		// before using it.
		AlertDialog.Builder retValue = null;
		if (MainApplication.getCurrentActivity() != null) {
			retValue = new AlertDialog.Builder(MainApplication.getCurrentActivity());
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
		}
		return retValue;
	}

	public void warnUserIfMeteredConnectionBeforeDownload(final Runnable positiveRunnable, final Runnable negativeRunnable) {
		// The dialog is skipped when the user has opted out or the network is not metered. In that
		// case the positive runnable runs at once on the caller's thread.
		if (this._preferencesService.getBoolean(R.string.FLAG_NOT_MOBILE_WARN, false)
			|| !this._networkUtils.isNetworkMetered()) {
			positiveRunnable.run();
		} else {
			// The dialog is built on the UI thread, so the button callbacks, and the runnables
			// they run, also execute there.
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// With no current activity there is no dialog to ask with, so nothing starts.
					final AlertDialog.Builder builder = AlertUtils.this.createAlertBuilder();
					if (builder == null) {
						return;
					}
					builder.setTitle(R.string.PREFERENCES_NOT_MOBILE_WARN_TITLE);
					builder.setMessage(R.string.PREFERENCES_NOT_MOBILE_WARN_CONFIRM_DESC);
					// With the dialog not cancelable, it closes only through one of the three
					// buttons.
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					builder.setNeutralButton(R.string.yes_dont_warn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							// The opt-out is saved before the runnable runs, so later calls go
							// straight to the positive runnable.
							AlertUtils.this._preferencesService.setBoolean(R.string.FLAG_NOT_MOBILE_WARN, true);
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							// negativeRunnable may be null; declining then only dismisses the
							// dialog.
							if (negativeRunnable != null) {
								negativeRunnable.run();
							}
							dialog.dismiss();
						}
					});
					builder.show();
				}
			});
		}
	}
}
