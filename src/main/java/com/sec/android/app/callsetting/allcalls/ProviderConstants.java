/*
 * Defines content URIs for the reject_msg, reject_num and prefix_num tables under one authority,
 * and inherits the row-id column name from BaseColumns.
 */
package com.sec.android.app.callsetting.allcalls;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ProviderConstants extends BaseColumns {

	public static final Uri REJECTMSG_CONTENT_URI = Uri.parse("content://" + "com.sec.android.app.callsetting.allcalls" + "/" + "reject_msg");
	public static final Uri AUTOREJECT_CONTENT_URI = Uri.parse("content://" + "com.sec.android.app.callsetting.allcalls" + "/" + "reject_num");
	/**
	 * Prefix rows are addressed by appending their id here, and the insert result's second path
	 * segment is parsed back as that id.
	 */
	public static final Uri PREFIX_CONTENT_URI = Uri.parse("content://" + "com.sec.android.app.callsetting.allcalls" + "/" + "prefix_num");
}
