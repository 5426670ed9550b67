/*
 * Re-publishes the Android activity lifecycle as signals. The constructor registers an inner
 * listener with the application, then creates one signal per lifecycle event. Each callback
 * forwards the activity, paired with its Bundle for the create and save-instance-state events, to
 * the matching signal. Only the resumed, post-resumed, paused and destroyed signals have getters,
 * so outside code can only listen to those four.
 */
package com.jalrevex.elviajero2014.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

	@Inject
	public ActivityLifecycleService(final MainApplication app, final SignalFactory signalFactory) {
		// The listener is an inner class, so its callbacks read this instance's signal fields. It
		// is registered before those fields are assigned.
		app.registerActivityLifecycleCallbacks(
			new ActivityLifecycleCallbackListener());

		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();
	}


	public Signal<Activity> getActivityResumedSignal() {
		return _activityResumedSignal;
	}

	public Signal<Activity> getActivityPostResumedSignal() {
		return _activityPostResumedSignal;
	}

	public Signal<Activity> getActivityPausedSignal() {
		return _activityPausedSignal;
	}

	public Signal<Activity> getActivityDestroyedSignal() {
		return _activityDestroyedSignal;
	}

	/**
	 * Pairs an activity with its Bundle so that one signal payload can carry both. For a first
	 * creation with no saved state, Android passes a null bundle.
	 */
	public static class ActivityBundle {
		public final Activity activity;
		public final Bundle bundle;

		public ActivityBundle(final Activity activity, final Bundle bundle) {
			this.activity = activity;
			this.bundle = bundle;
		}
	}

	private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			_activityCreatedSignal.dispatch(new ActivityBundle(activity, bundle));
		}

		@Override
		public void onActivityStarted(Activity activity) {
			_activityStartedSignal.dispatch(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			_activityResumedSignal.dispatch(activity);
			// Fired right after the resumed signal within the same callback, so it comes second in
			// dispatch order for every resume.
			_activityPostResumedSignal.dispatch(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			_activityPausedSignal.dispatch(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			_activityStoppedSignal.dispatch(activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			_activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, bundle));
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			_activityDestroyedSignal.dispatch(activity);
		}

	}
}
