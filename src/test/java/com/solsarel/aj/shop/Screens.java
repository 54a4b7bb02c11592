package com.solsarel.aj.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solsarel.aj.R;
import com.solsarel.aj.activity.MainActivity;

import org.robolectric.Robolectric;

/** For the shop tests: a fragment hosted as the app hosts its tabs, and what a view shows. */
final class Screens {
	private Screens() {
	}

	/** Hosts the fragment in MainActivity's tab container (BaseFragment needs a MainActivity). */
	static MainActivity host(Fragment fragment) {
		// setup runs the activity up to resumed, so the tab container exists.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// commitNow attaches the fragment and creates its view before host returns, so its views
		// can be found at once.
		main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commitNow();
		return main;
	}

	/** The texts of the shown TextViews under v, one per line. */
	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	/** The row views a list has laid out, after the main looper has run. */
	static View row(ListView list, int position) {
		// Running the main looper lets pending adapter changes lay out before the child is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Children cover only the visible rows, so the position is shifted by the first visible
		// one; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void collect(View v, StringBuilder sb) {
		// Hidden or gone views add nothing, and neither do their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add no line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
