/*
 * Static holder of the application context; it stays null until App.onCreate assigns it.
 */
package com.alnoren.quizgame.common;

import android.content.Context;

/**
 * The application context, set once by App.
 */
public class AppContext {

    public static Context context;

    public static Context getContext() {
        return context;
    }
}
