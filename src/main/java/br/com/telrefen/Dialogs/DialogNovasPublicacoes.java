package br.com.telrefen.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import br.com.telrefen.R;

/**
 * Classe Responsável em criar um dialog avisando que chegaram novas publicações
 */

public class DialogNovasPublicacoes extends DialogFragment {

    private Activity activity = null;
    public  AlertDialog alertDialog;

    //Método setActivity
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    //Método OnCreateDialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Recriado pelo sistema (ex.: rotação), o fragment não passa por setActivity.
        activity = getActivity();

        //Criando o builder do dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Trazendo o layout de novas publicações.
        View view = activity
                .getLayoutInflater()
                .inflate(R.layout.dialog_novas_publicacoes, null);

        LinearLayout linearNovasPublicacoes = (LinearLayout) view.findViewById(R.id.linearNovasPublicacoes);
        linearNovasPublicacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);
        alertDialog = builder.show();

        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    public void showMessage() {
        //Montando o Dialog!
        FragmentManager fm = activity.getFragmentManager();
        this.show(fm, "");
    }
}
