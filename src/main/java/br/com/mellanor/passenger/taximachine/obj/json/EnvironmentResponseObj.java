package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Lista de ambientes (servidores) e das bandeiras de cada um, para a troca de ambiente.
 */
public class EnvironmentResponseObj extends DefaultObj {

    private static final long serialVersionUID = 1L;

    /**
     * This is null until a reply is read, so callers must check it before looping. The getter
     * returns the array itself.
     */
    private EnvironmentResponseJson[] response;

    public EnvironmentResponseJson[] getResponse() {
        return response;
    }

    public static class EnvironmentResponseJson implements Serializable {
        private static final long serialVersionUID = 1L;

        private String nome;
        private String url;
        private EnvironmentBandeira[] bandeiras;

        public String getNome() {
            return nome;
        }

        public String getUrl() {
            return url;
        }

        public EnvironmentBandeira[] getBandeiras() {
            return bandeiras;
        }
    }

    /**
     * Uma bandeira do ambiente; a digitada à mão só tem a chave de app.
     */
    public static class EnvironmentBandeira implements Serializable {
        private static final long serialVersionUID = 1L;

        private String nome;
        private String appkey;

        /**
         * This is the only constructor, so there is no no-argument one. A bandeira built here has
         * nome null and only the app key set.
         */
        public EnvironmentBandeira(String appKey) {
            this.appkey = appKey;
        }

        public String getNome() {
            return nome;
        }

        public String getAppkey() {
            return appkey;
        }
    }
}
