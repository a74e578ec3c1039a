/*
 * Sends each client request to the content server as an HTTP GET and hands the reply to the shared
 * JSONParser. Each public req method adds a query string to the path picked from REQUEST by its
 * IDX constant. It passes that path to _excute, which returns the body text, or null on failure.
 * It then gives the body, with the caller's item objects, to the matching parse method, which
 * fills those objects in and gives the return value. The parser holds the result code and message
 * and the singleton holds the network-error flag, so read them right after the request they
 * describe.
 */
package com.sellador.godaesang.rest;

import android.app.Activity;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemCategory;
import com.sellador.godaesang.data.item.ItemComment;
import com.sellador.godaesang.data.item.ItemHistory;
import com.sellador.godaesang.data.item.ItemIntro;
import com.sellador.godaesang.data.item.ItemProduct;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.data.item.ItemWork;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

// REST API - 규정된 데이터 전달 방식을 준수하여 특정 도메인 자원을 전달하는 기능을 지원한다.
// 서버 주소, 요청 패킷의 생성 및 응답 패킷의 파싱 등과 관련된 처리를 담당한다.
public class ServiceAPI {
	/**
	 * Simple class name used as the log tag by every AppLog call below.
	 */
	private static final String TAG = ServiceAPI.class.getSimpleName();

	// 질의 결과 코드
	// 성공
	public static final int ERR_SUCCESS = 9100;

	// 네트워크
	public static final int ERR_NETWORK = 1001;

	public static final int ERR_APP_JSON = 1002;

	// 서버
	public static final int ERR_SERVER = 4100;

	public static final int ERR_DB = 4101;

	public static final int ERR_PARAM = 4102;

	// 회원 에러
	public static final int ERR_ACCOUNT = 4200;

	public static final int ERR_2ND_SIGNIN = 4201;

	public static final int ERR_SIGNEDIN = 4202;

	public static final int ERR_UNAME = 4203;

	public static final int ERR_UNAME_SIZE = 4204;

	// 유료권
	public static final int ERR_VOUCHER_NONE = 4400;

	public static final int ERR_VOUCHER_INFO = 4401;

	public static final int ERR_GOLD = 4402;

	// 볼륨

	public static final int ERR_WORK_NONE = 4300;

	public static final int ERR_WORK_STOP = 4301;

	public static final int ERR_VOLUME_NONE = 4302;

	public static final int ERR_VOLUME_STOP = 4303;

	public static final int ERR_VOLUME_CHARGE = 4304;

	public static final int ERR_VOLUME_AD = 4305;

	public static final int ERR_ALARM_COUNT = 4305;

	// 광고 에러
	public static final int ERR_AD_NONE = 4500;
	public static final int ERR_AD_USED = 4501;

	public static final int ERR_AD_LOG = 4502;

	// 추천
	public static final int ERR_COMMENT_RECOMMEND_USED = 4600;
	public static final int ERR_WORK_RECOMMEND_USED = 4601;
	public static final int ERR_VOLUME_SCORE_USED = 4602;
	public static final int ERR_WORK_SCORE_USED = 4603;

	public static final int ERR_APP_RECOMMEND_USED = 4800;


	// 리뷰
	public static final int ERR_COMMENT_WORD = 4700;
	public static final int ERR_COMMENT_COUNT = 4701;
	public static final int ERR_COMMENT_NONE = 4702;

	// 결재 에러
	public static final int ERR_PAY_NONE = 4900;
	public static final int ERR_PAY_USED = 4901;
	public static final int ERR_PAY_FAIL_VALIDATION = 4902;


	// 질의 파라미터
	public static final String PARAM_DTYPE = "a";
	public static final String PARAM_CTYPE_P = "P";
	public static final String PARAM_CTYPE_R = "R";
	public static final String PARAM_CTYPE_T = "T";
	// The host comes from the godaesang.host setting, so a run can point the app at its own server.
	public static final String HOST = System.getProperty("godaesang.host", "203.0.113.10");
	private static final String URL_BASE = "http://" + HOST + "/gw/v100/";
	/**
	 * Relative paths put after URL_BASE; a path's position in the array is the request's identity,
	 * so inserting or reordering an entry shifts every request after it unless the IDX constants
	 * are renumbered to match.
	 */
	private static final String[] REQUEST = {
		"get_last_app_version.html",		// [00] 최신 앱 버전 획득

		"get_app_launch_info.html",			// [01] 앱 구동 정보 획득

		"get_setting_information.html",		// [02] 서버-앱 동기화 정보 획득

		"set_signin.html",					// [03] 회원 가입

		"set_login.html",					// [04] 로그인

		"set_user_additional_info.html",	// [05] 회원 추가 정보 설정

		"get_my_information.html",			// [06] 회원 정보 획득

		"get_regions.html",					// [07] 지역 정보 획득

		"set_pressed_ad.html",				// [08] 광고 누름

		"get_partner_ads.html",				// [09] 파트너 광고 획득

		"set_pressed_partner_ad.html",		// [10] 파트너 광고 누름

		"set_share_app.html",				// [11] 앱 공유

		"get_my_point_obtain_list.html",	// [12] 회원 - 포인트 획득 내역

		"get_my_point_consume_list.html",	// [13] 회원 - 포인트 사용 내역

		"get_purchase_allowed.html",		// [14] 골드 유료 결재 허용 정보

		"get_pay_items.html",				// [15] 매출 상품 획득

		"confirm_purchase_android.html",	// [16] 매출 상품 결재

		"get_my_gold_obtain_list.html",		// [17] 회원 - 골드 획득 내역

		"get_my_gold_consume_list.html",	// [18] 회원 - 골드 사용 내역

		"set_push_token.html",				// [19] 푸시 토큰 설정

		"set_allow_alarm.html",				// [20] 알람 설정

		"set_my_alarm_work.html",			// [21] 만화 알람


		"get_my_alarm_works.html",			// [22] 회원 - 만화 알람정보

        "set_volume_score.html",			// [23] 에피소드 별점 설정

		"get_volume_reviews.html",			// [24] 에피소드 리뷰 획득

		"set_volume_review.html",			// [25] 에피소드 리뷰 설정

		"set_volume_review_recommend.html",	// [26] 에피소드 리뷰 추천 설정

		"get_block_words.html",				// [27] 금지단어 정보 획득

		"get_genres.html",					// [28] 장르 카테고리 정보

		"get_weeks.html",					// [29] 연재요일 정보

		"get_work.html",					// [30] 작품 상세

		"get_works_week.html",				// [31] 요일별 작품

		"get_works_finish.html",			// [32] 완결 작품

		"get_works_genre.html",				// [33] 장르별 작품

		"get_works_recent.html",			// [34] 최신 작품

		"get_works_recommend.html",			// [35] 추천 작품

		"get_works_score.html",				// [36] 랭킹 작품

		"get_works_search.html",			// [37] 작품 검색

		"get_works_series.html",			// [38] 시리즈 작품

		"get_volume.html",					// [39] 에피소드 상세

		"get_hadview.html",					// [40] 만화 본적있음

		"get_works_banner.html",			// [41] 배너 호출

		"get_works_today.html",				// [42] 오늘의 추천 만화

	};


	// 배달자 인스턴스
	private static ServiceAPI mInstance = null;

	// 접속 제한 시간 - 8초
	private final int CONN_TIMEOUT = 8000;

	// 읽기 제한 시간 - 8초
	private final int READ_TIMEOUT = 8000;

	// 패킷 전달 방식 - get
	private final String HTTP_METHOD = "GET";

	// 요청 명령 식별 인덱스
	private final int IDX_GET_APP_VERSION = 0;
	/**
	 * Each IDX value is a position in REQUEST, e.g. IDX_SET_LOGIN = 4 picks "set_login.html";
	 * values run from 0 to 42 with no gaps, one per array entry.
	 */
	private final int IDX_GET_APP_LAUNCH_INFO = 1;
	private final int IDX_GET_APP_SETING_INFO = 2;

	private final int IDX_SET_SIGNIN = 3;
	private final int IDX_SET_LOGIN = 4;
	private final int IDX_SET_USER_INFO = 5;
	private final int IDX_GET_USER_INFO = 6;
	private final int IDX_GET_REGIONS = 7;
	private final int IDX_SET_AD_PRESS = 8;
	private final int IDX_GET_PARTNER_AD = 9;
	private final int IDX_SET_PARTNER_AD_PRESS = 10;
	private final int IDX_SET_APP_SHARE = 11;
	private final int IDX_GET_POINT_OBTAIN = 12;
	private final int IDX_GET_POINT_CONSUME = 13;

	private final int IDX_GET_PURCHASE_ALLOWED = 14;
	private final int IDX_GET_PURCHASE_ITEMS = 15;
	private final int IDX_CONFIRM_PURCHASE = 16;
	private final int IDX_GET_GOLD_OBTAIN = 17;
	private final int IDX_GET_GOLD_CONSUME = 18;
	private final int IDX_SET_PUSH_TOKEN = 19;
	private final int IDX_SET_ALARM_ALLOW = 20;
	private final int IDX_SET_ALARM_WORKS = 21;
	private final int IDX_GET_ALARM_WORKS = 22;
	private final int IDX_SET_SCORE_VOLUME = 23;

	private final int IDX_GET_REVIEW_VOLUME = 24;
	private final int IDX_SET_REVIEW_VOLUME = 25;
	private final int IDX_SET_REVIEW_RECOMMEND = 26;
	private final int IDX_GET_REVIEW_BLOCKWORD = 27;

	private final int IDX_GET_GENRES = 28;
	private final int IDX_GET_WEEKS = 29;
	private final int IDX_GET_WORK = 30;
	private final int IDX_GET_WORKS_WEEK = 31;
	private final int IDX_GET_WORKS_FINISH = 32;
	private final int IDX_GET_WORKS_GENRE = 33;
	private final int IDX_GET_WORKS_RECENT = 34;
	private final int IDX_GET_WORKS_RECOMMEND = 35;
	private final int IDX_GET_WORKS_SCORE = 36;
	private final int IDX_GET_WORKS_SEARCH = 37;
	private final int IDX_GET_WORKS_SERIES = 38;
	private final int IDX_GET_VOLUME = 39;
	private final int IDX_GET_VOLUME_HADVIEW = 40;
	private final int IDX_GET_WORKS_BANNER = 41;
	private final int IDX_GET_WORKS_TODAY = 42;


	// JSON 파서 - 질의 응답 관련 데이터 추출 용도
	private JSONParser mJSONParser;

	// 네트워크 에러
	private boolean mIsNetworkErr;


	/**
	 * Takes the shared parser instance, so any code that reads result codes from JSONParser sees
	 * the same state this class writes; the flag starts false until the first request runs.
	 */
	private ServiceAPI() {
		mJSONParser = JSONParser.getInstance();

		mIsNetworkErr = false;
	}

	/**
	 * Lazily creates the single instance on first call and returns the same object afterwards, so
	 * the network flag and parser result are shared by all callers.
	 */
	public static ServiceAPI getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceAPI();
		}

		return mInstance;
	}


	/**
	 * Reflects only the most recent _excute call: true if that call did not get a 200 reply whose
	 * body was fully read. reqGET_WEEKS sends nothing and leaves it unchanged.
	 */
	public boolean isNetworkError() {
		return mIsNetworkErr;
	}

	/**
	 * Delegates to the parser, so the value is whatever the last parse or the last network failure
	 * set. A call that got an empty body never reaches the parser and leaves the earlier code in
	 * place.
	 */
	public int getResultCode() {
		return mJSONParser.getResultCode();
	}

	/**
	 * Same source as getResultCode; on a network failure it is the msg_err_network string set by
	 * _excute.
	 */
	public String getResultMessage() {
		return mJSONParser.getResultMessage();
	}

	/**
	 * Builds "get_last_app_version.html?dtype=a" and returns the parser's string array, or null
	 * when no body arrived.
	 */
	public String[] reqGET_APP_VERSION() {
		String _req = REQUEST[IDX_GET_APP_VERSION];
		_req += ("?dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		String[] _ret = null;
		// Both null (network failure) and an empty body skip parsing, so the method returns its
		// default; the same guard appears in every request below.
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_APP_VERSION(_rsp);
		}

		// Logs the full relative request, query included, with the result; the push-token request
		// is the only one that logs a shortened form.
		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * The parser writes the launch data into the caller's intro object; the boolean only says
	 * whether that parse succeeded.
	 */
	public boolean reqGET_APP_LAUNCH_INFO(ItemIntro intro) {
		String _req = REQUEST[IDX_GET_APP_LAUNCH_INFO];
		_req += ("?dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_APP_LAUNCH_INFO(_rsp, intro);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * uid and site identify the user on the server and are added to most user-bound requests in
	 * this order; here the parser updates the same user object.
	 */
	public boolean reqGET_APP_SETING_INFO(ItemUser user) {
		String _req = REQUEST[IDX_GET_APP_SETING_INFO];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_APP_SETING_INFO(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * The request is built inside try because URLEncoder.encode declares
	 * UnsupportedEncodingException; any exception in building, sending or parsing ends in the
	 * catch and the method returns false.
	 */
	public boolean reqSET_SIGNIN(ItemUser user) {
		boolean _ret = false;
		String _req = null;

		try {
			_req = REQUEST[IDX_SET_SIGNIN];
			_req += ("?uid=" + user.mUID);
			_req += ("&site=" + user.mShare);
			_req += ("&dtype=" + PARAM_DTYPE);
			// The nickname is the only value here run through URLEncoder, so spaces or non-ASCII
			// characters reach the server intact; a null mUName makes encode throw, which the
			// catch below absorbs.
			_req += ("&nickname=" + URLEncoder.encode(user.mUName, "UTF-8"));

			// 수행
			String _rsp = _excute(_req);

			// 분석
			if (_rsp != null && !_rsp.isEmpty()) {
				_ret = mJSONParser.parseSET_SIGNIN(_rsp, user);
			}
		}
		catch (Exception e) {
			// The exception is printed and swallowed, so callers learn of the failure only through
			// the false return.
			e.printStackTrace();
		}

		// If encoding failed, _req holds the partly built query, so the log shows how far
		// construction got.
		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Unlike the other user requests, the parser receives only the response text, so the user
	 * object is not updated by this call.
	 */
	public boolean reqSET_LOGIN(ItemUser user) {
		String _req = REQUEST[IDX_SET_LOGIN];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_LOGIN(_rsp);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Encodes nickname and birthday, but region code and sex are appended as their plain string
	 * form; all three sends happen in one request and the parser refreshes the user object from
	 * the reply.
	 */
	public boolean reqSET_USER_INFO(ItemUser user) {
		String _req = REQUEST[IDX_SET_USER_INFO];

		boolean _ret = false;

		try {
			_req += ("?uid=" + user.mUID);
			_req += ("&site=" + user.mShare);
			_req += ("&nickname=" + URLEncoder.encode(user.mUName, "UTF-8"));
			_req += ("&dtype=" + PARAM_DTYPE);
			// getRegionCode and getSex results are concatenated directly, so their string form is
			// what the server receives.
			_req += ("&region=" + user.getRegionCode());
			_req += ("&sex=" + user.getSex());
			_req += ("&birthday=" + URLEncoder.encode(user.getBirthday(), "UTF-8"));

			// 수행
			String _rsp = _excute(_req);

			// 분석
			if (_rsp != null && !_rsp.isEmpty()) {
				_ret = mJSONParser.parseSET_USER_INFO(_rsp, user);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	public boolean reqGET_USER_INFO(ItemUser user) {
		String _req = REQUEST[IDX_GET_USER_INFO];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_USER_INFO(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Sent with no query string at all, not even dtype; the region list comes back into the user
	 * object.
	 */
	public boolean reqGET_REGIONS(ItemUser user) {
		String _req = REQUEST[IDX_GET_REGIONS];

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_REGIONS(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Reports that an ad was pressed; adid is appended unencoded after the common uid, site and
	 * dtype parameters.
	 */
	public boolean reqSET_AD_PRESS(ItemUser user, String adid) {
		String _req = REQUEST[IDX_SET_AD_PRESS];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);
		_req += ("&adid=" + adid);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_AD_PRESS(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Needs no user identity; the partner ad list is written into the product object.
	 */
	public boolean reqGET_PARTNER_AD(ItemProduct product) {
		String _req = REQUEST[IDX_GET_PARTNER_AD];
		_req += ("?dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_PARTNER_AD(_rsp, product);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Same parameter layout as reqSET_AD_PRESS, but it calls the partner ad path and the partner
	 * parse method.
	 */
	public boolean reqSET_PARTNER_AD_PRESS(ItemUser user, String adid) {
		String _req = REQUEST[IDX_SET_PARTNER_AD_PRESS];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);
		_req += ("&adid=" + adid);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_PARTNER_AD_PRESS(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Reports an app share for the user; the parser may update the user object from the reply.
	 */
	public boolean reqSET_APP_SHARE(ItemUser user) {
		String _req = REQUEST[IDX_SET_APP_SHARE];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_APP_SHARE(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Paged history request with a fixed page size of 15; the int comes straight from the parser
	 * and is 0 when no body arrived. The activity is passed on to the parser untouched.
	 */
	public int reqGET_POINT_OBTAIN(ItemUser user, ItemHistory history, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_POINT_OBTAIN];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&page=" + page);
		// The integer 15 and the string "15" used by the work lists below produce the same query
		// text "rows_per_limit=15".
		_req += ("&rows_per_limit=" + 15);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		int _ret = 0;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_POINT_OBTAIN(_rsp, history, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Mirror of reqGET_POINT_OBTAIN that differs only in path and parse method, filling the same
	 * history object from the consume list.
	 */
	public int reqGET_POINT_CONSUME(ItemUser user, ItemHistory history, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_POINT_CONSUME];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&page=" + page);
		_req += ("&rows_per_limit=" + 15);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		int _ret = 0;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_POINT_CONSUME(_rsp, history, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Only the response text goes to the parser; the user object is used just to build uid and
	 * site.
	 */
	public boolean reqGET_PURCHASE_ALLOWED(ItemUser user) {
		String _req = REQUEST[IDX_GET_PURCHASE_ALLOWED];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		boolean _ret = false;

		// 분석
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_PURCHASE_ALLOWED(_rsp);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Fetches the product catalogue without user parameters and writes it into the product object.
	 */
	public boolean reqGET_PURCHASE_ITEMS(ItemProduct product) {

		String _req = REQUEST[IDX_GET_PURCHASE_ITEMS];
		_req += ("?dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_PURCHASE_ITEMS(_rsp, product);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Sends the order details of one XProduct for the server to confirm; production is always "y".
	 * None of these values is URL-encoded, so they go out exactly as their string form.
	 */
	public boolean reqCONFIRM_PURCHASE(ItemUser user, ItemProduct.XProduct product) {
		String _req = REQUEST[IDX_CONFIRM_PURCHASE];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		_req += ("&prod_pay_code=" + product.mPayCode);
		_req += ("&orderid=" + product.mOrderId);
		_req += ("&tradeid=" + product.mTradeId);
		_req += ("&ordertype=" + product.mOrderType);
		_req += ("&production=" + "y");

		// 수행
		String _rsp = _excute(_req);

		boolean _ret = false;

		// 분석
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseCONFIRM_PURCHASE(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Same paging layout as the point history requests, for the gold obtain list.
	 */
	public int reqGET_GOLD_OBTAIN(ItemUser user, ItemHistory history, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_GOLD_OBTAIN];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&page=" + page);
		_req += ("&rows_per_limit=" + 15);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		int _ret = 0;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_GOLD_OBTAIN(_rsp, history, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Gold consume counterpart of reqGET_GOLD_OBTAIN; only the path and parse method differ.
	 */
	public int reqGET_GOLD_CONSUME(ItemUser user, ItemHistory history, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_GOLD_CONSUME];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&page=" + page);
		_req += ("&rows_per_limit=" + 15);
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		int _ret = 0;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_GOLD_CONSUME(_rsp, history, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}


	/**
	 * Registers the push token for the user; the token is appended unencoded.
	 */
	public boolean reqSET_PUSH_TOKEN(ItemUser user, String token) {
		String _req = REQUEST[IDX_SET_PUSH_TOKEN];

		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);
		_req += ("&token=" + token);

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_PUSH_TOKEN(_rsp);
		}

		// 토큰 값은 로그에 남기지 않는다
		AppLog.i(TAG, REQUEST[IDX_SET_PUSH_TOKEN] + " return " + _ret);
		return _ret;
	}

	/**
	 * The boolean is sent as flag=y for on and flag=n for off.
	 */
	public boolean reqSET_ALARM_ALLOW(ItemUser user, boolean on) {
		String _req = REQUEST[IDX_SET_ALARM_ALLOW];

		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		if(on)	_req += ("&flag=" + "y");
		else	_req += ("&flag=" + "n");

		// 수행
		String _rsp = _excute(_req);

		// 분석
		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_ALARM_ALLOW(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Turns the alarm for one work on or off: true sends flag=a, false sends flag=r.
	 */
	public boolean reqSET_ALARM_WORK(ItemUser user, String workId, boolean on) {
		String _req = REQUEST[IDX_SET_ALARM_WORKS];

		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);
		_req += ("&workid=" + workId);
		if(on)
			_req += ("&flag=" + "a");
		else
			_req += ("&flag=" + "r");

		// 수행
		String _rsp = _excute(_req);

		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_ALARM_WORK(_rsp);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Fills arryWork with the page of works the user has alarms for; 15 rows per page, 0 when no
	 * body arrived.
	 */
	public int reqGET_ALARM_WORKS(ItemUser user, ArrayList<ItemWork> arryWork, int page) {

		String _req = REQUEST[IDX_GET_ALARM_WORKS];

		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		_req += ("&page=" + page);
		_req += ("&rows_per_limit=" + 15);

		String _rsp = _excute(_req);

		int _ret = 0;

		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_ALARM_WORKS(_rsp, arryWork);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Sends the user's score for one volume, identified by its work and volume ids; the parser can
	 * update both the volume and the user.
	 */
	public boolean reqSET_SCORE_VOLUME(ItemUser user, ItemVolume volume, float score) {
		String _req = REQUEST[IDX_SET_SCORE_VOLUME];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);
		_req += ("&workid=" + volume.mWID);
		_req += ("&volumeid=" + volume.mVID);

		// The float is added as Java's default text, e.g. 4.5f becomes "score=4.5" and 5f becomes
		// "score=5.0".
		_req += ("&score=" + score);

		// 수행
		String _rsp = _excute(_req);

		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_SCORE_VOLUME(_rsp, volume, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Reviews are fetched by work and volume only, with no uid, site or dtype, and the parser
	 * fills the comment object for the requested page.
	 */
	public int reqGET_REVIEW_VOLUME(ItemComment comment, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_REVIEW_VOLUME];
		_req += ("?workid=" + comment.mWID);
		_req += ("&volumeid=" + comment.mVID);
		_req += ("&page=" + page);
		_req += ("&rows_per_limit=" + 15);

		// 수행
		int _ret = 0;

		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_REVIEW_VOLUME(_rsp, comment, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}


	/**
	 * Review text is URL-encoded inside try; a null contents or any failure to send or parse ends
	 * in the catch and returns false.
	 */
	public boolean reqSET_REVIEW_VOLUME(ItemUser user, ItemComment comment, String contents) {
		String _req = null;

		boolean _ret = false;

		try {
			_req = REQUEST[IDX_SET_REVIEW_VOLUME];
			_req += ("?uid=" + user.mUID);
			_req += ("&site=" + user.mShare);
			_req += ("&dtype=" + PARAM_DTYPE);
			_req += ("&workid=" + comment.mWID);
			_req += ("&volumeid=" + comment.mVID);

			_req += ("&contents=" + URLEncoder.encode(contents, "UTF-8"));

			// 수행
			String _rsp = _excute(_req);

			if (_rsp != null && !_rsp.isEmpty()) {
				_ret = mJSONParser.parseSET_REVIEW_VOLUME(_rsp, user);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * idx selects the review within the volume; recommend true sends flag=b and false sends
	 * flag=w.
	 */
	public boolean reqSET_REVIEW_RECOMMEND(ItemUser user, ItemComment comment, int idx, boolean recommend) {
		String _req = REQUEST[IDX_SET_REVIEW_RECOMMEND];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);
		_req += ("&workid=" + comment.mWID);
		_req += ("&volumeid=" + comment.mVID);
		_req += ("&idx=" + idx);
		if(recommend)
			_req += ("&flag=" + "b");
		else
			_req += ("&flag=" + "w");

		// 수행
		String _rsp = _excute(_req);

		boolean _ret = false;
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseSET_REVIEW_RECOMMEND(_rsp, user);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Sent with no query string; the blocked word list goes into the comment object.
	 */
	public boolean reqGET_REVIEW_BLOCKWORD(ItemComment comment) {
		String _req = REQUEST[IDX_GET_REVIEW_BLOCKWORD];

		// 수행
		boolean _ret = false;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_REVIEW_BLOCKWORD(_rsp, comment);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Sent with no query string; the genre list is written into the category object.
	 */
	public boolean reqGET_GENRES(ItemCategory category) {
		String _req = REQUEST[IDX_GET_GENRES];

		// 수행
		boolean _ret = false;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_GENRES(_rsp, category);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Always returns true and never calls _excute, so the network flag and the parser's result
	 * code keep their earlier values.
	 */
	public boolean reqGET_WEEKS(ItemCategory category) {
		// 서버 질의 없이 요일 카테고리를 설정한다
		category.updateSubstance(ItemCategory.IDX_WEEK, null, null);

		return true;
	}

	/**
	 * Fills the work's details and the assoc list from one reply; only the work id is taken from
	 * the work object.
	 */
	public boolean reqGET_WORK(ItemUser user, ItemWork work, ArrayList<ItemWork> assoc) {
		String _req = REQUEST[IDX_GET_WORK];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&dtype=" + PARAM_DTYPE);

		_req += ("&workid=" + work.getID());

		// 수행
		boolean _ret = false;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_WORK(_rsp, work, assoc);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * code is sent as weekid; like the other list requests below, it uses the shared
	 * parseGET_WORKS to append into arryWork.
	 */
	public int reqGET_WORKS_WEEK(ArrayList<ItemWork> arryWork, String code, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_WEEK];
		_req += ("?weekid=" + code);

		_req += ("&page=" + page);
		_req += ("&rows_per_limit=" + "15");
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_WORKS(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * cat is appended unencoded, and a null cat becomes the text "null".
	 */
	public int reqGET_WORKS_FINISH(ArrayList<ItemWork> arryWork, int page, String cat, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_FINISH];
		_req += ("?page=" + page);
		_req += ("&rows_per_limit=" + "15");
		_req += ("&dtype=" + PARAM_DTYPE);

		_req += ("&cat=" + cat);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_WORKS(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * code is sent as genreid; otherwise it has the same layout as the weekday list.
	 */
	public int reqGET_WORKS_GENRE(ArrayList<ItemWork> arryWork, String code, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_GENRE];
		_req += ("?genreid=" + code);
		_req += ("&page=" + page);
		_req += ("&rows_per_limit=" + "15");
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_WORKS(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Same parameters as reqGET_WORKS_FINISH, sent to the recent list path.
	 */
	public int reqGET_WORKS_RECENT(ArrayList<ItemWork> arryWork, int page, String cat, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_RECENT];
		_req += ("?page=" + page);
		_req += ("&rows_per_limit=" + "15");
		_req += ("&dtype=" + PARAM_DTYPE);

		_req += ("&cat=" + cat);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_WORKS(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Recommended works take only paging and dtype, with no category or user.
	 */
	public int reqGET_WORKS_RECOMMEND(ArrayList<ItemWork> arryWork, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_RECOMMEND];
		_req += ("?page=" + page);
		_req += ("&rows_per_limit=" + "15");
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_WORKS(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}


	/**
	 * Banners are not paged and use their own parse method, parseGET_BANNER.
	 */
	public int reqGET_WORKS_BANNER(ArrayList<ItemWork> arryWork, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_BANNER];
		_req += ("?dtype=" + PARAM_DTYPE);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_BANNER(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * cType is sent as catid and parsed by parseGET_TODAY; there is no paging.
	 */
	public int reqGET_WORKS_TODAY(ArrayList<ItemWork> arryWork, String cType, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_TODAY];
		_req += ("?dtype=" + PARAM_DTYPE);
		_req += ("&catid=" + cType);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_TODAY(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Ranked works use only paging and dtype, like the recommend list.
	 */
	public int reqGET_WORKS_SCORE(ArrayList<ItemWork> arryWork, int page, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_SCORE];
		_req += ("?page=" + page);
		_req += ("&rows_per_limit=" + "15");
		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_WORKS(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * The search key is URL-encoded, so this request is built inside try; a null key makes encode
	 * throw, the catch absorbs it, and the method returns 0.
	 */
	public int reqGET_WORKS_SEARCH(ArrayList<ItemWork> arryWork, String key, int page, Activity activity) {
		String _req = null;

		int _ret = 0;
		try {
			_req = REQUEST[IDX_GET_WORKS_SEARCH];
			_req += ("?search=" + URLEncoder.encode(key, "UTF-8"));
			_req += ("&page=" + page);
			_req += ("&rows_per_limit=" + "15");
			_req += ("&dtype=" + PARAM_DTYPE);

			// 수행
			String _rsp = _excute(_req);
			if (_rsp != null && !_rsp.isEmpty()) {
				_ret = mJSONParser.parseGET_WORKS(_rsp, arryWork, activity);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Series list with the same parameters as the finish and recent lists.
	 */
	public int reqGET_WORKS_SERIES(ArrayList<ItemWork> arryWork, int page, String cat, Activity activity) {
		String _req = REQUEST[IDX_GET_WORKS_SERIES];
		_req += ("?page=" + page);
		_req += ("&rows_per_limit=" + "15");
		_req += ("&dtype=" + PARAM_DTYPE);

		_req += ("&cat=" + cat);

		// 수행
		int _ret = 0;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_WORKS(_rsp, arryWork, activity);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Fetches one volume for the user; the parser may update both the volume and the user.
	 */
	public boolean reqGET_VOLUME(ItemUser user, ItemVolume volume, String adid) {
		String _req = REQUEST[IDX_GET_VOLUME];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);

		_req += ("&workid=" + volume.mWID);
		_req += ("&volumeid=" + volume.mVID);

		// adid is optional and left out entirely when null, so the server receives no adid
		// parameter rather than the text "null".
		if (adid != null) {
			_req += ("&adid=" + adid);
		}

		_req += ("&dtype=" + PARAM_DTYPE);

		// 수행
		boolean _ret = false;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_VOLUME(_rsp, volume, user);
		}


		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	/**
	 * Asks whether the user has viewed this volume; only the volume object is passed to the
	 * parser.
	 */
	public boolean reqGET_VOLUME_HADVIEW(ItemUser user, ItemVolume volume) {
		String _req = REQUEST[IDX_GET_VOLUME_HADVIEW];
		_req += ("?uid=" + user.mUID);
		_req += ("&site=" + user.mShare);
		_req += ("&workid=" + volume.mWID);
		_req += ("&volumeid=" + volume.mVID);

		_req += ("&dtype=" + PARAM_DTYPE);


		// 수행
		boolean _ret = false;
		String _rsp = _excute(_req);
		if (_rsp != null && !_rsp.isEmpty()) {
			_ret = mJSONParser.parseGET_VOLUME_HADVIEW(_rsp, volume);
		}

		AppLog.i(TAG, _req + " return " + _ret);
		return _ret;
	}

	// 서버 요청(get)
	private String _excute(String req) {
		// HTTP 를 사용한다.
		// 순서 - 접속, 전달, 수신, 해제
		String _rsp = null;
		// Set true before anything can fail, so every path except a fully read 200 reply leaves
		// the flag raised.
		mIsNetworkErr = true;
		HttpURLConnection _conn = null;
		try {
			// 접속
			String _spec = URL_BASE + req;
			// URL_BASE plus the relative request gives the full address; a malformed result throws
			// MalformedURLException, an IOException handled below.
			URL _url = new URL(_spec);
			_conn = (HttpURLConnection)_url.openConnection();
			// Both limits are 8000 ms; a connect or read that runs past them throws
			// SocketTimeoutException, also caught as IOException.
			_conn.setConnectTimeout(CONN_TIMEOUT);
			_conn.setReadTimeout(READ_TIMEOUT);

			// 전달
			_conn.setRequestMethod(HTTP_METHOD);
			_conn.setRequestProperty("Accept", "application/json");

			// 수신
			int _code = _conn.getResponseCode();
			// Only status 200 counts as success; any other code is treated the same as a network
			// failure.
			if (HttpURLConnection.HTTP_OK == _code) {   // 200 - 정상 응답
				InputStream _is = _conn.getInputStream();
				BufferedReader _br = new BufferedReader(new InputStreamReader(_is, "UTF-8")); // UTF-8 지정
				StringBuilder _sb = new StringBuilder();

				String _line = _br.readLine();
				while (_line != null) {
					// Each line gets a "\n" appended, so the body text always ends in a newline
					// and any original line endings become "\n".
					_sb.append(_line).append("\n");
					_line = _br.readLine();
				}

				// 종료
				_br.close();
				_is.close();

				_rsp = _sb.toString();
				// Cleared only after the whole body has been read and the streams closed.
				mIsNetworkErr = false;
			} else {
				// A non-200 status records ERR_NETWORK with the localized network message in the
				// parser, so getResultCode and getResultMessage report it; _rsp stays null.
				mJSONParser.setResult(ERR_NETWORK, App.getContext().getResources().getString(R.string.msg_err_network));
			}
		}
		catch (IOException e) {
			// Timeouts, refused connections and read errors all end here with the same ERR_NETWORK
			// result as a bad status.
			mJSONParser.setResult(ERR_NETWORK, App.getContext().getResources().getString(R.string.msg_err_network));
			e.printStackTrace();
		}
		finally {
			// 해제
			if (_conn != null)
				_conn.disconnect();
		}

		// Null for any failure, otherwise the body text, which can be empty; callers treat both
		// null and empty as no reply.
		return _rsp;
	}

}
