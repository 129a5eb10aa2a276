/*
 * Stand-in for the JoyMobile SDK's Application base class: a plain Application, the SDK itself
 * (an ad and campaign service) is not rebuilt.
 */
package com.joymobile.sdk;

import android.app.Application;

public class JMobApplication extends Application {
}
