/*
 * Drives CityDqActivity's three-level region list against the rule's server. pick walks province,
 * city and district in turn, and the activity then returns result code 70 with the joined names
 * and the district id. A second opening shows each level at once without waiting, which depends on
 * the levels loaded before. A list seeded through GlobalStatic.saveCityA is shown until the
 * right_text refresh reloads it from the server. shown and pick are also used by ModifyInfoTest.
 */
package com.solsarel.aj.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.CityDqActivity;
import com.solsarel.aj.util.GlobalStatic;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The region picker: APP00006 level by level, each level cached, refresh reloads. */
@RunWith(RobolectricTestRunner.class)
public class CityDqActivityTest {
	@ClassRule
	public static StandInRule rule = new StandInRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads each row by asking the adapter for its view and takes that view to be a TextView; the
	 * list's toString, such as "[a, b]", is what callers compare.
	 */
	static List<String> shown(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return names;
	}

	/** Waits for the list to show the given names, then taps the one named. */
	static void pick(ListView list, String shown, String name) throws InterruptedException {
		// The levels load in the background, so this waits until the rows match; the repeat as an
		// assertion makes a mismatch fail with both lists shown.
		StandInRule.await(() -> shown(list).toString().equals(shown));
		assertEquals(shown, shown(list).toString());
		// indexOf gives -1 for a name that is not shown; the same index is passed as both the
		// position and the id.
		int at = shown(list).indexOf(name);
		list.performItemClick(null, at, at);
	}

	@Test
	public void regionsArePickedLevelByLevelAndComeBackCached() throws Exception {
		CityDqActivity picker = Robolectric.buildActivity(CityDqActivity.class, new Intent(app, CityDqActivity.class)).setup().get();
		ListView list = picker.findViewById(R.id.place_list);
		assertEquals("选择地区", ((TextView) picker.findViewById(R.id.title_text)).getText().toString());
		pick(list, "[北京市, 浙江省, 澳门特别行政区]", "北京市");
		// 北京市 appears at both the province and the city level, so the second level holds that
		// single row.
		pick(list, "[北京市]", "北京市");
		pick(list, "[东城区, 朝阳区, 海淀区]", "朝阳区");
		// The activity finishes with result code 70 once a district is picked.
		assertEquals(70, shadowOf(picker).getResultCode());
		// areaname joins the three picked names with no separator: 北京市 + 北京市 + 朝阳区.
		assertEquals("北京市北京市朝阳区", shadowOf(picker).getResultIntent().getStringExtra("areaname"));
		assertEquals("110105", shadowOf(picker).getResultIntent().getStringExtra("areaid"));

		picker = Robolectric.buildActivity(CityDqActivity.class, new Intent(app, CityDqActivity.class)).setup().get();
		list = picker.findViewById(R.id.place_list);
		// There is no wait here: a fresh activity shows each level at once only because the levels
		// were already loaded by the first run.
		assertEquals("[北京市, 浙江省, 澳门特别行政区]", shown(list).toString());
		list.performItemClick(null, 0, 0);
		assertEquals("[北京市]", shown(list).toString());
		list.performItemClick(null, 0, 0);
		assertEquals("[东城区, 朝阳区, 海淀区]", shown(list).toString());
	}

	@Test
	public void refreshReloadsTheCachedLevel() throws Exception {
		// Seeds the saved top level with a single entry, so the refresh must replace it with the
		// server's three provinces.
		GlobalStatic.saveCityA(app, "{\"list\":[{\"id\":\"110000\",\"fullname\":\"北京市\",\"cidx\":[0,0]}]}");
		CityDqActivity picker = Robolectric.buildActivity(CityDqActivity.class, new Intent(app, CityDqActivity.class)).setup().get();
		ListView list = picker.findViewById(R.id.place_list);
		assertEquals("[北京市]", shown(list).toString());
		// right_text is the refresh action that reloads the level on screen.
		picker.findViewById(R.id.right_text).performClick();
		pick(list, "[北京市, 浙江省, 澳门特别行政区]", "澳门特别行政区");
		// Picking 澳门特别行政区 at the top level already sets the result, and areaname is just that one
		// name.
		assertEquals("澳门特别行政区", shadowOf(picker).getResultIntent().getStringExtra("areaname"));
	}
}
