/*
 * Inherits all behaviour from FanclubHomeActivity, unchanged, inside this app's package.
 */
package com.pelvenex.android.fanclub.lordoftheringstwo;

import com.pelvenex.android.fanclub.FanclubHomeActivity;

public class FanclubActivity extends FanclubHomeActivity {
}
