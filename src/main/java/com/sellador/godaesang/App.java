/*
 * Holds the process-wide state of the app in static fields: the current Application, several
 * shared lists of ItemWork, and the currently selected work, volume and ItemObject. onCreate must
 * run first, because getContext and every display helper read the Application that it stores.
 * Callers read and fill the lists through getters that hand back the same list objects. The
 * ItemObject is loaded from FileFactory on first read and written back through it on demand.
 * Intent keys, resume values, request codes and action strings are declared here as shared
 * constants.
 */
package com.sellador.godaesang;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.frontia.FrontiaApplication;
import com.sellador.godaesang.analytics.XAnalytics;
import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemObject;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.data.item.ItemWork;

import java.util.ArrayList;

/**
 * 메인 Application
 **/

public class App extends FrontiaApplication {
	/** * 클래스명 */  
	private static final String			TAG = App.class.getSimpleName();
	/** * Application 객체 */
	private static Application 			mInstance = null;

	/**
	 * Relies on mInstance, which is assigned only in onCreate; before that point it is still null.
	 */
	public static Context getContext() {
		return mInstance.getApplicationContext();
	}
	/**
	 * Each getter returns the field itself, so items added or removed by one caller are seen by
	 * every other caller.
	 */
	private static ArrayList<ItemWork>	mItemWorks 	= new ArrayList<>();
	private static ArrayList<ItemWork>	mItemBanners = new ArrayList<>();
	private static ArrayList<ItemWork>	mItemAlarmWorks = new ArrayList<>();
	private static ArrayList<ItemWork>	mItemTodays = new ArrayList<>();
	private static ArrayList<ItemWork>	mItemRecommends	= new ArrayList<>();
	private static ArrayList<ItemWork>	mItemPopulars 	= new ArrayList<>();
	/* 현재 선택된 작품 명세 object */
	private static ItemWork				mItemWork 	= null;
	private static ItemObject			mItemObject 	= null;
	private static ItemVolume			mItemVolume 	= null;

	public static ArrayList<ItemWork> getItemWorks() {
		return mItemWorks;
	}
	public static ArrayList<ItemWork> getItemBanners() { return mItemBanners; }
	public static ArrayList<ItemWork> getItemTodays() {
		return mItemTodays;
	}
	public static ArrayList<ItemWork> getItemRecommends() {
		return mItemRecommends;
	}
	public static ArrayList<ItemWork> getItemPopulars() {
		return mItemPopulars;
	}
	public static ArrayList<ItemWork> getItemAlarmWorks() { return mItemAlarmWorks; }
	/**
	 * 아이템의 ID와 타입으로 새 ItemWork를 생성하여 기록
	 **/
	public static void setItemWorkByID(ItemWork item) {
		// Only the ID and type are carried over, so any other data held by the passed item is
		// dropped from the stored selection.
		ItemWork 		itemWork 	= new ItemWork(item.getID(), item.getType());
		setItemWork( itemWork );
	}

	/* ItemWork 객체 기록 */
	public static void setItemWork(ItemWork item) {
		mItemWork = item;
	}
	/* ItemWork 객체 얻기 */
	public static ItemWork getItemWork() {
		return mItemWork;
	}
	/* ItemVolume 객체 기록 */
	public static void setItemVolume(ItemVolume item) { mItemVolume = item; }
	/* ItemVolume 객체 얻기 */
	public static ItemVolume getItemVolume() {
		return mItemVolume;
	}
	/* ItemObject 객체 얻기 */
	public static ItemObject readItemObject() {
		// Loads lazily and caches the result; if readObject yields null, the next call tries the
		// file again.
		if (mItemObject == null) {
			FileFactory	_fileFactory = FileFactory.getInstance();
			mItemObject = _fileFactory.readObject();
		}
		return mItemObject;
	}
	/* ItemObject 객체 기록 */
	public static void writeItemObject() {
		// Writes nothing until readItemObject has loaded an object. Changes made to the object
		// returned by readItemObject are saved here because both methods share this one cached
		// instance.
		if (mItemObject != null) {
			FileFactory	_fileFactory = FileFactory.getInstance();
			_fileFactory.writeObject(mItemObject);
		}
	}
	/**
	 * Width in physical pixels of the default display, read fresh from the WindowManager on every
	 * call.
	 */
	public static int 	getDisplayWidth() {
		WindowManager _manager = (WindowManager) getContext().getSystemService(Activity.WINDOW_SERVICE);
		Display       _display = _manager.getDefaultDisplay();
		DisplayMetrics _metrics = new DisplayMetrics();
		_display.getMetrics(_metrics);
		AppLog.i(TAG, "getDisplayWidth() return " + _metrics.widthPixels);
		return _metrics.widthPixels;
	}
	public static int 	getDisplayHeight() {
		Context      _context = getContext();
		WindowManager _manager = (WindowManager) _context.getSystemService(Activity.WINDOW_SERVICE);
		Display      _display = _manager.getDefaultDisplay();
		DisplayMetrics _metrics = new DisplayMetrics();
		_display.getMetrics(_metrics);
		// 상태바 height 구해오기
		int _status_Height = 0;
		// A result of 0 means the resource was not found, and then nothing is subtracted.
		int _res_id = _context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(_res_id > 0 ) {
			_status_Height = _context.getResources().getDimensionPixelSize(_res_id);
		}
		// For example, with heightPixels 1920 and a 72 px status bar, the method returns 1848.
		int _height = _metrics.heightPixels - ( _status_Height );
		AppLog.i(TAG, "getDisplayHeight() return " + _height);
		return _height;
	}

	/**
	 * Returns the scale between dp and pixels; for example, 2.0 means one dp is drawn as two
	 * pixels.
	 */
	public static float getDisplayDensity() {
		Context      _context = getContext();
		WindowManager _manager = (WindowManager) _context.getSystemService(Activity.WINDOW_SERVICE);
		Display      _display = _manager.getDefaultDisplay();
		DisplayMetrics _metrics = new DisplayMetrics();
		_display.getMetrics(_metrics);

		AppLog.i(TAG, "getDisplayDensity() return " + _metrics.density+" dp = " + (float)538 / _metrics.density);
		return _metrics.density;
	}
	/** Application onCreate */
	@Override
	public void onCreate() {
		// Logging is switched off first, so the AppLog.i calls in the display helpers print
		// nothing, including the one reached from getDisplayDensity below.
		AppLog.set(false);
		// Must be set before getDisplayDensity runs, because that method reaches the context
		// through getContext.
		mInstance 	= this;
		XAnalytics _XAnalytics = XAnalytics.getInstance();
		_XAnalytics.onCreateProcess(getApplicationContext());
		// 기기화면 dp 확인
		getDisplayDensity();
		super.onCreate();
	}
	/** Application onTerminate */
	@Override
	public void onTerminate() {
		// Analytics is notified before super.onTerminate runs.
		XAnalytics _XAnalytics = XAnalytics.getInstance();
		_XAnalytics.onKillProcess();
		super.onTerminate();
	}
	/** Application onConfigurationChanged */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/** Application onLowMemory */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	/** * 결과 추출용 인텐트 키 */
	public static final String			KEY_EXT_STR_WID = "key_wid";
	public static final String			KEY_EXT_STR_VID = "key_vid";
	/**
	 * The int value stored under this key is expected to be one of the VAL_INT_RESUME_* constants
	 * below.
	 */
	public static final String			KEY_EXT_INT_RESUME = "key_oresume";
	public static final String			KEY_EXT_BOOL_SET_PROFILE = "key_set_profile";

	/** * resume 구분 값 */
	public static final int			VAL_INT_RESUME_NULL = 0;
	public static final int			VAL_INT_RESUME_AD = 1;
	public static final int			VAL_INT_RESUME_GOLD = 2;

	/** * 액티비티 request 코드 */
	public static final int				REQCODE_DETAIL			= 1001;					// 상세 이동
	public static final int				REQCODE_VIEWER			= 1002;					// 뷰어 이동
	/** * 액션 코드 */
	public static final String ACTION_SIGNIN							= "com.sellador.godaesang.action.SIGNIN";										// 로그인
	public static final String ACTION_SETTING							= "com.sellador.godaesang.action.SETTING";										// 세팅
	public static final String ACTION_HISTORY							= "com.sellador.godaesang.action.HISTORY";										// 최근시청
	public static final String ACTION_FAQ							= "com.sellador.godaesang.action.FAQ";
	public static final String ACTION_NOTICE							= "com.sellador.godaesang.action.NOTICE";
	public static final String ACTION_COMMENT							= "com.sellador.godaesang.action.COMMENT";

	public static final String ACTION_ARCHIVE							= "com.sellador.godaesang.action.ARCHIVE";										// 다운로드된 파일 관리
	public static final String ACTION_STATION							= "com.sellador.godaesang.action.STATION";										// 스테이션 탭
	public static final String ACTION_SEARCH							= "com.sellador.godaesang.action.SEARCH";										// 검색 탭
	public static final String ACTION_TODAY							    = "com.sellador.godaesang.action.TODAY";										// 오늘의 만화 탭
	public static final String ACTION_WORK							    = "com.sellador.godaesang.action.WORK";										// 작품 탭

	public static final String ACTION_DETAIL							= "com.sellador.godaesang.action.DETAIL";										// 작품 상세
	public static final String ACTION_CARTOON							= "com.sellador.godaesang.action.CARTOON";										// 만화 뷰어
	public static final String ACTION_WEBTOON							= "com.sellador.godaesang.action.WEBTOON";
	public static final String ACTION_INTRO							=    "com.sellador.godaesang.action.INTRO";
}
