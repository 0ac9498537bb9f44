package br.jus.tjgo.utils;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Filtro do JFileChooser: mostra as pastas e os arquivos cujo nome termina em uma das extensões
 * informadas, sem diferenciar maiúsculas de minúsculas.
 */
public class Filtro extends FileFilter {

    private final String[] extensoes;

    public Filtro(String[] extensoes) {
        // The array is kept as given, so a later change to it changes the filter.
        this.extensoes = extensoes;
    }

    @Override
    public boolean accept(File arquivo) {
        // Folders are always accepted so that the chooser can still navigate through them.
        if (arquivo.isDirectory()) {
            return true;
        }
        String stNome = arquivo.getName().toLowerCase();
        for (String extensao : extensoes) {
            // Only the suffix is compared, so an extension given without a dot, such as "pdf",
            // also matches "xpdf".
            if (stNome.endsWith(extensao.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return "Arquivos " + String.join(", ", extensoes);
    }
}
