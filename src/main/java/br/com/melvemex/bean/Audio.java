package br.com.melvemex.bean;

/**
 * Plain holder for one MP3 of the ministry's web service: its title and the URL it streams from.
 */
public class Audio {

    private String titulo;
    private String url;

    public Audio(String titulo, String url) {
        this.titulo = titulo;
        this.url = url;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getUrl() {
        return url;
    }
}
