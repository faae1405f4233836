/*
 * Keeps one process-wide list of audio items loaded from a web service and hands it, or the items
 * whose title matches a search text, to a listener. getList does the fetching and filtering on an
 * AsyncTask background thread and delivers the result through onPostExecute on the main thread.
 * The static list is the shared state: refreshList replaces it, filter only reads it, and
 * clearList drops it so the next cached request fetches again.
 */
package br.com.melvemex.controller;

import android.os.AsyncTask;

import br.com.melvemex.bean.Audio;
import br.com.melvemex.bean.WsResponse;
import br.com.melvemex.util.Constant;
import br.com.melvemex.util.Utils;
import br.com.melvemex.util.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudiosController {
    public interface AudiosOnLoadListener {
        void onFinish(List<Audio> result);
    }

    private static AudiosController uniqueInstance = new AudiosController();
    /**
     * Shared cache. It is null before the first fetch and after clearList, and empty after a fetch
     * that fails before any item is parsed.
     */
    private static List<Audio> list;

    private AudiosController() { }

    public static AudiosController getInstance() {
        return uniqueInstance;
    }

    public void clearList() {
        list = null;
    }

    @SuppressWarnings("unchecked")
    public void getList(boolean loadFromCache, String searchText, AudiosOnLoadListener onLoadLister) {
        new AsyncTask<Void, Void, List<Audio>>() {
            @Override
            protected List<Audio> doInBackground(Void... params) {
                // Fetches again unless the caller allows the cache and a non-empty list is held.
                // Any non-null search text, even "", forces a fetch. filter returns the matching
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
                // The listener receives the cached list object itself, not a copy.
                return list;
            }

            @Override
            protected void onPostExecute(List<Audio> result) {
                onLoadLister.onFinish(result);
            }
        }.execute((Void) null);
    }

    /**
     * Keeps, in cached order, each item whose title passes Utils.searchTextCompare. With no match
     * the result is an empty list, not null.
     */
    private List<Audio> filter(String searchText) {
        List<Audio> filteredList = new ArrayList<>();
        for(Audio audio :list) {
            if(Utils.searchTextCompare(audio.getTitulo(), searchText)) {
                filteredList.add(audio);
            }
        }
        return filteredList;
    }

    private void refreshList() {
        // The new list is set before the request, so a failed fetch leaves an empty list rather
        // than the previous items.
        list = new ArrayList<>();

        try {
            WsResponse wsAudios = Webservice.get(Constant.URL_API_MP3);
            JSONObject json = wsAudios.getJsonObject();
            JSONArray array = json.getJSONArray("response");

            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                Audio audio = new Audio(
                        json.getString("titulo"),
                        json.getString("url"));
                list.add(audio);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
