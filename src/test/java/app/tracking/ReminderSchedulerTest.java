/*
 * Checks the next-trip reminder, from picking a day and time on the tracking screen to the alarm,
 * its notification and the notification's two actions. The date picker is a fragment found by its
 * tag, and the time picker is the latest dialog. The scheduled alarm's saved intent is handed
 * straight to TrackingAlarmReceiver through deliver. The pref_tracking_alarm flag marks the
 * reminder as set until it fires.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galletor.traverous.AppTestCase;
import com.galletor.traverous.activities.TrackingActivity;
import com.galletor.traverous.receivers.TrackingAlarmReceiver;
import com.traverous.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReminderSchedulerTest extends AppTestCase {

    private void deliver(Intent broadcast) {
        // Calls onReceive directly with the app context instead of sending a broadcast, so the
        // receiver runs at once on the test thread.
        new TrackingAlarmReceiver().onReceive(app(), broadcast);
    }

    @Test
    public void remindsOfTheNextTripAtThePickedDateAndTime() {
        gpsService();
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.reminder_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Calendar.JUNE is 5 because months count from zero, while the format below prints the
        // month as 06.
        date.onDayOfMonthSelected(2031, Calendar.JUNE, 14);
        date.getView().findViewById(R.id.mdtp_ok).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time is formatted in the JVM's default zone and must match the picked day at
        // 09:30, to the minute.
        assertEquals("2031-06-14 09:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.triggerAtTime)));
        assertEquals("Reminder set", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_tracking_alarm", false));

        // The alarm's pending intent is unwrapped to the intent it would broadcast.
        deliver(shadowOf(alarm.operation).getSavedIntent());
        // 6000 is the notification id that both this check and the one after the cancel look up.
        Notification shown = notification(6000);
        assertEquals("Yooohooo!", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("START", shown.actions[0].title.toString());
        assertEquals(TrackingActivity.class.getName(),
                shadowOf(shown.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        // Passing true as the default proves the flag is actually stored as false once the
        // reminder has fired.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_tracking_alarm", true));

        assertEquals("CANCEL", shown.actions[1].title.toString());
        // Delivering the CANCEL action's intent removes the notification.
        deliver(shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        assertNull(notification(6000));
    }
}
