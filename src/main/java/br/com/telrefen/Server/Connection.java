/*
 * Runs one HTTP request off the main thread and reports the outcome as a Message to the Activity
 * that created it. Callers set the URL, method, parameters, name and dialog text, then call
 * execute. onPreExecute may show a progress dialog, and doInBackground checks connectivity and
 * calls the matching request method. onPostExecute prints the collected logs, closes the dialog
 * and calls processFinish. Each request method reads a JSON body with type and value: type 0
 * becomes a success Message, type 1 a ValidationException and type 2 an error. Results travel
 * through messageRetorno, because doInBackground returns null.
 */
package br.com.telrefen.Server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import br.com.telrefen.Util.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Connection extends AsyncTask<String, Void, String[]> {

    /**
     * Accepted method codes. Any other value, including the default 0, makes doInBackground report
     * a type 2 error.
     */
    public static final int C_POST = 1;
    public static final int C_GET = 2;
    public static final int C_DELETE = 3;
    public static final int C_PUT = 4;
    /**
     * Set from the constructor's cast. processFinish is called on it on the main thread when the
     * task ends.
     */
    public ConnectionResponse delegate = null;
    private JSONObject parametros = null;
    private HashMap<String, File> hash = null;
    private Activity context;
    /**
     * Stays null if the response has no body or its type is not 0, 1 or 2. processFinish then
     * receives null.
     */
    private Message messageRetorno = null;
    private String url = null;
    private int metodo = 0;
    private String name;
    private String mensagem;
    private ProgressDialog progressDialog;
    /**
     * Filled on the background thread, then printed in onPostExecute on the main thread. It is
     * cleared at each start.
     */
    private List<String> logs = new ArrayList<String>();
    /**
     * When true, a progress dialog is shown. The default is true, so callers must pass false for a
     * silent request.
     */
    private Boolean noProgressBar = true;

    /**
     * The cast throws ClassCastException unless c implements ConnectionResponse. The default name
     * is a single space, which is not empty, so success Messages carry it unless a caller sets "".
     */
    public Connection(Activity c) {
        this.delegate = (ConnectionResponse) c;
        this.context = c;
        this.name = " ";
        this.mensagem = "Carregando...";
        this.noProgressBar = true;
    }

    protected Message getMessageRetorno() {
        return messageRetorno;
    }

    protected void setMessageRetorno(Message messageRetorno) {
        this.messageRetorno = messageRetorno;
    }

    public int getMetodo() {
        return metodo;
    }

    public void setMetodo(int metodo) {
        this.metodo = metodo;
    }

    public JSONObject getParametros() {
        return parametros;
    }

    public void setParametros(JSONObject parametros) {
        this.parametros = parametros;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public Boolean getNoProgressBar() {
        return noProgressBar;
    }

    public void setNoProgressBar(Boolean noProgressBar) {
        this.noProgressBar = noProgressBar;
    }

    public HashMap<String, File> getHash() {
        return hash;
    }

    public void setHash(HashMap<String, File> hash) {
        this.hash = hash;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logs.clear();
        // The dialog is created only when the flag is true, and onPostExecute dismisses it under
        // the same flag. The flag must therefore keep its value from execute until the task
        // finishes.
        if (this.noProgressBar) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(this.mensagem);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    /**
     * Works only when a dialog was created, that is when noProgressBar was true at onPreExecute.
     */
    public void progressDialogDestroy() {
        progressDialog.dismiss();
    }

    @Override
    protected String[] doInBackground(String... params) {
        try {

            // The text "3" marks missing connectivity. The generic catch turns it into a Message
            // of type 3.
            if (!Functions.verificaConexao(context)) throw new Exception(String.valueOf(3));

            // A missing URL ends in a type 2 Message whose value is this text.
            if (getUrl() == null)
                throw new Exception("URL de comunicação não informado! Utilize o método 'setUrl()' desta mesma classe para configura-lo.");

            if (getMetodo() == C_POST) {
                onPost();
            } else if (getMetodo() == C_GET) {
                onGet();
            } else if (getMetodo() == C_DELETE) {
                onDelete();
            } else if (getMetodo() == C_PUT) {
                onPut();
            } else {
                throw new Exception("Método de comunicação inválido!");
            }

        } catch (ValidationException ve) {
            // Validation failures carry their own Message and are not added to the logs.
            Message msg = ve.convertMessage();
            setMessageRetorno(msg);
        } catch (Exception e) {
            // Any other failure, including network errors and unparsable bodies, is logged and
            // reported as type 2 with the exception's message as its value.
            logs.add(e.getLocalizedMessage());
            Message ret = new Message();
            // The connectivity case is recognised only by the exact message text "3".
            if (String.valueOf(3).equals(e.getMessage())) {
                ret.setType(3);
            } else {
                ret.setType(2);
            }
            ret.setValue(e.getMessage());
            setMessageRetorno(ret);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        for (String log : logs) {
            Log.d("DivitrineError", log);
        }
        if (noProgressBar) {
            progressDialog.dismiss();
        }
        // Runs on the main thread and may pass null when no result was set.
        delegate.processFinish(this.messageRetorno);
    }

    private void onPost() throws ValidationException, Exception {
        // POST refuses to send without a JSON body.
        if (getParametros() == null) {
            throw new Exception("Nenhum parametro informado! Todo método POST deverá informar parametros");
        }

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(getUrl());
        // The body is the parameters' JSON text, encoded as UTF-8.
        StringEntity se = new StringEntity(getParametros().toString(), "UTF-8");
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setEntity(se);
        // The HTTP status code is not examined. The outcome depends only on the type field in the
        // body.
        HttpResponse response = httpclient.execute(httpPost);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            String json = EntityUtils.toString(entity);
            // A body that is not a JSON object, or that lacks type, raises JSONException and
            // becomes a type 2 Message.
            JSONObject ret = new JSONObject(json);
            // org.json parses an integral number as Integer, so "type": 0 matches here, while the
            // string "0" would not.
            if (ret.get("type").equals(0)) {
                Message message = new Message();
                message.setType(0);
                message.setValue(ret.get("value"));
                if (!getName().isEmpty()) {
                    message.setName(getName());
                }
                setMessageRetorno(message);
            } else if (ret.get("type").equals(1)) {
                String message = ret.get("value").toString();
                // The server's value becomes the validation text that doInBackground converts into
                // the returned Message.
                throw new ValidationException(message);
            } else if (ret.get("type").equals(2)) {
                // The server's detail goes only to the log. The Message value is the fixed text of
                // the exception.
                logs.add("Erro interno no servidor");
                logs.add(ret.get("value").toString());
                throw new Exception("Erro interno no servidor");
            }
        }
    }

    /**
     * GET sends no body. The parameters are ignored even if they were set.
     */
    private void onGet() throws ValidationException, Exception {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(getUrl());
        httpget.setHeader("Content-type", "application/json");
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            String json = EntityUtils.toString(entity);
            JSONObject ret = new JSONObject(json);
            if (ret.get("type").equals(0)) {
                Message message = new Message();
                message.setType(0);
                message.setValue(ret.get("value"));
                if (!getName().isEmpty()) {
                    message.setName(getName());
                }
                setMessageRetorno(message);
            } else if (ret.get("type").equals(1)) {
                String message = ret.get("value").toString();
                throw new ValidationException(message);
            } else if (ret.get("type").equals(2)) {
                logs.add("Erro interno no servidor");
                logs.add(ret.get("value").toString());
                throw new Exception("Erro interno no servidor");
            }
        }
    }

    /**
     * PUT needs parameters like POST. Its success Message gets no name, whatever setName was
     * given.
     */
    private void onPut() throws ValidationException, Exception {
        if (getParametros() == null) {
            throw new Exception("Nenhum parametro informado! Todo método POST deverá informar parametros");
        }
        HttpClient httpclient = new DefaultHttpClient();
        HttpPut httpput = new HttpPut(getUrl());
        StringEntity se = new StringEntity(getParametros().toString(), "UTF-8");
        httpput.setEntity(se);
        httpput.setHeader("Content-type", "application/json");
        HttpResponse response = httpclient.execute(httpput);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            String json = EntityUtils.toString(entity);
            JSONObject ret = new JSONObject(json);
            if (ret.get("type").equals(0)) {
                Message message = new Message();
                message.setType(0);
                message.setValue(ret.get("value"));
                setMessageRetorno(message);
            } else if (ret.get("type").equals(1)) {
                String message = ret.get("value").toString();
                throw new ValidationException(message);
            } else if (ret.get("type").equals(2)) {
                logs.add("Erro interno no servidor");
                logs.add(ret.get("value").toString());
                throw new Exception("Erro interno no servidor");
            }
        }
    }

    /**
     * DELETE sends no body and ignores the parameters. The reply is handled the same way as for
     * POST.
     */
    private void onDelete() throws ValidationException, Exception {
        HttpClient httpclient = new DefaultHttpClient();
        HttpDelete httpDelete = new HttpDelete(getUrl());
        httpDelete.setHeader("Content-type", "application/json");
        HttpResponse response = httpclient.execute(httpDelete);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            String json = EntityUtils.toString(entity);
            JSONObject ret = new JSONObject(json);
            if (ret.get("type").equals(0)) {
                Message message = new Message();
                message.setType(0);
                message.setValue(ret.get("value"));
                if (!getName().isEmpty()) {
                    message.setName(getName());
                }
                setMessageRetorno(message);
            } else if (ret.get("type").equals(1)) {
                String message = ret.get("value").toString();
                throw new ValidationException(message);
            } else if (ret.get("type").equals(2)) {
                logs.add("Erro interno no servidor");
                logs.add(ret.get("value").toString());
                throw new Exception("Erro interno no servidor");
            }
        }
    }
}
