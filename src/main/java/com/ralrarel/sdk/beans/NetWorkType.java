/*
 * Lists the three network states: none, Wi-Fi and mobile data.
 */
package com.ralrarel.sdk.beans;

public enum NetWorkType {

    NONE,
    WIFI,
    MOBILE

}
