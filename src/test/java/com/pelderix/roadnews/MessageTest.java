/*
 * Robolectric tests of the messages flow for user u1 against the stub server's seeded data. They
 * cover the unread badge on the main screen, including a message the server pushes. They also
 * cover the message list with its paging and row reuse, the thread reached from a reply and
 * answering in it, the screen each message type opens, and the server-side read marks. Each test
 * signs in, starts the main activity, opens the messages through the menu entry and waits for rows
 * before inspecting them.
 */
package com.pelderix.roadnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderix.roadnews.deprecated.TopNewsActivity;
import com.pelderix.roadnews.stub.StubServer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppDriver {

	/** u1 sees the badge, opens the messages, finds 小美's reply to their comment, opens its thread and answers her. */
	@Test
	public void replyToMyCommentOpensItsThreadAndIAnswer() throws Exception {
		signIn("u1");
		MainActivity main = startMain();
		idleFor(2100); // MainActivity asks for the count, and ties its socket to the user, 2 s after it resumes
		// The badge has to show the count of 2 before the push below, so that reaching 3 proves
		// the pushed message was counted.
		waitFor("the unread badge", () -> MainActivity.msgCount.getText().toString().equals("2"));
		Thread.sleep(200); // InitSocket follows GetMessageCount on the socket
		server.addMessage("u1", new JSONObject().put("actorname", "路人甲").put("actoravatar", "")
				.put("message_type", "0").put("message", "赞了你的评论").put("newsid", "n1"));
		waitFor("the pushed message on the badge", () -> MainActivity.msgCount.getText().toString().equals("3"));

		main.findViewById(R.id.avatar_small).performClick();
		((View) main.findViewById(R.id.msgNotifyImg).getParent()).performClick();
		MessageActivity msgs = follow(main, MessageActivity.class);
		final ListView list = (ListView) msgs.findViewById(R.id.msgListView);
		// Only three messages load at first, and opening the list hides the badge.
		waitFor("the unread messages", () -> list.getCount() == 3);
		assertEquals(View.GONE, MainActivity.msgCount.getVisibility());
		// The row is built straight from the adapter with no convertView, so it reflects the data
		// at index 1 without any layout pass.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小美", ((TextView) row.findViewById(R.id.username)).getText().toString());
		assertEquals("说得对，我也这么想", ((TextView) row.findViewById(R.id.content)).getText().toString());
		msgs.findViewById(R.id.loadMore).performClick();
		// Load more adds three earlier messages, so 3 + 3 = 6 rows.
		waitFor("the earlier messages", () -> list.getCount() == 6);

		// Position 1 is the reply checked above; its click must open that reply's thread.
		list.performItemClick(null, 1, 1);
		MessageReplyActivity thread = follow(msgs, MessageReplyActivity.class);
		final ListView replies = (ListView) thread.findViewById(R.id.commentList);
		// The thread holds two replies, with the replied-to comment shown above them in the
		// comment view.
		waitFor("the thread", () -> replies.getAdapter() != null && replies.getCount() == 2);
		assertEquals("这家修车铺我小时候就去过", ((TextView) thread.findViewById(R.id.comment)).getText().toString());
		replies.performItemClick(null, 0, 0); // 小美's reply, the oldest, comes first
		EditText edit = (EditText) thread.findViewById(R.id.commentEdit);
		assertEquals("回复小美：", edit.getHint().toString());
		shadowOf(thread).setCurrentFocus(edit); // the box the user types in has the focus
		edit.setText("谢谢支持");
		thread.findViewById(R.id.commentBtn).performClick();
		// Sending appends the answer as a third reply, addressed to the reply's author, and the
		// server stores it under comment c1 with u1 as the author.
		waitFor("my answer in the thread", () -> replies.getCount() == 3);
		@SuppressWarnings("unchecked")
		HashMap<String, String> mine = (HashMap<String, String>) replies.getItemAtPosition(2);
		assertEquals("谢谢支持", mine.get("content"));
		assertEquals("小美", mine.get("tarusername"));
		JSONObject stored = StubServer.find(server.data.getJSONArray("comments"), "content", "谢谢支持");
		assertEquals("c1", stored.getString("pcommentid"));
		assertEquals("u1", stored.getString("authorid"));
	}

	/** A row that showed a like (a heart, no text) shows the text of the reply it is reused for. */
	@Test
	public void likeRowReusedForAReply() throws Exception {
		signIn("u1");
		MainActivity main = startMain();
		((View) main.findViewById(R.id.msgNotifyImg).getParent()).performClick();
		MessageActivity msgs = follow(main, MessageActivity.class);
		final ListView list = (ListView) msgs.findViewById(R.id.msgListView);
		waitFor("the messages", () -> list.getCount() == 5);
		// Row 1 is a like, and building it without convertView gives a fresh holder with the heart
		// shown.
		View like = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, like.findViewById(R.id.heart).getVisibility());
		// Passing the like row as convertView reuses its ViewHolder. The adapter therefore has to
		// reset the heart and content visibility for the reply at position 0 instead of keeping
		// the like's state.
		View reply = list.getAdapter().getView(0, like, list);
		assertEquals(View.GONE, reply.findViewById(R.id.heart).getVisibility());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.content).getVisibility());
	}

	/** Each kind of message opens its own screen, and an opened message is read. */
	@Test
	public void eachMessageTypeLeadsToItsScreen() throws Exception {
		signIn("u1");
		MainActivity main = startMain();
		((View) main.findViewById(R.id.msgNotifyImg).getParent()).performClick(); // the menu's message entry
		MessageActivity msgs = follow(main, MessageActivity.class);
		final ListView list = (ListView) msgs.findViewById(R.id.msgListView);
		// Five messages fill the list, and the footer already reports that there are no more, so
		// no paging is needed here.
		waitFor("the messages", () -> list.getCount() == 5);
		assertEquals("没有更多消息了", ((TextView) msgs.findViewById(R.id.loadMore)).getText().toString());

		list.performItemClick(null, 0, 0); // 小美's reply: its thread
		// Each click's intent is read right away, so every check sees the start caused by its own
		// click.
		Intent reply = shadowOf(msgs).getNextStartedActivity();
		assertEquals(MessageReplyActivity.class.getName(), reply.getComponent().getClassName());
		// The reply's row data reaches the thread screen as a serializable HashMap under "list",
		// where pcommentid c1 names the comment replied to.
		assertEquals("c1", ((HashMap<?, ?>) reply.getSerializableExtra("list")).get("pcommentid"));

		list.performItemClick(null, 1, 1); // a like: the news page
		Intent news = shadowOf(msgs).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("n1", news.getStringExtra("newsId"));

		list.performItemClick(null, 2, 2); // top5: the top news of that date, whose rows open the news page
		TopNewsActivity top = follow(msgs, TopNewsActivity.class);
		final ListView topList = (ListView) top.findViewById(R.id.listview);
		waitFor("the top news", () -> topList.getCount() == 5);
		topList.performItemClick(null, 0, 0);
		assertEquals("n14", shadowOf(top).getNextStartedActivity().getStringExtra("newsId"));

		list.performItemClick(null, 3, 3); // money: the voucher
		MoneyGetActivity money = follow(msgs, MoneyGetActivity.class);
		assertEquals("K7Q2M9", ((TextView) money.findViewById(R.id.codenum)).getText().toString());
		assertEquals("5821", ((TextView) money.findViewById(R.id.vaildnum)).getText().toString());
		assertEquals("有效期截止2016-04-18", ((TextView) money.findViewById(R.id.dead)).getText().toString());

		list.performItemClick(null, 4, 4); // welcome: the help page
		WelcomeActivity help = follow(msgs, WelcomeActivity.class);
		assertEquals("1、人物标签", ((TextView) help.findViewById(R.id.welcomeTitle1)).getText().toString());

		// The read marks are checked by waiting rather than at once. Holding the server's lock
		// keeps this read from interleaving with code that synchronizes on the same server.
		waitFor("every opened message read", () -> {
			synchronized (server) {
				JSONArray all = server.data.optJSONArray("messages");
				for (int i = 0; i < all.length(); i++) {
					if (!all.optJSONObject(i).optBoolean("read")) {
						return false;
					}
				}
				return true;
			}
		});
	}
}
