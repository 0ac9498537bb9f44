/*
 * Shared test cases for desktop windows that sign with the operating system's key store. Each part
 * loads its own window class by name through reflection, and subclasses supply the .pdf size limit
 * and may override how the window is built. Every test gets a fresh home with certificates for two
 * signers and a "saida" folder, and windows are closed after each test. The cases cover signing
 * with several signers, the saved configuration, a first run, signing with no signer ticked, the
 * information window, addArquivo with base64 and text, hosted mode, and signing on macOS.
 */
package br.jus.tjgo.testes;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import static br.jus.tjgo.testes.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The desktop jobs of the parts that sign with the operating system's store (001, 002, 004),
 * through each part's own window on the store stand-in with two signers.
 */
public abstract class CasosDesktop {

    protected File home;
    protected File saida;

    /** The part's own window class; each part holds br.jus.tjgo.Desktop.Assinador. */
    private static final String ASSINADOR = "br.jus.tjgo.Desktop.Assinador";

    /** Builds the part's desktop window on the event thread and shows it. */
    protected JFrame abrir() throws Exception {
        // Uses the public no-argument constructor.
        return mostrar(() -> (JFrame) Class.forName(ASSINADOR).getConstructor().newInstance());
    }


    /** The part's hosted-mode window, shown; null where the part has none. */
    protected JFrame abrirHospedado(String textos, String nomes, String configuracao, Retorno retorno) throws Exception {
        try {
            // Looks up the six-argument hosted constructor; a part without it gets null, and the
            // hosted test is skipped through Assume.
            java.lang.reflect.Constructor<?> construtor = Class.forName(ASSINADOR).getConstructor(String.class, String.class,
                    String.class, List.class, List.class, br.jus.tjgo.utils.Concluir.class);
            // The window fills Retorno's own lists, which the test checks afterwards.
            return mostrar(() -> (JFrame) construtor.newInstance(textos, nomes, configuracao, retorno.arquivos, retorno.nomes, retorno));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The part's size limit for a .pdf. */
    protected abstract int limite();

    @Before
    public void preparar() throws Exception {
        home = novoHome();
        certificados(home, "assinante1", "assinante2");
        saida = new File(home, "saida");
        saida.mkdir();
    }

    @After
    public void fechar() throws Exception {
        fecharJanelas();
    }

    protected List<JCheckBox> assinantes(JFrame janela) {
        return todos(janela, JCheckBox.class);
    }

    protected List<String> listados(JFrame janela) {
        return Arrays.asList(todos(janela, java.awt.List.class).get(0).getItems());
    }

    /** Refresh from the store, choose the output folder and tick the given signers. */
    protected JFrame pronta(String... marcados) throws Exception {
        JFrame janela = abrir();
        // Refreshes from the store first so the signer checkboxes exist before marcar.
        clicarEsperar(janela, "Atualiza a L");
        clicar(janela, "Selecionar");
        escolher(saida);
        marcar(janela, marcados);
        return janela;
    }

    @Test
    public void assinaCadaArquivoComCadaAssinanteEGuardaConfiguracao() throws Exception {
        JFrame janela = pronta("assinante1", "assinante2");
        assertEquals(Arrays.asList("assinante1", "assinante2"),
                assinantes(janela).stream().map(JCheckBox::getText).collect(Collectors.toList()));
        File ata = arquivo(home, "ata 1.pdf", 1000);
        File outro = arquivo(home, "outro.pdf", 3000);
        // For a 2 MiB part this is 2,097,153 bytes, one byte over the limit.
        File grande = arquivo(home, "grande.pdf", limite() + 1);
        clicar(janela, "Adicionar");
        escolher(ata, outro, grande);
        assertTrue(responder().contains("grande.pdf"));
        clicar(janela, "Adicionar");
        // Adding a file already in the list does not duplicate it.
        escolher(ata);
        naEdt(() -> null);
        // "ata 1.pdf" is listed without its space, as "ata1.pdf".
        assertEquals(Arrays.asList("ata1.pdf", "outro.pdf"), listados(janela));

        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        conferir(Files.readAllBytes(new File(saida, "ata1.pdf.p7s").toPath()), Files.readAllBytes(ata.toPath()),
                "assinante1", "assinante2");
        conferir(Files.readAllBytes(new File(saida, "outro.pdf.p7s").toPath()), Files.readAllBytes(outro.toPath()),
                "assinante1", "assinante2");
        // Only the two accepted files produce output; the refused one writes nothing.
        assertEquals(2, saida.list().length);

        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "assinadorDesktop.config"))) {
            config.load(in);
        }
        // Saved keys: the last output folder, every signer followed by ';', and the last ticked
        // signer, here "assinante2".
        assertEquals(saida.getAbsolutePath(), config.getProperty("last-Pasta-P7S-name"));
        assertEquals("assinante1;assinante2;", config.getProperty("certificados"));
        assertEquals("assinante2", config.getProperty("assinante"));
        JFrame outra = abrir();
        // A reopened window ticks only the saved last signer but still lists both.
        assertEquals(Arrays.asList("assinante2"), assinantes(outra).stream().filter(JCheckBox::isSelected)
                .map(JCheckBox::getText).collect(Collectors.toList()));
        assertEquals(2, assinantes(outra).size());
        // The first text field shows the saved output folder.
        assertEquals(saida.getAbsolutePath(), todos(outra, JTextField.class).get(0).getText());
    }

    @Test
    public void primeiraExecucaoListaOsAssinantesEAssinaNaPastaDoUsuario() throws Exception {
        JFrame janela = abrir();
        marcar(janela, "assinante1");
        clicar(janela, "Adicionar");
        // The document sits in saida, but no folder was chosen, so the signature is expected in
        // home.
        File ata = arquivo(saida, "ata.pdf", 100);
        escolher(ata);
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        conferir(Files.readAllBytes(new File(home, "ata.pdf.p7s").toPath()), Files.readAllBytes(ata.toPath()), "assinante1");
    }

    @Test
    public void semAssinanteMarcadoNadaEscreve() throws Exception {
        JFrame janela = pronta();
        clicar(janela, "Adicionar");
        escolher(arquivo(home, "a.pdf", 10));
        clicar(janela, "Assinar");
        assertTrue(responder().contains("selecione ao menos um assinante"));
        // Without a ticked signer nothing is written.
        assertEquals(0, saida.list().length);
    }

    @Test
    public void informacoesAbreSuaJanela() throws Exception {
        JFrame janela = abrir();
        clicarEsperar(janela, "Informações");
        // The window is found by its simple class name, "Informacoes".
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f.getClass().getSimpleName().equals("Informacoes")));
    }

    @Test
    public void addArquivoAceitaBase64ETexto() throws Exception {
        JFrame janela = pronta("assinante1");
        byte[] pdf = "%PDF-1.4 ata".getBytes(StandardCharsets.ISO_8859_1);
        naEdt(() -> {
            // Last argument "1" means the content is base64, and the bare name "ata" becomes
            // "ata.html".
            janela.getClass().getMethod("addArquivo", String.class, String.class, String.class, String.class, String.class, String.class)
                    .invoke(janela, "ata", Base64.getEncoder().encodeToString(pdf), "", "", "", "1");
            // Last argument "0" means plain text, and a name already ending in ".html" is kept as
            // it is.
            janela.getClass().getMethod("addArquivo", String.class, String.class, String.class, String.class, String.class, String.class)
                    .invoke(janela, "despacho.html", "Decisão nº 1", "", "", "", "0");
            return null;
        });
        assertEquals(Arrays.asList("ata.html", "despacho.html"), listados(janela));
        clicar(janela, "Assinar");
        assertTrue(responder().startsWith("Assinado com sucesso"));
        conferir(Files.readAllBytes(new File(saida, "ata.html.p7s").toPath()), pdf, "assinante1");
        // The text is compared as ISO-8859-1 bytes, so "ã" and "º" are one byte each.
        conferir(Files.readAllBytes(new File(saida, "despacho.html.p7s").toPath()),
                "Decisão nº 1".getBytes(StandardCharsets.ISO_8859_1), "assinante1");
    }

    @Test
    public void modoHospedadoDevolveAsAssinaturas() throws Exception {
        Retorno retorno = new Retorno();
        JFrame janela = abrirHospedado(Retorno.TEXTOS, "ata__@---despacho.html", "adicionar;limpar", retorno);
        Assume.assumeNotNull(janela);
        assertEquals(Arrays.asList("ata.html", "despacho.html"), listados(janela));
        assertTrue(botao(janela, "Adicionar").isVisible() && botao(janela, "Limpar").isVisible());
        clicarEsperar(janela, "Atualiza a L");
        marcar(janela, "assinante1");
        clicarEsperar(janela, "Assinar");
        retorno.conferirAssinaturas("assinante1");

        Retorno outro = new Retorno();
        JFrame semBotoes = abrirHospedado("texto", "ata", "", outro);
        assertFalse(botao(semBotoes, "Adicionar").isVisible() || botao(semBotoes, "Limpar").isVisible());
        marcar(semBotoes); // the last signer comes back ticked
        clicar(semBotoes, "Assinar");
        assertTrue(responder().contains("selecione ao menos um assinante"));
        clicarEsperar(semBotoes, "Cancelar");
        assertEquals(0, outro.concluidos);
        // Cancel calls fechar once and never concluir.
        assertEquals(1, outro.fechados);
        JFrame fechada = abrirHospedado("texto", "ata", "", outro);
        naEdt(() -> {
            // A window-closing event on a second hosted window also calls fechar, bringing the
            // count to 2, and disposes that window.
            fechada.dispatchEvent(new java.awt.event.WindowEvent(fechada, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertEquals(2, outro.fechados);
        assertFalse(fechada.isDisplayable());
    }

    @Test
    public void assinaNoKeychainDoMac() throws Exception {
        String os = System.getProperty("os.name");
        // The SunMSCAPI provider is removed and kept for restoring. A test provider named "Apple"
        // takes its place, and os.name is set to "Linux (mac)". The finally undoes all three so
        // later tests see the original setup.
        java.security.Provider windows = Security.getProvider("SunMSCAPI");
        Security.removeProvider("SunMSCAPI");
        Security.addProvider(new stubs.ProvedorApple());
        System.setProperty("os.name", "Linux (mac)");
        try {
            JFrame janela = pronta("assinante2");
            File ata = arquivo(home, "ata.pdf", 500);
            clicar(janela, "Adicionar");
            escolher(ata);
            clicar(janela, "Assinar");
            assertTrue(responder().startsWith("Assinado com sucesso"));
            conferir(Files.readAllBytes(new File(saida, "ata.pdf.p7s").toPath()), Files.readAllBytes(ata.toPath()), "assinante2");
        } finally {
            System.setProperty("os.name", os);
            Security.removeProvider("Apple");
            Security.addProvider(windows);
        }
    }
}
