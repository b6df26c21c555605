/*
 * Shows the user's agenda entries from the SQLite store in a one-column list and lets the user
 * add, edit, delete and filter them. The nested dialogs (type picker, calendar, time picker, alert
 * offset and the entry form) do not pass results back through return values. They share the outer
 * class's static fields: the entry list and its adapter, the open form's widgets, and the selected
 * date. Each dialog therefore writes straight into whichever list or form is live. The type and
 * calendar dialogs check dialogNovoAgendamento and acesso_externo: with no form open and no
 * external access they filter the main list, and otherwise they fill in the form. onCreateView
 * stores the views that every static helper relies on, so it must run before any of them.
 */
package br.com.telrefen.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.telrefen.Classes.Agenda.Agenda;
import br.com.telrefen.Classes.CheckList.CheckList;
import br.com.telrefen.Classes.Publicacoes.Publicacoes;
import br.com.telrefen.Classes.TempoAlerta;
import br.com.telrefen.Classes.TipoAgendamento.TipoAgendamento;
import br.com.telrefen.Dialogs.DialogEditarApagar;
import br.com.telrefen.Server.ValidationException;
import br.com.telrefen.PublicacaoCompletaOffActivity;
import br.com.telrefen.R;
import br.com.telrefen.TipoAgendamentoActivity;
import br.com.telrefen.Util.CalendarEvento;
import br.com.telrefen.Util.Functions;
import br.com.telrefen.dbSQLite.AgendaDAO;
import br.com.telrefen.dbSQLite.ChecklistDAO;
import br.com.telrefen.dbSQLite.ParametrosDAO;
import br.com.telrefen.dbSQLite.PublicacaoDAO;
import br.com.telrefen.dbSQLite.TipoAgendamentoDAO;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Keeps its screen state in static fields so that the static nested dialogs and the static
 * helpers, such as carregaAgenda, can reach the list and the form without holding a fragment
 * instance.
 */
public class AgendaFragment extends Fragment {

    /**
     * Public and static so that code outside the fragment can reach the list; filtroMargin also
     * changes its top margin to make room for the filter banner.
     */
    public static RecyclerView recyclerViewAgenda;
    private View view;
    /**
     * Each query first replaces this with a new AgendaDAO built on the current context;
     * apagarAgenda uses whichever instance was stored last, so at least one assignment must have
     * happened before a delete.
     */
    private static AgendaDAO aDAO;
    /**
     * Every branch that updates the list sets this pair to opposite states, so either the list or
     * the "no entries" placeholder is visible, never both.
     */
    private static RelativeLayout conteudoAgenda, conteudoSemAgenda;
    /**
     * The same list object is handed to AgendaAdapter, so refreshes clear and refill it in place;
     * assigning a new list here would leave the adapter drawing the old one.
     */
    private static ArrayList<Agenda> listaAgenda;
    /**
     * Backs the type grid's adapter; DialogNovoTipoAgendamento appends newly created types to it
     * so that they appear without reloading.
     */
    private static ArrayList<TipoAgendamento> listaNovoTipoAgendamento;
    private static TipoAgendamentoDAO taDAO;
    private static RelativeLayout relativeFiltro, corTipoAgendamentoSelecionado;
    /**
     * datadata is the calendar dialog's date header, and txtEditando's visibility marks edit mode;
     * the save handler tests that visibility to choose between update and insert.
     */
    private static TextView filtrotexto, datadata, txtEditando;
    /**
     * Non-null while the entry form opened from the menu or from editarAgenda is showing; save and
     * cancel set it back to null, which returns the type and calendar dialogs to filter mode.
     */
    private static DialogNovoAgendamento dialogNovoAgendamento;
    /**
     * Widgets of the open entry form; DialogCalendario, DialogHora, DialogAlerta and the type
     * picker set their text and tags directly.
     */
    private static Button novaData, novaHora, btnTipoAgendamento,btnAlerta;
    /**
     * dataSelecionada holds the picked day as dd/MM/yyyy for display, and dataPadraoSqlite holds
     * it as yyyy-MM-dd; both are set when the calendar opens and on each tap in it.
     */
    private static String dataSelecionada, dataPadraoSqlite, diaSelecionado;
    private static EditText novoTitulo, novoComentario;
    private static LinearLayout llChecklist;
    /**
     * When true, the type and calendar dialogs fill the form even though dialogNovoAgendamento is
     * null; inside this class it is only ever reset to false, on save or cancel.
     */
    public static Boolean acesso_externo = false;
    private static DialogNovoAgendamento.AgendaAdapter adapterAgenda;
    private static DialogFiltroAgendamento.TipoAgendamentoAdapter adapterTipoAgendamento;
    private static SwipeRefreshLayout swipe;
    /**
     * The alert offset picked in DialogAlerta; the form resets it on creation, and geraDataAlerta
     * subtracts it from the entry's date and time on save.
     */
    private static TempoAlerta tempoAlerta = null;
    /**
     * This is the entry being edited, set by editarAgenda. It is null for a new entry, and it is
     * cleared once the edit is saved or cancelled.
     */
    private static Agenda agendaEdicao = null;
    /**
     * Set after a new entry is inserted, then read and cleared by the form's onStop, which passes
     * it to CalendarEvento when that option is on.
     */
    private static Agenda AgendaRetorno = null;
    /**
     * Holds the most recently started CalendarEvento task; it is public so that other code can
     * reach it.
     */
    public static CalendarEvento calendarEvento = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_agenda, container, false);
        recyclerViewAgenda = (RecyclerView) view.findViewById(R.id.recycler_view_agenda);

        conteudoAgenda = (RelativeLayout) view.findViewById(R.id.conteudoAgenda);
        conteudoSemAgenda = (RelativeLayout) view.findViewById(R.id.conteudoSemAgenda);

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        // A pull-to-refresh reloads the list through the same static path that other screens call,
        // and carregaAgenda stops the spinner at the end.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                carregaAgenda(getActivity());
            }
        });

        aDAO = new AgendaDAO(getActivity());
        // The default view lists entries with ALERTADO = 'N' whose STATUS is not 'D'; the "0=0"
        // term lets every later condition begin with AND. The same query is repeated wherever the
        // list is reset.
        listaAgenda = aDAO.buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'N' AND STATUS not in ( 'D' )");
        // The adapter keeps a reference to listaAgenda itself, which is why later code refills
        // that list instead of replacing it.
        adapterAgenda = new DialogNovoAgendamento.AgendaAdapter(getActivity(), listaAgenda);
        // Adding or removing items never resizes the RecyclerView itself, so it can skip the extra
        // layout pass that a size change would need.
        recyclerViewAgenda.setHasFixedSize(true);
        // A staggered grid with a single span lays the cards out as a plain vertical list.
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewAgenda.setLayoutManager(mLayoutManager);
        // With one span the column is always 0, so each card gets dpToPx(4) on its left, right and
        // bottom, and the first card also gets it on top; on a density of 2.0 that is 8 px per
        // side.
        recyclerViewAgenda.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(4), true));
        recyclerViewAgenda.setAdapter(adapterAgenda);
        adapterAgenda.notifyDataSetChanged();

        filtrotexto = (TextView) view.findViewById(R.id.filtrotexto);
        relativeFiltro = (RelativeLayout) view.findViewById(R.id.relativeFiltro);
        // Tapping the filter banner removes any date or type filter by reloading the default query
        // and hiding the banner.
        relativeFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDAO = new AgendaDAO(getActivity());
                // The list is emptied and the adapter notified before the refill, so the adapter
                // never binds positions from the old contents against a shorter list.
                listaAgenda.clear();
                adapterAgenda.notifyDataSetChanged();

                ArrayList<Agenda> lAgenda = aDAO.buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'N' AND STATUS not in ( 'D' )");
                // notifyDataSetChanged runs after each add; the end state matches a single call
                // after the loop, with the same final contents.
                for (int i = 0; i < lAgenda.size(); i++) {
                    listaAgenda.add(lAgenda.get(i));
                    adapterAgenda.notifyDataSetChanged();
                }
                // Hides the banner and puts the list's top margin back to 0, since the list is no
                // longer filtered.
                filtroMargin(false, "");
                if (listaAgenda.size() == 0) {
                    conteudoAgenda.setVisibility(View.INVISIBLE);
                    conteudoSemAgenda.setVisibility(View.VISIBLE);
                } else {
                    conteudoAgenda.setVisibility(View.VISIBLE);
                    conteudoSemAgenda.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The list starts unfiltered, so the banner begins hidden and takes up no margin.
        filtroMargin(false, "");

        FabSpeedDial fabSpeedDial = (FabSpeedDial) view.findViewById(R.id.fab_speed_dial);
        // The speed-dial menu has three actions: a blank entry form, the calendar in filter mode,
        // and the type grid in filter mode.
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_novo) {
                    // Clearing agendaEdicao makes the form open empty and in insert mode; without
                    // it, a leftover entry from an edit would be prefilled.
                    agendaEdicao = null;
                    // Storing the form in dialogNovoAgendamento switches the type and calendar
                    // dialogs opened from it over to filling its fields.
                    dialogNovoAgendamento = new DialogNovoAgendamento();
                    dialogNovoAgendamento.setActivity(getActivity());
                    dialogNovoAgendamento.showMessage();
                } else if (menuItem.getItemId()==R.id.action_calendario){
                    DialogCalendario dialogCalendario = new DialogCalendario();
                    dialogCalendario.setActivity(getActivity());
                    dialogCalendario.showMessage();
                } else if (menuItem.getItemId() == R.id.action_tipo_agendamento) {
                    DialogFiltroAgendamento dialogFiltroAgendamento = new DialogFiltroAgendamento();
                    dialogFiltroAgendamento.setActivity(getActivity());
                    dialogFiltroAgendamento.showMessage();
                }
                return false;
            }
        });

        // Picks the list or the placeholder for the first load; the same test follows every later
        // reload.
        if (listaAgenda.size() == 0) {
            conteudoAgenda.setVisibility(View.INVISIBLE);
            conteudoSemAgenda.setVisibility(View.VISIBLE);
        } else {
            conteudoAgenda.setVisibility(View.VISIBLE);
            conteudoSemAgenda.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Reloads the default list from any context. It relies on the static views and adapter that
     * onCreateView stored, including swipe, which is read at the end. When listaAgenda is still
     * null it only loads the rows, because no adapter exists yet to notify.
     */
    public static void carregaAgenda(Context context){
        aDAO = new AgendaDAO(context);
        if (listaAgenda == null) {
            listaAgenda = aDAO.buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'N' AND STATUS not in ( 'D' )");
        } else {
            listaAgenda.clear();
            adapterAgenda.notifyDataSetChanged();

            ArrayList<Agenda> lAgenda = aDAO.buscaWhereLista(" WHERE 0=0 AND ALERTADO = 'N' AND STATUS not in ( 'D' )");
            for (int i = 0; i < lAgenda.size(); i++) {
                listaAgenda.add(lAgenda.get(i));
                adapterAgenda.notifyDataSetChanged();
            }
        }
        // A reload always shows the unfiltered list, so any filter banner is removed.
        filtroMargin(false, "");
        if (listaAgenda.size() == 0) {
            conteudoAgenda.setVisibility(View.INVISIBLE);
            conteudoSemAgenda.setVisibility(View.VISIBLE);
        } else {
            conteudoAgenda.setVisibility(View.VISIBLE);
            conteudoSemAgenda.setVisibility(View.INVISIBLE);
        }

        // Only a pull-to-refresh leaves the spinner running; calls from elsewhere find it already
        // stopped.
        if(swipe.isRefreshing()){
            swipe.setRefreshing(false);
        }
    }

    /**
     * Shows the scheduling types in a two-column grid. A tap either filters the main list or picks
     * the type for the open form, and a long press deletes a type. The button closes the grid and
     * opens TipoAgendamentoActivity to manage types.
     */
    public static class DialogFiltroAgendamento extends DialogFragment {
        private Activity activity = null;
        Button btnnovotipo;
        RecyclerView recyclerView;
        private TipoAgendamentoDAO taDAO;

        /**
         * Must be called before showMessage, which reads the activity's fragment manager;
         * onCreateDialog then replaces it with getActivity().
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);
            // Recriado pelo sistema (ex.: rotação), o fragment não passa por setActivity.
            activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_filtro_agendamento, null);
            // Hides the soft keyboard that the form may have left open underneath this dialog.
            Functions.HideKeyboard(activity, view);
            btnnovotipo = (Button) view.findViewById(R.id.btnnovotipo);
            btnnovotipo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grid is closed before the other screen opens, so returning from it does
                    // not show a stale grid.
                    DialogFiltroAgendamento.this.dismiss();
                    startActivity(new Intent(activity, TipoAgendamentoActivity.class));
                }
            });
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_filtro_agendamento);
            taDAO = new TipoAgendamentoDAO(getActivity());
            // The result is kept in the shared static list so that DialogNovoTipoAgendamento can
            // append a new type to what this grid shows.
            listaNovoTipoAgendamento = taDAO.busca("");

            // Stored statically so that the new-type dialog and the long-press delete can notify
            // this grid after changing its list.
            adapterTipoAgendamento = new DialogFiltroAgendamento.TipoAgendamentoAdapter(getActivity(), listaNovoTipoAgendamento);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(mLayoutManager);
            // With spacing 0 every offset works out to 0, for example 0 - 1 * 0 / 2 = 0 for the
            // second column, so the cards sit edge to edge.
            recyclerView.addItemDecoration(new DialogFiltroAgendamento.GridSpacingItemDecoration(2, dpToPx(0), true));
            recyclerView.setAdapter(adapterTipoAgendamento);
            adapterTipoAgendamento.notifyDataSetChanged();
            builder.setView(view);
            return builder.create();
        }
        /**
         * Uses the platform FragmentManager because these dialogs extend
         * android.app.DialogFragment, while the outer screen is a support Fragment.
         */
        public void showMessage() {
            FragmentManager fm = activity.getFragmentManager();
            DialogFiltroAgendamento.this.show(fm, "");
        }

        // Converte dp em pixels
        private int dpToPx(int dp) {
            Resources r = getActivity().getResources();
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        }

        /**
         * Asks for a name and a colour and inserts the new type. It then refreshes either
         * TipoAgendamentoActivity's list or the type grid behind it, depending on
         * novoTipoAgendamentoExterno.
         */
        public static class DialogNovoTipoAgendamento extends DialogFragment {
            private Activity activity = null;
            private TipoAgendamentoDAO taDAO;
            private EditText nomeTipoAgendamento;
            private Button btncor;
            /**
             * Static switch that sends the post-insert refresh to TipoAgendamentoActivity instead
             * of to this grid's shared list.
             */
            public static Boolean novoTipoAgendamentoExterno = false;
            /**
             * Stays empty until a colour is chosen; the save handler uses its length to tell
             * whether one was picked.
             */
            private String COR_SELECIONADO = "";
            public void setActivity(Activity activity) {
                this.activity = activity;
            }
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                super.onCreateDialog(savedInstanceState);
                activity = getActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final View view = activity.getLayoutInflater().inflate(R.layout.dialog_novo_tipo_agendamento, null);
                taDAO = new TipoAgendamentoDAO(activity);
                final Button btncolor = (Button) view.findViewById(R.id.btncolor);

                btncolor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker's choice is applied as the button's background, so the user
                        // sees the chosen colour before saving.
                        final ColorPicker colorPicker = new ColorPicker(activity);
                        colorPicker.setTitle("Selecione uma cor");
                        colorPicker.getPositiveButton().setText("Selecionar");
                        colorPicker.getNegativeButton().setText("Cancelar");
                        colorPicker.show();
                        colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
                            @Override
                            public void onChooseColor(int position, int color) {
                                btncolor.setBackgroundColor(color);
                                // The colour is kept as "#" plus the ARGB int in hex; for
                                // Color.RED (0xFFFF0000) that gives "#ffff0000", which
                                // Color.parseColor later reads as #AARRGGBB.
                                COR_SELECIONADO = "#" + Integer.toHexString(color);
                            }
                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });

                builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            nomeTipoAgendamento = (EditText) view.findViewById(R.id.tipoAgendamentoText);
                            String nome = nomeTipoAgendamento.getText().toString();
                            // The tests run in order: both fields missing, then the name, then the
                            // colour. Each throws ValidationException, and the catch below turns
                            // its message into a toast. The builder's button closes the dialog
                            // either way, so a rejected type is not kept and the dialog must be
                            // reopened.
                            if (nome.length() == 0 && COR_SELECIONADO.length() == 0) {
                                throw new ValidationException("Tipo Agendamento não criado,\nDefina um nome e uma cor.");
                            } else if (nome.length() == 0) {
                                throw new ValidationException("Tipo Agendamento não criado,\nDefina um nome...");
                            } else if (COR_SELECIONADO.length() == 0) {
                                throw new ValidationException("Tipo Agendamento não criado,\nDefina uma cor...");
                            } else {
                                taDAO.insert(nome, COR_SELECIONADO);
                                if (novoTipoAgendamentoExterno) {
                                    TipoAgendamentoActivity.carregaTipoAgendamento(activity);
                                } else {
                                    // The new row is read back by name so that the entry added to
                                    // the grid carries the code the database assigned. Single
                                    // quotes are doubled for the SQL literal, so a name like Sala
                                    // d'água becomes 'Sala d''água'.
                                    TipoAgendamento tipoAgendamentoNovo = taDAO.buscaWhere(" where NOME = '" + nome.replace("'", "''") + "'");
                                    listaNovoTipoAgendamento.add(tipoAgendamentoNovo);
                                    adapterTipoAgendamento.notifyDataSetChanged();
                                }
                            }
                        } catch (ValidationException va) {
                            Toast.makeText(activity, va.getMessagem(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog comes from getDialog() because this listener belongs to the
                        // builder rather than to the dialog instance.
                        getDialog().dismiss();
                    }
                });
                builder.setView(view);
                return builder.create();
            }
            public void showMessage() {
                FragmentManager fm = activity.getFragmentManager();
                DialogNovoTipoAgendamento.this.show(fm, "");
            }
        }
        /**
         * Spreads the spacing over the columns so that every gap is the same width. With
         * includeEdge, column c gets left = s - c*s/n and right = (c+1)*s/n. For n = 2 and s = 10,
         * column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10, so each edge
         * is 10 and the middle gap is 5 + 5.
         */
        public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
            private int spanCount;
            private int spacing;
            private boolean includeEdge;

            public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
                this.spanCount = spanCount;
                this.spacing = spacing;
                this.includeEdge = includeEdge;
            }
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The column comes from the adapter position modulo the span count; with 2 spans,
                // position 5 falls in column 1.
                int position = parent.getChildAdapterPosition(view); // item position
                int column = position % spanCount; // item column
                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                    // Only the first row gets a top offset, and every item gets a bottom one, so
                    // the rows are s apart and the grid has an edge of s all round.
                    if (position < spanCount) { // top edge
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing; // item bottom
                } else {
                    // Without edges, the outer sides get 0 and the middle gap is still s: for n =
                    // 2 and s = 10, column 0 has right 5 and column 1 has left 5.
                    outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                    // Without edges, a top offset is added only from the second row on, so the
                    // spacing appears between rows and never above the first one.
                    if (position >= spanCount) {
                        outRect.top = spacing; // item top
                    }
                }
            }
        }
        /**
         * An inner non-static class, so its click handlers can call the enclosing dialog's
         * getActivity() and getDialog() to load data and to close the grid.
         */
        public class TipoAgendamentoAdapter extends RecyclerView.Adapter<TipoAgendamentoAdapter.MyViewHolder> {
            private Context mContext;
            private List<TipoAgendamento> listaTipoAgendamento;
            private TipoAgendamentoDAO taDAO;

            public class MyViewHolder extends RecyclerView.ViewHolder {
                CardView cardView;
                TextView titulo;

                public MyViewHolder(View itemView) {
                    super(itemView);
                    cardView = (CardView) itemView.findViewById(R.id.card_view);
                    titulo = (TextView) itemView.findViewById(R.id.titulo);
                }
            }
            public TipoAgendamentoAdapter(Context mContext, List<TipoAgendamento> listaTipoAgendamento) {
                this.mContext = mContext;
                this.listaTipoAgendamento = listaTipoAgendamento;
            }
            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tipo_agendamento_card, parent, false);
                return new MyViewHolder(itemView);
            }
            @Override
            public void onBindViewHolder(final MyViewHolder holder, final int position) {
                final TipoAgendamento tipoAgendamento = listaTipoAgendamento.get(position);
                // Color.parseColor throws IllegalArgumentException if the stored colour is not a
                // valid colour string, which would fail the bind.
                holder.cardView.setCardBackgroundColor(Color.parseColor(tipoAgendamento.getCor()));
                holder.titulo.setText(tipoAgendamento.getNome());

                // The position is kept as a tag because the long-press handler reads it from the
                // view it receives.
                holder.cardView.setTag(position);
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipoAgendamento ta = listaTipoAgendamento.get(position);
                        // Filter mode runs only when no entry form is open and access is not
                        // external; in every other case the tap sets the form's type.
                        if (dialogNovoAgendamento == null && !acesso_externo) {
                            taDAO = new TipoAgendamentoDAO(getActivity());

                            // The type is looked up again by name, and that record's code is used
                            // in the filter query.
                            TipoAgendamento tt = taDAO.buscaWhere(" where NOME = '" + String.valueOf(ta.getNome()).replace("'", "''") + "'");

                            aDAO = new AgendaDAO(getActivity());
                            // As with the other reloads, the shared list is emptied and refilled
                            // in place for the adapter that holds it.
                            listaAgenda.clear();
                            adapterAgenda.notifyDataSetChanged();

                            // Like the date filter, this keeps alerted entries but leaves out 'D' ones.
                            ArrayList<Agenda> lAgenda = aDAO.buscaWhereLista(" WHERE  TIPO_AGENDAMENTO = " + tt.getCodigo() + " AND STATUS not in ('D')");
                            for (int i = 0; i < lAgenda.size(); i++) {
                                listaAgenda.add(lAgenda.get(i));
                                adapterAgenda.notifyDataSetChanged();
                            }
                            // Showing the banner also pushes the list down to make room, and
                            // tapping the banner removes this filter.
                            filtroMargin(true, "Filtrado por Tipo de Agendamento");
                            if (listaAgenda.size() == 0) {
                                conteudoAgenda.setVisibility(View.INVISIBLE);
                                conteudoSemAgenda.setVisibility(View.VISIBLE);
                            } else {
                                conteudoAgenda.setVisibility(View.VISIBLE);
                                conteudoSemAgenda.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // The tag carries the type code, which the form's save handler reads
                            // through getTag() and parses as an Integer; the text and the colour
                            // swatch are only for display.
                            btnTipoAgendamento.setText(ta.getNome());
                            btnTipoAgendamento.setTag(ta.getCodigo());

                            corTipoAgendamentoSelecionado.setBackgroundColor(Color.parseColor(ta.getCor()));
                            // Shows the checklist items of the chosen type under the form,
                            // replacing those of any type picked before.
                            loadChecklist(activity, ta);

                        }
                        // The keyboard is hidden and the grid closed in both modes, so one tap
                        // both applies the choice and returns to the screen underneath.
                        Functions.HideKeyboard(activity, v);
                        getDialog().dismiss();
                    }
                });
                holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Apagar este Tipo de Agendamento?");
                        // The position is read from the tag set in onBindViewHolder, since the
                        // listener gets only the view.
                        final Integer iPosition = (Integer) v.getTag();
                        builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                TipoAgendamento tip = listaTipoAgendamento.get(iPosition);


                                aDAO = new AgendaDAO(mContext);
                                // Counts the entries that use this type and are not marked 'D';
                                // the type can be deleted only when that count is 0.
                                int qtdTipoAgendamentoVinculadoAgenda = aDAO.buscaWhereLista(" where TIPO_AGENDAMENTO = " + tip.getCodigo() + " AND STATUS NOT IN ('D')").size();
                                // Codes 1 to 4 are the fixed types and are always refused, even
                                // when entries use them, because that test comes before the
                                // linked-entry message. So code 3 gets "Fixo", code 7 with 2
                                // entries gets the linked message, and code 7 with none is
                                // deleted.
                                if (qtdTipoAgendamentoVinculadoAgenda == 0 && tip.getCodigo() > 4) {
                                    taDAO = new TipoAgendamentoDAO(mContext);
                                    taDAO.atualizarDelete(tip);
                                    // listaTipoAgendamento is the same list as the static
                                    // listaNovoTipoAgendamento passed in onCreateDialog, so
                                    // removing it here and notifying the static adapter updates
                                    // this grid.
                                    listaTipoAgendamento.remove(tip);
                                    adapterTipoAgendamento.notifyDataSetChanged();
                                } else if (tip.getCodigo() <= 4) {
                                    Toast.makeText(mContext, "Este Tipo Agendamento é Fixo.", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, "Este Tipo Agendamento está vinculado a uma agendamento, para excluí-lo é preciso apagar o agendamento.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // The long press is consumed, so the card's click does not also run.
                        return true;
                    }
                });

            }
            @Override
            public int getItemCount() {
                return listaTipoAgendamento.size();
            }
        }
    }

    /**
     * Reads a day, hour and minute offset, keeps it in the static tempoAlerta and writes a
     * readable label such as "2 horas antes" on the open form's alert button.
     */
    public static class DialogAlerta extends DialogFragment {

        private Activity activity = null;
        public void setActivity(Activity activity) {
            this.activity = activity;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);
            activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View view = activity.getLayoutInflater().inflate(R.layout.dialog_alerta, null);
            builder.setTitle("Alerta");
            builder.setPositiveButton("Criar Alerta", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText alertaDias = (EditText) view.findViewById(R.id.alertDias); //retorna dias
                    EditText alertaHoras = (EditText) view.findViewById(R.id.alertaHoras);//retorna horas
                    EditText alertaMinutos = (EditText) view.findViewById(R.id.alertaMinutos);//retorna minutos
                    // The raw texts are passed as typed; TempoAlerta's getters return the numbers
                    // that the label and geraDataAlerta use.
                    tempoAlerta = new TempoAlerta(alertaDias.getText().toString(), alertaHoras.getText().toString(), alertaMinutos.getText().toString());
                    String sTempoAlerta = "";
                    // Only parts above zero go into the label, using the text as typed. Days "1",
                    // hours "0" and minutes "30" give "1 dia 30 minutos ", to which "antes" is
                    // added below.
                    if (tempoAlerta.getDia() > 0) {
                        sTempoAlerta += alertaDias.getText().toString() + (tempoAlerta.getDia() == 1 ? " dia " : " dias ");
                    }
                    if (tempoAlerta.getHora() > 0) {
                        sTempoAlerta += alertaHoras.getText().toString() + (tempoAlerta.getHora() == 1 ? " hora " : " horas ");
                    }
                    if (tempoAlerta.getMinutos() > 0) {
                        sTempoAlerta += alertaMinutos.getText().toString() + (tempoAlerta.getMinutos() == 1 ? " minuto " : " minutos ");
                    }
                    if (sTempoAlerta.length() == 0) {
                        // If every part is zero or empty, the alert is the "15 minutos" the label
                        // shows.
                        sTempoAlerta = "15 minutos ";
                        tempoAlerta = new TempoAlerta("", "", "15");
                    }
                    // Writes to the static alert button of the form that opened this dialog; the
                    // form saves this text as the entry's alert label.
                    btnAlerta.setText(sTempoAlerta + "antes");
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            });

            builder.setView(view);
            return builder.create();
        }
        public void showMessage() {
            FragmentManager fm = activity.getFragmentManager();
            DialogAlerta.this.show(fm, "");
        }

    }
    //Classe que exibe o calendário para escolha da Data
    public static class DialogCalendario extends DialogFragment {


        /**
         * Set through setActivity before showMessage, then replaced by getActivity() when the
         * dialog is built, as in the other dialogs.
         */
        private Activity activity = null;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);
            activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_calendario, null);
            // The header view is stored statically so that the date listener set up below can
            // update it.
            datadata = (TextView) view.findViewById(R.id.datadata);
            Calendar c = Calendar.getInstance();
            // The header reads "day de MONTH, year"; day 5 of month 3 shows as "5 de MAR" followed
            // by a comma and the year, with formataData giving the month's abbreviation.
            String mesSelecionado = c.get(Calendar.DAY_OF_MONTH) + " de " + formataData(String.valueOf(c.get(Calendar.MONTH) + 1)) + ", " + c.get(Calendar.YEAR);
            datadata.setText(mesSelecionado);
            // Today is pre-selected, so it is also the chosen day until another one is tapped.
            dataSelecionada = Functions.dataBrasil(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
            // The SQL date starts as the same value as the display date, and the Ok handler
            // converts it once more before querying.
            dataPadraoSqlite = dataSelecionada;

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same mode test as the type grid: the calendar filters the main list only
                    // when no form is open and access is not external.
                    if (dialogNovoAgendamento == null && !acesso_externo) {
                        aDAO = new AgendaDAO(getActivity());
                        listaAgenda.clear();
                        adapterAgenda.notifyDataSetChanged();
                        // dataPadraoSqlite starts on today and follows onDateSelected. The value is
                        // converted with dataBrasil before it is used in the DATA query.
                        dataPadraoSqlite = Functions.dataBrasil(dataPadraoSqlite);
                        // Matches the DATA column exactly and, unlike the default list, keeps
                        // entries that have already alerted; only status 'D' is left out.
                        ArrayList<Agenda> lAgenda = aDAO.buscaWhereLista(" WHERE DATA = '" + dataPadraoSqlite + "' AND STATUS not in ('D')");
                        for (int i = 0; i < lAgenda.size(); i++) {
                            listaAgenda.add(lAgenda.get(i));
                            adapterAgenda.notifyDataSetChanged();
                        }
                        // The banner shows only when the list was filtered.
                        filtroMargin(true, "Filtro por Data: " + dataSelecionada);
                    } else {
                        // In form mode the picked day becomes the form's date text, which
                        // geraDataAlerta later splits on "/" when saving.
                        novaData.setText(Functions.dataBrasil(dataSelecionada));
                    }
                    // The list-or-placeholder switch runs in both modes; in form mode it only
                    // reflects the list as it already is.
                    if (listaAgenda.size() == 0) {
                        conteudoAgenda.setVisibility(View.INVISIBLE);
                        conteudoSemAgenda.setVisibility(View.VISIBLE);
                    } else {
                        conteudoAgenda.setVisibility(View.VISIBLE);
                        conteudoSemAgenda.setVisibility(View.INVISIBLE);
                    }
                    getDialog().dismiss();
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            });
            MaterialCalendarView materialCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
            // Weeks start on Sunday, and the calendar moves between Jan 2016 and Dec of ten years
            // from now. The library's months start at 0.
            materialCalendarView.state().edit()
                    .setFirstDayOfWeek(Calendar.SUNDAY)
                    .setMinimumDate(CalendarDay.from(2016, 0, 1))
                    .setMaximumDate(CalendarDay.from(c.get(Calendar.YEAR) + 10, 11, 31))
                    .setCalendarDisplayMode(CalendarMode.MONTHS)
                    .commit();
            // The selection uses the app's lighter primary colour rather than the library default.
            materialCalendarView.setSelectionColor(getResources().getColor(R.color.colorPrimaryLeve));
            materialCalendarView.setContentDescriptionCalendar("Calendário");

            // Portuguese weekday labels in Sunday-first order, to match
            // setFirstDayOfWeek(Calendar.SUNDAY) above.
            CharSequence[] weeks = {"Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "Sab"};
            materialCalendarView.setWeekDayLabels(weeks);
            CharSequence[] months = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
            materialCalendarView.setTitleMonths(months);
            // A new CalendarDay is today, so the highlighted day matches the dataSelecionada set
            // above.
            CalendarDay calendarDay = new CalendarDay();
            materialCalendarView.setDateSelected(calendarDay.getDate(), true);

            aDAO = new AgendaDAO(getActivity());
            // Each date that has an entry gets a dot. The HashSet keeps one CalendarDay per day,
            // so a day with several entries is decorated once.
            ArrayList<Date> listaDatasAgenda = aDAO.buscaDatasCalendario();
            Collection<CalendarDay> listaCalendarDay = new HashSet<>();
            for (int ii = 0; ii < listaDatasAgenda.size(); ii++) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(listaDatasAgenda.get(ii));
                // A CalendarDay holds only year, month and day, so entries at different times on
                // the same day produce equal elements.
                CalendarDay cDAY = new CalendarDay(cal);
                listaCalendarDay.add(cDAY);
            }
            // EventDecorator adds a red dot under each day in the set.
            final EventDecorator eventDecorator = new EventDecorator(Color.RED, listaCalendarDay);
            materialCalendarView.addDecorator(eventDecorator);
            materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                    String dia, mes;

                    // Day and month are padded to two digits; the day 7 of the zero-based month 2
                    // gives "07" and "03", so dataSelecionada is "07/03/" plus the year and
                    // dataPadraoSqlite is the year plus "-03-07". '0' + String concatenates
                    // because the right operand is a String.
                    if (date.getDay() < 10) {
                        dia = '0' + String.valueOf(date.getDay());
                    } else {
                        dia = String.valueOf(date.getDay());
                    }
                    if ((date.getMonth() + 1) < 10) {
                        mes = '0' + String.valueOf(date.getMonth() + 1);
                    } else {
                        mes = String.valueOf(date.getMonth() + 1);
                    }
                    dataSelecionada = dia + "/" + mes + "/" + date.getYear();
                    dataPadraoSqlite = date.getYear() + "-" + mes + "-" + dia;
                    String mesSelecionado = dia + " de " + formataData(mes) + ", " + date.getYear();
                    datadata.setText(mesSelecionado);

                }
            });

            builder.setView(view);
            return builder.create();
        }
        public void showMessage() {
            FragmentManager fm = activity.getFragmentManager();
            DialogCalendario.this.show(fm, "");
        }
    }

    //Classe que exibe TimePicker Hora
    public static class DialogHora extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * The picker opens on the current time and uses a 24-hour clock when the device is set to
         * one.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            return new TimePickerDialog(getActivity(), this,
                    hour, minute, DateFormat.is24HourFormat(getActivity()));
        }
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Both parts are padded to two digits, so 9 h 5 min becomes "09:05", while the form's
            // first value pads only the minutes, giving "9:05".
            String hora = String.valueOf(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + String.valueOf(minute < 10 ? "0" + minute : minute);
            // Writes to the static hour button of the form that opened the picker; that text is
            // saved as the entry's time and parsed by geraDataAlerta.
            novaHora.setText(hora);
        }
    }

    //Classe que exibe Dialog Novo de Agendamento
    public static class DialogNovoAgendamento extends DialogFragment {
        /**
         * Supplied through setActivity before showMessage and replaced by getActivity() in
         * onCreateDialog.
         */
        private Activity activity = null;
        public AlertDialog alertDialog;
        private Button btnCancelar, btnSalvar,btnAnexo;
        /**
         * The publication to attach, set with setPublicacoes before showMessage. When present it
         * is stored on save and its id is written into the new entry.
         */
        private Publicacoes publicacoes = null;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public void setPublicacoes(Publicacoes publicacoes) {
            this.publicacoes = publicacoes;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);
            activity = getActivity();
            // A recreated fragment restores the attachment from the bundle that
            // onSaveInstanceState filled.
            if (savedInstanceState != null) {
                publicacoes = (Publicacoes) savedInstanceState.getSerializable("PUBLICACAO");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View view = activity.getLayoutInflater().inflate(R.layout.dialog_novo_agendamento, null);
            btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
            btnSalvar = (Button) view.findViewById(R.id.btnSalvar);

            btnAnexo = (Button) view.findViewById(R.id.btnAnexo);
            // INVISIBLE rather than GONE keeps the attachment button's space, so the layout does
            // not shift between the two cases.
            if(publicacoes!=null){
                btnAnexo.setVisibility(View.VISIBLE);
            }else {
                btnAnexo.setVisibility(View.INVISIBLE);
            }

            // The alert offset starts at zero for each new form, so geraDataAlerta uses the
            // entry's own time unless the user picks an offset; an edit keeps the entry's own.
            tempoAlerta = new TempoAlerta("", "", "");

            novaData = (Button) view.findViewById(R.id.novaData);
            novaHora = (Button) view.findViewById(R.id.novaHora);
            btnAlerta = (Button) view.findViewById(R.id.btnAlerta);

            btnTipoAgendamento = (Button) view.findViewById(R.id.btnTipoAgendamento);
            corTipoAgendamentoSelecionado = (RelativeLayout) view.findViewById(R.id.corTipoAgendamentoSelecionado);

            llChecklist = (LinearLayout) view.findViewById(R.id.llChecklist);
            novoTitulo = (EditText) view.findViewById(R.id.novoTituloText);
            novoComentario = (EditText) view.findViewById(R.id.novoComentarioText);

            txtEditando = (TextView) view.findViewById(R.id.txtEditando);
            txtEditando.setVisibility(View.INVISIBLE);

            Calendar c = Calendar.getInstance();
            // The first date text is built unpadded as day/month/year and passed through
            // Functions.dataBrasil before it is shown.
            String iData = c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
            // Only the minutes are padded, so 9:05 is written "9:05"; DialogHora pads both parts
            // when the user picks a time.
            String iHora = String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE));
            novaData.setText(Functions.dataBrasil(iData));
            novaHora.setText(iHora);
            novaData.setOnClickListener(novaDataClick);
            novaHora.setOnClickListener(novaHoraClick);
            btnAlerta.setOnClickListener(btnAlertaClick);
            btnTipoAgendamento.setOnClickListener(btnTipoAgendamentoClick);
            // In edit mode the fields are filled from agendaEdicao, and txtEditando is shown,
            // which is what the save handler later checks to choose update over insert.
            if(agendaEdicao!=null){
                txtEditando.setVisibility(View.VISIBLE);
                novaData.setText(agendaEdicao.getData());
                novaHora.setText(agendaEdicao.getHora());
                novoTitulo.setText(agendaEdicao.getTitulo());
                novoComentario.setText(agendaEdicao.getComentario());
                taDAO = new TipoAgendamentoDAO(activity);
                TipoAgendamento tpa = taDAO.buscaWhere(" WHERE CODIGO = " + agendaEdicao.getTipoAgendamento());
                btnTipoAgendamento.setText(tpa.getNome());
                corTipoAgendamentoSelecionado.setBackgroundColor(Color.parseColor(tpa.getCor()));
                // The type code goes into the tag, so saving an edit without choosing a type again
                // still passes the type check.
                btnTipoAgendamento.setTag(agendaEdicao.getTipoAgendamento());
                loadChecklist(activity, tpa);
                btnAlerta.setText(agendaEdicao.getAlerta());
                // Rebuilds the offset from the stored times. With null, geraDataAlerta returns the
                // entry's own moment; an entry at 14:00 with its alert stored at 13:30 differs by
                // 1,800,000 ms, which is 30 minutes, so saving unchanged keeps the alert 30
                // minutes before.
                long minutosAntes = (geraDataAlerta(null, agendaEdicao.getData(), agendaEdicao.getHora()).getTime() - agendaEdicao.getData_alerta().getTime()) / 60000;
                tempoAlerta = new TempoAlerta("", "", String.valueOf(minutosAntes));
            }
            btnSalvar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static widget fields are pointed back at this dialog's own views before
                    // they are read, so the save uses this form's values.
                    btnAlerta = (Button) view.findViewById(R.id.btnAlerta);
                    btnTipoAgendamento = (Button) view.findViewById(R.id.btnTipoAgendamento);
                    corTipoAgendamentoSelecionado = (RelativeLayout) view.findViewById(R.id.corTipoAgendamentoSelecionado);
                    novaData = (Button) view.findViewById(R.id.novaData);
                    novaHora = (Button) view.findViewById(R.id.novaHora);
                    // The checks run in order: title, comment, then type. Because the buttons come
                    // from the layout and not from the builder, the form stays open after a failed
                    // check so the user can fix it.
                    if (novoTitulo.getText().toString().length() == 0) {
                        novoTitulo.requestFocus();
                        novoTitulo.setError("Informe o Titulo para Salvar");
                    } else if (novoComentario.getText().toString().length() == 0) {
                        novoComentario.requestFocus();
                        novoComentario.setError("Informe o Comentário para Salvar");
                    } else if (btnTipoAgendamento.getTag() == null || btnTipoAgendamento.getTag().equals("")) {
                        Toast.makeText(activity, "Escolha um Tipo de Agendamento", Toast.LENGTH_SHORT).show();
                        btnTipoAgendamento.callOnClick();

                    } else {

                        // The publication is stored before the entry, so the entry's attachment id
                        // refers to a row that already exists.
                        if(publicacoes!=null){
                            pDAO = new PublicacaoDAO(getActivity());
                            pDAO.insert(publicacoes);
                        }
                        aDAO = new AgendaDAO(getActivity());

                        if(txtEditando.getVisibility() == View.VISIBLE){
                            // An update keeps the entry's code and attachment id and recomputes
                            // the alert time from the current date, hour and tempoAlerta. It
                            // passes "N" for both flags, so an edited entry counts as not yet
                            // alerted again and shows up in the default list.
                            Agenda agenda = new Agenda(String.valueOf(agendaEdicao.getCodigo()),  novaData.getText().toString(), novoTitulo.getText().toString(), novoComentario.getText().toString(), Integer.valueOf(btnTipoAgendamento.getTag().toString()), novaHora.getText().toString(), btnAlerta.getText().toString(), geraDataAlerta(tempoAlerta, novaData.getText().toString(), novaHora.getText().toString()),agendaEdicao.getId_publicacao_anexo(),"N","N");
                            aDAO.atualizar(agenda);
                            // Clearing agendaEdicao leaves the next form opened from the menu in
                            // insert mode.
                            agendaEdicao = null;
                        }else {
                            // A new entry is created with code "0" and takes the publication's id
                            // as its attachment, or "" when there is none; the same "N" flags put
                            // it in the default list.
                            Agenda agenda = new Agenda("0",  novaData.getText().toString(), novoTitulo.getText().toString(), novoComentario.getText().toString(), Integer.valueOf(btnTipoAgendamento.getTag().toString()), novaHora.getText().toString(), btnAlerta.getText().toString(), geraDataAlerta(tempoAlerta, novaData.getText().toString(), novaHora.getText().toString()),publicacoes==null?"":String.valueOf(publicacoes.getId()),"N","N");
                            aDAO.insert(agenda);
                            // Kept so that onStop can send the new entry to CalendarEvento after
                            // the form closes; edits do not set it.
                            AgendaRetorno = agenda;
                        }
                        listaAgenda.clear();
                        adapterAgenda.notifyDataSetChanged();

                        // After a save the list goes back to the default query, whatever filter
                        // was showing before.
                        ArrayList<Agenda> lAgenda = aDAO.buscaWhereLista(" where 0=0 AND ALERTADO = 'N' AND STATUS not in ('D')");
                        for (int i = 0; i < lAgenda.size(); i++) {
                            listaAgenda.add(lAgenda.get(i));
                            adapterAgenda.notifyDataSetChanged();
                        }

                        filtroMargin(false, "");
                        getDialog().dismiss();
                        // Clearing these lets the type and calendar dialogs go back to filtering
                        // the main list.
                        dialogNovoAgendamento = null;
                        acesso_externo = false;
                        if (listaAgenda.size() == 0) {
                            conteudoAgenda.setVisibility(View.INVISIBLE);
                            conteudoSemAgenda.setVisibility(View.VISIBLE);
                        } else {
                            conteudoAgenda.setVisibility(View.VISIBLE);
                            conteudoSemAgenda.setVisibility(View.INVISIBLE);
                        }
                        if(publicacoes!=null){
                            Toast.makeText(activity, "Agendamento da Publicação "+String.valueOf(publicacoes.getId())+"\ncriado com Sucesso!", Toast.LENGTH_LONG).show();

                        }
                    }
                }
            });
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel resets the same shared state as a successful save, including
                    // agendaEdicao, so a cancelled edit does not carry into the next new entry.
                    getDialog().dismiss();
                    dialogNovoAgendamento = null;
                    acesso_externo = false;
                    agendaEdicao = null;
                }
            });

            // The dialog can be closed only with its own buttons, so an outside tap or back press
            // cannot lose what was typed. The fragment's flag is the one DialogFragment applies.
            setCancelable(false);
            builder.setCancelable(false);
            builder.setView(view);
            alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);
            return alertDialog;
        }


        private PublicacaoDAO pDAO;


        /**
         * Opens the type grid from the form; since dialogNovoAgendamento or acesso_externo is set
         * while the form is open, a tap in the grid fills the form's type instead of filtering.
         */
        private View.OnClickListener btnTipoAgendamentoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFiltroAgendamento dialogFiltroAgendamento = new DialogFiltroAgendamento();
                dialogFiltroAgendamento.setActivity(getActivity());
                dialogFiltroAgendamento.showMessage();
            }
        };
        /**
         * Opens DialogAlerta, which replaces tempoAlerta and the alert button's label.
         */
        private View.OnClickListener btnAlertaClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAlerta dialogAlerta = new DialogAlerta();
                dialogAlerta.setActivity(getActivity());
                dialogAlerta.showMessage();
            }
        };
        /**
         * Opens the calendar from the form; its Ok button writes the picked day into novaData
         * instead of filtering the list.
         */
        private View.OnClickListener novaDataClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.HideKeyboard(activity, v);
                DialogCalendario dialogCalendario = new DialogCalendario();
                dialogCalendario.setActivity(getActivity());
                dialogCalendario.showMessage();
            }
        };
        private View.OnClickListener novaHoraClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogHora writes the chosen time into the static novaHora of this form.
                DialogFragment newFragment = new DialogHora();
                newFragment.show(getActivity().getFragmentManager(), "timePicker");
            }
        };


        /**
         * Sends the new entry to CalendarEvento when the AGENDA_GOOGLE parameter is "S".
         * AgendaRetorno is then cleared, so a later stop of the dialog does not send the same
         * entry again.
         */
        @Override
        public void onStop() {
            super.onStop();
            ParametrosDAO pDAO = new ParametrosDAO(activity);
            if(AgendaRetorno!=null && pDAO.busca("AGENDA_GOOGLE").equals("S")){
                calendarEvento = new CalendarEvento(getActivity(),AgendaRetorno);
                calendarEvento.execute();
            }
            AgendaRetorno = null;
        }

        /**
         * Builds the entry's moment from a day/month/year text and an hour text, then moves it
         * back by the offset. 14:00 with 1 hour and 30 minutes gives 12:30 the same day, and an
         * offset of 1 day gives 14:00 the day before. A null offset returns the entry's own
         * moment. The date text must split into three "/" parts, or the index read fails.
         */
        private Date geraDataAlerta(TempoAlerta ta, String dataAgenda, String horaAgenda) {
            String[] sDataAgenda = dataAgenda.split("/");
            // The parts are reordered into year-month-day before the time is added, which is the
            // text that convertStringToDate is given.
            Date dataTempoAgendamento = Functions.convertStringToDate(sDataAgenda[2] + "-" + sDataAgenda[1] + "-" + sDataAgenda[0] + " " + horaAgenda);
            Calendar c = Calendar.getInstance();
            c.setTime(dataTempoAgendamento);
            // Only parts above zero are subtracted, so zero or empty parts leave the time as it
            // is.
            if (ta != null) {
                if (ta.getDia() > 0) {
                    c.add(Calendar.DAY_OF_MONTH, -ta.getDia());
                }
                if (ta.getHora() > 0) {
                    c.add(Calendar.HOUR, -ta.getHora());
                }

                if (ta.getMinutos() > 0) {
                    c.add(Calendar.MINUTE, -ta.getMinutos());
                }
            }
            return c.getTime();

        }
        /**
         * setActivity must be called first, because the activity's fragment manager is read here.
         */
        public void showMessage() {
            FragmentManager fm = activity.getFragmentManager();
            DialogNovoAgendamento.this.show(fm, "");
        }

        // The attached publication comes back with a fragment the system recreates.
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable("PUBLICACAO", publicacoes);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }


        // Classe que carrega RecyclerView AgendaAdapter
        public static class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.MyViewHolder> {

            private Context mContext;
            private List<Agenda> listaAgenda;
            private TipoAgendamentoDAO taDAO;
            private PublicacaoDAO pDAO;
            private ArrayList<TipoAgendamento> listaTipoAgendamento;

            public class MyViewHolder extends RecyclerView.ViewHolder {
                TextView dia, mes, ano, titulo, comentario, tipo, horas, horaAlerta;
                Button anexoe;
                RelativeLayout relativeTipo, linearApagarAgenda;
                CardView cardView;
                ImageView editIcon;

                public MyViewHolder(View itemView) {
                    super(itemView);
                    dia = (TextView) itemView.findViewById(R.id.dia);
                    mes = (TextView) itemView.findViewById(R.id.mes);
                    ano = (TextView) itemView.findViewById(R.id.ano);
                    titulo = (TextView) itemView.findViewById(R.id.titulo);
                    comentario = (TextView) itemView.findViewById(R.id.comentario);
                    tipo = (TextView) itemView.findViewById(R.id.tipo);
                    horas = (TextView) itemView.findViewById(R.id.horas);
                    horaAlerta = (TextView) itemView.findViewById(R.id.horaAlerta);
                    anexoe = (Button) itemView.findViewById(R.id.anexoe);
                    editIcon = (ImageView) itemView.findViewById(R.id.editIcon);
                    relativeTipo = (RelativeLayout) itemView.findViewById(R.id.relativeTipo);
                    linearApagarAgenda = (RelativeLayout) itemView.findViewById(R.id.linearApagarAgenda);
                    cardView = (CardView) itemView.findViewById(R.id.card_view);

                }
            }
            /**
             * One TipoAgendamentoDAO is made per adapter and reused for the type lookup on each
             * bind.
             */
            public AgendaAdapter(Context mContext, List<Agenda> listaAgenda) {
                this.mContext = mContext;
                this.listaAgenda = listaAgenda;
                taDAO = new TipoAgendamentoDAO(mContext);
            }
            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_card, parent, false);
                return new MyViewHolder(itemView);
            }
            @Override
            public void onBindViewHolder(MyViewHolder holder, final int position) {
                final Agenda agenda = listaAgenda.get(position);
                holder.comentario.setText(agenda.getComentario());
                holder.dia.setText(agenda.getDia());
                // formataData turns the month number into its three-letter Portuguese
                // abbreviation; a value outside 1 to 12 gives an empty string.
                holder.mes.setText(formataData(agenda.getMes()));
                holder.ano.setText(agenda.getAno());
                holder.titulo.setText(agenda.getTitulo());
                holder.horas.setText(agenda.getHora());
                // Looks up the entry's type by code and uses the first result for the name and
                // colour, so each entry's type must return at least one row.
                listaTipoAgendamento = taDAO.busca(String.valueOf(agenda.getTipoAgendamento()));
                // The alert time is formatted as HH:mm from the stored alert date, padding each
                // part, so 8 h 5 min shows as "08:05".
                String sHoras = String.valueOf(agenda.getData_alerta().getHours() < 10 ? "0" + agenda.getData_alerta().getHours() : agenda.getData_alerta().getHours()) + ":" + String.valueOf(agenda.getData_alerta().getMinutes() < 10 ? "0" + agenda.getData_alerta().getMinutes() : agenda.getData_alerta().getMinutes());
                holder.horaAlerta.setText(sHoras);
                holder.tipo.setText(listaTipoAgendamento.get(0).getNome());
                holder.relativeTipo.setBackgroundColor(Color.parseColor(listaTipoAgendamento.get(0).getCor()));

                // The tag carries the list position; DialogEditarApagar receives this view, and
                // apagarAgenda and editarAgenda read the position back from it.
                holder.linearApagarAgenda.setTag(position);
                holder.linearApagarAgenda.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogEditarApagar d = new DialogEditarApagar();
                        d.setActivity((Activity) mContext);
                        d.setvExterno(v);
                        d.showMessage();


                    }
                });
                holder.cardView.setTag(position);
                // A long press on the card opens the same edit/delete choice and returns true, so
                // no click fires after it.
                holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogEditarApagar d = new DialogEditarApagar();
                        d.setActivity((Activity) mContext);
                        d.setvExterno(v);
                        d.showMessage();
                        return true;
                    }
                });
                // A non-empty attachment id marks an entry linked to a publication; clicking such
                // a card opens that publication.
                if (agenda.getId_publicacao_anexo().length() > 0) {
                    holder.anexoe.setVisibility(View.VISIBLE);
                    holder.cardView.setTag(position);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read from the tag at click time and looked up in the
                            // list as it is at that moment.
                            int pos = (Integer) v.getTag();
                            Agenda _agenda = listaAgenda.get(pos);
                            pDAO = new PublicacaoDAO(mContext);
                            Publicacoes pub = pDAO.buscaCodigo(_agenda.getId_publicacao_anexo());
                            Intent intent = new Intent(mContext, PublicacaoCompletaOffActivity.class);
                            // The intent carries both the publication loaded by id and the id
                            // itself under PUB_OFF.
                            intent.putExtra("PUBLICACAO", pub);
                            intent.putExtra(PublicacaoCompletaOffActivity.PUB_OFF,_agenda.getId_publicacao_anexo());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    holder.anexoe.setVisibility(View.INVISIBLE);
                    // Holders are recycled, so the click listener is cleared for entries without
                    // an attachment; otherwise a holder reused from an attached entry would still
                    // open that entry's publication.
                    holder.cardView.setOnClickListener(null);
                }
            }
            @Override
            public int getItemCount() {
                return listaAgenda.size();
            }
        }

        // Apaga o agendamento selecionado
        public static void apagarAgenda(final Context context, View v) {
            // Asks for confirmation. On "Apagar" it deletes the attached publication, passes the
            // entry to atualizaSincronizadoDelete and removes it from the visible list.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Apagar este Agendamento ?");
            builder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The position comes from the tag that onBindViewHolder set and is looked up
                    // when the user confirms.
                    int posit = (int) v.getTag();
                    Agenda agenda = listaAgenda.get(posit);
                    PublicacaoDAO pDAO = new PublicacaoDAO(context);
                    // The delete is called with the entry's attachment id even when that id is
                    // empty.
                    pDAO.delete(agenda.getId_publicacao_anexo());
                    // Uses the static aDAO, so onCreateView or an earlier reload must have set it.
                    aDAO.atualizaSincronizadoDelete(agenda);

                    // The entry is removed by object rather than by index, and the placeholder
                    // check below shows the empty screen after the last one is removed.
                    listaAgenda.remove(agenda);
                    adapterAgenda.notifyDataSetChanged();
                    if (listaAgenda.size() == 0) {
                        conteudoAgenda.setVisibility(View.INVISIBLE);
                        conteudoSemAgenda.setVisibility(View.VISIBLE);
                    } else {
                        conteudoAgenda.setVisibility(View.VISIBLE);
                        conteudoSemAgenda.setVisibility(View.INVISIBLE);
                    }
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }

        /**
         * Puts the entry at the view's tagged position into agendaEdicao and opens the form, whose
         * onCreateDialog fills itself from that entry and turns on edit mode.
         */
        public static void editarAgenda(final Context context, View v){


            int posit = (int) v.getTag();

            agendaEdicao = listaAgenda.get(posit);
            // Storing the form in dialogNovoAgendamento makes the type and calendar dialogs opened
            // from it fill its fields instead of filtering.
            dialogNovoAgendamento = new DialogNovoAgendamento();
            dialogNovoAgendamento.setActivity((Activity) context);
            dialogNovoAgendamento.showMessage();

        }

    }

    // Responsavel por exibir as datas marcadas no DialogCalendario
    public static class EventDecorator implements DayViewDecorator {
        private final int color;
        private final HashSet<CalendarDay> dates;

        public EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // The days are copied into a HashSet of its own, so each shouldDecorate call is a hash
            // lookup and later changes to the caller's collection have no effect.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // CalendarDay compares by year, month and day, so any day in the set gets the dot.
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // A DotSpan of radius 5 in the given colour, red here, is drawn under the day number.
            view.addSpan(new DotSpan(5, color));
        }
    }

    // Elevar o tamanho da folha da agenda caso exista algum filtrada
    private static void filtroMargin(Boolean exibe, String texto) {
        // Showing the banner sets its text and pushes the list down by 65 px so the banner does
        // not cover the first card; hiding it puts the top margin back to 0. The margin is in raw
        // pixels, not dp.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerViewAgenda.getLayoutParams();
        if (!exibe) {
            relativeFiltro.setVisibility(View.INVISIBLE);
            marginLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            relativeFiltro.setVisibility(View.VISIBLE);
            filtrotexto.setText(texto);
            marginLayoutParams.setMargins(0, 65, 0, 0);
        }
        // The changed params are set again so that the RecyclerView lays itself out with the new
        // margin.
        recyclerViewAgenda.setLayoutParams(marginLayoutParams);
    }

    // Retorna Mês formatado na forma ABREVIADA ex JAN, FEV,
    private static String formataData(String mes) {
        // Values outside 1 to 12 fall through the switch and give "". Integer.valueOf accepts "03"
        // as 3, so padded months work too, but text that is not a number throws
        // NumberFormatException.
        String novoMes = "";
        switch (Integer.valueOf(mes)) {
            case 1:
                novoMes = "JAN";
                break;
            case 2:
                novoMes = "FEV";
                break;
            case 3:
                novoMes = "MAR";
                break;
            case 4:
                novoMes = "ABR";
                break;
            case 5:
                novoMes = "MAI";
                break;
            case 6:
                novoMes = "JUN";
                break;
            case 7:
                novoMes = "JUL";
                break;
            case 8:
                novoMes = "AGO";
                break;
            case 9:
                novoMes = "SET";
                break;
            case 10:
                novoMes = "OUT";
                break;
            case 11:
                novoMes = "NOV";
                break;
            case 12:
                novoMes = "DEZ";
                break;
        }
        return novoMes;
    }

    // Converte dp em pixels
    private int dpToPx(int dp) {
        // Uses the fragment's resources, so it works only while the fragment is attached; 4 dp at
        // a density of 3.0 gives 12 px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    /**
     * Replaces the rows under the open form with one row per checklist item of the given type,
     * each an icon and a small text. It writes into the static llChecklist, so a form must have
     * been created first.
     */
    public static void loadChecklist(Activity activity, TipoAgendamento ta) {
        // Clearing first keeps a second type choice from adding its items below those of the
        // first.
        llChecklist.removeAllViews();
        ChecklistDAO ckDAO = new ChecklistDAO(activity);
        ArrayList<CheckList> checkLists = ckDAO.busca(String.valueOf(ta.getCodigo()));
        for (int i = 0; i < checkLists.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            ImageView imageView = new ImageView(activity);
            // The icon is a fixed 27 by 27 px with a 7 px gap before the text; these sizes are raw
            // pixels, not dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(27, 27);
            layoutParams.setMargins(0, 0, 7, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_checklist));
            linearLayout.addView(imageView);

            TextView textview = new TextView(activity);
            textview.setText(checkLists.get(i).getDescricao());
            // setTextSize with one argument uses sp, so the text follows the user's font scale.
            textview.setTextSize(10);
            textview.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            linearLayout.addView(textview);
            llChecklist.addView(linearLayout);
        }
    }

    // Espaçamento entre os itens do grid da agenda
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Same spacing arithmetic as the type grid's decoration; the main list uses it with a
         * single span.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                // With spanCount 1 the column is always 0, so left = s - 0 and right = 1 * s / 1 =
                // s, which puts an equal margin on both sides of every card.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
