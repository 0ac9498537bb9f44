/*
 * Runs the shared CasosDesktop cases on this part's Assinador, with a 6 MiB .pdf limit, and adds a
 * case for the separate .mp4 limit.
 */
package br.jus.tjgo.Desktop;

import br.jus.tjgo.testes.CasosDesktop;
import java.io.File;
import java.util.Arrays;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import org.junit.Test;

import static br.jus.tjgo.testes.Tela.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AssinadorTest extends CasosDesktop {

    @Override
    protected JFrame abrir() throws Exception {
        // Uses the constructor that takes the log area, passing null.
        return mostrar(() -> new Assinador((JTextArea) null));
    }

    @Override
    protected int limite() {
        // 6 * 1024 * 1024 = 6,291,456 bytes.
        return 6 * 1024 * 1024;
    }

    @Test
    public void mp4TemLimiteProprio() throws Exception {
        JFrame janela = abrir();
        File video = arquivo(home, "video.mp4", limite() + 1);
        // 25 * 1024 * 1024 + 1 = 26,214,401 bytes is refused, while video.mp4 at 6,291,457 bytes
        // is accepted, over the .pdf limit.
        File longo = arquivo(home, "longo.mp4", 25 * 1024 * 1024 + 1);
        clicar(janela, "Adicionar");
        escolher(video, longo);
        assertTrue(responder().contains("longo.mp4"));
        assertEquals(Arrays.asList("video.mp4"), listados(janela));
    }
}
