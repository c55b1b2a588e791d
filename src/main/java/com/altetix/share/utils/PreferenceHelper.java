/*
 * Keeps the signed-in user's profile, earnings, fan counts, credits, login flags, city and
 * location choices, search history and update bookkeeping as separate entries in the app's default
 * SharedPreferences file. Each value has a static setter and getter that share one string key. The
 * setter opens an editor, puts one value and commits it. The getter reads that key back with a
 * fixed default. The class holds no state of its own, so every caller sees the same file, and the
 * only order needed is that a key must be written before a getter returns anything but its
 * default.
 */
package com.altetix.share.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * There are no fields and no instance is needed. Any Context works, because
 * getDefaultSharedPreferences resolves the same per-package file whichever activity, service or
 * application context is passed.
 */
public class PreferenceHelper {
    /*用户*/
    public static boolean setUserId(Context context, int userId) {
        // Each call fetches the preferences object again. Android caches it per file, so only the
        // first access in a process pays for loading the file from disk.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("userId", userId);
        // commit() writes to disk on the calling thread and returns false if the write fails.
        // Every setter here passes that result back to its caller.
        return editor.commit();
    }

    public static int getUserId(Context context) {
        // A missing key and a stored 0 both come back as 0, so a caller cannot tell "never set"
        // from an explicit zero. Reading a key that was written with a different type throws
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("userId", 0);
    }

    /**
     * cityFlag is stored under its own key, apart from cityId; nothing here keeps the two in step.
     */
    public static boolean setCityFlag(Context context, int cityFlag) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("cityFlag", cityFlag);
        return editor.commit();
    }

    public static int getCityFlag(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cityFlag", 0);
    }

    //用户名
    public static boolean setUsername(Context context, String username) {
        // Each setter commits one key on its own. Saving a whole profile (id, name, mobile,
        // password) therefore takes several disk writes, and a failure partway leaves some keys
        // updated and others not.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Passing null to putString removes the key. After that, getUsername returns its ""
        // default rather than null.
        editor.putString("username", username);
        return editor.commit();
    }

    public static String getUsername(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
    }

    //手机
    public static boolean setMobile(Context context, String mobile) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("mobile", mobile);
        return editor.commit();
    }

    public static String getMobile(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mobile", "");
    }

    //用户登录密码
    public static boolean setPassword(Context context, String pass) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("password", pass);
        return editor.commit();
    }

    public static String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
    }

    /*
    * QQ
    * */
    public static boolean setQQ(Context context, String qqNum) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("qq", qqNum);
        return editor.commit();
    }

    /**
     * QQ is kept as a String, so leading zeros or non-digit text survive as given; "" means
     * nothing is stored.
     */
    public static String getQQ(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("qq", "");
    }

    public static boolean setQQNickName(Context context, String qqNickName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("qqNickName", qqNickName);
        return editor.commit();
    }

    public static String getQQNickName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("qqNickName", "");
    }

    /**
     * These credit counters are plain ints written one at a time. Any total among them, such as
     * all versus directly plus indirectly, is whatever the caller stored; nothing is computed
     * here.
     */
    public static boolean setYestIncomeCredits(Context context, int yestIncomeCredits) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("yestIncomeCredits", yestIncomeCredits);
        return editor.commit();
    }

    public static int getYestIncomeCredits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("yestIncomeCredits", 0);
    }

    public static boolean setDirectlyIncomeCredits(Context context, int directlyIncomeCredits) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("directlyIncomeCredits", directlyIncomeCredits);
        return editor.commit();
    }

    public static int getDirectlyIncomeCredits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("directlyIncomeCredits", 0);
    }

    public static boolean setIndirectlyIncomeCredits(Context context, int indirectlyIncomeCredits) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("indirectlyIncomeCredits", indirectlyIncomeCredits);
        return editor.commit();
    }

    public static int getIndirectlyIncomeCredits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("indirectlyIncomeCredits", 0);
    }

    public static boolean setAllIncomeCredits(Context context, int allIncomeCredits) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("allIncomeCredits", allIncomeCredits);
        return editor.commit();
    }

    public static int getAllIncomeCredits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("allIncomeCredits", 0);
    }

    /*以下是各种 收益数据 余额 和 其他数据*/
    //昨日收益
    public static boolean setYestIncome(Context context, int yestIncome) {
        // Income figures are ints, so no fractional part survives storage. Only balance keeps
        // fractions.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("yestIncome", yestIncome);
        return editor.commit();
    }

    public static int getYestIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("yestIncome", 0);
    }

    //冻结余额
    public static boolean setFreezeIncome(Context context, int freezeIncome) {
        // Frozen income is stored independently of balance and allIncome; setting it does not
        // adjust either.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("freezeIncome", freezeIncome);
        return editor.commit();
    }

    public static int getFreezeIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("freezeIncome", 0);
    }

    //直接收益
    public static boolean setDirectlyIncome(Context context, int directlyIncome) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("directlyIncome", directlyIncome);
        return editor.commit();
    }

    public static int getDirectlyIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("directlyIncome", 0);
    }

    //间接收益
    public static boolean setIndirectlyIncome(Context context, int indirectlyIncome) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("indirectlyIncome", indirectlyIncome);
        return editor.commit();
    }

    public static int getIndirectlyIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("indirectlyIncome", 0);
    }

    //全部收益
    public static boolean setAllIncome(Context context, int allIncome) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("allIncome", allIncome);
        return editor.commit();
    }

    public static int getAllIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("allIncome", 0);
    }

   /*余额*/
    public static boolean setBalance(Context context, float balance) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Balance is the only money value kept as a float. A float holds integers exactly only up
        // to 16,777,216 and most decimal fractions only approximately. For example, 0.1f widened
        // to double reads 0.10000000149011612.
        editor.putFloat("balance", balance);
        return editor.commit();
    }

    public static float getBalance(Context context) {
        // The literal 0 is an int widened to 0.0f, so an unset balance reads 0.0.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("balance", 0);
    }

    //-------------------------------------------------------------------------------------------------
    //昨日新增粉丝
    public static boolean setYestAddedFans(Context context, int yestAddedFans) {
        // The three fan counts are independent keys, so allFans is not derived from yestAddedFans
        // or directlyFans.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("yestAddedFans", yestAddedFans);
        return editor.commit();
    }

    public static int getYestAddedFans(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("yestAddedFans", 0);
    }

    //直接粉丝
    public static boolean setDirectlyFans(Context context, int directlyFans) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("directlyFans", directlyFans);
        return editor.commit();
    }

    public static int getDirectlyFans(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("directlyFans", 0);
    }

    //全部粉丝
    public static boolean setAllFans(Context context, int allFans) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("allFans", allFans);
        return editor.commit();
    }

    public static int getAllFans(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("allFans", 0);
    }

    /*---------------------------------------------------------------------------*/
    //等级
    public static boolean setLevel(Context context, int level) {
        // Level reads 0 until a value is first stored. A stored 0 looks the same as an unset one.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("level", level);
        return editor.commit();
    }

    public static int getLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("level", 0);
    }


    /*------------------------------------------------------------------------*/

    //已花费积分
    public static boolean setCreditsUsed(Context context, int creditsUsed) {
        // The four credit keys (used, remain, freeze, totle) are written separately. A relation
        // such as total = used + remain + freeze holds only if callers pass consistent values to
        // all four setters.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("creditsUsed", creditsUsed);
        return editor.commit();
    }

    public static int getCreditsUsed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("creditsUsed", 0);
    }

    //剩余积分
    public static boolean setCreditsRemain(Context context, int creditsRemain) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("creditsRemain", creditsRemain);
        return editor.commit();
    }

    public static int getCreditsRemain(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("creditsRemain", 0);
    }

    //冻结积分
    public static boolean setCreditsFreeze(Context context, int creditsFreeze) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("creditsFreeze", creditsFreeze);
        return editor.commit();
    }

    public static int getCreditsFreeze(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("creditsFreeze", 0);
    }

    //总获取积分
    public static boolean setCreditsTotle(Context context, int creditsTotle) {
        // The key keeps the spelling "creditsTotle". Changing it in one method, or in both, would
        // leave previously stored totals unreadable, and the getter would return 0.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("creditsTotle", creditsTotle);
        return editor.commit();
    }

    public static int getCreditsTotle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("creditsTotle", 0);
    }

    //用户经验
    public static boolean setExperience(Context context, int experience) {
        // Experience is a plain int with no link to level here. Stepping the level up is left to
        // callers.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("experience", experience);
        return editor.commit();
    }

    public static int getExperience(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("experience", 0);
    }

    //登录信息，login 和 loginOff 标志
    public static boolean setLogin(Context context, boolean login) {
        // login and loginOff are two independent booleans, both false by default. Setting one
        // never clears the other, so both can be true at once, and a fresh install reads as
        // neither.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("login", login);
        return editor.commit();
    }

    public static boolean getLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login", false);
    }

    /**
     * Like setLogin, this commits only its own key, so updating both flags takes two separate
     * commits.
     */
    public static boolean setLoginOff(Context context, boolean loginOff) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("loginOff", loginOff);
        return editor.commit();
    }

    public static boolean getLoginOff(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("loginOff", false);
    }

    /*--------------------...........................................城市信息.............................*/
    //cityId
    public static boolean setCityId(Context context, int cityId) {
        // The setter is spelled setCityId and the getter getCityID, but both use the key "cityId".
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("cityId", cityId);
        return editor.commit();
    }

    public static int getCityID(Context context) {
        // An unset city and a stored 221 read the same. This int default pairs with the city name
        // string defaults below, so changing the default city means changing all of them together.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cityId", 221);//221苏州
    }

    //cityName城市名称
    public static boolean setCityName(Context context, String cityName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("cityName", cityName);
        return editor.commit();
    }

    public static String getCityName(Context context) {
        // cityName and curCityName are separate keys with the same default. They compare equal
        // until either is written, and writing one never changes the other.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("cityName", "苏州");
    }

    //curCityName当前城市
    public static boolean setCurCityName(Context context, String curCityName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("curCityName", curCityName);
        return editor.commit();
    }

    public static String getCurCityName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("curCityName", "苏州");
    }

    //cityVersion城市数据版本
    public static boolean setCityVersion(Context context, int cityVersion) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("cityVersion", cityVersion);
        return editor.commit();
    }

    public static int getCityVersion(Context context) {
        // cityVersion reads 0 until a version is stored. Any positive version compared against it
        // is therefore larger.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cityVersion", 0);
    }
    /*----------------------------------------------------------------------------*/

    //用户签到 lastSignNum上次签到数，lastSignDate上次签到时间
    public static boolean setLastSignNum(Context context, int lastSignNum) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("lastSignNum", lastSignNum);
        return editor.commit();
    }

    /**
     * lastSignNum and lastSignDate are written by separate commits. A crash between the two
     * setters can leave a count that does not match the date.
     */
    public static int getLastSignNum(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastSignNum", 0);
    }

    /**
     * The date is an opaque string whose format is chosen by the caller. Any comparison of dates
     * depends on every writer using the same format.
     */
    public static boolean setLastSignDate(Context context, String lastSignDate) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("lastSignDate", lastSignDate);
        return editor.commit();
    }

    public static String getLastSignDate(Context context) {
        // "" means no sign-in has been stored. A caller parsing the date must handle that case
        // first.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastSignDate", "");
    }

    /*--------------------------------------------------------------------------*/
    //地址
    public static boolean setAddr(Context context, String addr) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("addr", addr);
        return editor.commit();
    }

    public static String getAddr(Context context) {
        // addr falls back to the same text as the city name defaults. An unset address and one
        // equal to that text cannot be told apart.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("addr", "苏州");
    }

    //纬度和经度，以 float 保存
    public static boolean setLatitude(Context context, double latitude) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // SharedPreferences has no double type, so the value is narrowed to float. A float has a
        // 24-bit mantissa, so near 31 its values are spaced 2^-19 apart (about 1.9e-6), and a
        // latitude keeps roughly six decimal places.
        editor.putFloat("latitude", (float) latitude);
        return editor.commit();
    }

    public static double getLatitude(Context context) {
        // The default is a float too, so even an unset latitude widens to a double close to, but
        // not exactly, 31.19.
        return (double) PreferenceManager.getDefaultSharedPreferences(context).getFloat("latitude", (float) 31.19);
    }

    public static boolean setLongitude(Context context, double longitude) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Near 120 the float spacing is 2^-17 (about 7.6e-6), so a longitude loses a little more
        // precision than a latitude.
        editor.putFloat("longitude", (float) longitude);
        return editor.commit();
    }

    public static double getLongitude(Context context) {
        return (double) PreferenceManager.getDefaultSharedPreferences(context).getFloat("longitude", (float) 120.37);
    }

    /*----------------------------------------------------------------*/
    //搜索记录
    public static boolean setHistory(Context context, Set<String> history) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A Set keeps no order and no duplicates. The order in which searches were entered is
        // lost, and repeating a search adds nothing.
        editor.putStringSet("history", history);
        return editor.commit();
    }

    public static Set<String> getHistory(Context context) {
        // The set returned for a stored key must not be modified. To add an entry, copy it into a
        // new HashSet, change the copy and pass that to setHistory. When nothing is stored, each
        // call returns a new empty HashSet.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("history", new HashSet<String>());
    }

    /*-------------------------------------------------------------------*/
    //上次更新版本号
    public static boolean setLastVersionCode(Context context, int lastVersionCode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // lastVersionCode reads 0 until a value is stored, which is below any positive version
        // code. A first comparison therefore treats the installed build as newer.
        editor.putInt("lastVersionCode", lastVersionCode);
        return editor.commit();
    }

    public static int getLastVersionCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastVersionCode", 0);
    }

    //记录下载的downloadId
    public static boolean setDownloadId(Context context, long downloadId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // downloadId is the only key stored with putLong. getDownloadId reads it with getLong;
        // reading it as an int would throw.
        editor.putLong("downloadId", downloadId);
        return editor.commit();
    }

    public static long getDownloadId(Context context) {
        // 0 is returned when nothing is recorded, so a stored 0 cannot be told apart from none.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("downloadId", 0);
    }

    //记录上次更新时间
    public static boolean setLastUpdateDate(Context context, String lastUpdateDate) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Like lastSignDate, this is an opaque string whose format is chosen by the caller. ""
        // means no update time is stored.
        editor.putString("lastUpdateDate", lastUpdateDate);
        return editor.commit();
    }

    public static String getLastUpdateDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastUpdateDate", "");
    }

    /*---------------------------------------------------------------------*/
    //年龄，默认 null
    public static boolean setAge(Context context, String age) {
        // setAge(null) removes the key, so a later getAge returns null again.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("age", age);
        return editor.commit();
    }

    public static String getAge(Context context) {
        // Unlike the other string getters, this returns null when nothing is stored. Callers must
        // check for null before using the value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("age", null);
    }

}
