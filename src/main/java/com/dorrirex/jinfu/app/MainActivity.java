/*
 * Runs the tabbed main screen. onCreate registers this activity as the root activity and loads
 * page definitions from the page.json asset and the tab list before it inflates the layout. It
 * then attaches a title fragment and binds the tab fragments to a ViewPager with an icon tab
 * indicator. Title button clicks, tab reselection and page-load callbacks read the current
 * FragmentWebView's page info to update the title bar or to navigate. onActivityResult sends the
 * results of web, login, gesture, album, camera and crop activities back to the current web
 * fragment, mostly by running JavaScript in it. For photos, the album or camera leads to
 * ClipImageActivity, whose cropped file is Base64-encoded and posted by UploadPicTask in the
 * background, and the returned image URL is passed to the page.
 */
package com.dorrirex.jinfu.app;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.githang.viewpagerindicator.IconTabPageIndicator;
import com.dorrirex.jinfu.app.Activity.ActivityBaseLock;
import com.dorrirex.jinfu.app.Activity.ActivityManager;
import com.dorrirex.jinfu.app.Activity.GestureEditActivity;
import com.dorrirex.jinfu.app.Fragment.FragmentBase;
import com.dorrirex.jinfu.app.Fragment.FragmentTitle;
import com.dorrirex.jinfu.app.Fragment.FragmentWebView;
import com.dorrirex.jinfu.app.Fragment.TabsFragmentAdpater;
import com.dorrirex.jinfu.app.Fragment.TabsManage;
import com.dorrirex.jinfu.app.Model.QTConst;
import com.dorrirex.jinfu.app.Model.QTUploadPicResponse;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.app.Model.WebPageInfoManage;
import com.dorrirex.jinfu.photo.ClipImageActivity;
import com.dorrirex.jinfu.tools.QTHttpRequest;
import com.dorrirex.jinfu.tools.QTProtocol;
import com.dorrirex.jinfu.tools.QTShared;
import com.dorrirex.jinfu.tools.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MainActivity extends ActivityBaseLock implements FragmentTitle.OnFragmentTitleListener, FragmentWebView.OnFragmentWebviewListener,
		IconTabPageIndicator.OnTabReselectedListener {

	/**
	 * The pager's current item decides which fragment receives activity results, title button
	 * clicks and the uploaded image URL.
	 */
	private ViewPager mViewPager;
	/**
	 * Title bar fragment. After recreation it is taken back from the FragmentManager rather than
	 * added a second time.
	 */
	private FragmentTitle mFragmentTitle;
	/**
	 * Built from TabsManage's fragment list, so a pager position, an adapter index and a
	 * TabsManage tab index all refer to the same tab.
	 */
	private TabsFragmentAdpater mTabsAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getActivityManager().setRootActivity(this);

		// Page info and tabs must be loaded before createTabPageIndicator, because the adapter is
		// built from the fragments that TabsManage holds.
		WebPageInfoManage.shared().fromAssetsFile("page.json",this);
		TabsManage.shared().loadTabs(this);

		setContentView(R.layout.activity_main);

		FragmentManager fm = getSupportFragmentManager();
		mFragmentTitle = (FragmentTitle) fm.findFragmentById(R.id.id_fragment_title);
		// After a configuration change findFragmentById returns the restored fragment. Adding only
		// when it is null keeps two title fragments from stacking in one container.
		if (mFragmentTitle == null) {
			mFragmentTitle = new FragmentTitle();
			fm.beginTransaction()
					.add(R.id.id_fragment_title, mFragmentTitle)
					.commit();
		}
		createTabPageIndicator();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		QTShared.clearCookie(this);
		super.onDestroy();
	}

	protected void createTabPageIndicator() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		IconTabPageIndicator indicator = (IconTabPageIndicator) findViewById(R.id.indicator);
		assert indicator != null;
		indicator.setOnTabReselectedListener(this);

		// The indicator is attached after the adapter is set, so it can read the pages from the
		// pager.
		mTabsAdapter = new TabsFragmentAdpater(TabsManage.shared().getTabFragments(), getSupportFragmentManager());
		mViewPager.setAdapter(mTabsAdapter);
		indicator.setViewPager(mViewPager);
	}

	/**
	 * An unknown tab ID gives a negative index, and the pager then stays on its current tab.
	 */
	public void changeTabWithID( String tabID ) {
		int index = TabsManage.shared().findTabIndexWithID(tabID);
		if ( index >= 0 ) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * Results are handled only while the visible tab is a FragmentWebView; otherwise they are
	 * dropped. The branches are tested in order. NAVBACK_RESULT_CODE therefore wins for any
	 * request code, and LOGIN_RESULT_CODE for a WEBACTIVITY_REQUEST_CODE request reloads the page
	 * instead of reaching the gesture switch below.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("onActivityResult", String.valueOf(requestCode) + "," + String.valueOf(resultCode));
		FragmentBase fragmentBase = mTabsAdapter.getItem(mViewPager.getCurrentItem());
		if (fragmentBase instanceof FragmentWebView) {
			FragmentWebView fragmentWebView = (FragmentWebView) fragmentBase;
			if (resultCode == QTConst.NAVBACK_RESULT_CODE) {
				fragmentWebView.runJS(QTProtocol.getReloadCallBackJS());

			} else if (requestCode == QTConst.WEBACTIVITY_REQUEST_CODE
					&& (resultCode == QTConst.WEBACTIVITY_RESULT_REFRESH_CODE || resultCode == QTConst.LOGIN_RESULT_CODE)) {
				fragmentWebView.reload();

			} else if (resultCode == QTConst.LOGIN_RESULT_CODE) {
				// 手势验证通过后的后续操作
				switch (requestCode) {
					// A login done before setting a gesture opens the gesture editor through
					// ActivityManager with the edit request code.
					case QTConst.LOGIN_SETGESTURE_CODE:
						ActivityManager.getActivityManager().startActivity(GestureEditActivity.class, QTConst.GESTURE_REQUEST_EDIT_CODE, null);
						break;
					case QTConst.LOGIN_CANCELGESTURE_CODE:
						// Cancelling the gesture clears the stored user info, and the page is then
						// told that the gesture status is 0.
						QTUserInfo.shared().clearInfo(this);
						fragmentWebView.runJS(QTProtocol.getSetGestureStatusJS(0));
						break;
				}

			} else if (requestCode == QTConst.GESTURE_REQUEST_EDIT_CODE && resultCode == QTConst.GESTURE_RESULT_EDIT_CODE) {
				// The editor's result intent carries the new gesture password. It is saved before
				// the page is told that the status is 1.
				QTUserInfo.saveGesturePasswordFromIntent(this, data);
				fragmentWebView.runJS(QTProtocol.getSetGestureStatusJS(1));

			} else if (resultCode == QTConst.GESTURE_RESULT_VERIFY_CODE) {
				// A successful verification opens the editor only when the request was a gesture
				// change. Other verified requests do nothing here.
				if (requestCode == QTConst.GESTURE_REQUEST_CHANGE_CODE) {
					ActivityManager.getActivityManager().startActivity(GestureEditActivity.class, QTConst.GESTURE_REQUEST_EDIT_CODE, null);
				}
			} else if( resultCode == RESULT_OK ) {
				// 1: 相册, 2: 拍照, 3: 裁剪
				switch ( requestCode ) {
					case QTConst.START_ALBUM_REQUESTCODE:
						// The album returns a file or content URI, which getFilePath turns into a
						// path on disk for the cropper.
						startCropImageActivity(getFilePath(data.getData()));
						break;

					case QTConst.CAMERA_WITH_DATA:
						// The camera wrote its picture to the file passed as EXTRA_OUTPUT in
						// startCapture. The same path is rebuilt here, and data is not read.
						String filePath = Environment.getExternalStorageDirectory() + "/" + QTConst.TMP_PATH;
						startCropImageActivity(filePath);
						break;

					// startCropImageActivity uses CROP_RESULT_CODE as its request code, so the
					// cropper's RESULT_OK arrives under this case.
					case QTConst.CROP_RESULT_CODE:
						String cropFilePath = data.getStringExtra("crop_image");
						uploadPic(cropFilePath);
						break;
				}
			}
		}
	}

	/**
	 * Maps the clicked view to the current page's left or right URL. A missing button or an empty
	 * URL shows a toast. The URL goes to loadQTProtocol first and is opened in a new window only
	 * when that returns false.
	 */
	@Override
	public void OnTitleButtonClick(View view) {
		FragmentBase fragmentBase = mTabsAdapter.getItem(mViewPager.getCurrentItem());
		if (fragmentBase instanceof FragmentWebView == false)
			return;

		FragmentWebView fragmentWebView = (FragmentWebView) fragmentBase;
		if (fragmentWebView.mPageInfo == null)
			return;

		String url = null;
		if (mFragmentTitle.isLeftButton(view.getId())) {
			if (fragmentWebView.mPageInfo.hasLeftButton()) {
				url = fragmentWebView.mPageInfo.top_left_url;
			}
		} else if (mFragmentTitle.isRightButton(view.getId())) {
			if (fragmentWebView.mPageInfo.hasRightButton()) {
				url = fragmentWebView.mPageInfo.top_right_url;
			}
		}

		if (url == null || url.isEmpty()) {
			ToastUtils.showToast(this, "我不知道该去哪里！");
			return;
		}

		if (!fragmentWebView.loadQTProtocol(url)) {
			fragmentWebView.openNewWindow(url);
		}
	}

	/**
	 * The search text is only echoed back as a short toast.
	 */
	@Override
	public void OnSearch(String searchText) {
		Toast.makeText(this, searchText, Toast.LENGTH_SHORT).show();
	}

	///////////////////////////////////////////////////////////////////
	// Tabs 页面切换的 Titile

	@Override
	public void onTabReselected(int position) {
		// Rebuilds the title bar for the tab at the given position. All buttons are hidden first
		// so the previous tab's buttons do not linger. Web tabs then apply their title, buttons,
		// style and top visibility from their page info, while other tabs only set their fragment
		// title.
		if (mFragmentTitle == null)
			return;

		Log.v("onTabReselected", String.valueOf(position));
		mFragmentTitle.hideAllButton();

		FragmentBase fragmentBase = mTabsAdapter.getItem(position);
		if (fragmentBase instanceof FragmentWebView) {
			FragmentWebView fragmentWebView = (FragmentWebView) fragmentBase;
			mFragmentTitle.setTitle(fragmentWebView.getPageTitle());
			if (fragmentWebView.mPageInfo != null) {
				if (fragmentWebView.mPageInfo.hasRightButton()) {
					mFragmentTitle.showRightButton(fragmentWebView.mPageInfo.top_right_title, fragmentWebView.mPageInfo.top_right_icon);
				}

				if (fragmentWebView.mPageInfo.hasLeftButton()) {
					mFragmentTitle.showLeftButton(fragmentWebView.mPageInfo.top_left_title, fragmentWebView.mPageInfo.top_left_icon);
				}

				mFragmentTitle.setQTTitleStyle(fragmentWebView.mPageInfo.title_type);
				mFragmentTitle.showTitleView(fragmentWebView.mPageInfo.top);

			}

		} else {
			mFragmentTitle.setTitle(fragmentBase.getTitle());
		}
	}


	/**
	 * Returns null when the visible tab is not a web fragment, so callers such as UploadPicTask
	 * must check for null.
	 */
	public FragmentWebView getCurrentFragmentWebView () {
		FragmentBase fragmentBase = mTabsAdapter.getItem(mViewPager.getCurrentItem());
		if (!(fragmentBase instanceof FragmentWebView)) {
			fragmentBase = null;
		}
		return (FragmentWebView) fragmentBase;
	}

	//////////////////////////////////////////////////////////////////////////
	//  FragmentWebView.OnFragmentWebviewListener

	public void OnWebLoadFinished(FragmentWebView fragmentWebView) {
		// Only a non-empty page title replaces the title text; a page without a title keeps the
		// previous one.
		String title = fragmentWebView.getPageTitle();
		if (mFragmentTitle != null && !title.isEmpty())
			mFragmentTitle.setTitle(title);
	}

	//////////////////////////////////////////////////////////////////////////
	// 启用拍照

	protected int startCapture() {
		// Starts the camera only when CAMERA is granted, and returns the check result so
		// OnStartCapture can request the permission otherwise. EXTRA_OUTPUT makes the camera write
		// to TMP_PATH under external storage, which the CAMERA_WITH_DATA branch of
		// onActivityResult reads back.
		int ret = checkCallingOrSelfPermission(android.Manifest.permission.CAMERA);
		if ( ret == PackageManager.PERMISSION_GRANTED ) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), QTConst.TMP_PATH)));
			startActivityForResult(intent, QTConst.CAMERA_WITH_DATA);
		}
		return ret ;
	}

	public void OnStartCapture() {
		// On API 23 and above the permission is requested at runtime with code 10000, and the
		// answer arrives in onRequestPermissionsResult. requestPermissions does not exist before
		// API 23, so older devices only get a toast pointing to the app settings.
		int nRet = startCapture() ;
		if ( nRet != PackageManager.PERMISSION_GRANTED ) {
			// 请求相机权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 10000);
			} else {
				ToastUtils.showToast(this, "获取拍照权限失败，请在设置->应用->全通金服中打开相机权限。");
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Capture is retried only when the first permission in the answer is CAMERA and it was
		// granted. Empty arrays count as a denial.
		if( requestCode == 10000 ) {
			if ( permissions.length > 0 && grantResults.length > 0
					&& permissions[0].equals(android.Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCapture() ;
			} else {
				ToastUtils.showToast(this, "获取拍照权限失败，请在设置->应用->全通金服中打开相机权限。");
			}
		}
	}

	public void OnStartAlbum() {
		// ACTION_GET_CONTENT is tried first. If no activity handles it, ACTION_PICK on the
		// external images collection is used instead. Both use START_ALBUM_REQUESTCODE, so both
		// return through the same branch of onActivityResult.
		try {
			//使用系统图库
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, QTConst.START_ALBUM_REQUESTCODE);   // 直接启用相册
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, QTConst.START_ALBUM_REQUESTCODE);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}


	/**
	 *
	 *  @see ClipImageActivity
	 */
	private void startCropImageActivity(String path) {
		ClipImageActivity.startActivity(this, path, QTConst.CROP_RESULT_CODE);
	}


	/**
	 * 从相册得到的url转换为SD卡中图片路径
	 */
	public String getFilePath(Uri uri) {
		// A file URI gives its path directly; any other scheme is looked up through the content
		// resolver. The method returns null only if that lookup throws FileNotFoundException.
		String sourceImgPath = null;
		try {
			if (uri.getScheme().equals("file")) {
				sourceImgPath = uri.getPath();
			} else {
				sourceImgPath = getFilePathByUri(uri);
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		return sourceImgPath;
	}

	private String getFilePathByUri(Uri uri) throws FileNotFoundException {
		ContentResolver contentResolver = getContentResolver();
		// Reads the DATA column of the first row. getColumnIndexOrThrow throws
		// IllegalArgumentException when the provider has no such column.
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}


	////////////////////////////////////////////////////////////////////////////////
	// 上传图片文件

	private class UploadPicTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Long-lived toast shown in onPreExecute and cancelled in onPostExecute before any result
		 * toast appears.
		 */
		private ToastUtils toastUtils = null;
		/**
		 * Created on the background thread and read back in onPostExecute for the response body or
		 * the error text.
		 */
		private QTHttpRequest mRequest = null;

		public UploadPicTask(Context context ) {
			toastUtils = new ToastUtils(context, "头像上传中，请稍候……");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			toastUtils.showToastAlong(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The parameters follow uploadPic's execute call: index 0 is the upload URL, 1 the
			// Base64 image, 2 the user agent and 3 the cookie string.
			mRequest = new QTHttpRequest(params[2],params[3]);
			mRequest.setTimeOut(5000, 20000);
			// The Boolean reports only whether the HTTP request succeeded. The server's own
			// success flag is checked after onPostExecute parses the response.
			return mRequest.requestURL_POST(params[0], QTProtocol.getUploadParams(params[1]));
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			if (toastUtils != null && toastUtils.isRunning()) {
				toastUtils.cancel();
			}

			// On request success the JSON body is parsed. A server success with a non-empty image
			// URL is sent to the visible web tab, if there is one, and a server failure shows its
			// message. A failed request shows mRequest.error.
			if (aBoolean) {
				Log.v("UploadPic:", mRequest.response);
				QTUploadPicResponse response = QTUploadPicResponse.fromJson(mRequest.response);
				if (response.isSuccess()) {
					ToastUtils.showToast(getApplicationContext(), "头像上传成功");

					if (response.imgUrl != null && response.imgUrl.length() > 0 ) {
						// 显示头像
						FragmentWebView fragmentWebView = getCurrentFragmentWebView();
						if( fragmentWebView != null ) {
							fragmentWebView.runJS(QTProtocol.getUploadPicJS(response.imgUrl));
						}
					}

				} else {
					ToastUtils.showToast(getApplicationContext(), response.message);
				}
			} else {
				ToastUtils.showToast(getApplicationContext(), mRequest.error);
			}
		}
	}

	/**
	 * The image is re-encoded as PNG and Base64'd with Base64.DEFAULT (which inserts line breaks);
	 * QTHttpRequest URL-encodes it as UTF-8 so '+', '/', '=' and newlines survive a form body. For
	 * example, 300 image bytes become 400 Base64 characters before line breaks and percent-encoding
	 * lengthen it.
	 */
	private void uploadPic( String picPath ) {
		// A temporary WebView is created on the UI thread only to read its default user agent, and
		// is then destroyed. The upload sends that user agent together with the cookies stored for
		// the upload URL, so the request carries the same headers as the web pages.
		String headImageBase64Encode;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// If the file cannot be decoded, decodeFile returns null. The compress call then
			// throws, the catch below takes it, and nothing is uploaded.
			Bitmap bitmap = BitmapFactory.decodeFile(picPath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			headImageBase64Encode = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
			Log.v("ImangeBase64:", String.valueOf(headImageBase64Encode.length()));
			Log.v("ImangeBase64:", headImageBase64Encode);

			WebView web = new WebView(this);
			String userAgent = web.getSettings().getUserAgentString();
			web.destroy();
			String cookie = QTShared.getCookies(this,QTProtocol.getUploadUrl());
			UploadPicTask task = new UploadPicTask(MainActivity.this);
			task.execute(QTProtocol.getUploadUrl(), headImageBase64Encode, userAgent,cookie);

		} catch (IOException el) {
			el.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
