package com.quamevan.baseapplication.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quamevan.baseapplication.model.Emissora;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Esta classe trata de um request e parse, para a obtencao da lista de todas as emissoras/regioes.
 *
 * Controlamos o log com a TAG de Log pela ferramenta ("adb.exe"),
 * por exemplo, neste caso, a TAG é: RegionsRequest
 */
public class RegionsRequest {

    /**
     * A TAG usada para por o Log desta classe pelo Log tool ("adb.exe");
     */
    private final static String LOG_TAG = RegionsRequest.class.getSimpleName();

    /**
     * Timeout da conexão.
     */
    private final static int TIMEOUT = 8000;

    /**
     * Este método pega todas as emissoras, de uma dada url (feed) e retorna conforme a estrutura do objeto de dado.
     * @param regionsUrl Endereço.
     * @param jawsKey Chave enviada no cabeçalho "JAWS-KEY".
     * @return Estrutura "Emissora" organizada, a parte do parse, da respota da solicitação de feed.
     */
    @Nullable
    public ArrayList<Emissora> getRegions(@NonNull String regionsUrl, @NonNull String jawsKey) {

        InputStream inputStream = null;
        BufferedReader br = null;
        ArrayList<Emissora> result = null;

        try {

            URL url = new URL(regionsUrl);


            URLConnection urlConnection = url.openConnection();

            urlConnection.setRequestProperty("JAWS-KEY", jawsKey);

            urlConnection.setUseCaches(true);

            // Each limit is 8000 ms and applies separately to connecting and to each read.
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);

            inputStream = urlConnection.getInputStream();

            br = new BufferedReader(new InputStreamReader(inputStream));

            Gson gson =  new Gson();
            Type type = new TypeToken<ArrayList<Emissora>>(){}.getType();
            // The TypeToken keeps the generic element type, which ArrayList.class alone would lose
            // to erasure, so Gson builds Emissora objects.
            result = gson.fromJson(br, type);


        } catch (Throwable throwable) {

            // Any failure, bad JSON included, is only logged and leaves result null, so callers
            // must handle null.
            Log.w(LOG_TAG, "Erro ao buscar as emissoras:", throwable);

        } finally {

            if(br != null) {

                try {

                    // Closing the reader also closes the underlying input stream.
                    br.close();

                } catch (Exception e) {

                    Log.w(LOG_TAG, "Erro ao fechar um stream: ", e);

                }
            }
        }

        return result;
    }
}
