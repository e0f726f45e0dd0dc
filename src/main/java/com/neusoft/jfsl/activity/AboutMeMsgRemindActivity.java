/*
 * Shows four notification toggles and keeps each in step with a stored string flag, "1" for on and
 * "0" for off, read and written through SharedPreferencesUtil. onCreate runs initView and then
 * initData. initData loads each flag, normalizes it through initSwitch and only then attaches the
 * change listeners. Each listener ignores its isChecked argument and flips the stored flag
 * instead, so the stored value decides the new state. The message flag also controls whether the
 * dependent settings block and the second tip line are shown.
 */
package com.neusoft.jfsl.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.utils.SharedPreferencesUtil;
import com.neusoft.jfsl.view.Switch;
import com.neusoft.jfsl.view.TitleBarView;

public class AboutMeMsgRemindActivity extends TitleActivity {

	private TitleBarView am_msg_title_bar;
	/**
	 * Each switch maps to one preference key: msgSw to key_message, soundSw to key_sound, shakeSw
	 * to key_shake, avoiddisturbSw to key_avoid_disturb.
	 */
	private Switch msgSw, soundSw, shakeSw, avoiddisturbSw;
	/**
	 * Hidden whenever the message flag is "0", both at startup and when msgSw is turned off.
	 */
	private RelativeLayout mAMSASLayout;
	private TextView mAbMsgTip2;
	private LinearLayout mAbMsgTip2Layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutme_message_remind);

		// initView must run first because initData dereferences every view field it assigns.
		initView();
		initData();
	}

	private void initView() {
		am_msg_title_bar = (TitleBarView) findViewById(R.id.am_msg_titlebar);
		am_msg_title_bar.setTitle("消息提醒设置");
		am_msg_title_bar.setListener(this);

		msgSw = (Switch) findViewById(R.id.am_msg_sw);
		soundSw = (Switch) findViewById(R.id.am_msg_sound_sw);
		shakeSw = (Switch) findViewById(R.id.am_msg_shake_sw);
		avoiddisturbSw = (Switch) findViewById(R.id.am_msg_avoid_disturb_sw);
		mAMSASLayout = (RelativeLayout) findViewById(R.id.should_hide_layout_all);
		mAbMsgTip2 = (TextView) findViewById(R.id.ab_msg_tip2);
		mAbMsgTip2Layout = (LinearLayout) findViewById(R.id.ab_msg_tip2_layout);

	}

	private void initData() {

		String initmsg = SharedPreferencesUtil.getFromFile(
				AboutMeMsgRemindActivity.this, "key_message");

		initSwitch("key_message", initmsg, msgSw);

		String initsound = SharedPreferencesUtil.getFromFile(
				AboutMeMsgRemindActivity.this, "key_sound");
		initSwitch("key_sound", initsound, soundSw);

		String initshake = SharedPreferencesUtil.getFromFile(
				AboutMeMsgRemindActivity.this, "key_shake");
		initSwitch("key_shake", initshake, shakeSw);

		String initavoid = SharedPreferencesUtil.getFromFile(
				AboutMeMsgRemindActivity.this,
				"key_avoid_disturb");
		initSwitch("key_avoid_disturb", initavoid,
				avoiddisturbSw);

		// Listeners are attached only after all four initSwitch calls, so the initial setChecked
		// calls happen before any listener exists and cannot flip the stored flags.
		msgSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// A stored "1" becomes "0" and the switch is unchecked; anything else becomes "1"
				// and the switch is checked. Turning messages off also hides the dependent block
				// and clears the tip text, and turning them on shows both again and reloads the
				// tip from resources.
				String sound = SharedPreferencesUtil.getFromFile(
						AboutMeMsgRemindActivity.this,
						"key_message");
				if ("1".equals(sound)) {
					msgSw.setChecked(false);
					SharedPreferencesUtil.saveToFile(
							AboutMeMsgRemindActivity.this,
							"key_message", "0");
					mAMSASLayout.setVisibility(View.GONE);
					mAbMsgTip2Layout.setVisibility(View.GONE);
					mAbMsgTip2.setText("");
				} else {
					msgSw.setChecked(true);
					SharedPreferencesUtil.saveToFile(
							AboutMeMsgRemindActivity.this,
							"key_message", "1");
					mAMSASLayout.setVisibility(View.VISIBLE);
					mAbMsgTip2Layout.setVisibility(View.VISIBLE);
					mAbMsgTip2.setText(getResources().getString(
							R.string.am_msg_tip2));
				}

			}
		});

		soundSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Same stored-flag toggle as the message switch, on key_sound only, with no layout
				// changes.
				String sound = SharedPreferencesUtil.getFromFile(
						AboutMeMsgRemindActivity.this,
						"key_sound");
				if ("1".equals(sound)) {
					soundSw.setChecked(false);
					SharedPreferencesUtil.saveToFile(
							AboutMeMsgRemindActivity.this,
							"key_sound", "0");
				} else {
					soundSw.setChecked(true);
					SharedPreferencesUtil.saveToFile(
							AboutMeMsgRemindActivity.this,
							"key_sound", "1");
				}

			}
		});

		shakeSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				String shake = SharedPreferencesUtil.getFromFile(
						AboutMeMsgRemindActivity.this,
						"key_shake");
				if ("1".equals(shake)) {
					shakeSw.setChecked(false);
					SharedPreferencesUtil.saveToFile(
							AboutMeMsgRemindActivity.this,
							"key_shake", "0");
				} else {
					shakeSw.setChecked(true);
					SharedPreferencesUtil.saveToFile(
							AboutMeMsgRemindActivity.this,
							"key_shake", "1");
				}

			}
		});

		avoiddisturbSw
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						String avoiddisturb = SharedPreferencesUtil
								.getFromFile(AboutMeMsgRemindActivity.this,
										"key_avoid_disturb");
						if ("1".equals(avoiddisturb)) {
							avoiddisturbSw.setChecked(false);
							SharedPreferencesUtil.saveToFile(
									AboutMeMsgRemindActivity.this,
									"key_avoid_disturb",
									"0");
						} else {
							avoiddisturbSw.setChecked(true);
							SharedPreferencesUtil.saveToFile(
									AboutMeMsgRemindActivity.this,
									"key_avoid_disturb",
									"1");
						}

					}
				});

		// initmsg was read before initSwitch ran, so only an explicit stored "0" hides the block.
		// An empty or unrecognized value was just rewritten to "1" and leaves the block visible.
		if ("0".equals(initmsg)) {
			mAMSASLayout.setVisibility(View.GONE);
			mAbMsgTip2Layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets a switch from a stored flag and repairs bad values. "0" unchecks the switch and "1"
	 * checks it. An empty string or any other value checks the switch and writes "1" back under
	 * the key, so a missing or corrupted setting defaults to on. For example, a stored "yes"
	 * leaves the switch on and the file holding "1".
	 */
	private void initSwitch(String key, String value, Switch sw) {
		Log.i("TAG", "KEY   " + key + "    value   " + value);
		if ("".equals(value)) {// 不存在，或者被人清除配置
			sw.setChecked(true);
			SharedPreferencesUtil.saveToFile(AboutMeMsgRemindActivity.this,
					key, "1");
		} else if ("0".equals(value)) {// 关闭状态，显示关闭
			sw.setChecked(false);
		} else if ("1".equals(value)) {// 打开状态值,显示打开
			sw.setChecked(true);
		} else {// 配置和后台清除文件,都可以根据默认值进行替换该值
			sw.setChecked(true);
			SharedPreferencesUtil.saveToFile(AboutMeMsgRemindActivity.this,
					key, "1");
		}
	}

}
