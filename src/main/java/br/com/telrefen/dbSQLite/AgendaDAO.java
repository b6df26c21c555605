/*
 * Stores calendar entries in the AGENDA table and reads them back as Agenda objects, using a
 * writable database opened in the constructor. Writes build shared ContentValues and keep their
 * outcome in resultado, and a failed insert shows a toast. The STATUS column carries the
 * synchronization state: rows in 'N' become 'S' in atualizaSincronizado, deleting an 'N' row
 * removes it at once while other rows are set to 'D', and deleteAllSincronizado later removes the
 * 'D' rows. buscaNotification returns due alerts and marks them alerted, and buscaID supplies
 * codes for new local entries.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Util.Functions;

import java.util.ArrayList;
import java.util.Date;

public class AgendaDAO {
    /**
     * Writable handle opened from CriaBanco in the constructor and used by every method.
     */
    private SQLiteDatabase db;
    private ContentValues valores;
    private CriaBanco banco;
    private ArrayList<Agenda> listaAgenda;
    private Context _context;
    /**
     * Raw SQL tail appended after the FROM clause by busca and buscaWhereLista; when it is empty
     * they use the default date ordering.
     */
    private String orderby;
    private final String ERRO_INTERNO = "Erro Interno - Exemplo";
    /**
     * Holds the last insert row id or update row count; it is not reset between calls.
     */
    private long resultado = 0;

    public AgendaDAO(Context context) {
        banco = new CriaBanco(context);
        if (db == null || !db.isOpen()) {
            db = banco.getWritableDatabase();
        }
        _context = context;
        orderby = "";
    }

    /**
     * The value is pasted into the query text as is, so it must start with a space and carry its
     * own ORDER BY, e.g. " ORDER BY TITULO"; it stays in effect for every later list query on this
     * instance.
     */
    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    /**
     * The entry's date and time for DATA_AGENDA_PADRAO_SQLITE. Ordering by that column compares
     * text, so it is written as "yyyy-MM-dd HH:mm": a time such as "9:05" would sort after "10:00".
     */
    private String dataPadraoSqlite(Agenda agenda) {
        return Functions.convertDateToString(Functions.convertStringToDate(agenda.getAno() + "-" + agenda.getMes() + "-" + agenda.getDia() + " " + agenda.getHora()));
    }

    /**
     * Creates a local entry: the code comes from buscaID rather than from the object, and STATUS
     * and ALERTADO are not set here. DATA_AGENDA_ALERTA holds the alert time as text so
     * buscaNotification can parse it back into a Date.
     */
    public void insert(Agenda agenda) {
        valores = new ContentValues();
        valores.put("CODIGO", buscaID());
        valores.put("DATA", agenda.getData());
        valores.put("DATA_AGENDA_ALERTA", Functions.convertDateToString(agenda.getData_alerta()));
        valores.put("DATA_AGENDA_PADRAO_SQLITE", dataPadraoSqlite(agenda));
        valores.put("HORA", agenda.getHora());
        valores.put("TITULO", agenda.getTitulo());
        valores.put("COMENTARIO", agenda.getComentario());
        valores.put("TIPO_AGENDAMENTO", agenda.getTipoAgendamento());
        valores.put("ALERTA", agenda.getAlerta());
        valores.put("ID_ANEXO_PUBLICACAO", agenda.getId_publicacao_anexo());
        resultado = db.insert("AGENDA", null, valores);
        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores an entry that already carries its code and writes STATUS 'S', so atualizaSincronizado
     * leaves it alone and a later atualizaSincronizadoDelete marks it 'D' instead of removing it.
     */
    public void insertSincronizacao(Agenda agenda) {
        valores = new ContentValues();
        valores.put("CODIGO", agenda.getCodigo());
        valores.put("DATA", agenda.getData());
        valores.put("DATA_AGENDA_ALERTA", Functions.convertDateToString(agenda.getData_alerta()));
        valores.put("DATA_AGENDA_PADRAO_SQLITE", dataPadraoSqlite(agenda));
        valores.put("HORA", agenda.getHora());
        valores.put("TITULO", agenda.getTitulo());
        valores.put("COMENTARIO", agenda.getComentario());
        valores.put("TIPO_AGENDAMENTO", agenda.getTipoAgendamento());
        valores.put("ALERTA", agenda.getAlerta());
        valores.put("ID_ANEXO_PUBLICACAO", agenda.getId_publicacao_anexo());
        valores.put("STATUS", "S");
        valores.put("ALERTADO", agenda.getAlertado());
        resultado = db.insert("AGENDA", null, valores);
        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rewrites every column but CODIGO for the row whose code matches the object, including STATUS
     * and ALERTADO as the object holds them, so the caller must pass a fully loaded Agenda, for
     * example one from busca.
     */
    public void atualizar(Agenda agenda) {
        valores = new ContentValues();
        valores.put("DATA", agenda.getData());
        valores.put("DATA_AGENDA_ALERTA", Functions.convertDateToString(agenda.getData_alerta()));
        valores.put("DATA_AGENDA_PADRAO_SQLITE", dataPadraoSqlite(agenda));
        valores.put("HORA", agenda.getHora());
        valores.put("TITULO", agenda.getTitulo());
        valores.put("COMENTARIO", agenda.getComentario());
        valores.put("TIPO_AGENDAMENTO", agenda.getTipoAgendamento());
        valores.put("ALERTA", agenda.getAlerta());
        valores.put("ID_ANEXO_PUBLICACAO", agenda.getId_publicacao_anexo());
        valores.put("STATUS", agenda.getStatus());
        valores.put("ALERTADO", agenda.getAlertado());
        String sWhere = "CODIGO = ?";
        try {
            // db.update returns the number of rows changed, 0 when no row has that code.
            resultado = db.update("AGENDA", valores, sWhere, new String[]{String.valueOf(agenda.getCodigo())});
        } catch (Exception e) {
            e.getMessage();
        }

        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets ALERTADO to 'S' for that code only; buscaNotification calls it so a notified entry is
     * not selected again.
     */
    public void atualizaAlertado(Agenda agenda) {
        valores = new ContentValues();
        valores.put("ALERTADO", "S");
        String sWhere = "CODIGO = ?";
        try {
            resultado = db.update("AGENDA", valores, sWhere, new String[]{String.valueOf(agenda.getCodigo())});
        } catch (Exception e) {
            e.getMessage();
        }

        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks every row still in STATUS 'N' as 'S' in one statement; rows in 'D' keep their status.
     */
    public void atualizaSincronizado() {
        valores = new ContentValues();
        valores.put("STATUS", "S");
        String sWhere = "STATUS = 'N'";
        try {
            resultado = db.update("AGENDA", valores, sWhere, null);
        } catch (Exception e) {
            e.getMessage();
        }

        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A row still in 'N' is deleted at once, while any other status becomes 'D' so the row is kept
     * until deleteAllSincronizado. The choice rests on the status held by the object, not re-read
     * from the table, and a null status throws.
     */
    public void atualizaSincronizadoDelete(Agenda agenda) {
        if (agenda.getStatus().equals("N")) {
            delete(String.valueOf(agenda.getCodigo()));
        } else {
            valores = new ContentValues();
            valores.put("STATUS", "D");
            String sWhere = "CODIGO = ?";
            try {
                resultado = db.update("AGENDA", valores, sWhere, new String[]{String.valueOf(agenda.getCodigo())});
            } catch (Exception e) {
                e.getMessage();
            }

            if (resultado == -1) {
                Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same 'D' marking as atualizaSincronizadoDelete, by code and without checking the current
     * status.
     */
    public void atualizaDeletado(String codigo) {
        valores = new ContentValues();
        valores.put("STATUS", "D");
        String sWhere = "CODIGO = ?";
        try {
            resultado = db.update("AGENDA", valores, sWhere, new String[]{codigo});
        } catch (Exception e) {
            e.getMessage();
        }

        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the rows marked 'D', the last step of the deletion flow.
     */
    public void deleteAllSincronizado() {
        String sWhere = "STATUS = 'D'";
        db.delete("AGENDA", sWhere,null);
    }

    public void delete(String _codigo) {
        String sWhere = "CODIGO = ?";
        db.delete("AGENDA", sWhere, new String[]{_codigo});
    }

    public void deleteAll() {
        String sWhere = "";
        db.delete("AGENDA", sWhere,null);
    }

    /**
     * An empty code returns all rows, otherwise only rows with that code, bound as a parameter.
     * Rows are sorted by DATA_AGENDA_PADRAO_SQLITE unless setOrderby gave another tail. Each row
     * becomes an Agenda with the alert text parsed back into a Date; no match gives an empty list.
     */
    public ArrayList<Agenda> busca(String _codigo) {
        String _sql;
        _sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS" +
                " FROM AGENDA";
        String[] args = null;
        if (_codigo.length() > 0) {
            _sql += " WHERE CODIGO = ?";
            args = new String[]{_codigo};
        }
        if (orderby.length() == 0) {
            _sql += " ORDER BY DATA_AGENDA_PADRAO_SQLITE";
        } else {
            _sql += orderby;
        }
        listaAgenda = new ArrayList<>();
        Cursor c = db.rawQuery(_sql, args);
        if (c != null && c.moveToFirst()) {
            do {
                Agenda agenda = new Agenda(c.getString(c.getColumnIndex("CODIGO")),
                        c.getString(c.getColumnIndex("DATA")),
                        c.getString(c.getColumnIndex("TITULO")),
                        c.getString(c.getColumnIndex("COMENTARIO")),
                        c.getInt(c.getColumnIndex("TIPO_AGENDAMENTO")),
                        c.getString(c.getColumnIndex("HORA")),
                        c.getString(c.getColumnIndex("ALERTA")),
                        Functions.convertStringToDate(c.getString(c.getColumnIndex("DATA_AGENDA_ALERTA"))),
                        c.getString(c.getColumnIndex("ID_ANEXO_PUBLICACAO")),
                        c.getString(c.getColumnIndex("STATUS")),
                        c.getString(c.getColumnIndex("ALERTADO")));
                listaAgenda.add(agenda);
            } while (c.moveToNext());
        }
        c.close();
        return listaAgenda;
    }

    /**
     * The filter is pasted into the query text as given, so it must start with a space and include
     * WHERE, e.g. " WHERE STATUS = 'N'"; an empty string lists every row. Ordering follows the
     * same rule as busca.
     */
    public ArrayList<Agenda> buscaWhereLista(String _where) {
        String _sql;
        _sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS" +
                " FROM AGENDA";
        if (_where.length() > 0) {
            _sql += _where;
        }
        if (orderby.length() == 0) {
            _sql += " ORDER BY DATA_AGENDA_PADRAO_SQLITE";
        } else {
            _sql += orderby;
        }
        listaAgenda = new ArrayList<>();
        Cursor c = db.rawQuery(_sql, null);
        if (c != null && c.moveToFirst()) {
            do {
                Agenda agenda = new Agenda(c.getString(c.getColumnIndex("CODIGO")),
                        c.getString(c.getColumnIndex("DATA")),
                        c.getString(c.getColumnIndex("TITULO")),
                        c.getString(c.getColumnIndex("COMENTARIO")),
                        c.getInt(c.getColumnIndex("TIPO_AGENDAMENTO")),
                        c.getString(c.getColumnIndex("HORA")),
                        c.getString(c.getColumnIndex("ALERTA")),
                        Functions.convertStringToDate(c.getString(c.getColumnIndex("DATA_AGENDA_ALERTA"))),
                        c.getString(c.getColumnIndex("ID_ANEXO_PUBLICACAO")),
                        c.getString(c.getColumnIndex("STATUS")),
                        c.getString(c.getColumnIndex("ALERTADO")));
                listaAgenda.add(agenda);
            } while (c.moveToNext());
        }
        c.close();
        return listaAgenda;
    }

    /**
     * Unlike the list queries it applies no ordering and ignores setOrderby. Each row overwrites
     * the previous one, so with several matches the last row read is returned, and null when none
     * matches.
     */
    public Agenda buscaWhere(String _where) {
        String _sql;
        _sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS" +
                " FROM AGENDA" + _where;
        Agenda agenda = null;
        Cursor c = db.rawQuery(_sql, null);
        if (c != null && c.moveToFirst()) {
            do {
                agenda = new Agenda(c.getString(c.getColumnIndex("CODIGO")),
                        c.getString(c.getColumnIndex("DATA")),
                        c.getString(c.getColumnIndex("TITULO")),
                        c.getString(c.getColumnIndex("COMENTARIO")),
                        c.getInt(c.getColumnIndex("TIPO_AGENDAMENTO")),
                        c.getString(c.getColumnIndex("HORA")),
                        c.getString(c.getColumnIndex("ALERTA")),
                        Functions.convertStringToDate(c.getString(c.getColumnIndex("DATA_AGENDA_ALERTA"))),
                        c.getString(c.getColumnIndex("ID_ANEXO_PUBLICACAO")),
                        c.getString(c.getColumnIndex("STATUS")),
                        c.getString(c.getColumnIndex("ALERTADO")));
            } while (c.moveToNext());
        }
        c.close();
        return agenda;
    }

    /**
     * Reads entries not yet alerted and not marked 'D', then keeps only those whose alert time is
     * at or before now.
     */
    public ArrayList<Agenda> buscaNotification() {
        String _sql;
        _sql = "SELECT CODIGO,DATA,DATA_AGENDA_ALERTA,HORA,TITULO,COMENTARIO,TIPO_AGENDAMENTO,ID_ANEXO_PUBLICACAO,ALERTA,ALERTADO,STATUS" +
                " FROM AGENDA WHERE ALERTADO = 'N' AND STATUS NOT IN ('D')";
        ArrayList<Agenda> listaAgendaNotification = new ArrayList<>();
        Cursor c = db.rawQuery(_sql, null);
        Agenda agenda;
        // Current time taken once, so every row is compared with the same instant.
        Date dataAgora = Functions.milliSecondsToDate(System.currentTimeMillis(), "");

        if (c != null && c.moveToFirst()) {
            do {
                agenda = new Agenda(c.getString(c.getColumnIndex("CODIGO")),
                        c.getString(c.getColumnIndex("DATA")),
                        c.getString(c.getColumnIndex("TITULO")),
                        c.getString(c.getColumnIndex("COMENTARIO")),
                        c.getInt(c.getColumnIndex("TIPO_AGENDAMENTO")),
                        c.getString(c.getColumnIndex("HORA")),
                        c.getString(c.getColumnIndex("ALERTA")),
                        Functions.convertStringToDate(c.getString(c.getColumnIndex("DATA_AGENDA_ALERTA"))),
                        c.getString(c.getColumnIndex("ID_ANEXO_PUBLICACAO")),
                        c.getString(c.getColumnIndex("STATUS")),
                        c.getString(c.getColumnIndex("ALERTADO")));

                // Each due entry is marked alerted inside the loop, so a later call returns only
                // entries that became due since; an alert at 10:00 checked at 10:05 is returned
                // once, while one at 11:00 keeps ALERTADO 'N' and is checked again. The returned
                // objects still hold the ALERTADO value read before the update.
                if (agenda.getData_alerta().getTime() <= dataAgora.getTime()) {
                    listaAgendaNotification.add(agenda);
                    atualizaAlertado(agenda);
                }
            } while (c.moveToNext());
        }
        c.close();
        return listaAgendaNotification;
    }

    /**
     * GROUP BY DATA yields one row per distinct DATA value, and SQLite takes
     * DATA_AGENDA_PADRAO_SQLITE from one row of each group, so with two entries on the same day
     * only one of their times appears in the result.
     */
    public ArrayList<Date> buscaDatasCalendario() {
        String _sql;
        _sql = "SELECT DATA_AGENDA_PADRAO_SQLITE FROM AGENDA GROUP BY DATA";
        ArrayList<Date> listaAgendaDataCalendario = new ArrayList<>();
        Cursor c = db.rawQuery(_sql, null);
        Date data;

        if (c != null && c.moveToFirst()) {
            do {
                data = Functions.convertStringToDate(c.getString(c.getColumnIndex("DATA_AGENDA_PADRAO_SQLITE")));
                listaAgendaDataCalendario.add(data);
            } while (c.moveToNext());
        }
        c.close();
        return listaAgendaDataCalendario;
    }

    /**
     * Next code for a new entry is one above the highest CODIGO in the table, e.g. codes 1, 2 and
     * 7 give 8; gaps left by deletions are not reused.
     */
    public int buscaID() {
        String _sql;
        int novoCodigo = 0;
        _sql = "SELECT MAX(CODIGO) + 1 AS CODIGO FROM AGENDA";
        Cursor c = db.rawQuery(_sql, null);
        if (c != null && c.moveToFirst()) {
            do {
                novoCodigo = c.getInt(c.getColumnIndex("CODIGO"));
            } while (c.moveToNext());
        }
        c.close();
        // A result of 0 is mapped to 1, so numbering starts at 1.
        if (novoCodigo == 0) {
            novoCodigo = 1;
        }
        return novoCodigo;
    }
}
