package br.com.telrefen.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import br.com.telrefen.R;

/**
 * Classe Responsável em criar um dialog enquanto a agenda é sincronizada no primeiro acesso
 */

public class DialogSincronizacaoAgora extends DialogFragment {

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

        //Trazendo o layout de sincronização.
        View view = activity
                .getLayoutInflater()
                .inflate(R.layout.dialog_sincronizacao_agora, null);

        builder.setView(view);
        // O mesmo dialog mostrado é o devolvido, assim o dismiss() do fragment o fecha.
        alertDialog = builder.show();

        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    public void showMessage() {
        //Montando o Dialog!
        FragmentManager fm = activity.getFragmentManager();
        this.show(fm, "");
    }

    // O retorno da sincronização pode chegar com a tela já em segundo plano.
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
