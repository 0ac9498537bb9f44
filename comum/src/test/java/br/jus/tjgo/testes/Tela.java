package br.jus.tjgo.testes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test helper: drives the real windows as a user does (components found by text, doClick, modal
 * dialogs answered from the test thread) and checks the CMS files they write.
 */
public final class Tela {

    public static final String SENHA = "senha123";
    /**
     * This is the dotted identifier that getDigestAlgOID returns for SHA-512.
     */
    private static final String SHA512 = "2.16.840.1.101.3.4.2.3";

    private Tela() {
    }

    /** A temporary user.home, so the settings file of each test starts absent. */
    public static File novoHome() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // user.home changes for the whole JVM, so every test calls this method first.
        System.setProperty("user.home", home.getAbsolutePath());
        return home;
    }

    /** A PKCS#12 file made with keytool, one key entry per alias, served by the store stand-in. */
    public static File certificados(File pasta, String... aliases) throws Exception {
        pasta.mkdirs();
        File p12 = new File(pasta, "certificados.p12");
        // Every alias goes into the same file. Reusing an alias in the same folder makes keytool
        // exit with a non-zero code, which fails the assertion.
        for (String alias : aliases) {
            executar(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", alias, "-dname", "CN=" + alias, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "30", "-storetype", "PKCS12", "-keystore", p12.getPath(),
                    "-storepass", SENHA);
        }
        // The file location and password are handed on through system properties.
        System.setProperty("certificados.arquivo", p12.getAbsolutePath());
        System.setProperty("certificados.senha", SENHA);
        // Set after keytool ran: the JDK starts no process under a name it does not know.
        System.setProperty("os.name", "Linux (win)");
        return p12;
    }

    /** Runs a command with the test's environment and waits for it to succeed. */
    public static void executar(String... comando) throws Exception {
        // inheritIO sends keytool's output to the test log, and any non-zero exit code fails the
        // test.
        assertEquals(0, new ProcessBuilder(comando).inheritIO().start().waitFor());
    }

    public static File arquivo(File pasta, String nome, int tamanho) throws Exception {
        File f = new File(pasta, nome);
        byte[] dados = new byte[tamanho];
        // Seeding with the size makes runs repeatable and gives files of equal size equal content.
        new java.util.Random(tamanho).nextBytes(dados);
        Files.write(f.toPath(), dados);
        return f;
    }

    public static <T> T naEdt(Callable<T> acao) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> erro = new AtomicReference<>();
        // invokeAndWait blocks until the action has run, and it throws an Error if called from the
        // event thread itself.
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(acao.call());
            } catch (Exception e) {
                // Checked and runtime exceptions are rethrown on the test thread, while Errors are
                // not caught here.
                erro.set(e);
            }
        });
        if (erro.get() != null) {
            throw erro.get();
        }
        return r.get();
    }

    /** Builds a window on the event thread and shows it. */
    public static <T extends javax.swing.JFrame> T mostrar(Callable<T> construir) throws Exception {
        return naEdt(() -> {
            T janela = construir.call();
            janela.setVisible(true);
            return janela;
        });
    }

    /** Disposes every window the test left open. */
    public static void fecharJanelas() throws Exception {
        naEdt(() -> {
            // All windows are disposed, dialogs included, so no modal dialog is left behind for
            // the next test.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /** Every component of the given type under raiz, in layout order. */
    public static <T extends Component> List<T> todos(Container raiz, Class<T> tipo) {
        List<T> lista = new ArrayList<>();
        for (Component c : raiz.getComponents()) {
            if (tipo.isInstance(c)) {
                lista.add(tipo.cast(c));
            }
            // The search descends into every container, checkboxes included, giving a depth-first
            // order.
            if (c instanceof Container) {
                lista.addAll(todos((Container) c, tipo));
            }
        }
        return lista;
    }

    /** Ticks exactly the signer boxes with the given aliases; with none, every box is unticked. */
    public static void marcar(Container janela, String... assinantes) throws Exception {
        naEdt(() -> {
            for (JCheckBox c : todos(janela, JCheckBox.class)) {
                // setSelected does not fire action listeners the way a click does.
                c.setSelected(Arrays.asList(assinantes).contains(c.getText()));
            }
            return null;
        });
    }

    /** The button whose text is the one given, or whose tool tip starts with it. */
    public static AbstractButton botao(Container raiz, String texto) {
        // When several buttons match, the first one in layout order wins.
        for (AbstractButton b : todos(raiz, AbstractButton.class)) {
            if (texto.equals(b.getText()) || (b.getToolTipText() != null && b.getToolTipText().startsWith(texto))) {
                return b;
            }
        }
        throw new AssertionError("botão não encontrado: " + texto);
    }

    /** Clicks later on the event thread, so a modal dialog it opens can be answered here. */
    public static void clicar(Container raiz, String texto) {
        AbstractButton b = botao(raiz, texto);
        // invokeLater returns at once, so this thread stays free to answer a modal dialog that the
        // click opens.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks and waits until the click and whatever it started are done. */
    public static void clicarEsperar(Container raiz, String texto) throws Exception {
        clicar(raiz, texto);
        // The empty task runs only after the tasks queued before it, including the click itself.
        naEdt(() -> null);
    }

    private static <T extends Component> T esperar(Class<T> tipo) throws Exception {
        // The wait is at most 600 tries of 50 ms, about 30 seconds.
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                // Only dialogs that are showing count, and the first component found wins.
                if (w instanceof JDialog && w.isShowing()) {
                    List<T> achados = todos((JDialog) w, tipo);
                    if (!achados.isEmpty()) {
                        return achados.get(0);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nenhum diálogo com " + tipo.getSimpleName());
    }

    /** Waits for a message dialog, presses OK and returns its title and message. */
    public static String responder() throws Exception {
        JOptionPane painel = esperar(JOptionPane.class);
        // The title and message are read on the event thread.
        String texto = naEdt(() -> ((JDialog) SwingUtilities.getWindowAncestor(painel)).getTitle() + ": " + painel.getMessage());
        // setValue closes the dialog with OK, and the task below waits until that has been
        // handled.
        SwingUtilities.invokeLater(() -> painel.setValue(JOptionPane.OK_OPTION));
        naEdt(() -> null);
        return texto;
    }

    /**
     * Waits for a file chooser and for its listing of the files' folder, which would reset the
     * choice if it landed later, and approves the given files.
     */
    public static void escolher(File... arquivos) throws Exception {
        JFileChooser chooser = esperar(JFileChooser.class);
        // Each file must either be rejected by the filter, sit in a folder other than the current
        // one, or already appear in the listing. The wait is at most about 30 seconds.
        for (int i = 0; i < 600 && !naEdt(() -> Arrays.stream(arquivos).allMatch(f -> !chooser.accept(f)
                || !f.getParentFile().equals(chooser.getCurrentDirectory())
                || ((javax.swing.plaf.basic.BasicFileChooserUI) chooser.getUI()).getModel().contains(f))); i++) {
            Thread.sleep(50);
        }
        naEdt(() -> {
            // A single-selection chooser receives only the first file.
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(arquivos);
            } else {
                chooser.setSelectedFile(arquivos[0]);
            }
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Checks a .p7s: a CMS SignedData holding the document, with one valid SHA-512 signer info per
     * expected signer, in order.
     */
    public static void conferir(byte[] p7s, byte[] documento, String... assinantes) throws Exception {
        // Verification below names the provider registered as "BC", so it must be installed first.
        Security.addProvider(new BouncyCastleProvider());
        CMSSignedData cms = new CMSSignedData(p7s);
        // A .p7s without embedded content fails here, because getSignedContent returns null for
        // it.
        assertArrayEquals(documento, (byte[]) cms.getSignedContent().getContent());
        Collection<?> infos = cms.getSignerInfos().getSigners();
        List<String> nomes = new ArrayList<>();
        for (Object o : infos) {
            SignerInformation info = (SignerInformation) o;
            assertEquals(SHA512, info.getDigestAlgOID());
            java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) cms
                    .getCertificatesAndCRLs("Collection", "BC").getCertificates(info.getSID()).iterator().next();
            assertTrue(info.verify(cert, "BC"));
            nomes.add(cert.getSubjectX500Principal().getName().replace("CN=", ""));
        }
        // Both lists are sorted, so the order of the signer infos in the file is not checked.
        java.util.Collections.sort(nomes);
        List<String> esperados = new ArrayList<>(Arrays.asList(assinantes));
        java.util.Collections.sort(esperados);
        assertEquals(esperados, nomes);
    }
}
