/*
 * Wraps the USUARIO table of the SQLite database that CriaBanco opens. The constructor opens a
 * writable handle. Insert and atualizaStatus write rows and show a toast when the write result is
 * -1, while busca and buscaUsuario read rows back into Usuario objects. Each instance keeps its
 * own handle and reuses the valores and resultado fields across calls.
 */
package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Classes.Usuario;

import java.util.ArrayList;

public class UsuarioDAO {

    private SQLiteDatabase db;
    private CriaBanco banco;
    private Context _context;
    private ArrayList<TipoAgendamento> listaTipoAgendamento;
    private ContentValues valores;
    private long resultado = 0;
    private final String ERRO_INTERNO = "Erro Interno - Exemplo App";

    public UsuarioDAO(Context context){
        banco = new CriaBanco(context);

        // The db field is always null in a new instance, so each construction opens the writable
        // database.
        if (db == null || !db.isOpen()){
            db = banco.getWritableDatabase();
        }
        _context = context;
    }

    public void insert(Usuario usuario){

            // Only ID, NOME and EMAIL are written, so STATUS is left to whatever the table
            // supplies until atualizaStatus sets it.
            valores = new ContentValues();
            valores.put("ID", usuario.getId());
            valores.put("NOME", usuario.getNome());
            valores.put("EMAIL", usuario.getEmail());

            resultado = db.insert("USUARIO", null, valores);

            if (resultado == -1) {
                Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
            }
    }

    public void atualizaStatus(Usuario usuario){
        valores = new ContentValues();
        valores.put("STATUS", usuario.getStatus());

        // The ID is joined straight into the where clause, and update returns how many rows
        // changed, which is 0 when no user has that ID.
        resultado = db.update("USUARIO",valores,"ID = "+usuario.getId(),null);

        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }

    }

    public void delete(String _codigo){
        String sWhere = "ID = ?";
        db.delete("USUARIO",sWhere,new String[]{_codigo});
    }


    public void deleteAll(){
        // An empty where clause makes the delete remove every user row.
        db.delete("USUARIO","",null);
    }

    public ArrayList<Usuario> busca(String _where){

        // The _where text is appended as is, so it must be empty or start with a space, as in "
        // WHERE ID = 3". An empty string returns all users.
        String _sql = "SELECT ID,NOME,EMAIL,STATUS FROM USUARIO"+_where;

        ArrayList<Usuario> listaUsuario = new ArrayList<Usuario>();
        Cursor c = db.rawQuery(_sql,null);

        if (c != null){
            if(c.moveToFirst()){
                do{
                    Usuario usuario= new Usuario(c.getInt(c.getColumnIndex("ID")),
                            c.getString(c.getColumnIndex("NOME")),
                            c.getString(c.getColumnIndex("EMAIL")),
                            c.getString(c.getColumnIndex("STATUS")));

                    listaUsuario.add(usuario);
                }while (c.moveToNext());
            }
        }

        c.close();

        return listaUsuario;
    }


    public Usuario buscaUsuario(){

        String _sql = "SELECT ID,NOME,EMAIL,STATUS FROM USUARIO";
        Usuario usuario= null;
        Cursor c = db.rawQuery(_sql,null);

        if (c != null){
            if(c.moveToFirst()){
                // Each row overwrites usuario, so the last row read is returned, or null if the
                // table is empty.
                do{
                    usuario= new Usuario(c.getInt(c.getColumnIndex("ID")),
                            c.getString(c.getColumnIndex("NOME")),
                            c.getString(c.getColumnIndex("EMAIL")),
                            c.getString(c.getColumnIndex("STATUS")));

                }while (c.moveToNext());
            }
        }

        c.close();

        return usuario;
    }

}
