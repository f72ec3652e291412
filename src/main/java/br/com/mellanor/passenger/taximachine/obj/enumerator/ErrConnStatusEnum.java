package br.com.mellanor.passenger.taximachine.obj.enumerator;

/**
 * Resultado da verificação feita após uma falha de rede: DIFF_STATUS quando o servidor já tem a solicitação em outro status que o salvo (a corrida foi pedida).
 */
public enum ErrConnStatusEnum {
    /**
     * The only constant of this enum.
     */
    DIFF_STATUS
}
