/*
 * Turns the server's JSON replies into updates on the app's data objects, one parse method per
 * request. Each method reads the "header" object for a result code and message, fills the objects
 * passed in from the reply body in its success branch, and then stores the code and message with
 * setResult. Callers read that result through getResultCode and getResultMessage after the call.
 * The parser is one shared instance from getInstance, so the stored result is whatever the latest
 * completed parse left. List parsers that take an Activity hand their clears and adds to
 * runOnUiThread, so those lists change on the UI thread in the order the calls were made.
 */
package com.sellador.godaesang.rest;

import android.app.Activity;
import android.util.Log;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;
import com.sellador.godaesang.data.item.ItemCategory;
import com.sellador.godaesang.data.item.ItemComment;
import com.sellador.godaesang.data.item.ItemHistory;
import com.sellador.godaesang.data.item.ItemImage;
import com.sellador.godaesang.data.item.ItemIntro;
import com.sellador.godaesang.data.item.ItemProduct;
import com.sellador.godaesang.data.item.ItemUser;
import com.sellador.godaesang.data.item.ItemVolume;
import com.sellador.godaesang.data.item.ItemWork;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no parsed data itself; the only state kept between calls is the last header code and
 * message.
 */
public class JSONParser {

    /**
     * Log tag from the class name, used by the AppLog line in setResult and by the Log.d dumps of
     * work arrays.
     */
    private final static String TAG = JSONParser.class.getSimpleName();
    
    /**
     * Header code of the most recent parse that reached setResult. A JSONException anywhere in a
     * parse skips setResult, so the code keeps its previous value, except in parseGET_VOLUME,
     * which stores its own error code.
     */
    private int mCode;
    
    /**
     * Message paired with mCode; setResult replaces both together.
     */
    private String mMessage;
    
    /**
     * Keys are the exact field names in the server JSON. Several constants share one name, such as
     * "gold", "level" or "version". Changing one constant therefore does not change the others
     * that read the same field.
     */
    private final String KEY_OBJ_HEADER = "header";
    /**
     * Each parse switches on this int to decide whether the body is read at all.
     */
    private final String KEY_INT_HEADER_CODE = "code";
    private final String KEY_STR_HEADER_MESSAGE = "message";
    
    
    
    private final String KEY_STR_APP_VERSION = "version";//서버  현재 버젼
    private final String KEY_STR_APP_APPSTORE_LINK = "appstore_link";
    /**
     * In the launch-info reply only the first notice and the first event are used, while every ad
     * entry is kept.
     */
    private final String KEY_ARRAY_INTRO_NOTICE = "notice";
    private final String KEY_ARRAY_INTRO_EVENT = "event";
    private final String KEY_ARRAY_INTRO_AD = "ad";
    private final String KEY_STR_INTRO_LINK = "link";
    private final String KEY_STR_INTRO_ADID = "adid";
    private final String KEY_STR_INTRO_EVID = "eventid";
    private final String KEY_STR_INTRO_IMG = "img";
    private final String KEY_STR_INTRO_CATEGORY = "init_page";
    private final String KEY_BOOL_INTRO_SHOW_EXCAT = "show_excat";
    private final String KEY_STR_SETTING_VERSION = "version";
    /**
     * Read twice: first as a string to catch a JSON null, then as an int.
     */
    private final String KEY_INT_SETTING_NOTICE = "recent_notice_cnt";
    private final String KEY_OBJ_USER = "user";
    private final String KEY_INT_USER_GOLD = "gold";
    private final String KEY_INT_USER_POINT = "point";
    private final String KEY_INT_USER_LEVEL = "level";
    private final String KEY_STR_USER_NICKNAME = "nickname";
    private final String KEY_STR_USER_SEX_CODE = "sex_code";
    private final String KEY_STR_USER_BIRTHDAY = "birthday";
    private final String KEY_STR_USER_REGION_NAME = "region_name";
    private final String KEY_STR_USER_REGION_CODE = "region_code";
    private final String KEY_BOOL_USER_PUSH = "allow_push";
    private final String KEY_BOOL_USER_FULLJOIN = "fulljoin";
    private final String KEY_ARRAY_REGION = "region";
    private final String KEY_STR_REGION_ID = "id";
    private final String KEY_STR_REGION_NAME = "name";
    /**
     * Same field name as KEY_ARRAY_INTRO_AD, but read from the partner-ad reply instead of the
     * launch reply.
     */
    private final String KEY_ARRAY_PARTNER_AD = "ad";
    private final String KEY_STR_PARTNER_ADID = "adid";
    private final String KEY_STR_PARTNER_TITLE = "title";
    private final String KEY_STR_PARTNER_DESC = "desc";
    private final String KEY_STR_PARTNER_LINK = "link";
    private final String KEY_STR_PARTNER_IMG = "img";
    private final String KEY_STR_PARTNER_GOLD = "gold";
    private final String KEY_STR_PARTNER_POINT = "point";
    /**
     * The KEY_INT_PARTNER_* keys are also read by parseSET_APP_SHARE for its balance update.
     */
    private final String KEY_INT_PARTNER_GOLD = "gold";
    private final String KEY_INT_PARTNER_POINT = "point";
    private final String KEY_INT_PARTNER_LEVEL = "level";
    private final String KEY_BOOL_PURCHASE_ALLOWED = "purchase_allowed";
    private final String KEY_INT_COUNT = "count";
    private final String KEY_ARRAY_PROD = "prod";
    private final String KEY_STR_PROD_IMG = "img";
    private final String KEY_STR_PROD_NAME = "name";
    private final String KEY_STR_PROD_PAY_CODE = "prod_pay_code";
    private final String KEY_STR_PROD_PRICE = "price";
    private final String KEY_STR_PROD_QTY = "qty";
    private final String KEY_INT_LEVEL = "level";
    private final String KEY_INT_POINT = "point";
    private final String KEY_INT_GOLD = "gold";
    /**
     * Paging fields shared by the four gold and point history parsers; "page" decides whether the
     * list is cleared first, and "totalpage" becomes the return value.
     */
    private final String KEY_INT_HISTORY_TOTALPAGE = "totalpage";
    private final String KEY_INT_HISTORY_PAGE = "page";
    private final String KEY_ARRAY_HISTORY_ITEM = "item";
    private final String KEY_STR_HISTORY_ITEM_DT = "dt";
    private final String KEY_STR_HISTORY_ITEM_CAUSE = "cause";
    private final String KEY_STR_HISTORY_QTY = "qty";
    private final String KEY_STR_RESULT_SCORE = "volumescore";
    private final String KEY_INT_RESULT_LEVEL = "level";
    private final String KEY_INT_RESULT_GOLD = "gold";
    private final String KEY_INT_RESULT_POINT = "point";
    private final String KEY_ARRAY_REVIEW = "review";
    private final String KEY_ARRAY_BEST = "best";
    private final String KEY_INT_REVIEW_PAGE = "page";
    private final String KEY_INT_REVIEW_TOTALPAGE = "totalpage";
    private final String KEY_INT_REVIEW_TOTAL= "total";
    private final String KEY_INT_REVIEW_IDX = "idx";
    private final String KEY_STR_REVIEW_UNAME = "nickname";
    private final String KEY_INT_REVIEW_ULEVEL = "level";
    private final String KEY_STR_REVIEW_DATE = "dt";
    private final String KEY_STR_REVIEW_CONTENTS = "contents";
    private final String KEY_INT_REVIEW_RECOMMENED = "recommend";
    private final String KEY_INT_REVIEW_NOTRECOMMENED = "notrecommend";
    private final String KEY_ARRAY_BLOCK_WORD = "word";
    private final String KEY_ARRAY_GENRE = "genre";
    private final String KEY_STR_GENRE_ID = "id";
    private final String KEY_STR_GENRE_NAME = "name";
    private final String KEY_ARRAY_WEEK = "week";
    private final String KEY_STR_WEEK_ID = "id";
    private final String KEY_STR_WEEK_NAME= "name";
    private final String KEY_INT_WORKS_TOTALPAGE = "totalpage";
    private final String KEY_INT_WORKS_PAGE= "page";
    private final String KEY_ARRAY_WORK= "work";
    private final String KEY_STR_WORK_ID= "workid";
    private final String KEY_STR_WORK_SCFLAG= "scflag";
    private final String KEY_STR_WORK_TITLE= "title";
    private final String KEY_INT_WORK_SEQ= "seq";
    private final String KEY_STR_WORK_CATTYPE= "catid";
    private final String KEY_STR_WORK_WRITER= "writer";
    private final String KEY_STR_WORK_PAINTER= "painter";
    private final String KEY_STR_WORK_SCORE= "score";
    private final String KEY_STR_WORK_UPDATE= "lastupdate";
    private final String KEY_STR_WORK_GENRE= "genre";
    private final String KEY_STR_WORK_WEEK= "week";
    private final String KEY_STR_WORK_SUMMARY= "summary";
    private final String KEY_INT_WORK_VOLUMECOUNT= "volumecount";
    private final String KEY_INT_WORK_TAG= "tag";
    /**
     * When both flags are true, newflag wins: the parsers map new to 1, update to 2 and neither to
     * 0.
     */
    private final String KEY_BOOL_WORK_UPDATE= "updateflag";
    private final String KEY_BOOL_WORK_NEW= "newflag";
    private final String KEY_STR_WORK_COMPLETE= "complete";
    private final String KEY_OBJ_COVER = "cover";
    private final String KEY_STR_COVER_URL= "url";
    private final String KEY_STR_COVER_TYPE= "type";
    /**
     * urladcount only gates whether the urlad array is read; the loop itself runs over the array's
     * own length.
     */
    private final String KEY_INT_URLADCOUNT= "urladcount";
    private final String KEY_ARRAY_URLAD= "urlad";
    private final String KEY_STR_URLAD_ADID= "adid";
    private final String KEY_STR_URLAD_LINK= "link";
    private final String KEY_ARRAY_VOLUME= "volume";
    private final String KEY_STR_VOLUME_HADVIEW= "hadview";
    private final String KEY_STR_VOLUME_WID= "workid";
    private final String KEY_STR_VOLUME_ID= "volumeid";
    private final String KEY_STR_VOLUME_TITLE= "title";
    private final String KEY_INT_VOLUME_NUM= "num";
    private final String KEY_STR_VOLUME_COVER= "cover";
    private final String KEY_INT_VOLUME_GOLD= "gold";
    private final String KEY_STR_VOLUME_SCORE= "score";
    private final String KEY_INT_VOLUME_PSTAT= "pstat";
    private final String KEY_INT_VOLUME_DDAY_CFREE= "dday_cond_free";
    private final String KEY_INT_VOLUME_DDAY_FREE= "dday_free";
    private final String KEY_BOOL_VOLUME_UPDATE= "updateflag";
    private final String KEY_BOOL_VOLUME_NEW= "newflag";
    private final String KEY_STR_VOLUME_DATE= "date";
    private final String KEY_ARRAY_ASSOC= "assoc";
    private final String KEY_STR_VOLUME_AD_ID= "ad_id";
    private final String KEY_STR_VOLUME_AD_ACTION= "ad_action";
    private final String KEY_STR_VOLUME_AD_IMG= "ad_img";
    private final String KEY_STR_VOLUME_WEB_AD_ID= "webview_ad_id";
    private final String KEY_STR_VOLUME_WEB_AD_ADDRESS= "webview_ad_address";
    /**
     * These user_* fields in the volume reply may be JSON null; parseGET_VOLUME then leaves the
     * matching user value unchanged.
     */
    private final String KEY_INT_VOLUME_USER_LEVEL= "user_level";
    private final String KEY_INT_VOLUME_USER_POINT= "user_point";
    private final String KEY_INT_VOLUME_USER_GOLD= "user_gold";
    private final String KEY_STR_VOLUME_HADVOTE= "hadvote";
    private final String KEY_ARRAY_PAGE= "page";
    private final String KEY_STR_PAGE_URL= "url";
    private final String KEY_STR_PAGE_EXT= "type";
    /**
     * Same field name as KEY_STR_VOLUME_HADVIEW, but parseGET_VOLUME_HADVIEW reads it with
     * getBoolean, while parseGET_WORK reads it as a string compared with "n".
     */
    private final String KEY_BOOL_VOLUME_HADVIEW= "hadview";
    // --------------------------------------------------------------------------------------------
    private static JSONParser mInstance = null;
    
    /**
     * Creates the parser on the first call and returns that same instance afterwards, so mCode and
     * mMessage are shared by every caller.
     */
    public static JSONParser getInstance()
    {
        if(null == mInstance)
        {
            mInstance = new JSONParser();
        }
        return mInstance;
    }
    
    /**
     * Private, so getInstance is the only way to get a parser.
     */
    private JSONParser()
    {
    }
    
    /**
     * Stores and logs the header result. Each parse calls this only after its body reads have
     * finished, so a caller should read getResultCode after the parse has returned.
     */
    public void setResult(int code, String message)
    {
        AppLog.i(TAG, "###setResult("+code+", "+message+")");
        mCode = code;
        mMessage = message;
    }
    
    /**
     * Returns the code left by the latest setResult, or 0 if no parse has stored one yet.
     */
    public int getResultCode()
    {
        return mCode;
    }
    
    /**
     * Null until the first setResult.
     */
    public String getResultMessage()
    {
        return mMessage;
    }
    
    // --------------------------------------------------------------------------------------------
    
    public String[] parseGET_APP_VERSION(String rsp)
    {
        // Stays null for any code other than ERR_SUCCESS and when the text cannot be read, so
        // callers must test for null before indexing.
        String[] ret = null;
        try
        {
            // Text that is not a JSON object makes the constructor throw, which lands in the catch
            // with ret still null.
            JSONObject root = new JSONObject(rsp);
            // The header object and both of its fields are required; a reply without them ends the
            // same way as unreadable text.
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                // The array is assigned before its slots are filled. If "appstore_link" is
                // missing, the exception comes after ret already points to the array, so the
                // caller gets an array whose second slot is null.
                ret = new String[2];
                // Both values come from the root, beside the header, not from inside it.
                ret[0] = root.getString(KEY_STR_APP_VERSION);
                ret[1] = root.getString(KEY_STR_APP_APPSTORE_LINK);
                break;
            }
            // Reached for any code, so a non-success header still updates the shared result before
            // null is returned.
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Adds events to intro in notice, event, ad order and then sets the start category and ranking
     * flag. The method does not clear intro itself. It returns true only when every field was read
     * in the success branch.
     */
    public boolean parseGET_APP_LAUNCH_INFO(String rsp, ItemIntro intro)
    {
        boolean ret = false;
        try {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code ) {
            case ServiceAPI.ERR_SUCCESS:
                JSONArray array = root.getJSONArray(KEY_ARRAY_INTRO_NOTICE);
                int length = array.length();
                // Only element 0 of the notice array is used; an empty array adds no notice event,
                // and any extra elements are ignored.
                if( 1 <= length ) {
                    JSONObject obj = array.getJSONObject(0);
                    // The notice event gets an empty id and no image; only its link comes from the
                    // reply.
                    ItemIntro.XEvent event = new ItemIntro.XEvent(ItemIntro.IDX_NOTICE);
                    event.mId = "";
                    event.mLink = obj.getString(KEY_STR_INTRO_LINK);
                    event.mItemImage = null;
                    intro.addEvent(event);
                }
                
                array = root.getJSONArray(KEY_ARRAY_INTRO_EVENT);
                length = array.length();
                // Like the notice, only the first event is used, but it carries an id and an image
                // URL with no extension.
                if( 1 <= length ) {
                    JSONObject obj = array.getJSONObject(0);
                    ItemIntro.XEvent event = new ItemIntro.XEvent(ItemIntro.IDX_EVENT);
                    event.mId = obj.getString(KEY_STR_INTRO_EVID);
                    event.mLink = obj.getString(KEY_STR_INTRO_LINK);
                    event.mItemImage = new ItemImage();
                    event.mItemImage.mUrl = obj.getString(KEY_STR_INTRO_IMG);
                    event.mItemImage.mExt = null;
                    intro.addEvent(event);
                }
                
                array = root.getJSONArray(KEY_ARRAY_INTRO_AD);
                length = array.length();
                // Ad events take consecutive indexes from ItemIntro.IDX_AD01, so the third ad gets
                // IDX_AD01 + 2; no limit on the count is applied here.
                for (int i = 0, idx = ItemIntro.IDX_AD01; i < length; i++, idx++) {
                    JSONObject obj = array.getJSONObject(i);
                    ItemIntro.XEvent event = new ItemIntro.XEvent(idx);
                    event.mId = obj.getString(KEY_STR_INTRO_ADID);
                    event.mLink = obj.getString(KEY_STR_INTRO_LINK);
                    event.mItemImage = new ItemImage();
                    event.mItemImage.mUrl = obj.getString(KEY_STR_INTRO_IMG);
                    event.mItemImage.mExt = null;
                    intro.addEvent(event);
                }
                
                // Read after all events, so a missing "init_page" or "show_excat" throws after the
                // events were already added to intro, and the method returns false.
                intro.mCategory = root.getString(KEY_STR_INTRO_CATEGORY);
                intro.mShowRanking = root.getBoolean(KEY_BOOL_INTRO_SHOW_EXCAT);
                ret = true;
                break;
            }
            setResult(code, message);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Stores the server version and the recent-notice count in user. A non-success code resets the
     * count to 0 but leaves the version as it was.
     */
    public boolean parseGET_APP_SETING_INFO(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                String ver = root.getString(KEY_STR_SETTING_VERSION);
                // getString turns a JSON null into the text "null", so this test maps a null
                // version to a null mVersionServer.
                if (null != ver && !ver.equalsIgnoreCase("null"))
                    user.mVersionServer = ver;
                else
                    user.mVersionServer = null;
                // Fetched as a string only to catch a JSON null, which becomes 0; otherwise getInt
                // reads the value, and it also accepts a numeric string.
                String count = root.getString(KEY_INT_SETTING_NOTICE);
                if (null != count && !count.equalsIgnoreCase("null"))
                    user.mCountNotice = root.getInt(KEY_INT_SETTING_NOTICE);
                else
                    user.mCountNotice = 0;
                ret = true;
                break;
            // Any other code zeroes the count, so the count from an earlier reply is not kept.
            default:
                user.mCountNotice = 0;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * ERR_SIGNEDIN is handled the same as ERR_SUCCESS: both call user.signin() and return true.
     */
    public boolean parseSET_SIGNIN(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SIGNEDIN:
            case ServiceAPI.ERR_SUCCESS:
                user.signin();
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Reads only the header; the return value says whether the code was ERR_SUCCESS.
     */
    public boolean parseSET_LOGIN(String rsp)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * On success the root carries the new gold, point and level, which replace the user's values;
     * other codes leave user untouched.
     */
    public boolean parseSET_USER_INFO(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                user.mGold = root.getInt(KEY_INT_USER_GOLD);
                user.mPoint = root.getInt(KEY_INT_USER_POINT);
                user.mLevel = root.getInt(KEY_INT_USER_LEVEL);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses an if instead of a switch, with the same effect: only ERR_SUCCESS reads the nested
     * "user" object.
     */
    public boolean parseGET_USER_INFO(String rsp, ItemUser user) 
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            if( ServiceAPI.ERR_SUCCESS == code )
            {
                JSONObject userObj = root.getJSONObject(KEY_OBJ_USER);
                // Fields are written in order, so a missing key later in the object leaves the
                // earlier values already stored in user while the method returns false.
                user.mUName = userObj.getString(KEY_STR_USER_NICKNAME);
                user.mGold = userObj.getInt(KEY_INT_USER_GOLD);
                user.mPoint = userObj.getInt(KEY_INT_USER_POINT);
                user.mLevel = userObj.getInt(KEY_INT_USER_LEVEL);
                user.setPushAlarm(userObj.getBoolean(KEY_BOOL_USER_PUSH));
                // Region, birthday and sex are read only when fulljoin is true. Otherwise they are
                // not read at all, so their absence does not throw, and user keeps its earlier
                // values for them.
                if (userObj.getBoolean(KEY_BOOL_USER_FULLJOIN)) {
                    user.mIsFullJoin = true;
                    user.setRegion(userObj.getString(KEY_STR_USER_REGION_CODE), userObj.getString(KEY_STR_USER_REGION_NAME));
                    user.setBirthday(userObj.getString(KEY_STR_USER_BIRTHDAY));
                    user.setSex(userObj.getString(KEY_STR_USER_SEX_CODE));
                } else {
                    user.mIsFullJoin = false;
                }
                ret = true;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Replaces the user's region list.
     */
    public boolean parseGET_REGIONS(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                JSONArray regionArray = root.getJSONArray(KEY_ARRAY_REGION);
                // The clear comes after the region array was found, so a reply without "region"
                // leaves the old list intact.
                user.clearRegion();
                int length = regionArray.length();
                for(int i = 0; i < length; i++)
                {
                    JSONObject obj = regionArray.getJSONObject(i);
                    final String id = obj.getString(KEY_STR_REGION_ID);
                    final String name = obj.getString(KEY_STR_REGION_NAME);
                    // Regions are added in server order; an element without an id or name stops
                    // the loop and leaves the list partly filled.
                    user.addRegion(id, name);
                }
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * ERR_AD_USED also returns true, but without reading balances; only ERR_SUCCESS reads level,
     * gold and point.
     */
    public boolean parseSET_AD_PRESS(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_AD_USED:
                ret = true;
                break;
            case ServiceAPI.ERR_SUCCESS:
                user.mLevel = root.getInt(KEY_INT_USER_LEVEL);
                user.mGold = root.getInt(KEY_INT_USER_GOLD);
                user.mPoint = root.getInt(KEY_INT_USER_POINT);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Rebuilds the partner entries of product from the "ad" array.
     */
    public boolean parseGET_PARTNER_AD(String rsp, ItemProduct product)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                // The partner type is cleared before the array is fetched, so a reply missing "ad"
                // still empties it and returns false.
                product.clear(ItemProduct.TYPE_PARTNER);
                JSONArray prodArray = root.getJSONArray(KEY_ARRAY_PARTNER_AD);
                int length = prodArray.length();
                for( int i = 0; i < length; ++i ) {
                    ItemProduct.XProduct entry = new ItemProduct.XProduct(ItemProduct.TYPE_PARTNER);
                    JSONObject obj = prodArray.getJSONObject(i);
                    entry.mName = obj.getString(KEY_STR_PARTNER_TITLE);
                    entry.mDescription = obj.getString(KEY_STR_PARTNER_DESC);
                    // Gold is kept as the string sent, unlike the balance parsers, which read gold
                    // with getInt.
                    entry.mGold = obj.getString(KEY_STR_PARTNER_GOLD);
                    entry.mUri = obj.getString(KEY_STR_PARTNER_LINK);
                    // The ad id is stored in mPayCode, the same field that purchase items use for
                    // their pay code.
                    entry.mPayCode = obj.getString(KEY_STR_PARTNER_ADID);
                    entry.mItemImage = new ItemImage();
                    // Partner images have a URL only; the extension is set to null.
                    entry.mItemImage.mUrl = obj.getString(KEY_STR_PARTNER_IMG);
                    entry.mItemImage.mExt = null;
                    product.add(entry);
                }
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Same balance update as parseSET_USER_INFO, using the partner key constants, which name the
     * same three fields.
     */
    public boolean parseSET_PARTNER_AD_PRESS(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                user.mGold = root.getInt(KEY_INT_PARTNER_GOLD);
                user.mPoint = root.getInt(KEY_INT_PARTNER_POINT);
                user.mLevel = root.getInt(KEY_INT_PARTNER_LEVEL);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Reuses the KEY_INT_PARTNER_* keys; it differs from parseSET_PARTNER_AD_PRESS only in the
     * order of the three reads.
     */
    public boolean parseSET_APP_SHARE(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                user.mLevel = root.getInt(KEY_INT_PARTNER_LEVEL);
                user.mGold = root.getInt(KEY_INT_PARTNER_GOLD);
                user.mPoint = root.getInt(KEY_INT_PARTNER_POINT);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Returns totalpage for a success reply and 0 otherwise, including after a JSONException. The
     * history list is changed only through runOnUiThread, and the entries are built on the calling
     * thread.
     */
    public int parseGET_POINT_OBTAIN(String rsp, final ItemHistory history, Activity activity)
    {
        int ret = 0;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                int page = root.getInt(KEY_INT_HISTORY_PAGE);
                // A page of 1 or less counts as the first page and queues a clear before any add.
                // Example: page 1 with 20 rows queues one clear and 20 adds, while page 2 queues
                // only its adds, which append to the rows already there.
                if( 1 >= page ) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            history.clear(ItemHistory.TYPE_POINT_OBTAIN);
                        }
                    });
                }
                JSONArray itemArray = root.getJSONArray(KEY_ARRAY_HISTORY_ITEM);
                int length = itemArray.length();
                for( int i = 0; i < length; ++i) {
                    JSONObject obj = itemArray.getJSONObject(i);
                    // Each entry is final so that the anonymous Runnable can capture it; one
                    // Runnable is posted per row, in array order.
                    final ItemHistory.XHistory entry = new ItemHistory.XHistory(ItemHistory.TYPE_POINT_OBTAIN);
                    entry.mDate = obj.getString(KEY_STR_HISTORY_ITEM_DT);
                    entry.mVolume = obj.getString(KEY_STR_HISTORY_ITEM_CAUSE);
                    // The quantity goes into mGold and the cause text into mVolume, even for point
                    // history.
                    entry.mGold = obj.getString(KEY_STR_HISTORY_QTY);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            history.add(ItemHistory.TYPE_POINT_OBTAIN, entry);
                        }
                    });
                }
                // Read after the rows were posted, so a missing totalpage returns 0 even though
                // the clear and the adds are already queued.
                ret = root.getInt(KEY_INT_HISTORY_TOTALPAGE);
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Same as parseGET_POINT_OBTAIN but for the point-consume list type; the first-page rule and
     * the return value are the same.
     */
    public int parseGET_POINT_CONSUME(String rsp, final ItemHistory history, Activity activity)
    {
        int ret = 0;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                int page = root.getInt(KEY_INT_HISTORY_PAGE);
                if( 1 >= page ) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            history.clear(ItemHistory.TYPE_POINT_CONSUME);
                        }
                    });
                }
                JSONArray itemArray = root.getJSONArray(KEY_ARRAY_HISTORY_ITEM);
                int length = itemArray.length();
                for( int i = 0; i < length; ++i) {
                    JSONObject obj = itemArray.getJSONObject(i);
                    final ItemHistory.XHistory entry = new ItemHistory.XHistory(ItemHistory.TYPE_POINT_CONSUME);
                    entry.mDate = obj.getString(KEY_STR_HISTORY_ITEM_DT);
                    entry.mVolume = obj.getString(KEY_STR_HISTORY_ITEM_CAUSE);
                    entry.mGold = obj.getString(KEY_STR_HISTORY_QTY);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            history.add(ItemHistory.TYPE_POINT_CONSUME, entry);
                        }
                    });
                }
                ret = root.getInt(KEY_INT_HISTORY_TOTALPAGE);
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Branches on the literal 9100 instead of a named constant. For that code the result is the
     * purchase_allowed flag. Any other code or a read failure gives false, so false alone does not
     * show whether the server refused or the reply failed.
     */
    public boolean parseGET_PURCHASE_ALLOWED(String rsp)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case 9100:
                ret = root.getBoolean(KEY_BOOL_PURCHASE_ALLOWED);
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Clears list type 1 of product and refills it. Type 1 is passed as a bare number both to
     * clear and to each XProduct, and the success branch is again keyed on the literal 9100.
     */
    public boolean parseGET_PURCHASE_ITEMS(String rsp, ItemProduct product)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case 9100:
                product.clear(1);
                int count = root.getInt(KEY_INT_COUNT);
                JSONArray prodArray = root.getJSONArray(KEY_ARRAY_PROD);
                // The loop runs up to the "count" field, not the array length. If count is larger
                // than the array, getJSONObject throws after some entries were added, and the
                // method returns false with a partial list. If count is smaller, the extra
                // elements are skipped.
                for( int i = 0; i < count; ++i ) {
                    ItemProduct.XProduct entry = new ItemProduct.XProduct(1);
                    JSONObject obj = prodArray.getJSONObject(i);
                    entry.mName = obj.getString(KEY_STR_PROD_NAME);
                    entry.mPayCode = obj.getString(KEY_STR_PROD_PAY_CODE);
                    entry.mPrice = obj.getString(KEY_STR_PROD_PRICE);
                    // The quantity is stored as a string in mGold, next to the price string.
                    entry.mGold = obj.getString(KEY_STR_PROD_QTY);
                    entry.mItemImage = new ItemImage();
                    entry.mItemImage.mUrl = obj.getString(KEY_STR_PROD_IMG);
                    entry.mItemImage.mExt = null;
                    product.add(entry);
                }
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Also keyed on the literal 9100; for that code the new level, gold and point replace the
     * user's values.
     */
    public boolean parseCONFIRM_PURCHASE(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case 9100:
                user.mLevel = root.getInt(KEY_INT_LEVEL);
                user.mGold = root.getInt(KEY_INT_GOLD);
                user.mPoint = root.getInt(KEY_INT_POINT);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Same as the point history parsers, for the gold-obtain list type.
     */
    public int parseGET_GOLD_OBTAIN(String rsp, final ItemHistory history, Activity activity)
    {
        int ret = 0;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                int page = root.getInt(KEY_INT_HISTORY_PAGE);
                if( 1 >= page ) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            history.clear(ItemHistory.TYPE_GOLD_OBTAIN);
                        }
                    });
                }
                JSONArray itemArray = root.getJSONArray(KEY_ARRAY_HISTORY_ITEM);
                int length = itemArray.length();
                for( int i = 0; i < length; ++i) {
                    JSONObject obj = itemArray.getJSONObject(i);
                    final ItemHistory.XHistory entry = new ItemHistory.XHistory(ItemHistory.TYPE_GOLD_OBTAIN);
                    entry.mDate = obj.getString(KEY_STR_HISTORY_ITEM_DT);
                    entry.mVolume = obj.getString(KEY_STR_HISTORY_ITEM_CAUSE);
                    entry.mGold = obj.getString(KEY_STR_HISTORY_QTY);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            history.add(ItemHistory.TYPE_GOLD_OBTAIN, entry);
                        }
                    });
                }
                ret = root.getInt(KEY_INT_HISTORY_TOTALPAGE);
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Same as the point history parsers, for the gold-consume list type.
     */
    public int parseGET_GOLD_CONSUME(String rsp, final ItemHistory history, Activity activity)
    {
        int ret = 0;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                int page = root.getInt(KEY_INT_HISTORY_PAGE);
                if( 1 >= page ) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            history.clear(ItemHistory.TYPE_GOLD_CONSUME);
                        }
                    });
                }
                JSONArray itemArray = root.getJSONArray(KEY_ARRAY_HISTORY_ITEM);
                int length = itemArray.length();
                for( int i = 0; i < length; ++i) {
                    JSONObject obj = itemArray.getJSONObject(i);
                    final ItemHistory.XHistory entry = new ItemHistory.XHistory(ItemHistory.TYPE_GOLD_CONSUME);
                    entry.mDate = obj.getString(KEY_STR_HISTORY_ITEM_DT);
                    entry.mVolume = obj.getString(KEY_STR_HISTORY_ITEM_CAUSE);
                    entry.mGold = obj.getString(KEY_STR_HISTORY_QTY);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            history.add(ItemHistory.TYPE_GOLD_CONSUME, entry);
                        }
                    });
                }
                ret = root.getInt(KEY_INT_HISTORY_TOTALPAGE);
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Reads only the header: true for ERR_SUCCESS, false for any other code or unreadable text.
     */
    public boolean parseSET_PUSH_TOKEN(String rsp)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Only the header code decides the result; no body fields are read.
     */
    public boolean parseSET_ALARM_ALLOW(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Reads only the header, like parseSET_PUSH_TOKEN.
     */
    public boolean parseSET_ALARM_WORK(String rsp)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Unlike parseGET_WORKS, this changes arrayWork directly on the calling thread, so it must run
     * where the list may be modified. It returns -1 instead of 0 when no success reply was read.
     */
    public int parseGET_ALARM_WORKS(String rsp, ArrayList<ItemWork> arrayWork)
    {
        int ret = -1;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                int currentPage = root.getInt(KEY_INT_WORKS_PAGE);
                // A page of 1 or below clears before appending, the same first-page rule as the
                // history parsers.
                if( 1 >= currentPage )
                    arrayWork.clear();
                JSONArray workArray = root.getJSONArray(KEY_ARRAY_WORK);
                int length = workArray.length();
                for(int i=0;i<length;i++)
                {
                    JSONObject workObj = workArray.getJSONObject(i);
                    ItemWork work = new ItemWork(workObj.getString(KEY_STR_WORK_ID), 
                            workObj.getString(KEY_STR_WORK_SCFLAG));
                    work.setTag(workObj.getInt(KEY_INT_WORK_TAG));
                    work.setTitle(workObj.getString(KEY_STR_WORK_TITLE));
                    work.setAuthor(workObj.getString(KEY_STR_WORK_WRITER), workObj.getString(KEY_STR_WORK_PAINTER));
                    work.setScore(workObj.getString(KEY_STR_WORK_SCORE));
                    work.setDate(workObj.getString(KEY_STR_WORK_UPDATE));
                    work.setGenre(workObj.getString(KEY_STR_WORK_GENRE));
                    work.setWeekday(workObj.getString(KEY_STR_WORK_WEEK));
                    work.mVolumeCount = workObj.getInt(KEY_INT_WORK_VOLUMECOUNT);
                    // New takes precedence over update: newflag true gives 1 even when updateflag
                    // is also true, updateflag alone gives 2, and neither gives 0.
                    if (workObj.getBoolean(KEY_BOOL_WORK_NEW))
                        work.mFlag = 1;
                    else if (workObj.getBoolean(KEY_BOOL_WORK_UPDATE))
                        work.mFlag = 2;
                    else
                        work.mFlag = 0;
                    final String complete = workObj.getString(KEY_STR_WORK_COMPLETE);
                    // Only "y" in either case marks the work finished; any other text, including
                    // "null" from a JSON null, leaves it unfinished.
                    if (complete.equalsIgnoreCase("y"))
                        work.mFinished = true;
                    else
                        work.mFinished = false;
                    // The cover object is required: a work without it throws and ends the loop,
                    // with the earlier works already added to the list.
                    JSONObject coverObj = workObj.getJSONObject(KEY_OBJ_COVER);
                    ItemImage cover = new ItemImage();
                    cover.mUrl = coverObj.getString(KEY_STR_COVER_URL);
                    cover.mExt = coverObj.getString(KEY_STR_COVER_TYPE);
                    work.setCover(cover);
                    arrayWork.add(work);
                }
                // Read after the works were added, so a missing totalpage leaves the new works in
                // the list while returning -1.
                ret = root.getInt(KEY_INT_WORKS_TOTALPAGE);
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * On success the volume takes the "volumescore" string from the reply, and the user's level,
     * gold and point are refreshed from the same reply.
     */
    public boolean parseSET_SCORE_VOLUME(String rsp, ItemVolume volume, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                volume.mScore = root.getString(KEY_STR_RESULT_SCORE);
                user.mLevel = root.getInt(KEY_INT_RESULT_LEVEL);
                user.mGold = root.getInt(KEY_INT_RESULT_GOLD);
                user.mPoint = root.getInt(KEY_INT_RESULT_POINT);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Returns totalpage on success and 0 otherwise. Unlike the other paged parsers, only a page of
     * exactly 1 clears the list, so page 0 appends.
     */
    public int parseGET_REVIEW_VOLUME(String rsp, final ItemComment comment, Activity activity)
    {
        int ret = 0;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                // mTotal is written directly on the calling thread, while changes to the list
                // itself go through runOnUiThread.
                comment.mTotal = root.getInt(KEY_INT_REVIEW_TOTAL);
                int page = root.getInt(KEY_INT_REVIEW_PAGE);
                if( 1 == page ) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            comment.clear();
                        }
                    });
                    // Best reviews are read only with the first page, and their adds are posted
                    // right after the clear, so they come before that page's normal reviews.
                    // Example: 2 best and 10 normal reviews on page 1 queue a clear, then 2 best
                    // adds, then 10 adds.
                    JSONArray bestArray = root.getJSONArray(KEY_ARRAY_BEST);
                    int bestCount = bestArray.length();
                    for( int i = 0; i < bestCount; ++i ) {
                        JSONObject obj = bestArray.getJSONObject(i);
                        // Each comment is built around its "idx" value, which the constructor
                        // takes; all the other fields are assigned afterwards.
                        final ItemComment.XComment entry = new ItemComment.XComment(obj.getInt(KEY_INT_REVIEW_IDX));
                        entry.mUName = obj.getString(KEY_STR_REVIEW_UNAME);
                        entry.mULevel = obj.getInt(KEY_INT_REVIEW_ULEVEL);
                        entry.mDate = obj.getString(KEY_STR_REVIEW_DATE);
                        entry.mContents = obj.getString(KEY_STR_REVIEW_CONTENTS);
                        entry.mRecommend = obj.getInt(KEY_INT_REVIEW_RECOMMENED);
                        entry.mNotRecommend = obj.getInt(KEY_INT_REVIEW_NOTRECOMMENED);
                        // Only best entries set mIsBest here; the normal entries below do not
                        // touch it.
                        entry.mIsBest = true;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                comment.add(entry);
                            }
                        });
                    }
                }
                JSONArray reviewArray = root.getJSONArray(KEY_ARRAY_REVIEW);
                int count = reviewArray.length();
                for( int i = 0; i < count; ++i ) {
                    JSONObject obj = reviewArray.getJSONObject(i);
                    final ItemComment.XComment entry = new ItemComment.XComment(obj.getInt(KEY_INT_REVIEW_IDX));
                    entry.mUName = obj.getString(KEY_STR_REVIEW_UNAME);
                    entry.mULevel = obj.getInt(KEY_INT_REVIEW_ULEVEL);
                    entry.mDate = obj.getString(KEY_STR_REVIEW_DATE);
                    entry.mContents = obj.getString(KEY_STR_REVIEW_CONTENTS);
                    entry.mRecommend = obj.getInt(KEY_INT_REVIEW_RECOMMENED);
                    entry.mNotRecommend = obj.getInt(KEY_INT_REVIEW_NOTRECOMMENED);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            comment.add(entry);
                        }
                    });
                }
                // Read last, so a missing totalpage returns 0 after all adds were already queued.
                ret = root.getInt(KEY_INT_REVIEW_TOTALPAGE);
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Reads only the header: true for ERR_SUCCESS, false otherwise.
     */
    public boolean parseSET_REVIEW_VOLUME(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Reads only the header, like parseSET_REVIEW_VOLUME.
     */
    public boolean parseSET_REVIEW_RECOMMEND(String rsp, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Replaces comment.mBlockWords with the server's word list.
     */
    public boolean parseGET_REVIEW_BLOCKWORD(String rsp, ItemComment comment)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                // The clear comes before the array is fetched, so a reply without "word" leaves
                // the list empty and returns false.
                comment.mBlockWords.clear();
                JSONArray wordArray = root.getJSONArray(KEY_ARRAY_BLOCK_WORD);
                int count = wordArray.length();
                for( int i = 0; i < count; ++i ) {
                    // Elements are plain strings, not objects; getString also turns a number
                    // element into text.
                    String word = wordArray.getString(i);
                    comment.mBlockWords.add(word);
                }
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Collects ids and names into two parallel lists, where index i of one matches index i of the
     * other, and passes both to the category in one call. A failed element therefore changes
     * nothing in the category.
     */
    public boolean parseGET_GENRES(String rsp, ItemCategory category)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                JSONArray genreArray = root.getJSONArray(KEY_ARRAY_GENRE);
                int count = genreArray.length();
                ArrayList<String> subCodes = new ArrayList<String>();
                ArrayList<String> subNames = new ArrayList<String>();
                for( int i = 0; i < count; ++i ) {
                    JSONObject obj = genreArray.getJSONObject(i);
                    subCodes.add(obj.getString(KEY_STR_GENRE_ID));
                    subNames.add(obj.getString(KEY_STR_GENRE_NAME));
                }
                category.updateSubstance(ItemCategory.IDX_GENRE, subCodes, subNames);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Same as parseGET_GENRES, for the week entry at IDX_WEEK.
     */
    public boolean parseGET_WEEKS(String rsp, ItemCategory category)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                JSONArray weekArray = root.getJSONArray(KEY_ARRAY_WEEK);
                int count = weekArray.length();
                ArrayList<String> subCodes = new ArrayList<String>();
                ArrayList<String> subNames = new ArrayList<String>();
                for( int i = 0; i < count; ++i ) {
                    JSONObject obj = weekArray.getJSONObject(i);
                    subCodes.add(obj.getString(KEY_STR_WEEK_ID));
                    subNames.add(obj.getString(KEY_STR_WEEK_NAME));
                }
                category.updateSubstance(ItemCategory.IDX_WEEK, subCodes, subNames);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Fills an existing work with its detail fields, its volume list and its URL ads, and appends
     * related works to assoc when assoc is not null. The method never clears assoc, so its earlier
     * contents stay in front of the new entries.
     */
    public boolean parseGET_WORK(String rsp, ItemWork work, ArrayList<ItemWork> assoc)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                work.setTag(root.getInt(KEY_INT_WORK_TAG));
                work.setTitle(root.getString(KEY_STR_WORK_TITLE));
                work.setAuthor(root.getString(KEY_STR_WORK_WRITER), root.getString(KEY_STR_WORK_PAINTER));
                work.setScore(root.getString(KEY_STR_WORK_SCORE));
                work.setDate(root.getString(KEY_STR_WORK_UPDATE));
                work.setGenre(root.getString(KEY_STR_WORK_GENRE));
                work.setWeekday(root.getString(KEY_STR_WORK_WEEK));
                work.mVolumeCount = root.getInt(KEY_INT_WORK_VOLUMECOUNT);
                if (root.getBoolean(KEY_BOOL_WORK_NEW))
                    work.mFlag = 1;
                else if (root.getBoolean(KEY_BOOL_WORK_UPDATE))
                    work.mFlag = 2;
                else
                    work.mFlag = 0;
                final String complete = root.getString(KEY_STR_WORK_COMPLETE);
                if (complete.equalsIgnoreCase("y"))
                    work.mFinished = true;
                else
                    work.mFinished = false;
                JSONObject coverObj = root.getJSONObject(KEY_OBJ_COVER);
                ItemImage cover = new ItemImage();
                cover.mUrl = coverObj.getString(KEY_STR_COVER_URL);
                cover.mExt = coverObj.getString(KEY_STR_COVER_TYPE);
                work.setCover(cover);
                work.setStory(root.getString(KEY_STR_WORK_SUMMARY));
                
                // Both clears come after every detail field was read, so a reply missing one of
                // those fields leaves the old volumes and ads in place.
                work.clearVolume();
                work.clearAD();
                // parse volumes
                JSONArray array = root.getJSONArray(KEY_ARRAY_VOLUME);
                int length = array.length();
                for(int i = 0; i < length; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Each volume is created from its own workid and volumeid fields, not from the
                    // work being filled.
                    ItemVolume volumeItem = new ItemVolume(obj.getString(KEY_STR_VOLUME_WID), obj.getString(KEY_STR_VOLUME_ID));
                    // hadview is a string here: only "n" in either case marks the volume unread,
                    // and any other value, including "null", counts as read.
                    String hadView = obj.getString(KEY_STR_VOLUME_HADVIEW);
                    if ("n".equalsIgnoreCase(hadView)) {
                        volumeItem.mIsRead = false;
                    } else {
                        volumeItem.mIsRead = true;
                    }
                    volumeItem.mNum = obj.getInt(KEY_INT_VOLUME_NUM);
                    volumeItem.mScore = obj.getString(KEY_STR_VOLUME_SCORE);
                    volumeItem.mGold = obj.getInt(KEY_INT_VOLUME_GOLD);
                    volumeItem.mTitle = obj.getString(KEY_STR_VOLUME_TITLE);
                    // An empty volume title is replaced by the root's "title", the same field
                    // already used as the work's title.
                    if( volumeItem.mTitle.isEmpty() )
                        volumeItem.mTitle = root.getString(KEY_STR_VOLUME_TITLE);
                    volumeItem.mPStat = obj.getInt(KEY_INT_VOLUME_PSTAT);
                    volumeItem.mDate = obj.getString(KEY_STR_VOLUME_DATE);
                    // Same precedence as for works: new gives 1, update 2, neither 0.
                    if (obj.getBoolean(KEY_BOOL_VOLUME_NEW))
                        volumeItem.mFlag = 1;
                    else if (obj.getBoolean(KEY_BOOL_VOLUME_UPDATE))
                        volumeItem.mFlag = 2;
                    else
                        volumeItem.mFlag = 0;
                    volumeItem.mDDayCFree = obj.getInt(KEY_INT_VOLUME_DDAY_CFREE);
                    volumeItem.mDDayFree = obj.getInt(KEY_INT_VOLUME_DDAY_FREE);
                    // Volume covers have a URL only; the extension is set to null.
                    volumeItem.mItemCover = new ItemImage();
                    volumeItem.mItemCover.mUrl = obj.getString(KEY_STR_VOLUME_COVER);
                    volumeItem.mItemCover.mExt = null;
                    // Volumes are added in array order; a bad element stops the loop with the
                    // earlier volumes already added.
                    work.addVolume(volumeItem);
                }
                
                // Passing null skips the assoc array entirely, so the reply need not contain it.
                if( null != assoc ) {
                    // parse associated works
                    array = root.getJSONArray(KEY_ARRAY_ASSOC);
                    length = array.length();
                    for(int i = 0; i < length; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        ItemWork relatedWork = new ItemWork(obj.getString(KEY_STR_WORK_ID),
                                obj.getString(KEY_STR_WORK_SCFLAG));
                        // Related works read the same fields as list works except "complete", so
                        // mFinished is not set for them here.
                        relatedWork.setTag(obj.getInt(KEY_INT_WORK_TAG));
                        relatedWork.setTitle(obj.getString(KEY_STR_WORK_TITLE));
                        relatedWork.setAuthor(obj.getString(KEY_STR_WORK_WRITER), obj.getString(KEY_STR_WORK_PAINTER));
                        relatedWork.setScore(obj.getString(KEY_STR_WORK_SCORE));
                        relatedWork.setDate(obj.getString(KEY_STR_WORK_UPDATE));
                        relatedWork.setGenre(obj.getString(KEY_STR_WORK_GENRE));
                        relatedWork.setWeekday(obj.getString(KEY_STR_WORK_WEEK));
                        relatedWork.mVolumeCount = obj.getInt(KEY_INT_WORK_VOLUMECOUNT);
                        if (obj.getBoolean(KEY_BOOL_WORK_NEW))
                            relatedWork.mFlag = 1;
                        else if (obj.getBoolean(KEY_BOOL_WORK_UPDATE))
                            relatedWork.mFlag = 2;
                        else
                            relatedWork.mFlag = 0;
                        JSONObject relatedCoverObj = obj.getJSONObject(KEY_OBJ_COVER);
                        ItemImage relatedCover = new ItemImage();
                        relatedCover.mUrl = relatedCoverObj.getString(KEY_STR_COVER_URL);
                        relatedCover.mExt = relatedCoverObj.getString(KEY_STR_COVER_TYPE);
                        relatedWork.setCover(relatedCover);
                        assoc.add(relatedWork);
                    }
                }
                
                // URL ads are read only when urladcount is above 0, and at 0 the urlad array may
                // be missing. With a count of 2 and an array of 3, all 3 are added, because the
                // loop uses the array length.
                if (root.getInt(KEY_INT_URLADCOUNT) > 0) {
                    // parse URL ads
                    array = root.getJSONArray(KEY_ARRAY_URLAD);
                    length = array.length();
                    for(int i = 0; i < length; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String adId = obj.getString(KEY_STR_URLAD_ADID);
                        String adUrl = obj.getString(KEY_STR_URLAD_LINK);
                        work.addAD(adId, adUrl);
                    }
                }
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Paged work list that returns totalpage on success and 0 otherwise. Each work is fully built
     * on the calling thread, and only the clear and the adds are posted to the UI thread.
     */
    public int parseGET_WORKS(String rsp, final ArrayList<ItemWork> arrayWork, Activity activity)
    {
        int ret = 0;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                final int currentPage = root.getInt(KEY_INT_WORKS_PAGE);
                // A page of 1 or below queues a clear ahead of this page's adds.
                if( 1 >= currentPage ) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            arrayWork.clear();
                        }
                    });
                }
                JSONArray workArray = root.getJSONArray(KEY_ARRAY_WORK);
                // Logs the whole work array at debug level on every call.
                Log.d(TAG,workArray.toString());
                int length = workArray.length();
                for(int i = 0; i < length; i++)
                {
                    JSONObject workObj = workArray.getJSONObject(i);
                    final ItemWork work = new ItemWork(workObj.getString(KEY_STR_WORK_ID), 
                            workObj.getString(KEY_STR_WORK_SCFLAG));
                    work.setTag(workObj.getInt(KEY_INT_WORK_TAG));
                    work.setTitle(workObj.getString(KEY_STR_WORK_TITLE));
                    work.setAuthor(workObj.getString(KEY_STR_WORK_WRITER), workObj.getString(KEY_STR_WORK_PAINTER));
                    work.setScore(workObj.getString(KEY_STR_WORK_SCORE));
                    work.setDate(workObj.getString(KEY_STR_WORK_UPDATE));
                    work.setGenre(workObj.getString(KEY_STR_WORK_GENRE));
                    work.setWeekday(workObj.getString(KEY_STR_WORK_WEEK));
                    work.mVolumeCount = workObj.getInt(KEY_INT_WORK_VOLUMECOUNT);
                    if (workObj.getBoolean(KEY_BOOL_WORK_NEW))
                        work.mFlag = 1;
                    else if (workObj.getBoolean(KEY_BOOL_WORK_UPDATE))
                        work.mFlag = 2;
                    else
                        work.mFlag = 0;
                    final String complete = workObj.getString(KEY_STR_WORK_COMPLETE);
                    if (complete.equalsIgnoreCase("y"))
                        work.mFinished = true;
                    else
                        work.mFinished = false;
                    JSONObject coverObj = workObj.getJSONObject(KEY_OBJ_COVER);
                    ItemImage cover = new ItemImage();
                    cover.mUrl = coverObj.getString(KEY_STR_COVER_URL);
                    cover.mExt = coverObj.getString(KEY_STR_COVER_TYPE);
                    work.setCover(cover);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            arrayWork.add(work);
                        }
                    });
                }
                // Read after the adds were posted, so a missing totalpage returns 0 while the
                // works still reach the list.
                ret = root.getInt(KEY_INT_WORKS_TOTALPAGE);
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns 1 only on a JSONException and 0 otherwise, including for a non-success code, whose
     * code and message are still stored through setResult.
     */
    public int parseGET_BANNER(String rsp, final ArrayList<ItemWork> arrayWork, Activity activity)
    {
        try {
            // The clear is posted to the UI thread like the adds below, so it lands after adds
            // still queued from an earlier response and before this one's. The list is emptied
            // even when the header code is not 9100.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    arrayWork.clear();
                }
            });
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
                case ServiceAPI.ERR_SUCCESS:

                    JSONArray workArray = root.getJSONArray(KEY_ARRAY_WORK);
                    Log.d(TAG,workArray.toString());
                    int length = workArray.length();
                    for(int i = 0; i < length; i++)
                    {
                        JSONObject workObj = workArray.getJSONObject(i);
                        final ItemWork work = new ItemWork(workObj.getString(KEY_STR_WORK_ID),
                                workObj.getString(KEY_STR_WORK_SCFLAG));
                        // Banner works carry only id, scflag, title and cover; no other work
                        // fields are read.
                        work.setTitle(workObj.getString(KEY_STR_WORK_TITLE));
                        JSONObject coverObj = workObj.getJSONObject(KEY_OBJ_COVER);
                        ItemImage cover = new ItemImage();
                        cover.mUrl = coverObj.getString(KEY_STR_COVER_URL);
                        // Removes every "_adt" in the cover URL, wherever it appears. Example:
                        // "a_adt.jpg" becomes "a.jpg".
                        cover.mUrl = cover.mUrl.replace("_adt","");
                        cover.mExt = coverObj.getString(KEY_STR_COVER_TYPE);
                        work.setCover(cover);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                arrayWork.add(work);
                            }
                        });
                    }
                    break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     * Same flow as parseGET_BANNER, with seq and catid read for each work and the cover URL kept
     * as sent.
     */
    public int parseGET_TODAY(String rsp, final ArrayList<ItemWork> arrayWork, Activity activity)
    {
        try {
            // As with the banner, the clear is posted to the UI thread before the adds. A
            // JSONException returns 1; everything else returns 0.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    arrayWork.clear();
                }
            });
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
                case ServiceAPI.ERR_SUCCESS:

                    JSONArray workArray = root.getJSONArray(KEY_ARRAY_WORK);
                    Log.d(TAG,workArray.toString());
                    int length = workArray.length();
                    for(int i = 0; i < length; i++)
                    {
                        JSONObject workObj = workArray.getJSONObject(i);
                        final ItemWork work = new ItemWork(workObj.getString(KEY_STR_WORK_ID),
                                workObj.getString(KEY_STR_WORK_SCFLAG));
                        work.setTitle(workObj.getString(KEY_STR_WORK_TITLE));
                        // seq and catid are read only by this parser; a missing one throws and
                        // ends the loop with the earlier works already queued.
                        work.setSeq(workObj.getInt(KEY_INT_WORK_SEQ));
                        work.setCatType(workObj.getString(KEY_STR_WORK_CATTYPE));
                        JSONObject coverObj = workObj.getJSONObject(KEY_OBJ_COVER);
                        ItemImage cover = new ItemImage();
                        cover.mUrl = coverObj.getString(KEY_STR_COVER_URL);
                        cover.mExt = coverObj.getString(KEY_STR_COVER_TYPE);
                        work.setCover(cover);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                arrayWork.add(work);
                            }
                        });
                    }
                    break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }
    
    /**
     * Loads one volume's page images, ad fields and vote state, and refreshes the user's balances
     * when the reply includes them.
     */
    public boolean parseGET_VOLUME(String rsp, ItemVolume volume, ItemUser user)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                // Only the page list is cleared first; ad fields that arrive as JSON null keep
                // their previous values on the volume.
                volume.clearPage();
                String adId = root.getString(KEY_STR_VOLUME_AD_ID);
                // Each optional string is accepted only when it is not the text "null", which is
                // what getString returns for a JSON null. The key itself must still be present, or
                // getString throws.
                if (null != adId && !"null".equalsIgnoreCase(adId))
                    volume.mADID = adId;
                String adAction = root.getString(KEY_STR_VOLUME_AD_ACTION);
                if (null != adAction && !"null".equalsIgnoreCase(adAction))
                    volume.mADAction = adAction;
                String adImg = root.getString(KEY_STR_VOLUME_AD_IMG);
                if (null != adImg && !"null".equalsIgnoreCase(adImg)) {
                    // The ad image has a URL only, with a null extension.
                    final ItemImage img = new ItemImage();
                    img.mUrl = adImg;
                    img.mExt = null;
                    volume.mADImage = img;
                }
                String webAdId = root.getString(KEY_STR_VOLUME_WEB_AD_ID);
                if (null != webAdId && !"null".equalsIgnoreCase(webAdId))
                    volume.mWebADID = webAdId;
                String webAdAddress = root.getString(KEY_STR_VOLUME_WEB_AD_ADDRESS);
                if (null != webAdAddress && !"null".equalsIgnoreCase(webAdAddress))
                    volume.mWebADAddress = webAdAddress;
                // Pages are added in array order with both URL and type, unlike the other images
                // in this reply.
                JSONArray array = root.getJSONArray(KEY_ARRAY_PAGE);
                int length = array.length();
                for(int i = 0; i < length; i++) {
                    JSONObject pageObj = array.getJSONObject(i);
                    final ItemImage page = new ItemImage();
                    page.mUrl = pageObj.getString(KEY_STR_PAGE_URL);
                    page.mExt = pageObj.getString(KEY_STR_PAGE_EXT);
                    volume.addPage(page);
                }
                String hadVote = root.getString(KEY_STR_VOLUME_HADVOTE);
                // Only "y" in either case sets mIsVoted; any other value clears it.
                if ("y".equalsIgnoreCase(hadVote))
                    volume.mIsVoted = true;
                else
                    volume.mIsVoted = false;
                // Balances are first tested as strings for a JSON null and then read with getInt;
                // a null balance leaves the user's value unchanged.
                String gold = root.getString(KEY_INT_VOLUME_USER_GOLD);
                if (null != gold && !"null".equalsIgnoreCase(gold))
                    user.mGold = root.getInt(KEY_INT_VOLUME_USER_GOLD);
                String point = root.getString(KEY_INT_VOLUME_USER_POINT);
                if (null != point && !"null".equalsIgnoreCase(point))
                    user.mPoint = root.getInt(KEY_INT_VOLUME_USER_POINT);
                String level = root.getString(KEY_INT_VOLUME_USER_LEVEL);
                if (null != level && !"null".equalsIgnoreCase(level))
                    user.mLevel = root.getInt(KEY_INT_VOLUME_USER_LEVEL);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
        	// The only parse that stores a result on a JSONException: the code becomes
        	// ERR_APP_JSON and the message becomes the network error text from resources, so
        	// callers see a failure instead of an older result. This needs App.getContext() to be
        	// available.
        	setResult(ServiceAPI.ERR_APP_JSON,App.getContext().getResources().getString(R.string.msg_err_network));
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Here hadview is read with getBoolean, so the reply must carry true or false or their string
     * forms; the "n" form used in the work reply would throw and return false.
     */
    public boolean parseGET_VOLUME_HADVIEW(String rsp, ItemVolume volume)
    {
        boolean ret = false;
        try
        {
            JSONObject root = new JSONObject(rsp);
            JSONObject objHeader = root.getJSONObject(KEY_OBJ_HEADER);
            int code = objHeader.getInt(KEY_INT_HEADER_CODE);
            String message = objHeader.getString(KEY_STR_HEADER_MESSAGE);
            switch( code )
            {
            case ServiceAPI.ERR_SUCCESS:
                volume.mIsRead = root.getBoolean(KEY_BOOL_VOLUME_HADVIEW);
                ret = true;
                break;
            }
            setResult(code, message);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
}
