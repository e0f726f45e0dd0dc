/*
 * Collects contact name, phone, remarks and address for a cleaning order, and gets the service
 * date and time from ServiceCleanChooseDate. Tapping the time text or its icon starts the chooser
 * for a result, and onActivityResult writes the returned pair into the time field. Phone and
 * contact hints show only while their fields are empty. Zone, address-detail and area taps are
 * wired to empty handlers.
 */
package com.neusoft.jfsl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.jfsl.R;

public class ServiceCleanDetailActivity extends TitleActivity {

	private TextView subsctibe, zone, THint, cHint, time;

	private EditText contacter, tel, other, detailAddress;

	private ImageView areaImg, zoneImg, timeImg;

	/**
	 * Used both to start the chooser and to match its result in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_DATE_TIME = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_clean_detail);
		contacter = (EditText) findViewById(R.id.ser_clean_edit_contacts);
		cHint = (TextView) findViewById(R.id.clean_contacts_hint);
		tel = (EditText) findViewById(R.id.ser_clean_edit_phone);
		THint = (TextView) findViewById(R.id.clean_tel_hint);
		other = (EditText) findViewById(R.id.ser_clean_edit_other);
		detailAddress = (EditText) findViewById(R.id.ser_clean_edit_address);
		subsctibe = (TextView) findViewById(R.id.ser_clean_address_detail);
		areaImg = (ImageView) findViewById(R.id.down_img);
		zone = (TextView) findViewById(R.id.ser_clean_subsctibe_address);
		zoneImg = (ImageView) findViewById(R.id.zone_img);
		time = (TextView) findViewById(R.id.ser_clean_subscribe_time);
		timeImg = (ImageView) findViewById(R.id.time_img);
		setAction();

	}

	private void setAction() {
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No REQUEST_DATE extra is added, so the chooser falls back to 0 and echoes that
				// value back.
				Intent i = new Intent(ServiceCleanDetailActivity.this,
						ServiceCleanChooseDate.class);
				startActivityForResult(i, REQUEST_CODE_SELECT_DATE_TIME);
			}
		});
		timeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ServiceCleanDetailActivity.this,
						ServiceCleanChooseDate.class);
				startActivityForResult(i, REQUEST_CODE_SELECT_DATE_TIME);
			}
		});
		zoneImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		zone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		subsctibe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		areaImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged sees the full new text, so the hint returns as soon as the field
				// is emptied.
				if (s.length() > 0) {
					THint.setVisibility(View.GONE);
				} else {
					THint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		contacter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					cHint.setVisibility(View.GONE);
				} else {
					cHint.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chooser returns the picked "date" and "time" slot.
		if (requestCode == REQUEST_CODE_SELECT_DATE_TIME && resultCode == RESULT_OK) {
			// The date arrives as yyyy-MM-dd and the time as the chosen slot string, joined by one
			// space; a cancelled chooser leaves the field unchanged.
			time.setText(data.getStringExtra("date") + " " + data.getStringExtra("time"));
		}
	}
}
