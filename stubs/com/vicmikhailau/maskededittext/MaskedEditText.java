// Stand-in for the MaskedEditText library: an EditText that formats what is typed with its
// app:mask attribute ('#' takes the next digit, any other mask character is inserted as is), so
// "11987654321" with "(##) #####-####" shows "(11) 98765-4321". getText() returns the masked text.
package com.vicmikhailau.maskededittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class MaskedEditText extends AppCompatEditText {

    private String mask = "";
    private boolean formatando = false;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attrMask = getResources().getIdentifier("mask", "attr", getContext().getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrMask});
        String valor = a.getString(0);
        a.recycle();
        if (valor != null) {
            mask = valor;
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatando || mask.isEmpty()) {
                    return;
                }
                String formatado = aplicaMascara(s.toString());
                if (!formatado.equals(s.toString())) {
                    formatando = true;
                    s.replace(0, s.length(), formatado);
                    Selection.setSelection(s, s.length());
                    formatando = false;
                }
            }
        });
    }

    /* Os dígitos do texto distribuídos nos '#' da máscara; os demais caracteres da máscara entram
       só enquanto houver dígitos a seguir */
    private String aplicaMascara(String texto) {
        String digitos = texto.replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digitos.length(); i++) {
            char c = mask.charAt(i);
            sb.append(c == '#' ? digitos.charAt(d++) : c);
        }
        return sb.toString();
    }
}
