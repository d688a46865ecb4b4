/*
 * Builds the launcher list in code. Each title resource is resolved to a string and shown in a
 * plain ListView, and a tap starts the gallery screen at the same position.
 */
package com.belvevik.minecraftmods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: lists the galleries by their titles and opens the one tapped. */
public class MainActivity extends AppCompatActivity {

	/**
	 * GALLERIES and TITLES are parallel: list item i opens GALLERIES[i], so both arrays must keep
	 * the same order and length. The tests' Galleries.SCREENS repeats this order.
	 */
	private static final Class<?>[] GALLERIES = {
			Photogallery_1593921698_3e4021cdd0_Content.class,
			Photogallery_1593923140_a8ad0baf73_Content.class,
			Photogallery_1593936663_a574220581_Content.class,
			Photogallery_1593936677_2475c718e8_Content.class,
			Photogallery_1593936681_1d0da138d9_Content.class,
			Photogallery_1593936686_dbcc3ccd33_Content.class,
			Photogallery_1593936691_4cfc86698f_Content.class,
	};

	private static final int[] TITLES = {
			R.string.Photogallery_1593921698_3e4021cdd0_activity_title,
			R.string.Photogallery_1593923140_a8ad0baf73_activity_title,
			R.string.Photogallery_1593936663_a574220581_activity_title,
			R.string.Photogallery_1593936677_2475c718e8_activity_title,
			R.string.Photogallery_1593936681_1d0da138d9_activity_title,
			R.string.Photogallery_1593936686_dbcc3ccd33_activity_title,
			R.string.Photogallery_1593936691_4cfc86698f_activity_title,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sized from TITLES, so the list has one item per title, and each position must also index
		// GALLERIES.
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No extras are passed, so the screen opens on its first photo, as LauncherTest
				// checks.
				startActivity(new Intent(MainActivity.this, GALLERIES[position]));
			}
		});
		// The list is the whole content view, so it becomes the first child of
		// android.R.id.content, where LauncherTest finds it.
		setContentView(list);
	}
}
