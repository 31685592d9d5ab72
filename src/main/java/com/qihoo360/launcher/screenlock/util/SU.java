/*
 * Holds the app's shared settings: server addresses, file names, SharedPreferences keys, broadcast
 * actions, JSON field names and integer status codes. The boolean OFFICIAL_RELEASE picks between
 * each official and test address pair in the CURRENT_* fields. Every operand is a constant, so
 * that choice is fixed when the class is compiled, and other classes that read these values keep
 * the inlined copy until they are rebuilt too. The one field not fixed at compile time is
 * PRIVATE_CONTEXT, taken from RRLSApplication.getInstance() when SU is initialized. JSONTag and
 * UpdateJSONTag group the keys for building requests and reading server replies. Several of the
 * trailing int groups reuse the same numbers.
 */
package com.qihoo360.launcher.screenlock.util;

import android.content.Context;

public class SU {
	public static final String TAG = "SU";
	
	/**
	 * Because this is a compile-time constant set to true, every conditional below that tests it
	 * resolves to its official value and the test branch is never taken; setting it to false
	 * selects every test address at once.
	 */
	public static final boolean OFFICIAL_RELEASE = true;
	
	/** 日志输出开关 */
	public static final boolean DEBUG_MODE = true;

	/** 应用自动检查更新时间间隔 **/
	public static final int CHECK_DURATION_TIME = 12 * 60 * 60 * 1000;
	/** 当前应用包名 **/
	public static final String LS_PACKAGE_NAME = "com.qihoo360.launcher.screenlock";
	/** 当前应用主服务名称 **/
	public static final String MAIN_SERVICE_NAME = "com.qihoo360.launcher.screenlock.LockScreenService";
	/** 应用应升级更新检查页面 **/
	public static final String CURRENT_UPDATE_SERVER_URL = OFFICIAL_RELEASE ? SU.OFFICIAL_UPDATE_SERVER_URL : SU.TEST_UPDATE_SERVER_URL;
	/**
	 * The later constants are reached through the SU. prefix, which Java allows as a forward
	 * reference to a constant declared further down. Every operand is a constant, so the whole
	 * conditional folds into one literal. The chosen value is a format string whose three %s slots
	 * take the package name, the version and the IMEI, in that order.
	 */
	public static final String CURRENT_UPGRADE_CHECK_URL = OFFICIAL_RELEASE ? SU.OFFICIAL_UPGRADE_CHECK_URL : SU.TEST_UPGRADE_CHECK_URL;
	/**
	 * Only the official branch appends a channel parameter. After formatting with a package, a
	 * version and an IMEI, the result ends in upgrade?imei=<imei>&channel=100137, with the number
	 * taken from DEFAULT_LC; the test branch sends no channel.
	 */
	public static final String LAUNCHER_UPGRADE_CHECK_URL = OFFICIAL_RELEASE ? SU.OFFICIAL_UPGRADE_CHECK_URL + "&channel=" + SU.DEFAULT_LC : SU.TEST_UPGRADE_CHECK_URL;
	/**
	 * Holds the same value as CURRENT_UPGRADE_CHECK_URL, without the channel parameter that
	 * LAUNCHER_UPGRADE_CHECK_URL adds.
	 */
	public static final String SINGLE_LAUNCHER_UPGRADE_CHECK_URL = OFFICIAL_RELEASE ? SU.OFFICIAL_UPGRADE_CHECK_URL : SU.TEST_UPGRADE_CHECK_URL;
	
	/**
	 * Unlike the format strings below, this address already contains the package name and a
	 * version segment of 0, so it takes no format arguments.
	 */
	public static final String OFFICIAL_UPDATE_SERVER_URL = "http://upgrade.service.example/versions/com.qihoo360.launcher.screenlock/0/upgrade";
	/**
	 * Test counterpart of the address above, with the same fixed package and 0 segment under an
	 * extra upgrade path segment.
	 */
	public static final String TEST_UPDATE_SERVER_URL = "http://203.0.113.10/upgrade/versions/com.qihoo360.launcher.screenlock/0/upgrade";
	/** 应用升级更新检查接口URL，0：当前包名，1：当前应用版本号，2：IMEI号 **/
	public static final String OFFICIAL_UPGRADE_CHECK_URL = "http://upgrade.service.example/versions/%s/%s/upgrade?imei=%s";
	/**
	 * Keeps the same three placeholders, in the same order, as the official format, so either
	 * string works with the same formatting arguments.
	 */
	public static final String TEST_UPGRADE_CHECK_URL = "http://203.0.113.10/upgrade/versions/%s/%s/upgrade?imei=%s";
	
	/** 正式服务器 */
	public static final String OFFICIAL_SERVER_URL = "http://api.service.example/";	
	/** 测试服务器 */
	public static final String TEST_SERVER_URL  = "http://203.0.113.10/";
	/** 当前应用服务器 **/
	public static final String CURRENT_SERVER_URL = OFFICIAL_RELEASE ? SU.OFFICIAL_SERVER_URL : SU.TEST_SERVER_URL;

	/** 正式文件服务器 */
	public static final String OFFICIAL_FILE_URL = "http://api.service.example/";
	/** 测试文件服务器 */
	public static final String TEST_FILE_URL  = "http://203.0.113.10";
	/** 当前应用文件服务器 **/
	public static final String CURRENT_FILE_URL = OFFICIAL_RELEASE ? SU.OFFICIAL_FILE_URL : SU.TEST_FILE_URL;
	
	/** 正式反馈服务器 */
	public static final String OFFICIAL_FEEDBACK_URL = "http://feedback.service.example/feedbacks";
	/** 测试反馈服务器 */
	public static final String TEST_FEEDBACK_URL = "http://203.0.113.10/feedback/feedbacks";
		
	/** 正式桌面壁纸服务器 */
	public static final String OFFICIAL_WALLPAPER_URL = "http://api.service.example/";
	/** 测试桌面壁纸服务器 */
	public static final String TEST_WALLPAPER_URL = "http://203.0.113.10/ilauncher/";
	/** 当前桌面壁纸服务器 **/
	public static final String CURRENT_WALLPAPER_URL = OFFICIAL_RELEASE ? SU.OFFICIAL_WALLPAPER_URL : SU.TEST_WALLPAPER_URL;
	
	/** 是否自动更新预览图 */
	public static final boolean NEED_AUTO_MODIFY_LOCKSCREEN_PREVIEW = true;
	
	/** 是否需要自动修正预览图片位置 */
	public static final boolean NEED_AUTO_MODIFY_LOCKSCREEN_SEATS = true;

	/** 默认更新包的名称 **/
	public static final String APP_PACKAGE_FILENAME = "update.apk";
	public static final String APP_TEMP_PACKAGE_FILENAME = "temp_update";

	/** 单独Launcher应用安装包文件名称 **/
	public static final String LAUNCHER_PACKAGE_FILENAME = "qihooprolauncher.apk";
	/** 单独Launcher应用安装包文件名称 **/
	public static final String SINGLE_LAUNCHER_PACKAGE_FILENAME = "qihoosinglelauncher.apk";
	
	/** 默认渠道号 */
	public static final String DEFAULT_LC = "100137";
	
	/** SharedPreferences 数据存储 **/
	public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";
	/**
	 * Each key must stay unique among the keys written to one preferences store, since two
	 * constants with the same value would read and overwrite the same entry.
	 */
	public static final String BLOCK_CHECK_LOGIN = "block_check_login";
	public static final String NEED_CHECK_LOGIN = "need_check_login";
	/**
	 * Same string as JSONTag.THEME_UPDATE, so both constants name the same key wherever they are
	 * used against the same store or JSON object.
	 */
	public static final String THEME_UPDATE = "theme_update";
	public static final String THEME_DATA = "theme_data";
	public static final String NORMAL_THEME_DATA = "normal_theme_data";
	public static final String BASE_INFORMATION_FOR_CENTER = "base_information_for_center";
	public static final String BASE_INFORMATION_FOR_PREVIEW = "base_information_for_preview";
	public static final String CENTER_NEWEST_THEME_DATA = "center_newest_theme_data";
	public static final String CENTER_HOTTEST_THEME_DATA = "center_hottest_theme_data";
	public static final String CENTER_SEARCH_THEME_DATA = "center_search_theme_data";
	public static final String LOCAL_THEME_DATA = "local_theme_data";
	public static final String LOCAL_SEARCH_THEME_DATA = "local_search_theme_data";
	public static final String TITLE_OF_TAB = "title_of_tab";
	public static final String PARENT_NAME = "parent_name";
	public static final String LOCKSCREEN_DATA_RESOURCE = "lockscreen_data_resource";
	public static final String LOCKSCREEN_ICON_IMAGE = "lockscreen_icon_image";
	public static final String LOCKSCREEN_ICON_TITLE = "lockscreen_icon_title";
	public static final String LOCKSCREEN_ICON_POSITION = "lockscreen_icon_position";
	public static final String LOCKSCREEN_ICON_STATE = "lockscreen_icon_state";
	public static final String NUM_OF_MESSAGE = "num_of_message";
	public static final String UPDATE_APP = "update_app";
	public static final String UPDATE_THEME = "update_theme";
	public static final String DOWNLOAD_THEME = "download_theme";

	/** 应用全局Context **/
	public static final Context PRIVATE_CONTEXT = RRLSApplication.getInstance();
	
	/**
	 * Field names and fixed values for the theme server's JSON requests and replies, plus paging
	 * and thumbnail sizes; the constants are grouped by role, but some share one string value.
	 */
	public static class JSONTag {
		/* 以逗号隔开的ID列表连接符 */
		public static final String IDS_LINK = ",";
		
		/* 默认分页页面数量 */
		public static final int DEFAULT_PAGE_COUNT = 21;
		
		/**
		 * First page number to request, used alongside DEFAULT_PAGE_COUNT of 21 items per page.
		 */
		public static final int DEFALUT_START_PAGE = 1;
		
		/* 总数 */
		public static final String TOTAL_COUNT = "total";
		
		/**
		 * Reply field for the item count of the current page, separate from TOTAL_COUNT. Its value
		 * count is the same as REQUEST_PAGE_COUNT, which names a request parameter instead.
		 */
		public static final String CURRENT_PAGE_TOTAL_COUNT = "count";
		
		/**
		 * Same value as REQUEST_APP_VERSION and APP_NEW_VERSION_NAME, so all three refer to one
		 * field name.
		 */
		public static final String APP_VERSION = "app_version";
		
		/* 请求参数 */
		public static class RequestType {
			/**
			 * Request type names, told apart by string equality, so each value must stay distinct.
			 */
			public static final String APP_UPGRADE = "app_upgrade";
			public static final String THEME_LIST_BY_ID = "theme_list_by_id";
			public static final String THEME_LIST_BY_ORDER = "theme_list_by_order";
		}
		
		/* 请求参数 */
		public static final String REQUEST_RESOURCE_ID = "resourceIds";
		
		/* 主题集合 */
		public static final String THEME_LIST = "results";
		
		/* 用户排名 */
		public static final String USER_RANK = "userRank";
		
		/* 情景锁屏服务器JSON参数 */
		public static final String CHANNEL_THEME_LIST = "screenlockers";
		
		/* 请求参数 */
		public static final String REQUEST_ACCOUNT = "account";
		/**
		 * Parameter names sent with requests. They must match the server's field names exactly,
		 * because a misspelled key is sent as a different parameter.
		 */
		public static final String REQUEST_COMMENT = "comment";
		public static final String REQUEST_VERSION = "version";
		public static final String REQUEST_MODEL = "model";
		public static final String REQUEST_LC = "lc";
		/**
		 * res carries the resolution as one value, while w and h carry the screen width and height
		 * as separate parameters; RESOLUTION_LINK is the separator defined for resolution values.
		 */
		public static final String REQUEST_RESOLUTION = "res";
		public static final String REQUEST_SCREEN_W = "w";
		public static final String REQUEST_SCREEN_H = "h";
		public static final String REQUEST_PAGE = "page";
		/**
		 * count is also the reply field CURRENT_PAGE_TOTAL_COUNT, while psize in REQUEST_PAGE_SIZE
		 * is a separate parameter.
		 */
		public static final String REQUEST_PAGE_COUNT = "count";
		public static final String REQUEST_PAGE_SIZE = "psize";
		public static final String REQUEST_ORDER = "order";
		/**
		 * The request parameter is the plural codes, while a single theme's id in a reply is read
		 * under THEME_ID, code.
		 */
		public static final String REQUEST_ID = "codes";
		public static final String REQUEST_LOCKTHEMEVERSION = "lockThemeVersion";
		public static final String REQUEST_APP_VERSION = "app_version";
		public static final String REQUEST_APPVERSION_CODE = "appVersionCode";
		public static final String REQUEST_PACKAGE_NAME = "pkg";
		public static final String REQUEST_TOKEN = "token";
		
		/**
		 * Written as a regex character class because String.split takes a regular expression.
		 * "1.2.3".split("[.]") gives "1", "2", "3", whereas split(".") treats the dot as any
		 * character and returns an empty array.
		 */
		public static final String SPLIT_DOT_IN_VERSION = "[.]";
		
		/* 排序 */
		public static class Order {
			/* 默认排序 */
			public static final String DEFAULT_ORDER = "modifiedAt";
			/* 最热排序 */
			public static final String HOTTEST_ORDER = "-downloadCount";
			/* 最新排序 */
			public static final String NEWEST_ORDER = "-modifiedAt";
		}
		
		/* 分辩率参数 */
		public static final String RESOLUTION_LINK = "*";
		
		/* 返回状态 */
		public static final String RETURN = "return";
		/**
		 * Values compared with the field named by RETURN in a reply: 1 means success and 0 means
		 * failure.
		 */
		public static class Return {
			public static final int SUCCESS = 1;
			public static final int FAILED = 0;
		}
		
		/**
		 * A separate key from RETURN, which holds the status code.
		 */
		public static final String RESULT = "result";
		
		/* 主题参数 */
		public static final String THEME_ID = "code";
		/**
		 * THEME_ID (code) and THEME_ID_STRING (id) are two different fields, read separately.
		 */
		public static final String THEME_ID_STRING = "id";
		public static final String THEME_NAME = "name";
		public static final String THEME_RANK = "rank";
		public static final String THEME_SIZE = "size";
		public static final String THEME_AUTHOR = "author";
		public static final String THEME_RESOLUTION = "resolution";
		/**
		 * versionName is also UpdateJSONTag.VERSION, so theme replies and app update replies use
		 * the same field name for a version.
		 */
		public static final String THEME_UPDATE_VERSION = "versionName";
		public static final String THEME_APP_LOWEST_VERSION = "app_lowest_version";
		public static final String THEME_DESCRIPTION = "summary";
		public static final String THEME_LOCAL_VERSION = "theme_local_version";
		public static final String THEME_UPDATE_TIME = "updateTime";
		public static final String THEME_LOCAL_UPDATE_TIME = "update_local_time";
		public static final String THEME_INSTALLED = "theme_installed";
		/**
		 * The stored string is theme_need_installed, not the constant's name, and any saved data
		 * depends on that exact spelling.
		 */
		public static final String THEME_NEED_REINSTALLED = "theme_need_installed";
		public static final String THEME_LOCAL_PREVIEW_COUNT = "preview_count";
		public static final String THEME_DEBUG = "debug";
		public static final String THEME_DEBUG_LAST_MODIFY_TIME = "theme_debug_last_modify_time";
		public static final String THEME_UPDATE = "theme_update";
		
		/* 主题包文件路径 **/
		public static final String THEME_PACKAGE_URL = "file";
		/* 主题预览图上URL路径 **/
		public static final String THEME_PREVIEW_URL_PREFIX = "previews";
		/* 主题预览图上文件头 **/
		public static final String THEME_PREVIEW_FILE_PREFIX = "preview_lockscreen_";
		/* 主题壁纸图上文件头  **/
		public static final String THEME_WALLPAPER_FILE_PREFIX = "default_lock_wallpape_";
		/* 主题预览图上文件尾缀 **/
		public static final String THEME_PREVIEW_FILE_SURFIX = "_thumbnail";
		
		/* 下载次数 **/
		public static final String THEME_DOWNLOAD_COUNT = "downloads";
		
		/* 预览图大小 **/
		public static final int THUMBNAIL_WIDTH = 216;
		/**
		 * Width 216 and height 360 give a 3:5 portrait ratio (216 / 360 = 0.6), so changing one
		 * without the other distorts thumbnails.
		 */
		public static final int THUMBNAIL_HEIGHT = 360;
		
		/* 最大预览图个数 **/
		public static final int MAX_PREVIEW_NUMBER = 7;
		
		/* 预览图索引值 */
		public static final int ICON_PREVIEW_INDEX = 1;
		
		/* 更新检查参数 **/
		public static final String APP_CODE = "app_code";
		/**
		 * Keys of the update-check reply. APP_NEW_VERSION_NAME reuses app_version, and
		 * APP_HAS_UPDATE reads the field named new_version.
		 */
		public static final String APP_NEW_VERSION_NAME = "app_version";
		public static final String APP_HAS_UPDATE = "new_version";
		public static final String APP_UPDATE_DESCRIPTION = "app_description";
		public static final String APP_UPDATE_SIZE = "app_size";
		public static final String APP_UPDATE_URL = "app_update_url";
	}
	
	/**
	 * 网路更新检查专用JSON解析参数
	 */
	public static class UpdateJSONTag {
		public static final String ROOT = "resource";
		public static final String NAME = "name";
		public static final String PLATFORM = "platform";
		public static final String FORMAT = "format";
		public static final String CODE = "versionCode";
		public static final String PRECODE = "precode";
		public static final String VERSION = "versionName";
		public static final String DESCRIPTION = "releaseNotes";
		public static final String ERROR_CODE = "error_code";
		public static final String ERROR_MESSAGE = "error_message";
		public static final String FORCECODE = "forcecode";
		public static final String PRODUCTCODE = "productcode";
		public static final String URL = "url";
		public static final String MD5 = "md5";
		public static final String SIZE = "size";
		
		/**
		 * Fixed values that go with the PLATFORM and FORMAT keys: platform 1 and format json.
		 */
		public static final int MY_PLATFORM = 1;
		public static final String MY_FORMAT = "json";
	}
	
	/** 运行状态 */
	public static final int BOOTH_PROGRESS_STATE = 0;
	/** 指示是否应用启动时，自动检查更新 */
	public static final boolean UNIQUE_CHECK_UPDATE = true;
	/** 是否有新信息广播接收 */
	public static final String HAVE_MESSAGES = "com.qihoo360.launcher.screenlock.intent.action.have_message";
	/** 原始信息广播接收 */
	public static final String SHOW_MESSAGES = "com.qihoo360.launcher.screenlock.intent.action.show_message";
	/** 安装更新软件 */
	public static final String INSTALL_UPDATE_APP = "com.qihoo360.launcher.screenlock.intent.action.install_update_app";
	/** 下载主题完成 **/
	public static final String DOWNLOAD_THEME_SUCCESS = "com.qihoo360.launcher.screenlock.intent.action.download_theme_success";
	/** 安装主题完成 **/
	public static final String INSTALL_THEME = "com.qihoo360.launcher.screenlock.intent.action.install_theme";
	/** 卸载主题完成 **/
	public static final String CANCEL_INSTALL_THEME = "com.qihoo360.launcher.screenlock.intent.action.cancel_install_theme";
	/** 数据更新通知 */
	public static final String DATA_NEED_UPDATE = "com.qihoo360.launcher.screenlock.intent.action.data_need_update";
	/** 本地数据更新通知 */
	public static final String LOCAL_DATA_NEED_REFRESH = "com.qihoo360.launcher.screenlock.intent.action.local_data_need_refresh";
	/** 预览数据更新通知 */
	public static final String PREVIEW_DATA_NEED_UPDATE = "com.qihoo360.launcher.screenlock.intent.action.all_data_need_update";

	/** 关闭显示Loading界面进度条 */
	public static final int DISMISS_LOAD_WAIT_DIALOG = 1;
	/** 打开显示Loading界面进度条 */
	public static final int SHOW_LOAD_WAIT_DIALOG = 0;
	/**
	 * Message codes 4 and 5 follow the loading-dialog codes 0 and 1 above, so a handler that
	 * receives all four can tell them apart.
	 */
	public static final int CHECK_UPDATE = 4;
	public static final int INIT_FINISH = 5;
	
	/* Handler 消息状态定义 */
	public final static int PREVIEW_DOWNLOAD_CALLBACK = 1;
	/**
	 * Download callback kinds 0 to 3 reuse the numbers of the dialog messages above, so a value
	 * only has meaning where the receiver knows which group it is reading.
	 */
	public final static int DEFAULT_DOWNLOAD_CALLBACK = 0;
	public final static int BACKGROUND_DOWNLOAD_CALLBACK = 2;
	public final static int NOTIFICATION_DOWNLOAD_CALLBACK = 3;

	/** 主题APK包名前缀 */
	public static final String THEME_APK_PREFIX = "com.qihoo.launcher.theme";
	
	/** 情景锁屏包文件后缀 */
	public static final String PACKAGE_SUFFIX = ".rtz";
	/** 主题绑定包名与主题组键值对后缀 */
	public static final String PACKAGE_INFO_SUFFIX = ".data";
	public static final int TIME_VALUE = 20000;
	/** 默认的Tab数目 */
	public static final int NUM_OF_TAB_IN_MAIN = 4;
	/** 空Tab */
	public static final String ERROR_TAB_TAG = "no_tab";
	/** Toast的最大显示时间 */
	public static final int TOAST_MAX_DEFAULT_DISPLAY_TIME = 5;

	/** 切换到当前锁屏页面**/
	public static final int LOCKSCREEN_NORMAL_PREVIEW = -1;
	
	/** 指示主题更新状态 **/
	public static final int LOCKSCREEN_NEED_UPDATE = 1;
	
	/** 锁屏主题是否为调试版本 **/
	public static final int LOCKSCREEN_DEBUG = 1;
	/**
	 * The debug flags use 1 and -1, leaving 0 unused in this pair.
	 */
	public static final int LOCKSCREEN_NOT_DEBUG = -1;
	
	/** 锁屏未安装状态 **/
	public static final int LOCKSCREEN_NOT_INSTALLED = -1;
	
	/** 锁屏安装状态 **/
	public static final int LOCKSCREEN_HAVE_INSTALLED = 1;
	/**
	 * Install states are -1 not installed, 0 error, 1 installed and 2 downloaded. The value -1
	 * also stands for LOCKSCREEN_NORMAL_PREVIEW, LOCKSCREEN_NOT_DEBUG,
	 * LOCKSCREEN_MODIFY_TIME_ERROR and LOCKSCREEN_NOT_NEED_REINSTALLED, so a bare -1 cannot tell
	 * which group it came from.
	 */
	public static final int LOCKSCREEN_ERROR = 0;
	public static final int LOCKSCREEN_HAVE_DOWNLOAD = 2;
	
	/** 锁屏修改时间出错状态 **/
	public static final int LOCKSCREEN_MODIFY_TIME_ERROR = -1;
	
	/** 锁屏未重安装状态 **/
	public static final int LOCKSCREEN_NOT_NEED_REINSTALLED = -1;
	
	/** 锁屏重安装状态 **/
	public static final int LOCKSCREEN_NEED_REINSTALLED = 1;
	
	/** 锁屏需要安装但安装失败 **/
	public static final int LOCKSCREEN_NEED_INSTALLED_FAILED= 2;
	
	/** 锁屏需要更新但更新失败 **/
	public static final int LOCKSCREEN_NEED_UPDATE_FAILED= 3;
}
