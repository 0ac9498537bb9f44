package br.jus.tjgo.testes;

import br.jus.tjgo.certificado.P7S;
import br.jus.tjgo.utils.Concluir;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The test's own host of the hosted mode: the lists the window fills, and the calls it made. */
public class Retorno implements Concluir {

    /** The two texts the hosted-mode tests hand in, joined as the host joins them. */
    public static final String TEXTOS = "texto um__@---Decisão dois";

    /**
     * The window fills this list with one Base64-encoded .p7s per text, in the same order as
     * nomes.
     */
    public final List<String> arquivos = new ArrayList<>();
    public final List<String> nomes = new ArrayList<>();
    /**
     * These counters are public so the tests can read how many times each callback ran.
     */
    public int concluidos;
    public int fechados;

    /** Checks that concluir came once with both texts signed, in order, by the given signer. */
    public void conferirAssinaturas(String assinante) throws Exception {
        // Two texts must still produce a single concluir call.
        assertEquals(1, concluidos);
        assertEquals(Arrays.asList("ata.html", "despacho.html"), nomes);
        // The text with an accent must have been signed as ISO-8859-1 bytes.
        Tela.conferir(P7S.base64Decode(arquivos.get(0)), "texto um".getBytes(StandardCharsets.ISO_8859_1), assinante);
        Tela.conferir(P7S.base64Decode(arquivos.get(1)), "Decisão dois".getBytes(StandardCharsets.ISO_8859_1), assinante);
    }

    @Override
    public void concluir() {
        concluidos++;
    }

    @Override
    public void fechar() {
        fechados++;
    }
}
