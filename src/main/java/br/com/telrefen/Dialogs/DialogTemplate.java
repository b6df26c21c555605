/*
 * Configures and shows a yes/no or OK alert whose answer goes back to the hosting Activity through
 * DialogTemplateInterface. Callers set a title and message or a layout id, button labels, a sound
 * resource, a vibration pattern and an id through setters, then call showMessage. showMessage
 * builds and shows a separate AlertDialog rather than this Dialog itself. The positive and
 * negative listeners pass the id and the inflated layout view back, so one activity can tell
 * several dialogs apart and read fields from a custom layout.
 */
package br.com.telrefen.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class DialogTemplate extends Dialog {

    /**
     * The context must implement DialogTemplateInterface; otherwise the cast in the constructor
     * throws ClassCastException.
     */
    private DialogTemplateInterface activityResult = null;
    private String titulo;
    private String mensagem;
    /**
     * Returned unchanged to YesResult or NoResult; defaults to an empty string.
     */
    private String idDialog;
    private boolean contador = false;
    /**
     * A value of -1 means no custom layout or no sound, as set in the constructor.
     */
    private int layout, sound;
    public  int segundos = 15;
    private long[] vibratePattern;
    private CountDownTimer timer;
    public  AlertDialog alertDialog;
    /**
     * The inflated layout passed to the callbacks; it stays null when no layout is set, so the
     * callbacks then receive null.
     */
    private View view;
    private boolean isYesNo = false;
    private String yesButtonLabel, noButtonLabel;
    private boolean bFinaliza;
    private boolean isVibrate = false;

    public DialogTemplate(Context context) {
        super(context);
        activityResult = (DialogTemplateInterface) context;
        this.idDialog = "";
        this.yesButtonLabel = "";
        // Labels start empty so showMessage can fall back to "Sim" and "Não"; setting either to
        // null makes isEmpty throw there.
        this.noButtonLabel = "";
        this.setLayout(-1);
        this.setSound(-1);
    }

    //region Getters and Setters
    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getIdDialog() {
        return idDialog;
    }

    public void setIdDialog(String idDialog) {
        this.idDialog = idDialog;
    }

    public boolean isContador() {
        return contador;
    }

    public void setContador(boolean contador) {
        this.contador = contador;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int idLayout) {
        this.layout = idLayout;
    }

    public int getSegundos() {
        return segundos;
    }

    public void setSegundos(int segundos) {
        this.segundos = segundos;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int idSound) {
        this.sound = idSound;
    }

    public long[] getVibratePattern() {
        return vibratePattern;
    }

    public void setVibratePattern(long[] vibratePattern) {
        this.vibratePattern = vibratePattern;
        // Only this setter turns vibration on.
        this.isVibrate = true;
    }

    public boolean isYesNo() { return  isYesNo; }

    public void setYesNo(boolean yesNo) {
        this.isYesNo = yesNo;
    }

    public String getYesButtonLabel() {
        return yesButtonLabel;
    }

    public void setYesButtonLabel(String yesButtonLabel) {
        this.yesButtonLabel = yesButtonLabel;
    }

    public String getNoButtonLabel() {
        return noButtonLabel;
    }

    public void setNoButtonLabel(String noButtonLabel) {
        this.noButtonLabel = noButtonLabel;
    }
    //endregion

    public void showMessage() {

        //Montando o Dialog!
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        this.bFinaliza = true;

        // A custom layout replaces the title and message, which are then ignored.
        if (this.getLayout() != -1) {

            view = getLayoutInflater()
                    .inflate(this.getLayout(), null);
            builder.setView(view);
        } else {
            builder.setTitle(this.getTitulo());
            builder.setMessage(this.getMensagem());
        }

        // In the OK-only case the button has no listener, so it just closes the dialog and neither
        // callback runs.
        if (this.isYesNo) {

            if (this.yesButtonLabel.isEmpty())
                builder.setPositiveButton("Sim", PositiveOnClick);
            else
                builder.setPositiveButton(this.getYesButtonLabel(), PositiveOnClick);

            if (this.noButtonLabel.isEmpty())
                builder.setNegativeButton("Não", NegativeOnClick);
            else
                builder.setNegativeButton(this.noButtonLabel, NegativeOnClick);

        } else builder.setPositiveButton("OK", null);

        builder.create();
        alertDialog = builder.show();
        // Touching outside no longer dismisses the dialog, but the back key still cancels it, and
        // no callback fires then.
        alertDialog.setCanceledOnTouchOutside(false);

        if (this.getSound() != -1) {
            AudioManager audioManager = (AudioManager) getContext()
                    .getSystemService(Context.AUDIO_SERVICE);

            // Raises the music stream to its maximum before playing; flag 0 shows no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

            MediaPlayer mp = MediaPlayer.create(getContext(), this.getSound());
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Frees the player once the sound has finished.
                    mp.release();
                }
            });
            mp.start();
        }

        if (this.isVibrate) {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // A repeat index of -1 plays the pattern once.
            v.vibrate(this.getVibratePattern(), -1);
        }
    }

    /**
     * Reports the answer first, then stops any countdown held in timer when contador is set.
     */
    public DialogInterface.OnClickListener NegativeOnClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            activityResult.NoResult(getIdDialog(), view);

            if (isContador() && timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    };

    public DialogInterface.OnClickListener PositiveOnClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            activityResult.YesResult(getIdDialog(), view);

            if (isContador() && timer != null) {
                timer.cancel();
                timer = null;
            }

        }
    };
}
