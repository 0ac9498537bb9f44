package br.jus.tjgo.sad;

import br.jus.tjgo.Desktop.Assinador;
import br.jus.tjgo.utils.Funcoes;

import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

/**
 * Serviço de assinatura por WebSocket: a página conversa com este serviço em 127.0.0.1 com
 * mensagens de campos separados por ";_@-;", e cada conexão tem a sua janela de assinatura.
 */
public class Principal extends javax.swing.JFrame {

    /**
     * Port used by main when it gets no argument.
     */
    public static final int PORTA = 8765;
    /**
     * Field separator for messages in both directions; the split below uses limit -1, so empty
     * trailing fields are kept.
     */
    private static final String SEPARADOR = ";_@-;";
    /**
     * Also handed to each Assinador window, so the log area must exist before the first connection
     * arrives.
     */
    private JTextArea txtInformacoes;
    private Server servidor;

    /**
     * If the port is already taken, start() throws and the exception reaches the caller, so no
     * frame is returned.
     */
    public Principal(int porta) throws Exception {
        initComponents();
        servidor = new Server();
        ServerConnector conector = new ServerConnector(servidor);
        // Binding to the loopback address means only pages on the same machine can connect.
        conector.setHost("127.0.0.1");
        conector.setPort(porta);
        servidor.addConnector(conector);
        servidor.setHandler(new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                // Raised to 64 * 1024 * 1024 = 67,108,864 characters because a whole document
                // travels inside one "arquivo" text message.
                factory.getPolicy().setMaxTextMessageSize(64 * 1024 * 1024);
                // A new Conexao per upgrade gives each connection its own janela field.
                factory.setCreator((requisicao, resposta) -> new Conexao());
            }
        });
        servidor.start();
        log("Serviço iniciado na porta " + porta);
    }

    private void initComponents() {
        txtInformacoes = new JTextArea(20, 60);
        txtInformacoes.setEditable(false);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Serviço de Assinatura Digital - WebSocket");
        getContentPane().add(new JScrollPane(txtInformacoes));
        pack();
    }

    private void log(String texto) {
        // Called from Jetty threads as well as the constructor, so the append is queued on the
        // event thread.
        SwingUtilities.invokeLater(() -> txtInformacoes.append(Funcoes.formatarData(new Date()) + " " + texto + "\n"));
    }

    /**
     * Uma conexão da página: "assinar" abre a janela, "arquivo" acrescenta um documento e
     * "proximo" pede o próximo arquivo assinado. As respostas são as da própria janela.
     */
    private class Conexao extends WebSocketAdapter {

        /**
         * Set by "assinar"; a later "assinar" on the same connection replaces it with a new
         * window.
         */
        private Assinador janela;

        @Override
        public void onWebSocketText(String mensagem) {
            // Example: "concluido;_@-;;_@-;" splits into three fields, the last two empty;
            // "arquivo" messages split into seven fields.
            String[] campos = mensagem.split(SEPARADOR, -1);
            // Only the command and the first field are logged, so for "arquivo" the name appears
            // but not the document content.
            log("Recebido: " + campos[0] + (campos.length > 1 ? " " + campos[1] : ""));
            // Commands run in arrival order because invokeLater queues them in order, and the
            // Swing window is only touched on the event thread.
            SwingUtilities.invokeLater(() -> {
                switch (campos[0]) {
                    case "assinar":
                        // The second field is the window's configuration, such as
                        // "adicionar;limpar", and is empty when absent.
                        janela = new Assinador(campos.length > 1 ? campos[1] : "", getSession().getRemote(), txtInformacoes);
                        janela.setVisible(true);
                        break;
                    case "arquivo":
                        // Fields 1 to 6 are all required; a shorter message throws
                        // ArrayIndexOutOfBoundsException inside the queued task.
                        janela.addArquivo(campos[1], campos[2], campos[3], campos[4], campos[5], campos[6]);
                        break;
                    case "proximo":
                        janela.proximoArquivo();
                }
            });
        }
    }

    public static void main(String args[]) throws Exception {
        // A non-numeric argument throws NumberFormatException before any server starts.
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : PORTA;
        // The server is already listening when the constructor returns, before the frame is shown.
        Principal principal = new Principal(porta);
        java.awt.EventQueue.invokeLater(() -> principal.setVisible(true));
    }
}
