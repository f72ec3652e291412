package br.com.mellanor.passenger.taximachine.servico.core;

/**
 * Marker type for callbacks given to CoreCommJ; the response handler casts it to the concrete
 * callback interfaces.
 */
public interface BaseCallback {

	// Estrutura base de qualquer callback passado para o CoreCommJ

}
