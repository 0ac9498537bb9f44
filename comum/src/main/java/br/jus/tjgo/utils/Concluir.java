package br.jus.tjgo.utils;

/**
 * Retorno do modo hospedado: a janela chama concluir() depois de preencher as listas do chamador
 * com as assinaturas, e fechar() quando é cancelada ou fechada.
 */
public interface Concluir {

    /**
     * It is called once after the signatures are in the lists.
     */
    void concluir();

    /**
     * It runs on every cancel or close, so one host can receive it more than once.
     */
    void fechar();
}
