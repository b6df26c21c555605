/*
 * Main screen after login, with a navigation drawer that shows the logged-in user, a two-tab pager
 * (publications and agenda) and the options menu. On a first access, meaning no row yet in the
 * access table, it shows a sync dialog and sends a POST with the user id. All server replies come
 * back through processFinish, which routes them by message type and name. Results go either into
 * the local agenda tables or into the static views of PublicacoesFragment and AgendaFragment,
 * which this activity shares with those fragments. Logging out clears the local user and access
 * rows and returns to LoginActivity.
 */
package br.com.telrefen;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.AlarmeAgenda;
import br.com.telrefen.Classes.DataPublicacao.DataPublicacaointerface;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Dialogs.DialogNovasPublicacoes;
import br.com.telrefen.Dialogs.DialogSincronizacaoAgora;
import br.com.telrefen.Dialogs.DialogTemplate;
import br.com.telrefen.Dialogs.DialogTemplateInterface;
import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.Fragment.PublicacoesFragment;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Compartilhar;
import br.com.telrefen.dbSQLite.AcessosDAO;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback roles: drawer item clicks, yes/no dialog results, server replies
 * through processFinish, and the request for further publication pages through novasPostagens.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DialogTemplateInterface, ConnectionResponse, DataPublicacaointerface {

    /**
     * Id given to the logout confirmation dialog; YesResult compares the returned id against it
     * before logging out.
     */
    private static final String DESEJA_SAIR = "DESEJA_SAIR";
    /**
     * Name set on the first-access sync Connection; processFinish compares ret.getName() with it
     * to recognise that reply.
     */
    public static final String SINCRONIZACAO_AGENDA = "SINCRONIZACAO_AGENDA";
    private TextView nomeuser;
    private TextView emailuser;
    private TextView versaoUser;
    private UsuarioDAO uDAO;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AcessosDAO acessosDAO;
    /**
     * Assigned on the first broadcast and never reset, so for the life of this activity instance
     * later broadcasts do nothing.
     */
    private DialogNovasPublicacoes dialogNovasPublicacoes;
    /**
     * Created only in the first-access branch of onCreate and stays null otherwise, which is why
     * every error branch of processFinish checks it for null before dismissing.
     */
    private DialogSincronizacaoAgora dialogSincronizacaoAgora;

    /**
     * Registered in onCreate for the "br.com.telrefen_FCM-MESSAGE" action on the local broadcast
     * manager and unregistered in onDestroy.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mostra o aviso de novas publicações apenas uma vez
            if( dialogNovasPublicacoes == null ){
                dialogNovasPublicacoes = new DialogNovasPublicacoes();
                dialogNovasPublicacoes.setActivity(HomeActivity.this);
                dialogNovasPublicacoes.showMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Aqui são setados o nome, o email e a versão de quem está logado.
        View v = navigationView.getHeaderView(0);
        nomeuser = (TextView) v.findViewById(R.id.nomeuser);
        emailuser = (TextView) v.findViewById(R.id.emailuser);
        versaoUser = (TextView) v.findViewById(R.id.versaoUser);

        // Com o processo recriado pelo sistema, o usuário logado é lido de novo do aparelho.
        if (Prius.usuario == null) {
            Prius.usuario = new UsuarioDAO(this).buscaUsuario();
        }
        // When no stored user is found, the drawer header keeps its layout defaults.
        if (Prius.usuario != null) {
            nomeuser.setText(Prius.usuario.getNome());
            emailuser.setText(Prius.usuario.getEmail());
            versaoUser.setText(verificaVersao());
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        acessosDAO = new AcessosDAO(HomeActivity.this);
        // A count of zero means no successful sync has been recorded. processFinish inserts a row
        // only after a sync succeeds, so after a failed sync the request is sent again on the next
        // onCreate.
        Integer qtd = acessosDAO.buscaQuantidade();
        if (qtd == 0) {

            dialogSincronizacaoAgora = new DialogSincronizacaoAgora();
            dialogSincronizacaoAgora.setActivity(HomeActivity.this);
            dialogSincronizacaoAgora.showMessage();
            JSONObject jsonObject = null;

            try {
                // The object is created before put, so if put throws, the request still goes out
                // with an empty JSON object as its parameters.
                jsonObject = new JSONObject();
                jsonObject.put("usuarioId", Prius.usuario.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // processFinish tells this reply apart from publication replies by the name set below.
            final Connection con = new Connection(this);
            con.setMensagem("Sincronizando Agendas, Aguarde...");
            con.setName( SINCRONIZACAO_AGENDA );
            con.setMetodo(Connection.C_POST);
            con.setUrl(consCONEXAO.GET_SINCRONIZAR);
            con.setNoProgressBar(false);
            con.setParametros(jsonObject);
            // Só depois do primeiro layout: o retorno usa as views das abas, criadas nele.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    con.execute();
                }
            });

        }
        // Called on every onCreate. The logout path in YesResult calls AlarmeAgenda.desativar.
        AlarmeAgenda.ativar(HomeActivity.this);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("br.com.telrefen_FCM-MESSAGE"));
    }

    /**
     * Returns "Versão: " followed by versionName. If the package lookup fails, it falls back to
     * "Versão 0.0", which has no colon.
     */
    private String verificaVersao() {
        String version = "Versão 0.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = "Versão: " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The order of addFragment sets the tab indexes: 0 is publications and 1 is agenda.
     * onBackPressed, the refresh menu item and the drawer items select tabs by these numbers.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PublicacoesFragment(), "PUBLICAÇÕES");
        adapter.addFragment(new AgendaFragment(), "AGENDA");
        viewPager.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver never outlives the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back works in steps: it first closes an open drawer, then returns from the agenda tab to
        // the publications tab, and only on tab 0 does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (tabLayout.getSelectedTabPosition() == 1) {
                tabLayout.getTabAt(0).select();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each action here only starts a screen or a share. The result of super is returned
        // whatever item was chosen.
        if (id == R.id.action_agenda_apagada) {
            Intent intent = new Intent(this, AgendaAlertadaActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_publicacoes_apagadas) {
            Intent intent = new Intent(this, PublicacoesActivity.class);
            // The same two extras are sent by the drawer item nav_publicacoes_apagadas, so both
            // entries open the same filtered view.
            intent.putExtra("LIDO", false);
            intent.putExtra("PUBLICACOES_APAGADAS", true);
            startActivity(intent);
        } else if (id == R.id.action_pub_off) {
            startActivity(new Intent(this, PublicacoesOffActivity.class));
        } else if (id == R.id.facebook) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exemplo-publicacoes-000000000000000"));
            startActivity(browserIntent);

        } else if (id == R.id.shareApp) {
            Compartilhar.shareApp(this);
        } else if (id == R.id.refresh) {
            // Refresh reloads publications from page 0 only while the publications tab is
            // selected. On the agenda tab it does nothing.
            if (tabLayout.getSelectedTabPosition() == 0) {
                PublicacoesFragment.carregaDataPublicacoes(0, true);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch falls through to closing the drawer, and returning true marks the item as
        // handled.
        if (id == R.id.nav_sincroniza) {
            startActivity(new Intent(this, SincronizacaoActivity.class));

        } else if (id == R.id.nav_publicacoes) {
            tabLayout.getTabAt(0).select();
        } else if (id == R.id.nav_agenda) {
            tabLayout.getTabAt(1).select();
        } else if (id == R.id.nav_checklist) {
            startActivity(new Intent(this, TipoAgendamentoActivity.class));
        } else if (id == R.id.nav_configuracao) {
            startActivity(new Intent(this, ConfiguracaoActivity.class));
        } else if (id == R.id.nav_publicacoes_apagadas) {
            Intent intent = new Intent(this, PublicacoesActivity.class);
            intent.putExtra("LIDO", false);
            intent.putExtra("PUBLICACOES_APAGADAS", true);
            startActivity(intent);
        } else if (id == R.id.nav_contato) {
            DialogTemplate d = new DialogTemplate(this);
            d.setLayout(R.layout.dialog_contato);
            d.showMessage();
        } else if (id == R.id.nav_criticas) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email. If no activity
            // can take the intent, the exception is caught and a toast is shown.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"atendimento@empresa.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Critica / Sugestões - Exemplo App");
            try {
                startActivity(Intent.createChooser(i, "Enviar E-mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(HomeActivity.this, "Não há clientes de e-mail instalados.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_sobre) {
            DialogTemplate d = new DialogTemplate(this);
            d.setLayout(R.layout.dialog_sobre);
            d.showMessage();
        } else if (id == R.id.nav_compartilhar) {
            Compartilhar.shareApp(this);
        } else if (id == R.id.nav_sair) {
            DialogTemplate d = new DialogTemplate(this);
            d.setTitulo("Porque se vai ?");
            d.setMensagem("Deseja realmente sair do " + getResources().getString(R.string.app_name) + " ?");
            d.setYesNo(true);
            d.setNoButtonLabel("Cancelar");
            d.setYesButtonLabel("Sair");
            // Links the dialog's yes button to the logout branch in YesResult.
            d.setIdDialog(DESEJA_SAIR);
            d.showMessage();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void YesResult(String idResult, View view) {
        // Only the logout dialog is handled. The alarm is cancelled and the user and access rows
        // are deleted. With the access count back at zero, the next HomeActivity after login runs
        // the first-access sync again. LoginActivity is started before finishAffinity closes this
        // task's activities, so Back does not return here.
        if (idResult.equals(DESEJA_SAIR)) {
            // Cancela alarme.
            AlarmeAgenda.desativar(HomeActivity.this);
            uDAO = new UsuarioDAO(HomeActivity.this);
            uDAO.deleteAll();
            acessosDAO.deleteAll();
            startActivity(new Intent(this, LoginActivity.class));
            ActivityCompat.finishAffinity(this);
        }
    }

    /**
     * Declining any dialog, including logout, needs no action here.
     */
    @Override
    public void NoResult(String idResult, View view) {

    }

    @Override
    public void processFinish(Message ret) {
        // Replies are split by type. Type 0 carries data and is routed by name, type 3 shows the
        // no-internet state, and type 1 carries a server message in a "mensagem" field. Any other
        // type shows a generic error.
        if (ret.getType() == 0) {
            if (ret.getName().equals(PublicacoesFragment.BUSCA_DATA_PUBLICACOES)) {
                // The publication dates reply is cast to JSONArray and handed to the fragment to
                // build its list.
                PublicacoesFragment.prepareDataPublicacoes((JSONArray) ret.getValue());
            }else if (ret.getName().equals(SINCRONIZACAO_AGENDA)) {
                try {
                    JSONObject jsonObject = (JSONObject) ret.getValue();
                    // Both arrays are read before anything is deleted. A missing "Agenda" or
                    // "TipoAgendamento" key jumps to the outer catch, which leaves the local
                    // tables untouched, closes the dialog and returns without recording an access.
                    JSONArray jsonArrayAgenda = jsonObject.getJSONArray("Agenda");
                    JSONArray jsonArrayTipoAgenda = jsonObject.getJSONArray("TipoAgendamento");

                    AgendaDAO agendaDAO = new AgendaDAO(this);
                    // The local agenda is replaced, not merged. An item that fails to convert is
                    // skipped by the inner catch, while the others are still inserted. For
                    // example, with 5 items and the third malformed, 4 rows are stored.
                    agendaDAO.deleteAll();
                    for (int i = 0; i < jsonArrayAgenda.length(); i++) {
                        try {
                            Agenda agenda = new Agenda((JSONObject) jsonArrayAgenda.get(i));
                            agendaDAO.insertSincronizacao(agenda);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    TipoAgendamentoDAO tipoAgendamentoDAO = new TipoAgendamentoDAO(this);
                    // The schedule types are replaced the same way, with the same per-item
                    // skipping.
                    tipoAgendamentoDAO.deleteAll();
                    for (int i = 0; i < jsonArrayTipoAgenda.length(); i++) {
                        try {
                            TipoAgendamento tipoAgendamento = new TipoAgendamento((JSONObject) jsonArrayTipoAgenda.get(i));
                            tipoAgendamentoDAO.insertSincronizacao(tipoAgendamento);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogSincronizacaoAgora.dismiss();
                    Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
                    return;
                }
                // This row makes buscaQuantidade non-zero, so later launches skip the first-access
                // sync.
                acessosDAO.insert("2");
                dialogSincronizacaoAgora.dismiss();
                // Reloads the agenda tab from the rows just written.
                AgendaFragment.carregaAgenda(this);
                Toast.makeText(this, "Sincronização realizada com Sucesso!", Toast.LENGTH_SHORT).show();
            }
        } else if (ret.getType() == 3) {
            Toast.makeText(HomeActivity.this, "Sem Internet", Toast.LENGTH_SHORT).show();
            // The publications list is hidden and the no-internet panel shown, whichever request
            // failed, including the agenda sync.
            PublicacoesFragment.recyclerView.setVisibility(View.INVISIBLE);
            PublicacoesFragment.relativeSemInternet.setVisibility(View.VISIBLE);
            if(dialogSincronizacaoAgora != null )
                dialogSincronizacaoAgora.dismiss();
        } else if (ret.getType() == 1) {

            try {
                // The value is parsed from its string form. If it is not JSON or has no "mensagem"
                // key, the generic error toast is shown instead. The finally block closes the sync
                // dialog in both cases.
                JSONObject jsonObject = new JSONObject(String.valueOf(ret.getValue()));
                Toast.makeText(this, jsonObject.get("mensagem").toString(), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
            } finally {
                if(dialogSincronizacaoAgora != null )
                    dialogSincronizacaoAgora.dismiss();
            }

        } else {
            Toast.makeText(HomeActivity.this, "Erro de comunicação com o servidor. Tente mais tarde =(.", Toast.LENGTH_LONG).show();
            if(dialogSincronizacaoAgora != null )
                dialogSincronizacaoAgora.dismiss();
        }

        // Runs after every reply type, so a pull-to-refresh spinner on the publications list stops
        // even when the request failed.
        if( PublicacoesFragment.swipe.isRefreshing() )
            PublicacoesFragment.swipe.setRefreshing(false);
    }

    @Override
    public void novasPostagens(Integer position) {
        // Stores the position, advances the shared page counter by one, then loads that page with
        // false, where the menu refresh passes true. For example, page 2 becomes 3 and page 3 is
        // requested.
        PublicacoesFragment.position = position;
        PublicacoesFragment.page++;
        PublicacoesFragment.carregaDataPublicacoes(PublicacoesFragment.page, false);
    }

    @Override
    protected void onResume() {
        // Only calls super; nothing is refreshed when the screen resumes.
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the agenda fragment's calendarEvento, whatever the
        // request code.
        AgendaFragment.calendarEvento.calendarEventoOnResult(requestCode, resultCode, data);
    }

    /**
     * Keeps two parallel lists, and addFragment appends to both, so a fragment and its tab title
     * always share an index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions from 0 to getCount() - 1, which are always present
            // in the list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same index as getItem, so with the current setup 0 gives "PUBLICAÇÕES" and
            // 1 gives "AGENDA".
            return mFragmentTitleList.get(position);
        }
    }

}
