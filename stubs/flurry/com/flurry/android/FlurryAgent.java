/*
 * Stand-in for the Flurry analytics SDK: the served versions lack the calls BaseActivity makes.
 * It records nothing and sends nothing anywhere; it only lets the app's analytics calls run.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent
{
    private FlurryAgent()
    {
    }

    public static void onStartSession(Context context, String apiKey)
    {
    }

    public static void onEndSession(Context context)
    {
    }

    public static void onPageView()
    {
    }

    public static void logEvent(String eventName)
    {
    }
}
