/*
 * Example host of the hosted mode (Concluir): it does the part of the page that hosted the
 * signer window. Run with Java's source launcher against a part's jar:
 *   java -cp 001_tjgo/target/001_tjgo-1.0.jar exemplos/ExemploConcluir.java "texto um__@---texto dois" "ata__@---despacho" "adicionar;limpar"
 */
import br.jus.tjgo.Desktop.Assinador;
import br.jus.tjgo.utils.Concluir;

import java.util.ArrayList;
import java.util.List;

public class ExemploConcluir implements Concluir {

    private final List<String> lista = new ArrayList<>();
    private final List<String> listaNomes = new ArrayList<>();

    public static void main(String[] args) {
        // The Swing window is built on the event dispatch thread.
        java.awt.EventQueue.invokeLater(() -> new ExemploConcluir().abrir(args));
    }

    private void abrir(String[] args) {
        // Needs three arguments; fewer throw ArrayIndexOutOfBoundsException. Both lists start
        // empty.
        new Assinador(args[0], args[1], args[2], lista, listaNomes, this).setVisible(true);
    }

    /** Prints each returned name and its Base64 .p7s, then ends. */
    @Override
    public void concluir() {
        // Reads the two lists in step, so lista must hold at least as many entries as listaNomes.
        for (int i = 0; i < listaNomes.size(); i++) {
            System.out.println(listaNomes.get(i));
            System.out.println(lista.get(i));
        }
        // Exits outright, since the open Swing window would otherwise keep the JVM running.
        System.exit(0);
    }

    @Override
    public void fechar() {
        System.out.println("Janela fechada sem assinar.");
        System.exit(0);
    }
}
