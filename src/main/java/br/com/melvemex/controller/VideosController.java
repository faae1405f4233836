/*
 * Keeps one process-wide list of videos, built from a paged JSON feed, and hands it, or the videos
 * whose title or description match a search text, to a listener. getList fetches and filters on an
 * AsyncTask background thread and calls the listener from onPostExecute on the main thread.
 * refreshList walks every page by recursion and appends into the shared static list, which filter
 * reads and clearList drops.
 */
package br.com.melvemex.controller;

import android.os.AsyncTask;

import br.com.melvemex.bean.Video;
import br.com.melvemex.bean.WsResponse;
import br.com.melvemex.util.Constant;
import br.com.melvemex.util.Utils;
import br.com.melvemex.util.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosController {
    public interface VideosOnLoadListener {
        void onFinish(List<Video> result);
    }

    private static VideosController uniqueInstance = new VideosController();
    /**
     * Shared cache, null until loaded or after clearList. It accumulates items from all pages of
     * one refresh.
     */
    private static List<Video> list;

    private VideosController() { }

    public static VideosController getInstance() {
        return uniqueInstance;
    }

    public void clearList() {
        list = null;
    }

    @SuppressWarnings("unchecked")
    public void getList(boolean loadFromCache, String searchText, VideosOnLoadListener onLoadLister) {
        new AsyncTask<Void, Void, List<Video>>() {
            @Override
            protected List<Video> doInBackground(Void... params) {
                // Any non-null search text forces a full reload. filter returns the matching
                // subset and leaves the shared list whole.
                if(!loadFromCache
                        || list == null
                        || list.size() == 0
                        || searchText != null) {
                    refreshList(null);
                }
                if(searchText != null && searchText.length() > 0) {
                    return filter(searchText);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Video> result) {
                onLoadLister.onFinish(result);
            }
        }.execute((Void) null);
    }

    /**
     * A video is kept when its title or its description passes Utils.searchTextCompare. Cached
     * order is preserved.
     */
    private List<Video> filter(String searchText) {
        List<Video> filteredList = new ArrayList<>();
        for(Video video :list) {
            if(Utils.searchTextCompare(video.getTitulo(), searchText)
                    || Utils.searchTextCompare(video.getDescricao(), searchText)) {
                filteredList.add(video);
            }
        }
        return filteredList;
    }

    // Loads every result page recursively, following nextPageToken
    private void refreshList(String pageToken) {
        if(pageToken == null) {
            list = new ArrayList<>();
        }

        try {
            // The token is appended with "&", so the base URL constant must already carry a query
            // string.
            WsResponse wsVideos = Webservice.get(pageToken != null
                    ? Constant.URL_API_YOUTUBE + "&pageToken=" + pageToken
                    : Constant.URL_API_YOUTUBE);
            JSONObject json = wsVideos.getJsonObject();
            JSONArray array = json.getJSONArray("items");

            for (int i = 0; i < array.length(); i++) {
                String id = "";
                // Entries whose "id" object has no "videoId" are skipped, so the list can hold
                // fewer videos than the page has items.
                if(array.getJSONObject(i).getJSONObject("id").has("videoId")) {
                    id = array.getJSONObject(i).getJSONObject("id").getString("videoId");
                }else {
                    continue;
                }

                json = array.getJSONObject(i).getJSONObject("snippet");
                Video video = new Video(
                        json.getString("title"),
                        json.getString("description"),
                        json.getString("publishedAt"),
                        json.getJSONObject("thumbnails").getJSONObject("default").getString("url"),
                        id
                        );
                list.add(video);
            }

            if(wsVideos.getJsonObject().has("nextPageToken")) {
                refreshList(wsVideos.getJsonObject().getString("nextPageToken"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
