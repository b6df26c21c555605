/*
 * Exercises the app's background work under Robolectric against the per-test stub server from
 * AppTest: a boot broadcast arms the alarm, rodaAlarme runs AlarmService from that alarm's saved
 * PendingIntent, and the sync screen is driven by clicks. Device rows are seeded through the DAOs
 * by apagadaJaSincronizada and entrada, then read back by local() as a compact
 * codigo:STATUS:ALERTADO list, while agendaNoServidor asks the stub server over HTTP what a sync
 * sent. Helpers that call alarme() need exactly one scheduled alarm, so boot() must run before
 * rodaAlarme.
 */
package br.com.telrefen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Servico.AlarmService;
import br.com.telrefen.Servico.FbInstanteIDService;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.SincronizacaoDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm service, manual sync, push token. */
public class BackgroundTest extends AppTest {

    /**
     * The same application the DAOs in AppTest.storeUser write through, so every helper here reads
     * and writes the same device database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // The boot broadcast arms the alarm; its run, in a process where no screen has run,
    // notifies the due entry once, leaves the later one, posts the news and syncs N and D rows.
    @Test
    public void alarmeDoBootNotificaESincroniza() throws Exception {
        storeUser(1, "Helena Martins Prado", "helena.prado@exemplo.com.br", "A");
        // storeUser also set Prius.usuario; clearing it leaves the stored row as the only source
        // of the user for the service.
        Prius.usuario = null; // no screen has run in this process
        apagadaJaSincronizada();
        // A negative offset puts the alert one minute in the past, so this entry is due; the next
        // one, a day ahead, is not.
        entrada("Protocolar recurso", -60000L);
        entrada("Audiência trabalhista", 86400000L);
        // A locally added type that is pending sync; after the run the server lists it fifth with
        // codigo 5 and buscaSincronizacao comes back empty.
        new TipoAgendamentoDAO(app).insert("Perícia", "#3f51b5");
        // Cleared so the log count below sees only this run's messages.
        ShadowLog.clear();

        boot();
        ShadowAlarmManager.ScheduledAlarm alarme = alarme();
        assertEquals(AlarmManager.RTC_WAKEUP, alarme.getType());
        // 120000 ms, a repeat every two minutes.
        assertEquals(120000L, alarme.getIntervalMs());
        rodaAlarme();

        List<Notification> notificacoes = shadowOf(notificationManager()).getAllNotifications();
        // Only the entry due a minute ago is notified; the one a day ahead is left alone.
        assertEquals(1, notificacoes.size());
        Notification n = notificacoes.get(0);
        assertEquals("Protocolar recurso", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Audiência\nComentário de Protocolar recurso", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent is read from its PendingIntent without firing it.
        Intent toque = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), toque.getComponent().getClassName());
        assertEquals("S", toque.getStringExtra("AGENDA"));
        // news and sync both answered
        assertEquals(2, ShadowLog.getLogsForTag("teste").stream()
                .filter(l -> l.msg.equals("Notificação disparada Novas Publicações")).count());

        // Read after the run, so this shows what the sync sent for user 1.
        JSONObject servidor = agendaNoServidor(1);
        JSONArray agenda = servidor.getJSONArray("Agenda");
        assertEquals(2, agenda.length());
        assertEquals("Protocolar recurso", agenda.getJSONObject(0).getString("titulo"));
        assertEquals("S", agenda.getJSONObject(0).getString("alertado"));
        assertEquals("Audiência trabalhista", agenda.getJSONObject(1).getString("titulo"));
        assertEquals("N", agenda.getJSONObject(1).getString("alertado"));
        JSONObject tipo = servidor.getJSONArray("TipoAgendamento").getJSONObject(4);
        assertEquals(5, tipo.getInt("codigo"));
        assertEquals("Perícia", tipo.getString("nome"));

        // Traced: deleted entry 1 is gone, the due entry is now 2 and marked alerted (S:S), the
        // later one is 3 and not alerted (S:N).
        assertEquals("[2:S:S, 3:S:N]", local());
        assertTrue(new TipoAgendamentoDAO(app).buscaSincronizacao().isEmpty());
        // Only the date part of the stored sync time is compared, so the test does not depend on
        // the clock's minutes.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), new SincronizacaoDAO(app).busca().split(" ")[0]);

        // a second run finds nothing due
        notificationManager().cancelAll();
        // Nothing is due now: entry 2 is already alerted and entry 3 is still a day away.
        rodaAlarme();
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    // Error paths: offline only notifies; a sync the server refuses changes nothing.
    @Test
    public void alarmeSemInternetOuRecusadoNaoSincroniza() throws Exception {
        // User 99 makes the stub server refuse the sync, which the assertions below rely on.
        storeUser(99, "Desconhecido", "ninguem@exemplo.com.br", "A");
        apagadaJaSincronizada();
        entrada("Protocolar recurso", -60000L);
        boot();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        rodaAlarme();
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
        // Offline, the due entry is still notified and marked alerted locally (2:N:S), but nothing
        // is sent and deleted entry 1 stays as D.
        assertEquals("[1:D:N, 2:N:S]", local());
        // An empty result means no sync time was ever stored.
        assertEquals("", new SincronizacaoDAO(app).busca());

        shadowOf(cm).setActiveNetworkInfo(rede);
        rodaAlarme();
        assertEquals("[1:D:N, 2:N:S]", local());
        assertFalse(new TipoAgendamentoDAO(app).buscaSincronizacao().isEmpty());
        assertEquals("", new SincronizacaoDAO(app).busca());
        // The refused sync left the server with only its own one entry for user 1.
        assertEquals(1, agendaNoServidor(1).getJSONArray("Agenda").length());
    }

    // Home's drawer item opens the screen, which shows no sync yet; sync now sends the
    // pending rows, shows the time and the result dialog, whose tap (after the screen turns)
    // closes the screen.
    @Test
    public void sincronizacaoManualPeloMenu() throws Exception {
        storeUser(1, "Helena Martins Prado", "helena.prado@exemplo.com.br", "A");
        new AcessosDAO(app).insert("2");
        apagadaJaSincronizada();
        entrada("Audiência trabalhista", 86400000L);

        HomeActivity home = start(HomeActivity.class, new Intent());
        // Lets Home's startup work run, which is what schedules the alarm checked next.
        idle(300);
        assertFalse(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sincroniza, 0);
        // Built from the started intent and kept as a controller so the screen can be recreated
        // later.
        ActivityController<SincronizacaoActivity> controle = Robolectric.buildActivity(SincronizacaoActivity.class, nextStarted()).setup();
        SincronizacaoActivity tela = controle.get();
        TextView ultima = tela.findViewById(R.id.txtUltimaSincronizacao);
        assertEquals("Agenda ainda não sincronizada.", ultima.getText().toString());

        tela.findViewById(R.id.btnSincronizar).performClick();
        // The result dialog fragment, tagged "", appears only after the background sync finishes.
        waitFor(() -> tela.getFragmentManager().findFragmentByTag("") != null);
        // The pending entry came back from the server as codigo 2 with status S; deleted entry 1
        // is gone.
        assertEquals("[2:S:N]", local());
        JSONArray agenda = agendaNoServidor(1).getJSONArray("Agenda");
        assertEquals(1, agenda.length());
        assertEquals(2, agenda.getJSONObject(0).getInt("codigo"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ultima.getText().toString().split(" ")[0]);

        // Recreating simulates the screen turning; the dialog must survive it and its tap must
        // finish the new instance.
        controle.recreate();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.linearSuccess).performClick();
        idle(100);
        // controle.get() now returns the recreated activity, not tela.
        assertTrue(controle.get().isFinishing());
    }

    // Error paths: offline shows "Sem Internet", a refusal shows its message; nothing changes.
    @Test
    public void sincronizacaoManualSemInternetOuRecusada() throws Exception {
        storeUser(99, "Desconhecido", "ninguem@exemplo.com.br", "A");
        entrada("Audiência trabalhista", 86400000L);
        SincronizacaoActivity tela = start(SincronizacaoActivity.class, new Intent());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tela.findViewById(R.id.btnSincronizar).performClick();
        // The click's work runs off the main thread, so the toast is awaited rather than checked
        // at once.
        waitFor(() -> "Sem Internet".equals(lastToast()));
        assertEquals("[1:N:N]", local());

        shadowOf(cm).setActiveNetworkInfo(rede);
        tela.findViewById(R.id.btnSincronizar).performClick();
        // Same entry and user, now online: the server's refusal message is shown as a toast.
        waitFor(() -> "Usuário não encontrado.".equals(lastToast()));
        assertEquals("[1:N:N]", local());
        assertEquals("", new SincronizacaoDAO(app).busca());
        assertEquals("Agenda ainda não sincronizada.", ((TextView) tela.findViewById(R.id.txtUltimaSincronizacao)).getText().toString());
        // On failure the screen stays open with its label unchanged.
        assertFalse(tela.isFinishing());
    }

    // A token refresh reaches FbInstanteIDService, which logs the token.
    @Test
    public void tokenRenovadoVaiParaOLog() {
        ShadowLog.clear();
        // The token-refresh action is what routes the start to the refresh handling.
        Robolectric.buildService(FbInstanteIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The expected text is built from the same token call, so the test does not depend on the
        // token's value.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("FbInstanteIDService").get(0).msg);
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Gives the boot receiver time to run and schedule the alarm.
        idle(100);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowAlarmManager.ScheduledAlarm alarme() {
        List<ShadowAlarmManager.ScheduledAlarm> alarmes =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Fails if a boot or screen scheduled a second alarm, since each helper assumes one.
        assertEquals(1, alarmes.size());
        return alarmes.get(0);
    }

    /** Starts AlarmService from the alarm's PendingIntent and waits for its thread and posts. */
    private void rodaAlarme() {
        PendingIntent p = alarme().operation;
        ServiceController<AlarmService> servico =
                Robolectric.buildService(AlarmService.class, shadowOf(p).getSavedIntent()).create();
        // The service does its work on its own thread and stops itself when done, which is the
        // signal awaited here.
        waitFor(() -> shadowOf(servico.get()).isStoppedBySelf());
        AtomicBoolean postsFeitos = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this marker runs,
        // the tasks the service queued before it have run too; idle then lets their main-thread
        // results post.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> postsFeitos.set(true));
        waitFor(postsFeitos::get);
        idle(100);
    }

    /** The server's entry 1, stored by a sync, then deleted on the device (status D). */
    private void apagadaJaSincronizada() {
        AgendaDAO aDAO = new AgendaDAO(app);
        // Stored as already synced with codigo 1 and an alert an hour ago, as a sync from the
        // server would store it.
        aDAO.insertSincronizacao(new Agenda("1", "12/06/2024", "Audiência de conciliação", "CEJUSC", 1, "14:00",
                "Na hora", new Date(System.currentTimeMillis() - 3600000L), "102", "S", "N"));
        // Marks that row deleted on the device (status D), so a sync must send the deletion.
        aDAO.atualizaSincronizadoDelete(aDAO.busca("1").get(0));
    }

    /** A new entry (status N) of type 1 whose alert is at now + offset. */
    private void entrada(String titulo, long offset) {
        Date alerta = new Date(System.currentTimeMillis() + offset);
        // Date and time strings come from the same Date, so they always agree with the stored
        // alert; codigo "0" and status N mark a new, unsynced entry.
        new AgendaDAO(app).insert(new Agenda("0", new SimpleDateFormat("dd/MM/yyyy").format(alerta), titulo,
                "Comentário de " + titulo, 1, new SimpleDateFormat("HH:mm").format(alerta), "Na hora", alerta, "", "N", "N"));
    }

    /** The device's entries as codigo:STATUS:ALERTADO. */
    private String local() {
        StringBuilder s = new StringBuilder("[");
        for (Agenda a : new AgendaDAO(app).busca("")) {
            // A length above 1 means something follows the opening bracket, so the separator goes
            // only before the second and later entries.
            s.append(s.length() > 1 ? ", " : "").append(a.getCodigo()).append(':').append(a.getStatus()).append(':').append(a.getAlertado());
        }
        return s.append(']').toString();
    }

    private static JSONObject agendaNoServidor(int usuarioId) throws Exception {
        // The base address is the one AppTest put in telrefen.server, so this reaches the same
        // stub server the app uses.
        HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("telrefen.server") + "/agenda/getAgendaTodos").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(new JSONObject().put("usuarioId", usuarioId).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            JSONObject ret = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // type 0 is the server's success answer; value holds the Agenda and TipoAgendamento
            // arrays the tests read.
            assertEquals(0, ret.getInt("type"));
            return ret.getJSONObject("value");
        }
    }
}
