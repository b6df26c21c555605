// Stand-in for the FabSpeedDial library: a vertical layout with a main "+" button; a tap on it shows
// (or hides) one button per item of the menu named by app:fabMenu, titled by the item's title; a tap
// on an item button hides them and hands the item to the MenuListener.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Only app:fabMenu is read; the library's other attributes are ignored, and items show as plain
 * text buttons rather than labelled mini floating action buttons.
 */
public class FabSpeedDial extends LinearLayout {

    /**
     * The library's MenuListener also declares onPrepareMenu and onMenuClosed, which this stub
     * never calls.
     */
    public interface MenuListener {
        boolean onMenuItemSelected(MenuItem menuItem);
    }

    private final List<Button> botoesItens = new ArrayList<>();
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);

        int attrMenu = getResources().getIdentifier("fabMenu", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrMenu});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();

        PopupMenu popupMenu = new PopupMenu(context, this);
        if (menuRes != 0) {
            popupMenu.inflate(menuRes);
        }
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            Button botao = new Button(context);
            botao.setText(item.getTitle());
            botao.setVisibility(GONE);
            botao.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mostraItens(false);
                    if (menuListener != null) {
                        menuListener.onMenuItemSelected(item);
                    }
                }
            });
            botoesItens.add(botao);
            addView(botao);
        }

        Button botaoPrincipal = new Button(context);
        botaoPrincipal.setText("+");
        botaoPrincipal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mostraItens(botoesItens.isEmpty() || botoesItens.get(0).getVisibility() != VISIBLE);
            }
        });
        addView(botaoPrincipal);
    }

    private void mostraItens(boolean mostra) {
        for (Button botao : botoesItens) {
            botao.setVisibility(mostra ? VISIBLE : GONE);
        }
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}
