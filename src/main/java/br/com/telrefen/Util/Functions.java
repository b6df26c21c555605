/*
 * Stateless static helpers. They convert between Date values, epoch milliseconds and
 * minute-precision "yyyy-MM-dd HH:mm" strings, and reorder date strings between day/month/year and
 * year-month-day forms. They also hide the soft keyboard, check connectivity or whether a service
 * class is running, and merge a page of new items into a list. Each date helper builds its own
 * formatter per call.
 */
package br.com.telrefen.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Functions {

    /**
     * Parses in the default time zone and returns null, after printing the error, when the text
     * does not match the pattern.
     */
    public static Date convertStringToDate(String sData){

        String pattern = "yyyy-MM-dd HH:mm";

        DateFormat df = new SimpleDateFormat(pattern);

        Date date = null;
        try {
            date = df.parse(sData);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    //data convertida para String
    public static String convertDateToString(Date data){

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String reportDate = df.format(data);
        return reportDate;
    }

    /**
     * Formats the instant to a minute string and parses it back, so the returned Date has seconds
     * and milliseconds cut to zero.
     */
    public static Date milliSecondsToDate(long milliSeconds, String dateFormat) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return convertStringToDate(formatter.format(calendar.getTime()));
    }

    /**
     * Gives the same minute-precision string as the Date overload, without parsing it back.
     */
    public static String milliSecondsToDate(long milliSeconds) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return formatter.format(calendar.getTime());

    }

    public static void HideKeyboard(Activity activity, View v){
        // Hides the soft keyboard attached to the window that holds v.
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Scans every running service reported by the system and returns true at the first one whose
     * fully qualified class name equals servicoClassName exactly.
     */
    public static boolean isServiceRunning(Activity activity, String servicoClassName) {

        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

        boolean achou = false;

        Log.d("ContentValues","Procurando Serviços");

        for (int i = 0; i < services.size(); i++) {

            Log.d("ContentValues","Service Nr. "+ i +" class name : "+services.get(i).service.getClassName());

            if ((services.get(i).service.getClassName().compareTo(servicoClassName)) == 0) {

                achou = true;
                break;
            }
        }
        return achou;
    }

    public static boolean verificaConexao(Activity c) {
        boolean conectado;
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // The device counts as connected only if an active network exists and reports itself both
        // available and connected.
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }
        return conectado;
    }

    // Insere na posição, na ordem recebida, os itens que a lista ainda não tem (próxima página das listas).
    public static <T> void insereNovos(List<T> lista, int posicao, List<T> novos){
        // lastIndexOf uses equals, and posicao grows after each insert, so new items keep their
        // order. For example, lista [a,b] with posicao 1 and novos [c,a,d] becomes [a,c,d,b].
        for (T item : novos) {
            if (lista.lastIndexOf(item) == -1) {
                lista.add(posicao++, item);
            }
        }
    }

    public static String DateToFormatoAmericano(String _data){

        // Turns day/month/year into year-month-day by reversing the three parts without padding;
        // input with fewer than three slash-separated parts throws ArrayIndexOutOfBoundsException.
        String[] lData = _data.split("/");

        String fData = lData[2] + "-" + lData[1] + "-" +lData[0];

        return fData;
    }

    /**
     * Accepts "year-month-day time" (the date part is kept), "day/month/year" (the parts are
     * swapped into year, month, day order) or "year-month-day". It outputs day/month/year with a
     * single-digit day or month padded, so year-3-5 becomes 05/03/year. Text with none of these
     * separators leaves splitData null and throws at the padding step.
     */
    public static String dataBrasil(String _data){
        String[] splitData = null;


        if (_data.indexOf(" ") > -1 ){
            splitData = _data.split(" ")[0].split("-");
        } else {
            if (_data.indexOf("/") > -1) {
                splitData = _data.split("/");
                String aux = splitData[2];
                splitData[2] = splitData[0];
                splitData[0] = aux;
            } else {
                if (_data.indexOf("-") > -1) {
                    splitData = _data.split("-");
                }
            }
        }

        String dia;
        String mes;

        if ( splitData[2].length() < 2 ) {
            dia = "0" + splitData[2];
        } else {
            dia = splitData[2];
        }

        if ( splitData[1].length() < 2 ) {
            mes = "0" + splitData[1];
        } else {
            mes = splitData[1];
        }

        String ano = splitData[0];

        return dia + "/" + mes + "/" + ano;
    }

}
