/*
 * An activity that adds nothing to BaseActivity.
 */
package io.cyrerex.activity;

import io.cyrerex.library.activity.BaseActivity;

public class LocationActivity extends BaseActivity {

}
