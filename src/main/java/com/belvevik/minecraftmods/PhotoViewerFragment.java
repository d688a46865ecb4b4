/*
 * Each page carries everything it shows in its arguments Bundle, set once by newInstance, so the
 * system can rebuild it with the same asset, texts, caption state and settings. onCreateView
 * decodes the asset into the picture, fills the texts and applies the stored caption state without
 * a fade. setCaptionVisible writes the new state into the arguments first and touches the view
 * only while one exists. onDestroyView ends that window by clearing captionArea.
 */
package com.belvevik.minecraftmods;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One page of a gallery: the picture of an asset with its title and caption. A long press on the
 * picture opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String TAG = "PhotoViewerFragment";
	private static final String ARG_ASSET_PATH = "asset_path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTION_VISIBLE = "caption_visible";
	private static final String ARG_SETTINGS = "settings";

	/** The title and caption; null while the fragment has no view. */
	private View captionArea;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionVisible, ViewerSettings settings) {
		Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
		// ViewerSettings is Serializable so it can travel in the Bundle; showCaption reads it back
		// only when it fades.
		args.putSerializable(ARG_SETTINGS, settings);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_page, container, false);
		ImageView photo = view.findViewById(R.id.photo);
		String assetPath = args.getString(ARG_ASSET_PATH);
		// try-with-resources closes the asset stream whether or not decoding succeeds. An
		// unreadable asset is only logged, and the page shows with no picture set.
		try (InputStream in = inflater.getContext().getAssets().open(assetPath)) {
			photo.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			Log.w(TAG, "Cannot read " + assetPath, e);
		}
		// Registering the picture lets a long press open the hosting screen's context menu, which
		// the share and wallpaper tests use.
		registerForContextMenu(photo);
		((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
		// Must be assigned before showCaption runs, since showCaption dereferences captionArea.
		captionArea = view.findViewById(R.id.caption_area);
		// animate is false so a new view starts in its final state rather than fading in.
		showCaption(args.getBoolean(ARG_CAPTION_VISIBLE), false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing it makes setCaptionVisible skip the view while the page has none, and drops the
		// reference to the destroyed view.
		captionArea = null;
	}

	/**
	 * Shows or hides the caption area, faded or at once. The choice is kept in the arguments, so a
	 * view made later, or after the page is restored, follows it.
	 */
	public void setCaptionVisible(boolean visible, boolean animate) {
		// Stored even without a view, so a switch made before the view exists takes effect when
		// onCreateView reads it back, as PhotoPageTest checks.
		getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
		if (captionArea != null) {
			showCaption(visible, animate);
		}
	}

	private void showCaption(final boolean visible, boolean animate) {
		final View area = captionArea;
		// Cancelling stops a fade still running from an earlier switch, so its end action does not
		// run and cannot overrule this call.
		area.animate().cancel();
		if (animate) {
			ViewerSettings settings = (ViewerSettings) getArguments().getSerializable(ARG_SETTINGS);
			// The area must be visible for a fade to be seen, so it is shown even when fading out;
			// GONE is set only in the end action.
			area.setVisibility(View.VISIBLE);
			// The fade starts from the current alpha, so an area hidden at alpha 0 fades from 0 to
			// 1 over captionFadeMillis.
			area.animate().alpha(visible ? 1f : 0f).setDuration(settings.captionFadeMillis)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							area.setVisibility(visible ? View.VISIBLE : View.GONE);
						}
					});
		} else {
			// Alpha is set as well, so a later fade starts from a value that matches the
			// visibility.
			area.setAlpha(visible ? 1f : 0f);
			area.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
