/*
 * Starts the system share chooser with plain text: either a publication's link built from
 * PUBLICACAO_GET and its id, or a recommendation of the app whose name comes from the app_name
 * string.
 */
package br.com.telrefen.Util;

import android.app.Activity;
import android.content.Intent;

import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.R;

/**
 * Compartilha uma publicação (o seu link) ou o aplicativo.
 */
public class Compartilhar {

    public static void share(Activity activity, String id) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The id is appended as is to PUBLICACAO_GET.
        intent.putExtra(Intent.EXTRA_TEXT, consCONEXAO.PUBLICACAO_GET + id);
        activity.startActivity(Intent.createChooser(intent, "Compartilhar Publicação"));
    }

    public static void shareApp(Activity activity) {
        String appName = activity.getResources().getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, "Recomendo o " + appName + ": receba suas publicações e organize sua agenda no celular.");
        activity.startActivity(Intent.createChooser(intent, "Compartilhar " + appName));
    }
}
