/*
 * Static fields of the generated R resource classes let their constants be reached as
 * S.string.name.
 */
package com.pelvenex.android;

import com.pelvenex.android.fanclub.lordoftheringstwo.R;

public class S {
	

	public static R.string string;
	public static R.id id;
	public static R.color color;
	public static R.layout layout;
	public static R.attr attr;
	public static R.drawable drawable;
}
