/*
 * Tests the Desktop Assinador that signs with a certificate file (A1) or a PKCS#11 token (A3). The
 * cases cover typing the password on the on-screen keyboard, a first run that writes to the home
 * folder, a wrong password, co-signing over several rounds, a SoftHSM token, hosted mode with
 * Retorno, and the command-line main. Each test gets a fresh home with one .p12 for assinante1, a
 * "saida" folder and two documents, and all windows are closed afterwards.
 */
package br.jus.tjgo.Desktop;

import br.jus.tjgo.certificado.P7S;
import java.awt.Choice;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import br.jus.tjgo.testes.Retorno;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static br.jus.tjgo.testes.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AssinadorTest {

    /**
     * The A3 test needs this SoftHSM library installed and the SOFTHSM2_CONF variable set.
     */
    private static final String SOFTHSM = "/usr/lib/softhsm/libsofthsm2.so";
    private File home;
    private File saida;
    private File p12;
    private File ata;
    private File despacho;

    @Before
    public void preparar() throws Exception {
        home = novoHome();
        // The keystore is kept in its own subfolder "a"; its file is what the window and main are
        // given.
        p12 = certificados(new File(home, "a"), "assinante1");
        saida = new File(home, "saida");
        saida.mkdir();
        ata = arquivo(home, "ata 1.pdf", 1000);
        despacho = arquivo(home, "despacho.pdf", 2000);
    }

    @After
    public void fechar() throws Exception {
        fecharJanelas();
    }

    private JFrame abrir() throws Exception {
        return mostrar(() -> new Assinador());
    }

    /** Chooses the output folder and, for A1, the certificate file, then adds the two files. */
    private JFrame pronta(File certificado) throws Exception {
        JFrame janela = abrir();
        clicar(janela, "Seleciona a pasta");
        escolher(saida);
        if (certificado != null) {
            clicar(janela, "Selecionao arquivo");
            escolher(certificado);
        }
        clicar(janela, "Adicionar");
        escolher(ata, despacho);
        naEdt(() -> null);
        return janela;
    }

    /**
     * Writes into the first password field directly instead of typing.
     */
    private void senha(JFrame janela, String senha) throws Exception {
        naEdt(() -> {
            todos(janela, JPasswordField.class).get(0).setText(senha);
            return null;
        });
    }

    /**
     * Both signatures are read from the output folder, with the space already dropped from "ata
     * 1.pdf".
     */
    private void conferirSaida(String... assinantes) throws Exception {
        conferir(Files.readAllBytes(new File(saida, "ata1.pdf.p7s").toPath()), Files.readAllBytes(ata.toPath()), assinantes);
        conferir(Files.readAllBytes(new File(saida, "despacho.pdf.p7s").toPath()), Files.readAllBytes(despacho.toPath()), assinantes);
    }

    @Test
    public void a1ComSenhaNoTecladoDaTela() throws Exception {
        JFrame janela = pronta(p12);
        clicar(janela, "Adicionar");
        // 2 * 1024 * 1024 + 1 = 2,097,153 bytes is refused, and adding ata again does not
        // duplicate it, so the list stays at two items.
        escolher(ata, arquivo(home, "grande.pdf", 2 * 1024 * 1024 + 1));
        assertTrue(responder().contains("grande.pdf"));
        assertEquals(Arrays.asList("ata1.pdf", "despacho.pdf"), Arrays.asList(todos(janela, java.awt.List.class).get(0).getItems()));

        // Icon-only buttons in the order found: the first is taken as SHIFT, the second as
        // backspace.
        List<JButton> icones = todos(janela, JButton.class).stream()
                .filter(b -> b.getText().isEmpty() && b.getIcon() != null).collect(Collectors.toList());
        JPasswordField campo = todos(janela, JPasswordField.class).get(0);
        // Trace: "x" then BKSP leaves nothing; SHIFT makes "s" upper once; "e"; CAPS on gives "N";
        // CAPS off, then "h", "a", "1", "2", "3", giving "SeNha123".
        for (String tecla : new String[]{"x", "BKSP", "SHIFT", "s", "e", "CAPS", "n", "CAPS", "h", "a", "1", "2", "3"}) {
            JButton botao = tecla.equals("SHIFT") ? icones.get(0) : tecla.equals("BKSP") ? icones.get(1)
                    : todos(janela, JButton.class).stream().filter(b -> b.getText().equalsIgnoreCase(tecla)).findFirst().get();
            naEdt(() -> {
                botao.doClick();
                return null;
            });
        }
        assertEquals("SeNha123", new String(campo.getPassword()));
        // After checking the keyboard, the field is overwritten with the password actually used
        // for signing.
        senha(janela, "senha123");
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        conferirSaida("assinante1");

        // A new window must show the certificate path and output folder saved by this run.
        JFrame outra = abrir();
        List<String> campos = todos(outra, JTextField.class).stream().map(JTextField::getText).collect(Collectors.toList());
        assertTrue(campos.contains(p12.getAbsolutePath()) && campos.contains(saida.getAbsolutePath()));
    }

    @Test
    public void primeiraExecucaoAssinaNaPastaDoUsuario() throws Exception {
        JFrame janela = abrir();
        clicar(janela, "Selecionao arquivo");
        escolher(p12);
        clicar(janela, "Adicionar");
        escolher(despacho);
        senha(janela, SENHA);
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        conferir(Files.readAllBytes(new File(home, "despacho.pdf.p7s").toPath()), Files.readAllBytes(despacho.toPath()), "assinante1");
    }

    @Test
    public void senhaErradaMostraErroENadaEscreve() throws Exception {
        JFrame janela = pronta(p12);
        senha(janela, "errada");
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Erro"));
        // A failed load must leave the output folder empty.
        assertEquals(0, saida.list().length);
    }

    @Test
    public void coAssinaturaGuardaUmAssinantePorRodada() throws Exception {
        File outro = certificados(new File(home, "b"), "assinante2");
        JFrame janela = pronta(p12);
        naEdt(() -> {
            todos(janela, JCheckBox.class).get(0).setSelected(true);
            return null;
        });
        senha(janela, SENHA);
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        clicar(janela, "Selecionao arquivo");
        escolher(outro);
        senha(janela, SENHA);
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        assertEquals(0, saida.list().length);
        clicar(janela, "Concluir");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        // Each file now carries both signers from the two rounds.
        conferirSaida("assinante1", "assinante2");
    }

    @Test
    public void a3NoTokenPkcs11() throws Exception {
        File tokens = new File(home, "tokens");
        tokens.mkdir();
        // Points SoftHSM's token directory into this test's home by rewriting the file named by
        // SOFTHSM2_CONF.
        Files.writeString(new File(System.getenv("SOFTHSM2_CONF")).toPath(), "directories.tokendir = " + tokens + "\n");
        // Creates a token labelled "assinador" with user PIN 1234 and security officer PIN 4321.
        executar("softhsm2-util", "--init-token", "--free", "--label", "assinador", "--pin", "1234", "--so-pin", "4321");
        File cfg = new File(home, "pkcs11.cfg");
        Files.writeString(cfg.toPath(), "name=SoftHSM\nlibrary=" + SOFTHSM + "\n");
        File token = certificados(new File(home, "t"), "token1");
        // Copies token1's PKCS12 key and certificate into the token through SunPKCS11, configured
        // by cfg.
        executar(System.getProperty("java.home") + "/bin/keytool", "-importkeystore", "-srckeystore", token.getPath(),
                "-srcstoretype", "PKCS12", "-srcstorepass", SENHA, "-destkeystore", "NONE", "-deststoretype", "PKCS11",
                "-providerClass", "sun.security.pkcs11.SunPKCS11", "-providerArg", cfg.getPath(), "-deststorepass", "1234");

        JFrame janela = pronta(null);
        naEdt(() -> {
            // Index 1 is the A3 tab.
            todos(janela, JTabbedPane.class).get(0).setSelectedIndex(1);
            return null;
        });
        clicar(janela, "Seleciona o driver");
        escolher(new File(SOFTHSM));
        senha(janela, "1234");
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        conferirSaida("token1");
        // a second round on the A3 tab, after the list was cleared
        clicar(janela, "Adicionar");
        escolher(ata, despacho);
        senha(janela, "1234");
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        // A new window preselects the driver path used in this run.
        assertEquals(SOFTHSM, todos(abrir(), Choice.class).get(0).getSelectedItem());
    }

    @Test
    public void modoHospedadoDevolveAsAssinaturas() throws Exception {
        Retorno retorno = new Retorno();
        // Hosted constructor: text content, names joined by "__@---", configuration, the two
        // result lists and Retorno as the Concluir callback; bare names are listed with ".html".
        JFrame janela = mostrar(() -> new Assinador(Retorno.TEXTOS, "ata__@---despacho", "adicionar;limpar",
                retorno.arquivos, retorno.nomes, retorno));
        assertEquals(Arrays.asList("ata.html", "despacho.html"), Arrays.asList(todos(janela, java.awt.List.class).get(0).getItems()));
        clicar(janela, "Selecionao arquivo");
        escolher(p12);
        senha(janela, SENHA);
        clicarEsperar(janela, "Assinar");
        retorno.conferirAssinaturas("assinante1");

        Retorno outro = new Retorno();
        JFrame cancelada = mostrar(() -> new Assinador("texto", "ata", "", outro.arquivos, outro.nomes, outro));
        clicarEsperar(cancelada, "Cancelar");
        // Cancelling must call fechar and never concluir.
        assertEquals(0, outro.concluidos);
        assertTrue(outro.fechados > 0);
    }

    /**
     * Captures what main prints and restores System.out in finally even when main throws.
     */
    private String main(String... args) throws Exception {
        PrintStream antes = System.out;
        ByteArrayOutputStream saidaPadrao = new ByteArrayOutputStream();
        System.setOut(new PrintStream(saidaPadrao, true));
        try {
            Assinador.main(args);
        } finally {
            System.setOut(antes);
        }
        return saidaPadrao.toString();
    }

    @Test
    public void linhaDeComando() throws Exception {
        // Arguments: certificate file, password, document and output folder.
        assertTrue(main(p12.getPath(), SENHA, ata.getPath(), saida.getPath()).contains("Assinado com Sucesso"));
        conferir(Files.readAllBytes(new File(saida, "ata 1.pdf.p7s").toPath()), Files.readAllBytes(ata.toPath()), "assinante1");
        // An empty password or a missing document both produce the "Erro:Informe" message.
        assertTrue(main(p12.getPath(), "", ata.getPath()).contains("Erro:Informe"));
        assertTrue(main(p12.getPath(), SENHA).contains("Erro:Informe"));
        assertTrue(main(p12.getPath(), SENHA, despacho.getPath()).contains("Assinado com Sucesso"));
        String base64 = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        conferir(P7S.base64Decode(base64), Files.readAllBytes(despacho.toPath()), "assinante1");
    }
}
