/*
 * Tracks whether the app is in the foreground by writing the isRunning flag of the
 * ObvaliaApplication given at construction. Activity start and resume set it true and pause sets
 * it false. Stop, create, save-state and destroy callbacks leave it unchanged.
 */
package net.dortevo.xctool;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import net.obvalia.ObvaliaApplication;

public final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
    public final ObvaliaApplication app;

    public AppLifecycleTracker(ObvaliaApplication app)
    {
        super();

        this.app = app;
    }

    /**
     * The flag is one boolean for the whole app, so any activity pausing clears it until some
     * activity starts or resumes.
     */
    @Override public final void onActivityPaused(Activity activity)
    {
        this.app.isRunning = false;
    }

    @Override public final void onActivityResumed(Activity activity)
    {
        this.app.isRunning = true;
    }

    @Override public final void onActivityStarted(Activity activity)
    {
        this.app.isRunning = true;
    }

    @Override public final void onActivityStopped(Activity activity)
    {
        // VOID
    }

    @Override public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // VOID
    }

    @Override public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        // VOID
    }

    @Override public final void onActivityDestroyed(Activity activity)
    {
        // VOID
    }
}
