package com.ralrarel.sdk.publisher;

/**
 * How the SDK hands events and responses to the app (AbstractApplication.getPublisher()).
 */
public abstract class AbstractPublisher {

    public abstract void publish(Object data);
}
