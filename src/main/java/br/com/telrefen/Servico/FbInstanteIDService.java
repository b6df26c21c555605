/*
 * Receives Firebase instance ID token refreshes, reads the current token, logs it and hands it to
 * sendRegistrationToServer.
 */
package br.com.telrefen.Servico;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FbInstanteIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FbInstanteIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {
    }
}
