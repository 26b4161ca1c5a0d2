/*
 * Shows a looping colour progress animation while a worker thread fetches the newest videos of one
 * YouTube channel from the Data API search endpoint and appends each video's title and id to the
 * shared lists in ArraysData. onCreate starts the NotificationReceiver service, begins the
 * animation and launches GetRssFeed. The animation runs on the main looper through four chained
 * methods, progresBar, progress2, progress3 and lastProgress, and each hands over to the next.
 * When the fetch returns, onPostExecute checks Wi-Fi and mobile state: with neither connected it
 * shows a toast and closes, otherwise it requests an interstitial ad and opens Home. Home is
 * opened only after doInBackground has returned, so whatever items were parsed are already in the
 * lists.
 */
package com.ixderix.BukeddeTV;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The frame changes and the post-fetch navigation run on the main thread. Only the network request
 * and JSON parsing in GetRssFeed.doInBackground run on a worker thread.
 */
public class Splash extends AppCompatActivity {

    /**
     * Target of every frame change. It is assigned in onCreate before progresBar is called,
     * because the first posted runnable uses it 50 ms later.
     */
    private ImageView imgProgressBarHome;
    private ProgressDialog mProgress;
    /**
     * Built once when the class is loaded, from the channel id and key in ids. The query asks for
     * up to 50 search results, newest first, each with its snippet. Because the field is static
     * and built only at class load, later changes to ids do not reach it.
     */
    private static String url = "https://www.googleapis.com/youtube/v3/search?order=date&part=snippet&channelId=" +
            ids.id  + "&maxResults=50&key=" + ids.key;
    /**
     * Assigned only in onPostExecute when a network is connected, and the ad listener reads it
     * back. It stays null on the no-network path.
     */
    InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Any exception from starting the service is caught and dropped. The splash then goes on
        // to the animation and the fetch as if the service had started.
        try{
            Intent  intent = new Intent(this,NotificationReceiver.class);
            startService(intent);

        }
        catch(Exception e)
        {}
        imgProgressBarHome =(ImageView) findViewById(R.id.imgProgressBarHome);
        // Starts the first colour cycle, which takes about 1.8 s. It runs alongside the fetch and
        // loops until the activity is destroyed.
        progresBar();
        // The fetch runs off the main thread. Navigation happens only in onPostExecute, so the
        // splash stays up for as long as the request and the parsing take.
        new GetRssFeed().execute("https://www.youtube.com/feeds/videos.xml?channel_id=" + ids.id);
    }
    // Steps through the progress images every 50 ms, chaining into the next colour cycle.
    private void progresBar(){
        // Each Handler here is created on the main thread, so it posts to the main looper. That is
        // why the nested runnables may set the ImageView directly. Each frame also creates the
        // Handler and Runnable for the next frame, so the chain moves forward only as each step
        // runs.
        final Handler handler46 = new Handler();
        final Runnable r46 = new Runnable(){
            public void run(){
                imgProgressBarHome.setImageResource(R.drawable.yellow_progress_20);
                final Handler handler47 = new Handler();
                final Runnable r47 = new Runnable(){
                    public void run(){
                        imgProgressBarHome.setImageResource(R.drawable.yellow_progress_30);
                        final Handler handler48 = new Handler();
                        final Runnable r48 = new Runnable(){
                            public void run(){
                                imgProgressBarHome.setImageResource(R.drawable.yellow_progress_40);
                                final Handler handler49 = new Handler();
                                final Runnable r49 = new Runnable(){
                                    public void run(){
                                        imgProgressBarHome.setImageResource(R.drawable.yellow_progress_50);
                                        final Handler handler50 = new Handler();
                                        final Runnable r50 = new Runnable(){
                                            public void run(){
                                                imgProgressBarHome.setImageResource(R.drawable.yellow_progress_60);
                                                final Handler handler51 = new Handler();
                                                final Runnable r51 = new Runnable(){
                                                    public void run(){
                                                        imgProgressBarHome.setImageResource(R.drawable.yellow_progress_70);
                                                        final Handler handler52 = new Handler();
                                                        final Runnable r52 = new Runnable(){
                                                            public void run(){
                                                                imgProgressBarHome.setImageResource(R.drawable.yellow_progress_80);
                                                                final Handler handler53 = new Handler();
                                                                final Runnable r53 = new Runnable(){
                                                                    public void run(){
                                                                        imgProgressBarHome.setImageResource(R.drawable.yellow_progress);
                                                                        // Reached 400 ms after progresBar was called: eight
                                                                        // posts of 50 ms show yellow 20 to 80 and then the
                                                                        // full yellow frame. progress2 then waits its own 50
                                                                        // ms before the first green frame.
                                                                        progress2();

                                                                    }
                                                                };
                                                                handler53.postDelayed(r53, 50);


                                                            }
                                                        };
                                                        handler52.postDelayed(r52, 50);

                                                    }
                                                };
                                                handler51.postDelayed(r51, 50);

                                            }
                                        };
                                        handler50.postDelayed(r50, 50);

                                    }
                                };
                                handler49.postDelayed(r49, 50);
                            }
                        };
                        handler48.postDelayed(r48, 50);
                    }
                };
                handler47.postDelayed(r47, 50);

            }
        };
        // This is the only post made at call time. Each later frame is posted from inside the
        // previous runnable, so frames never overlap and always show in order.
        handler46.postDelayed(r46, 50);

    }

    /**
     * Counts the green frames down from full to 10 in nine posts of 50 ms. It calls progress3 450
     * ms after it was called.
     */
    private void progress2(){
        final Handler handler45 = new Handler();
        final Runnable r45 = new Runnable(){
            public void run(){
                imgProgressBarHome.setImageResource(R.drawable.green_progress);
                final Handler handler44 = new Handler();
                final Runnable r44 = new Runnable(){
                    public void run(){
                        imgProgressBarHome.setImageResource(R.drawable.green_progress_80);
                        final Handler handler43 = new Handler();
                        final Runnable r43 = new Runnable(){
                            public void run(){
                                imgProgressBarHome.setImageResource(R.drawable.green_progress_70);
                                final Handler handler42 = new Handler();
                                final Runnable r42 = new Runnable(){
                                    public void run(){
                                        imgProgressBarHome.setImageResource(R.drawable.green_progress_60);
                                        final Handler handler41 = new Handler();
                                        final Runnable r41 = new Runnable(){
                                            public void run(){
                                                imgProgressBarHome.setImageResource(R.drawable.green_progress_50);
                                                final Handler handler40 = new Handler();
                                                final Runnable r40 = new Runnable(){
                                                    public void run(){
                                                        imgProgressBarHome.setImageResource(R.drawable.green_progress_40);
                                                        final Handler handler39 = new Handler();
                                                        final Runnable r39 = new Runnable(){
                                                            public void run(){
                                                                imgProgressBarHome.setImageResource(R.drawable.green_progress_30);
                                                                final Handler handler38 = new Handler();
                                                                final Runnable r38 = new Runnable(){
                                                                    public void run(){
                                                                        imgProgressBarHome.setImageResource(R.drawable.green_progress_20);
                                                                        final Handler handler37 = new Handler();
                                                                        final Runnable r37 = new Runnable(){
                                                                            public void run(){
                                                                                imgProgressBarHome.setImageResource(R.drawable.green_progress_10);

                                                                                // The green pass ends on its lowest frame. The
                                                                                // orange pass then starts at its own lowest frame.
                                                                                progress3();
                                                                            }
                                                                        };
                                                                        handler37.postDelayed(r37, 50);

                                                                    }
                                                                };
                                                                handler38.postDelayed(r38, 50);

                                                            }
                                                        };
                                                        handler39.postDelayed(r39, 50);

                                                    }
                                                };
                                                handler40.postDelayed(r40, 50);

                                            }
                                        };
                                        handler41.postDelayed(r41, 50);

                                    }
                                };
                                handler42.postDelayed(r42, 50);

                            }
                        };
                        handler43.postDelayed(r43, 50);

                    }
                };
                handler44.postDelayed(r44, 50);

            }
        };
        handler45.postDelayed(r45, 50);
    }
    /**
     * Orange frames rise from 10 to 80 and end on the full frame. That is nine posts, 450 ms,
     * before lastProgress takes over.
     */
    private void progress3(){
        final Handler handler54 = new Handler();
        final Runnable r54 = new Runnable(){
            public void run(){
                imgProgressBarHome.setImageResource(R.drawable.orange_progress_10);
                final Handler handler55 = new Handler();
                final Runnable r55 = new Runnable(){
                    public void run(){
                        imgProgressBarHome.setImageResource(R.drawable.orange_progress_20);
                        final Handler handler56 = new Handler();
                        final Runnable r56 = new Runnable(){
                            public void run(){
                                imgProgressBarHome.setImageResource(R.drawable.orange_progress_30);
                                final Handler handler57 = new Handler();
                                final Runnable r57 = new Runnable(){
                                    public void run(){
                                        imgProgressBarHome.setImageResource(R.drawable.orange_progress_40);
                                        final Handler handler58 = new Handler();
                                        final Runnable r58 = new Runnable(){
                                            public void run(){
                                                imgProgressBarHome.setImageResource(R.drawable.orange_progress_50);
                                                final Handler handler59 = new Handler();
                                                final Runnable r59 = new Runnable(){
                                                    public void run(){
                                                        imgProgressBarHome.setImageResource(R.drawable.orange_progress_60);
                                                        final Handler handler60 = new Handler();
                                                        final Runnable r60 = new Runnable(){
                                                            public void run(){
                                                                imgProgressBarHome.setImageResource(R.drawable.orange_progress_70);
                                                                final Handler handler61 = new Handler();
                                                                final Runnable r61 = new Runnable(){
                                                                    public void run(){
                                                                        imgProgressBarHome.setImageResource(R.drawable.orange_progress_80);
                                                                        final Handler handler62 = new Handler();
                                                                        final Runnable r62 = new Runnable(){
                                                                            public void run(){
                                                                                imgProgressBarHome.setImageResource(R.drawable.orange_progress);
                                                                                // Hands over to the red pass. At this point the
                                                                                // cycle is 400 + 450 + 450 = 1300 ms old.
                                                                                lastProgress();

                                                                            }
                                                                        };
                                                                        handler62.postDelayed(r62, 50);


                                                                    }
                                                                };
                                                                handler61.postDelayed(r61, 50);

                                                            }
                                                        };
                                                        handler60.postDelayed(r60, 50);

                                                    }
                                                };
                                                handler59.postDelayed(r59, 50);

                                            }
                                        };
                                        handler58.postDelayed(r58, 50);

                                    }
                                };
                                handler57.postDelayed(r57, 50);
                            }
                        };
                        handler56.postDelayed(r56, 50);
                    }
                };
                handler55.postDelayed(r55, 50);
            }
        };
        handler54.postDelayed(r54, 50);

    }
    /**
     * Red frames rise from 10 to full in nine posts, and one more 50 ms post decides whether to
     * loop. A whole cycle is 400 + 450 + 450 + 500 = 1800 ms, with 35 frame changes.
     */
    private void lastProgress(){
        final Handler handler63 = new Handler();
        final Runnable r63 = new Runnable(){
            public void run(){
                imgProgressBarHome.setImageResource(R.drawable.red_progress_10);
                final Handler handler64 = new Handler();
                final Runnable r64 = new Runnable(){
                    public void run(){
                        imgProgressBarHome.setImageResource(R.drawable.red_progress_20);
                        final Handler handler65 = new Handler();
                        final Runnable r65 = new Runnable(){
                            public void run(){
                                imgProgressBarHome.setImageResource(R.drawable.red_progress_30);
                                final Handler handler66 = new Handler();
                                final Runnable r66 = new Runnable(){
                                    public void run(){
                                        imgProgressBarHome.setImageResource(R.drawable.red_progress_40);
                                        final Handler handler67 = new Handler();
                                        final Runnable r67 = new Runnable(){
                                            public void run(){
                                                imgProgressBarHome.setImageResource(R.drawable.red_progress_50);
                                                final Handler handler68 = new Handler();
                                                final Runnable r68 = new Runnable(){
                                                    public void run(){
                                                        imgProgressBarHome.setImageResource(R.drawable.red_progress_60);
                                                        final Handler handler69 = new Handler();
                                                        final Runnable r69 = new Runnable(){
                                                            public void run(){
                                                                imgProgressBarHome.setImageResource(R.drawable.red_progress_70);
                                                                final Handler handler70 = new Handler();
                                                                final Runnable r70 = new Runnable(){
                                                                    public void run(){
                                                                        imgProgressBarHome.setImageResource(R.drawable.red_progress_80);
                                                                        final Handler handler71 = new Handler();
                                                                        final Runnable r71 = new Runnable(){
                                                                            public void run(){
                                                                                imgProgressBarHome.setImageResource(R.drawable.red_progress);
                                                                                final Handler handler72 = new Handler();
                                                                                final Runnable r72 = new Runnable(){
                                                                                    public void run(){
                                                                                        // Restarts the whole cycle until the activity is
                                                                                        // destroyed, so the posts end with it.
                                                                                        if (!isDestroyed()) {
                                                                                            progresBar();
                                                                                        }

                                                                                    }
                                                                                };
                                                                                // isDestroyed is checked only here, once per cycle.
                                                                                // The frames of a cycle already under way are still
                                                                                // shown up to this point before the loop stops.
                                                                                handler72.postDelayed(r72, 50);
                                                                            }
                                                                        };
                                                                        handler71.postDelayed(r71, 50);

                                                                    }
                                                                };
                                                                handler70.postDelayed(r70, 50);

                                                            }
                                                        };
                                                        handler69.postDelayed(r69, 50);

                                                    }
                                                };
                                                handler68.postDelayed(r68, 50);

                                            }
                                        };
                                        handler67.postDelayed(r67, 50);
                                    }
                                };
                                handler66.postDelayed(r66, 50);
                            }
                        };
                        handler65.postDelayed(r65, 50);
                    }
                };
                handler64.postDelayed(r64, 50);
            }
        };
        handler63.postDelayed(r63, 50);

    }

    /**
     * Has no progress or result values. Its output is what it adds to ArraysData, and its
     * completion alone triggers onPostExecute on the main thread.
     */
    private class GetRssFeed extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(String... arg0) {


            try {
            HttpHandler sh = new HttpHandler();

            // Blocking network call for the static url field. A null return takes the else branch
            // and adds nothing. Any other string goes to the JSON parser.
            String jsonStr = sh.makeServiceCall(url);
            if (jsonStr != null) {
                try {

                    // Expected shape is an object whose items array holds entries with an id
                    // object and a snippet object. For example,
                    // {"items":[{"id":{"videoId":"abc"},"snippet":{"title":"News"}}]} adds News
                    // and abc. A body without items throws at once and adds nothing.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray items = jsonObj.getJSONArray("items");


                    // looping through all videos
                    for (int i = 0; i < items.length(); i++) {
                    // Any item without snippet.title throws and ends the loop. Items added before
                    // it stay in the lists.
                    JSONObject c = items.getJSONObject(i);
                    JSONObject snippet = c.getJSONObject("snippet");
                    String  title = snippet.getString("title");
                    // A missing id object throws in the same way as a missing title. The loop
                    // ends, and what was added so far is kept.
                    JSONObject id = c.getJSONObject("id");
                    // A channel or playlist entry has no videoId: it is skipped and the loop goes on.
                    if (!id.has("videoId")) {
                        continue;
                    }
                    // Reached only when has() returned true, so this getString finds the key.
                    String videoId = id.getString("videoId");


                    // Title and id are appended in the same step, so index i of titleVideosArr
                    // matches index i of idVideosArr. This method only appends and never clears
                    // the lists, so another run of the task adds after the earlier entries.
                    ArraysData.titleVideosArr.add(title);
                    ArraysData.idVideosArr.add(videoId);



                    }
                } catch (final JSONException e) {
                    // The error is only logged. Items parsed before it remain in the lists, and
                    // flow goes on to onPostExecute.
                    Log.e("es2", "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }

            } else {
                // Nothing is added on this path. What happens next depends only on the
                // connectivity check in onPostExecute.
                Log.e("es1", "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }
        }catch(Exception ex){}



            // Nothing is returned, so onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once doInBackground returns. The choice below depends on the
            // network state at this moment, not on whether any video was parsed. A connected
            // device whose fetch failed still opens Home with the lists as they are.
            super.onPostExecute(result);

            try {
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // If the device has no network of a given type, its NetworkInfo is null, and that
                // type counts as disconnected.
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mMob = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // Only DISCONNECTED counts as off, so a network that is CONNECTING or SUSPENDED
                // still leads to Home. Example: if Wi-Fi is DISCONNECTED and mobile is CONNECTED,
                // the second half is false, so the else branch runs.
                if ((mWifi == null || mWifi.getState() == NetworkInfo.State.DISCONNECTED)
                        && (mMob == null || mMob.getState() == NetworkInfo.State.DISCONNECTED)) {

                    Toast.makeText(Splash.this, "Sorry!.. Internet connection is required...", Toast.LENGTH_SHORT).show();
                    // Closing here ends the splash. The animation loop then stops at its next
                    // isDestroyed check.
                    finish();
                } else {

                    //interstitial ad
                    mInterstitialAd = new InterstitialAd(Splash.this);
                    // The ad unit id is read from a string resource, so it can change without
                    // touching this code.
                    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The load is asynchronous, and the listener set next learns of the result
                    // through onAdLoaded.
                    mInterstitialAd.loadAd(adRequest);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // The ad is shown as soon as loading succeeds. No other path in this
                            // class shows it.
                            showInterstitial();
                        }
                        private void showInterstitial() {
                            // show is called only when the ad reports itself loaded.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    });

                    // Home is started right away. It does not wait for the ad to load or be shown.
                    startActivity(new Intent(getApplicationContext(), Home.class));
                    // Finishing removes the splash from the back stack, so Back from Home does not
                    // return to it. The animation loop then stops at its next isDestroyed check.
                    finish();

                }
            }catch(Exception ex)
            {
                // Any exception in the branch above, such as from the ad setup or startActivity,
                // shows its message in a toast. The activity is not finished on this path, so the
                // splash and its animation loop stay on screen.
                Toast.makeText(Splash.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
            }

        }
    }
}
