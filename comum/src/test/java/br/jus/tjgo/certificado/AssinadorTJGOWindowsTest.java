package br.jus.tjgo.certificado;

import br.jus.tjgo.testes.Tela;
import java.util.Base64;
import java.util.Random;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AssinadorTJGOWindowsTest {

    private String erro(String alias) {
        try {
            new AssinadorTJGOWindows().carregaChave(alias);
            fail("devia recusar " + alias);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Test
    public void recusaAliasAusenteESistemaNaoSuportado() throws Exception {
        Tela.certificados(Tela.novoHome(), "assinante1");
        assertTrue(erro("inexistente").contains("para: inexistente"));
        AssinadorTJGOWindows assinante = new AssinadorTJGOWindows();
        assinante.carregaChave("assinante1");
        assertEquals("SunMSCAPI", assinante.getNomeProvedor());
        System.setProperty("os.name", "Linux");
        try {
            assertTrue(erro("assinante1").startsWith("Esse assinador não suporta"));
        } finally {
            System.setProperty("os.name", "Linux (win)");
        }
    }

    @Test
    public void base64DoP7SConfereComODoJava() {
        P7S p7s = new P7S(new byte[0], "", "", "", "");
        for (int tamanho = 1; tamanho <= 4; tamanho++) {
            byte[] dados = new byte[tamanho];
            new Random(tamanho).nextBytes(dados);
            String esperado = Base64.getEncoder().encodeToString(dados);
            assertEquals(esperado, p7s.codificaBase64(dados));
            assertArrayEquals(dados, P7S.base64Decode(esperado));
        }
    }
}
