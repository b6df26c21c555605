/*
 * Starts and stops one repeating AlarmManager alarm that launches AlarmService. Both methods build
 * the same service PendingIntent (request code 0), so desativar cancels exactly the alarm that
 * ativar registered.
 */
package br.com.telrefen.Classes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.com.telrefen.Servico.AlarmService;
import br.com.telrefen.Util.Functions;

import java.util.Calendar;
import java.util.Date;

public class AlarmeAgenda {

    public static void ativar(Context context) {

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so an alarm is
        // scheduled only once however often this is called.
        Boolean alarmeInativo = (
                PendingIntent.getService(context, 0, new Intent(context, AlarmService.class),
                        PendingIntent.FLAG_NO_CREATE) == null);

        if(alarmeInativo){
            Intent intentService = new Intent(context, AlarmService.class);
            PendingIntent p = PendingIntent.getService(context, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);

            Date date = Functions.milliSecondsToDate(System.currentTimeMillis(),"");

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date.getTime());
            // The first run comes 30 seconds after the current time.
            c.add(Calendar.SECOND, 30);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm repeats every 120000 ms, which is 2 minutes, and RTC_WAKEUP wakes the
            // device for it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 120000L, p);
        }
    }

    public static void desativar(Context context) {

        Intent intentService = new Intent(context, AlarmService.class);
        PendingIntent p = PendingIntent.getService(context, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(p);
        // Cancelling the PendingIntent itself makes the FLAG_NO_CREATE check in ativar return null
        // again, so a later ativar can schedule a new alarm.
        p.cancel();
    }

}
