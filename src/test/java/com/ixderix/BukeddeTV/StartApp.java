package com.ixderix.BukeddeTV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import youtube.SearchApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host, with the search API stand-in serving -Dvideos
 * (default stubs/videos.json), offline with -Doffline=true, and prints what a person would see
 * and what was logged. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        serve(System.getProperty("videos", "stubs/videos.json"));
        if (Boolean.getBoolean("offline")) {
            setOffline();
        }
        Activity splash = launch();
        System.out.println("Service started: " + shadowOf(splash).getNextStartedService().getComponent().getClassName());
        for (String frame : cycleFrames(splash)) {
            System.out.println("Splash frame: " + frame);
        }
        runUntilDone(splash);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            System.out.println("Activity started: " + next.getComponent().getClassName());
            ListView listVideos = (ListView) Robolectric.buildActivity(Home.class, next).setup().get().findViewById(R.id.listVideos);
            for (int i = 0; i < listVideos.getAdapter().getCount(); i++) {
                System.out.println("Home row " + (i + 1) + ": " + listVideos.getAdapter().getItem(i));
            }
        }
        System.out.println("Splash finished: " + splash.isFinishing());
    }

    /** Starts the search API stand-in on videosFile and points Java's https proxy at it. */
    static void serve(String videosFile) throws Exception {
        SearchApiServer server = new SearchApiServer(videosFile);
        server.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    static void setOffline() {
        ConnectivityManager connManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connManager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Launches the manifest's MAIN/LAUNCHER activity. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
    }

    /** The splash image's drawable name after each 50 ms tick: one whole cycle and the tick after it. */
    static List<String> cycleFrames(Activity splash) {
        ImageView imgProgressBarHome = (ImageView) splash.findViewById(R.id.imgProgressBarHome);
        List<String> frames = new ArrayList<String>();
        for (int tick = 0; tick < 37; tick++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            frames.add(splash.getResources().getResourceEntryName(shadowOf(imgProgressBarHome.getDrawable()).getCreatedFromResId()));
        }
        return frames;
    }

    /** Advances the main looper while the fetch runs, until Splash finishes or shows a toast. */
    static void runUntilDone(Activity splash) throws InterruptedException {
        for (int wait = 0; wait < 1000 && !splash.isFinishing() && ShadowToast.getLatestToast() == null; wait++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Runs what Splash posted last, such as the ad's load.
        ShadowLooper.idleMainLooper();
    }
}
