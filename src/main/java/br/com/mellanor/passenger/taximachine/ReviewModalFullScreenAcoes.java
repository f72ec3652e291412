/*
 * Callbacks for the three action buttons of the review modal.
 */
package br.com.mellanor.passenger.taximachine;

interface ReviewModalFullScreenAcoes
{
    void pressionouBotaoAcaoColorido();
    void pressionouBotaoAcaoTransparente();
    void pressionouBotaoAcaoSublinhado();
}
