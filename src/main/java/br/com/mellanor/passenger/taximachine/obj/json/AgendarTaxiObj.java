package br.com.mellanor.passenger.taximachine.obj.json;

/**
 * Pedido e resposta da corrida agendada; da resposta só o sucesso importa.
 */
public class AgendarTaxiObj extends SolicitacaoBaseObj {
}
