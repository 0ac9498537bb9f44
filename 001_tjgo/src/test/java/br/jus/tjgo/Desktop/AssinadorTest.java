package br.jus.tjgo.Desktop;

import br.jus.tjgo.testes.CasosDesktop;
import br.jus.tjgo.testes.Retorno;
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
    protected JFrame abrirHospedado(String textos, String nomes, String configuracao, Retorno retorno) throws Exception {
        return naEdt(() -> {
            Assinador janela = new Assinador(textos, nomes, configuracao, retorno.arquivos, retorno.nomes, retorno);
            janela.setVisible(true);
            return janela;
        });
    }

    @Override
    protected int limite() {
        return 2 * 1024 * 1024;
    }
}
