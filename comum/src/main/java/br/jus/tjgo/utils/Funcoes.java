package br.jus.tjgo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Funções de apoio do assinador.
 */
public class Funcoes {

    /**
     * Data e hora que precedem cada linha de log, no formato dd/MM/yyyy HH:mm:ss.
     */
    public static String formatarData(Date data) {
        // A new formatter is made on every call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(data);
    }
}
