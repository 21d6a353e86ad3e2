/*
 * Lets the user pick a start and end date and opens PromotionDetailActivity with them as
 * "startTime" and "endTime" strings. setEvent fills the range from the first day of the month
 * about 60 days back up to today, using a yyyy-MM-dd formatter. It also wires the click listener.
 * Both date rows share one TimePickerView; each tap replaces the picker's select listener before
 * showing it, so a selection always updates the row that was last tapped.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.net.ParseException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.bryant.utils.UIUtils;
import com.oblania.utils.DateUtils;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.view.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExtendedQueryActivity extends BaseActivity {
	private TopBar topBar;
	private TextView start_date, end_date;
	private LinearLayout start_date_layout, end_date_layout;
	private TimePickerView pvTime;
	/**
	 * Created in setEvent; the click listener parses and formats with it, so it has to be set
	 * before any date row is tapped.
	 */
	private SimpleDateFormat formatter;
	private Button btn;

	@Override
	protected int initLayout() {
		return R.layout.extended_query;
	}

	@Override
	protected void initViews() {
		btn = (Button) findViewById(R.id.btn);
		topBar = (TopBar) findViewById(R.id.extended_query_tbr);
		start_date_layout = (LinearLayout) findViewById(R.id.start_date_layout);
		end_date_layout = (LinearLayout) findViewById(R.id.end_date_layout);
		start_date = (TextView) findViewById(R.id.start_date);
		end_date = (TextView) findViewById(R.id.end_date);
		pvTime = new TimePickerView(ctx, TimePickerView.Type.YEAR_MONTH_DAY);
		pvTime.setCancelable(true);
	}

	@Override
	protected void process() {
	}

	@Override
	protected void setEvent() {
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		String currentDate = formatter.format(date);
		System.out.println("当前年月日=" + currentDate);

		// 往前推60天
		Calendar c = Calendar.getInstance();

		// Subtracting 60 can go below 1, e.g. day 10 becomes -50, and the lenient Calendar rolls
		// this back into an earlier month instead of failing.
		int day = c.get(Calendar.DAY_OF_MONTH) - 60;
		c.set(Calendar.DAY_OF_MONTH, day);
		System.out.println("三个月前===" + formatter.format(c.getTime()));

		//该月的一号
		c.set(Calendar.DAY_OF_MONTH, 1);
		System.out.println("-----1------firstDay:"+formatter.format(c.getTime()));
		// The text starts as yyyy-MM-dd, which is what the later parse() calls expect.
		String startStr = formatter.format(c.getTime());
		start_date.setText(startStr);
		end_date.setText(currentDate);
		btn.setOnClickListener(clickListener);
		start_date_layout.setOnClickListener(clickListener);
		end_date_layout.setOnClickListener(clickListener);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				ExtendedQueryActivity.this.finish();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.start_date_layout:

				try {
					// If the text cannot be parsed, the picker opens at whatever time it already
					// held.
					Date d1 = formatter.parse(start_date.getText().toString());
					pvTime.setTime(d1);

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}

				pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

					@Override
					public void onTimeSelect(Date date) {
						String start=formatter.format(date);
						try {
							// A picked start date is kept only when DateUtils.compareDate(start,
							// current end) returns true; otherwise the old start stays and a toast
							// is shown.
							if(DateUtils.compareDate(start, end_date.getText().toString())){
								start_date.setText(getTime(date));
							}else{
								UIUtils.toast(ctx, "开始时间不能大于结束时间", 3000);
							}
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}
						
					}
				});

				pvTime.show();
				break;
			case R.id.end_date_layout:
				try {
					Date d1 = formatter.parse(end_date.getText().toString());
					pvTime.setTime(d1);

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
				pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

					@Override
					public void onTimeSelect(Date date) {
						String end=formatter.format(date);
						try {
							// Same check as for the start date with the new end as second
							// argument, so both rows are checked against each other in one
							// direction.
							if(DateUtils.compareDate(start_date.getText().toString(), end)){
								end_date.setText(getTime(date));
							}else{
								UIUtils.toast(ctx, "结束时间不能小于开始时间", 3000);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (java.text.ParseException e) {
							e.printStackTrace();
						}
					}
				});
				pvTime.show();
				break;
			// Only this case creates an intent, so the date rows open the picker but never start
			// an activity.
			case R.id.btn:
				intent = new Intent(ctx, PromotionDetailActivity.class);
				intent.putExtra("startTime", start_date.getText().toString());
				intent.putExtra("endTime", end_date.getText().toString());
				break;

			default:
				break;
			}
			if(intent!=null){
				startActivity(intent);
			}
		}
	};

	/**
	 * Uses a new formatter with the same pattern as the field formatter, so the shown text matches
	 * what parse() reads back.
	 */
	public static String getTime(Date date) {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
}
