// Stand-in for the ColorPicker library: a dialog with a title, a grid of colour swatches and
// negative/positive buttons. A tap on a swatch selects it; the positive button reports the selected
// swatch to onChooseColor(position, color) (no selection counts as cancel), the negative button calls
// onCancel(); both close the dialog.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The palette is fixed at eight colours in four columns with no setters to change them, unlike the
 * library, and the two buttons get no label unless the caller sets one through getPositiveButton
 * and getNegativeButton.
 */
public class ColorPicker {

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private static final String[] CORES = {"#F44336", "#E91E63", "#9C27B0", "#3F51B5",
            "#2196F3", "#009688", "#4CAF50", "#FF9800"};

    private final Dialog dialog;
    private final TextView titulo;
    private final Button positiveButton;
    private final Button negativeButton;
    private final View[] amostras = new View[CORES.length];
    private int selecionado = -1;
    private OnChooseColorListener onChooseColorListener;

    public ColorPicker(Activity activity) {
        float dp = activity.getResources().getDisplayMetrics().density;

        LinearLayout raiz = new LinearLayout(activity);
        raiz.setOrientation(LinearLayout.VERTICAL);
        raiz.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (8 * dp));

        titulo = new TextView(activity);
        titulo.setTextSize(18);
        raiz.addView(titulo);

        GridLayout grade = new GridLayout(activity);
        grade.setColumnCount(4);
        for (int i = 0; i < CORES.length; i++) {
            final int posicao = i;
            amostras[i] = new View(activity);
            amostras[i].setBackgroundColor(Color.parseColor(CORES[i]));
            amostras[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seleciona(posicao);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = (int) (40 * dp);
            params.height = (int) (40 * dp);
            int margem = (int) (6 * dp);
            params.setMargins(margem, margem, margem, margem);
            grade.addView(amostras[i], params);
        }
        raiz.addView(grade);

        LinearLayout botoes = new LinearLayout(activity);
        botoes.setGravity(Gravity.END);
        negativeButton = new Button(activity);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fecha(false);
            }
        });
        positiveButton = new Button(activity);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fecha(selecionado >= 0);
            }
        });
        botoes.addView(negativeButton);
        botoes.addView(positiveButton);
        raiz.addView(botoes);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(raiz);
    }

    /* Destaca a amostra escolhida esmaecendo as demais */
    private void seleciona(int posicao) {
        selecionado = posicao;
        for (int i = 0; i < amostras.length; i++) {
            amostras[i].setAlpha(i == posicao ? 1f : 0.35f);
        }
    }

    private void fecha(boolean escolheu) {
        dialog.dismiss();
        if (onChooseColorListener == null) {
            return;
        }
        if (escolheu) {
            onChooseColorListener.onChooseColor(selecionado, Color.parseColor(CORES[selecionado]));
        } else {
            onChooseColorListener.onCancel();
        }
    }

    public void setTitle(String title) {
        titulo.setText(title);
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void show() {
        dialog.show();
    }

    public void setOnChooseColorListener(OnChooseColorListener onChooseColorListener) {
        this.onChooseColorListener = onChooseColorListener;
    }
}
