/*
 * Runs one background pass per service start. The pass posts a notification for each agenda entry
 * that AgendaDAO.buscaNotification returns. If a network is connected, it then posts the stored
 * user's id to the NEWS endpoint and, when Sincronizacao.sincronizo allows it, posts the generated
 * sync JSON. Each request is a superConexao AsyncTask that run waits on with get(), so both finish
 * before stopSelf. On a successful SINCRONIZACAO answer, superConexao updates local sync state
 * through the DAO fields of the outer service. Any exception in the pass is logged and the service
 * still stops.
 */
package br.com.telrefen.Servico;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.Sincronizacao;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Prius;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.R;
import br.com.telrefen.Server.ValidationException;
import br.com.telrefen.SplashActivity;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.SincronizacaoDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmService extends Service implements Runnable{

	int countSincronizacao = 0;
	/**
	 * The three DAO fields are only assigned inside superConexao.onPost, after the server accepts
	 * a synchronization.
	 */
	AgendaDAO aDAO = null;
	SincronizacaoDAO sDAO = null;
	TipoAgendamentoDAO tDAO = null;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service works only as a started
		// service.
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate is called on the main thread, so the database reads, notifications and HTTP
		// calls in run go to a separate thread.
		Thread analisar = new Thread(this);
		analisar.start();

	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The work is launched from onCreate, so a further start while this instance is alive does
		// not start another pass.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void run() {
		Log.i("teste", "AlarmService rodando");


		try {

			ArrayList<Agenda> listaAgenda = new AgendaDAO(getApplicationContext()).buscaNotification();
			TipoAgendamentoDAO taDAO = new TipoAgendamentoDAO(getApplicationContext());

			Log.i("teste", "quantidade = " + listaAgenda.size());
			if (listaAgenda.size() > 0) {
				for (int i = 0; i < listaAgenda.size(); i++) {
					// Every notification opens SplashActivity with the extra AGENDA set to "S";
					// the flags reuse an instance already at the top instead of stacking a new
					// one.
					Intent intentAgenda = new Intent(getApplicationContext(), SplashActivity.class);
					intentAgenda.putExtra("AGENDA", "S");
					intentAgenda.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

					// The body is the schedule-type name from the first row
					// TipoAgendamentoDAO.busca returns for the entry's type code, a newline, then
					// the entry's comment. The id is the entry's codigo, so notifying the same
					// entry again replaces the earlier notification.
					notification(getApplicationContext(), intentAgenda,
							listaAgenda.get(i).getTitulo(),
							taDAO.busca(String.valueOf(listaAgenda.get(i).getTipoAgendamento())).get(0).getNome() + "\n" + listaAgenda.get(i).getComentario(),
							listaAgenda.get(i).getCodigo());


					Log.i("teste", "Notificação disparada");
				}
			}


			Log.i("teste", "Verificando Internet");

			ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// All three checks must pass: an active network exists, is available and is connected;
			// otherwise both requests are skipped.
			if (connectivityManager.getActiveNetworkInfo() != null
					&& connectivityManager.getActiveNetworkInfo().isAvailable()
					&& connectivityManager.getActiveNetworkInfo().isConnected()) {

				JSONObject jsonObject = null;

				Usuario usuario = new UsuarioDAO(getApplicationContext()).buscaUsuario();
				// The user loaded from the database is also stored in the static Prius.usuario.
				Prius.usuario = usuario;

				// A failing put is only printed, and the request is still sent with whatever the
				// object holds.
				try {
					jsonObject = new JSONObject();
					jsonObject.put("usuarioId", usuario.getId());

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// As requisições terminam antes do stopSelf abaixo.
				new superConexao(getApplicationContext(), consCONEXAO.NEWS,jsonObject, "NOVAS_LEITURAS").execute().get();

				// The sync request is sent only when sincronizo returns true; the news request
				// before it is always sent once connected.
				if (Sincronizacao.sincronizo(getApplicationContext())) {

					new superConexao(getApplicationContext(), consCONEXAO.SINCRONIZAR,Sincronizacao.geraJson(getApplicationContext()), "SINCRONIZACAO").execute().get();

				}
			}
		} catch (Exception e){
			Log.e("teste", "AlarmService falhou", e);
		}
		// This is reached both after a normal pass and after a caught exception, so the service
		// never stays alive after one pass.
		stopSelf();
		Log.i("teste", "Serviço morto");

	}


	/**
	 * Builds an auto-cancelling notification that launches the given intent, posts it under
	 * _codigo and plays the default notification sound.
	 */
	public void notification(Context context, Intent intent, CharSequence titulo, CharSequence mensagem, int _codigo) {

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Every call uses request code 0 and no flags, and the intents built by run are all equal,
		// so they resolve to one shared PendingIntent.
		PendingIntent p = PendingIntent.getActivity(context, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker("Prius Mobile - Novo Agendamento");
		builder.setContentTitle(titulo);
		builder.setContentText(mensagem);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem));
		builder.setSmallIcon(R.drawable.ic_almeida_white);
		builder.setContentIntent(p);

		Notification notification = builder.build();
		// Assigning the field replaces any flags the builder set; auto-cancel removes the
		// notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(_codigo, notification);

		// A failure to play the sound is ignored, so the notification already posted stands.
		try {
			Uri som = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone toque = RingtoneManager.getRingtone(context, som);
			toque.play();
		} catch (Exception e) {
		}
	}

	/**
	 * Holds one JSON payload, an array or an object depending on the constructor, and ehArray
	 * records which one onPost serialises as the body.
	 */
	public class superConexao extends AsyncTask<String, String, String> {

		JSONObject jsonObject;
		JSONArray jsonArray;
		Context c;
		String url;
		String nome;
		Boolean ehArray = false;
		UsuarioDAO uDAO =  null;

		public superConexao(Context c, String url, JSONArray jsonArray, String nome) {

			this.c = c;
			this.url = url;
			this.jsonArray = jsonArray;
			this.ehArray = true;
			this.nome = nome;

		}

		public superConexao(Context c, String url, JSONObject jsonObject, String nome) {

			this.c = c;
			this.url = url;
			this.jsonObject = jsonObject;
			this.ehArray = false;
			this.nome = nome;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any exception from the request is only printed and the result is always "", so a
				// caller blocking on get() cannot tell success from failure.
				onPost();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		private void onPost() throws ValidationException, Exception {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			StringEntity se;
			if (ehArray) {
				se = new StringEntity(jsonArray.toString(), "UTF-8");
			} else {
				se = new StringEntity(jsonObject.toString(), "UTF-8");
			}
			// The body is sent as UTF-8 JSON, for example {"usuarioId":7} for the news request.
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setEntity(se);

			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			//verifica a resposta pra ver se caso dê erro "1" reporta a mensagem de erro
			if (entity != null) {
				String json = EntityUtils.toString(entity);
				JSONObject ret = new JSONObject(json);
				// Type 0 means success; equals(0) compares with an Integer, so it matches only
				// when the parser read the type as a whole number, as in {"type":0,"value":"OK"}.
				if (ret.get("type").equals(0)) {

					// Only a SINCRONIZACAO request answered with value "OK" touches local data.
					// For agendas and then schedule types, it runs deleteAllSincronizado before
					// atualizaSincronizado, then clears the Sincronizacao table and inserts a new
					// row.
					if (nome.equals("SINCRONIZACAO") && ret.get("value").equals("OK") ) {


						aDAO = new AgendaDAO(getApplicationContext());
										aDAO.deleteAllSincronizado();
										aDAO.atualizaSincronizado();
						tDAO = new TipoAgendamentoDAO(getApplicationContext());
										tDAO.deleteAllSincronizado();
										tDAO.atualizaSincronizado();
						sDAO = new SincronizacaoDAO(getApplicationContext());
						sDAO.deleteALL();
						sDAO.insert();

					}


					Log.i("teste", "Notificação disparada Novas Publicações");

				} else {
					// Type 1 carries a validation message from the server, type 2 a server error,
					// and any other type is silently ignored.
					if (ret.get("type").equals(1)) {
						String message = ret.get("value").toString();
						throw new ValidationException(message);
					} else if (ret.get("type").equals(2)) {
						throw new Exception("Erro interno no servidor");
					}

				}

			}
		}


	}
}
