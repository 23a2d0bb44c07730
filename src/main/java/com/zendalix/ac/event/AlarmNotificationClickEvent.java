package com.zendalix.ac.event;

/**
 * @Describe : 点击通知
 */
public class AlarmNotificationClickEvent {
}
