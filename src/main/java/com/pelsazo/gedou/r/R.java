package com.pelsazo.gedou.r;

import com.pelsazo.gedou.dangle.DLActivity;

/**
 * The resource class that the code imports: hands on the ids of aapt's R
 * (com.pelsazo.gedou.dangle.R) and names the game activity that LogoActivity starts.
 */
public final class R {

	public static final Class<?> activityClass = DLActivity.class;

	public static final class drawable {
		public static final int icon = com.pelsazo.gedou.dangle.R.drawable.icon;
	}

	public static final class string {
		public static final int app_name = com.pelsazo.gedou.dangle.R.string.app_name;
		public static final int alert_title = com.pelsazo.gedou.dangle.R.string.alert_title;
		public static final int alert_dialog_use_cheat_app = com.pelsazo.gedou.dangle.R.string.alert_dialog_use_cheat_app;
		public static final int alert_mem_no_enough_title = com.pelsazo.gedou.dangle.R.string.alert_mem_no_enough_title;
		public static final int alert_mem_no_enough_msg = com.pelsazo.gedou.dangle.R.string.alert_mem_no_enough_msg;
		public static final int alert_positive_btn_txt = com.pelsazo.gedou.dangle.R.string.alert_positive_btn_txt;
		public static final int alert_dialog_exit_confirm = com.pelsazo.gedou.dangle.R.string.alert_dialog_exit_confirm;
		public static final int btn_cancel = com.pelsazo.gedou.dangle.R.string.btn_cancel;
		public static final int btn_ok = com.pelsazo.gedou.dangle.R.string.btn_ok;
		public static final int notice_tip1 = com.pelsazo.gedou.dangle.R.string.notice_tip1;
		public static final int channel_1 = com.pelsazo.gedou.dangle.R.string.channel_1;
		public static final int channel_2 = com.pelsazo.gedou.dangle.R.string.channel_2;
		public static final int channel_3 = com.pelsazo.gedou.dangle.R.string.channel_3;
		public static final int channel_4 = com.pelsazo.gedou.dangle.R.string.channel_4;
		public static final int channel_5 = com.pelsazo.gedou.dangle.R.string.channel_5;
		public static final int channel_6 = com.pelsazo.gedou.dangle.R.string.channel_6;
	}
}
