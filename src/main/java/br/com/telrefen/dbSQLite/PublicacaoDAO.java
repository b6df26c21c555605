/*
 * Maps Publicacoes objects to and from the PUBLICACAO table, one row per object. insert writes
 * every field, turning the three dates into strings with Functions. busca and buscaCodigo rebuild
 * the objects, converting those strings back to dates. busca takes a raw SQL suffix from the
 * caller. buscaCodigo binds the ID as a query argument instead. Objects read back always receive
 * false for the ninth constructor argument, because no column stores that value.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Util.Functions;

import java.util.ArrayList;

public class PublicacaoDAO {

    private CriaBanco banco;
    private SQLiteDatabase db;
    private Context _context;
    private ContentValues valores;
    private long resultado = 0;
    private final String ERRO_INTERNO = "Erro Interno - TelreFen";
    private ArrayList<TipoAgendamento> listaTipoAgendamento;


    public PublicacaoDAO(Context context){
        banco = new CriaBanco(context);
        // On a new instance db is still null, so the writable database is always opened here.
        if(db == null || !db.isOpen()){
            db = banco.getWritableDatabase();
        }
        this._context = context;
    }

    public void insert(Publicacoes publicacoes) {
        valores = new ContentValues();

        // The table has no key on ID, so inserting the same publication twice creates two rows.
        valores.put(CriaBanco.PUBLICACAO_ID, publicacoes.getId());
        valores.put(CriaBanco.PUBLICACAO_NOME_VINCULO, publicacoes.getNomeVinculo());
        // Dates are stored as the string form produced by Functions; busca and buscaCodigo read
        // them back with the matching convertStringToDate.
        valores.put(CriaBanco.PUBLICACAO_DATA_CADASTRO, Functions.convertDateToString(publicacoes.getDataCadastro()));
        valores.put(CriaBanco.PUBLICACAO_DATA_PUBLICACAO, Functions.convertDateToString(publicacoes.getDataPublicacao()));
        valores.put(CriaBanco.PUBLICACAO_DATA_DIVULGACAO, Functions.convertDateToString(publicacoes.getDataDivulgacao()));
        valores.put(CriaBanco.PUBLICACAO_VARA_DESCRICAO, publicacoes.getVaraDescricao());
        valores.put(CriaBanco.PUBLICACAO_ORGAO_DESCRICAO, publicacoes.getOrgaoDescricao());
        valores.put(CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO, publicacoes.getProcessoPublicacao());
        valores.put(CriaBanco.PUBLICACAO_DESCRICAO_UF, publicacoes.getDescricaoUF());
        valores.put(CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO, publicacoes.getCodPublicacao());

        // A failed insert (-1) only produces a toast, and the caller cannot tell it happened.
        resultado = db.insert(CriaBanco.TABELA_PUBLICACAO, null, valores);
        if (resultado == -1)
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();

    }

    public void delete(String _ID) {
        // The ID is compared as a quoted string. SQLite applies the column's INTEGER affinity to
        // the literal, so '5' matches a stored 5.
        String sWhere = CriaBanco.PUBLICACAO_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(_ID));
        db.delete(CriaBanco.TABELA_PUBLICACAO, sWhere, null);
    }

    public void deleteAll() {
        // An empty where clause makes SQLiteDatabase.delete omit WHERE entirely, so every row is
        // removed.
        db.delete(CriaBanco.TABELA_PUBLICACAO, "", null);
    }

    /**
     * _where is appended straight after the table name, so it must begin with a space, as in "
     * WHERE ID = 5" or " ORDER BY DATA_PUBLICACAO". An empty string returns every row.
     */
    public ArrayList<Publicacoes> busca(String _where) {

        // Column order here does not matter, because each value is later found by name through
        // getColumnIndex.
        String _sql = " SELECT "
                      + CriaBanco.PUBLICACAO_ID
                      + "," + CriaBanco.PUBLICACAO_NOME_VINCULO
                      + "," + CriaBanco.PUBLICACAO_DATA_CADASTRO
                      + "," + CriaBanco.PUBLICACAO_DATA_PUBLICACAO
                      + "," + CriaBanco.PUBLICACAO_DATA_DIVULGACAO
                      + "," + CriaBanco.PUBLICACAO_VARA_DESCRICAO
                      + "," + CriaBanco.PUBLICACAO_ORGAO_DESCRICAO
                      + "," + CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO
                      + "," + CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO
                      + "," + CriaBanco.PUBLICACAO_DESCRICAO_UF
                + " FROM " + CriaBanco.TABELA_PUBLICACAO + _where;

        // The method returns this empty list rather than null when nothing matches.
        ArrayList<Publicacoes> listaPub = new ArrayList<Publicacoes>();

        Cursor c = db.rawQuery(_sql, null);

        if(c!=null && c.moveToFirst()) {
            do {
                // Argument order must follow the Publicacoes constructor. The dates pass through
                // convertStringToDate, which mirrors the conversion used in insert.
                Publicacoes publicacoes = new Publicacoes(
                        c.getInt(c.getColumnIndex(CriaBanco.PUBLICACAO_ID)),
                        c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_NOME_VINCULO)),
                        Functions.convertStringToDate(c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_DATA_CADASTRO))),
                        Functions.convertStringToDate(c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_DATA_PUBLICACAO))),
                        Functions.convertStringToDate(c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_DATA_DIVULGACAO))),
                        c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_VARA_DESCRICAO)),
                        c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_ORGAO_DESCRICAO)),
                        c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO)),
                        false,
                        c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_DESCRICAO_UF)),
                        c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO)));

                listaPub.add(publicacoes);
            } while(c.moveToNext());
        }
        // The cursor is closed before returning, because the objects built from it no longer
        // depend on it.
        c.close();

        return listaPub;
    }

    public Publicacoes buscaCodigo(String _codigo) {
        // Selects the same columns as busca but filters by ID with a ? placeholder, so the code is
        // bound as an argument and never spliced into the SQL text.
        String _sql = " SELECT "
                + CriaBanco.PUBLICACAO_ID
                + "," + CriaBanco.PUBLICACAO_NOME_VINCULO
                + "," + CriaBanco.PUBLICACAO_DATA_CADASTRO
                + "," + CriaBanco.PUBLICACAO_DATA_PUBLICACAO
                + "," + CriaBanco.PUBLICACAO_DATA_DIVULGACAO
                + "," + CriaBanco.PUBLICACAO_VARA_DESCRICAO
                + "," + CriaBanco.PUBLICACAO_ORGAO_DESCRICAO
                + "," + CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO
                + "," + CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO
                + "," + CriaBanco.PUBLICACAO_DESCRICAO_UF
                + " FROM " + CriaBanco.TABELA_PUBLICACAO + " where " + CriaBanco.PUBLICACAO_ID+" = ?";

        Publicacoes publicacoes = null;

        // An empty code skips the query and returns null. A null code throws NullPointerException
        // at length().
        if(_codigo.length()!=0) {
            Cursor c = db.rawQuery(_sql, new String[]{_codigo});

            if (c != null && c.moveToFirst()) {
                // If several rows share the ID, each one overwrites the previous object, so the
                // last row read is returned.
                do {
                    publicacoes = new Publicacoes(
                            c.getInt(c.getColumnIndex(CriaBanco.PUBLICACAO_ID)),
                            c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_NOME_VINCULO)),
                            Functions.convertStringToDate(c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_DATA_CADASTRO))),
                            Functions.convertStringToDate(c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_DATA_PUBLICACAO))),
                            Functions.convertStringToDate(c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_DATA_DIVULGACAO))),
                            c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_VARA_DESCRICAO)),
                            c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_ORGAO_DESCRICAO)),
                            c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_PROCESSO_PUBLICACAO)),
                            false,
                            c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_DESCRICAO_UF)),
                            c.getString(c.getColumnIndex(CriaBanco.PUBLICACAO_CODIGO_PUBLICACAO)));
                } while (c.moveToNext());
            }
            c.close();
        }
        // The method returns null either when the code is empty or when no row matches.
        return publicacoes;
    }

}
