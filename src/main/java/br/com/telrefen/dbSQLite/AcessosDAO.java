/*
 * Records access entries in the ACESSOS table of the database that CriaBanco opens, and reports
 * how many exist. The constructor opens a writable database and the other methods reuse it; insert
 * shows a toast when the row cannot be written.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class AcessosDAO {
    private SQLiteDatabase db;
    private ContentValues valores;
    private CriaBanco banco;
    private Context _context;
    private final String ERRO_INTERNO = "Erro Interno - Modelo";
    private long resultado = 0;

    public AcessosDAO(Context context) {
        banco = new CriaBanco(context);
        if (db == null || !db.isOpen()) {
            db = banco.getWritableDatabase();
        }
        _context = context;
    }

    public void insert(String quantidade) {
        valores = new ContentValues();
        valores.put("QUANTIDADE", quantidade);
        resultado = db.insert("ACESSOS", null, valores);
        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteAll() {
        String sWhere = "";
        db.delete("ACESSOS", sWhere,null);
    }

    /**
     * The count is the number of rows in ACESSOS, taken from the cursor size rather than from the
     * stored QUANTIDADE values, so an empty table gives 0.
     */
    public Integer buscaQuantidade() {
        String _sql = "SELECT * FROM ACESSOS";
        Integer quantidade;
        Cursor c = db.rawQuery(_sql, null);
        quantidade = c.getCount();
        c.close();
        return quantidade;
    }
}
