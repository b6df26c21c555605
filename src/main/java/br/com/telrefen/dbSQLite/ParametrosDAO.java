/*
 * Stores one text value per key in the PARAMETROS table, with TIPO as the key and CAMPO as the
 * value. insert replaces any earlier rows for the key, busca reads the value back, and "N" stands
 * in when no row exists.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

public class ParametrosDAO {

    private CriaBanco banco;
    private SQLiteDatabase db;
    private Context _context;
    private ContentValues valores;
    private long resultado = 0;
    private final String ERRO_INTERNO = "Erro Interno - Ambientar";

    public ParametrosDAO(Context context){
        banco = new CriaBanco(context);
        // On a new instance db is still null, so this always opens the writable database from the
        // helper.
        if(db == null || !db.isOpen()){
            db = banco.getWritableDatabase();
        }
        this._context = context;
    }

    public void insert(String tipo, String campo){
        // Deleting first keeps one row per key. For example, insert("X","1") followed by
        // insert("X","2") leaves only ("X","2").
        delete(tipo);
        valores = new ContentValues();
        valores.put(CriaBanco.PARAMETROS_TIPO, tipo);
        valores.put(CriaBanco.PARAMETROS_CAMPO, campo);

        // SQLiteDatabase.insert returns -1 on failure. The failure is only shown as a toast and is
        // not reported to the caller.
        resultado = db.insert(CriaBanco.TABELA_PARAMETROS, null, valores);
        if (resultado == -1)
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
    }

    public void delete(String tipo) {
        // sqlEscapeString wraps the value in quotes and doubles any embedded quote. String.valueOf
        // turns a null key into the text "null".
        String sWhere = CriaBanco.PARAMETROS_TIPO + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(tipo));
        db.delete(CriaBanco.TABELA_PARAMETROS, sWhere, null);
    }

    public String busca(String Tipo){
        String _sql = " SELECT * FROM "
                + CriaBanco.TABELA_PARAMETROS
                + " WHERE "+CriaBanco.PARAMETROS_TIPO+" = " + DatabaseUtils.sqlEscapeString(String.valueOf(Tipo));

        // Callers receive "N" when no row matches the key.
        String retorno = "N";

        Cursor c = db.rawQuery(_sql,null);

        if (c != null && c.moveToFirst()) {
            // If several rows match, the value from the last row read wins.
            do {
                retorno = c.getString(c.getColumnIndex(CriaBanco.PARAMETROS_CAMPO));
            } while(c.moveToNext());
        }
        c.close();

        return retorno;
    }
}
