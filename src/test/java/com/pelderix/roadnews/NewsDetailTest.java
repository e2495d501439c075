/*
 * Drives the news detail screen under Robolectric against the stub server. Each test signs in and
 * reaches a news page, either through a news row or through openNews. It waits on visible state or
 * on server.data, then acts through clicks and checks both the views and the server's JSON.
 * openNews reports the WebView's page as finished and calls focus, so the comment box counts as
 * the focused view before comments or emotions are used. The private helpers read list adapters as
 * maps keyed by fields such as newsId or commentid, and they find the share sheet's GridView by
 * walking the view tree.
 */
package com.pelderix.roadnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelderix.roadnews.stub.StubServer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest extends AppDriver {

	/** From a news row: article, an emotion, a quick comment, pages of comments, like, reply, delete, share
	 * sheet (favourite, WeChat, danmaku), a recommended news; then back. */
	@Test
	public void newsPage() throws Exception {
		// u1 owns comment c1 and the favourites checked below. Its server favourites hold only n9
		// at the start: adding n1 gives n1 then n9, and removing n1 gives n9 again.
		signIn("u1");
		MainActivity main = startMain();
		// the 大叔 page lists n1
		main.findViewById(R.id.userTag2).performClick();
		// The page may not exist or have a view yet, so each is checked before the list is
		// searched. position gives -1 while n1 is missing from the list.
		waitFor("the dashu news", () -> NewsActivity.getPage("dashu") != null && NewsActivity.getPage("dashu").getView() != null
				&& position((ListView) NewsActivity.getPage("dashu").getView().findViewById(R.id.listview), "newsId", "n1") > 0);
		ListView news = (ListView) NewsActivity.getPage("dashu").getView().findViewById(R.id.listview);
		int row = position(news, "newsId", "n1");
		// The row's position doubles as its id, and no child view is passed with the click.
		news.performItemClick(null, row, row);
		NewsDetailActivity page = follow(main, NewsDetailActivity.class);
		TextView title = (TextView) page.findViewById(R.id.title);
		waitFor("the article", () -> title.getText().toString().equals("老街口的修车铺开了三十年"));
		assertEquals("路边新闻", text(page, R.id.source));
		assertEquals("321", text(page, R.id.browse));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The article body goes in through loadDataWithBaseURL, so the shadow's last such call
		// holds the HTML that the page built.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("记者在现场看到"));
		// The shadow WebView does not run the page, so the finish is reported by hand. Only after
		// it is contentBox checked.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");	// as the WebView reports it
		assertEquals(View.VISIBLE, page.findViewById(R.id.contentBox).getVisibility());
		waitFor("the comments", () -> page.findViewById(R.id.commentListLayout).getVisibility() == View.VISIBLE);
		focus(page);

		// an emotion counts one more here and on the server; its quick comments come up
		assertEquals("12", text(page, R.id.emotion_num1));
		// The count on screen rises at once from 12 to 13. The server's copy is checked only after
		// the quick comments have come back.
		page.findViewById(R.id.emotion1).performClick();
		assertEquals("13", text(page, R.id.emotion_num1));
		waitFor("the quick comments", () -> page.findViewById(R.id.ll_emotion_dashboard).getVisibility() == View.VISIBLE
				&& page.findViewById(R.id.lv) != null && ((ListView) page.findViewById(R.id.lv)).getCount() == 3);
		// ai is the server key under which emotion1's count is kept, so the click raised it from
		// 12 to 13 there too.
		assertEquals(13, server.news("n1").getJSONObject("emotion").getInt("ai"));
		ListView brief = (ListView) page.findViewById(R.id.lv);
		// Picking the first quick comment posts it, and it then heads the comment list as row 0.
		brief.performItemClick(null, 0, 0);
		ListView comments = (ListView) page.findViewById(R.id.commentList);
		waitFor("the quick comment listed", () -> count(comments) > 0
				&& "说得太好了".equals(item(comments, 0).get("comment")));
		// The time of that post is kept, so the reply below can wait out the three-second gap
		// between posts.
		long posted = System.currentTimeMillis();

		// ten comments a page, then the rest
		assertEquals(10, count(comments));
		page.findViewById(R.id.loadMore).performClick();
		waitFor("the second page", () -> count(comments) == 13);
		assertEquals("没有更多评论了", text(page, R.id.loadMore));

		// like someone's comment
		View c14 = comments.getAdapter().getView(1, null, comments);
		c14.findViewById(R.id.prase).performClick();
		assertEquals("2", ((TextView) c14.findViewById(R.id.num)).getText().toString());
		// like reads c14's count from server.data, so this waits for the like request to land.
		waitFor("the like", () -> like("c14") == 2);

		// reply to it (the next post only after 3 s); the replied user gets a message
		comments.performItemClick(null, 1, 1);
		EditText edit = (EditText) page.findViewById(R.id.commentEdit);
		waitFor("the reply box", () -> "回复小美:".equals(edit.getHint().toString()));
		edit.setText("谢谢分享");
		// The wait of 3100 ms leaves a margin over the three seconds the page requires between
		// posts.
		waitFor("3 s since the last comment", () -> System.currentTimeMillis() - posted > 3100);
		page.findViewById(R.id.commentBtn).performClick();
		// The reply is nested in row 1's commentList value rather than listed as a row of its own.
		waitFor("the reply listed", () -> count(comments) > 1
				&& String.valueOf(item(comments, 1).get("commentList")).contains("谢谢分享"));
		// The newest server message goes to u2, who wrote c14, and names c14 as the comment
		// replied to.
		JSONArray msgs = server.data.getJSONArray("messages");
		JSONObject msg = msgs.getJSONObject(msgs.length() - 1);
		assertEquals("u2", msg.getString("userid"));
		assertEquals("c14", msg.getString("pcommentid"));

		// delete one's own comment
		comments.performItemClick(null, 0, 0);
		waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The step is done when the success toast shows and row 0 is no longer the deleted quick
		// comment.
		waitFor("the comment gone", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
				&& count(comments) > 0 && !"说得太好了".equals(item(comments, 0).get("comment")));

		// the share sheet: favourite and unfavourite, WeChat, danmaku off and on
		page.findViewById(R.id.shareImg).performClick();
		// In the share grid, index 5 toggles the favourite, 1 shares to WeChat and 6 toggles the
		// danmaku, as the steps below check.
		sheet(page).performItemClick(null, 5, 5);
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new favourite n1 is placed ahead of the n9 that u1 already held.
		assertEquals("[\"n1\",\"n9\"]", server.data.getJSONObject("favorites").getJSONArray("u1").toString());
		page.findViewById(R.id.shareImg).performClick();
		sheet(page).performItemClick(null, 5, 5);
		// favourites reads the list under the server's lock, as the other reads of server.data in
		// these tests do.
		waitFor("the favourite removed", () -> favourites("u1").equals("[\"n9\"]"));
		page.findViewById(R.id.shareImg).performClick();
		sheet(page).performItemClick(null, 1, 1);
		// The WeChat share is seen only in the log under the WXAPIFactory tag, whose message names
		// the session target and the article title.
		waitFor("the WeChat share", () -> ShadowLog.getLogsForTag("WXAPIFactory").stream()
				.anyMatch(l -> l.msg.contains("share to WeChat session") && l.msg.contains("老街口的修车铺开了三十年")));
		// This is the danmaku container's visibility before toggling. One toggle must change it
		// and a second must restore it.
		int danmu = page.findViewById(R.id.container).getVisibility();
		page.findViewById(R.id.shareImg).performClick();
		sheet(page).performItemClick(null, 6, 6);
		idleFor(10);
		assertTrue(danmu != page.findViewById(R.id.container).getVisibility());
		page.findViewById(R.id.shareImg).performClick();
		sheet(page).performItemClick(null, 6, 6);
		idleFor(10);
		assertEquals(danmu, page.findViewById(R.id.container).getVisibility());

		// a recommended news (same top emotion) opens its own page
		ListView recommend = (ListView) page.findViewById(R.id.recommendList);
		// The first recommendation is n7, which shares n1's top emotion. Tapping it starts another
		// detail page carrying n7's id, while this page stays open until back is pressed.
		waitFor("the recommendations", () -> count(recommend) > 0);
		assertEquals("n7", item(recommend, 0).get("newsId"));
		recommend.performItemClick(null, 0, 0);
		NewsDetailActivity next = follow(page, NewsDetailActivity.class);
		assertEquals("n7", next.getIntent().getStringExtra("newsId"));

		page.findViewById(R.id.back).performClick();
		assertTrue(page.isFinishing());
	}

	/** A blank comment is not sent; a second one within 3 s is refused. */
	@Test
	public void blankAndTooFastComments() throws Exception {
		NewsDetailActivity page = openNews("n1");
		// This is the server's comment count before posting, so the one accepted comment sits at
		// index before.
		int before = server.data.getJSONArray("comments").length();
		EditText edit = (EditText) page.findViewById(R.id.commentEdit);
		Button send = (Button) page.findViewById(R.id.commentBtn);
		// Whitespace alone leaves the send button disabled, so the click that follows posts
		// nothing.
		edit.setText("   ");
		assertFalse(send.isEnabled());
		send.performClick();
		edit.setText("第一条");
		send.performClick();
		waitFor("the comment posted", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		edit.setText("第二条");
		// This send comes within three seconds of the first. It is refused with a toast, the text
		// stays in the box, and nothing is added on the server.
		send.performClick();
		assertEquals("您评论的太快了", ShadowToast.getTextOfLatestToast());
		assertEquals("第二条", edit.getText().toString());
		JSONArray all = server.data.getJSONArray("comments");
		assertEquals(before + 1, all.length());
		assertEquals("第一条", all.getJSONObject(before).getString("content"));
	}

	/** Tapping someone else's comment offers a reply, not deletion; one's own offers deletion. */
	@Test
	public void onlyOwnCommentsAreDeletable() throws Exception {
		NewsDetailActivity page = openNews("n1");
		ListView comments = (ListView) page.findViewById(R.id.commentList);
		// No quick comment is posted in this test, so the two pages hold 10 and then 12 comments.
		waitFor("the comments", () -> count(comments) == 10);
		page.findViewById(R.id.loadMore).performClick();
		waitFor("the second page", () -> count(comments) == 12);
		EditText edit = (EditText) page.findViewById(R.id.commentEdit);
		// Row 0 belongs to another user, so the tap opens a reply and no dialog appears.
		comments.performItemClick(null, 0, 0);
		waitFor("the reply box", () -> "回复小美:".equals(edit.getHint().toString()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// u1's own comment c1 is found by its id wherever the pages put it, and tapping it brings
		// up the delete question.
		int own = position(comments, "commentid", "c1");
		comments.performItemClick(null, own, own);
		waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(dialog).getMessage().toString());
	}

	/** Adding a news that is already among the favourites (from another page of it) says so. */
	@Test
	public void secondFavouriteAdd() throws Exception {
		// Two pages show the same news. The second page's add comes after the first page's has
		// landed, so the server already holds n1 and answers with a different toast. u1's list
		// stays at two entries, n1 and n9.
		NewsDetailActivity first = openNews("n1");
		NewsDetailActivity second = openNews("n1");
		first.findViewById(R.id.shareImg).performClick();
		sheet(first).performItemClick(null, 5, 5);
		waitFor("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		second.findViewById(R.id.shareImg).performClick();
		sheet(second).performItemClick(null, 5, 5);
		waitFor("already there", () -> "已收藏过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.data.getJSONObject("favorites").getJSONArray("u1").length());
	}

	/** A comment with more replies than a page shows three of them; "更多回复" adds the next. */
	@Test
	public void repliesComeInPages() throws Exception {
		// Before the page loads, four copies of comment c2 are made into replies r1 to r4 of c14,
		// keeping c2's other fields. The server's lock guards the change.
		synchronized (server) {
			JSONArray all = server.data.getJSONArray("comments");
			JSONObject reply = StubServer.find(all, "id", "c2");
			for (int i = 1; i <= 4; i++)
				all.put(new JSONObject(reply.toString()).put("id", "r" + i).put("pcommentid", "c14").put("content", "回复" + i));
		}
		NewsDetailActivity page = openNews("n1");
		ListView comments = (ListView) page.findViewById(R.id.commentList);
		// c14's row is built through the adapter. Its nested reply list shows three entries until
		// warningText is tapped, and then four.
		View row = comments.getAdapter().getView(position(comments, "commentid", "c14"), null, comments);
		ListView replies = (ListView) row.findViewById(R.id.onCommentList);
		assertEquals(3, replies.getAdapter().getCount());
		row.findViewById(R.id.warningText).performClick();
		assertEquals(4, replies.getAdapter().getCount());
	}

	/** A comment typed on the first of two open news pages is read from, and sent by, that page. */
	@Test
	public void commentOnTheFirstOfTwoPages() throws Exception {
		NewsDetailActivity first = openNews("n1");
		// A second page is opened after the first. The post below must still use the first page's
		// box and its news id.
		openNews("n2");
		EditText edit = (EditText) first.findViewById(R.id.commentEdit);
		edit.setText("第一页的评论");
		first.findViewById(R.id.commentBtn).performClick();
		waitFor("the comment posted", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray all = server.data.getJSONArray("comments");
		JSONObject c = all.getJSONObject(all.length() - 1);
		// The newest server comment must carry n1 and the first page's text, and the first page's
		// box must be empty afterwards.
		assertEquals("n1 第一页的评论", c.getString("newsid") + " " + c.getString("content"));
		assertEquals("", edit.getText().toString());
	}

	/** With nothing focused (as after a tap on the mask), a tap on the mask and a touch no view takes pass. */
	@Test
	public void touchesWithNothingFocused() throws Exception {
		NewsDetailActivity page = openNews("n1");
		// Clearing the focus reproduces the state after a mask tap. The mask click and a bare
		// touch at (10, 10) must then run without an error, and the touch is not consumed.
		shadowOf(page).setCurrentFocus(null);
		page.findViewById(R.id.maskLayer).performClick();
		assertFalse(page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	/** The article's image bridge stays with the article: a followed link or the original page loads without it. */
	@Test
	public void otherPagesLoadWithoutTheImageBridge() throws Exception {
		NewsDetailActivity page = openNews("n1");
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The article is loaded with a JavaScript interface named imagelistener attached.
		assertNotNull(shadowOf(web).getJavascriptInterface("imagelistener"));
		// The client's shouldOverrideUrlLoading is called as the WebView would call it for a
		// followed link. The page then loads that URL itself, with the interface already removed.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
		assertEquals("http://elsewhere.example/", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(web).getJavascriptInterface("imagelistener"));
	}

	/** The page with its emotion panel up is rebuilt, as on rotation, and shows its news again. */
	@Test
	public void rebuiltWithTheEmotionPanel() throws Exception {
		// The intent that openNews built is reused here, so a separate controller can recreate the
		// page. The activity that openNews opened is left running.
		Intent intent = openNews("n1").getIntent();
		ActivityController<NewsDetailActivity> c = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
		NewsDetailActivity page = c.get();
		waitFor("the article", () -> page.findViewById(R.id.commentListLayout).getVisibility() == View.VISIBLE);
		focus(page);
		page.findViewById(R.id.emotion1).performClick();
		waitFor("the quick comments", () -> page.findViewById(R.id.lv) != null
				&& ((ListView) page.findViewById(R.id.lv)).getCount() == 3);
		// recreate destroys and rebuilds the activity, as a configuration change does, while the
		// emotion panel is up. The rebuilt page must load its news and open the panel again.
		NewsDetailActivity rebuilt = c.recreate().get();
		TextView title = (TextView) rebuilt.findViewById(R.id.title);
		waitFor("the article again", () -> title.getText().toString().equals("老街口的修车铺开了三十年")
				&& rebuilt.findViewById(R.id.commentListLayout).getVisibility() == View.VISIBLE);
		focus(rebuilt);
		rebuilt.findViewById(R.id.emotion1).performClick();
		waitFor("the quick comments again", () -> rebuilt.findViewById(R.id.lv) != null
				&& ((ListView) rebuilt.findViewById(R.id.lv)).getCount() == 3);
	}

	/** The news page as a news row opens it, with u1 signed in, once its article is shown. */
	private NewsDetailActivity openNews(String id) throws Exception {
		signIn("u1");
		// MainActivity sets up the image loader before any screen shows
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		JSONObject n = server.news(id);
		// createdAt is taken from the server's record of the news, so the id must exist there.
		NewsDetailActivity page = open(NewsDetailActivity.class, new Intent(context, NewsDetailActivity.class)
				.putExtra("newsId", id).putExtra("createdAt", n.getString("createdAt"))
				.putExtra("activity", "news").putExtra("userTag", "all"));
		TextView title = (TextView) page.findViewById(R.id.title);
		// Both the title and the visible comment list are awaited, so callers get a page that has
		// finished loading.
		waitFor("the article and its comments", () -> title.getText().toString().equals(n.optString("title"))
				&& page.findViewById(R.id.commentListLayout).getVisibility() == View.VISIBLE);
		focus(page);
		return page;
	}

	/** The comment box has the focus; on a device the window's focused view, Robolectric reports only what is set. */
	private static void focus(NewsDetailActivity page) {
		shadowOf(page).setCurrentFocus(page.findViewById(R.id.commentEdit));
	}

	private static String text(NewsDetailActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static int count(ListView list) {
		// A list with no adapter yet counts as empty, so waits built on it keep polling instead of
		// failing.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static Map<?, ?> item(ListView list, int position) {
		// Rows in these lists are maps of field names to values.
		return (Map<?, ?>) list.getAdapter().getItem(position);
	}

	/**
	 * This is a linear scan of the adapter. Items that are not maps, such as header rows, are
	 * skipped, and -1 means no item matched.
	 */
	private static int position(ListView list, String key, String value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object it = list.getAdapter().getItem(i);
			if (it instanceof Map && value.equals(((Map<?, ?>) it).get(key)))
				return i;
		}
		return -1;
	}

	private String favourites(String userid) {
		synchronized (server) {
			return server.data.optJSONObject("favorites").optJSONArray(userid).toString();
		}
	}

	/**
	 * Checked JSON exceptions are rethrown unchecked, so the method can be used inside a waitFor
	 * lambda.
	 */
	private int like(String commentid) {
		try {
			return StubServer.find(server.data.getJSONArray("comments"), "id", commentid).getInt("like");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The grid of the page's share sheet. */
	private static GridView sheet(NewsDetailActivity page) {
		// The grid is the first GridView found under the decor view of as's window.
		return find(page.as.getWindow().getDecorView(), GridView.class);
	}

	/**
	 * The search is depth-first, checking a view before its children, and returns the first match
	 * or null.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
