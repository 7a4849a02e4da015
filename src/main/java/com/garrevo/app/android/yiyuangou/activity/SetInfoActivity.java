/*
 * Shows the signed-in user's profile (avatar, login name, nickname, sex and signature) from the
 * ACache store and lets the user change each item. Nickname and signature are edited in separate
 * activities; this screen refreshes itself from the cache when their events arrive over EventBus,
 * which it registers for in onCreate and leaves in onDestroy. Sex is picked in a single-choice
 * dialog and sent to the server, and only an "ok" reply updates the label and the cache. A new
 * avatar comes from the camera or a picked image; it is shown at once, saved as a JPEG, uploaded,
 * and on success its server address replaces the cached "userimg".
 */
package com.garrevo.app.android.yiyuangou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.garrevo.app.android.yiyuangou.HttpGetClient;
import com.garrevo.app.android.yiyuangou.MainActivity;
import com.garrevo.app.android.yiyuangou.R;
import com.garrevo.app.android.yiyuangou.cache.ACache;
import com.garrevo.app.android.yiyuangou.common.CommonDo;
import com.garrevo.app.android.yiyuangou.common.Config;
import com.garrevo.app.android.yiyuangou.event.LoadUserimgEvent;
import com.garrevo.app.android.yiyuangou.event.UserNameChangeEvent;
import com.garrevo.app.android.yiyuangou.event.UserSignChangeEvent;
import com.garrevo.app.android.yiyuangou.event.UserimgChangeEvent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户设置个人资料activity
 */
public class SetInfoActivity extends Activity implements View.OnClickListener{
	
	//获取缓存工具
	private ACache mCache;
	
	//返回按钮
	private TextView backTextView;
	//标题
	private TextView sectitleTextView;
	//用户头像
	private ImageView userimg;
	//用户登录名
	private TextView loginnameTextView;
	//用户昵称
	private TextView nicknameTextView;
	//用户性别
	private TextView sexTextView;
	//用户签名
	private TextView signTextView;
	//用户头像修改部分
	private LinearLayout userimgLayout;
	//用户登录名修改部分
	private LinearLayout loginnameLayout;
	//用户昵称模块
	private LinearLayout nicknameLayout;
	//用户性别修改部分
	private LinearLayout sexidLayout;
	//用户签名修改部分
	private LinearLayout signLayout;
	
	/**
	 * The sex-choice dialog built by selectSex; changeSex and its callbacks dismiss it, so it must
	 * be shown before changeSex runs.
	 */
	private AlertDialog alertDialog;
	
	/** 拍照 */
	private static final int CAMERA_RESULT = 123;
	/** 从相册选择 */
	private static final int PICKED_RESULT = 234;
	/** 选择的用户性别 */
	private int sexSelected;
	/** 保存的点击确定前的性别值 */
	private int savesex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setinfo);
		backTextView = (TextView) findViewById(R.id.back);
		sectitleTextView = (TextView) findViewById(R.id.sectitle);
		sectitleTextView.setText(R.string.setinfotitle);
		userimg = (ImageView) findViewById(R.id.userimg_setinfo);
		loginnameTextView = (TextView) findViewById(R.id.loginname_setinfo);
		nicknameTextView = (TextView) findViewById(R.id.nickname_setinfo);
		sexTextView = (TextView) findViewById(R.id.sex_setinfo);
		signTextView = (TextView) findViewById(R.id.sign_setinfo);
		userimgLayout = (LinearLayout) findViewById(R.id.edituserimg_setinfo);
		loginnameLayout = (LinearLayout) findViewById(R.id.info_setinfo);
		nicknameLayout = (LinearLayout) findViewById(R.id.editnickname_setinfo);
		sexidLayout = (LinearLayout) findViewById(R.id.editsex_setinfo);
		signLayout = (LinearLayout) findViewById(R.id.editsign_setinfo);
		
		// The cache must exist before savesex is derived: a stored "sexid" of "1" maps to dialog
		// index 0 (男) and any other value to index 1 (女), the same mapping selectSex uses.
		mCache = ACache.get(this);
		
		//点击确定前保存的当前保存好的性别信息
		savesex = mCache.getAsString("sexid").equals("1") ? 0 : 1;
		
		backTextView.setOnClickListener(this);
		userimgLayout.setOnClickListener(this);
		loginnameLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		sexidLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		userimg.setOnClickListener(this);
		
		//注册EventBus(用户名、签名修改监听)
		EventBus.getDefault().register(this);
		
		// Runs last, after listeners and the EventBus registration are in place, and fills every
		// view from the cache.
		initView();
	}
	
	/**
	 * 初始化界面上的内容，从缓存中获得
	 */
	private void initView(){
		
		String userimgsrc = mCache.getAsString("userimg");
		String loginname = mCache.getAsString("loginname");
		String nickname = mCache.getAsString("username");
		String sexid = mCache.getAsString("sexid");
		String sign = mCache.getAsString("usersign");
		
		// When the image cache call returns false for the cached avatar address, the placeholder
		// drawable is shown instead.
		if(!MainActivity.IMAGE_CACHE.get(userimgsrc, userimg)){
			userimg.setImageResource(R.drawable.load);
		}
		
		// A missing or empty login name, or the literal text "null", hides the whole row rather
		// than showing a blank value.
		if(loginname != null && !"".equals(loginname) && !loginname.equals("null")){
			loginnameTextView.setText(loginname);
		}else {
			loginnameLayout.setVisibility(View.GONE);
		}
		
		nicknameTextView.setText(nickname);
		
		// Only "1" shows 男; changeSex writes either "1" or "2", so "2" shows 女.
		sexTextView.setText(sexid.equals("1") ? "男": "女");
		// An empty or "null" signature leaves the text the layout already holds.
		if (sign != null && !sign.equals("") && !sign.equals("null")) {
			signTextView.setText(sign);
		}
	}
	
	/**
	 * EventBus产生的Event事件，此方法用缓存中的用户名更新界面上的用户名
	 * @param event 事件
	 */
	public void onEvent(UserNameChangeEvent event){
		// The text comes from the cache, not from the event, so the editing screen has to write
		// "username" before it posts the event.
		nicknameTextView.setText(mCache.getAsString("username"));
	}
	
	/**
	 * EventBus产生的Event事件，此方法用缓存中的用户签名更新界面上的用户签名
	 * @param event 事件
	 */
	public void onEvent(UserSignChangeEvent event){
		signTextView.setText(mCache.getAsString("usersign"));
	}

	@Override
	public void onClick(View v) {
		// The avatar row opens the source chooser, while the avatar image itself opens the
		// full-size view.
		switch (v.getId()) {
		//修改用户头像
		case R.id.edituserimg_setinfo:
			selectImg();
			break;
		//用户大图展示
		case R.id.userimg_setinfo:
			Intent userImgIntent = new Intent();
			userImgIntent.setClass(this, UserImgActivity.class);
			startActivity(userImgIntent);
			break;
		//修改用户昵称
		case R.id.editnickname_setinfo:
			Intent editNameIntent = new Intent();
			editNameIntent.setClass(this, EditNameActivity.class);
			startActivity(editNameIntent);
			break;
		//修改用户性别
		case R.id.editsex_setinfo:
			selectSex();
			break;
		//修改用户签名
		case R.id.editsign_setinfo:
			Intent editSignIntent = new Intent();
			editSignIntent.setClass(this, EditSignActivity.class);
			startActivity(editSignIntent);
			break;
		//返回
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择修改用户性别(提示框)
	 */
	private void selectSex(){
		// Without a network nothing opens. Tapping an item calls changeSex straight away; the
		// dialog has no confirm button.
		if(CommonDo.netIsOk(SetInfoActivity.this)){
			if (mCache.getAsString("sexid").equals("1")) {
				sexSelected = 0;
			} else {
				sexSelected = 1;
			}
			alertDialog = new AlertDialog.Builder(SetInfoActivity.this).setSingleChoiceItems(new String[] { "男", "女" },
					sexSelected, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sexSelected = which;
							changeSex(sexSelected);
						}
					}).show();
		}
	}
	
	/**
	 * 选择性别后的修改处理
	 * @param sexSelected 现在选择的性别
	 */
	private void changeSex(final int sexSelected){
		// Picking the sex already saved just closes the dialog. Otherwise the index is mapped to
		// the server value: 0 sends "1", 1 sends "2". Example: cache "1" gives savesex 0; tapping
		// 女 (which = 1) sends sexid=2, and an "ok" reply sets the label to 女, the cache to "2" and
		// savesex to 1.
		if (sexSelected == savesex) {
			alertDialog.dismiss();
		}else{
			RequestParams params = new RequestParams();
			params.add("userid", mCache.getAsString("userid"));
			if(sexSelected == 0){
				params.add("sexid", "1");
			}else{
				params.add("sexid", "2");
			}
			CommonDo.showProgressDialog(SetInfoActivity.this);
			
			String url = "?flag=editusersex";
			HttpGetClient.get(url, params, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if(response != null && response.getString("result").equals("ok")){
							//修改界面的显示
							sexTextView.setText(sexSelected == 0 ? "男" : "女");
							//修改缓存
							mCache.remove("sexid");
							// The cache is written in server form ("1"/"2"), not as a dialog
							// index, so initView and selectSex read it the same way later.
							mCache.put("sexid", sexSelected == 0 ? "1" : "2");
							// Keeping savesex in step means choosing the same sex again while the
							// screen is open sends no request.
							savesex = sexSelected;
							alertDialog.dismiss();
						}else{
							alertDialog.dismiss();
							AppMsg.makeText(SetInfoActivity.this, "修改失败，请稍后重试！", AppMsg.STYLE_ALERT).show();
						}
						CommonDo.dismissDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// The finally block closes both the choice dialog and the progress dialog
						// on every path, including a JSONException.
						alertDialog.dismiss();
						CommonDo.dismissDialog();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Each failure overload (JSON object, plain string or JSON array error body)
					// closes both dialogs, so none is left on screen.
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					alertDialog.dismiss();
					CommonDo.dismissDialog();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					alertDialog.dismiss();
					CommonDo.dismissDialog();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					alertDialog.dismiss();
					CommonDo.dismissDialog();
				}
			});
			
		}
		
	}
	
	/**
	 * 初始化修改用户头像选择框
	 */
	private void selectImg(){
		// Item order sets the index pickUserImg checks: 0 is the camera and 1 is the album.
		String[] items = { "拍照", "从相册选择" };
		AlertDialog.Builder builder = new AlertDialog.Builder(SetInfoActivity.this);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				pickUserImg(which);
			}
		});
		builder.create().show();
	}
	
	/**
	 * 头像修改选择处理
	 * @param which 所选项
	 */
	private void pickUserImg(int which){
		// The camera intent is only started when the device reports camera hardware; otherwise an
		// alert is shown.
		if (which == 0) {// 拍照
			if (!checkCameraHardware(SetInfoActivity.this)) {
				AppMsg.makeText(SetInfoActivity.this, "未检测到摄像头！", AppMsg.STYLE_ALERT).show();
			} else {
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				this.startActivityForResult(captureIntent, CAMERA_RESULT);
			}
		} else {// 从相册选择
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
			this.startActivityForResult(wrapperIntent, PICKED_RESULT);
		}
	}
	
	/**
	 * 用户头像修改拍照、文件选择的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no output file given, the capture activity returns its bitmap in the "data" extra,
		// and that bitmap becomes the avatar.
		if (resultCode == RESULT_OK && requestCode == CAMERA_RESULT) {
			Bitmap bmp = (Bitmap) data.getExtras().get("data");
			//处理
			setUserImg(bmp);
		}
		if (resultCode == RESULT_OK && requestCode == PICKED_RESULT) {
			Uri selectedImageUri = data.getData();
			if (selectedImageUri != null) {
				try {
					// A picked image is decoded from its content stream. An IOException is logged
					// and the avatar stays unchanged.
					InputStream in = getContentResolver().openInputStream(selectedImageUri);
					Bitmap bitMap = BitmapFactory.decodeStream(in);
					in.close();
					//处理
					setUserImg(bitMap);
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * 用户头像修改过程(图片存储、图片框显示、头像上传等)
	 * @param bmp 图片Bitmap
	 */
	private void setUserImg(Bitmap bmp){
		// The new image is shown and UserimgChangeEvent is posted before the upload, so other
		// screens update even if the upload later fails.
		userimg.setImageBitmap(bmp);
		//更新用户头像事件
		EventBus.getDefault().post(new UserimgChangeEvent(bmp));
		
		// The file name is the current time in milliseconds plus ".jpg", so each pick gets a new
		// name, and the same name is used for the local file, the request and the cached URL.
		final String imgname = new Date().getTime() + ".jpg";
		try {
			// 把图片写入本地
			saveFile(bmp, imgname);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		params.add("userid", mCache.getAsString("userid"));
		params.add("filename", imgname);
		try {
			params.put("filepath", new File(Config.PIC_SAVE_PATH + imgname));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String url = "?flag=uploaduserimg";
		HttpGetClient.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response != null && response.getString("result").equals("ok")){
						//更改本地缓存中用户头像地址
						mCache.remove("userimg");
						// On "ok" the cached avatar points at the server copy under Config.BASE +
						// "/images/userimg/", and LoadUserimgEvent tells listeners to reload from
						// that address.
						mCache.put("userimg", Config.BASE + "/images/userimg/" + imgname);
						EventBus.getDefault().post(new LoadUserimgEvent());
						
						AppMsg.makeText(SetInfoActivity.this, "图片上传成功！", AppMsg.STYLE_ALERT).show();
					}else{
						AppMsg.makeText(SetInfoActivity.this, "图片上传失败，请稍后再试！", AppMsg.STYLE_ALERT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * 把bitmap图片存储到相应的本地存储区域
	 * @param bm bitmap数据
	 * @param fileName 文件名
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// 文件夹不存在
		File dirFile = new File(Config.PIC_SAVE_PATH);
		// The folder is created on first use with mkdir, which makes only that one folder level.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(Config.PIC_SAVE_PATH + fileName);
		// FileOutputStream replaces any file of the same name in the folder.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// The image is written as JPEG at quality 80 and flushed before the stream closes.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}
	
	/**
	 * 检测摄像头
	 * @param context Context
	 * @return boolean
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving EventBus here matches the register call in onCreate, so a finished screen no
		// longer gets name or signature events.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause called in pairs on every screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
