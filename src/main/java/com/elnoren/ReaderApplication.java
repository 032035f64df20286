/*
 * Application class for the app, inheriting DroidApplication's service-name pool unchanged.
 */
package com.elnoren;

import com.elnoren.core.DroidApplication;

public class ReaderApplication extends DroidApplication {
}
