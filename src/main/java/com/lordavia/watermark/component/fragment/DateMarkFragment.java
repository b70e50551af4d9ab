/*
 * Offers date and time text marks: one Calendar holds the chosen moment, the platform picker
 * dialogs change its date or time, and after each change the list is rebuilt with that moment
 * formatted six ways. Tapping a row wraps its string in a TextMark and passes it to the host
 * activity. initViews sets the calendar to now and fills the list once, so the pickers open on the
 * current or last chosen value.
 */
package com.lordavia.watermark.component.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FontItemEvents;
import com.lordavia.watermark.adapter.TextAdapter;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.provider.TextMark;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateMarkFragment extends ActionButtonFragment {
    private TextAdapter dateAdapter;
    private TextView dateText;
    private TextView timeText;
    /**
     * Shared by both pickers and updateTexts; each picker sets only its own fields, so choosing a
     * date keeps the chosen time and choosing a time keeps the date.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            // DatePicker months are zero-based like Calendar.MONTH, so the value is stored without
            // adjustment.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateTexts(calendar.getTimeInMillis());
        }
    };

    /**
     * The first row uses the default locale's date-time style and the next five use fixed patterns
     * in the default locale, six rows in all; for 14:05, "HH:mm" gives 14:05 and "a hh:mm" gives
     * PM 02:05 in an English locale. The two buttons show the date in the default date style and
     * the time as HH:mm.
     */
    private void updateTexts(long timestamp) {
        String[] format = new String[]{"EEE, dd MMM yyyy a hh:mm", "yyyy/MM/dd EEE", "yyyy-MM-dd HH:mm", "yyyy-MM-dd a hh:mm", "yyyy/MM/dd"};
        List<String> timeList = new ArrayList<>();
        timeList.add(SimpleDateFormat.getDateTimeInstance().format(timestamp));
        for (String f : format) {
            timeList.add(new SimpleDateFormat(f, Locale.getDefault()).format(timestamp));
        }
        dateAdapter.setItems(timeList);
        dateAdapter.notifyDataSetChanged();
        dateText.setText(SimpleDateFormat.getDateInstance().format(timestamp));
        timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(timestamp));
    }

    public static final Fragment newInstance() {
        return new DateMarkFragment();
    }

    private void showTimePicker() {
        // The last constructor argument opens the picker in 24-hour mode, matching the HH:mm
        // button label.
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                updateTexts(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void showDatePicker() {
        // The dialog opens on the calendar's current year, month and day.
        new DatePickerDialog(getContext(), dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        TextView titleApp = findView(R.id.action_title);
        titleApp.setText(R.string.date);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        RecyclerView recyclerView = findView(R.id.list);
        dateAdapter = new TextAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(dateAdapter);
        dateAdapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TextMark textMark = new TextMark();
                textMark.setText(dateAdapter.getItem(position));
                // When no host receives the mark the click does nothing.
                if (getActivityCallback() != null) {
                    getActivityCallback().onMarkAdded(textMark);
                }
            }
        });

        dateText = findView(R.id.btn_choose_date);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        timeText = findView(R.id.btn_choose_time);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        // The calendar must hold the current time before the first fill, because both pickers take
        // their starting values from it.
        calendar.setTimeInMillis(System.currentTimeMillis());
        updateTexts(calendar.getTimeInMillis());

        // track
        FirebaseTracker.getInstance().trackScreen(getActivity(),"时间水印选择");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_date_mark;
    }
}
