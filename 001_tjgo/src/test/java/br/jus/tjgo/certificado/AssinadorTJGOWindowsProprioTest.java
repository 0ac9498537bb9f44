package br.jus.tjgo.certificado;

/** comum's tests of the store signer, run on this part's own AssinadorTJGOWindows. */
public class AssinadorTJGOWindowsProprioTest extends AssinadorTJGOWindowsTest {
}
