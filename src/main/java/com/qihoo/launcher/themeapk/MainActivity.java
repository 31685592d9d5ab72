/*
 * Shows a lock-screen theme that is bundled in this package's assets, and hands it to a separate
 * screen-lock app so that app can apply or delete it. On creation it takes the theme code from the
 * first asset whose name contains ".rtz". It reads "<code>.data" JSON from the assets to get the
 * name, preview count and details. It then binds to the screen-lock app's remote service, which is
 * asked to register the theme if the content provider has no row for it. A background thread
 * copies assets to storage, extracts and decodes the preview images, and posts IMAGE_READY so the
 * gallery and its dots refresh on the main thread. The apply button follows the provider's
 * theme_installed column; if the screen-lock app is missing or older than version code 26, the
 * button offers to install it.
 */
package com.qihoo.launcher.themeapk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.launcher.common.ui.R;
import com.qihoo360.launcher.screenlock.downloader.DownloadManager;
import com.qihoo360.launcher.screenlock.downloader.LauncherDownloadApkInfo;
import com.qihoo360.launcher.screenlock.downloader.LauncherUpgradeManager;
import com.qihoo360.launcher.screenlock.downloader.StoreUtils;
import com.qihoo360.launcher.screenlock.downloader.Utils;
import com.qihoo360.launcher.screenlock.service.IScreenLockRemoteService;
import com.qihoo360.launcher.screenlock.util.Android4DialogFactory;
import com.qihoo360.launcher.screenlock.util.ExtendGallery;
import com.qihoo360.launcher.screenlock.util.ExtractImageResource;
import com.qihoo360.launcher.screenlock.util.FolderContext;
import com.qihoo360.launcher.screenlock.util.LockContentObserver;
import com.qihoo360.launcher.screenlock.util.MCSystemInformation;
import com.qihoo360.launcher.screenlock.util.MainApkUpgradeManager;
import com.qihoo360.launcher.screenlock.util.PreviewDetailDialog;
import com.qihoo360.launcher.screenlock.util.Trace;
import com.qihoo360.launcher.screenlock.util.YesOrNoDialog;
import com.qihoo360.launcher.util.IOUtils;
import com.qihoo360.launcher.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener{
	
	/**
	 * File name of the screen-lock APK in the download folder, built in downloadApk.
	 */
	public static final String packageName="360screenlock"+".apk";
	private PreviewDetailDialog mDetailDialog;
	private static final String LOCK_LOCAL_THEMES = "locklocalthemes";
	public static final String AUTHORITY = "com.qihoo360.launcher.screenlock.base.provider";
	/**
	 * Provider rows are keyed by "code" and carry a "theme_installed" flag; every query here
	 * filters on themeCode.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+LOCK_LOCAL_THEMES);
	/**
	 * Set when applyTheme cannot finish yet, either because the service is unbound or because it
	 * reported state 0. While it is true, handler calls applyTheme again each time it finds the
	 * theme row.
	 */
	private boolean mNeedApply = false;
	private ContentResolver contentResolver;
	private LockContentObserver mObserver;
	/**
	 * Filled in onCreate by getThemeCode; stays null when no asset name contains ".rtz".
	 */
	private String themeCode=null;
	/**
	 * Comes from "preview_count" in the JSON and stays 0 when parsing fails. getPreviews tries the
	 * preview files numbered 1 up to this count.
	 */
	private int mPreviewCount = 0;
	/**
	 * Filled by the preview thread and read by ImageAdapter. The adapter is notified only after
	 * the thread has finished adding.
	 */
	private ArrayList<Drawable> mDrawables;
	private View mApplyBtn;
	private Button mDeleteBtn;
	private TextView mTitleText;
	private ExtendGallery mPreviewGallery;
	private IScreenLockRemoteService mRemoteService;
	private ServiceConnection mServiceConn;
	private ProgressDialog progressDialog=null;
	private TextView mApplyTextView;
	/**
	 * True from the start of downloadApk until its listener reports finish or error.
	 */
	private boolean isDownloading = false;
	private ImageAdapter mAdapter;
	private static String mSWVersion = null;
	/**
	 * The string form names the cached install file through FolderContext.getAppInstallFile.
	 * LOWEST_APP_VERSION is the numeric floor compared with the installed version code.
	 */
	private final String LOW_SW_VERSION = "26";
	private final int LOWEST_APP_VERSION = 26;
	
	/**
	 * The what code mHandler handles once preview decoding is done.
	 */
	private final int IMAGE_READY = 400;
	
	/**
	 * Action that other theme packages answer to; isOtherScreenlockDownloading uses it to find
	 * them and check their download timestamps.
	 */
	private static final String THEME_APK_ACTION = "net.qihoo.launcher.themeapk.apk_action";
	
	/* view */
	private ImageView checkedImage;
	private ImageView dot;
	
	/**
	 * Index of the dot currently disabled, which marks the selected preview.
	 */
	private int currentIndex;

	private ImageView[] dots;
	
	private Button mDetailBtn;
	
	private int mPosition = 0;
	/**
	 * Dot count for initDots; it stays 1 while the adapter is empty, so one dot is still drawn.
	 */
	private int length=1;
	/**
	 * True while the progress dialog from initAppService is up; applyTheme dismisses it once the
	 * service reports state 2.
	 */
	private boolean mWaitInitDone = false;
	
	private boolean applyStatus = false;
	
	/**
	 * A package counts as downloading only if its stored timestamp is younger than this. A
	 * timestamp written 3000 ms ago counts; one written 5000 ms ago does not.
	 */
	private static final long MIN_DOWNLOADING_HEARTBEAT_TIME_INTERVAL = 4000;// 4s
	/**
	 * Pref key that holds the time a download started; -1 means no download is active.
	 */
	public static final String PREF_LAST_DOWNLOADING_TIMESTAMP_KEY = "last_downloading_timestamp_for_main_apk";
	
	private static void setSWVersion (String v) {
		mSWVersion = v;
	}
	
   
	public static final int MSG_LAUNCHER_DOWNLOAD_START        = 300;
	public static final int MSG_LAUNCHER_DOWNLOAD_FAILED       = 301;
	
	/**
	 * Set by the checking thread in downloadLockScreen and used by downloadApk and by the
	 * install-intent builders to locate the file. It is cleared on download error.
	 */
	private LauncherDownloadApkInfo upgradeApkInfo;

	/**
	 * True whenever the provider has a row for themeCode, whatever the theme_installed value is. A
	 * null cursor counts as not installed.
	 */
	private boolean checkThemeInstalled(){
		Cursor query = contentResolver.query(CONTENT_URI, new String[]{"code","theme_installed"}, "code=?", new String[]{themeCode}, null);
		boolean installed = query != null && query.getCount() != 0;
		if (query != null) query.close();
		return installed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launches from the download notification carry this extra, so the notification, whose id
		// is the hash of this package name, is cancelled.
		String intentStr = getIntent().getStringExtra("FROM_NOTIFICATION");
		if("FROM_NOTIFICATION".equals(intentStr)){
			Trace.e("zzzzz", "from notification ---------------------------------");
			Utils.cancelNotification(this, getPackageName().hashCode());
		}
		setContentView(R.layout.activity_main);
		/* 获取主题标识符*/
		themeCode = getThemeCode();
		
		// If parsing fails, json stays null and mPreviewCount stays 0, so the detail dialog below
		// is given null data.
		String jsonString = getJsonString();
		JSONObject json = null;
		try {
			json = new JSONObject(jsonString);
			mPreviewCount = json.optInt("preview_count");
			Trace.e("zzz", "mPreviewCount = "+mPreviewCount);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
 		Trace.e("zzz", "themeCode = "+themeCode);
		
		// 绑定service
		bindService();
		mApplyTextView = (TextView)findViewById(R.id.buttontext);
		mDeleteBtn = (Button)findViewById(R.id.theme_remove);
		mDeleteBtn.setOnClickListener(this);

		mApplyBtn = findViewById(R.id.theme_apply_single);
		mApplyBtn.setOnClickListener(this);
		mApplyBtn.setEnabled(false);
		checkedImage = (ImageView)findViewById(R.id.checked_img);
		
		mPreviewGallery=(ExtendGallery)findViewById(R.id.previewGallery);
		mTitleText=(TextView)findViewById(R.id.theme_name);
		mTitleText.setText(getThemeName());
		
		// When the screen-lock app is absent or too old, apply is enabled so a tap can offer to
		// install it. When the app is present, apply stays disabled unless the provider query
		// below finds the theme registered but not applied.
		if(!checkLSInstalled()){
			mApplyBtn.setEnabled(true);
			mApplyTextView.setTextColor(getResources().getColor(android.R.color.white));
		}else{
			mApplyBtn.setEnabled(false);
			mApplyTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
		mDetailDialog = (PreviewDetailDialog)Android4DialogFactory.createDialog(Android4DialogFactory.DialogType.PREVIEW_DETAIL_DIALOG, MainActivity.this);
		mDetailDialog.setCanceledOnTouchOutside(true);
		mDetailDialog.setDetailData(json,0);
		
		mDetailBtn = (Button) findViewById(R.id.theme_info);
		mDetailBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDetailDialog != null) {
					if (mDetailDialog.isShowing()) {
						mDetailDialog.dismiss();
					}else{
						mDetailDialog.show();
						Display display = MainActivity.this.getWindowManager().getDefaultDisplay();
						WindowManager.LayoutParams lp = mDetailDialog.getWindow().getAttributes();
						// The dialog gets 88% of the display width, for example 1080 px becomes
						// (int)950.4 = 950 px. The width is set after show().
						lp.width = (int)(display.getWidth()*0.88);
						mDetailDialog.getWindow().setAttributes(lp);
					}
				}
			}
		});	
		contentResolver = getApplicationContext().getContentResolver();
		
		// Same check that handler runs; theme_installed 1 means applied, so the button shows
		// "applied" and the check mark.
		Cursor query = contentResolver.query(CONTENT_URI, new String[]{"code","theme_installed"}, "code=?", new String[]{themeCode}, null);
		
	    if (query!= null&&query.getCount()!=0) {
	    	Trace.e("zzz","mApplyBtn.setEnabled(true) ------------------------------------------ cursor = "+query);
	    	query.moveToFirst();
			int installed = query.getInt(query.getColumnIndex("theme_installed"));
			Trace.e("zzz","theme_installed = "+installed);
			if(installed == 1){
		    	mApplyTextView.setText(R.string.applied);
				mApplyBtn.setEnabled(false);
				mApplyTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));
				checkedImage.setVisibility(View.VISIBLE);
			}else{
			    mApplyBtn.setEnabled(true);
				mApplyTextView.setTextColor(getResources().getColor(android.R.color.white));
			}
			query.close();
	    } else if (query != null) {
	    	query.close();
	    }
		// The observer is given handler and registered with notifyForDescendants true, so URIs
		// below CONTENT_URI are watched as well.
		mObserver = new LockContentObserver(handler,getApplicationContext());
	    getApplicationContext().getContentResolver().registerContentObserver(CONTENT_URI,
	                true, mObserver);
		
		mDrawables = new ArrayList<Drawable>();
		// The list must exist before this call, because the thread that getPreviews starts adds to
		// it.
		getPreviews();
		mAdapter = new ImageAdapter(this);
		mPreviewGallery.setAdapter(mAdapter);
		mPreviewGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the disabled dot in step with the gallery selection; setCurDot needs the
				// dots array that initDots builds.
				setCurDot(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
		mPreviewGallery.setUnselectedAlpha(100.0f);
	}

	private void initPreviewDataLoader(){
	}
	
	 /**
	  * Swaps the dot-tracking selection listener for one that does nothing. A tap on a preview
	  * then starts an activity for result with request code 2, passing the position and the given
	  * list under "json".
	  */
	 protected void setCurrentLockscreen(ArrayList<String> array) {
		    mPreviewGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}});
		    mPreviewGallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.putExtra("pos", position);
					intent.putExtra("json", array);
					intent.putStringArrayListExtra("json", array);
					
					startActivityForResult(intent,2);
				}});
		 
	 }
	/**
	 * Handler passed to LockContentObserver. It re-reads the theme row and updates the apply
	 * button. If an apply is pending, it calls applyTheme, which lets an apply that was waiting
	 * for service initialization complete. When no row exists, the button is left unchanged.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Trace.e("zzz","-------handler---- zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
			Cursor query = contentResolver.query(CONTENT_URI, new String[]{"code","theme_installed"}, "code=?", new String[]{themeCode}, null);
		    if (query != null&&query.getCount()!=0) {
		    	Trace.e("zzz","mApplyBtn.setEnabled(true) ------------------------------------------ cursor = "+query);
		    	query.moveToFirst();
				int installed = query.getInt(query.getColumnIndex("theme_installed"));
				Trace.e("zzz","theme_installed = "+installed);
				if(installed == 1){
			    	mApplyTextView.setText(R.string.applied);
					mApplyBtn.setEnabled(false);
					mApplyTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));
					checkedImage.setVisibility(View.VISIBLE);
				}else{
				    mApplyBtn.setEnabled(true);
					mApplyTextView.setTextColor(getResources().getColor(R.color.white));
				}
				query.close();
				if(mNeedApply){
					applyTheme();
				}
		    } else if (query != null) {
		    	query.close();
		    }
		}
	};
	/**
	 * Runs on the main thread when the preview thread posts IMAGE_READY, then refreshes the
	 * gallery and rebuilds the dots for the new count.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Trace.e("zzz","mHandler got new msg");
			switch (msg.what) {
			case IMAGE_READY:
				mAdapter.notifyDataSetChanged();
				initDots();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Reads the whole asset "<themeCode>.data" into one buffer sized by available(). Any failure
	 * returns "", which the callers' JSON parsing then rejects.
	 */
	private String getJsonString(){
        String fileName =themeCode+".data";
        String content = "";
        try {
            InputStream is = getResources().getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            content = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Trace.d("zzz", content);
        return content;
	}
	
	/**
	 * Returns "" when the JSON cannot be parsed or has no "name".
	 */
	private String getThemeName(){
	        String content = getJsonString();
	        String name="";
	        try {
		        JSONObject json = new JSONObject(content);
		        name = json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        return name;
	}
	/**
	 * Reuses one connection object across calls. On connect, if the provider has no row for this
	 * theme, it calls download(themeCode, json) on the remote service so the theme is registered.
	 * The bind is explicit through setPackage and goes through the application context, which
	 * unBindService must also use.
	 */
	private void bindService(){
		if(mServiceConn==null){
			mServiceConn=new ServiceConnection() {
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mRemoteService=null;
				}
				
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mRemoteService=IScreenLockRemoteService.Stub.asInterface(service);
					Trace.e("zzz", "service connected");
					Trace.e("zzz", "mRemoteService = "+mRemoteService);
					if(mRemoteService!=null){
						try {
    						String json = getJsonString();
    						if(!checkThemeInstalled()){
        						Trace.e("zzz","update screenlock database");
        						mRemoteService.download(themeCode, json);
        					}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			};
		}
		Intent intent=new Intent("com.qihoo360.launcher.screenlock.remote_service_action");
		intent.setPackage("com.qihoo360.launcher.screenlock");
		try {
			getApplicationContext().bindService(intent,mServiceConn, BIND_AUTO_CREATE);
		} catch (Exception e) {
			Trace.e("zzz",""+"bindService "+e);
		}
	}
	private void unBindService(){
		if(mServiceConn==null){
			return;
		}
		try {
			getApplicationContext().unbindService(mServiceConn);
			mRemoteService=null;
		} catch (Exception e) {
			Trace.e("zzz",""+"unbindService "+e);
		}
	}
	/**
	 * fileUrl is only logged; the download itself is driven by upgradeApkInfo. On finish, the
	 * downloaded file is moved to the cached install path and the installer is started.
	 */
	private void downloadApk(final String fileUrl){
		if (!com.qihoo360.launcher.screenlock.util.Utils.isSdCardMounted()) {
			com.qihoo360.launcher.screenlock.util.Utils.showDialog(this, getString(R.string.sd_err), getString(R.string.no_sdcard),
							getString(android.R.string.ok),
							new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
		}else{
		File file = new File(FolderContext.APP_DOWNLOAD_PATH + packageName);
		Trace.e("zzg", "Downloading file from "+fileUrl);
		isDownloading = true;
		LauncherUpgradeManager.download(getApplicationContext(), upgradeApkInfo,new DownloadManager.DownloadStatusListener() {
			@Override
			public void onStarted() {
				Trace.e("zzz", "download onStarted");
				LauncherUpgradeManager.setIsDownloadingStatus();
			}
			@Override
			public void onFinish() {
				isDownloading = false;
				LauncherUpgradeManager.clearIsDownloadingStatus();	
				Trace.e("zzz", "download finished");
					
				Intent installIntent = getRenameScreenLockInstallAction();
				startActivity(installIntent);
			}

			@Override
			public void onError(int errorCode) {
				isDownloading = false;
				LauncherUpgradeManager.clearIsDownloadingStatus();	
				Trace.e("zzz", "download onError");
				upgradeApkInfo = null;
				int errorRes = R.string.download_error;
				// Maps download error codes to messages: 1 and 5 give the save-file text, 2 and 3
				// give the connection text, 7 gives the validation text, and any other code gives
				// the generic text.
				switch (errorCode) {
				case 1:
				case 5:
					errorRes = R.string.download_error_savefile;
					break;
				case 2:
				case 3:
					errorRes = R.string.download_error_connection;
					break;
				case 7:
					errorRes = R.string.download_error_validatefile;
					break;
				default:
					errorRes = R.string.download_error;
					break;
				}
				com.qihoo360.launcher.screenlock.util.Utils.showMessage(MainActivity.this, errorRes);
			}
		});
		}
	}
	
	/**
	 * Does nothing but show a hint when this activity or LauncherUpgradeManager is already
	 * downloading. Otherwise a worker thread checks for the APK and posts the result to h. h is
	 * created here, so it handles messages on the thread that called this method, which is the
	 * click handler's thread.
	 */
	private void downloadLockScreen(){
		if (!isDownloading&&!LauncherUpgradeManager.isDownloading()) {
			Handler h = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					switch (msg.what) {
					case MSG_LAUNCHER_DOWNLOAD_START:
						LauncherDownloadApkInfo apkInfo = (LauncherDownloadApkInfo) msg.obj;
						Trace.e("zzz", "start download, apkInfo url: " + apkInfo.getUrl());
						// Records the start time as a heartbeat so other theme packages see this
						// download as active.
						StoreUtils.setLongPref(MainActivity.this, 
								PREF_LAST_DOWNLOADING_TIMESTAMP_KEY, System.currentTimeMillis());
						downloadApk(apkInfo.getUrl());
						break;
					case MSG_LAUNCHER_DOWNLOAD_FAILED:
						com.qihoo360.launcher.screenlock.util.Utils.showMessage(
								getApplicationContext(),
								R.string.download_checking_connection_failed);
						// Resets the heartbeat to -1 so other packages stop treating this one as
						// downloading.
						StoreUtils.setLongPref(getApplicationContext(), 
								PREF_LAST_DOWNLOADING_TIMESTAMP_KEY, -1);
						break;
					}
				}
			};
			new Thread() {
				@Override
				public void run() {
					try {			
						
						upgradeApkInfo = MainApkUpgradeManager.checkUpgrade(MainActivity.this);
						if (upgradeApkInfo != null) {
							Message.obtain(h, MSG_LAUNCHER_DOWNLOAD_START, upgradeApkInfo).sendToTarget();
						} else {
							Message.obtain(h, MSG_LAUNCHER_DOWNLOAD_FAILED).sendToTarget();
						}
						
					} catch (Exception e) {
						Message.obtain(h, MSG_LAUNCHER_DOWNLOAD_FAILED).sendToTarget();
					}
				}
			}.start();
	}else{
		Trace.e("zzz", "isDownloading ==================================================");
		Toast.makeText(this, R.string.download_hint, Toast.LENGTH_SHORT).show();
	}
	}
	private boolean getInstallAction(){
		return false;
	}
	/**
	 * Returns 0 when the screen-lock package is not installed, so the vc < 26 checks also cover a
	 * missing app.
	 */
	private int getScreenLockVersion(){
		PackageManager packageManager = getPackageManager();
		int versioncode=0;
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo("com.qihoo360.launcher.screenlock", 0);
			versioncode =packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Trace.e("zzz","SL versioncode = "+versioncode);
		return versioncode;
	}

	@Override
	public void onClick(View v){
		Trace.e("zzz", "onClick ---------------------------------------------");
		if(v.getId() == R.id.theme_apply_single){
			if (!com.qihoo360.launcher.screenlock.util.Utils.isSdCardMounted()) {
				com.qihoo360.launcher.screenlock.util.Utils.showDialog(this, getString(R.string.sd_err), getString(R.string.no_sdcard),
								getString(android.R.string.ok),
								new android.content.DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								});
			}else {
				if(isDownloading||LauncherUpgradeManager.isDownloading() ){
					// Refreshes the heartbeat while a download runs, so other theme packages keep
					// seeing it as active.
					StoreUtils.setLongPref(MainActivity.this, 
							PREF_LAST_DOWNLOADING_TIMESTAMP_KEY, System.currentTimeMillis());
				Trace.e("zzz", "isDownloading ==================================================");
				Toast.makeText(this, R.string.download_hint, Toast.LENGTH_SHORT).show();
			}else{
				int vc = getScreenLockVersion();
				if(vc < LOWEST_APP_VERSION){
					final YesOrNoDialog dialog = (YesOrNoDialog)Android4DialogFactory.createDialog(Android4DialogFactory.DialogType.YES_OR_NO_DIALOG, MainActivity.this);
					dialog.setTitleText(getString(R.string.title))
						  .setDetailText(getString(R.string.diglog_content));
					// A positive version below 26 means an old copy is installed, so the text asks
					// to update rather than install.
					if(vc>0){
						dialog.setDetailText(getString(R.string.diglog_content_update));
					}
					dialog.setYesClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							if(vc < LOWEST_APP_VERSION){
								Trace.e("zzz", "get befor call getappinstallfile ================ ");
								// An APK cached earlier under the name built from LOW_SW_VERSION
								// is installed directly, with no network access.
								File f = FolderContext.getAppInstallFile(LOW_SW_VERSION);
								if(f.exists()){
									Intent installIntent = getApkfileAction(f);
									startActivity(installIntent);
									return;
								}
							}
							if(!NetworkUtils.isNetworkAvailable(MainActivity.this)){
								Toast.makeText(MainActivity.this, R.string.network_not_avilable, 
										Toast.LENGTH_SHORT).show();
							}else{
								if (com.qihoo360.launcher.screenlock.util.Utils.isSdCardMounted()) {
									// Refuses to start when this activity is downloading or
									// another theme package's heartbeat is under 4 s old.
									if (isDownloading||isOtherScreenlockDownloading()) {
										Toast.makeText(MainActivity.this, R.string.other_downloading,
												Toast.LENGTH_SHORT).show();
										return;
									}
									Trace.e("zzz", "start a new download");
									// Clears this package's heartbeat before the new check starts;
									// downloadLockScreen writes a fresh one when the download
									// begins.
									StoreUtils.setLongPref(MainActivity.this, 
											PREF_LAST_DOWNLOADING_TIMESTAMP_KEY, -1);
								}
								downloadLockScreen();
							}
						}
					});
					dialog.setNoClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					dialog.show();
					Display display = this.getWindowManager().getDefaultDisplay();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.width = (int)(display.getWidth()*0.88);
					dialog.getWindow().setAttributes(lp);	
				}else{
					// The screen-lock app expects "<themeCode>.rtz" in the download path, so it is
					// copied from the assets if missing. If copying fails, the user sees a toast
					// and nothing is applied.
					String dir = FolderContext.getDownloadPath().toString();
					File destfile = new File(dir+"/"+themeCode+".rtz");
					if(!destfile.exists()){
						Trace.e("zzz", "theme file not exists on sdcard =====================================================");
						if(!copyTheme()){
							Toast.makeText(this, R.string.sd_error_later, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					applyTheme();
		        }
	    	}
 		}
	}else if(v.getId() == R.id.theme_remove){
		deleteTheme();
	}
	}
	
	/**
	 * Service state 0 asks for initialization and marks the apply as pending; 1 shows a wait hint;
	 * 2 dismisses any init progress dialog and applies. Other states do nothing. With no bound
	 * service, the apply is marked pending and a bind is started; the retry comes from handler.
	 */
	public void applyTheme(){
		if(mRemoteService!=null){
			try {
				int state=mRemoteService.initState();
				 if (state==0) {
					mNeedApply=true;
						initAppService();
				}else if(state==1){
					Toast.makeText(this, R.string.wait_hint,
							Toast.LENGTH_SHORT).show();
				}else if(state == 2 ){
					    if(mWaitInitDone){
					    	mWaitInitDone = false;
					    	if(progressDialog != null) 
								progressDialog.dismiss();
						}
				    	try {
				    		mNeedApply=false;
				    		mRemoteService.apply(themeCode);
				        } catch (RemoteException e) {
				            e.printStackTrace();
				        }
				    }
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			mNeedApply=true;
			bindService();
		}
	}
	/**
	 * Starts initialization in the screen-lock app and shows a progress dialog. The dialog stays
	 * up until applyTheme later sees state 2 while mWaitInitDone is set.
	 */
	public void initAppService(){
		if(mRemoteService!=null){
			try {
				mRemoteService.initApp();
				mWaitInitDone = true;
				progressDialog= new ProgressDialog(MainActivity.this);
				progressDialog.setMessage(getString(R.string.initing));
               	progressDialog.show();		
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * With no usable screen-lock app (too old, missing, or service unbound), this theme package is
	 * uninstalled instead. Otherwise the service is asked to delete the theme.
	 */
	public void deleteTheme(){
		int vc = getScreenLockVersion();
		if( vc < LOWEST_APP_VERSION ){
			uninstallApp();
			return;
		}
		if(mRemoteService!=null){
			try {
				mRemoteService.delete(themeCode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			uninstallApp();
		}
	}
	/**
	 * Only the first preview file is checked; if it exists, extraction is skipped for all
	 * previews.
	 */
	public boolean checkPreviewFiles(){
		String previewPath=FolderContext.INTERNAL_PREVIEWS_PATH;
		File tf = new File(previewPath+themeCode+"_preview_lockscreen_1");
		if(tf != null && tf.exists()){
			return true;
		}
		return false;
	}

	/**
	 * Takes the first listed asset whose name contains ".rtz" and returns the text before that
	 * suffix, so "abc.rtz" gives "abc". Returns null if listing fails or no name matches.
	 */
	public String getThemeCode(){
		String tc = null;
		String[] files = null;
        try {
            files = getResources().getAssets().list("");
        } catch (IOException e1) {
        	e1.printStackTrace();
            return tc;
        }
        for(int i=0; i<files.length; i++){
        	String fileName = files[i];
        	if(fileName.contains(".rtz")){
        		tc = fileName.substring(0,fileName.indexOf(".rtz"));
        		break;
        	}        	
        }
		return tc;
	}
	/**
	 * The worker runs its steps in order: prepare the folders, copy the assets to the theme store
	 * and the download path, extract previews if the first is missing, then decode files 1 to
	 * mPreviewCount. Files that fail to decode are skipped, so mDrawables can hold fewer items
	 * than the count. IMAGE_READY is posted even when none loaded.
	 */
	public void getPreviews(){
		new Thread(){
		   	public void run() {
		   		FolderContext.initFolderUnit();
		   		if(!copyThemetoData()){
					Log.e("error","copy theme data file error");
				}
				if(!copyTheme()){
					Log.e("error","copy theme file error");
				}
				if(!checkPreviewFiles()){
					ExtractImageResource.extractPreview(themeCode);
				}
		        for(int i=1;i<=mPreviewCount;i++){
		        	Bitmap bm;
		        	String previewPath=FolderContext.INTERNAL_PREVIEWS_PATH;
		        	Trace.e("zzz","previewPath = "+previewPath+themeCode+"_preview_lockscreen_" + i);
		        	bm = BitmapFactory.decodeFile(previewPath+themeCode+"_preview_lockscreen_" + i);
			        Trace.e("zzz","bm "+bm);
			        if(bm != null){
		        	Trace.e("zzz","bm != null");
			        	Drawable dr = new BitmapDrawable(bm);
			        	mDrawables.add(dr);
			        }
		        }
		        if(mDrawables.isEmpty()){
		        	Trace.e("zzz", "preview_lockscreen_0 can't find! mDrawables is empty");
		        }
		        mHandler.sendEmptyMessage(IMAGE_READY);
		        
		   	}
		}.start();
	}
	
	public void setPreviewImage(){
        String[] files = null;
        try {
            files = getResources().getAssets().list("");
        } catch (IOException e1) {
        	e1.printStackTrace();
            return;
        }
	    try {
	            Drawable d = Drawable.createFromStream(getAssets().open("preview.jpg"), null);
	        } catch(IOException ex) {
	            ex.printStackTrace();
	        }
	}
	/**
	 * Returns true at once if "<themeCode>.rtz" already exists in the download path. Otherwise it
	 * copies every asset whose name contains ".rtz" or ".data" in 1 KB chunks. The result is true
	 * if any copy succeeded; a failed copy is logged and the loop continues.
	 */
	public boolean copyTheme() {   
        String assetsExternalPath = FolderContext.getDownloadPath().toString();
        boolean result = false;
        File dir = new File(assetsExternalPath);
        File destfile = new File(assetsExternalPath+"/"+themeCode+".rtz");
        if(destfile.exists()){
        	Trace.e("zzz", "theme exists on sdcard =====================================================");
        	result = true;
        }else{
	        String assetsPath = ""; // Where all my bundled assets are located
	        String[] files = null;
	        try {
	            files = getResources().getAssets().list(assetsPath);
	        } catch (IOException e1) {
	            return result;
	        }
	
	        if(!dir.exists())
	        {
	            // A failed mkdirs is only logged; the file opens that follow would then fail and
	            // be caught.
	            if (!dir.mkdirs()){
	                Trace.e("--CopyAssets--", "cannot create directory.");          
	            }
	        }
	        for(int i=0; i<files.length; i++){
	        	
	        	String fileName = files[i];
	        	Trace.e("zzz","fileName = "+fileName);
				if(fileName.contains(".rtz")||fileName.contains(".data")){
		            InputStream in = null;
		            OutputStream out = null;
		            
		            try {
		                File outFile = new File(dir, fileName);
		                // assetsPath is empty, so assets are always opened by their bare name.
		                if (assetsPath.length() != 0){
		                    in = getAssets().open(assetsPath + "/" + fileName);
		                }else{
		                    in = getAssets().open(fileName);
		                }
		                out = new FileOutputStream(outFile);
		         
		                   byte[] buf = new byte[1024];
		                    int len;
		                    while ((len = in.read(buf)) > 0){
		                        out.write(buf, 0, len);
		                    }
		               
		                    in.close();
		                    in = null;
		                    out.close();
		                    out = null;
		                    
		                result = true;
		            }catch (FileNotFoundException e){
		            	e.printStackTrace();
		            }catch (IOException e){
		            	e.printStackTrace();
		            } finally {
		            	IOUtils.closeQuietly(in);
		            	IOUtils.closeQuietly(out);
		            }
		
				}else{
					Trace.e("zzz","continue fileName = "+fileName);
				}
	          }  
        }
        return result;
    }
	/**
	 * Same copy as copyTheme, but into the theme store path, and with the same rule for the
	 * result.
	 */
	public boolean copyThemetoData() {   
        
        String assetsExternalPath_inter = FolderContext.getThemeStorePath().toString();
        boolean result = false;
        File themeDir = new File(assetsExternalPath_inter);
 
        File dest2 = new File(assetsExternalPath_inter+"/"+themeCode+".rtz");
        if(dest2.exists()){
        	Trace.e("zzz", "theme exists on sdcard =====================================================");
        	result = true;
        }else{
	        String assetsPath = ""; // Where all my bundled assets are located
	        String[] files = null;
	        try {
	            files = getResources().getAssets().list(assetsPath);
	        } catch (IOException e1) {
	            return result;
	        }
	
	        if(!themeDir.exists())
	        {
	            if (!themeDir.mkdirs()){
	                Trace.e("--CopyAssets--", "cannot create directory 222222222222222.");       
	            }
	        }
	        for(int i=0; i<files.length; i++){
	        	
	        	String fileName = files[i];
	        	Trace.e("zzz","fileName = "+fileName);
				if(fileName.contains(".rtz")||fileName.contains(".data")){
		            InputStream in = null;
		            OutputStream out2 = null;
		            
		            try {
		                File outFile2 = new File(themeDir, fileName);
		                if (assetsPath.length() != 0){
		                    in = getAssets().open(assetsPath + "/" + fileName);
		                }else{
		                    in = getAssets().open(fileName);
		                }
				        out2 = new FileOutputStream(outFile2);

		                   byte[] buf = new byte[1024];
		                    int len;
		                    while ((len = in.read(buf)) > 0){
		                        out2.write(buf, 0, len);
		                    }
		               
		                    in.close();
		                    in = null;
		                    out2.close();
		                    out2 = null;
		                    
		                result = true;
		            } catch (FileNotFoundException e){
		            	e.printStackTrace();
		            } catch (IOException e){
		            	e.printStackTrace();
		            } finally {
		            	IOUtils.closeQuietly(in);
		            	IOUtils.closeQuietly(out2);
		            }
		
				}else{
					Trace.e("zzz","continue fileName = "+fileName);
				}
	          }
        }
        return result;
    }
	/**
	 * True only when the screen-lock package is found and its version code is at least 26.
	 */
	private  boolean checkLSInstalled(){		
		PackageInfo packageInfo = null;
		boolean installed = false;
		    try {  
		        packageInfo = getPackageManager().getPackageInfo("com.qihoo360.launcher.screenlock", 0);
		        Trace.e("zzz", "packageInfo = "+packageInfo);
		    } catch (NameNotFoundException e) {  
		    	packageInfo = null;
		        e.printStackTrace();  
		    }  
		    int vc = getScreenLockVersion();
		    if(packageInfo == null|| vc < LOWEST_APP_VERSION){  
		        System.out.println("not installed");  
		    }else{  
		        System.out.println(" installed");  
		        installed = true;
		    }  
		return installed;
	}
	/**
	 * Releases the dialog, the preview drawables and the gallery listeners. It unbinds the service
	 * and unregisters the observer registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDetailDialog != null) {
			mDetailDialog.dumpClear();
			mDetailDialog = null;
		}
		mDrawables.clear();
		mPreviewGallery.setOnItemClickListener(null);
		mPreviewGallery.setOnItemSelectedListener(null);
		
		unBindService();
		getApplicationContext().getContentResolver().unregisterContentObserver(mObserver);
	}
	
	/**
	 * Returns null when the downloaded file for upgradeApkInfo is not present.
	 */
	public Intent getScreenLockInstallAction(){		
		String fileName = MainApkUpgradeManager.getDownloadTargetFileSimpleName(upgradeApkInfo);
		File f = StoreUtils.getLauncherDownloadFile(fileName);
		Intent install = null;
		if(f.exists()){
			install  = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		}
		return install;
	}
	
	public Intent getApkfileAction(File f){
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		return install;
	}
	
	/**
	 * Moves the downloaded APK to the cached install path named from LOW_SW_VERSION, so a later
	 * apply tap finds it and skips the download. Returns null when the downloaded file is absent.
	 */
	public Intent getRenameScreenLockInstallAction(){
		String fileName = MainApkUpgradeManager.getDownloadTargetFileSimpleName(upgradeApkInfo);
		File fromFile = StoreUtils.getLauncherDownloadFile(fileName);
		Intent install = null;
		if(fromFile.exists()){
			File toFile = FolderContext.getAppInstallFile(LOW_SW_VERSION);
			fromFile.renameTo(toFile);
			install  = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(toFile), "application/vnd.android.package-archive");
		}
		return install;
	}

	/**
	 * Asks the system to uninstall this theme package itself, using a "package:" URI.
	 */
	public void uninstallApp(){
        Uri packageURI = Uri.parse("package:"+this.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
        startActivity(uninstallIntent);
	}

	/**
	 * Builds one dot per preview, or a single dot when none loaded. Each dot is tagged with its
	 * index, and dot 0 is disabled to mark the first selection.
	 */
	private void initDots() {
		if (mAdapter.getCount() != 0) {
			length = mAdapter.getCount();
		}
		int dotRes = R.drawable.btn;
		int padding = getResources().getDimensionPixelOffset(R.dimen.banner_switcher_padding);
		LinearLayout dotLinearLayout = (LinearLayout) findViewById(R.id.dot_linearlayout);
		dots = new ImageView[length];
		if (dotLinearLayout != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					getResources().getDimensionPixelOffset(R.dimen.banner_item_padding_large));
			dotLinearLayout.removeAllViews();
			for (int i = 0; i < length; i++) {
				dot = new ImageView(this);
				dot.setLayoutParams(params);
				dot.setImageDrawable(getResources().getDrawable(dotRes));
				dot.setPadding(padding, 0, padding, 0);
				dots[i] = dot;
				dotLinearLayout.addView(dots[i]);
			}
			for (int i = 0; i < length; i++) {
				// Reads each dot back from the layout, so the array and the views match by index.
				dots[i] = (ImageView) dotLinearLayout.getChildAt(i);
				dots[i].setEnabled(true);
				dots[i].setOnClickListener(null);
				dots[i].setTag(i);
			}
			
			currentIndex = 0;
			dots[currentIndex].setEnabled(false);
		}
	}

	/**
	 * Each item and item id is simply its position; the images come from mDrawables.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
        private Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
        	return mDrawables.size();
        }

        public Object getItem(int position) {
        	return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new view on every call, sized from the screen height left over after the fixed
         * dimensions. For example, a 1280 px screen with 480 px taken gives a height of 800 and a
         * width of 800*140/240 = 466. When nothing is left, an empty ImageView with no image is
         * returned.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            
            Resources res = getResources();
            int applicationBarHeight = (int)res.getDimension(R.dimen.application_bar_height);
            int previewGalleryTop = (int)res.getDimension(R.dimen.preview_gallery_top );
            int previewGalleryBottom = (int)res.getDimension(R.dimen.preview_gallery_bottom);
            int previewBtnBarHeight = (int)res.getDimension(R.dimen.preview_btn_height );
            int previewSlideHeight = (int)res.getDimension(R.dimen.preview_slide_layout_height);
            int previewSwitcherHeight = (int)res.getDimension(R.dimen.banner_item_padding_large);
            int previewFrameHeight = (int)res.getDimension(R.dimen.preview_frame_height);
            int previewFrameWidth = (int)res.getDimension(R.dimen.preview_frame_width);
            int previewDefaultHeight = (int)res.getDimension(R.dimen.preview_default_height);
            int previewDefaultWidth = (int)res.getDimension(R.dimen.preview_default_width);
            int previewModifyHeight = (int)res.getDimension(R.dimen.preview_modify_height);
            int screenHeight = MCSystemInformation.getScreenHeight();
            // Height left for the preview frame after the bars, gallery margins and switcher
            int defaultDiff = screenHeight - applicationBarHeight - previewBtnBarHeight - previewSlideHeight
                    - previewGalleryTop - previewGalleryBottom - previewSwitcherHeight;
            
            ImageView i = new ImageView(mContext);
            if (defaultDiff > 0) {
            int height = defaultDiff;
            int width = defaultDiff * 140 / 240;
            Trace.e("zzz","getview -----------------------------------------------"); 
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        	
        	Gallery.LayoutParams lp_rootLayout = new Gallery.LayoutParams(width, height);
        	
            i.setLayoutParams(lp_rootLayout);
            i.setImageDrawable(mDrawables.get(position));
            }
            return i;
        }
    }

	 /**
	  * Ignores positions outside 0..length-1 and a repeat of the current selection. Otherwise it
	  * moves the disabled state from the old dot to the new one.
	  */
	 private void setCurDot(int positon) {
			if (positon < 0 || positon > length - 1 || currentIndex == positon) {
				return;
			}
			dots[positon].setEnabled(false);
			dots[currentIndex].setEnabled(true);

			currentIndex = positon;
		}
	 /**
	  * Checks every package with an activity for THEME_APK_ACTION and returns true as soon as one
	  * has a fresh download heartbeat.
	  */
	 private boolean isOtherScreenlockDownloading() {
		Intent intent = new Intent(THEME_APK_ACTION);
		List<ResolveInfo> syList = getPackageManager()
                .queryIntentActivities(intent, 0);
		for(ResolveInfo info : syList){
			String pkgName = info.activityInfo.packageName;
			if(isAppDownloading(pkgName)){
				return true;
			}
		}
		return false;
	}
	 
	 /**
	  * Reads the package's shared preferences through StoreUtils. A missing pref or a -1 timestamp
	  * means not downloading; otherwise the timestamp must be under 4000 ms old.
	  */
	 private boolean isAppDownloading(final String pkgName) {
			boolean isDownloading = false;
			SharedPreferences pref = StoreUtils.getPref(this, pkgName);
			if (pref != null) {
				long lastDownloadingTimestamp = pref.getLong(
						PREF_LAST_DOWNLOADING_TIMESTAMP_KEY, -1);
				if (lastDownloadingTimestamp != -1
						&& (System.currentTimeMillis()
								- lastDownloadingTimestamp) < MIN_DOWNLOADING_HEARTBEAT_TIME_INTERVAL) {
					isDownloading = true;
				}
			}
			return isDownloading;
		}

}
