/*
 * Re-arms the repeating agenda alarm when this receiver fires by calling AlarmeAgenda.ativar,
 * which schedules nothing if the alarm already exists.
 */
package br.com.telrefen.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.telrefen.Classes.AlarmeAgenda;

public class BroadcastBOOT_COMPLET extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmeAgenda.ativar(context);
    }
}
