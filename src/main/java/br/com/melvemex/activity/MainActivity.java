/*
 * Hosts the app's main screen: a drawer switches among videos, audios, churches and events lists
 * and two static contact and about panels, plus a toggle for a background radio service. Each list
 * loader hides every content view, asks its controller singleton for items and, in the listener,
 * builds an adapter whose taps open a browser, maps, the audio player or a video intent. Searches
 * arrive as a new ACTION_SEARCH launch and are routed to the section held in the static selection.
 * The radio toggle starts and binds RadioService, and two broadcast receivers registered in
 * onCreate are unregistered in onDestroy.
 */
package br.com.melvemex.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.melvemex.AnalyticsTrackers;
import br.com.melvemex.R;
import br.com.melvemex.adapter.AudiosAdapter;
import br.com.melvemex.adapter.EventosAdapter;
import br.com.melvemex.adapter.IgrejasAdapter;
import br.com.melvemex.adapter.VideosAdapter;
import br.com.melvemex.bean.Audio;
import br.com.melvemex.bean.Evento;
import br.com.melvemex.bean.Igreja;
import br.com.melvemex.bean.Video;
import br.com.melvemex.broadcast.ActMainActionIniciarRadioReceiver;
import br.com.melvemex.broadcast.ActMainActionPararRadioReceiver;
import br.com.melvemex.controller.AudiosController;
import br.com.melvemex.controller.EventosController;
import br.com.melvemex.controller.IgrejasController;
import br.com.melvemex.controller.VideosController;
import br.com.melvemex.services.RadioService;
import br.com.melvemex.util.ConexaoRadio;
import br.com.melvemex.util.Constant;
import br.com.melvemex.util.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Static, so the chosen section outlives this instance; a search relaunch reads it to know
     * which list to filter, and it starts on videos.
     */
    private static int itemMenuSelecionado = R.id.menu_videos;
    private ProgressBar loading;
    private RecyclerView recyclerView;
    private Context context;
    private NavigationView navigationView;
    private LinearLayout layoutContato, layoutSobre, btnWebRadio;
    /**
     * Each flag is passed to its controller's getList and only updated after that call, so a load
     * always uses the value left by the previous load of the same section.
     */
    private boolean useCacheVideo = false;
    private boolean useCacheAudio = false;
    private boolean useCacheIgreja = false;
    private boolean useCacheEvento = false;
    /**
     * Created on the first radio start and kept, so later unbindService calls receive the same
     * connection object that bindService got.
     */
    private ConexaoRadio serviceConnection;
    private ActMainActionPararRadioReceiver pararRadioReceiver;
    private ActMainActionIniciarRadioReceiver iniciarRadioReceiver;
    /**
     * Never assigned in this class and ServicoRadio is never set here either; iniciarPararRadio
     * and clearObjects read both to choose between start and stop.
     */
    public boolean ServiceBound = false;
    public ProgressBar prgRadio;
    public ImageView imgPlayPause;
    public RadioService ServicoRadio;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why setSearchVisible checks it before
     * use.
     */
    MenuItem searchMenuItem = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // Analytics is initialized before any tracker is fetched, because onCreate ends by sending
        // an event and onResume sends a screen view.
        AnalyticsTrackers.initialize(MainActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        loading = findViewById(R.id.loading);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's home button; syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        /** Layouts */
        layoutContato = findViewById(R.id.layoutContato);
        layoutSobre = findViewById(R.id.layoutSobre);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        /** Radio */
        btnWebRadio = findViewById(R.id.btnWebRadio);
        btnWebRadio.setOnClickListener(this);

        prgRadio = findViewById(R.id.prgRadio);
        imgPlayPause = findViewById(R.id.imagePlayPause);


        Intent intent = getIntent();
        // A SearchView submit relaunches this activity with ACTION_SEARCH, so the query filters
        // the current section; otherwise all four controller lists are cleared and the selected
        // section is loaded, with no query.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query);
        } else {
            /** Limpa as listas antes de carregar o conteúdo */
            VideosController.getInstance().clearList();
            AudiosController.getInstance().clearList();
            EventosController.getInstance().clearList();
            IgrejasController.getInstance().clearList();

            selectorContentLoader();
        }

        // Tracking
        this.sendEventAnalyticsTracker("ABERTURA APP", "");


        /**
         * Registro os recebedores de Broadcasts
         */
        registrarRecebedoresBroadcast();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearObjects();
        // Both receivers are registered unconditionally in onCreate, so unregistering both here is
        // always paired; clearObjects runs first so its stop broadcast goes out while they are
        // still registered.
        unregisterReceiver(pararRadioReceiver);
        unregisterReceiver(iniciarRadioReceiver);

    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Send a screen view.
        Tracker mTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        mTracker.setScreenName("MainActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Every event shares the category "UX/UI". The contact taps pass a null label.
     */
    private void sendEventAnalyticsTracker(String action, String label){
        Tracker mTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX/UI")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Only the four list sections are searchable; if the selection is contact or about, no case
     * matches and the query is dropped without a load or event.
     */
    private void doSearch(String query) {
        switch (itemMenuSelecionado){
            case R.id.menu_videos:
                sendEventAnalyticsTracker("BUSCA VIDEOS", query);
                loadVideos(query);
                break;
            case R.id.menu_audios:
                sendEventAnalyticsTracker("BUSCA AUDIOS", query);
                loadAudios(query);
                break;
            case R.id.menu_igrejas:
                sendEventAnalyticsTracker("BUSCA IGREJAS", query);
                loadIgrejas(query);
                break;
            case R.id.menu_eventos:
                sendEventAnalyticsTracker("BUSCA EVENTOS", query);
                loadEventos(query);
                break;
        }
    }

    /**
     * Hides every content view and the search item so each loader starts from a blank screen and
     * shows only its own view when ready.
     */
    private void clearLayouts(){
        recyclerView.setVisibility(View.GONE);
        layoutContato.setVisibility(View.GONE);
        layoutSobre.setVisibility(View.GONE);
        setSearchVisible(false);
    }

    /**
     * The spinner is shown and the list hidden before the controller call, and the listener
     * reverses both once the list arrives.
     */
    private void loadVideos(String query) {
        loading.setVisibility(View.VISIBLE);
        clearLayouts();

        VideosController.getInstance().getList(useCacheVideo, query, new VideosController.VideosOnLoadListener() {
            @Override
            public void onFinish(final List<Video> list) {

                // The listener closes over the final list, so pos indexes the same list the
                // adapter was built from.
                VideosAdapter.VideoOnClickListener videoOnClickListener = new VideosAdapter.VideoOnClickListener() {
                    @Override
                    public void onClick(View view, int pos) {
                        Utils.tapVibrate(context);
                        MainActivity.this.openVideoOnYoutubeApp(list.get(pos).getVideoId());

                        MainActivity.this.sendEventAnalyticsTracker("VISUALIZAÇÃO VIDEO", list.get(pos).getVideoId());
                    }

                    @Override
                    public void onLongClick(View view, int pos) {

                    }
                };

                final RecyclerView.Adapter<VideosAdapter.VideoViewHolder> videosAdapter = new VideosAdapter(context, list, videoOnClickListener);
                recyclerView.setAdapter(videosAdapter);
                videosAdapter.notifyDataSetChanged();

                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

                // Search is offered only once a list is on screen; contact and about leave it
                // hidden through clearLayouts.
                setSearchVisible(true);
            }
        });

        // Example: opening videos the first time calls getList(false, null) and sets true; a
        // second open passes true; a search for "x" passes true, then resets the flag to false.
        useCacheVideo = (query == null);
        // Position 0 is marked as the videos entry, so this depends on the drawer menu keeping
        // videos first; audios, churches and events use 1, 2 and 3.
        navigationView.getMenu().getItem(0).setChecked(true);

        // Tracking
        MainActivity.this.sendEventAnalyticsTracker("TAP MENU", "VIDEOS");

    }


    private void loadAudios(String query) {
        loading.setVisibility(View.VISIBLE);
        clearLayouts();

        AudiosController.getInstance().getList(useCacheAudio, query, new AudiosController.AudiosOnLoadListener() {
            @Override
            public void onFinish(final List<Audio> list) {

                AudiosAdapter.AudioOnClickListener audioOnClickListener = new AudiosAdapter.AudioOnClickListener() {
                    @Override
                    public void onClick(View view, int pos) {
                        Utils.tapVibrate(context);
                        // StreamingPlayer reads these two extras by the same keys, "mp3_titulo"
                        // and "mp3_url", so the names must match on both sides.
                        Intent streamingPlayer = new Intent(getBaseContext(), StreamingPlayer.class);
                        streamingPlayer.putExtra("mp3_titulo", list.get(pos).getTitulo());
                        streamingPlayer.putExtra("mp3_url", list.get(pos).getUrl());

                        startActivity(streamingPlayer);

                        //Tracking
                        MainActivity.this.sendEventAnalyticsTracker("VISUALIZAÇÃO AUDIO", list.get(pos).getTitulo());

                    }

                    @Override
                    public void onLongClick(View view, int pos) {

                    }
                };

                final RecyclerView.Adapter<AudiosAdapter.AudioViewHolder> audiosAdapter = new AudiosAdapter(context, list, audioOnClickListener);
                recyclerView.setAdapter(audiosAdapter);
                audiosAdapter.notifyDataSetChanged();

                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

                setSearchVisible(true);
            }
        });

        // Same rule as videos: only a load without a query sets the flag for the next audio load.
        useCacheAudio = (query == null);
        navigationView.getMenu().getItem(1).setChecked(true);

        // Tracking
        MainActivity.this.sendEventAnalyticsTracker("TAP MENU", "AUDIOS");
    }


    private void loadIgrejas(String query) {
        loading.setVisibility(View.VISIBLE);
        clearLayouts();

        IgrejasController.getInstance().getList(useCacheIgreja, query, new IgrejasController.IgrejasOnLoadListener() {
            @Override
            public void onFinish(final List<Igreja> list) {

                IgrejasAdapter.IgrejaOnClickListener igrejasOnClickListener = new IgrejasAdapter.IgrejaOnClickListener() {

                    @Override
                    public void onClick(View view, int pos) {
                        Utils.tapVibrate(context);
                        // The address string is the destination; the churches message is shown
                        // when it is too short to use.
                        MainActivity.this.gotoDestinationGpsApp(list.get(pos).getEndereco(), R.string.igreja_sem_url);

                        //Tracking
                        MainActivity.this.sendEventAnalyticsTracker("VISUALIZAÇÃO IGREJA", list.get(pos).getNome());

                    }

                    @Override
                    public void onLongClick(View view, int pos) {

                    }
                };

                final IgrejasAdapter igrejasAdapter = new IgrejasAdapter(context, list, igrejasOnClickListener);

                recyclerView.setAdapter(igrejasAdapter);
                igrejasAdapter.notifyDataSetChanged();

                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

                setSearchVisible(true);
            }
        });

        useCacheIgreja = (query == null);
        navigationView.getMenu().getItem(2).setChecked(true);

        // Tracking
        MainActivity.this.sendEventAnalyticsTracker("TAP MENU", "IGREJAS");
    }


    private void loadEventos(String query) {
        loading.setVisibility(View.VISIBLE);
        clearLayouts();

        EventosController.getInstance().getList(useCacheEvento, query, new EventosController.EventosOnLoadListener() {
            @Override
            public void onFinish(final List<Evento> list) {

                EventosAdapter.EventoOnClickListener eventoOnClickListener = new EventosAdapter.EventoOnClickListener() {

                    @Override
                    public void onClick(View view, int pos) {
                        Utils.tapVibrate(context);
                        // Events pass their own message id, so an event URL of ten characters or
                        // fewer shows a Snackbar instead of opening.
                        MainActivity.this.gotoURLOnBrowser(list.get(pos).getUrl(), R.string.evento_sem_url);

                        //Tracking
                        MainActivity.this.sendEventAnalyticsTracker("VISUALIZAÇÃO EVENTO", list.get(pos).getTitulo());

                    }

                    @Override
                    public void onLongClick(View view, int pos) {

                    }
                };

                final EventosAdapter eventosAdapter = new EventosAdapter(context, list, eventoOnClickListener);

                recyclerView.setAdapter(eventosAdapter);
                eventosAdapter.notifyDataSetChanged();

                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);

                setSearchVisible(true);
            }
        });

        useCacheEvento = (query == null);
        navigationView.getMenu().getItem(3).setChecked(true);

        // Tracking
        MainActivity.this.sendEventAnalyticsTracker("TAP MENU", "EVENTOS");
    }

    /**
     * Contact and about are static panels: no controller call, no spinner, and search stays
     * hidden.
     */
    private void loadContato() {
        clearLayouts();
        layoutContato.setVisibility(View.VISIBLE);

        // Tracking
        MainActivity.this.sendEventAnalyticsTracker("TAP MENU", "CONTATO");
    }

    private void loadSobre() {
        clearLayouts();
        layoutSobre.setVisibility(View.VISIBLE);

        // Tracking
        MainActivity.this.sendEventAnalyticsTracker("TAP MENU", "SOBRE");
    }


    /**
     * A back press first closes an open drawer and only leaves the activity when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Configure the search info
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Binding the searchable info of this component makes a submitted query start this
        // activity with ACTION_SEARCH and the query extra read in onCreate.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Kept so loaders can hide or show search later; calls that happen before this point, such
        // as the load in onCreate, change nothing.
        searchMenuItem = menu.findItem(R.id.search);

        return true;
    }

    /**
     * Guards the window between onCreate loading content and the options menu being created.
     */
    private void setSearchVisible(boolean visible) {
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The id is stored before loading so a later search relaunch routes to this section too.
        itemMenuSelecionado = item.getItemId();

        // Every drawer tap reloads the chosen section without a query, which also clears any
        // previous search filter.
        selectorContentLoader();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void selectorContentLoader(){
        switch (itemMenuSelecionado) {
            case R.id.menu_videos:
                loadVideos(null);
                break;
            case R.id.menu_audios:
                loadAudios(null);
                break;
            case R.id.menu_igrejas:
                loadIgrejas(null);
                break;
            case R.id.menu_eventos:
                loadEventos(null);
                break;
            case R.id.menu_contato:
                loadContato();
                break;
            case R.id.menu_sobre:
                loadSobre();
                break;
        }
    }

    /**
     * Routes by the tapped card's id; the site and extra links pass 0 as the message, so a value
     * of ten characters or fewer is ignored without feedback.
     */
    public void onClickContato(View view) {
        if (view.getId() == R.id.cardEmail) {
            gotoAppSendEmail(getString(R.string.contato_email_val));

            //Tracking
            MainActivity.this.sendEventAnalyticsTracker("TAP CONTATO EMAIL", null);
        }
        else if (view.getId() == R.id.cardSite) {
            gotoURLOnBrowser("http://" + getString(R.string.contato_site_val), 0);

            //Tracking
            MainActivity.this.sendEventAnalyticsTracker("TAP CONTATO SITE", null);
        }
        else if (view.getId() == R.id.cardExtra) {
            gotoURLOnBrowser("http://" + getString(R.string.contato_extra_val), 0);

            //Tracking
            MainActivity.this.sendEventAnalyticsTracker("TAP CONTATO EXTRA", null);
        }
    }

    private void openVideoOnYoutubeApp(String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Sent as a plain ACTION_VIEW on a watch URL, so whichever installed app handles that URL
        // opens the video.
        intent.setData(Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        startActivity(intent);
    }


    private void gotoDestinationGpsApp(String destino, int mensagem_val) {

        // Destinations of five characters or fewer count as empty; for example "Rua A" (five
        // characters) shows the Snackbar instead of opening maps.
        if (destino.length() > 5) {
            String uri = "http://maps.google.com/maps?daddr=" + destino;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        }
        else{
            Snackbar.make(recyclerView, getString(mensagem_val), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }


    private void gotoURLOnBrowser(String uri, int mensagem_val) {
        if (uri.length() > 10) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
        else{
            // A message id of 0 means no feedback; only positive ids are looked up and shown.
            if (mensagem_val > 0){
                Snackbar.make(recyclerView, getString(mensagem_val), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }


    private void gotoAppSendEmail(String email) {

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        startActivity(intent);
    }


    /**
     * Runs from onDestroy; when bound it broadcasts the stop action, unbinds and tells the service
     * to stop itself, so the radio does not outlive the activity.
     */
    private void clearObjects(){
        /** Libera a conexão com o Serviço de Rádio caso exista; */
        if (this.ServiceBound) {
            //Avisa a MainActivity
            Intent broadcastIntent = new Intent(Constant.ACTION_STOP_MAIN_ACTIVITY);
            sendBroadcast(broadcastIntent);

            unbindService(serviceConnection);
            this.ServicoRadio.stopSelf();
        }
    }


    /**
     * Both receivers get this activity so they can update the radio controls when the service
     * reports stop or playing. onDestroy unregisters them.
     */
    private void registrarRecebedoresBroadcast() {

        // MainActivity Escutando requisição de PARAR
        pararRadioReceiver = new ActMainActionPararRadioReceiver(this);
        IntentFilter filterStop = new IntentFilter(Constant.ACTION_STOP_RADIO);
        registerReceiver(pararRadioReceiver, filterStop);

        // MainActivity Escutando requisição de INICIAR
        iniciarRadioReceiver = new ActMainActionIniciarRadioReceiver(this);
        IntentFilter filterStart = new IntentFilter(Constant.ACTION_PLAYING_RADIO);
        registerReceiver(iniciarRadioReceiver, filterStart);

    }


    public void iniciarPararRadio(){
        // The visible spinner marks a start in progress, so a second tap only shows a wait message
        // instead of starting or stopping again.
        if (this.prgRadio.getVisibility() == View.VISIBLE){
            //Mensagem informando que está inicializando o serviço.
            Toast.makeText(this, "Aguarde enquanto estamos iniciando a Rádio", Toast.LENGTH_SHORT).show();
            return;
        }

        // The spinner replaces the play/pause image for both start and stop; this class does not
        // restore them.
        this.prgRadio.setVisibility(View.VISIBLE);
        this.imgPlayPause.setVisibility(ImageView.GONE);

        // When not bound, the service is started and then bound; when bound, a stop broadcast is
        // sent and the connection is released.
        if (ServiceBound == false) {
            //Se o serviço de rádio não estiver conectado então Inicializo o Serviço e me conecto com ele.
            if (serviceConnection == null){
                //caso a conexão ainda não exista vamos criar e manter o objeto de conexão viva
                serviceConnection = new ConexaoRadio(MainActivity.this);
            }

            Intent intent = new Intent(MainActivity.this, RadioService.class);
            intent.putExtra("radiourl", "http://radio.example:7662/stream/1/");

            //Inicializo o serviço no start;
            startService(intent);

            // startService before bindService keeps the service running as a started service after
            // a later unbind, until it stops itself.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else{
            //Avisa a MainActivity
            Intent broadcastIntent = new Intent(Constant.ACTION_STOP_MAIN_ACTIVITY);
            sendBroadcast(broadcastIntent);


            // Unbinding here does not call stopSelf, unlike clearObjects; the earlier broadcast
            // announces the stop.
            unbindService(serviceConnection);
        }
    }

    /**
     * Only the web radio button is registered with this listener, so other ids fall through with
     * no effect.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnWebRadio){
            iniciarPararRadio();
        }
    }
}
