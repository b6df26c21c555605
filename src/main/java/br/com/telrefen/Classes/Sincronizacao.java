/*
 * Collects local agenda records that still need syncing and packs them, with the agenda types from
 * TipoAgendamentoDAO.buscaSincronizacao, into one JSON payload tagged with the current user's id.
 * sincronizo answers whether there is anything to send, and geraJson uses the same STATUS filter
 * to build the payload.
 */
package br.com.telrefen.Classes;

import android.content.Context;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Prius;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sincronizacao {

    public static Boolean sincronizo(Context context) {

        AgendaDAO aDAO = new AgendaDAO(context);

        // The raw SQL fragment selects rows whose STATUS is 'N' or 'D'.
        ArrayList<Agenda> listaAgenda = aDAO.buscaWhereLista(" where STATUS in ( 'N','D' )");

        // Returns true when at least one such row exists; for example, 2 pending rows give 2 > 0,
        // which is true.
        return listaAgenda.size() > 0;
    }

    public static JSONObject geraJson(Context context) {

        JSONObject jsonRetorno = null;

        try {

            AgendaDAO aDAO = new AgendaDAO(context);

            // This filter must stay the same as the one in sincronizo, or the check and the
            // payload will disagree.
            ArrayList<Agenda> listaAgenda = aDAO.buscaWhereLista(" where STATUS in ( 'N','D' )");

            JSONArray jsonArrayAgenda = new JSONArray();


            for(int i = 0; i < listaAgenda.size(); i++) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("codigo", listaAgenda.get(i).getCodigo());
                // The key data_agenda_alerta takes its value from getData_alerta_usa.
                jsonObject.put("data_agenda_alerta", listaAgenda.get(i).getData_alerta_usa());
                jsonObject.put("hora", listaAgenda.get(i).getHora());
                jsonObject.put("titulo", listaAgenda.get(i).getTitulo());
                jsonObject.put("comentario", listaAgenda.get(i).getComentario());
                jsonObject.put("tipo_agendamento", listaAgenda.get(i).getTipoAgendamento());
                jsonObject.put("alerta", listaAgenda.get(i).getAlerta());
                jsonObject.put("alertado", listaAgenda.get(i).getAlertado());
                jsonObject.put("id_anexo_publicacao", listaAgenda.get(i).getId_publicacao_anexo());
                jsonObject.put("status", listaAgenda.get(i).getStatus());

                jsonArrayAgenda.put(jsonObject);
            }

            TipoAgendamentoDAO tDAO = new TipoAgendamentoDAO(context);

            // The rows chosen for the type list depend on the DAO method, not on a filter written
            // here.
            ArrayList<TipoAgendamento> listaTipoAgendamento = tDAO.buscaSincronizacao();

            JSONArray jsonArrayTipoAgendamento = new JSONArray();


            for(int i = 0; i < listaTipoAgendamento.size(); i++) {

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("codigo", listaTipoAgendamento.get(i).getCodigo());
                jsonObject.put("nome", listaTipoAgendamento.get(i).getNome());
                jsonObject.put("cor", listaTipoAgendamento.get(i).getCor());
                jsonObject.put("status", listaTipoAgendamento.get(i).getStatus());

                jsonArrayTipoAgendamento.put(jsonObject);
            }


            // jsonRetorno is created only after both arrays are built, so a JSONException in
            // either loop makes the method return null, and callers must handle that.
            jsonRetorno = new JSONObject();
            // Reads the static Prius.usuario, which must be set first (SplashActivity does this);
            // if it is null, this line throws.
            jsonRetorno.put("usuarioId",Prius.usuario.getId());
            jsonRetorno.put("TipoAgendamento",jsonArrayTipoAgendamento);
            jsonRetorno.put("Agenda",jsonArrayAgenda);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonRetorno;
    }

}
