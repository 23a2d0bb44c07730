/*
 * Empty marker event with no data; its type alone is the message.
 */
package com.zendalix.ac.event;

public class AlarmNotifyDismissEvent {
}
