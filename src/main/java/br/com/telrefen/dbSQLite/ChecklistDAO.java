/*
 * Keeps checklist items in the CHECKLIST table, each a description tied to a scheduling type id,
 * over a writable database opened in the constructor. insert first asks buscaChecklistExist and
 * writes only when no row has the same type and description, so this class never adds a second
 * copy of a pair; busca lists a type's items in ID order.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.CheckList.CheckList;

import java.util.ArrayList;

public class ChecklistDAO {

    private SQLiteDatabase db;
    private ContentValues valores;
    private CriaBanco banco;
    private Context _context;
    private final String ERRO_INTERNO = "Erro Interno - Sistema Demo";
    private long resultado = 0;



    public ChecklistDAO(Context context) {
        banco = new CriaBanco(context);
        if (db == null || !db.isOpen()) {
            db = banco.getWritableDatabase();
        }
        _context = context;
    }

    public void insert(CheckList checkList) {
        if (!buscaChecklistExist(checkList)) {
            valores = new ContentValues();
            valores.put("DESCRICAO", checkList.getDescricao());
            valores.put("ID_TIPO_AGENDAMENTO", checkList.getIdTipoAgendamento());
            resultado = db.insert("CHECKLIST", null, valores);
            if (resultado == -1) {
                Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void delete(CheckList checkList) {
        String sWhere = "ID = ?";
        db.delete("CHECKLIST", sWhere, new String[]{String.valueOf(checkList.getId())});
    }

    /**
     * The where clause is used as raw SQL with no arguments, so it must hold its values itself,
     * e.g. "ID_TIPO_AGENDAMENTO = 3".
     */
    public void delete(String where) {
        db.delete("CHECKLIST", where,null);
    }


    /**
     * The type id is bound as a parameter and rows come back sorted by ID; no match gives an empty
     * list.
     */
    public ArrayList<CheckList> busca(String idTipoAgendamento) {
        String _sql = "SELECT ID,DESCRICAO,ID_TIPO_AGENDAMENTO FROM CHECKLIST WHERE " +
                "ID_TIPO_AGENDAMENTO = ? ORDER BY ID";
        ArrayList<CheckList> lista = new ArrayList<>();
        Cursor c = db.rawQuery(_sql, new String[]{String.valueOf(idTipoAgendamento)});
        if (c != null && c.moveToFirst()) {
            do {
                CheckList checkList = new CheckList(
                        c.getString(c.getColumnIndex("ID")),
                        c.getString(c.getColumnIndex("DESCRICAO")),
                        c.getString(c.getColumnIndex("ID_TIPO_AGENDAMENTO"))
                );
                lista.add(checkList);
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    /**
     * True when at least one row has the same type id and description, compared as the stored
     * text; insert relies on it to skip duplicates.
     */
    public Boolean buscaChecklistExist(CheckList checkList) {
        String _sql = "SELECT * FROM CHECKLIST " +
                "WHERE ID_TIPO_AGENDAMENTO = ? AND DESCRICAO = ?";
        Cursor c = db.rawQuery(_sql, new String[]{String.valueOf(checkList.getIdTipoAgendamento()),
                String.valueOf(checkList.getDescricao())});
        int quantidade = c.getCount();
        c.close();
        if (quantidade != 0) {
            return true;
        }
        return false;
    }


}
