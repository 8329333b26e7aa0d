/*
 * Stand-in written for this project, replacing the Application base class of the Baidu Frontia
 * push service library (com.baidu.frontia), which can't be had. It adds nothing to Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
