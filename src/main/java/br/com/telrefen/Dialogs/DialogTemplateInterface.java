package br.com.telrefen.Dialogs;

import android.view.View;

/**
 * Recebe a resposta (sim / não) de um DialogTemplate.
 */
public interface DialogTemplateInterface {
    void YesResult(String idResult, View view);

    void NoResult(String idResult, View view);
}
