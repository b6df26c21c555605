package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import br.com.telrefen.dbSQLite.ParametrosDAO;

/**
 * Configurações: enviar os novos agendamentos para a agenda do Google (AGENDA_GOOGLE).
 */
public class ConfiguracaoActivity extends AppCompatActivity {

    private static final String AGENDA_GOOGLE = "AGENDA_GOOGLE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle("Configurações");

        final ParametrosDAO pDAO = new ParametrosDAO(this);
        SwitchCompat switchAgendaGoogle = (SwitchCompat) findViewById(R.id.switchAgendaGoogle);
        switchAgendaGoogle.setChecked(pDAO.busca(AGENDA_GOOGLE).equals("S"));
        switchAgendaGoogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pDAO.insert(AGENDA_GOOGLE, isChecked ? "S" : "N");
            }
        });
    }
}
