package com.zendalix.ac.event;

/**
 * @Describe : 延迟启动 通知定时器
 */
public class DelayNotifySetupTimer {
}
