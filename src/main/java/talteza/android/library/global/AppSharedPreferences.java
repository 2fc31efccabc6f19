package talteza.android.library.global;

import android.content.Context;
import android.content.SharedPreferences;

import talteza.android.library.base.BasicApplication;

/**
 * <p>文件名称：AppSharedPreferences.java</p>
 * <p>文件描述：全局SharedPreferences配置管理</p>
 */
public class AppSharedPreferences {

    /**
     * 应用程序SharePreferences实例
     */
    private static AppSharedPreferences mAppSharedPreferences;

    /**
     * 应用程序SharePreferences对象
     */
    private SharedPreferences sp = BasicApplication.getInstance().getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);

    public static AppSharedPreferences getInstance() {
        if (null == mAppSharedPreferences) {
            // sp is fetched through BasicApplication.getInstance() when this singleton is first
            // built, and that one SharedPreferences is reused afterwards.
            mAppSharedPreferences = new AppSharedPreferences();
        }
        return mAppSharedPreferences;
    }

    /**
     * 获得当前SharedPreferences对象
     *
     * @return 当前SharedPreferences对象
     */
    public static SharedPreferences getSharedPreferencesObj() {
        return getInstance().sp;
    }

    /**
     * 根据配置文件中的是否首次启动的标识，判断是否首次启动
     *
     * @return true_是，false_否
     */
    public boolean isFirstStart() {
        // A missing key reads as true, so a fresh install counts as a first start until
        // "isFirstStart" is set false through setFlag.
        return sp.getBoolean("isFirstStart", true);
    }

    /**
     * <p>
     * 作用描述：初始化首次启动标识
     * </p>
     */
    public void initFirstStart() {
        // Writing true gives the same result as a missing key.
        sp.edit().putBoolean("isFirstStart", true).commit();
    }

    /**
     * <p>
     * 作用描述：设置Flag到配置文件中
     * </p>
     *
     * @param key  Key
     * @param flag 标识,true_是，false_否
     */
    public void setFlag(String key, boolean flag) {
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        sp.edit().putBoolean(key, flag).commit();
    }

    /**
     * <p>
     * 作用描述：判断是否是一个true类型的flag
     * </p>
     *
     * @param key Key
     * @return true_是，false_否
     */
    public boolean isFlagTrue(String key) {
        // A missing key reads as false, unlike isFirstStart's default.
        return sp.getBoolean(key, false);
    }

    /**
     * <p>
     * 设置一个键值对到配置文件中
     *
     * @param key   配置文件中的Key
     * @param value 值
     */
    public void setValue(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    /**
     * <p>
     * 从配置文件中提取对应key的值
     *
     * @param key 配置文件中的Key
     */
    public String getValue(String key) {
        // Returns null when the key was never set.
        return sp.getString(key, null);
    }

    /**
     * <p>
     * 清除全部配置文件
     */
    public void clear() {
        // This also removes "isFirstStart", so isFirstStart() returns true again.
        sp.edit().clear().commit();
    }
}
