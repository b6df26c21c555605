package br.com.telrefen.dbSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import br.com.telrefen.Classes.CheckList.CheckList;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;

import java.util.ArrayList;

/**
 * DAO for the TIPO_AGENDAMENTO table. Rows are soft-deleted through STATUS: N new, S synchronized,
 * D deleted; reads return only N and S rows.
 */
public class TipoAgendamentoDAO {

    private SQLiteDatabase db;
    private CriaBanco banco;
    private Context _context;
    private ArrayList<TipoAgendamento> listaTipoAgendamento;
    private ContentValues valores;
    private long resultado = 0;
    private final String ERRO_INTERNO = "Erro Interno - Exemplo App";

    public TipoAgendamentoDAO(Context context){
        banco = new CriaBanco(context);

        // db is always null here because this is a fresh instance, so every construction opens the
        // writable database.
        if (db == null || !db.isOpen()){
            db = banco.getWritableDatabase();
        }
        _context = context;
        // Seeding runs on every construction; insert skips types whose name and colour already
        // exist and are not deleted.
        carregaTipoAgendamento();

    }

    /* Carrega os tipos de agendamento padrão e seus itens de checklist */

    private void carregaTipoAgendamento() {
        insert("Audiência","#feae01");

        ChecklistDAO ckDAO = new ChecklistDAO(_context);
        // The type code is looked up again right after insert because CODIGO comes from buscaID,
        // not from the insert result. A soft-deleted type was inserted again, so it is found.
        // ChecklistDAO.insert is called on every construction, so it must skip duplicates itself
        // or the checklist items repeat.
        ckDAO.insert(new CheckList("Avisar cliente", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Audiência%'").getCodigo())));

        ckDAO.insert(new CheckList("Avisar testemunhas", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Audiência%'").getCodigo())));

        ckDAO.insert(new CheckList("Fazer agendamento", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Audiência%'").getCodigo())));

        insert("Diligência","#b91f1f");

        ckDAO.insert(new CheckList("Avisar cliente", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Diligência%'").getCodigo())));

        ckDAO.insert(new CheckList("Fazer agendamento", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Diligência%'").getCodigo())));

        ckDAO.insert(new CheckList("Verificar documentos necessários", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Diligência%'").getCodigo())));

        insert("Reunião","#586867");

        ckDAO.insert(new CheckList("Agendar com participantes", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Reunião%'").getCodigo())));

        ckDAO.insert(new CheckList("Fazer agendamento", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Reunião%'").getCodigo())));

        ckDAO.insert(new CheckList("Preparar documentos necessários", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Reunião%'").getCodigo())));

        insert("Lembrete","#1d8b82");

        ckDAO.insert(new CheckList("Fazer agendamento", String.valueOf(buscaWhere(" WHERE NOME LIKE '%Lembrete%'").getCodigo())));

    }

    /* Função de inserção na tabela Tipo de agendamento, caso ainda não exista
        Parâmetros : nome, cor
    */

    public void insert(String _nome, String _cor){

        // Duplicates are matched on name and colour together, so the same name with another colour
        // is inserted as a new type.
        if(!verificaSeExiste(_nome,_cor)) {

            valores = new ContentValues();
            // The code is MAX(CODIGO)+1 read before the insert, so two concurrent inserts can get
            // the same value.
            valores.put("CODIGO", buscaID());
            valores.put("NOME", _nome);
            valores.put("COR", _cor);
            valores.put("STATUS", "N");

            // db.insert returns -1 on failure instead of throwing; the failure only shows a toast
            // and is not reported to the caller.
            resultado = db.insert("TIPO_AGENDAMENTO", null, valores);

            if (resultado == -1) {
                Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* Função de inserção na tabela Tipo de agendamento ao sincronizar, com status 'S'
    Parâmetros : TipoAgendamento
    */


    public void insertSincronizacao(TipoAgendamento tipoAgendamento) {

            // Unlike insert, there is no existence check: the caller clears the table first.
            valores = new ContentValues();
            valores.put("CODIGO", tipoAgendamento.getCodigo());
            valores.put("NOME", tipoAgendamento.getNome());
            valores.put("COR", tipoAgendamento.getCor());
            valores.put("STATUS", "S");

            resultado = db.insert("TIPO_AGENDAMENTO", null, valores);

            if (resultado == -1) {
                Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
            }
    }


    /* Função que atualiza o status, setado para o "flag" D - (Excluídos)
    Ao excluir um tipo de agendamento, o registro não é excluído da tabela sqlite
    Somente o status é atualizado para excluído
    Dessa forma é possível sincronizar e refletir a exclusão no servidor

    O Status fica:
    N - Novo
    S - Sincronizado
    D - Excluido
    Parâmetros : TipoAgendamento
    */

    public void atualizarDelete(TipoAgendamento tipoAgendamento) {

        valores = new ContentValues();
        valores.put("STATUS", "D");
        // The code is concatenated into the clause and quoted as text; SQLite type affinity still
        // matches an integer CODIGO.
        String sWhere = "CODIGO = '" + tipoAgendamento.getCodigo() + "'";
        try {
            resultado = db.update("TIPO_AGENDAMENTO", valores, sWhere, null);
        } catch (Exception e) {
            // A failed update is reported by the toast below.
            e.getMessage();
            resultado = -1;
        }

        // update returns the number of affected rows, which is 0, not -1, when no row matches.
        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /* Deleta registro                                                                              */

    public void delete(String _codigo){
        String sWhere = "CODIGO = ?";
        db.delete("TIPO_AGENDAMENTO",sWhere,new String[]{_codigo});
    }

    /* Deleta todos os registro                                                                      */

    public void deleteAll(){
        // An empty where clause deletes every row, including rows not yet synchronized.
        db.delete("TIPO_AGENDAMENTO","",null);
    }

    /* Deleta todos os registros marcados como excluídos (status 'D')                                 */

    public void deleteAllSincronizado(){
        // Rows may be removed only after the server has received the deletions.
        String sWhere = "STATUS = 'D'";
        db.delete("TIPO_AGENDAMENTO",sWhere,null);
    }

    /* Atualiza status de 'N' para 'S' - (Sincronizado)                                               */

    public void atualizaSincronizado(){

        valores = new ContentValues();
        valores.put("STATUS", "S");
        // Only N rows are promoted; D rows keep their status until deleteAllSincronizado removes
        // them.
        String sWhere = "STATUS = 'N'";
        try {
            resultado = db.update("TIPO_AGENDAMENTO", valores, sWhere, null);
        } catch (Exception e) {
             e.getMessage();
             resultado = -1;
        }

        if (resultado == -1) {
            Toast.makeText(_context, ERRO_INTERNO, Toast.LENGTH_SHORT).show();
        }
    }

    /* Realiza consulta ao banco que retorna um dataset com os dados

        Parâmetros : Código do tipo de agendamento
     */


    public ArrayList<TipoAgendamento> busca(String _codigo){

        String _sql = "SELECT CODIGO,NOME,COR,STATUS FROM TIPO_AGENDAMENTO";
        String[] _args = null;

        // A null _codigo throws here; an empty string lists all active types.
        if(_codigo.length() > 0){
            _sql += " WHERE CODIGO = ? AND STATUS IN ('N','S')";
            _args = new String[]{_codigo};
        }
        else if(_codigo.length() == 0){
            _sql += " WHERE STATUS IN ('N','S')";
        }

        listaTipoAgendamento = new ArrayList<TipoAgendamento>();
        // rawQuery does not return null, but the close below would throw if it did.
        Cursor c = db.rawQuery(_sql,_args);

        if (c != null){
            if(c.moveToFirst()){
                do{
                    TipoAgendamento tipoAgendamento = new TipoAgendamento(c.getInt(c.getColumnIndex("CODIGO")),
                            c.getString(c.getColumnIndex("NOME")),
                            c.getString(c.getColumnIndex("COR")),
                            c.getString(c.getColumnIndex("STATUS")));

                    listaTipoAgendamento.add(tipoAgendamento);
                }while (c.moveToNext());
            }
        }

        c.close();

        return listaTipoAgendamento;
    }

    /* Realiza consulta ao banco que retorna um dataset com os dados

        Parâmetros : nenhum
     */

    public ArrayList<TipoAgendamento> buscaAll(){

        // Newest first, since codes grow by one on each insert.
        String _sql = "SELECT CODIGO,NOME,COR,STATUS FROM TIPO_AGENDAMENTO WHERE STATUS IN ('N','S') ORDER BY CODIGO DESC ";

        listaTipoAgendamento = new ArrayList<TipoAgendamento>();
        Cursor c = db.rawQuery(_sql,null);

        if (c != null){
            if(c.moveToFirst()){
                do{
                    TipoAgendamento tipoAgendamento = new TipoAgendamento(c.getInt(c.getColumnIndex("CODIGO")),
                            c.getString(c.getColumnIndex("NOME")),
                            c.getString(c.getColumnIndex("COR")),
                            c.getString(c.getColumnIndex("STATUS")));

                    listaTipoAgendamento.add(tipoAgendamento);
                }while (c.moveToNext());
            }
        }

        c.close();

        return listaTipoAgendamento;
    }


    public int qtdTipoAgendamento(){
        // Counts all rows, including those with status D.
        String _sql = "SELECT * FROM TIPO_AGENDAMENTO";

        listaTipoAgendamento = new ArrayList<TipoAgendamento>();
        Cursor c = db.rawQuery(_sql,null);

        int qtd = c.getCount();
        c.close();
        return qtd;
    }

    /* Realiza consulta ao banco que retorna um dataset com os dados

        Parâmetros : uma cláusula WHERE para filtrar o resultado
     */

    public TipoAgendamento buscaWhere(String _where){

        // _where must begin with a space and contain WHERE, because " AND STATUS" is appended
        // directly, e.g. " WHERE NOME LIKE '%Lembrete%'".
        String _sql = "SELECT CODIGO,NOME,COR,STATUS FROM TIPO_AGENDAMENTO"+_where+" AND STATUS IN ('N','S')";
        TipoAgendamento tipoAgendamento = null;
        Cursor c = db.rawQuery(_sql,null);

        if (c != null){
            if(c.moveToFirst()){
                do{
                    // When several rows match, the last one read wins; null is returned when none
                    // match.
                    tipoAgendamento = new TipoAgendamento(c.getInt(c.getColumnIndex("CODIGO")),
                            c.getString(c.getColumnIndex("NOME")),
                            c.getString(c.getColumnIndex("COR")),
                            c.getString(c.getColumnIndex("STATUS")));

                }while (c.moveToNext());
            }
        }

        c.close();

        return tipoAgendamento;
    }

    /* Verifica se já existe um tipo de agendamento com o nome e a cor informados
         Parâmetros : nome, cor
     */

    public Boolean verificaSeExiste(String nome, String cor){
        // Rows marked D count as gone, so a deleted default type is seeded again.
        String _sql = "SELECT * FROM TIPO_AGENDAMENTO WHERE NOME = ? AND COR = ? AND STATUS IN ('N','S')";
        Boolean existe = false;
        Cursor c = db.rawQuery(_sql,new String[]{nome, cor});

        if(c.getCount() != 0){
            existe = true;
        }
        c.close();

        return existe;
    }

    /* Retorna os registros pendentes de sincronização (status 'N' ou 'D')
       Parâmetros : nenhum
     */

    public ArrayList<TipoAgendamento> buscaSincronizacao(){

        // Returns both new rows and deleted rows so the server can receive inserts and deletions
        // in one pass.
        String _sql = "SELECT CODIGO,NOME,COR,STATUS FROM TIPO_AGENDAMENTO WHERE STATUS IN ('N','D')";

        ArrayList<TipoAgendamento> listaTipoAgendamento = new ArrayList<TipoAgendamento>();
        Cursor c = db.rawQuery(_sql,null);

        if (c != null){
            if(c.moveToFirst()){
                do{
                    TipoAgendamento tipoAgendamento = new TipoAgendamento(c.getInt(c.getColumnIndex("CODIGO")),
                            c.getString(c.getColumnIndex("NOME")),
                            c.getString(c.getColumnIndex("COR")),
                            c.getString(c.getColumnIndex("STATUS")));

                    listaTipoAgendamento.add(tipoAgendamento);
                }while (c.moveToNext());
            }
        }

        c.close();

        return listaTipoAgendamento;
    }

    /* Retorna o próximo código a ser usado na inserção (1 se a tabela estiver vazia)
       Parâmetros : nenhum
     */

    public int buscaID() {
        // On an empty table MAX is NULL, so getInt reads 0, which is then turned into 1.
        // Soft-deleted rows still count toward MAX, so their codes are never reused.
        String _sql = "SELECT MAX(CODIGO) + 1 AS CODIGO FROM TIPO_AGENDAMENTO";
        int novoCodigo = 0;
        Cursor c = db.rawQuery(_sql, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    novoCodigo = c.getInt(c.getColumnIndex("CODIGO"));

                } while (c.moveToNext());
            }
        }
        c.close();
        if(novoCodigo == 0){
            novoCodigo = 1;
        }
        return novoCodigo;
    }

}
