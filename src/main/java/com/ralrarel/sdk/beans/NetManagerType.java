package com.ralrarel.sdk.beans;

/**
 * Which net manager an app drives: SingleNetManager (one account) or MultiNetManager.
 */
public enum NetManagerType {

    Single,
    Multi

}
