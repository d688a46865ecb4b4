/*
 * Gives every screen one creation order and Up navigation. onCreate first lays the detail overlay
 * on the theme for detail screens, then lets the subclass set its content, then shows or hides the
 * action bar, turning on Up only where isParentReachable says so. NavigationHelper resolves the
 * parent classes named by getParentClassNamesArray against this package. onOptionsItemSelected
 * runs the same lookup to start that parent and finish the screen.
 */
package com.belvevik.minecraftmods;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate lays the detail overlay over the theme, has the screen set
 * its content, then shows the action bar, with Up where a parent screen can be reached.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Tells whether a screen's parent, one of the classes named by getParentClassNamesArray, is a
	 * screen of this app.
	 */
	public static class NavigationHelper {

		/**
		 * The style names the kind of navigation the screen asks for; "material", the only one the
		 * screens use, is the action bar's Up.
		 */
		public boolean isParentReachable(AndromoActivity activity, String style) {
			return findParent(activity) != null;
		}

		/**
		 * Tries each name in array order and returns the first that the package manager knows as
		 * an activity of this package. It returns null when none resolves or the array is empty.
		 */
		ComponentName findParent(AndromoActivity activity) {
			for (String name : activity.getParentClassNamesArray()) {
				ComponentName parent = new ComponentName(activity.getPackageName(), name);
				try {
					// Only whether the lookup succeeds matters; it throws NameNotFoundException
					// for a name that no activity of the package has.
					activity.getPackageManager().getActivityInfo(parent, 0);
					return parent;
				} catch (PackageManager.NameNotFoundException e) {
					// Not a screen of this app; try the next name.
				}
			}
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before setContentView, which builds the window from the theme.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		setContentView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				actionBar.show();
				// Up shows only when a parent is reachable, so the home item that
				// onOptionsItemSelected handles appears only then.
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The parent is looked up again here rather than kept from onCreate.
			ComponentName parent = new NavigationHelper().findParent(this);
			if (parent != null) {
				// CLEAR_TOP returns to a parent instance already in the task, dropping the screens
				// above it, and finish closes this one; upReturnsToTheLauncher expects both.
				startActivity(new Intent().setComponent(parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				return true;
			}
		}
		// Any other item, or home with no parent found, goes on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	/** Sets the screen's content view. */
	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean getHandleCustomWindowColor();

	/** The overlay laid over the theme of a detail screen: by default unpinned, with no image. */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/** Called where ads are loaded later than the screen; nothing does so here. */
	public void onDelayedAdLoad() {
	}
}
