/*
 * Runs the login screen and the sign-up flow that can lead to a logged-in session. The login
 * button checks the email and password fields and the connection, then posts the credentials
 * through a Connection named LOGIN. processFinish handles every finished request: after a LOGIN
 * success it replaces the locally stored user, publishes it to Prius.usuario and, by the user's
 * status, either shows a message or opens HomeActivity. Sign-up is a chain of dialogs:
 * DialogCadastro validates the form into the static cadastro, DialogTermoUso posts it on
 * acceptance, processFinish then shows DialogSucesso, and a click there logs in with the same
 * email and password. The static fields carry state between the activity and its static nested
 * dialogs, so onCreate must have set activity before the static Login runs.
 */
package br.com.telrefen;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.telrefen.Classes.Cadastro;
import br.com.telrefen.Classes.Usuario;
import br.com.telrefen.Constrants.consCONEXAO;
import br.com.telrefen.Server.Connection;
import br.com.telrefen.Server.ConnectionResponse;
import br.com.telrefen.Server.Message;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.UsuarioDAO;

import com.vicmikhailau.maskededittext.MaskedEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements ConnectionResponse {

	private Button btnCadastrar,btnEntrar;
	/**
	 * The current screen, set in onCreate. The static Login builds its Connection from it, so it
	 * must be non-null before any login request.
	 */
	private static Activity activity;
	/**
	 * Assigned both here and in the dialog's onCreateDialog, so it follows a fragment the system
	 * recreated. processFinish dismisses it after a registration succeeds or an error message
	 * arrives.
	 */
	private static DialogTermoUso dialogTermoUso;
	/**
	 * Kept so DialogSucesso can close the registration form that is still open beneath it.
	 */
	private static DialogCadastro dialogCadastro;
	private UsuarioDAO uDAO;
	static String _login;
	static String _senha;
	/**
	 * Name typed in the registration form. DialogSucesso uppercases it, so it must be set before
	 * that dialog is built.
	 */
	private static String nomeUsuario;
	/**
	 * Request names given to Connection. processFinish compares ret.getName() with them to tell
	 * which request finished.
	 */
	public static final String LOGIN = "LOGIN";
	public static final String CADASTRO = "CADASTRO";
	/**
	 * Registration data built by DialogCadastro. CriaCadastro serializes it, and DialogSucesso
	 * reuses its email and password to log in.
	 */
	private static Cadastro cadastro;
	private EditText loginText,senhaText;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Set before any click listener exists, so both buttons always find a current screen.
		activity = this;
	  /*
	   * Ação do Botão de Cadastro
	   * */

		btnCadastrar = (Button)findViewById(R.id.btnCadastrar);
		btnCadastrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCadastro = new DialogCadastro();
				dialogCadastro.setActivity(LoginActivity.this);
				dialogCadastro.showMessage();

			}
		});

	  /*
	   * Ação do Botão de login
	   * */

		btnEntrar = (Button)findViewById(R.id.btnEntrar);
		btnEntrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are looked up on each click. The text is not trimmed, so a field holding
				// only spaces passes the empty checks.
				loginText = (EditText)findViewById(R.id.loginText);
				senhaText = (EditText)findViewById(R.id.senhaText);

				// Checks run in order, email first and then password. Only the first empty field
				// gets focus and a toast, and nothing is sent.
				if(loginText.getText().toString().length() == 0)
				{
					loginText.requestFocus();
					Toast.makeText(LoginActivity.this, "Informe o seu E-mail", Toast.LENGTH_SHORT).show();

				}
				else if(senhaText.getText().toString().length() == 0)
				{
					senhaText.requestFocus();
					Toast.makeText(LoginActivity.this, "Informe sua Senha", Toast.LENGTH_SHORT).show();

				}
				else
				{

					// With no connection, the method returns and no request is built.
					if(!Functions.verificaConexao(LoginActivity.this)){
						Toast.makeText(LoginActivity.this,"Sem Internet",Toast.LENGTH_SHORT).show();
						return;
					}
					Login(loginText.getText().toString(),senhaText.getText().toString());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Os campos estáticos não seguram a tela encerrada (a recriada os preenche de novo).
		if (activity == this) {
			activity = null;
			dialogCadastro = null;
			dialogTermoUso = null;
		}
	}

	/**
	 * Posts {"email", "senha"} to consCONEXAO.LOGIN. The JSONObject exists before the puts, so
	 * even if a put throws the request is still sent with whatever was stored. The method is
	 * static so DialogSucesso can call it.
	 */
	private static void Login(String email, String senha){

		JSONObject jsonParam = null;
		try {
			jsonParam = new JSONObject();
			jsonParam.put("email", email);
			jsonParam.put("senha", senha);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Connection con = new Connection(activity);
		con.setMensagem("Entrando...");
		con.setName(LOGIN);
		con.setMetodo(Connection.C_POST);
		con.setUrl(consCONEXAO.LOGIN);
		con.setNoProgressBar(true);
		con.setParametros(jsonParam);
		con.execute();

	}

	/**
	 * The caller passes its own activity. cadastro must already hold the data built by
	 * DialogCadastro, because GeraJson supplies the request body.
	 */
	private static void CriaCadastro(Activity activity){

		Connection con = new Connection(activity);
		con.setMensagem("Enviando seus dados para a Prius, aguarde...");
		con.setName(CADASTRO);
		con.setMetodo(Connection.C_POST);
		con.setUrl(consCONEXAO.CADASTRO);
		con.setNoProgressBar(true);
		con.setParametros(cadastro.GeraJson());
		con.execute();

	}

	/**
	 * Branches on ret.getType(). Type 0 is routed by request name, 3 shows a no-internet toast,
	 * and 1 shows the server's "mensagem" text. Any other type shows a generic communication
	 * error.
	 */
	@Override
	public void processFinish(Message ret) {

		if(ret.getType() == 0){


			if(ret.getName().equals(CADASTRO)){


				// The terms dialog closes before the success dialog opens. The registration form
				// stays open until the success dialog is clicked.
				dialogTermoUso.dismiss();
				DialogSucesso dialogSucesso = new DialogSucesso();
				dialogSucesso.setActivity(this);
				dialogSucesso.showMessage();

			}else if(ret.getName().equals(LOGIN)){

				// On success the LOGIN value is expected to be a JSONObject describing the user.
				Usuario usuario = new Usuario((JSONObject) ret.getValue());

				uDAO = new UsuarioDAO(this);
				// deleteAll before insert leaves only the user who just logged in stored locally.
				uDAO.deleteAll();
				uDAO.insert(usuario);
				uDAO.atualizaStatus(usuario);

				Prius.usuario = usuario;

				// Status "B" and "N" only show a toast and keep this screen. Any other status
				// opens HomeActivity and calls finish, so Back does not return to login.
				if(usuario.getStatus().equals("B")){

					Toast.makeText(this,"Este usuário se encontra Inativo. Em caso de dúvida, entre em contato",Toast.LENGTH_SHORT).show();

				}else if (usuario.getStatus().equals("N")){

					Toast.makeText(this,"Olá "+usuario.getNome()+", já recebemos seus dados, entraremos em contato em breve.",Toast.LENGTH_SHORT).show();

				}else{

					startActivity(new Intent(LoginActivity.this,HomeActivity.class));
					finish();

				}
			}
		}else if(ret.getType() == 3){
			Toast.makeText(this,"Sem Internet",Toast.LENGTH_SHORT).show();
		}else if(ret.getType() == 1){
			try {

					// A login error can arrive when no terms dialog was ever shown, so the
					// reference may be null.
					if(dialogTermoUso != null){dialogTermoUso.dismiss();}

					// The error value is stringified and parsed. A body that is not JSON, or one
					// without "mensagem", throws JSONException and falls back to the generic
					// toast.
					JSONObject jsonObject = new JSONObject(String.valueOf(ret.getValue()));
					Toast.makeText(this,jsonObject.get("mensagem").toString(),Toast.LENGTH_LONG).show();

			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this,"Erro de comunicação com o servidor. Tente mais tarde =(.",Toast.LENGTH_LONG).show();
			}
		}else{

			Toast.makeText(this,"Erro de comunicação com o servidor. Tente mais tarde =(.",Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Registration form dialog. It validates the fields and hands a Cadastro to the terms dialog
	 * rather than sending it directly.
	 */
	public static class DialogCadastro extends DialogFragment{

		private AlertDialog alertDialog;
		private Activity activity = null;
		private Button btnCadastrar, btnCancelarCadastro;
		private EditText numerOABText, cidadeText, emailText, nomeUsuarioText, ufOABText;
		private MaskedEditText telefoneText;
		private CheckBox ckSouCliente;
		private static Spinner spinnerEUSOU;
		private EditText senhaCadText, repetirSenhaText;

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			super.onCreateDialog(savedInstanceState);
			// Recriado pelo sistema (ex.: rotação), o fragment não passa por setActivity.
			activity = getActivity();
			// Keeps the static reference on this instance, including after recreation, so
			// DialogSucesso dismisses the form actually on screen.
			dialogCadastro = this;
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			final View view = activity.getLayoutInflater().inflate(R.layout.dialog_cadastro, null);

			btnCadastrar = (Button) view.findViewById(R.id.btnCadastrar);
			btnCancelarCadastro = (Button) view.findViewById(R.id.btnCancelarCadastro);
			ckSouCliente = (CheckBox)view.findViewById(R.id.ckSouCliente);
			spinnerEUSOU = (Spinner)view.findViewById(R.id.spinnerEUSOU);

			/*
			* Ação do botão de cadastrar
			* */
			btnCadastrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Views are looked up on each click from the inflated layout captured in view.
					numerOABText = (EditText)view.findViewById(R.id.numerOABText);
					cidadeText = (EditText)view.findViewById(R.id.cidadeText);
					emailText = (EditText)view.findViewById(R.id.emailText);
					nomeUsuarioText = (EditText)view.findViewById(R.id.nomeUsuarioText);
					senhaCadText = (EditText)view.findViewById(R.id.senhaCadText);
					repetirSenhaText = (EditText)view.findViewById(R.id.repetirSenhaText);
					telefoneText = (MaskedEditText)view.findViewById(R.id.telefoneText);
					ufOABText = (EditText)view.findViewById(R.id.ufOABText);

					// Only the first failing field gets focus and an error. A password mismatch
					// uses a toast instead and moves no focus.
					if(nomeUsuarioText.getText().toString().length() == 0)
					{
						nomeUsuarioText.requestFocus();
						nomeUsuarioText.setError("Informe seu Nome");
					}
					else if(numerOABText.getText().toString().length() == 0)
					{
						numerOABText.requestFocus();
						numerOABText.setError("Informe o número da OAB");
					}
					else if(ufOABText.getText().length() == 0){
						ufOABText.requestFocus();
						ufOABText.setError("Informe a UF");
					}
					else if(cidadeText.getText().toString().length() == 0)
					{
						cidadeText.requestFocus();
						cidadeText.setError("Informe a sua Cidade");
					}
					else if(emailText.getText().toString().length() == 0)
					{
						emailText.requestFocus();
						emailText.setError("Informe o seu E-mail");
					}
					else if(telefoneText.getText().toString().length() == 0)
					{
						telefoneText.requestFocus();
						telefoneText.setError("Informe o seu Telefone");
					}
					else if(telefoneText.getText().toString().length() < 15)
					{
						telefoneText.requestFocus();
						telefoneText.setError("Informe um Telefone válido.");
					}
					else if(senhaCadText.getText().toString().length() == 0)
					{
						senhaCadText.requestFocus();
						senhaCadText.setError("Informe a Senha");
					}
					else if(repetirSenhaText.getText().toString().length() == 0)
					{
						repetirSenhaText.requestFocus();
						repetirSenhaText.setError("Repita a Senha");
					}
					else if (!senhaCadText.getText().toString().equals(repetirSenhaText.getText().toString())) {

						Toast.makeText(activity,"As senhas devem ser Idênticas. por favor, ajuste-as.", Toast.LENGTH_SHORT).show();

					} else {

						// The spinner's current item text and the checkbox state are read at click
						// time, after the adapter was set in onCreateDialog.
						cadastro = new Cadastro(
								nomeUsuarioText.getText().toString(),
								emailText.getText().toString(),
								telefoneText.getText().toString(),
								cidadeText.getText().toString(),
								numerOABText.getText().toString(),
								ufOABText.getText().toString(),
								spinnerEUSOU.getSelectedItem().toString(),
								ckSouCliente.isChecked(),
								senhaCadText.getText().toString()
						);

						nomeUsuario = nomeUsuarioText.getText().toString();

						// Nothing is sent yet. The request goes out only when the user accepts the
						// terms.
						dialogTermoUso = new DialogTermoUso();
						dialogTermoUso.setActivity(getActivity());
						dialogTermoUso.showMessage();

					}
				}
			});

			/*
			* Ação do botão de cancelar cadastro
			* */
			btnCancelarCadastro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			builder.setView(view);

			/*
			* Spinner com as opções de "Eu sou"
			* */
			ArrayAdapter<CharSequence> adapterES = ArrayAdapter.createFromResource(activity,
					R.array.eu_sou, android.R.layout.simple_spinner_item);
			adapterES.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerEUSOU.setAdapter(adapterES);

			alertDialog = builder.show();
			// Touches outside the dialog do not close it. Only the cancel button or the later flow
			// dismisses it.
			alertDialog.setCanceledOnTouchOutside(false);

			return alertDialog;

		}

		/**
		 * setActivity must be called first, because activity is null until then. The fragment is
		 * shown under an empty tag.
		 */
		public void showMessage() {
			FragmentManager fm = activity.getFragmentManager();
			show(fm, "");
		}
	}

	/**
	 * Shown after a registration succeeds. Its single click closes both dialogs and logs in with
	 * the registered credentials.
	 */
	public static class DialogSucesso extends DialogFragment{

		private AlertDialog alertDialog;
		private Activity activity = null;
		private TextView msgusuario;
		private LinearLayout linearSuccess;

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			super.onCreateDialog(savedInstanceState);
			activity = getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			final View view = activity.getLayoutInflater().inflate(R.layout.dialog_cadastro_realizado_sucesso, null);

			msgusuario = (TextView) view.findViewById(R.id.msgusuario);
			// nomeUsuario is uppercased here, so a null name would fail while the dialog is being
			// built.
			msgusuario.setText("Olá " + nomeUsuario.toUpperCase() + ", acabamos de receber seu cadastro, entraremos em contato em breve.");

			linearSuccess = (LinearLayout) view.findViewById(R.id.linearSuccess);
			linearSuccess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Dismisses the registration form through the static reference, then itself.
					// The login response then goes through the LOGIN branch of processFinish,
					// where the status decides whether HomeActivity opens.
					dialogCadastro.dismiss();
					dismiss();

					if(cadastro != null){
						Login(cadastro.getEmail(),cadastro.getSenha());
					}

				}
			});

			builder.setView(view);

			alertDialog = builder.show();
			alertDialog.setCanceledOnTouchOutside(false);

			return alertDialog;

		}

		public void showMessage() {
			FragmentManager fm = activity.getFragmentManager();
			show(fm, "");
		}
	}

	/**
	 * Terms dialog. Accepting posts the registration, while declining only closes this dialog and
	 * leaves the form and cadastro as they were.
	 */
	public static class DialogTermoUso extends DialogFragment{

		private AlertDialog alertDialog;
		private Activity activity = null;
		private Button btnAceitoTU, btnNaoAceitouTU;

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			super.onCreateDialog(savedInstanceState);
			activity = getActivity();
			dialogTermoUso = this;
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			final View view = activity.getLayoutInflater().inflate(R.layout.dialog_termo_uso, null);

			btnAceitoTU = (Button)view.findViewById(R.id.btnAceitoTU);
			btnAceitoTU.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The dialog stays open while the request runs. processFinish dismisses it on
					// success or on a server error message.
					CriaCadastro(getActivity());

				}
			});

			btnNaoAceitouTU = (Button)view.findViewById(R.id.btnNaoAceitouTU);
			btnNaoAceitouTU.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			builder.setView(view);

			alertDialog = builder.show();
			alertDialog.setCanceledOnTouchOutside(false);

			return alertDialog;

		}

		public void showMessage() {
			FragmentManager fm = activity.getFragmentManager();
			show(fm, "");
		}
	}

}
