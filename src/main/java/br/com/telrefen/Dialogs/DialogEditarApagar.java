package br.com.telrefen.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import br.com.telrefen.Fragment.AgendaFragment;
import br.com.telrefen.R;

/**
 * Classe Responsável em criar um dialog com as opções de editar e apagar um agendamento.
 */

public class DialogEditarApagar extends DialogFragment {

    private Activity activity = null;
    public  AlertDialog alertDialog;
    Button btnEditar, btnApagar;
    View vExterno;

    //Método setActivity
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setvExterno(View v) {
        this.vExterno = v;
    }

    //Método OnCreateDialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Recriado pelo sistema (ex.: rotação), o fragment não passa por setActivity.
        activity = getActivity();
        if (vExterno == null && savedInstanceState != null) {
            vExterno = new View(activity);
            vExterno.setTag(savedInstanceState.getInt("POSICAO"));
        }

        //Criando o builder do dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Trazendo o layout de editar/apagar.
        View view = activity
                .getLayoutInflater()
                .inflate(R.layout.dialog_editar_apagar, null);

        btnEditar = (Button) view.findViewById(R.id.btnEditar);
        btnApagar = (Button) view.findViewById(R.id.btnApagar);

        btnApagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgendaFragment.DialogNovoAgendamento.apagarAgenda(activity, vExterno);
                dismiss();
            }
        });

        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgendaFragment.DialogNovoAgendamento.editarAgenda(activity, vExterno);
                dismiss();
            }
        });

        builder.setView(view);
        alertDialog = builder.show();

        return alertDialog;
    }

    // A posição do agendamento (tag da view tocada) volta com o fragment recriado.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("POSICAO", (Integer) vExterno.getTag());
    }

    public void showMessage() {
        //Montando o Dialog!
        FragmentManager fm = activity.getFragmentManager();
        this.show(fm, "");
    }
}
