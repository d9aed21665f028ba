/*
 * Lets the user pick a date and then a time, then schedules a one-shot wake-up alarm that
 * broadcasts to TrackingAlarmReceiver at that moment. showReminderDialog opens the date picker.
 * onDateSet stores the date in the calendar field and opens a time picker prefilled with the
 * current time. onTimeSet completes that calendar, sets the alarm, records a preference flag,
 * notifies the listener and logs an analytics event. onTimeSet relies on onDateSet having run
 * first, since it fills the calendar that onDateSet creates. The context must be an
 * AppCompatActivity that implements ReminderListener.
 */
package app.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.galletor.traverous.receivers.TrackingAlarmReceiver;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class ReminderScheduler implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    private Calendar calendar = null;
    private ReminderListener listener;
    private Context context;

    public interface ReminderListener{
        void onReminderSet();
    }

    public ReminderScheduler(Context context){
        this.context = context;
        listener = (ReminderListener) context;
    }

    public void showReminderDialog(){
        int year, month, day;
        // This local Calendar hides the field and only supplies today's date as the picker's
        // default.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = DatePickerDialog.newInstance(ReminderScheduler.this, year,month,day);
        dialog.setTitle("Set Reminder For Next Trip");
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.MINUTE,minute);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, TrackingAlarmReceiver.class);
        // The fixed request code 0 with FLAG_CANCEL_CURRENT cancels the intent of any earlier
        // reminder, so only the newest reminder can fire.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if(alarmManager!=null) alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_tracking_alarm",true).apply();
        listener.onReminderSet();
        AnalyticsTracker.getInstance(context).logEvent(context,"trip_reminder_set",null);
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
        calendar = null;
        calendar = Calendar.getInstance();
        // The month is zero-based, as the picker supplies it. The time fields keep the moment the
        // date was picked until onTimeSet overwrites the hour and minute.
        calendar.set(year,month,dayOfMonth);
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(context,ReminderScheduler.this,now.get(Calendar.HOUR_OF_DAY),now.get(Calendar.MINUTE),false);
                dialog.show();

    }
}
