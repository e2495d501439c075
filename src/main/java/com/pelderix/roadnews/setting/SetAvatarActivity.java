/*
 * Final step of profile setup: the user picks an avatar image and enters a name, and both are
 * saved through the shared WebSocket. Tapping the avatar opens LoadImageActivity, and the picture
 * it returns is shown and sent as an "UploadMedia" request. A "200" reply to that request stores
 * the returned URL in icon and in preferences. Submit then sends "UpdateUserInfo" with the name,
 * icon and the "userTag" extra, and a "200" reply saves the name and moves to MainActivity.
 * Replies come from handlers registered in initSocket, which pass the raw text in msg.obj to
 * myHandler on the main thread.
 */
package com.pelderix.roadnews.setting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderix.roadnews.MainActivity;
import com.pelderix.roadnews.R;
import com.pelderix.roadnews.entity.ActionMsg;
import com.pelderix.roadnews.entity.Constants;
import com.pelderix.roadnews.util.CommonUtil;
import com.pelderix.roadnews.util.IActionHandler;
import com.pelderix.roadnews.util.NetUtil;
import com.pelderix.roadnews.util.SysApplication;
import com.pelderix.roadnews.util.UserUtil;
import com.pelderix.roadnews.util.WebSocketUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;

public class SetAvatarActivity extends Activity{
    private EditText name;
    private ImageView avatar;
    private TextView back;
    private Button submit;
    /**
     * username and avatarStr come from the "name" and "avatar" extras, and userTag from "userTag".
     * ChooseGrpActivity passes only "userTag", so the other two are null when started from there.
     */
    private String username,avatarStr,userTag,icon;
    private WebSocketClient wsc;
    private CommonUtil comUtil;
    private NetUtil netUtil;
    private static final int UPDATE_USER_RESULT = 1;
    private static final int UPLOAD_MEDIA = 2;
    public String result;
    

    DisplayImageOptions options= new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.ic_stub)      //加载图片时的图片
    .showImageForEmptyUri(R.drawable.ic_empty)  //没有图片资源时的默认图片
    .showImageOnFail(R.drawable.ic_error)          //加载失败时的图片
    .cacheInMemory(true)                        //启用内存缓存
    .cacheOnDisc(true)                          //启用外存缓存
    .considerExifParams(true)                   //启用EXIF参数
    .build();
	ImageLoader imageLoader=ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new Constants.AnimateFirstDisplayListener();
    /**
     * Bound to the main thread because it is built with the activity, so the toasts and navigation
     * below run there even though replies arrive from the socket.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_USER_RESULT:
                result = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(result);
                    // Code "409" means the name is taken. Any other code does nothing, and
                    // unparsable text shows "修改失败".
                    if (obj.getString("code").equals("200")) {
                        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("username", name.getText().toString());
                        editor.commit();
                    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    					startActivity(intent);
    					finish();
                    } else if (obj.getString("code").equals("409")) {
                        comUtil.showToastShort("用户名已经被别人抢先使用，请换个名字");
                    }
                } catch (Exception e) {
                    comUtil.showToastShort("修改失败");
                    e.printStackTrace();
                }
                break;
            case UPLOAD_MEDIA:
                result = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(result);
                    // Expects a reply shaped like {"code":"200","content":{"URL":...}}. The URL
                    // becomes the avatar value for the next submit and is saved under "avatar" in
                    // the "setting" preferences.
                    if (obj.getString("code").equals("200")) {
                    	icon=obj.getJSONObject("content").getString("URL");
                    	comUtil.showToast("头像上传成功");
					    SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
				        SharedPreferences.Editor editor = settings.edit();
				        System.out.println(obj.getJSONObject("content").getString("URL"));
				        editor.putString("avatar", obj.getJSONObject("content").getString("URL"));
				        editor.commit();
                    }
                } catch (Exception e) {
                    comUtil.showToastShort("头像修改失败");
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set_avatar);
		initview();
		initSocket();
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects an empty name and a name equal to the "name" extra; when that extra is
				// absent, username is null and only the empty check applies.
				if (name.getText().toString().equals("")||name.getText().toString().equals(username)) {
					Toast.makeText(getApplicationContext(), "用户名不合法",Toast.LENGTH_LONG).show();
				}else{
				try{
				JSONObject params = new JSONObject();
				params.put("action", "UpdateUserInfo");
                params.put("userid", UserUtil.getId(getApplicationContext()));
                params.put("phone_num", UserUtil.getPhone(getApplicationContext()));
                params.put("username", name.getText().toString());
                // icon stays null until an "UploadMedia" reply with code "200" has been handled.
                params.put("avatar",icon);
                params.put("grp", userTag);
				Log.e("connected",CommonUtil.toAction(params)+"");
				wsc.send(CommonUtil.toAction(params).toString());
				
				}catch(Exception e) {
					comUtil.showToastShort("网络异常");
				}
				}
			}
		});
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i= new Intent(getApplicationContext(),LoadImageActivity.class);
				// The result comes back to onActivityResult under ActionMsg.EDIT_AVATAR_CODE.
				startActivityForResult(i, ActionMsg.EDIT_AVATAR_CODE);
			}
		});
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an intent are ignored, so neither branch below has to handle a null
        // data.
        if (data == null) {
            return;
        }
        switch (requestCode) {
        case ActionMsg.PHOTO_PICKED_WITH_DATA:
            ContentResolver resolver = getContentResolver();
            // A picker result with a content Uri is loaded through MediaStore. Without a Uri, the
            // bitmap in the "data" extra is used instead, and with neither the user sees "未知错误".
            Uri originalUri = data.getData();
            if (originalUri != null) {
                try {
                    Bitmap bit = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    avatar.setImageBitmap(bit);
                    sendBitmap(bit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bit = (Bitmap) bundle.get("data");
                    avatar.setImageBitmap(bit);
                    sendBitmap(bit);
                } else {
                	comUtil.showToastShort("未知错误");
                }
            }
            break;
        case ActionMsg.EDIT_AVATAR_CODE:
        	// The image comes back as encoded bytes under "bitmap". BitmapFactory returns null
        	// when the bytes cannot be decoded, and the preview is only replaced when decoding
        	// worked.
        	byte[] b = data.getExtras().getByteArray("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (bitmap != null) {
            	avatar.setImageBitmap(bitmap);
            }
            sendBitmap(bitmap);
            Log.e("SettingActivity", "set icon__");

            break;
        default:
            break;
        }
    }
    
    /**
     * Sends the image as an "UploadMedia" request with type "0", the user id, and the text from
     * CommonUtil.bitmaptoString called with 100. The reply is handled in the UPLOAD_MEDIA case.
     * Failures are only printed, with no message to the user.
     */
    public void sendBitmap(final Bitmap bit) {

        try {
            JSONObject params = new JSONObject();
            params.put("action", "UploadMedia");
            params.put("type", "0");
            params.put("userid", UserUtil.getId(getApplicationContext()));
            params.put("media", CommonUtil.bitmaptoString(bit, 100));
            Log.e("action:", CommonUtil.toAction(params)+"");
            wsc.send(CommonUtil.toAction(params).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initview() {
		name=(EditText) findViewById(R.id.name);
		avatar=(ImageView) findViewById(R.id.avatar);
		submit=(Button) findViewById(R.id.submit);
		
		username=getIntent().getStringExtra("name");
		avatarStr=getIntent().getStringExtra("avatar");
		userTag=getIntent().getStringExtra("userTag");
		Log.e("info", username+"___"+avatarStr+"____"+userTag);
		// The stored image and the name are prefilled only when an "avatar" URL was passed;
		// otherwise the layout's defaults stay.
		if (avatarStr!=null) {
			imageLoader.displayImage(avatarStr, avatar, options, animateFirstListener);
			name.setText(username);
		}
		comUtil=new CommonUtil(getApplicationContext());
		netUtil = new NetUtil(getApplicationContext());
		
		back=(TextView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Both handlers only forward the raw reply to myHandler, keeping JSON parsing and UI changes
	 * on the main thread.
	 */
	public void initSocket(){
		wsc=WebSocketUtil.getInstance();
		WebSocketUtil.registerAction("UpdateUserInfo", new IActionHandler() {
		    @Override
		    public void handleMsg(String res) {
		        myHandler.obtainMessage(UPDATE_USER_RESULT, res).sendToTarget();
		    }
		});
		WebSocketUtil.registerAction("UploadMedia", new IActionHandler() {

            @Override
            public void handleMsg(String res) {
                myHandler.obtainMessage(UPLOAD_MEDIA, res).sendToTarget();
            }
        });
	}
	@Override 
    protected void onStart() {
        super.onStart();
        // Only warns; requests are still attempted when offline.
        if(!netUtil.isNetworkConnected()){
            comUtil.showToastShort("网络异常");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the "UpdateUserInfo" handler with null so its replies no longer reach this
        // closed screen.
        WebSocketUtil.registerAction("UpdateUserInfo", null);
    }
}
