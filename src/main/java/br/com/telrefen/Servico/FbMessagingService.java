package br.com.telrefen.Servico;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Recebe as mensagens push e avisa a tela inicial que chegaram novas publicações.
 */
public class FbMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent("br.com.telrefen_FCM-MESSAGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
