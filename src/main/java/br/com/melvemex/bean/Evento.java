package br.com.melvemex.bean;

/**
 * Plain holder for one event. Every field is a String stored as given, including the date/time.
 */
public class Evento {

    private String titulo;
    private String descricao;
    private String local;
    private String dataHora;
    private String url;

    public Evento(String titulo, String descricao, String local, String dataHora, String url) {
        this.titulo = titulo;
        this.descricao = descricao;
        this.local = local;
        this.dataHora = dataHora;
        this.url = url;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDecricao() {
        return descricao;
    }

    public String getLocal() {
        return local;
    }

    public String getDataHora() {
        return dataHora;
    }

    public String getUrl() {
        return url;
    }
}
