/*
 * Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7), which
 * can't be had whole here: a plain Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
