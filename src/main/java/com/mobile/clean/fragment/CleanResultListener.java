package com.mobile.clean.fragment;

/**
 *  垃圾扫描清理回调
 */
public interface CleanResultListener  {
    /**
     * 如果扫描到文件，开始清理的回调
     */
    void onCleanStarted();

    /**
     * 没有需要清理的内容时的回调方法
     */
    void onNothingToClean();
}
