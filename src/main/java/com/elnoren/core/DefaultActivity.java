/*
 * RoboGuice activity base with no added behaviour, for screens that use injection.
 */
package com.elnoren.core;

import roboguice.activity.RoboActivity;

public class DefaultActivity extends RoboActivity {
}
