/*
 * Builds the Dagger object graph once when the process starts, runs static injection, and hooks
 * lifecycle signals to track the foreground activity. The static accessors return values set in
 * onCreate, so they are null before it runs. getCurrentActivity returns the last resumed activity
 * until that same activity pauses or is destroyed.
 */
package com.jalrevex.elviajero2014;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2014.utils.Version;

import dagger.ObjectGraph;

/**
 * Builds the application graph, injects the statics and keeps track of the resumed activity.
 */
public class MainApplication extends Application {

    public static final Version VIEWER_VERSION = new Version(1, 0);

    private static MainApplication _application;
    private static Activity _currentActivity;

    private ObjectGraph _applicationGraph;

    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            _currentActivity = activity;
        }
    };

    private final Signal.Handler<Activity> _activityGoneHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // Only the recorded activity clears the field. For example, if A resumes, then B
            // resumes, then A is destroyed, the current activity stays B.
            if (_currentActivity == activity) {
                _currentActivity = null;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        _application = this;

        _applicationGraph = ObjectGraph.create(new ApplicationModule(this));
        // Statics must be injected before anything uses the signaling collections or
        // BitmapFactory's static fields.
        _applicationGraph.injectStatics();

        // The lifecycle service comes from the graph, so it is the instance other injected code
        // shares.
        ActivityLifecycleService activityLifecycleService = _applicationGraph.get(ActivityLifecycleService.class);
        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
        activityLifecycleService.getActivityPausedSignal().add(_activityGoneHandler);
        activityLifecycleService.getActivityDestroyedSignal().add(_activityGoneHandler);
    }

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _application;
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }
}
