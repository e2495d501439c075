/*
 * Binds a list of comment rows, each a string map, into one of two layouts, voice or text, chosen
 * by "content_type", and nests a paged list of sub-comments parsed from each row's "commentList"
 * JSON. Sub-comment state lives in three position-keyed maps that getView rebuilds on every bind
 * and that the "more" click then grows in place. User actions leave the adapter in three ways: a
 * like is sent as JSON over the WebSocketClient, while sub-comment taps and voice taps become
 * Messages to the Handler given in the constructor. A second, private handler only opens another
 * screen after a background time lookup.
 */
package com.pelderix.roadnews.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderix.roadnews.NewsDetailActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.deprecated.UserNewsList;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.StringUtils;
import com.pelderix.roadnews.util.UserUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row data is read by key and never copied, so every map needs "content_type", "commentList",
 * "comment" and "like", plus the other keys bound below.
 */
public class CommentItemAdapter extends BaseAdapter{
	 /**
	  * Sub-comments shown when a row is bound, and the number each "more" click adds.
	  */
	 private  int PAGE_SIZE = 3;
	 private WebSocketClient wsc;
	 /**
	  * Values returned by getItemViewType; both must stay below the 2 that getViewTypeCount
	  * reports.
	  */
	 public  final static int VOICE_ITEM = 0;
	 public  final static int NORMAL_ITEM = 1;

	 CommentOnCommentItemAdapter commentAdapter;
	 private LayoutInflater layoutInflater;
	 
	 DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

	ImageLoader imageLoader = ImageLoader.getInstance(); 
	   
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
	
	private List<HashMap<String, String>> list;
	private Context context;
	private Handler handler;
	private CommonUtil comUtil;
	private String userid;
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A "voice" row picks the voice layout and any other value the text layout; a missing
	 * "content_type" throws here.
	 */
	public int getItemViewType(int position) {
		return  list.get(position).get("content_type").equals("voice")?VOICE_ITEM:NORMAL_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	private Animation animation;
	/**
	 * Keyed by row position: the sub-comment maps now on screen for that row.
	 */
	public HashMap<Integer,ArrayList<HashMap<String, String>>> onCommentList = new HashMap<Integer,ArrayList< HashMap<String, String>>>();
	/**
	 * Keyed by row position: the row's full, unparsed "commentList" JSON, which the "more" click
	 * reads again.
	 */
	public HashMap<Integer,String> subCommentList = new HashMap<Integer,String>();
	/**
	 * Keyed by row position: the adapter that wraps the same ArrayList held in onCommentList.
	 */
	public HashMap<Integer,CommentOnCommentItemAdapter> subCommentAdapter = new HashMap<Integer,CommentOnCommentItemAdapter>();
	
	/**
	 * Fields are filled per layout: sofaPlayLayout, radar and sofaTime only for voice rows, and
	 * coment only for text rows.
	 */
	public class ViewHolder {
		public ImageView icon;
		
		public TextView username;
		public TextView coment;
		
		public TextView createdAt;
		public ImageView prase;
		
		public TextView num;
		
		public TextView addPrase;
		public String commentid;
		private ListView onCommentListView;
		private TextView warningText;
		private LinearLayout onCommentLayout;
		private RelativeLayout sofaPlayLayout;
		private ImageView radar;
		private String userid;
		private TextView sofaTime;
		}
	
	public CommentItemAdapter(Context context,List<HashMap<String, String>> list,WebSocketClient wsc,Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
		this.layoutInflater = LayoutInflater.from(context);
		this.wsc = wsc;
		this.comUtil = new CommonUtil(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		final HashMap<String, String> map = list.get(position);
		
		CommentItemAdapter.ViewHolder holder;
		// Since two view types are declared, a recycled convertView always comes from the same
		// layout, so the cached holder fields match this row.
		if (convertView == null) {
			
			holder = new CommentItemAdapter.ViewHolder();
			
			if (getItemViewType(position)==VOICE_ITEM) {
				convertView = layoutInflater.inflate(R.layout.comment_item_voice,viewGroup, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.createdAt = (TextView) convertView.findViewById(R.id.createdAt);
				holder.prase = (ImageView) convertView.findViewById(R.id.prase);
				holder.num = (TextView)  convertView.findViewById(R.id.num);
				holder.addPrase = (TextView) convertView.findViewById(R.id.animation);
				
				holder.onCommentListView = (ListView)  convertView.findViewById(R.id.onCommentList);
				holder.warningText = (TextView)  convertView.findViewById(R.id.warningText);
				holder.onCommentLayout= (LinearLayout)  convertView.findViewById(R.id.onCommentLayout);
				holder.sofaPlayLayout= (RelativeLayout)  convertView.findViewById(R.id.sofaVoice);
				holder.radar = (ImageView)  convertView.findViewById(R.id.radar);
				holder.sofaTime = (TextView)  convertView.findViewById(R.id.sofaTime);
				convertView.setTag(holder);
			}else {
				convertView = layoutInflater.inflate(R.layout.comment_item,viewGroup, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.coment = (TextView) convertView.findViewById(R.id.comment);
				holder.createdAt = (TextView) convertView.findViewById(R.id.createdAt);
				holder.prase = (ImageView) convertView.findViewById(R.id.prase);
				holder.num = (TextView)  convertView.findViewById(R.id.num);
				holder.addPrase = (TextView) convertView.findViewById(R.id.animation);
				
				holder.onCommentListView = (ListView)  convertView.findViewById(R.id.onCommentList);
				holder.warningText = (TextView)  convertView.findViewById(R.id.warningText);
				holder.onCommentLayout= (LinearLayout)  convertView.findViewById(R.id.onCommentLayout);
				convertView.setTag(holder);
			}
			
		}else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// Captured for the "more" listener, which runs after getView has returned.
		final ListView listView = holder.onCommentListView;
		
		holder.username.setText(map.get("username"));
		if (map.get("content_type").equals("voice")) {
			// Shows the "content_size" value followed by a double quote, so "12" becomes 12".
			holder.sofaTime.setText(map.get("content_size")+"\"");
			holder.sofaTime.setTag(map.get("comment"));
		}else {
			holder.coment.setText(StringUtils.getEmotionContent(context, holder.coment, map.get("comment")));
		}
		holder.createdAt.setText(map.get("createdAt"));
		imageLoader.displayImage(map.get("icon"), holder.icon, options, animateFirstListener);
		holder.num.setText(map.get("like"));
		holder.commentid = map.get("commentid");
		holder.userid = map.get("userid")
				;//-----------------------------------------------------子列表
		// A blank list hides the whole sub-comment area, and the position-keyed maps are left as
		// they are.
		if (map.get("commentList").trim().equals("")) {
			holder.onCommentLayout.setVisibility(View.GONE);
		}else {
			subCommentList.put(position, map.get("commentList"));
			try {
				ArrayList< HashMap<String, String>> commentOnCommentList = new ArrayList< HashMap<String, String>>();
				JSONArray commentArr = new JSONArray(map.get("commentList"));
				// Takes the smaller of the array length and PAGE_SIZE, so 5 sub-comments give 3
				// and 2 give 2.
				int size = commentArr.length()>PAGE_SIZE?PAGE_SIZE:commentArr.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = commentArr.getJSONObject(i);
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("username", obj.getString("authorname"));
					m.put("authorid", obj.getString("authorid"));
					m.put("tarusername", obj.getString("tarusername"));
					m.put("content", obj.getString("content"));
					m.put("commentid", obj.getString("id"));

					// Without a "status" object the row gets the fixed check value "1024".
					if (obj.has("status")) {
						Log.e("check",obj.getJSONObject("status").getString("check"));
						m.put("check", obj.getJSONObject("status").getString("check"));
					}else {
						m.put("check", "1024");
					}
					commentOnCommentList.add(m);
				}
				// Replaces any earlier expansion, so after a rebind the row is back to its first
				// PAGE_SIZE sub-comments.
				onCommentList.put(position, commentOnCommentList);
				
				// Wraps the list just stored, so later additions to onCommentList.get(position)
				// show through this adapter.
				CommentOnCommentItemAdapter commentAdapter = new CommentOnCommentItemAdapter(context, onCommentList.get(position));
				subCommentAdapter.put(position, commentAdapter);
				
				holder.onCommentListView.setAdapter(subCommentAdapter.get(position));

				
				
				// The tap sends what 2004 with the parent and child comment ids, the check value
				// and the tapped author's name and id.
				holder.onCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putBoolean("subComment", true);
						
						b.putString("check", onCommentList.get(position).get(pos).get("check"));
						//父commentid
						b.putString("commentid", map.get("commentid"));
						//子commentid
						b.putString("ccommentid", onCommentList.get(position).get(pos).get("commentid"));
						
						b.putString("tarname",onCommentList.get(position).get(pos).get("username"));
						b.putString("tarid",onCommentList.get(position).get(pos).get("authorid"));
						msg.setData(b);
						msg.what = 2004;
						handler.sendMessage(msg);
						
					}
				});
					
				holder.onCommentLayout.setVisibility(View.VISIBLE);
			} catch (Exception e1) {
				holder.onCommentLayout.setVisibility(View.GONE);
				e1.printStackTrace();
			}
			
		}
		
		// Loads the next page from the stored JSON and appends it to the row's list.
		holder.warningText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONArray comArr = new JSONArray(subCommentList.get(position));
					Log.e("", "more click----"+comArr.length()+"---"+onCommentList.get(position).size());
					
					int size = comArr.length();
					// end is the smaller of shown + PAGE_SIZE and the total, so with 8 in total
					// and 3 shown end is 6 and indices 3 to 5 are added, and the next click adds 6
					// and 7.
					int end = onCommentList.get(position).size()+PAGE_SIZE<comArr.length()?onCommentList.get(position).size()+PAGE_SIZE:comArr.length();
					for (int i = onCommentList.get(position).size(); i < end; i++) {
						JSONObject obj = comArr.getJSONObject(i);
						HashMap<String, String> m = new HashMap<String, String>();
						m.put("username", obj.getString("authorname"));
						m.put("authorid", obj.getString("authorid"));
						m.put("tarusername", obj.getString("tarusername"));
						m.put("content", obj.getString("content"));
						m.put("commentid", obj.getString("id"));
						if (obj.has("status")) {
							Log.e("check",obj.getJSONObject("status").getString("check"));
							m.put("check", obj.getJSONObject("status").getString("check"));
						}else {
							m.put("check", "1024");
						}
						onCommentList.get(position).add(m);
						
					}
					Log.e("", "more click----"+comArr.length()+"---"+onCommentList.get(position).size());
					
					Log.e("sub size",onCommentList.get(position).size()+"__"+subCommentAdapter.get(position).getCount());
					// Setting the same adapter again makes the ListView re-read the list that has
					// just grown.
					listView.setAdapter(subCommentAdapter.get(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		//-----------------------------------------------------
		//点赞
		final TextView num = holder.num;
		// The count text at bind time is the reference that allows only one like.
		final String numAtBind = holder.num.getText().toString();
		final String cid = holder.commentid;
		final String newsid = map.get("newsid");
		final TextView addPrase = holder.addPrase;
		final ImageView prase = holder.prase;

		holder.prase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only a click made while the count still equals the bind-time text adds one;
				// after that the text differs, so later clicks show a toast, until a rebind takes
				// a new snapshot.
				if (num.getText().toString().equals(numAtBind)) {
					prase.setImageDrawable(context.getResources().getDrawable(R.drawable.prase_on));
					addPrase.setVisibility(View.VISIBLE);
					animation = AnimationUtils.loadAnimation(context, R.anim.applaud_animation);
					addPrase.setAnimation(animation);
					// Hides the "+1" view 500 ms after the animation starts.
					Handler hideHandler=new Handler();
					Runnable r=new Runnable() {
					    public void run() {
					    	addPrase.setVisibility(View.GONE);
					    }
					};
					hideHandler.postDelayed(r, 500);
					
					
					Log.e("tv", num.getText().toString());
					// The "like" value is parsed as a plain integer, and this line sits outside
					// the try block.
					num.setText(String.valueOf(Integer.parseInt(num.getText().toString())+1));
					try {
						// The like request is built as JSON, wrapped by CommonUtil.toAction and
						// sent as text over the socket; the count was already raised in the UI.
						JSONObject params = new JSONObject();
						params.put("action", "Like");
						params.put("phone_num", UserUtil.getPhone(context));
						params.put("type", "1");
						params.put("islike", "1");//点赞
						params.put("userid", UserUtil.getId(context));
						params.put("newsid", newsid);
						params.put("commentid", cid);
						Log.e("action:",CommonUtil.toAction(params).toString()+wsc);
						wsc.send(CommonUtil.toAction(params).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					comUtil.showToast("你已经赞过了");
				}
			}
		});
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// Only voice rows have a play area and a radar image to bind.
		if (getItemViewType(position)==VOICE_ITEM) {
			final ImageView radar = holder.radar;
			holder.sofaPlayLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Log.e("", "onClick onClick onClick");
						
						// The Message comes from myHandler's pool, but handler.sendMessage
						// retargets it, so the constructor's handler gets what 32 with the row
						// position in arg2 and the row's "comment" in obj.
						Message msg = myHandler.obtainMessage();
		    			msg.arg1=0;
		    			msg.arg2=position;
		    			msg.what=32;
		    			msg.obj = map.get("comment");
		    			
		    			// radarAnimation is static and shared by all rows, so the one already
		    			// running is stopped before this row's radar drawable replaces it.
		    			if (NewsDetailActivity.radarAnimation.isRunning()) {
		    				NewsDetailActivity.radarAnimation.stop();
						}
		    			
		    			NewsDetailActivity.radarAnimation =(AnimationDrawable) radar.getBackground();
		    			handler.sendMessage(msg);
		    			
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return convertView;
	}
	/**
	 * Stores the id that myHandler puts in the intent it starts.
	 */
	private void setUserId(String id){
		this.userid=id;
		Log.e("12312312", userid);
	}//取得用户id之后的设置

	private Boolean isRunning = true;
	private long ld;
	private URLConnection uc;
	/**
	 * Reads the server's Date header on a new thread, stores it in ld, then posts what 1 to
	 * myHandler on the main thread.
	 */
	private void getData() {
		isRunning = true;
		//启动线程访问服务器
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//创建url
					URL url = new URL("http://open.baidu.com/special/time/");
					//创建URLConnection
					uc = url.openConnection();
					uc.connect();
					//获取时间
					ld = uc.getDate();
					System.out.println("the time ="+ld);
					//断开连接
					uc = null;
					myHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		if(isRunning){
			thread.start();
			isRunning = false;
			uc = null;
		}
	}
	/**
	 * On what 1, starts UserNewsList with the extras "id" (userid) and "ld" (the fetched time).
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
				case 1:
					intent = new Intent(context,UserNewsList.class);
					System.out.println("id_"+userid);
					System.out.println("data"+ld);
					intent.putExtra("id",userid);
					intent.putExtra("ld",ld);
					context.startActivity(intent);
					break;
				default:
					break;
			}
		}

	};
}
