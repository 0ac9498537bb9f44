/*
 * Checks that P7S's base64 encoder and decoder match java.util.Base64 on 1 to 4 random bytes.
 */
package br.jus.tjgo.certificado;

import java.util.Base64;
import java.util.Random;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class P7STest {

    @Test
    public void base64DoP7SConfereComODoJava() {
        P7S p7s = new P7S(new byte[0], "", "", "", "");
        // Lengths 1, 2, 3 and 4 give two, one, zero and two '=' padding characters, covering every
        // padding case.
        for (int tamanho = 1; tamanho <= 4; tamanho++) {
            byte[] dados = new byte[tamanho];
            // Seeded by length, so every run uses the same bytes.
            new Random(tamanho).nextBytes(dados);
            String esperado = Base64.getEncoder().encodeToString(dados);
            assertEquals(esperado, p7s.codificaBase64(dados));
            assertArrayEquals(dados, P7S.base64Decode(esperado));
        }
    }
}
