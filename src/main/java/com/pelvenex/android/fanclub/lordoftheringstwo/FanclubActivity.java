package com.pelvenex.android.fanclub.lordoftheringstwo;

import android.app.Activity;

public class FanclubActivity extends Activity {
}
