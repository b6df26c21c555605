/*
 * Defines the SQLite database "dbprius.db" at schema version 3. Table and column names are public
 * constants, and the DAO classes build their queries from them. On first open it creates eight
 * tables: TIPO_AGENDAMENTO, AGENDA, PUBLICACAO, USUARIO, ACESSOS, SINCRONIZACAO, CHECKLIST and
 * PARAMETROS. Each DAO shown constructs its own CriaBanco and takes the writable database from it.
 * Because construction already opens the database, onCreate or onUpgrade runs inside the
 * constructor rather than at the first query. Only CHECKLIST declares a primary key, so the other
 * tables accept duplicate rows unless their DAO deletes before inserting.
 */
package br.com.telrefen.dbSQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CriaBanco extends SQLiteOpenHelper {

    // VERSÃO DA BASE DE DADOS
    private static final int VERSAO = 3;
    // NOME DA BASE DE DADOS
    private static final String NOME_BANCO = "dbprius.db";

    // TABELA DO TIPO DE AGENDAMENTOS
    public static final String TABELA_TIPO_AGENDAMENTO = "TIPO_AGENDAMENTO";
    /**
     * The same text "CODIGO" also names the AGENDA key column, so each table's constants must be
     * used with their own table.
     */
    public static final String CODIGO_TIPO_AGENDAMENTO = "CODIGO";
    public static final String NOME_TIPO_AGENDAMENTO = "NOME";
    public static final String COR_TIPO_AGENDAMENTO = "COR";
    public static final String STATUS_TIPO_AGENDAMENTO = "STATUS";

    // TABELA DE AGENDA
    public static final String TABELA_AGENDA = "AGENDA";
    public static final String CODIGO_AGENDA = "CODIGO";
    public static final String DATA_AGENDA = "DATA";
    /**
     * A second date column beside DATA; only the column is declared here, and its format is set by
     * whatever code writes it.
     */
    public static final String DATA_AGENDA_PADRAO_SQLITE = "DATA_AGENDA_PADRAO_SQLITE";
    public static final String DATA_AGENDA_ALERTA = "DATA_AGENDA_ALERTA";
    public static final String HORA_AGENDA = "HORA";
    public static final String TITULO_AGENDA = "TITULO";
    public static final String COMENTARIO_AGENDA = "COMENTARIO";
    public static final String TIPO_AGENDAMENTO_AGENDA = "TIPO_AGENDAMENTO";
    public static final String ALERTA_AGENDA = "ALERTA";
    public static final String ALERTADO = "ALERTADO";
    public static final String ID_ANEXO_PUBLICACAO = "ID_ANEXO_PUBLICACAO";

    // TABELA DE PUBLICACAO
    public static final String TABELA_PUBLICACAO = "PUBLICACAO";
    public static final String PUBLICACAO_ID = "ID";
    public static final String PUBLICACAO_CODIGO_PUBLICACAO = "PUBLICACAO_CODIGO_PUBLICACAO";
    public static final String PUBLICACAO_NOME_VINCULO = "NOME_VINCULO";
    public static final String PUBLICACAO_DATA_CADASTRO = "DATA_CADASTRO";
    public static final String PUBLICACAO_DATA_PUBLICACAO = "DATA_PUBLICACAO";
    public static final String PUBLICACAO_DATA_DIVULGACAO = "DATA_DIVULGACAO";
    public static final String PUBLICACAO_VARA_DESCRICAO = "VARA_DESCRICAO";
    public static final String PUBLICACAO_ORGAO_DESCRICAO = "ORGAO_DESCRICAO";
    public static final String PUBLICACAO_PROCESSO_PUBLICACAO = "PROCESSO_PUBLICACAO";
    public static final String PUBLICACAO_DESCRICAO_UF = "DESCRICAO_UF";

    // TABELA DE USUARIO
    public static final String TABELA_USUARIO = "USUARIO";
    public static final String USUARIO_ID = "ID";
    public static final String USUARIO_NOME = "NOME";
    public static final String USUARIO_EMAIL = "EMAIL";
    public static final String USUARIO_STATUS = "STATUS";

    // TABELA DE ACESSOS
    public static final String TABELA_ACESSOS = "ACESSOS";
    public static final String ACESSOS_QUANTIDADE = "QUANTIDADE";

    // TABELA DE DATA DO ULTIMO SYNC
    public static final String TABELA_SINCRONIZACAO = "SINCRONIZACAO";
    public static final String SINCRONIZACAO_DATA = "DATA";

    // TABELA DE CHECKLIST
    public static final String TABELA_CHECKLIST = "CHECKLIST";
    public static final String CHECKLIST_ID = "ID";
    public static final String CHECKLIST_DESCRICAO = "DESCRICAO";
    public static final String CHECKLIST_ID_TIPO_AGENDAMENTO = "ID_TIPO_AGENDAMENTO";

    // TABELA DE PARAMETROS
    public static final String TABELA_PARAMETROS = "PARAMETROS";
    public static final String PARAMETROS_TIPO = "TIPO";
    public static final String PARAMETROS_CAMPO = "CAMPO";

    /**
     * A shared column name that only AGENDA's CREATE statement uses.
     */
    public static final String STATUS = "STATUS";

    TipoAgendamentoDAO taDAO;
    private Context context;
    /**
     * Field initializers run after the SQLiteOpenHelper super constructor, so the name and version
     * are already set when this opens the file. This call can run onCreate or onUpgrade.
     */
    SQLiteDatabase db = getReadableDatabase();

    public CriaBanco(Context ctx) {
        super(ctx, NOME_BANCO, null, VERSAO);
        // Reassigns db with the writable handle. SQLiteOpenHelper caches its open database, so
        // repeated get calls reuse one connection per helper.
        db = getWritableDatabase();
        context = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each CREATE uses IF NOT EXISTS, so running this method again against an existing file
        // leaves the present tables untouched.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABELA_TIPO_AGENDAMENTO + " ( "
                + CODIGO_TIPO_AGENDAMENTO + " INTEGER, "
                + NOME_TIPO_AGENDAMENTO + " TEXT, "
                + COR_TIPO_AGENDAMENTO + " TEXT, "
                + STATUS_TIPO_AGENDAMENTO + " CHAR(1) NOT NULL DEFAULT('N') )";

        db.execSQL(sql);

        // CODIGO is NOT NULL, so an insert without it fails. ALERTADO and STATUS default to 'N'
        // when an insert omits them.
        sql = "CREATE TABLE IF NOT EXISTS " + TABELA_AGENDA + " ( "
                + CODIGO_AGENDA + " INTEGER NOT NULL, "
                + DATA_AGENDA + " TEXT, "
                + DATA_AGENDA_PADRAO_SQLITE + " TEXT, "
                + DATA_AGENDA_ALERTA + " TEXT, "
                + HORA_AGENDA + " TEXT, "
                + TITULO_AGENDA + " TEXT, "
                + COMENTARIO_AGENDA + " TEXT, "
                + TIPO_AGENDAMENTO_AGENDA + " INTEGER, "
                + ALERTA_AGENDA + " TEXT, "
                + ALERTADO + " CHAR(1) NOT NULL DEFAULT('N')," +
                ID_ANEXO_PUBLICACAO + " INTEGER NULL, "
                + STATUS + " CHAR(1) NOT NULL DEFAULT('N') )";

        db.execSQL(sql);

        // The date columns are declared DATETIME, but SQLite keeps whatever value is written;
        // PublicacaoDAO stores strings made by Functions.convertDateToString.
        sql = "CREATE TABLE IF NOT EXISTS " + TABELA_PUBLICACAO + " ( "
                + PUBLICACAO_ID + " INTEGER, "
                + PUBLICACAO_NOME_VINCULO + " TEXT, "
                + PUBLICACAO_DATA_CADASTRO + " DATETIME, "
                + PUBLICACAO_DATA_PUBLICACAO + " DATETIME, "
                + PUBLICACAO_DATA_DIVULGACAO + " DATETIME, "
                + PUBLICACAO_VARA_DESCRICAO + " TEXT, "
                + PUBLICACAO_ORGAO_DESCRICAO + " TEXT, "
                + PUBLICACAO_PROCESSO_PUBLICACAO + " TEXT, "
                + PUBLICACAO_DESCRICAO_UF + " TEXT, "
                + PUBLICACAO_CODIGO_PUBLICACAO + " TEXT )";

        db.execSQL(sql);

        // An omitted STATUS becomes 'A' here, unlike the 'N' default used in the other tables.
        sql = "CREATE TABLE IF NOT EXISTS " + TABELA_USUARIO + " ( "
                + USUARIO_ID + " INTEGER, "
                + USUARIO_NOME + " TEXT, "
                + USUARIO_EMAIL + " TEXT, "
                + USUARIO_STATUS + " CHAR(1) NOT NULL DEFAULT('A') )";

        db.execSQL(sql);

        // Holds one bare integer column with no key, so counting logic elsewhere must manage how
        // many rows exist.
        sql = "CREATE TABLE IF NOT EXISTS " + TABELA_ACESSOS + " ( "
                + ACESSOS_QUANTIDADE + " INTEGER )";

        db.execSQL(sql);

        // SincronizacaoDAO writes plain text in "yyyy-MM-dd HH:mm" form into this DATE column.
        sql = "CREATE TABLE IF NOT EXISTS " + TABELA_SINCRONIZACAO + " ( "
                + SINCRONIZACAO_DATA + " DATE NULL )";

        db.execSQL(sql);

        // The only table with a primary key. SQLite assigns ID on insert when it is omitted, and
        // AUTOINCREMENT keeps it from reusing IDs of deleted rows.
        sql = "CREATE TABLE IF NOT EXISTS " + TABELA_CHECKLIST + " ( "
                + CHECKLIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + CHECKLIST_DESCRICAO + " TEXT, "
                + CHECKLIST_ID_TIPO_AGENDAMENTO + " TEXT )";

        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS " + TABELA_PARAMETROS + " ( "
                + PARAMETROS_TIPO + " TEXT, "
                + PARAMETROS_CAMPO + " TEXT )";

        db.execSQL(sql);
    }

    /**
     * Reruns the CREATE statements, so an upgrade only adds tables that are missing; tables that
     * already exist keep their current columns and data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
