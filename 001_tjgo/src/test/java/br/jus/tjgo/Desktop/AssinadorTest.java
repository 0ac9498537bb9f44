package br.jus.tjgo.Desktop;

import br.jus.tjgo.testes.CasosDesktop;
import javax.swing.JFrame;

import static br.jus.tjgo.testes.Tela.naEdt;

public class AssinadorTest extends CasosDesktop {

    @Override
    protected JFrame abrir() throws Exception {
        return naEdt(() -> {
            Assinador janela = new Assinador();
            janela.setVisible(true);
            return janela;
        });
    }

    @Override
    protected int limite() {
        return 2 * 1024 * 1024;
    }
}
