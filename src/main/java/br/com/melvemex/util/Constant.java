/*
 * Holds fixed values used across the app: action identifier strings for the main activity and the
 * radio service, the stream address, web service endpoints, and two playback status codes.
 */
package br.com.melvemex.util;

public class Constant {

    public static final String ACTION_PLAY_MAIN_ACTIVITY = "br.com.melvemex.actmain.actionplaymainactivity";
    public static final String ACTION_STOP_MAIN_ACTIVITY = "br.com.melvemex.actmain.actionstopmainactivity";

    /**
     * The three radio service actions share one prefix and differ only in the last segment, so
     * each value must stay unique.
     */
    public static final String ACTION_PLAY_RADIO = "br.com.melvemex.servicoradio.actionplayradio";
    public static final String ACTION_STOP_RADIO = "br.com.melvemex.servicoradio.actionstopradio";
    public static final String ACTION_PLAYING_RADIO = "br.com.melvemex.servicoradio.actionplayingradio";

    public static final String URL_STREAM_RADIO = "http://stream.example:7662/stream/1/";
    public static final String URL_API_IGREJAS = "http://ws.example/app/ws/igrejas.php";
    public static final String URL_API_EVENTOS = "http://ws.example/app/ws/eventos.php";
    public static final String URL_API_MP3 = "http://ws.example/app/ws/mp3.php";
    /**
     * The query string fixes the request to date order and at most 50 results per call.
     */
    public static final String URL_API_YOUTUBE = "https://www.googleapis.com/youtube/v3/search?key=YOUR_API_KEY&channelId=YOUR_CHANNEL_ID&part=snippet,id&order=date&maxResults=50";

    /**
     * Started is 0 and stopped is 1, so code comparing status must use these names rather than
     * assume a boolean meaning.
     */
    public static final int PLAYBACK_STATUS_INICIADO = 0;
    public static final int PLAYBACK_STATUS_PARADO = 1;
}
