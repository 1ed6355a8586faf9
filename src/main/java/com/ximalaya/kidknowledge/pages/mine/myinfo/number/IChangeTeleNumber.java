package com.ximalaya.kidknowledge.pages.mine.myinfo.number;

import androidx.annotation.NonNull;

/**
 * Callbacks through which each step fragment hands what it collected to the host activity. The
 * host then swaps the next step into the shared container.
 */
public interface IChangeTeleNumber {
    /**
     * 已输入原手机号及验证码，跳转到输入新手机号
     *
     * @param oldNumber
     */
    void inputNewTeleNumebr(@NonNull String Token, @NonNull String oldCode, @NonNull String oldNumber);

    /**
     * 进入新手机验证码输入 界面
     *
     * @param oldNumber
     * @param newNumber
     */
    void inputNewVerificationCode(@NonNull String Token, @NonNull String oldNumber, @NonNull String newNumber, @NonNull String oldCode);

    /**
     * 已输入原手机号，跳转到输入验证码界面
     *
     * @param oldNumber
     */
    void inputOldVerificationCode(@NonNull String oldNumber);

    /**
     * 从显示手机号界面  进入验证旧手机号界面
     */
    void inputOldTeleNumebr(@NonNull String oldNumber);

    /**
     * 修改成功 跳转到 首页
     */
    void modifySuccess();

}
