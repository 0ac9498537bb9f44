package br.jus.tjgo.testes;

import br.jus.tjgo.utils.Concluir;
import java.util.ArrayList;
import java.util.List;

/** The test's own host of the hosted mode: the lists the window fills, and the calls it made. */
public class Retorno implements Concluir {

    public final List<String> arquivos = new ArrayList<>();
    public final List<String> nomes = new ArrayList<>();
    public int concluidos;
    public int fechados;

    @Override
    public void concluir() {
        concluidos++;
    }

    @Override
    public void fechar() {
        fechados++;
    }
}
