package com.tordavo.todayfocus;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: ShadowActivity.getParent() ignores the parent that LocalActivityManager gives a page;
 * fall back to the activity's own mParent.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }
}
