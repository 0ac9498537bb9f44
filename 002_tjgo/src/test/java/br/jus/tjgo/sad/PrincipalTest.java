/*
 * Starts Principal once on a test port, then each test opens a Jetty WebSocket client session. The
 * test sends "assinar" and two "arquivo" messages, waits for the signing window to list both
 * files, drives the window, and checks the replies. The client's listener puts every received text
 * into a blocking queue, and the test polls it with timeouts.
 */
package br.jus.tjgo.sad;

import br.jus.tjgo.certificado.P7S;
import java.awt.Frame;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.JFrame;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static br.jus.tjgo.testes.Tela.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PrincipalTest {

    /**
     * Kept apart from Principal.PORTA.
     */
    private static final int PORTA = 18765;
    private static final String SEP = ";_@-;";
    private static WebSocketClient cliente;
    /**
     * Filled on the client's thread and polled by the test thread, so a fresh queue per test
     * instance keeps replies from leaking between tests.
     */
    private final BlockingQueue<String> recebidas = new LinkedBlockingQueue<>();
    private Session sessao;

    @BeforeClass
    public static void iniciar() throws Exception {
        // Certificates for both signers must exist before the server and any window are created.
        certificados(novoHome(), "assinante1", "assinante2");
        // The server is started once for the whole class and is not stopped here.
        new Principal(PORTA);
        cliente = new WebSocketClient();
        cliente.start();
    }

    @After
    public void fechar() throws Exception {
        // Set by abrirComArquivos, which both tests call first.
        sessao.close();
        fecharJanelas();
    }

    /** Connects, sends assinar and two files, and returns the signer window with both listed. */
    private JFrame abrirComArquivos(byte[] pdf) throws Exception {
        sessao = cliente.connect(new WebSocketAdapter() {
            @Override
            public void onWebSocketText(String mensagem) {
                recebidas.add(mensagem);
            }
        }, URI.create("ws://127.0.0.1:" + PORTA + "/")).get(10, TimeUnit.SECONDS);
        // "adicionar;limpar" is the configuration field read by Principal's "assinar" branch.
        sessao.getRemote().sendString("assinar" + SEP + "adicionar;limpar");
        sessao.getRemote().sendString("arquivo" + SEP + "ata" + SEP + Base64.getEncoder().encodeToString(pdf)
                + SEP + "1" + SEP + "chave1" + SEP + "10" + SEP + "1");
        sessao.getRemote().sendString("arquivo" + SEP + "despacho" + SEP + "Decisão" + SEP + "2" + SEP + "chave2" + SEP + "20" + SEP + "0");
        // Messages are handled asynchronously on the event thread, so the test polls up to 200
        // times, 50 ms apart, about 10 seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            JFrame janela = naEdt(() -> (JFrame) Arrays.stream(Frame.getFrames())
                    .filter(f -> f.isShowing() && f.getTitle().equals("Serviço de Assinatura Digital")).findFirst().orElse(null));
            if (janela != null && naEdt(() -> todos(janela, java.awt.List.class).get(0).getItemCount()) == 2) {
                assertEquals(Arrays.asList("ata.html", "despacho.html"), naEdt(() -> Arrays.asList(todos(janela, java.awt.List.class).get(0).getItems())));
                // Refreshes the signer list so "assinante1" can be ticked.
                clicarEsperar(janela, "Atualiza a L");
                return janela;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("janela de assinatura não abriu");
    }

    @Test
    public void assinaEEnviaUmArquivoPorVez() throws Exception {
        byte[] pdf = "%PDF-1.4 ata".getBytes(StandardCharsets.ISO_8859_1);
        JFrame janela = abrirComArquivos(pdf);
        marcar(janela, "assinante1");
        clicar(janela, "Assinar");
        // Reply fields: 0 command, 1 name, 2 base64 signature, and 3 to 5 echo the "1", "chave1"
        // and "10" sent in the arquivo message.
        String[] primeiro = recebidas.poll(20, TimeUnit.SECONDS).split(SEP, -1);
        assertEquals(Arrays.asList("arquivo_assinado", "ata.html", "1", "chave1", "10"),
                Arrays.asList(primeiro[0], primeiro[1], primeiro[3], primeiro[4], primeiro[5]));
        conferir(P7S.base64Decode(primeiro[2]), pdf, "assinante1");
        // The window sends one signed file per "proximo"; after the last file it answers
        // "concluido" with two empty fields.
        sessao.getRemote().sendString("proximo");
        String[] segundo = recebidas.poll(20, TimeUnit.SECONDS).split(SEP, -1);
        assertEquals("despacho.html", segundo[1]);
        conferir(P7S.base64Decode(segundo[2]), "Decisão".getBytes(StandardCharsets.ISO_8859_1), "assinante1");
        sessao.getRemote().sendString("proximo");
        assertEquals("concluido" + SEP + SEP, recebidas.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void semAssinanteNadaEnviaECancelarAvisa() throws Exception {
        JFrame janela = abrirComArquivos(new byte[]{1, 2, 3});
        marcar(janela); // the last signer comes back ticked
        clicar(janela, "Assinar");
        assertTrue(responder().contains("selecione ao menos um assinante"));
        javax.swing.AbstractButton assinar = botao(janela, "Assinar");
        // The Enter key press goes straight to the button's key listeners on the event thread, to
        // check that the keyboard path gives the same warning.
        java.awt.event.KeyEvent enter = new java.awt.event.KeyEvent(assinar, java.awt.event.KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n');
        javax.swing.SwingUtilities.invokeLater(() -> Arrays.stream(assinar.getKeyListeners()).forEach(l -> l.keyPressed(enter)));
        assertTrue(responder().contains("selecione ao menos um assinante"));
        // No signature may reach the client within one second.
        assertNull(recebidas.poll(1, TimeUnit.SECONDS));
        clicar(janela, "Cancelar");
        // Cancelling sends "assinatura_cancelada" over the connection.
        assertEquals("assinatura_cancelada", recebidas.poll(20, TimeUnit.SECONDS));
    }
}
