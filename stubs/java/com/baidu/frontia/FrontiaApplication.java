package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for Baidu Frontia's application class (the SDK is not served): a plain Application
 * that App extends.
 */
public class FrontiaApplication extends Application {
}
