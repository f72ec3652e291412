/*
 * Holds the texts and steps of a modal as plain data that can be serialized. It has no setters or
 * constructor with arguments, so its fields stay null unless deserialization fills them. Code that
 * uses it reads the values through the getters.
 */
package br.com.mellanor.passenger.taximachine.obj;

import java.io.Serializable;
import java.util.List;

/**
 * Conteúdo do modal de tela cheia com passos (PassosFullScreenModalActivity): títulos, descrições, botões e a lista de passos.
 */
public class PassosModalObj implements Serializable {

    private String titulo;
    private String descricaoPrimaria;
    private String descricaoSecundaria;
    private String acaoPositivaTitulo;
    private String acaoNegativaTitulo;
    /**
     * This may be null. The getter returns the list itself, so any change a caller makes to it
     * changes this object too.
     */
    private List<PassosObj> passos;

    public String getTitulo() {
        return titulo;
    }

    public String getDescricaoPrimaria() {
        return descricaoPrimaria;
    }

    public String getDescricaoSecundaria() {
        return descricaoSecundaria;
    }

    public String getAcaoPositivaTitulo() {
        return acaoPositivaTitulo;
    }

    public String getAcaoNegativaTitulo() {
        return acaoNegativaTitulo;
    }

    public List<PassosObj> getPassos() {
        return passos;
    }

    /**
     * Um passo: descrição e subdescrição.
     */
    public static class PassosObj implements Serializable {
        /**
         * The nested class is static and Serializable, so the steps serialize together with the
         * modal that holds them.
         */
        private String descricao;
        private String subdescricao;

        public String getDescricao() {
            return descricao;
        }

        public String getSubdescricao() {
            return subdescricao;
        }
    }
}
