/*
 * Stand-in for the Baidu game SDK, which is not available here: the application class the SDK
 * asks games to extend. It adds nothing to Application.
 */
package com.baidu.gamesdk;

import android.app.Application;

public class BDGameApplication extends Application {
}
