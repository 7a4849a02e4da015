/*
 * Builds MainActivity, checks that the main ViewPager has five pages and that footer taps move it,
 * then walks the visible view tree and prints its text. The goods list on page 1 is awaited before
 * returning to page 0, so the printed screen comes after at least one load has finished.
 */
package com.garrevo.app.android.yiyuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as its launcher does and prints what the main screen shows (the README's start command). */
public class MainActivityTest extends ServerTestCase {

	@Test
	public void startsWithFivePagesAndSwitchesThemFromTheFooter() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		// Footer entries map to pages by position: footnav3 to 2, footnav5img to 4, footnav2 to 1.
		main.findViewById(R.id.footnav3).performClick();
		assertEquals(2, pager.getCurrentItem());
		main.findViewById(R.id.footnav5img).performClick();
		assertEquals(4, pager.getCurrentItem());
		main.findViewById(R.id.footnav2).performClick();
		assertEquals(1, pager.getCurrentItem());

		final ListView goods = (ListView) main.findViewById(R.id.allgoods);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getAdapter() != null && goods.getAdapter().getCount() > 0;
			}
		});
		main.findViewById(R.id.footnav1img).performClick();
		assertEquals(0, pager.getCurrentItem());

		StringBuilder screen = new StringBuilder();
		collectText(main.getWindow().getDecorView(), screen);
		System.out.println("Main screen:\n" + screen);
		assertTrue(screen.toString().contains("首页"));
	}

	private static void collectText(View view, StringBuilder out) {
		// A hidden view skips its whole subtree; only non-empty TextViews add a line, in tree
		// order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
