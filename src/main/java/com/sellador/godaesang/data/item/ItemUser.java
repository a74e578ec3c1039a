/*
 * Keeps the signed-in user's profile in one shared, lazily created instance, partly backed by a
 * private SharedPreferences file. The constructor loads the sign-in fields, push flag and
 * indicator flag from that file. Birthday, sex, gold, point, level and region start from defaults
 * in each process, and callers fill them through the setters. Sign-in takes two steps: callers set
 * mShare, mUID and mUName, then signin checks them, stamps today's date and writes them out.
 * isSignin rereads the file to decide whether a session exists, and signout blanks memory and file
 * together.
 */
package com.sellador.godaesang.data.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.sellador.godaesang.App;
import com.sellador.godaesang.AppLog;
import com.sellador.godaesang.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ItemUser {
    private static final String TAG = ItemUser.class.getSimpleName();

    private static ItemUser mInstance = null;

    /**
     * Names of the preferences file and its keys; renaming any of them leaves values already
     * stored on a device unread.
     */
    private final String PREF_FILE = "_dkdlxpadbwj";
    private final String KEY_STR_SHARE = "_tnpdj";
    private final String KEY_STR_UID = "_dbdkdlel";
    private final String KEY_STR_UNAME = "_dbspdla";
    private final String KEY_STR_UDATE = "_dbepdlxm";
    private final String KEY_BOOL_PUSH = "_vntnl";
    private final String KEY_BOOL_INDICATOR = "_dlselxpdlxj";

    private final String STR_EMPTY = "";

    public final static int SEX_MALE = 0;
    public final static int SEX_FEMALE = 1;
    /**
     * Indexed by SEX_MALE and SEX_FEMALE, so getSex depends on this order.
     */
    private final String[] STR_GENDER = { "m" , "f" };
    /**
     * Accepted share-media keys. Both getRid methods compare mShare against fixed positions in
     * this array, so the order ties each key to its string and icon resources.
     */
    private final String[] STR_PLATFORM = { "weixin", "qq", "tencent", "renren", "sina" };

    /**
     * Parallel lists: entry i of mRegionCodes belongs with entry i of mRegionNames, and addRegion
     * and clearRegion change both together.
     */
    private ArrayList<String> mRegionNames;
    private ArrayList<String> mRegionCodes;
    /**
     * Currently selected region code; it stays null until a region is added, and then the first
     * added code becomes the default selection.
     */
    private String mRegionCode;
    public String mShare;
    public String mUID;
    public String mUName;
    public String mUDate;
    public boolean mPushAlarm;

    public boolean mIsFullJoin;
    public int mYYYY;
    public int mMM;
    public int mDD;
    public int mSex;
    public int mGold;
    public int mPoint;
    public int mLevel;
    public int mCountNotice;

    public String mVersionName;
    public String mVersionServer;
    public boolean mIndicator;		// 인디케이터 on-off

    /**
     * Maps levels 1 to 7 to their icons. Any other level, including 0, falls back to the level 1
     * icon.
     */
    static public int getUserIcon(int level) {
        int _ret = R.drawable.ic_level_1;

        switch (level) {
            case 1: _ret = R.drawable.ic_level_1; break;
            case 2: _ret = R.drawable.ic_level_2; break;
            case 3: _ret = R.drawable.ic_level_3; break;
            case 4: _ret = R.drawable.ic_level_4; break;
            case 5: _ret = R.drawable.ic_level_5; break;
            case 6: _ret = R.drawable.ic_level_6; break;
            case 7: _ret = R.drawable.ic_level_7; break;
        }

        return _ret;
    }

    public static ItemUser getInstance() {
        if (mInstance == null) mInstance = new ItemUser();
        return  mInstance;
    }

    /**
     * App.getContext() must already be usable, because the sign-in, push and indicator values are
     * read from SharedPreferences here.
     */
    private ItemUser() {
        mRegionNames = new ArrayList<String>();
        mRegionCodes = new ArrayList<String>();
        mRegionCode = null;

        mShare = readShare();
        mUID = readUID();
        mUName = readUName();
        mUDate = readUDate();
        mPushAlarm = readPushStatus();

        mIsFullJoin = false;

        mYYYY = 2000;
        mMM   = 1;
        mDD   = 1;
        mSex  = SEX_MALE;
        mGold = 0;
        mPoint = 0;
        mLevel = 1;

        mCountNotice = 0;

        // If the package lookup throws, the stack trace is printed and mVersionName stays null.
        try {
            Context _context = App.getContext();
            PackageInfo _pi = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            mVersionName = _pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVersionServer = null;

        mIndicator = readIndicator();
    }

    /**
     * Checks share, UID and name in that order, rereading each one from the file and overwriting
     * the in-memory field. An in-memory value that has not been saved yet is therefore replaced by
     * the stored one. The check stops at the first empty value and logs which one failed.
     */
    public boolean isSignin() {
        boolean _ret = false;
        mShare = readShare();
        if (mShare != null && !mShare.isEmpty()) {
            mUID = readUID();
            if (mUID != null && !mUID.isEmpty()) {
                mUName = readUName();
                if (mUName != null && !mUName.isEmpty()) {
                    _ret = true;
                } else
                    AppLog.w(TAG, "isSignin() fail uname");
            } else
                AppLog.w(TAG, "isSignin() fail uid");
        } else
            AppLog.w(TAG, "isSignin() fail share media");

        return _ret;
    }

    /**
     * Checks the in-memory fields, not the stored ones, so setShareMedia, mUID and mUName must be
     * set first. If a check fails, nothing is written.
     */
    public boolean signin() {
        AppLog.i(TAG, "signin()");
        boolean _ret = true;

        if (mShare == null || mShare.isEmpty()) {
            AppLog.w(TAG, "- fail mShare: " + mShare);
            _ret = false;
        } else if (mUID == null || mUID.isEmpty()) {
            AppLog.w(TAG, "- fail mUID: " + mUID);
            _ret = false;
        } else if (mUName == null || mUName.isEmpty()) {
            AppLog.w(TAG, "- fail mUName: " + mUName);
            _ret = false;
        } else {
            // success
            Calendar _calendar = Calendar.getInstance();
            int _year = _calendar.get(Calendar.YEAR);
            // Calendar months count from 0, hence the +1.
            int _month = _calendar.get(Calendar.MONTH) + 1;
            int _day = _calendar.get(Calendar.DAY_OF_MONTH);
            // Built without zero padding, so a single-digit month or day stays one digit, unlike
            // the format getBirthday produces.
            mUDate = ""+_year;
            mUDate += "-" + _month;
            mUDate += "-" + _day;

            SharedPreferences _pref = App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor _editor = _pref.edit();
            _editor.putString(KEY_STR_SHARE, mShare);
            _editor.putString(KEY_STR_UID, mUID);
            _editor.putString(KEY_STR_UNAME, mUName);
            _editor.putString(KEY_STR_UDATE, mUDate);
            _editor.putBoolean(KEY_BOOL_PUSH, mPushAlarm);
            // commit writes synchronously before returning, so a later isSignin reads the new
            // values.
            _editor.commit();
        }

        return _ret;
    }

    /**
     * Clears memory and the file together. Afterwards isSignin returns false, because the stored
     * share value is now empty.
     */
    public void signout() {
        mShare = STR_EMPTY;
        mUID = STR_EMPTY;
        mUName = STR_EMPTY;
        mUDate = STR_EMPTY;
        mPushAlarm = false;

        mYYYY = 2000;
        mMM   = 1;
        mDD   = 1;
        mSex  = SEX_MALE;
        mGold = 0;
        mPoint = 0;
        mLevel = 0;

        SharedPreferences _pref = App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _pref.edit();
        _editor.putString(KEY_STR_SHARE, STR_EMPTY);
        _editor.putString(KEY_STR_UID, STR_EMPTY);
        _editor.putString(KEY_STR_UNAME, STR_EMPTY);
        _editor.putString(KEY_STR_UDATE, STR_EMPTY);
        _editor.putBoolean(KEY_BOOL_PUSH, mPushAlarm);
        _editor.commit();
    }

    /**
     * Null or empty input is rejected with a warning, and the previous value is kept.
     */
    public void setShareMedia(String share) {
        if (share == null || share.isEmpty()) {
            AppLog.w(TAG, "setShareMedia() fail");
        } else {
            mShare = share;
        }
    }

    /**
     * Returns R.string.empty when mShare is empty or matches none of the platform keys.
     */
    public int getRidShareMediaName() {
        int _ret = R.string.empty;
        if (mShare != null && !mShare.isEmpty()) {
            if (mShare.equals(STR_PLATFORM[0])) {
                _ret = R.string.sns_weixin_key;             // 위챗
            } else if (mShare.equals(STR_PLATFORM[1])) {
                _ret = R.string.sns_qq_key;                 // QQ
            } else if (mShare.equals(STR_PLATFORM[2])) {
                _ret = R.string.sns_tencent_key;            // 텐센트 웨이보
            } else if (mShare.equals(STR_PLATFORM[3])) {
                _ret = R.string.sns_renren_key;             // 런런(인민망)
            } else if (mShare.equals(STR_PLATFORM[4])) {
                _ret = R.string.sns_sina_key;               // 시나웨이보
            }
        }

        return _ret;
    }

    /**
     * Uses the same matching as getRidShareMediaName, falling back to ic_sns_null.
     */
    public int getRidShareMediaIcon() {
        int _ret = R.drawable.ic_sns_null;
        if (mShare != null && !mShare.isEmpty()) {
            if (mShare.equals(STR_PLATFORM[0])) {
                _ret = R.drawable.ic_sns_weixin;            // 위챗
            } else if (mShare.equals(STR_PLATFORM[1])) {
                _ret = R.drawable.ic_sns_qq;                // QQ
            } else if (mShare.equals(STR_PLATFORM[2])) {
                _ret = R.drawable.ic_sns_tencent;           // 텐센트 웨이보
            } else if (mShare.equals(STR_PLATFORM[3])) {
                _ret = R.drawable.ic_sns_renren;            // 런런(인민망)
            } else if (mShare.equals(STR_PLATFORM[4])) {
                _ret = R.drawable.ic_sns_sina;              // 시나웨이보
            }
        }

        return _ret;
    }

    public void setBirthday(int yyyy, int mm, int dd) {
        mYYYY = yyyy;
        mMM   = mm;
        mDD   = dd;
    }

    /**
     * Parses the first three dash-separated parts as year, month and day. Fewer than three parts
     * throws ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, and
     * null input throws NullPointerException.
     */
    public void setBirthday(String birthday) {
        String[] _split = birthday.split("-");
        mYYYY = Integer.parseInt(_split[0]);
        mMM   = Integer.parseInt(_split[1]);
        mDD   = Integer.parseInt(_split[2]);
    }

    @SuppressLint("DefaultLocale")
    public String getBirthday() {
        String _yyyy  = String.format("%04d", mYYYY);
        String _mm    = String.format("%02d", mMM);
        String _dd    = String.format("%02d", mDD);
        return _yyyy + "-" + _mm + "-" + _dd;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    /**
     * Only an exact "m" maps to male; any other string, including "M" or an empty one, maps to
     * female, and null throws.
     */
    public void setSex(String sex) {
        if (sex.equals("m")) {
            mSex = SEX_MALE;
        } else {
            mSex = SEX_FEMALE;
        }
    }

    public void clearRegion() {
        mRegionCodes.clear();
        mRegionNames.clear();
    }

    /**
     * The first region added while no selection exists becomes the selection.
     */
    public void addRegion(String code, String name) {
        mRegionCodes.add(code);
        mRegionNames.add(name);

        if (mRegionCode == null) {
            mRegionCode = code;
        }
    }

    /**
     * An index outside the list is ignored and the current selection stays as it is.
     */
    public void setRegion(int idx)
    {
        if (idx >= 0 && idx < mRegionCodes.size()){
            mRegionCode = mRegionCodes.get(idx);
        }
    }

    /**
     * Looks the region up by name. If no name matches, the selection ends on the first code; if
     * the list is empty, the selection is left unchanged. A null name throws once the list has
     * entries.
     */
    public void setRegion(String code, String name)
    {
        int _size = mRegionNames.size();
        for (int i = 0; i < _size; i++) {
            mRegionCode = mRegionCodes.get(0);
            if (name.equals(mRegionNames.get(i))) {
                mRegionCode = mRegionCodes.get(i);
                break;
            }
        }
    }

    public String getRegionCode()
    {
        return mRegionCode;
    }

    public ArrayList<String> getRegionNames()
    {
        return mRegionNames;
    }

    /**
     * Returns the name paired with the selected code. It returns the first name when the code is
     * null or not found, and null when the list is empty.
     */
    public String getRegionName()
    {
        String _ret = null;
        int _size = mRegionCodes.size();
        for (int i = 0; i < _size; i++) {
            _ret = mRegionNames.get(0);
            if (mRegionCode == null) break;
            if (mRegionCode.equals(mRegionCodes.get(i))) {
                _ret = mRegionNames.get(i);
                break;
            }
        }

        return _ret;
    }

    /**
     * Returns the position of the selected code, or 0 when the code is null, not found or the list
     * is empty.
     */
    public int getRegionIdx()
    {
        int _ret = 0;
        int _size = mRegionCodes.size();
        for (int i = 0; i < _size; i++) {
            _ret = 0;
            if (mRegionCode == null) break;
            if (mRegionCode.equals(mRegionCodes.get(i))) {
                _ret = i;
                break;
            }
        }

        return _ret;
    }

    /**
     * Returns "m" or "f"; mSex must be 0 or 1 to index STR_GENDER.
     */
    public String getSex() {
        return STR_GENDER[mSex];
    }

    /**
     * Writes the flag to the file before updating memory, so the setting survives a restart.
     */
    public void setPushAlarm(boolean on)
    {
        SharedPreferences _pref = App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _pref.edit();
        _editor.putBoolean(KEY_BOOL_PUSH, on);
        _editor.commit();
        mPushAlarm = on;
    }

    public boolean getPushAlarm()
    {
        return mPushAlarm;
    }

    /** 인디케이터 오프 */
    public void offIndicater()
    {
        mIndicator = false;
        SharedPreferences _pref = App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _pref.edit();
        _editor.putBoolean(KEY_BOOL_INDICATOR, mIndicator);
        _editor.commit();
    }

    /**
     * These reads return the empty string for a key never written, and the sign-in checks treat
     * that the same as a missing value.
     */
    private String readShare() {
        return App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(KEY_STR_SHARE, STR_EMPTY);
    }

    private String readUID() {
        return App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(KEY_STR_UID, STR_EMPTY);
    }

    private String readUName() {
        return App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(KEY_STR_UNAME, STR_EMPTY);
    }

    private String readUDate() {
        return App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(KEY_STR_UDATE, STR_EMPTY);
    }

    private boolean readPushStatus() {
        return App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(KEY_BOOL_PUSH, false);
    }

    /**
     * 인디케이터 리딩
     */
    private boolean readIndicator() {
        // Defaults to true, so the indicator shows until offIndicater has run once.
        return App.getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(KEY_BOOL_INDICATOR, true);
    }
}
