/*
 * Runs a blocking HTTP GET and packs the JSON body, the headers and the status code into a
 * WsResponse. Any failure is logged, and the same partly filled object is still returned, so
 * callers must check what was set.
 */
package br.com.melvemex.util;

import android.util.Log;

import br.com.melvemex.bean.WsResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 *  Classe Webservices
 */

public class Webservice {

    private static final String TAG = "WEBSERVICE";
    private static final int TIMEOUT_WS = 30000;


    public static WsResponse get(final String url_ws){

        WsResponse response = new WsResponse();

        HttpURLConnection conexao = null;
        try {

            //criar uma conexão
            URL url = new URL(url_ws);
            conexao = (HttpURLConnection) url.openConnection();
            // Connecting and reading each have their own 30 second limit, so a slow server can
            // take longer than 30 seconds in total.
            conexao.setConnectTimeout(TIMEOUT_WS);
            conexao.setReadTimeout(TIMEOUT_WS);

            //coletando o resultado
            BufferedInputStream inputStream = new BufferedInputStream(conexao.getInputStream());
            // The reader uses the platform default charset, not the charset declared by the
            // server.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder retorno = new StringBuilder();
            String linha;
            while ((linha = reader.readLine()) != null) {
                // Line breaks are dropped, which is fine for JSON but joins lines in any other
                // text.
                retorno.append(linha);
            }

            // If the body is not a JSON object, parsing throws here, so the headers and status
            // code are never set either.
            response.setJsonObject(new JSONObject(retorno.toString()));

            response.setHeaderFields(conexao.getHeaderFields());

            response.setResponseCode(conexao.getResponseCode());

        } catch (Throwable t) {
            Log.e(TAG, "WS Request failed: " + t.toString());
        } finally {
            //fechando sua conexão
            if (conexao != null) {
                conexao.disconnect();
            }
        }

        return response;
    }

}
