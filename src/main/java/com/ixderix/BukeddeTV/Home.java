package com.ixderix.BukeddeTV;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the titles that Splash fetched, one row each.
 */
public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ListView listVideos = (ListView) findViewById(R.id.listVideos);
        listVideos.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ArraysData.titleVideosArr));
    }
}
