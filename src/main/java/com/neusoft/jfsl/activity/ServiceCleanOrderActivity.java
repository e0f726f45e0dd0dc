/*
 * Collects a home-cleaning booking (service type, area, price, dates, contact and address) and
 * hands it to a confirmation screen. onCreate reads the type and payment lists from the launching
 * intent, picks the preferred district address, pre-fills the form and sets the default date to
 * tomorrow, then setAction wires the clicks. Picking a type in showTypeList decides how the price
 * is found. It comes either from a fixed list of area ranges chosen in showArealist, or from a
 * typed area that initTypeUPData parses into range/price/discount maps for the watcher built by
 * initTypeUPView. The date chooser and the confirmation screen report back through
 * onActivityResult.
 */
package com.neusoft.jfsl.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.jfsl.R;
import com.neusoft.jfsl.api.model.SerCleanPayType;
import com.neusoft.jfsl.api.model.SerCleanTypePrice;
import com.neusoft.jfsl.application.JfslApplication;
import com.neusoft.jfsl.data.DistrictAddress;
import com.neusoft.jfsl.data.User;
import com.neusoft.jfsl.datacontrol.DistrictAddressControl;
import com.neusoft.jfsl.utils.StringUtils;
import com.neusoft.jfsl.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/***********************
 * @category 家政预约Activity
 **********************/
public class ServiceCleanOrderActivity extends TitleActivity {
	/**
	 * Shared request code for every date/time chooser launch; the returned "REQUEST_DATE" extra,
	 * not this code, tells which row to fill.
	 */
	private static final int REQUEST_CODE_SELECT_DATE_TIME = 0;
	/**
	 * Row selectors sent as "REQUEST_DATE": 0 is the main date/time, 1 to 3 are the three extra
	 * rows shown for some types.
	 */
	private final static int REQUEST_DATE_0 = 0;
	private final static int REQUEST_DATE_1 = 1;
	private final static int REQUEST_DATE_2 = 2;
	private final static int REQUEST_DATE_3 = 3;

	private static final int REQUEST_CODE_CONFIRM_ORDER = 1;
	private static int START_YEAR = 1990;
	private static int END_YEAR = 2100;
	/**
	 * Vertical offset used to place the pop-up lists; onCreate sets it to the title bar dimension,
	 * or to one twelfth of the display height when that height is non-zero.
	 */
	private int SubBarheight;
	/**可选类型List*/
	private ArrayList<SerCleanTypePrice> PriceItems;
	/**可选的付费方式List*/
	private ArrayList<SerCleanPayType> PayItems;
	/**
	 * area, areaPos and price are the values sent on; nextStep refuses to continue while area or
	 * price is null or empty.
	 */
	private String selectedDate, selectedTime,chosenPayType,priceListNew,area,areaPos,price,id;
	private int year, month, day, hour;
	private ScrollView scroll;
	private EditText contacter, tel, other, detailAddress,inputArea;
	private TextView date, date1, date2,date3, time,time1, time2,time3, zone, txPrice,chooseArea,cHint,THint;
	private RelativeLayout cleanType, cleanArea;
	private Calendar calendar;
	private Button nextStep;
	private DistrictAddressControl dac;
	private User user;
	private DistrictAddress currentDA = new DistrictAddress();
	private SerCleanPayType payItem;
	private SerCleanTypePrice priceItem;
	private LinearLayout otherThreeDate;
	private Dialog dialog;
	private Dialog payModeDialog,typeDialog,areaDialog;
	/**可选的付款方式名称*/
	private ArrayList<String> PayModeName = new ArrayList<String>();
	/**可选的家政类型名称*/
	private ArrayList<String> typeName = new ArrayList<String>();
	HashMap<Integer, Integer> check = new HashMap<Integer, Integer>();//管理CheckBox选中与不选中的
	private String chooseType;
	/**
	 * Entries of the selected type's price list, split on ';' or '；'; read by showArealist and
	 * AreaAdapter and rebuilt by initTypeUPData.
	 */
	private String[] areas;
	/**
	 * Upper area bound of each range, in order, as text; the area watcher picks the first bound
	 * not below the typed area.
	 */
	ArrayList<String> priceScope = new ArrayList<String>();
	/**
	 * hintList, priceList and agioList are keyed by range index; agio holds a discount in tenths
	 * ("10" means no discount), or "-1" for a flat price.
	 */
	HashMap<Integer, String> hintList = new HashMap<Integer,String>();
	HashMap<Integer,String> priceList = new HashMap<Integer,String>();
	HashMap<Integer,String> agioList = new HashMap<Integer,String>();
	/**价格计算是否包含面积*/	
	private boolean isCalcuteContainArea = false;
	/**
	 * Kept so the previous area watcher can be removed before a new one is added, so only one
	 * recomputes the price.
	 */
	private TextWatcher areaWatcher;

	/**
	 * Reads the type and payment lists from the extras under "priceItems" and "PayItem", so the
	 * launching screen must supply them. Views must be bound before initData, which writes the
	 * default date into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_clean_order);
		user = JfslApplication.getInstance().getCurrentUser();
		dac = new DistrictAddressControl(this);
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		scroll = (ScrollView) findViewById(R.id.scroll);
		cleanType = (RelativeLayout)findViewById(R.id.ser_clean_type);
		contacter = (EditText)findViewById(R.id.ser_clean_edit_contacts);
		cHint = (TextView)findViewById(R.id.clean_contacts_hint);
		tel = (EditText)findViewById(R.id.ser_clean_edit_phone);
		THint = (TextView)findViewById(R.id.clean_tel_hint);
		other = (EditText)findViewById(R.id.ser_clean_edit_other);
		detailAddress = (EditText)findViewById(R.id.ser_clean_edit_address);
		txPrice = (TextView)findViewById(R.id.ser_clean_price);
		cleanArea = (RelativeLayout)findViewById(R.id.ser_clean_area_detail);
		zone = (TextView)findViewById(R.id.ser_clean_subsctibe_address);
		date = (TextView)findViewById(R.id.ser_clean_subscribe_date);
		time = (TextView)findViewById(R.id.ser_clean_subscribe_time);
		initThreeDateView();
		nextStep = (Button)findViewById(R.id.ser_clean_next);
		id = getIntent().getStringExtra("id");
		Bundle bundle = getIntent().getExtras();
		PriceItems = (ArrayList<SerCleanTypePrice>) bundle.get("priceItems");
		PayItems = (ArrayList<SerCleanPayType>) bundle.get("PayItem");
		inputArea = (EditText)findViewById(R.id.ser_clean_area_edit);
		chooseArea = (TextView)findViewById(R.id.ser_clean_area_choose);
		//获取屏幕高度，以设定弹出的select list 的高度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   		
		// Falls back to the title bar dimension only when the display reports a height of 0.
		SubBarheight = (int) getResources().getDimension(R.dimen.title_bar_height); 
		if(wm.getDefaultDisplay().getHeight() != 0) {
			SubBarheight = wm.getDefaultDisplay().getHeight()/12;
		}
		initData();
		// Contact name, phone and detail address come from the preferred district address when it
		// has them, otherwise from the logged-in user.
		if (currentDA.getRecvname() != null && !currentDA.getRecvname().equals("")) {
			contacter.setText(currentDA.getRecvname());
		} else {
			contacter.setText(user.getRealName());
		}
		if (currentDA.getRecvmobile() != null && !currentDA.getRecvmobile().equals("")) {
			tel.setText(currentDA.getRecvmobile());
		} else {
			tel.setText(user.getPhone());
		}
		if (currentDA.getAddressDetail() != null && !currentDA.getAddressDetail().equals("")) {
			detailAddress.setText(currentDA.getAddressDetail());
		} else {
			detailAddress.setText(user.getAddressDetail());
		}
		zone.setText(currentDA.getName());
		
		setAction();
		//初始显示面积选择项，隐藏面积输入框
		inputArea.setVisibility(View.GONE);
		chooseArea.setVisibility(View.VISIBLE);
	}
	

	/**
	 * The three extra date rows start hidden; showTypeList shows them for some types, and nextStep
	 * then requires all six fields.
	 */
	private void initThreeDateView() {
		otherThreeDate = (LinearLayout)findViewById(R.id.date_time_back);
		otherThreeDate.setVisibility(View.GONE);
		date1 = (TextView) otherThreeDate.findViewById(R.id.ser_clean_subscribe_date_1);
		date2 = (TextView) otherThreeDate.findViewById(R.id.ser_clean_subscribe_date_2);
		date3 = (TextView) otherThreeDate.findViewById(R.id.ser_clean_subscribe_date_3);
		time1 = (TextView) otherThreeDate.findViewById(R.id.ser_clean_subscribe_time_1);
		time2 = (TextView) otherThreeDate.findViewById(R.id.ser_clean_subscribe_time_2);
		time3 = (TextView) otherThreeDate.findViewById(R.id.ser_clean_subscribe_time_3);
		findViewById(R.id.date_alyout_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startChooseDateActivity(1);
			}
		});
		findViewById(R.id.date_alyout_2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startChooseDateActivity(2);
			}
		});
		findViewById(R.id.date_alyout_3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startChooseDateActivity(3);
			}
		});
	}
	
	/**
	 * Fills currentDA, typeName and PayModeName from stored addresses and the intent lists, then
	 * computes tomorrow's date from the year, month (0-based) and day taken in onCreate.
	 */
	private void initData() {
		ArrayList<DistrictAddress> list = dac.getDistrictAddressData();
		// The loop does not stop at a match, so the last address marked "1" wins.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getPreferred().equals("1")) {
				currentDA = list.get(i);
			}
		}
		if(PriceItems != null) {
			// Types with a null name are left out of typeName.
			for (int i = 0; i < PriceItems.size(); i++) {
				if (PriceItems.get(i).getName()!=null) {
					typeName.add(PriceItems.get(i).getName());
				}
			}
		}
		
		if(PayItems != null) {
			for(int i=0;i<PayItems.size();i++){
				if (PayItems.get(i).getName()!=null) {
					PayModeName.add(PayItems.get(i).getName());
				}
			}
		}
		
		//默认预约日期为第二天
		String[] months_big = {"1","3","5","7","8","10","12"};
		String[] months_little = {"4","6","9","11"};
		List<String> list_big = Arrays.asList(months_big);  
		List<String> list_little = Arrays.asList(months_little); 
        
        // Month groups use the 1-based month; a day past the month's end wraps to 1 via the
        // modulo, e.g. Jan 31: 32 % 31 = 1 and the month moves to February.
        if (list_big.contains(String.valueOf(month + 1))) {
			if (day + 1 > 31) {
				day = (day + 1) % 31;
				// Only December rolls the year: Dec 31 becomes Jan 1 of the next year with month
				// 0.
				if (month == 11) {
					year++;
					month = 0;
				} else {
					month++;
				}
			} else {
				day++;
			}
		} else if (list_little.contains(String.valueOf(month + 1))) {
			if (day + 1 > 30) {
				day = (day + 1) % 30;
				month++;
			} else {
				day++;
			}
		} else if ((year % 4 == 0) && ((year % 100 != 0) || ((year % 400 == 0) && (month == 1)))) {
			if (day + 1 > 29) {
				day = (day + 1) % 29;
				month++;
			} else {
				day++;
			}
		} else {
			if (day + 1 > 28) {
				day = (day + 1) % 28;
				month++;
			} else {
				day++;
			}
		}
		// Zero-pads month and day to give "yyyy-MM-dd", e.g. year 2024, month index 2, day 5 gives
		// "2024-03-05".
		if (month + 1 < 10) {
			if (day < 10) {
				date.setText(String.valueOf(year) + "-0"
						+ String.valueOf(month + 1) + "-0" + day);
			} else {
				date.setText(String.valueOf(year) + "-0"
						+ String.valueOf(month + 1) + "-" + day);
			}
		} else {
			if (day < 10) {
				date.setText(String.valueOf(year) + "-" + String.valueOf(month + 1) + "-0" + day);
			} else {
				date.setText(String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + day);
			}
		}
		// The default time is the current hour without padding, e.g. 9 gives "9:00".
		time.setText(hour + ":00");
	}

	/**
	 * Every row uses the same request code; the chosen row travels as "REQUEST_DATE" and comes
	 * back in the result.
	 */
	private void startChooseDateActivity(int type) {
		Intent i = new Intent(ServiceCleanOrderActivity.this, ServiceCleanChooseDate.class);
		i.putExtra("REQUEST_DATE", type);
		startActivityForResult(i, REQUEST_CODE_SELECT_DATE_TIME);
	}

	/**
	 * Wires the main date/time row, the area row, the two hint labels, the next button, the type
	 * row and the payment row.
	 */
	private void setAction() {
		findViewById(R.id.time_choose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startChooseDateActivity(REQUEST_DATE_0);
			}
		});
		cleanArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Area ranges can only be listed after a type is chosen, because showTypeList
				// fills areas.
				if(chooseArea.getVisibility() == View.VISIBLE){
					String str = (String) ((TextView)findViewById(R.id.ser_clean_type_txt)).getText();
					if(str != null && ! str.equals("")){
						showArealist();
					}else{
						Util.toastMessage(ServiceCleanOrderActivity.this, "请先选择项目类型", Toast.LENGTH_SHORT);
					}
				}
			}
		});
		// Each hint label shows only while its field is empty.
		tel.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					THint.setVisibility(View.GONE);
				}else{
					THint.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		});
		contacter.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					cHint.setVisibility(View.GONE);
				}else{
					cHint.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		});
		// Checks run in order: date, time and address, then area and price, then contact, phone
		// and a chosen type, then the extra rows when shown. Any gap shows the same toast.
		nextStep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				if(!date.getText().equals("") && !time.getText().equals("") && !detailAddress.getEditableText().toString().equals("")){
					// The input box is read whenever area is null or the box is shown.
					if(area == null || inputArea.getVisibility() == View.VISIBLE){
						area = inputArea.getText().toString();
					}	
					// Price stays empty when the typed area is empty or the type's list has no
					// usable formula, which blocks the next step.
					if(area == null || price == null || area.equals("") || price.equals("")){
						Toast.makeText(ServiceCleanOrderActivity.this.getApplicationContext(), getString(R.string.required_items_has_empty),Toast.LENGTH_SHORT).show();
					}else{
						if(contacter.getEditableText().toString().equals("") || contacter.getEditableText().toString().equals("") 
								|| tel.getEditableText().toString().equals("")|| tel.getEditableText().toString().equals("")
								|| priceItem == null){
							Toast.makeText(ServiceCleanOrderActivity.this.getApplicationContext(), getString(R.string.required_items_has_empty),Toast.LENGTH_SHORT).show();
						}else{
							// When the extra rows are visible, all three dates and times must be
							// filled; the dates start empty after a type is picked.
							if(otherThreeDate.getVisibility() == View.VISIBLE){
								if(date1.getText().equals("") || time1.getText().equals("") || date2.getText().equals("") || time2.getText().equals("") || date3.getText().equals("") || time3.getText().equals("")){
									Toast.makeText(ServiceCleanOrderActivity.this.getApplicationContext(), getString(R.string.required_items_has_empty),Toast.LENGTH_SHORT).show();
								} else{
									startNextStepActivity();
								}
							}else{
								startNextStepActivity();
							}
						}
					}
				}else{
					Toast.makeText(ServiceCleanOrderActivity.this.getApplicationContext(), getString(R.string.required_items_has_empty),Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Nothing happens when the intent carried no type list.
		cleanType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(PriceItems != null){
					showTypeList();
				}
			}
		});
		findViewById(R.id.paymode_choose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//点击不弹出付款方式列表
			}
		});
	}

	/**
	 * Passes the form as extras and the chosen payment and type objects as serializable extras.
	 * The confirmation screen is started for a result so that an OK result closes this screen too.
	 */
	private void startNextStepActivity() {
		Intent i = new Intent(ServiceCleanOrderActivity.this, ServiceCleanConfirmOrderActivity.class);
		i.putExtra("date", date.getText());
		i.putExtra("time", time.getText());
		if(otherThreeDate.getVisibility() == View.VISIBLE){
			i.putExtra("date1", date1.getText());
			i.putExtra("time1", time1.getText());
			i.putExtra("date2", date2.getText());
			i.putExtra("time2", time2.getText());
			i.putExtra("date3", date3.getText());
			i.putExtra("time3", time3.getText());
		}
		// The district name comes from the preferred address, or from the user when that name is
		// empty.
		if (currentDA.getName() != null && !currentDA.getName().equals("")) {
			i.putExtra("district", currentDA.getName());
		} else {
			i.putExtra("district", user.getDistrict());
		}
		i.putExtra("detailAddress", detailAddress.getEditableText().toString());
		i.putExtra("area", area);
		i.putExtra("areaPos", areaPos);
		i.putExtra("price", price);
		i.putExtra("contacter", contacter.getEditableText().toString());
		i.putExtra("tel", tel.getEditableText().toString());
		i.putExtra("other", other.getEditableText().toString());
		i.putExtra("id",id);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("PayItem", payItem);
		bundle.putSerializable("PriceItem", priceItem);
		i.putExtras(bundle);
	
		startActivityForResult(i, REQUEST_CODE_CONFIRM_ORDER);
	}
	
	/**弹出付款方式的列表*/
	@SuppressWarnings("deprecation")
	private void showPayModeList(){
		// Only one payment dialog is kept; a showing one is closed and replaced.
		if(payModeDialog!=null && payModeDialog.isShowing()){
	 		payModeDialog.dismiss();
	 		payModeDialog = null;
 		}
		//定义对话框  
        payModeDialog = new Dialog(this, R.style.Theme_Dialog);  
        payModeDialog.setContentView(R.layout.clean_type_menu);  
        //设置对话框位子  
        Window win = payModeDialog.getWindow();  
        //设置对话框在顶部出现  
        WindowManager.LayoutParams params = win.getAttributes();  
        params.gravity = Gravity.TOP;  
        int status = 0;
		int totalSubLine = 0;
		int lineCout = 0;
        int subLineHeigh = (int) getResources().getDimension(R.dimen.title_bar_height);
		// Places the dialog below the rows above the payment row: 7 rows when the extra date rows
		// are shown, else 4. Each row adds the title bar height plus a divider, and the offset is
		// shifted up by the scroll position.
		if(otherThreeDate.getVisibility() == View.VISIBLE){
			totalSubLine = subLineHeigh*7;
			lineCout = 7;
		}else{
			totalSubLine = subLineHeigh*4;
			lineCout = 4;
		}
        status = SubBarheight + totalSubLine + (int) (getResources().getDimension(R.dimen.line_height)*lineCout) +(int) getResources().getDimension(R.dimen.clean_typy_layout_margin_top)-scroll.getScrollY();
        params.y = status;        //x,y就是框的start与top的位子。width与height是框的范围大小。  
        params.width = Util.getDeviceWidth();  
        win.setAttributes(params);  
        payModeDialog.setCanceledOnTouchOutside(true);
        payModeDialog.show();
        TextView dlgtitle = (TextView)payModeDialog.findViewById(R.id.menu_title);        
        dlgtitle.setText("付款方式");
        TextView view = (TextView)payModeDialog.findViewById(R.id.tv_category_name);
        LinearLayout rl = (LinearLayout)payModeDialog.findViewById(R.id.rl_sortbar);
        rl.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				payModeDialog.dismiss();
 			}           	
        });
        ListView lvDlg = (ListView) payModeDialog.findViewById(R.id.lv_sort);
		String[] strs = new String[PayModeName.size()];
		strs = PayModeName.toArray(strs);
		ArrayAdapter <String>adapter = new ArrayAdapter<String>(ServiceCleanOrderActivity.this, R.layout.clean_type_txt_content,strs);
		lvDlg.setAdapter(adapter); 
        lvDlg.setOnItemClickListener(new AdapterView.OnItemClickListener(){        
 			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					// Name and object are looked up with the same index, so PayModeName must line
					// up with PayItems.
					chosenPayType = PayModeName.get(arg2);
					((TextView)findViewById(R.id.paymode_txt)).setText(chosenPayType);
					payModeDialog.dismiss();
					payItem = PayItems.get(arg2);
			}          
		});
	}
	/**弹出家政类型列表*/
	@SuppressWarnings("deprecation")
	private void showTypeList(){
		// Only one type dialog is kept; a showing one is closed and replaced.
		if(typeDialog!=null && typeDialog.isShowing()){
			typeDialog.dismiss();
			typeDialog = null;
 		}
		//定义对话框  
        typeDialog = new Dialog(this, R.style.Theme_Dialog);  
        typeDialog.setContentView(R.layout.clean_type_menu);  
        //设置对话框位子  
        Window win = typeDialog.getWindow();  
        //设置对话框在顶部出现  
        WindowManager.LayoutParams params = win.getAttributes();  
        params.gravity = Gravity.TOP;  
        int status = 0;
        // Placed right under the type row: the top offset plus margin, minus how far the form is
        // scrolled.
        status = SubBarheight + (int)getResources().getDimension(R.dimen.clean_typy_layout_margin_top)-scroll.getScrollY();
        params.y = status;        //x,y就是框的start与top的位子。width与height是框的范围大小。  
        params.width = Util.getDeviceWidth();  
        win.setAttributes(params);  
        typeDialog.setCanceledOnTouchOutside(true);
        typeDialog.show();
        LinearLayout rl = (LinearLayout)typeDialog.findViewById(R.id.rl_sortbar);
        rl.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				typeDialog.dismiss();
 			}           	
        });
        TextView tvDlgCategory = (TextView)typeDialog.findViewById(R.id.tv_category_name);
		// The header shows the previously chosen type, if any.
		if(chooseType != null){
			tvDlgCategory.setText(chooseType);
		}
		ListView lvDlg = (ListView) typeDialog.findViewById(R.id.lv_sort);
		String[] strs = new String[typeName.size()];
		strs = typeName.toArray(strs);
		ArrayAdapter <String>adapter = new ArrayAdapter<String>(ServiceCleanOrderActivity.this, R.layout.clean_type_txt_content,strs);
		lvDlg.setAdapter(adapter); 
        lvDlg.setOnItemClickListener(new AdapterView.OnItemClickListener(){        
 			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					chooseType = typeName.get(arg2);
					((TextView)findViewById(R.id.ser_clean_type_txt)).setText(chooseType);
					// The price list string of the chosen type decides the mode below; typeName
					// positions are used as PriceItems indexes.
					priceListNew = PriceItems.get(arg2).getPriceList();
					// A type name containing "四" shows the three extra date rows with empty dates
					// and times reset to "08:00"; any other type hides them.
					if(typeName.get(arg2).contains("四")){
						otherThreeDate.setVisibility(View.VISIBLE);
						date1.setText("");
						time1.setText("08:00");
						date2.setText("");
						time2.setText("08:00");
						date3.setText("");
						time3.setText("08:00");
					}else{
						otherThreeDate.setVisibility(View.GONE);
					}
					// A price list with ranges but without the R.string.ser_type_3_and_4 text
					// becomes a fixed list picked in showArealist; area, areaPos and price text
					// are cleared so a new pick is needed.
					if(priceListNew.contains(";") || priceListNew.contains("；")){
						if((!chooseType.contains(getString(R.string.ser_type_3_and_4)))){
							if (priceListNew.contains(";")) {
								areas = priceListNew.split(";");
							}else{
								areas = priceListNew.split("；");
							}
							cleanArea.setClickable(true);
							chooseArea.setVisibility(View.VISIBLE);
							chooseArea.setText("");
							inputArea.setVisibility(View.GONE);
							findViewById(R.id.img_down).setVisibility(View.VISIBLE);
							txPrice.setText("");
							area = "";
							areaPos="";
						}else{
							// Ranges for a type containing the R.string.ser_type_3_and_4 text are
							// parsed into maps and priced from the typed area instead.
							inputArea.setText("");
							txPrice.setText("");
							priceScope.clear();
							hintList.clear();
							priceList.clear();
							agioList.clear();
							isCalcuteContainArea = false;
							initTypeUPData(priceListNew);
							chooseArea.setVisibility(View.GONE);
							inputArea.setVisibility(View.VISIBLE);
							findViewById(R.id.img_down).setVisibility(View.INVISIBLE);
							area = "";
							areaPos="";
						}
					}else{
						// Without range separators, such a type still goes through the parser,
						// which handles a single '*' formula.
						if (chooseType.contains(getString(R.string.ser_type_3_and_4))) {
							inputArea.setText("");
							txPrice.setText("");
							priceScope.clear();
							hintList.clear();
							priceList.clear();
							agioList.clear();
							isCalcuteContainArea = false;
							initTypeUPData(priceListNew);
							chooseArea.setVisibility(View.GONE);
							inputArea.setVisibility(View.VISIBLE);
							findViewById(R.id.img_down).setVisibility(View.INVISIBLE);
							area = "";
							areaPos="";
						}else{
							// Any other type without ranges uses the whole price list text as a
							// fixed price; the watcher is removed so typing an area does not
							// change it.
							inputArea.removeTextChangedListener(areaWatcher);
							price = PriceItems.get(arg2).getPriceList(); 
							chooseArea.setVisibility(View.GONE);
							inputArea.setVisibility(View.VISIBLE);
							findViewById(R.id.img_down).setVisibility(View.INVISIBLE);
							txPrice.setText(price);
							area = "";
							areaPos="";
						}
					}
					// Stored last so nextStep sees a type only after the view state has been set
					// for it.
					priceItem = PriceItems.get(arg2);
					typeDialog.dismiss();
			}          
		});
	}
	/**解析价格列表，得到各面积范围的上限、说明文字、单价和折扣
	 * @param inputStr 价格列表字符串
	 * */
	private void initTypeUPData(String inputStr){
			// Range separator may be ASCII ';' or full-width '；'; with neither, areas is null and
			// the whole string is treated as one formula.
			if (inputStr.contains(";")) {
				areas = inputStr.split(";");
			}else if(inputStr.contains("；")){
				areas = inputStr.split("；");
			}else{
				areas = null;
			}
		// areas is reassigned when a separator is present; without one, it is cleared so a single
		// formula is parsed below.
		if(areas != null && areas.length > 0){
			// Each entry is "<no>、<range>平米(<formula>)"; entries without "、" are skipped.
			for(int i = 0; i< areas.length; i++){
				String[] ss = areas[i].split("、");
				if (ss.length > 1) {
					// The text before "平米" is the range; for "a~b" only the upper bound b is kept,
					// so ranges must be listed in ascending order.
					int index1 = ss[1].indexOf("平米");
					String s = ss[1].substring(0, index1);
					if(s.contains("~")){
						String s1 = s.substring(s.indexOf("~")+1, s.length());
						priceScope.add(s1);
					}else{
						String s1 = s.substring(0, index1);
						priceScope.add(s1);
					}
					// The formula is taken from after "(" to the last character, so the entry must
					// end with ')'; it is also stored as the hint with a four-space indent.
					int index = ss[1].indexOf("(");
					String SPTmp = ss[1].substring(index+1, ss[1].length()-1);
					String sHint = "    "+SPTmp;
					hintList.put(i, sHint);
					// A '*' formula multiplies parts; containing "平" makes the total scale with
					// the typed area.
					if(SPTmp.contains("*")){
						if(SPTmp.contains("平")){
							isCalcuteContainArea = true;
						}
						String[] sSPTmp = SPTmp.split("\\*");
						for(int j = 0; j< sSPTmp.length; j++){
							if(StringUtils.isContaisNumeric(sSPTmp[j])){
								// A part with "折" is the discount: its digits and dots are kept,
								// so decimal discounts survive.
								if(sSPTmp[j].contains("折")){
									String value = "";
									for (int k = 0; k<sSPTmp[j].length(); k++) {
										if (Character.isDigit(sSPTmp[j].charAt(k)) || sSPTmp[j].charAt(k) == '.') {
											value = value+sSPTmp[j].charAt(k);
										}
									}
									agioList.put(i, value);
								}else{
									// Any other numeric part is the unit price, keeping digits
									// only, so decimals in the price are dropped.
									String value = "";
									for (int k = 0; k<sSPTmp[j].length(); k++) {
										if (Character.isDigit(sSPTmp[j].charAt(k))) {
											value = value+sSPTmp[j].charAt(k);
										}
									}
									priceList.put(i, value);
									// With fewer than three parts and no "折", the discount
									// defaults to "10", which leaves the price unchanged.
									if(sSPTmp.length <3 && !SPTmp.contains("折")){
										agioList.put(i, "10");
									}
								}
							}
						}
					}else{
						// A formula without '*' is a flat price ("-1" discount); one without
						// digits gives price and discount "0".
						if(StringUtils.isContaisNumeric(SPTmp)){
							priceList.put(i, StringUtils.getNumeric(SPTmp));
							agioList.put(i, "-1");
						}else{
							priceList.put(i, "0");
							agioList.put(i, "0");
						}
					}
				}
			}
			initTypeUPView();
		}else if(inputStr.contains("*")){
			String[] sSPTmp = inputStr.split("\\*");
			for(int j = 0; j< sSPTmp.length; j++){
				if(StringUtils.isContaisNumeric(sSPTmp[j])){
					if(sSPTmp[j].contains("折")){
						String value = "";
						for (int k = 0; k<sSPTmp[j].length(); k++) {
							if (Character.isDigit(sSPTmp[j].charAt(k))|| sSPTmp[j].charAt(k) == '.') {
								value = value+sSPTmp[j].charAt(k);
							}
						}
						agioList.put(0, value);
					}else{
						String value = "";
						for (int k = 0; k<sSPTmp[j].length(); k++) {
							if (Character.isDigit(sSPTmp[j].charAt(k))) {
								value = value+sSPTmp[j].charAt(k);
							}
						}
						priceList.put(0, value);
						if(sSPTmp.length <3 && !inputStr.contains("折")){
							agioList.put(0, "10");
						}
					}
				}
			}
			initTypeUPView();
		}else{
			txPrice.setText("");
			return;
		}
	}
	
	/**
	 * Recomputes the price on every edit of the area box. A lone "." is no area yet and is
	 * treated as an empty box.
	 */
	private void initTypeUPView(){
		// Removing first keeps one watcher per type choice; the new one reads the maps filled by
		// initTypeUPData.
		inputArea.removeTextChangedListener(areaWatcher);
		inputArea.addTextChangedListener(areaWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0 && !".".equals(s.toString())){
					float sureArea = Float.parseFloat(s.toString());
					int index = 0;
					// The first bound at or above the area wins, else the last range, e.g. bounds
					// "60","120": area 50 gives index 0 and area 200 gives index 1. With no bounds
					// the index stays 0.
					if(priceScope.size() != 0){
						index = priceScope.size()-1;
						for(int i = 0; i <priceScope.size();i++ ){
							float scope = Float.parseFloat(priceScope.get(i));
							if(sureArea <= scope){
								index = i;
								break;
							}
						}
					}
					// A non-numeric entry in the box would make parseFloat throw, so the box is
					// expected to accept numbers only.
					float perPrice = Float.parseFloat(priceList.get(index));
					float aigo = Float.parseFloat(agioList.get(index));
					float total;
					DecimalFormat decimalFormat;
					// A non-negative discount applies as tenths: area 50, price 3, discount 9 with
					// area pricing gives 50 * 3 * 9 / 10 = 135. A "-1" discount keeps the unit
					// price as the total.
					if(aigo >= 0){
						if(isCalcuteContainArea){
							total = sureArea * perPrice * aigo/10;
						}else{
							total = perPrice * aigo/10;
						}
					}else{
						total = perPrice;
					}
					// Two decimals are forced, so 135 is shown and stored as "135.00" plus the
					// currency string.
					decimalFormat = new DecimalFormat(".00");
					String p=decimalFormat.format(total);
					Spanned html = Html.fromHtml("<font color='red'>"+p+getString(R.string.yuan)+"</font>&nbsp;&nbsp;<font color='#888888'>"+hintList.get(index)+"</font>");
					txPrice.setText(html);
					price = p+getString(R.string.yuan);
					// areaPos is 1-based, so range index 0 is sent as "1".
					areaPos = new StringBuilder(String.valueOf(index+1)).toString();
				}else{
					// An empty box, or one holding only ".", clears price, so nextStep will refuse
					// to continue.
					txPrice.setText("");
					price = txPrice.getText().toString();
				}
			}
			@Override
			public void afterTextChanged(Editable arg0) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		});
		
	}
	
	/**弹出面积列表*/
	private void showArealist(){
		// Only one area dialog is kept; a showing one is closed and replaced.
		if(areaDialog!=null && areaDialog.isShowing()){
			areaDialog.dismiss();
			areaDialog = null;
 		}
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.listview, null);
		areaDialog = new Dialog(this, R.style.Dialog);
		ListView listview = (ListView) view.findViewById(R.id.list);
		// The adapter gets the same check map, so marks set in the click below show up on the next
		// redraw.
		AreaAdapter adapter = new AreaAdapter(areas, this, check);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {	
				// Clearing before marking keeps exactly one checked row.
				check.clear();
				if (check.get(arg2) == null) {
					check.put(arg2, 100);
				}
                String s = areas[arg2];
                String[] ss = s.split("、");
                // Area text is what precedes "(" and price text is what lies between "(" and the
                // last character; both go into the form fields.
                if (ss.length > 1) {
                	int length = ss[1].length();
					int index = ss[1].indexOf("(");
					String sArea = ss[1].substring(0,index);
					String SPrice = ss[1].substring(index+1, length-1);
					chooseArea.setText(sArea);
					areaPos= String.valueOf(arg2+1);
					area = sArea;
					// Price text without "折" is used as it is, so nextStep sends the raw text.
					if(!SPrice.contains("折")){
						price = SPrice;
						txPrice.setText(price);
					}else{
						// Discounted text "<total><unit>*<n><unit>" drops each part's last
						// character and multiplies by n/10, e.g. "300元*8折" gives 300 * 8 / 10 =
						// "240.0" plus the currency string.
						String[] sSPTmp = SPrice.split("\\*");
						float priceAll = Float.parseFloat(sSPTmp[0].substring(0, sSPTmp[0].length()-1));
						float zhe = Float.parseFloat(sSPTmp[1].substring(0, sSPTmp[1].length()-1));
						price = (priceAll * zhe/10)+getString(R.string.yuan);
						Spanned html = Html.fromHtml("<font color='red'>"+price+"</font>&nbsp;&nbsp;<font color='#888888'>"+SPrice+"</font>");
						txPrice.setText(html);
					}
				}else{
					// An entry without "、" only sets the label; area, areaPos and price keep their
					// earlier values.
					chooseArea.setText(s);
				}
				adapter.notifyDataSetChanged();
				areaDialog.dismiss();
			}
		});
		areaDialog.setCancelable(true);
		areaDialog.setCanceledOnTouchOutside(true);
		areaDialog.setContentView(view);
		areaDialog.show();
	}
	
		/**
		 * Row views cached in each recycled row's tag so getView looks them up only once.
		 */
		public class ViewHolder {
			public TextView txt;
			public ImageView chk;
			public LinearLayout layout;
		}

		/**
		 * Lists the area entries with a checkbox image; a row is checked when the shared map has
		 * an entry for its position.
		 */
		public class AreaAdapter extends BaseAdapter {
			private String[] area;
			private LayoutInflater mInflater = null;
			private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

			public AreaAdapter(String[] list, Context mContext,
					HashMap<Integer, Integer> check) {
				area = list;
				mInflater = LayoutInflater.from(mContext);
				// Holds the caller's map rather than its own, replacing the empty map created at
				// the field.
				this.map = check;
			}

			@Override
			public int getCount() {
				return area.length;
			}

			@Override
			public Object getItem(int position) {
				return area[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Inflates and tags a row only when no recycled view is passed in; otherwise
				// reuses the cached holder.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.textview_with_right_checkbox, null);
					holder = new ViewHolder();
					holder.txt = (TextView) convertView.findViewById(R.id.txt);
					holder.chk = (ImageView) convertView.findViewById(R.id.item_checkbox);
					holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.txt.setText(area[position]);
				if (map.get(position) == null) {
					holder.chk.setImageResource(R.drawable.checkbox_off);
				} else {
					holder.chk.setImageResource(R.drawable.checkbox_on);
				}
				return convertView;
			}
		}
	/**
	 * Date results fill the row named by "REQUEST_DATE"; an OK result from the confirmation screen
	 * closes this screen as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the form unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_SELECT_DATE_TIME:
			// With no data, the row stays the main one and the previous selectedDate and
			// selectedTime are written back.
			int type = REQUEST_DATE_0;
			if (data != null) {
				selectedDate = data.getStringExtra("date");
				selectedTime = data.getStringExtra("time");
				type = data.getIntExtra("REQUEST_DATE", REQUEST_DATE_0);
			}
			// Any type other than 0, 1 or 2 fills the third extra row.
			if (selectedDate != null) {
				if (type == REQUEST_DATE_0) {
					date.setText(selectedDate);
				} else if (REQUEST_DATE_1 == type) {
					date1.setText(selectedDate);
				}else if(REQUEST_DATE_2 == type){
					date2.setText(selectedDate);
				}else{
					date3.setText(selectedDate);
				}
			}
			if (selectedTime != null) {
				if (type == REQUEST_DATE_0) {
					time.setText(selectedTime);
				} else if (REQUEST_DATE_1 == type) {
					time1.setText(selectedTime);
				}
				else if(REQUEST_DATE_2 == type){
					time2.setText(selectedTime);
				}else{
					time3.setText(selectedTime);
				}
			}
			break;
		// Reached only with RESULT_OK, so backing out of the confirmation screen keeps this form
		// open.
		case REQUEST_CODE_CONFIRM_ORDER:
			finish();
			break;
		default:
			break;
		}
	}
}
