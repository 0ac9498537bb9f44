/*
 * Checks that Filtro accepts a folder and file names ending in one of its extensions in any case,
 * rejects a name where the extension is not the ending or has no dot before it, and lists both
 * extensions in its description.
 */
package br.jus.tjgo.utils;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FiltroTest {

    @Test
    public void mostraPastasEAsExtensoesSemDiferenciarCaixa() throws Exception {
        File pasta = Files.createTempDirectory("filtro").toFile();
        Filtro filtro = new Filtro(new String[]{".mp3", ".pdf"});
        assertTrue(filtro.accept(pasta));
        assertTrue(filtro.accept(new File(pasta, "ATA.PDF")));
        assertTrue(filtro.accept(new File(pasta, "audio.mp3")));
        assertFalse(filtro.accept(new File(pasta, "ata.pdf.txt")));
        assertFalse(filtro.accept(new File(pasta, "pdf")));
        assertTrue(filtro.getDescription().contains(".mp3") && filtro.getDescription().contains(".pdf"));
    }
}
