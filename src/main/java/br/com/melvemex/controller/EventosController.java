/*
 * Keeps one process-wide list of events loaded from a web service and passes it, or a filtered
 * subset, to a listener. getList runs the fetch and the filtering on an AsyncTask background
 * thread and calls the listener on the main thread from onPostExecute. refreshList replaces the
 * static list, filter only reads it, and clearList drops it so the next call fetches even when the
 * cache is allowed.
 */
package br.com.melvemex.controller;

import android.os.AsyncTask;

import br.com.melvemex.bean.Evento;
import br.com.melvemex.bean.WsResponse;
import br.com.melvemex.util.Constant;
import br.com.melvemex.util.Utils;
import br.com.melvemex.util.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventosController {
    public interface EventosOnLoadListener {
        void onFinish(List<Evento> result);
    }

    private static EventosController uniqueInstance = new EventosController();
    /**
     * Shared cache. It is null until the first fetch or after clearList, and empty when a fetch
     * fails before any event is parsed.
     */
    private static List<Evento> list;

    private EventosController() { }

    public static EventosController getInstance() {
        return uniqueInstance;
    }

    public void clearList() {
        list = null;
    }

    @SuppressWarnings("unchecked")
    public void getList(boolean loadFromCache, String searchText, EventosOnLoadListener onLoadLister) {
        new AsyncTask<Void, Void, List<Evento>>() {
            @Override
            protected List<Evento> doInBackground(Void... params) {
                // Fetches again unless the cache is allowed and a non-empty list is held. Any
                // non-null search text, even "", forces a fetch. filter returns the matching
                // subset and leaves the shared list whole.
                if(!loadFromCache
                        || list == null
                        || list.size() == 0
                        || searchText != null) {
                    refreshList();
                }
                if(searchText != null && searchText.length() > 0) {
                    return filter(searchText);
                }
                // Without usable search text, the caller gets the cached list object itself.
                return list;
            }

            @Override
            protected void onPostExecute(List<Evento> result) {
                onLoadLister.onFinish(result);
            }
        }.execute((Void) null);
    }

    /**
     * An event matches when any one of title, description, place or date-time passes
     * Utils.searchTextCompare. A search that matches only the place still keeps that event, so
     * results may not show the term in the title.
     */
    private List<Evento> filter(String searchText) {
        List<Evento> filteredList = new ArrayList<>();
        for(Evento evento :list) {
            if(Utils.searchTextCompare(evento.getTitulo(), searchText)
                    || Utils.searchTextCompare(evento.getDecricao(), searchText)
                    || Utils.searchTextCompare(evento.getLocal(), searchText)
                    || Utils.searchTextCompare(evento.getDataHora(), searchText)) {
                filteredList.add(evento);
            }
        }
        return filteredList;
    }

    private void refreshList() {
        // Replacing the list before the request means a failed request yields an empty list
        // instead of stale events.
        list = new ArrayList<>();

        try {
            WsResponse wsEventos = Webservice.get(Constant.URL_API_EVENTOS);
            JSONObject json = wsEventos.getJsonObject();
            // The body must hold an array under "response" whose entries carry the five string
            // keys read below. getString throws when a key is absent.
            JSONArray array = json.getJSONArray("response");

            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                Evento evento = new Evento(
                        json.getString("titulo"),
                        json.getString("descricao"),
                        json.getString("local"),
                        json.getString("data_hora"),
                        json.getString("url")
                );
                list.add(evento);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
