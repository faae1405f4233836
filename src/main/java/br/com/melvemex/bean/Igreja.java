package br.com.melvemex.bean;

/**
 * Plain holder for one church: its name and the address that the map opens.
 */
public class Igreja {

    private String nome;
    private String endereco;

    public Igreja(String nome, String endereco) {
        this.nome = nome;
        this.endereco = endereco;
    }

    public String getNome() {
        return nome;
    }

    public String getEndereco() {
        return endereco;
    }
}
