package com.ixderix.BukeddeTV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ixderix.BukeddeTV.StartApp.launch;
import static com.ixderix.BukeddeTV.StartApp.runUntilDone;
import static com.ixderix.BukeddeTV.StartApp.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static final String CHANNEL = "{\"channelId\": \"" + ids.id + "\", ";

    @Before
    public void clearLists() {
        ArraysData.titleVideosArr.clear();
        ArraysData.idVideosArr.clear();
    }

    @Test
    public void launchStartsNotificationReceiverAndCyclesTheProgressFrames() throws Exception {
        serve("stubs/videos.json");
        Activity splash = launch();

        assertEquals(NotificationReceiver.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        List<String> frames = new ArrayList<String>();
        for (String colour : new String[] {"yellow", "green", "orange", "red"}) {
            List<String> stage = new ArrayList<String>();
            for (int percent = colour.equals("yellow") ? 20 : 10; percent <= 80; percent += 10) {
                stage.add(colour + "_progress_" + percent);
            }
            stage.add(colour + "_progress");
            if (colour.equals("green")) {
                Collections.reverse(stage);
            }
            frames.addAll(stage);
        }
        frames.add("red_progress");
        frames.add("yellow_progress_20");
        assertEquals(frames, StartApp.cycleFrames(splash));
    }

    @Test
    public void onlineFetchFillsTheListsShowsTheAdAndOpensHomeWithTheTitles() throws Exception {
        serve("stubs/videos.json");
        Activity splash = launch();
        runUntilDone(splash);

        assertEquals(Arrays.asList("Evening news", "Weekend music show", "Morning news"), ArraysData.titleVideosArr);
        assertEquals(Arrays.asList("vid00000003", "vid00000002", "vid00000001"), ArraysData.idVideosArr);
        assertEquals("Interstitial shown: " + splash.getString(R.string.interstitial_full_screen),
                ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        assertTrue(splash.isFinishing());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        ListView listVideos = (ListView) Robolectric.buildActivity(Home.class, home).setup().get().findViewById(R.id.listVideos);
        assertEquals(3, listVideos.getAdapter().getCount());
        assertEquals("Weekend music show", listVideos.getAdapter().getItem(1));
    }

    @Test
    public void offlineShowsTheToastAndFinishesWithoutHome() throws Exception {
        serve("stubs/videos.json");
        StartApp.setOffline();
        Activity splash = launch();
        runUntilDone(splash);

        assertEquals("Sorry!.. Internet connection is required...", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void wrongKeyLeavesTheListsUnchangedAndStillOpensHome() throws Exception {
        ArraysData.titleVideosArr.add("Earlier title");
        serveJson("{\"key\": \"AIzaSomeOtherKey\", \"videos\": [" + CHANNEL
                + "\"videoId\": \"v1\", \"title\": \"T1\", \"publishedAt\": \"2026-01-01T00:00:00Z\"}]}");
        Activity splash = launch();
        runUntilDone(splash);

        assertEquals("Couldn't get json from server.", ShadowLog.getLogsForTag("es1").get(0).msg);
        assertEquals(Arrays.asList("Earlier title"), ArraysData.titleVideosArr);
        assertTrue(ArraysData.idVideosArr.isEmpty());
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entryWithoutVideoIdIsSkippedAndTheVideosAfterItKept() throws Exception {
        serveJson("{\"key\": \"" + ids.key + "\", \"videos\": ["
                + CHANNEL + "\"videoId\": \"v3\", \"title\": \"T3\", \"publishedAt\": \"2026-01-03T00:00:00Z\"},"
                + CHANNEL + "\"title\": \"T2\", \"publishedAt\": \"2026-01-02T00:00:00Z\"},"
                + CHANNEL + "\"videoId\": \"v1\", \"title\": \"T1\", \"publishedAt\": \"2026-01-01T00:00:00Z\"}]}");
        Activity splash = launch();
        runUntilDone(splash);

        assertEquals(Arrays.asList("T3", "T1"), ArraysData.titleVideosArr);
        assertEquals(Arrays.asList("v3", "v1"), ArraysData.idVideosArr);
    }

    @Test
    public void missingWifiInfoCountsAsDisconnectedAndHomeOpensOverMobile() throws Exception {
        serve("stubs/videos.json");
        ConnectivityManager connManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Activity splash = launch();
        runUntilDone(splash);

        assertNull(ShadowToast.getLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAnimationPostsNoMoreOnceSplashIsDestroyed() throws Exception {
        serve("stubs/videos.json");
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        runUntilDone(controller.get());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static void serveJson(String json) throws Exception {
        Path videos = Files.createTempFile("videos", ".json");
        videos.toFile().deleteOnExit();
        Files.write(videos, json.getBytes(StandardCharsets.UTF_8));
        serve(videos.toString());
    }
}
