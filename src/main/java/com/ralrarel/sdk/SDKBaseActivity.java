/*
 * Keeps AbstractApplication's activity stacks in step with the lifecycle: an activity is pushed on
 * create and popped on destroy, and pushed as foreground on start and popped on stop. Each pop
 * runs before the super call and each push runs after it.
 */
package com.ralrarel.sdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: keeps AbstractApplication's stacks of open and of foreground
 * activities.
 */
public class SDKBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbstractApplication.getContext().pushActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AbstractApplication.getContext().pushForegroundActivity(this);
    }

    @Override
    protected void onStop() {
        AbstractApplication.getContext().popForegroundActivity(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AbstractApplication.getContext().popActivity(this);
        super.onDestroy();
    }
}
