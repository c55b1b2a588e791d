package com.altetix.share.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class PreferenceHelper {
    public
    /*用户*/
    static boolean setUserId(Context context, int userId) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("userId", userId);
        return sharedPreferences.commit();
    }

    public static int getUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("userId", 0);
    }

    public static boolean setCityFlag(Context context, int cityId) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("cityFlag", cityId);
        return sharedPreferences.commit();
    }

    public static int getCityFlag(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cityFlag", 0);
    }

    //用户名
    public static boolean setUsername(Context context, String username) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("username", username);
        return sharedPreferences.commit();
    }

    public static String getUsername(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
    }

    //手机
    public static boolean setMobile(Context context, String mobile) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("mobile", mobile);
        return sharedPreferences.commit();
    }

    public static String getMobile(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("mobile", "");
    }

    //用户登录密码
    public static boolean setPassword(Context context, String pass) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("password", pass);
        return sharedPreferences.commit();
    }

    public static String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
    }

    /*
    * QQ
    * */
    public static boolean setQQ(Context context, String qqNum) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("qq", qqNum);
        return sharedPreferences.commit();
    }

    public static String getQQ(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("qq", "");
    }

    public static boolean setQQNickName(Context context, String qq) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("qqNickName", qq);
        return sharedPreferences.commit();
    }

    public static String getQQNickName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("qqNickName", "");
    }

    public static boolean setYestIncomeCredits(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("yestIncomeCredits", witch);
        return sharedPreferences.commit();
    }

    public static int getYestIncomeCredits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("yestIncomeCredits", 0);
    }

    public static boolean setDirectlyIncomeCredits(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("directlyIncomeCredits", witch);
        return sharedPreferences.commit();
    }

    public static int getDirectlyIncomeCredits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("directlyIncomeCredits", 0);
    }

    public static boolean setIndirectlyIncomeCredits(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("indirectlyIncomeCredits", witch);
        return sharedPreferences.commit();
    }

    public static int getIndirectlyIncomeCredits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("indirectlyIncomeCredits", 0);
    }

    public static boolean setAllIncomeCredits(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("allIncomeCredits", witch);
        return sharedPreferences.commit();
    }

    public static int getAllIncomeCredits(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("allIncomeCredits", 0);
    }

    /*以下是各种 收益数据 余额 和 其他数据*/
    //昨日收益
    public static boolean setYestIncome(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("yestIncome", witch);
        return sharedPreferences.commit();
    }

    public static int getYestIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("yestIncome", 0);
    }

    //冻结余额
    public static boolean setFreezeIncome(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("freezeIncome", witch);
        return sharedPreferences.commit();
    }

    public static int getFreezeIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("freezeIncome", 0);
    }

    //直接收益
    public static boolean setDirectlyIncome(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("directlyIncome", witch);
        return sharedPreferences.commit();
    }

    public static int getDirectlyIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("directlyIncome", 0);
    }

    //间接收益
    public static boolean setIndirectlyIncome(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("indirectlyIncome", witch);
        return sharedPreferences.commit();
    }

    public static int getIndirectlyIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("indirectlyIncome", 0);
    }

    //全部收益
    public static boolean setAllIncome(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("allIncome", witch);
        return sharedPreferences.commit();
    }

    public static int getAllIncome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("allIncome", 0);
    }

   /*余额*/
    public static boolean setBalance(Context context, float witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putFloat("balance", witch);
        return sharedPreferences.commit();
    }

    public static float getBalance(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("balance", 0);
    }

    //-------------------------------------------------------------------------------------------------
    //昨日新增粉丝
    public static boolean setYestAddedFans(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("yestAddedFans", witch);
        return sharedPreferences.commit();
    }

    public static int getYestAddedFans(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("yestAddedFans", 0);
    }

    //直接粉丝
    public static boolean setDirectlyFans(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("directlyFans", witch);
        return sharedPreferences.commit();
    }

    public static int getDirectlyFans(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("directlyFans", 0);
    }

    //全部粉丝
    public static boolean setAllFans(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("allFans", witch);
        return sharedPreferences.commit();
    }

    public static int getAllFans(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("allFans", 0);
    }

    /*---------------------------------------------------------------------------*/
    //等级
    public static boolean setLevel(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("level", witch);
        return sharedPreferences.commit();
    }

    public static int getLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("level", 0);
    }


    /*------------------------------------------------------------------------*/

    //已花费积分
    public static boolean setCreditsUsed(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("creditsUsed", witch);
        return sharedPreferences.commit();
    }

    public static int getCreditsUsed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("creditsUsed", 0);
    }

    //剩余积分
    public static boolean setCreditsRemain(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("creditsRemain", witch);
        return sharedPreferences.commit();
    }

    public static int getCreditsRemain(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("creditsRemain", 0);
    }

    //冻结积分
    public static boolean setCreditsFreeze(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("creditsFreeze", witch);
        return sharedPreferences.commit();
    }

    public static int getCreditsFreeze(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("creditsFreeze", 0);
    }

    //总获取积分
    public static boolean setCreditsTotle(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("creditsTotle", witch);
        return sharedPreferences.commit();
    }

    public static int getCreditsTotle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("creditsTotle", 0);
    }

    //用户经验
    public static boolean setExperience(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("experience", witch);
        return sharedPreferences.commit();
    }

    public static int getExperience(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("experience", 0);
    }

    //登录信息，login 和 loginOff 标志
    public static boolean setLogin(Context context, boolean witchBoolean) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putBoolean("login", witchBoolean);
        return sharedPreferences.commit();
    }

    public static boolean getLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login", false);
    }

    public static boolean setLoginOff(Context context, boolean witchBoolean) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putBoolean("loginOff", witchBoolean);
        return sharedPreferences.commit();
    }

    public static boolean getLoginOff(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("loginOff", false);
    }

    /*--------------------...........................................城市信息.............................*/
    //cityId
    public static boolean setCityId(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("cityId", witch);
        return sharedPreferences.commit();
    }

    public static int getCityID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cityId", 221);//221苏州
    }

    //cityName城市名称
    public static boolean setCityName(Context context, String witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("cityName", witch);
        return sharedPreferences.commit();
    }

    public static String getCityName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("cityName", "苏州");
    }

    //curCityName当前城市
    public static boolean setCurCityName(Context context, String witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("curCityName", witch);
        return sharedPreferences.commit();
    }

    public static String getCurCityName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("curCityName", "苏州");
    }

    //cityVersion城市数据版本
    public static boolean setCityVersion(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("cityVersion", witch);
        return sharedPreferences.commit();
    }

    public static int getCityVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("cityVersion", 0);
    }
    /*----------------------------------------------------------------------------*/

    //用户签到 lastSignNum上次签到数，lastSignDate上次签到时间
    public static boolean setLastSignNum(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("lastSignNum", witch);
        return sharedPreferences.commit();
    }

    public static int getLastSignNum(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastSignNum", 0);
    }

    public static boolean setLastSignDate(Context context, String witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("lastSignDate", witch);
        return sharedPreferences.commit();
    }

    public static String getLastSignDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastSignDate", "");
    }

    /*--------------------------------------------------------------------------*/
    //地址
    public static boolean setAddr(Context context, String witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("addr", witch);
        return sharedPreferences.commit();
    }

    public static String getAddr(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("addr", "苏州");
    }

    //纬度和经度，以 float 保存
    public static boolean setLatitude(Context context, double witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putFloat("latitude", (float) witch);
        return sharedPreferences.commit();
    }

    public static double getLatitude(Context context) {
        return (double) PreferenceManager.getDefaultSharedPreferences(context).getFloat("latitude", (float) 31.19);
    }

    public static boolean setLongitude(Context context, double witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putFloat("longitude", (float) witch);
        return sharedPreferences.commit();
    }

    public static double getLongitude(Context context) {
        return (double) PreferenceManager.getDefaultSharedPreferences(context).getFloat("longitude", (float) 120.37);
    }

    /*----------------------------------------------------------------*/
    //搜索记录
    public static boolean setHistory(Context context, Set<String> witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putStringSet("history", witch);
        return sharedPreferences.commit();
    }

    public static Set<String> getHistory(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("history", new HashSet<String>());
    }

    /*-------------------------------------------------------------------*/
    //上次更新版本号
    public static boolean setLastVersionCode(Context context, int witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putInt("lastVersionCode", witch);
        return sharedPreferences.commit();
    }

    public static int getLastVersionCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("lastVersionCode", 0);
    }

    //记录下载的downloadId
    public static boolean setDownloadId(Context context, long witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putLong("downloadId", witch);
        return sharedPreferences.commit();
    }

    public static long getDownloadId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("downloadId", 0);
    }

    //记录上次更新时间
    public static boolean setLastUpdateDate(Context context, String witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("lastUpdateDate", witch);
        return sharedPreferences.commit();
    }

    public static String getLastUpdateDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lastUpdateDate", "");
    }

    /*---------------------------------------------------------------------*/
    //年龄，默认 null
    public static boolean setAge(Context context, String witch) {
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString("age", witch);
        return sharedPreferences.commit();
    }

    public static String getAge(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("age", null);
    }

}
