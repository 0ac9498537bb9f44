/*
 * Checks AssinadorTJGOWindows against the SunMSCAPI provider. It checks loading a key by alias,
 * refusing a missing alias after a successful load, refusing when os.name does not name Windows,
 * and that clear() on one instance leaves the provider usable by a later one.
 */
package br.jus.tjgo.certificado;

import br.jus.tjgo.testes.Tela;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The store signer, the class on the test's class path (part 001 runs it on its own one). */
public class AssinadorTJGOWindowsTest {

    /**
     * fail throws AssertionError, an Error rather than an Exception, so it escapes this catch and
     * fails the test when the alias is accepted.
     */
    private String erro(AssinadorTJGOWindows assinante, String alias) {
        try {
            assinante.carregaChave(alias);
            fail("devia recusar " + alias);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void recusaAliasAusenteESistemaNaoSuportado() throws Exception {
        Tela.certificados(Tela.novoHome(), "assinante1");
        AssinadorTJGOWindows assinante = new AssinadorTJGOWindows();
        assinante.carregaChave("assinante1");
        assertEquals("SunMSCAPI", assinante.getNomeProvedor());
        // the key loaded before does not stand in for the missing alias
        assertTrue(erro(assinante, "inexistente").contains("para: inexistente"));
        // The signer reads os.name at load time; the finally restores "Linux (win)", the value the
        // other tests depend on.
        System.setProperty("os.name", "Linux");
        try {
            assertTrue(erro(assinante, "assinante1").startsWith("Esse assinador não suporta"));
        } finally {
            System.setProperty("os.name", "Linux (win)");
        }
    }

    @Test
    public void clearNaoDesmontaOProvedorDoSistema() throws Exception {
        Tela.certificados(Tela.novoHome(), "assinante1");
        // clear() on an instance that never loaded a key must not throw.
        new AssinadorTJGOWindows().clear();
        AssinadorTJGOWindows assinante = new AssinadorTJGOWindows();
        assinante.carregaChave("assinante1");
        assinante.clear();
        AssinadorTJGOWindows outro = new AssinadorTJGOWindows();
        outro.carregaChave("assinante1");
        // getName() returns the subject in RFC 2253 form, here "CN=assinante1".
        assertEquals("CN=assinante1", outro.getCertificado().getSubjectX500Principal().getName());
    }
}
