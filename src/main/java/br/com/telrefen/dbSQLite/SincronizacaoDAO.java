/*
 * Records when a synchronisation happened as text rows in the SINCRONIZACAO table. insert appends
 * the current local time without removing older rows, so the table keeps growing unless deleteALL
 * runs first. busca returns the value from the last row read, or an empty string when the table is
 * empty.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SincronizacaoDAO {

    private CriaBanco banco;
    private SQLiteDatabase db;
    private Context _context;
    private ContentValues valores;
    private long resultado = 0;
    private final String ERRO_INTERNO = "Erro Interno - Ambientar";

    public SincronizacaoDAO(Context context){
        banco = new CriaBanco(context);
        // db is always null on a fresh instance, so the writable database is opened
        // unconditionally.
        if(db == null || !db.isOpen()){
            db = banco.getWritableDatabase();
        }
        this._context = context;
    }

    public void insert(){
        // The pattern uses the device's default time zone, a four-digit year and minute precision
        // with no seconds, so two inserts within the same minute store equal strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String currentDateandTime = sdf.format(new Date());

        valores = new ContentValues();
        valores.put(CriaBanco.SINCRONIZACAO_DATA, currentDateandTime);

        resultado = db.insert(CriaBanco.TABELA_SINCRONIZACAO, null, valores);
        if (resultado == -1)
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
    }

    public void deleteALL(){
        // An empty where clause makes SQLiteDatabase.delete remove every row.
        db.delete(CriaBanco.TABELA_SINCRONIZACAO, "", null);
    }

    public String busca(){
        String _sql = " SELECT * FROM "
                + CriaBanco.TABELA_SINCRONIZACAO;

        // An empty string, not null, is what callers receive when the table has no rows.
        String _data = "";

        Cursor c = db.rawQuery(_sql,null);

        if (c != null && c.moveToFirst()) {
            do {
                // With no ORDER BY, the value kept is whichever row the cursor returns last.
                _data = c.getString(c.getColumnIndex(CriaBanco.SINCRONIZACAO_DATA));
            } while(c.moveToNext());

        }
        c.close();

        return _data;
    }
}
