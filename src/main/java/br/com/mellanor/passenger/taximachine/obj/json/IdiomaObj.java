package br.com.mellanor.passenger.taximachine.obj.json;

import br.com.mellanor.passenger.taximachine.obj.DefaultObj;

/**
 * Resposta do serviço de idiomas; nenhum campo além do resultado é lido.
 */
public class IdiomaObj extends DefaultObj {

    /**
     * Fixed at 1 so instances stored by Java serialization still read back after compatible
     * changes.
     */
    private static final long serialVersionUID = 1L;
}
