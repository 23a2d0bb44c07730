package com.zendalix.ac.event;

/**
 * @Describe : 返回登录界面事件
 */
public class BackToLoginPageEvent {
}
