/*
 * Opens the device calendar's insert screen, prefilled with an agenda entry, and then reacts to
 * the result under its own request code. The caller's activity must forward onActivityResult to
 * calendarEventoOnResult for the confirmation to appear.
 */
package br.com.telrefen.Util;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import br.com.telrefen.Classes.Agenda.Agenda;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Envia um agendamento para o aplicativo de calendário do aparelho.
 */
public class CalendarEvento {

    /**
     * Request code used both to start the calendar and to recognise its result.
     */
    public static final int CALENDAR_EVENTO = 1001;

    private Activity activity;
    private Agenda agenda;

    public CalendarEvento(Activity activity, Agenda agenda) {
        this.activity = activity;
        this.agenda = agenda;
    }

    public void execute() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, agenda.getTitulo());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, agenda.getComentario());
        try {
            // Data dd/MM/yyyy e hora HH:mm do agendamento
            Date inicio = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(agenda.getData() + " " + agenda.getHora());
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, inicio.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        activity.startActivityForResult(intent, CALENDAR_EVENTO);
    }

    public void calendarEventoOnResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CALENDAR_EVENTO) {
            // Shown for this request code whatever resultCode the calendar returned.
            Toast.makeText(activity, "Agendamento enviado para o Calendário.", Toast.LENGTH_SHORT).show();
        }
    }
}
