package br.com.telrefen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.telrefen.Classes.CheckList.CheckList;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.dbSQLite.ChecklistDAO;

import java.util.ArrayList;

/**
 * Checklist de um Tipo de Agendamento: lista, adiciona e apaga os itens.
 */
public class ChecklistActivity extends AppCompatActivity {

    private TipoAgendamento tipoAgendamento;
    private ChecklistDAO ckDAO;
    private LinearLayout llItensChecklist;
    private EditText edtChecklist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist);

        tipoAgendamento = (TipoAgendamento) getIntent().getSerializableExtra("TIPO_AGENDAMENTO");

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
        getSupportActionBar().setTitle("Checklist - " + tipoAgendamento.getNome());

        ckDAO = new ChecklistDAO(this);
        llItensChecklist = (LinearLayout) findViewById(R.id.llItensChecklist);
        edtChecklist = (EditText) findViewById(R.id.edtChecklist);

        Button btnAdicionarChecklist = (Button) findViewById(R.id.btnAdicionarChecklist);
        btnAdicionarChecklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String descricao = edtChecklist.getText().toString().trim();
                if (descricao.length() == 0) {
                    edtChecklist.requestFocus();
                    edtChecklist.setError("Informe a descrição do item");
                } else {
                    ckDAO.insert(new CheckList(descricao, String.valueOf(tipoAgendamento.getCodigo())));
                    edtChecklist.setText("");
                    carregaChecklist();
                }
            }
        });

        carregaChecklist();
    }

    // Reconstrói a lista de itens do checklist deste tipo, cada um com seu botão Apagar
    private void carregaChecklist() {
        llItensChecklist.removeAllViews();
        ArrayList<CheckList> checkLists = ckDAO.busca(String.valueOf(tipoAgendamento.getCodigo()));
        for (int i = 0; i < checkLists.size(); i++) {
            final CheckList checkList = checkLists.get(i);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            textView.setText(checkList.getDescricao());
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            linearLayout.addView(textView);

            Button btnApagar = new Button(this);
            btnApagar.setText("Apagar");
            btnApagar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ckDAO.delete(checkList);
                    carregaChecklist();
                }
            });
            linearLayout.addView(btnApagar);

            llItensChecklist.addView(linearLayout);
        }
    }
}
