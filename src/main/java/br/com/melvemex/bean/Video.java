/*
 * Holds one video's title, description, publication date-time, image URL and video id as plain
 * strings. The constructor sets all of them at once, and each has a setter for later changes.
 * Nothing is validated, parsed or derived here.
 */
package br.com.melvemex.bean;

public class Video {

    private String titulo;
    private String descricao;
    /**
     * Kept as text. No date parsing or formatting happens in this class.
     */
    private String dataHoraPublicacao;
    private String urlImg;
    /**
     * Stored separately from urlImg; neither value is derived from the other.
     */
    private String videoId;

    public Video(String titulo, String descricao, String dataHoraPublicacao, String urlImg, String videoId) {
        this.titulo = titulo;
        this.descricao = descricao;
        this.dataHoraPublicacao = dataHoraPublicacao;
        this.urlImg = urlImg;
        this.videoId = videoId;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDataHoraPublicacao() {
        return dataHoraPublicacao;
    }

    public void setDataHoraPublicacao(String dataHoraPublicacao) {
        this.dataHoraPublicacao = dataHoraPublicacao;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
