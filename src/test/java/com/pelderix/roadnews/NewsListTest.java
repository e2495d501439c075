/*
 * Checks the news tab's lists against the stub server. Each test signs in, starts MainActivity
 * (usually through openNewsTab, which also stores it in host), and waits for a persona page's
 * ListView to fill. It then drags, taps or changes server data, and reads the rows back through
 * the ListItemAdapter wrapped inside the list's HeaderViewListAdapter. Rows are compared by
 * newsId: 00000 is the top-news pager row and 10000 is the "last seen here" row that follows the
 * ten newest.
 */
package com.pelderix.roadnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderix.roadnews.adapter.ListItemAdapter;
import com.pelderix.roadnews.view.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The news tab: persona pages listing the server's news, older news to the end, the top-news pager, refresh. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest extends AppDriver {
	/**
	 * The MainActivity under test, set by openNewsTab or by the test itself. Started intents are
	 * read from it.
	 */
	private FragmentActivity host;

	@Test
	public void pagesListTheServersNewsToTheOldest() throws Exception {
		signIn("u1");
		// n14 is stored as read in the setting prefs, so its title is drawn grey while n13's is
		// dark.
		context.getSharedPreferences("setting", 0).edit().putString("newsIds", "n14").commit();
		ListView all = openNewsTab("all");
		// the "all" page: the top-news pager, the ten newest, the "last seen here" row
		assertEquals("[00000, n14, n13, n12, n11, n10, n9, n8, n7, n6, n5, 10000]", ids(all).toString());
		ListItemAdapter la = adapter(all);
		// The pager starts at item 1000. Item 1000 is the first stick news, n13, because 1000 mod
		// 4 is 0.
		assertEquals("n13 n11 n9 n7", stick(NewsActivity.getPage("all").stickNewsList));
		assertEquals(1000, la.viewPager.getCurrentItem());
		assertEquals(0xFFCFCFCF, title(all, 2).getCurrentTextColor());	// n14 was read
		assertEquals(0xFF404040, title(all, 3).getCurrentTextColor());
		// a tap on the pager's page opens that news
		for (int i = 0; i < la.viewPager.getChildCount(); i++) {
			if (la.viewPager.getChildAt(i).getLeft() == la.viewPager.getScrollX()) {
				la.viewPager.getChildAt(i).performClick();
			}
		}
		Intent top = shadowOf(host).getNextStartedActivity();
		assertEquals("n13 viewpager", top.getStringExtra("newsId") + " " + top.getStringExtra("activity"));

		// scrolling to the end loads the older ones until the oldest
		drag(all, 4000, -300);
		// The long upward drag reaches the end and loads the older news. n4 to n1 are appended
		// after the marker row, giving 16 rows, and then the toast reports everything loaded and
		// the footer hides.
		waitFor("the older news", () -> ids(all).size() == 16);
		assertEquals("[n4, n3, n2, n1]", ids(all).subList(12, 16).toString());
		assertEquals("已全部加载", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ((XListView) all).mFooterView.getVisibility());

		// the pager flips by itself
		waitFor("a flip", () -> la.viewPager.getCurrentItem() > 1000);

		// a news row opens the news page
		all.performItemClick(all.getChildAt(14 - all.getFirstVisiblePosition()), 14, 14);
		// List position 14 is adapter row 13, which is n3, because position 0 of the list is the
		// pull-down header.
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("n3 news", detail.getStringExtra("newsId") + " " + detail.getStringExtra("activity"));

		// the 大叔 tab lists the server's dashu news
		host.findViewById(R.id.userTag2).performClick();
		ListView dashu = list("dashu");
		waitFor("the dashu news", () -> ids(dashu).size() > 0);
		// The dashu page has no pager row. It lists only its own group's news, followed by the
		// marker.
		assertEquals("[n14, n13, n9, n5, n1, 10000]", ids(dashu).toString());
	}

	@Test
	public void pullingDownShowsTheNewNews() throws Exception {
		signIn("u1");
		ListView all = openNewsTab("all");
		// A copy of n2, renamed n15 and stamped with the current time, is added. The downward drag
		// refreshes the list: n15 comes first, a new marker follows it, and then the rows already
		// shown.
		addNews(new JSONObject(server.news("n2").toString()).put("id", "n15").put("title", "刚刚发生的新鲜事"));
		drag(all, 600, 100);
		waitFor("the new news", () -> ids(all).get(1).equals("n15"));
		assertEquals("[00000, n15, 10000, n14, n13]", ids(all).subList(0, 5).toString());
		assertEquals("刚刚发生的新鲜事", title(all, 2).getText().toString());
	}

	/** After a pull-down a persona page's top row is a three-picture news where a one-picture news was. */
	@Test
	public void newTopRowOfAnotherKind() throws Exception {
		signIn("u1");
		openNewsTab("all");
		host.findViewById(R.id.userTag2).performClick();
		ListView dashu = list("dashu");
		waitFor("the dashu news", () -> ids(dashu).size() > 0);
		// A copy of n3 is added to the dashu group. After the refresh it becomes the top row, so
		// list position 1 must show n3's title.
		addNews(new JSONObject(server.news("n3").toString()).put("id", "n15").put("grp", "dashu"));
		drag(dashu, 600, 100);
		waitFor("the new news", () -> ids(dashu).get(0).equals("n15"));
		assertEquals("公园里来了一群小鸭子", title(dashu, 1).getText().toString());
	}

	/** The pager row made again (its recycled view gone) pages through the four stick news, each bound. */
	@Test
	public void pagerRowMadeAgain() throws Exception {
		signIn("u1");
		ListView all = openNewsTab("all");
		ListItemAdapter la = adapter(all);
		// getView without a convertView makes the pager row anew. instantiateItem for items 1000
		// to 1007 then gives the four stick titles twice, since item i shows stick news i mod 4.
		la.getView(0, null, all);
		String titles = "";
		for (int page = 1000; page < 1008; page++) {
			View v = (View) la.getVPAdapter().instantiateItem(la.viewPager, page);
			titles += ((TextView) v.findViewById(R.id.title)).getText() + " ";
		}
		String four = "老茶馆里的象棋擂台 猫咪在书店睡了一下午 小区门口的路灯终于修好了 雨后的彩虹挂在江面上 ";
		assertEquals(four + four, titles);
	}

	/** Started offline, the app still shows the news tab, and the bottom tabs switch. */
	@Test
	public void offlineStartShowsTheNewsTab() throws Exception {
		signIn("u1");
		// Clearing the active network makes the app start offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host = startMain();
		host.findViewById(R.id.ll4).performClick();
		host.findViewById(R.id.ll1).performClick();
		assertTrue(NewsActivity.getPage("all").isAdded());
	}

	/** A first load that failed leaves the list empty; shown again two minutes later, the tab loads it. */
	@Test
	public void tabShownAgainAfterAFailedLoad() throws Exception {
		signIn("u1");
		addNews(new JSONObject().put("id", "bad")); // a news without a title fails the list
		host = startMain();
		waitFor("the failure", () -> "获取新闻失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the reset, the tab's next load succeeds and starts again from n14.
		server.reset();
		NewsListActivity page = NewsActivity.getPage("all");
		// lastVisible is moved back by 120001 ms through reflection, just over two minutes.
		// Switching to another tab and back then counts as showing the tab again and reloads it.
		Field lastVisible = NewsListActivity.class.getDeclaredField("lastVisible");
		lastVisible.setAccessible(true);
		lastVisible.set(page, (Long) lastVisible.get(page) - 120001);
		host.findViewById(R.id.userTag2).performClick();
		host.findViewById(R.id.userTag1).performClick();
		ListView all = list("all");
		waitFor("the news", () -> ids(all).size() > 0);
		assertEquals("[00000, n14, n13]", ids(all).subList(0, 3).toString());
	}

	/** The top-news pager's flip timer ends when the app pauses, and a new one flips after it resumes. */
	@Test
	public void flipTimerEndsOnPause() throws Exception {
		signIn("u1");
		// These are the threads alive before the app starts, so the timers it creates can be told
		// apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().visible();
		waitFor("the news", () -> NewsActivity.getPage("all") != null && NewsActivity.getPage("all").getView() != null
				&& ids(list("all")).size() > 0);
		Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		// Timer- is the prefix of the names that java.util.Timer gives its threads by default.
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		assertFalse(timers.isEmpty());
		app.pause();
		// Pausing must end every timer thread found. After resuming, a new timer must advance the
		// pager past the item shown at that moment.
		waitFor("the timers to end", () -> timers.stream().noneMatch(Thread::isAlive));
		app.resume();
		ListItemAdapter la = adapter(list("all"));
		int shown = la.viewPager.getCurrentItem();
		waitFor("a flip", () -> la.viewPager.getCurrentItem() > shown);
	}

	/** Puts news n on the server as made just now. */
	private void addNews(JSONObject n) throws Exception {
		// Stamping the news with the current time makes it the newest. It is added under the
		// server's lock.
		n.put("createdAt", System.currentTimeMillis());
		synchronized (server) {
			server.data.getJSONArray("news").put(n);
		}
	}

	/** Starts the app signed in (the news tab shows first) and waits until the page of grp has its news. */
	private ListView openNewsTab(String grp) throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);	// a finger on the screen
		host = startMain();
		waitFor("the news tab", () -> NewsActivity.getPage(grp) != null && NewsActivity.getPage(grp).getView() != null);
		ListView list = list(grp);
		waitFor("the news of " + grp, () -> ids(list).size() > 0);
		return list;
	}

	private static String stick(List<HashMap<String, String>> stickNewsList) {
		String s = "";
		for (HashMap<String, String> m : stickNewsList) {
			// The ids are joined with single spaces and no leading space.
			s += (s.isEmpty() ? "" : " ") + m.get("newsid");
		}
		return s;
	}

	private ListView list(String grp) {
		return (ListView) NewsActivity.getPage(grp).getView().findViewById(R.id.listview);
	}

	private static ListItemAdapter adapter(ListView list) {
		// The list wraps ListItemAdapter for its header and footer, and the wrapped adapter holds
		// the news rows.
		return (ListItemAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The newsIds of the rows the list shows. */
	@SuppressWarnings("unchecked")
	private static List<String> ids(ListView list) {
		ListItemAdapter la = adapter(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < la.getCount(); i++) {
			// Each row is a map of strings, so a row without a newsId gives null.
			out.add(((HashMap<String, String>) la.getItem(i)).get("newsId"));
		}
		return out;
	}

	/** The title of the row at list position pos (0 is the pull-down header). */
	private static TextView title(ListView list, int pos) {
		// Children are counted from the first visible position, so pos must be on screen.
		return (TextView) list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.title);
	}
}
