/*
 * Builds a two-tab message screen, private messages and system messages, by handing titles and
 * fragments to TabsActivity.initTabs once the base layout exists.
 */
package com.altetix.share.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 我的消息：私信和系统消息
 */
public class MessageActivity extends TabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs("我的消息", new String[] { "私信", "系统消息" },
				new Fragment[] { new PrivateMessageFragment(), new SystemMessageFragment() });
	}
}
