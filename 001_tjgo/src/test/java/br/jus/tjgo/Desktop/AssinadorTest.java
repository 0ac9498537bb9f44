package br.jus.tjgo.Desktop;

import br.jus.tjgo.testes.CasosDesktop;

/** The desktop and hosted jobs of this part's own Assinador, built by CasosDesktop. */
public class AssinadorTest extends CasosDesktop {

    /**
     * The size limit, 2 * 1024 * 1024 = 2,097,152 bytes, that the shared CasosDesktop cases run
     * against.
     */
    @Override
    protected int limite() {
        return 2 * 1024 * 1024;
    }
}
