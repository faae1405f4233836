/*
 * Keeps one process-wide list of churches loaded from a web service and delivers it, or the
 * churches whose name or address matches a search text, to a listener. getList fetches and filters
 * on an AsyncTask background thread, and onPostExecute passes the result to the listener on the
 * main thread. The static list is shared by every call: refreshList rebuilds it, filter reads it,
 * and clearList empties the cache so the next request reloads.
 */
package br.com.melvemex.controller;

import android.os.AsyncTask;

import br.com.melvemex.bean.Igreja;
import br.com.melvemex.bean.WsResponse;
import br.com.melvemex.util.Constant;
import br.com.melvemex.util.Utils;
import br.com.melvemex.util.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IgrejasController {
    public interface IgrejasOnLoadListener {
        void onFinish(List<Igreja> result);
    }

    private static IgrejasController uniqueInstance = new IgrejasController();
    /**
     * Shared cache, null before loading and after clearList. It is empty when a request fails at
     * the start.
     */
    private static List<Igreja> list;

    private IgrejasController() { }

    public static IgrejasController getInstance() {
        return uniqueInstance;
    }

    public void clearList() {
        list = null;
    }

    @SuppressWarnings("unchecked")
    public void getList(boolean loadFromCache, String searchText, IgrejasOnLoadListener onLoadLister) {
        new AsyncTask<Void, Void, List<Igreja>>() {
            @Override
            protected List<Igreja> doInBackground(Void... params) {
                // Fetches again unless the cache is allowed and a non-empty list is held. Any
                // non-null search text forces a fetch. filter returns the matching subset and
                // leaves the shared list whole.
                if(!loadFromCache
                        || list == null
                        || list.size() == 0
                        || searchText != null) {
                    refreshList();
                }
                if(searchText != null && searchText.length() > 0) {
                    return filter(searchText);
                }
                // With null or empty search text the listener gets the cached list itself.
                return list;
            }

            @Override
            protected void onPostExecute(List<Igreja> result) {
                onLoadLister.onFinish(result);
            }
        }.execute((Void) null);
    }

    /**
     * A church matches when either its name or its address passes Utils.searchTextCompare. The
     * order of the cached list is kept.
     */
    private List<Igreja> filter(String searchText) {
        List<Igreja> filteredList = new ArrayList<>();
        for(Igreja igreja :list) {
            if(Utils.searchTextCompare(igreja.getNome(), searchText)
                    || Utils.searchTextCompare(igreja.getEndereco(), searchText)) {
                filteredList.add(igreja);
            }
        }
        return filteredList;
    }

    private void refreshList() {
        // The list is set before the request, so an error leaves it empty rather than holding the
        // previous churches.
        list = new ArrayList<>();

        try {
            WsResponse wsIgrejas = Webservice.get(Constant.URL_API_IGREJAS);
            JSONObject json = wsIgrejas.getJsonObject();
            // Each entry in the "response" array must have "nome" and "endereco" strings. A
            // missing key throws and ends parsing.
            JSONArray array = json.getJSONArray("response");

            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                Igreja igreja = new Igreja(
                        json.getString("nome"),
                        json.getString("endereco")
                );
                list.add(igreja);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
