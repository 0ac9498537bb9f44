/*
 * Window that signs documents with a key from a certificate file (.pfx/.p12, A1 tab) or a PKCS#11
 * library (A3 tab). Documents enter lisP7S from the file picker, or through the six-argument
 * constructor as text from an embedding caller; butAssinarActionPerformed loads the key with the
 * password in texSenha and signs the whole list. The signed results are either written as .p7s
 * files to a folder (ConcluirDesktop) or added as Base64 to the caller's lists before its Concluir
 * object is told (ConcluirApplet). initGeral runs after initComponents: it builds the on-screen
 * keyboard and restores paths from a home-folder properties file, which saveSettings rewrites.
 * When given arguments, main signs one file without a window.
 */
package br.jus.tjgo.Desktop;

import br.jus.tjgo.certificado.AssinadorTJGO;
import br.jus.tjgo.certificado.AssinadorTJGOA1;
import br.jus.tjgo.certificado.AssinadorTJGOA3;
import br.jus.tjgo.certificado.P7S;
import br.jus.tjgo.utils.Concluir;
import br.jus.tjgo.utils.Filtro;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * Two modes share one window. The no-argument constructor writes results to disk, and the
 * six-argument constructor hands results back to a caller. The mode in use is told apart later by
 * whether objApplet is null.
 */
public class Assinador extends javax.swing.JFrame {

    /**
     * One P7S per document, in the order added. The constructor and the add button fill it,
     * butAssinar signs every entry, the Concluir methods read the signed output, and Limpar or
     * butLimpar empty it. It is a raw list, so each read casts back to P7S.
     */
    List lisP7S = new ArrayList();
    AssinadorTJGO assinadorTJGO = null;
    private static final String EXTENSAO = ".p7s";
    /**
     * Resolved against the user's home folder in both loadSettings and saveSettings, so both read
     * and write the same file.
     */
    private static final String CONFIG_FILE_NAME = "assinadorDesktop.config";
    /**
     * Property keys in that file. saveSettings writes a key only when its value is non-empty, so a
     * key left out on save is missing on the next load.
     */
    private static final String PERSONAL_KEYSTORE_FILE_NAME_KEY = "last-PFX-file-name";
    private static final String PKCS11_LIBRARY_FILE_NAME_KEY = "last-PKCS11-file-name";
    private static final String PASTA_P7S = "last-Pasta-P7S-name";
    private static final String PASTA = "last-Pasta-name";

    /**
     * Replaced by aba1, aba2 and Limpar, and made again by butAssinar for each signing round. main
     * uses its own local signer instead.
     */
    private  AssinadorTJGO objAssinante = null;
    /**
     * Lists owned by the embedding caller; ConcluirApplet appends one Base64 result and one name
     * per document to them. Both stay null in desktop mode.
     */
    private List lisArquivos = null;
    private List lisNomeArquivos = null;
    /**
     * Non-null only in the six-argument constructor. butAssinar uses it to choose between
     * ConcluirApplet and ConcluirDesktop, and the close, hide and cancel handlers call fechar on
     * it.
     */
    private Concluir objApplet = null;
    /**
     * Folder last browsed in the add-file dialog, reused as that dialog's start folder.
     * loadSettings can set it to null when the key is absent, which is why every reader checks for
     * null.
     */
    private String stPasta = "";

    /**
     * Library paths already added to the texNomeBiblioteca Choice. java.awt.Choice has no contains
     * lookup, so this list is what keeps loadSettings and initGeral from adding the same path
     * twice.
     */
    private List nomesDeBibliotecas = new ArrayList();

    /**
     * Restores the certificate path, the PKCS#11 library and the output folder from the properties
     * file. When the file is missing, only the output folder is set and the certificate field
     * keeps its empty text. Read errors are printed, and the defaults below still apply.
     */
    private void loadSettings() {

        // Home folder with a trailing separator, for example "/home/user/", so that file names can
        // be appended directly.
        String stPastaInicial = System.getProperty("user.home") + System.getProperty("file.separator");
        String PKCS11FileName = "";
        String lastPataP7S = "";
        String lastCertificateFileName = "";

        File configFileName = new File(stPastaInicial + CONFIG_FILE_NAME);
        if (!configFileName.exists()) {
            // first run: the signed files go to the home folder
            texPastaP7S.setText(stPastaInicial);
            return;
        }
        try {
            Properties configProps = new Properties();
            try (FileInputStream configFileStream = new FileInputStream(configFileName)) {
                configProps.load(configFileStream);
            }
            // getProperty returns null for an absent key, so each value below is checked for null
            // as well as for emptiness.
            lastCertificateFileName = configProps.getProperty(PERSONAL_KEYSTORE_FILE_NAME_KEY);
            PKCS11FileName = configProps.getProperty(PKCS11_LIBRARY_FILE_NAME_KEY);
            lastPataP7S = configProps.getProperty(PASTA_P7S);
            stPasta = configProps.getProperty(PASTA);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // The saved library is restored only if its file still exists. Selecting it here happens
        // before initGeral adds the known libraries, so it stays the current item.
        if (PKCS11FileName != null && PKCS11FileName.length() > 0) {
            File fil = new File(PKCS11FileName);
            if (fil.exists()) {
                if (!nomesDeBibliotecas.contains(PKCS11FileName)) {
                    nomesDeBibliotecas.add(PKCS11FileName);
                    texNomeBiblioteca.add(PKCS11FileName);
                }
                texNomeBiblioteca.select(PKCS11FileName);
            }
        }
        // The home folder is the default for both fields, and a saved non-empty value then
        // replaces it.
        texCaminhoCertificado.setText(stPastaInicial);
        texPastaP7S.setText(stPastaInicial);

        if (lastCertificateFileName != null && lastCertificateFileName.length() != 0) {
            texCaminhoCertificado.setText(lastCertificateFileName);
        }
        if (lastPataP7S != null && lastPataP7S.length() != 0) {
            texPastaP7S.setText(lastPataP7S);
        }
    }

    /**
     * Rewrites the whole properties file from the current field values. A field that is empty now
     * drops its key from the file. Any failure, including an unwritable home folder, is shown in a
     * dialog and is not rethrown.
     */
    private void saveSettings() {
        try {
            Properties configProps = new java.util.Properties();
            if (texCaminhoCertificado.getText().length() > 0) {
                configProps.setProperty(PERSONAL_KEYSTORE_FILE_NAME_KEY, texCaminhoCertificado.getText());
            }
            // java.awt.Choice returns null here when it holds no items, hence the null test.
            String currentLibraryFileName = texNomeBiblioteca.getSelectedItem();
            if (currentLibraryFileName != null && currentLibraryFileName.length() > 0) {
                configProps.setProperty(PKCS11_LIBRARY_FILE_NAME_KEY, currentLibraryFileName);
            }
            if (texPastaP7S.getText().length() > 0) {
                configProps.setProperty(PASTA_P7S, texPastaP7S.getText());
            }
            if (stPasta != null && stPasta.length() > 0) {
                configProps.setProperty(PASTA, stPasta);
            }
            File configFileName = new File(System.getProperty("user.home") + System.getProperty("file.separator") + CONFIG_FILE_NAME);
            try (FileOutputStream configFileStream = new FileOutputStream(configFileName)) {
                configProps.store(configFileStream, "");
            }
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Embedded mode. textoOnline and nomeArquivo each carry several entries joined by the "__@---"
     * separator, and configuracao holds ";"-separated options. The documents are built after
     * initGeral, because initGeral calls Limpar, which would otherwise empty lisP7S again.
     */
    public Assinador(String textoOnline, String nomeArquivo, String configuracao, List lisarquivos, List lisnomearquivos, Concluir objeto) {
        initComponents();
        initGeral();
        String[] lisArquivo = null;
        String[] lisNomeArquivo = null;
        String[] lisConfiguracao = null;
        // An empty or null text leaves lisArquivo null, and no document is then created.
        if (textoOnline != null && textoOnline.length() > 0) {
            lisArquivo = textoOnline.split("__@---");
        }
        if (nomeArquivo != null && nomeArquivo.length() > 0) {
            lisNomeArquivo = nomeArquivo.split("__@---");
        }
        if (configuracao != null && configuracao.length() > 0) {
            lisConfiguracao = configuracao.split(";");
        }
        //caso o layout seja de varios arquivos mostra o painel de adicionar arquvio
        if (lisConfiguracao != null) {
            // Matching is case-insensitive and by substring, so "Adicionar" and "botaoLimpar" both
            // match. Because of the else-if, an entry that contains both words only affects the
            // add button.
            for (int i = 0; i < lisConfiguracao.length; i++) {
                if (lisConfiguracao[i].toLowerCase().contains("adicionar")) {
                    butAdicionarArquivo.setVisible(true);
                } else if (lisConfiguracao[i].toLowerCase().contains("limpar")) {
                    butLimpar.setVisible(true);
                }
            }
        }
        objApplet = objeto;
        lisArquivos = lisarquivos;
        lisNomeArquivos = lisnomearquivos;
        // initComponents already attached butConcluirActionPerformed to this button; this listener
        // is added next to it, so both run on a click.
        butConcluir.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ConcluirApplet(evt);
            }
        });
        // Enter on the focused button concludes the same way, passing a null event.
        butConcluir.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    ConcluirApplet(null);
                }
            }
        });

        // Hidden in this mode because the results go back through the caller's lists rather than
        // to files in a folder.
        jpPastaP7S.setVisible(false);
        // monta os arquivos recebidos em texto
        if (lisArquivo != null && lisArquivo.length > 0) {
            for (int i = 0; i < lisArquivo.length; i++) {
                // Name used when no names were passed, or when the matching name is empty.
                String stNomeArquivo = "online.html";
                if (lisNomeArquivo != null && lisNomeArquivo[i].length() > 0) {
                    // Any ".html" is removed and one is appended, so "ata" and "ata.html" both
                    // become "ata.html".
                    stNomeArquivo = lisNomeArquivo[i].replace(".html", "") + ".html";
                }
                try {
                    // Changes the default locale of the whole JVM, not just this window, and does
                    // so again on every iteration.
                    java.util.Locale.setDefault(new java.util.Locale("pt", "BR"));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The text is encoded as ISO-8859-1 bytes, and those bytes are what gets
                    // signed. The labTotal count is not updated in this path.
                    java.io.PrintStream printStream = new java.io.PrintStream(out, true, "ISO8859_1");
                    printStream.print(lisArquivo[i]);
                    printStream.close();
                    byte[] documentToSign = out.toByteArray();
                    lisP7S.add(new P7S(documentToSign, stNomeArquivo, "", "", ""));
                    lisArquivosSelecionados.add(stNomeArquivo);
                } catch (java.io.IOException e) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Erro ao tentar converter o arquivo on-line.", "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Shared setup for both constructors. The order matters: tecladoVirtual needs jpTeclado from
     * initComponents, loadSettings fills the path fields, and Limpar then resets the password, the
     * list and the buttons without touching those paths. Any exception is printed, and the window
     * is still built.
     */
    private void initGeral() {
        try {
            setBackground(SystemColor.control);
            // Centralizar tela
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The size comes from pack in initComponents. For a 1920x1080 screen and a 460x530
            // frame, the position is (730, 275).
            Dimension dialogSize = getSize();
            int centerPosX = (screenSize.width - dialogSize.width) / 2;
            int centerPosY = (screenSize.height - dialogSize.height) / 2;
            setLocation(centerPosX, centerPosY);
            setMinimumSize(new Dimension(460, 530));
            tecladoVirtual();
            System.gc();
            loadSettings();
            Limpar();
            // Default PKCS#11 library locations for Windows, Linux and macOS. Only paths that
            // exist on disk are offered. When no saved library was selected, the first path added
            // becomes the Choice's current item.
            String[] bibliotecasConhecidas = new String[]{
                "C:\\WINDOWS\\system32\\aetpkss1.dll",
                "C:\\WINDOWS\\system32\\etpkcs11.dll",
                "/usr/lib/opensc-pkcs11.so",
                "/usr/local/lib/libaetpkss.dylib"};
            for (String nomeBiblioteca : bibliotecasConhecidas) {
                if (new File(nomeBiblioteca).exists()) {
                    //Verifica se a lib foi adicionada na lista de bibliotecas. Contém a lib? Não adiciona.
                    if (!nomesDeBibliotecas.contains(nomeBiblioteca)) {
                        nomesDeBibliotecas.add(nomeBiblioteca);
                        texNomeBiblioteca.add(nomeBiblioteca);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Desktop mode: both list buttons are visible, and Concluir writes .p7s files to the folder in
     * texPastaP7S.
     */
    public Assinador() {
        initComponents();
        initGeral();
        butAdicionarArquivo.setVisible(true);
        butLimpar.setVisible(true);
        butConcluir.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ConcluirDesktop(evt);
            }
        });
        butConcluir.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    ConcluirDesktop(null);
                }
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jpArquivo = new javax.swing.JPanel();
        butAdicionarArquivo = new javax.swing.JButton();
        lisArquivosSelecionados = new java.awt.List();
        butLimpar = new javax.swing.JButton();
        labTotal = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jpAbaCertificadoA1 = new javax.swing.JPanel();
        jpCertificado = new javax.swing.JPanel();
        butSelecionarA1 = new javax.swing.JButton();
        texCaminhoCertificado = new javax.swing.JTextField();
        jpAbaCertificadoA3 = new javax.swing.JPanel();
        jpCertificadoA3 = new javax.swing.JPanel();
        butSelecionarA3 = new javax.swing.JButton();
        texNomeBiblioteca = new java.awt.Choice();
        butCancelar = new javax.swing.JButton();
        butConcluir = new javax.swing.JButton();
        jpPastaP7S = new javax.swing.JPanel();
        texPastaP7S = new javax.swing.JTextField();
        butSelecionarPasta = new javax.swing.JButton();
        jpPortaTeclado = new javax.swing.JPanel();
        texSenha = new javax.swing.JPasswordField();
        jpTeclado = new javax.swing.JPanel();
        butAssinar = new javax.swing.JButton();
        chjCoassinatura = new javax.swing.JCheckBox();

        // DISPOSE_ON_CLOSE makes closing the window raise windowClosed, which runs
        // formWindowClosed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("TJGO - Assinatura Digital (2MB)");
        // Kept above other windows. The file choosers and dialogs opened below use this frame as
        // their parent.
        setAlwaysOnTop(true);
        setFocusTraversalPolicyProvider(true);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                formComponentHidden(evt);
            }
        });

        jpArquivo.setBorder(javax.swing.BorderFactory.createTitledBorder("Selecione o(s) Arquivo(s) a ser(em) assinado(s):"));
        butAdicionarArquivo.setText("Adicionar");
        butAdicionarArquivo.setToolTipText("Clique para adicionar novos arquivos");
        butAdicionarArquivo.setPreferredSize(new java.awt.Dimension(78, 21));
        butAdicionarArquivo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butAdicionarArquivoActionPerformed(evt);
            }
        });

        butLimpar.setText("Limpar");
        butLimpar.setToolTipText("Limpar a lista de arquivos");
        butLimpar.setPreferredSize(new java.awt.Dimension(78, 21));
        butLimpar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butLimparActionPerformed(evt);
            }
        });

        labTotal.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labTotal.setToolTipText("Quantidade de Arquivos Selecionados");
        jButton1.setFont(new java.awt.Font("Tahoma", 0, 10));
        jButton1.setText("informações");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout jpArquivoLayout = new GroupLayout(jpArquivo);
        jpArquivo.setLayout(jpArquivoLayout);
        jpArquivoLayout.setHorizontalGroup(
            jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                .addComponent(lisArquivosSelecionados, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                        .addComponent(labTotal, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                        .addGap(33, 33, 33))
                    .addGroup(GroupLayout.Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                        .addGroup(jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jButton1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(butLimpar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(butAdicionarArquivo, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())))
        );
        jpArquivoLayout.setVerticalGroup(
            jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                .addComponent(butAdicionarArquivo, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(butLimpar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 16, Short.MAX_VALUE)
                .addComponent(labTotal, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
            .addComponent(lisArquivosSelecionados, GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE)
        );
        jButton1.getAccessibleContext().setAccessibleDescription("Informações Sobre o Assinador");
        jTabbedPane1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jTabbedPane1.setMinimumSize(new java.awt.Dimension(160, 40));
        jTabbedPane1.setPreferredSize(new java.awt.Dimension(160, 40));
        // ancestorAdded fires when this tab's panel is shown, so switching to the A1 tab sets boA1
        // and a new A1 signer.
        jpAbaCertificadoA1.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
                aba1(evt);
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
            }
        });

        jpCertificado.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Selecione seu Certificado Digital (.PFX / .P12):", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(51, 102, 0)));
        butSelecionarA1.setText("Selecionar");
        butSelecionarA1.setToolTipText("Selecionao arquivo do certificado A1");
        butSelecionarA1.setPreferredSize(new java.awt.Dimension(78, 21));
        butSelecionarA1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSelecionarCertificadoA1ActionPerformed(evt);
            }
        });

        butSelecionarA1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                butSelecionarA1KeyPressed(evt);
            }
        });

        // Not editable: the certificate path comes only from the chooser or from saved settings.
        texCaminhoCertificado.setEditable(false);
        texCaminhoCertificado.setBackground(new java.awt.Color(255, 255, 204));
        texCaminhoCertificado.setBorder(javax.swing.BorderFactory.createCompoundBorder());
        GroupLayout jpCertificadoLayout = new GroupLayout(jpCertificado);
        jpCertificado.setLayout(jpCertificadoLayout);
        jpCertificadoLayout.setHorizontalGroup(
            jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpCertificadoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(texCaminhoCertificado, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(butSelecionarA1, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                .addGap(8, 8, 8))
        );
        jpCertificadoLayout.setVerticalGroup(
            jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpCertificadoLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(jpCertificadoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(texCaminhoCertificado, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(butSelecionarA1, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
        );
        butSelecionarA1.getAccessibleContext().setAccessibleDescription("Seleciona o arquivo do certificado A1");
        GroupLayout jpAbaCertificadoA1Layout = new GroupLayout(jpAbaCertificadoA1);
        jpAbaCertificadoA1.setLayout(jpAbaCertificadoA1Layout);
        jpAbaCertificadoA1Layout.setHorizontalGroup(
            jpAbaCertificadoA1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jpCertificado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jpAbaCertificadoA1Layout.setVerticalGroup(
            jpAbaCertificadoA1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAbaCertificadoA1Layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addComponent(jpCertificado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jTabbedPane1.addTab("Certificado A1 (Arquivo)", jpAbaCertificadoA1);
        // Same mechanism for the A3 tab, through aba2.
        jpAbaCertificadoA3.addAncestorListener(new javax.swing.event.AncestorListener() {
            public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
            }
            public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
                aba2(evt);
            }
            public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
            }
        });

        jpCertificadoA3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Selecione o arquivo da biblioteca PKCS#11 (.dll / .so / .dylib) :", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 51, 153)));
        butSelecionarA3.setText("Selecionar");
        butSelecionarA3.setToolTipText("Seleciona o driver do dispositivo A3");
        butSelecionarA3.setPreferredSize(new java.awt.Dimension(78, 21));
        butSelecionarA3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSelecionarCertificadoA3ActionPerformed(evt);
            }
        });

        butSelecionarA3.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                butSelecionarA3KeyPressed(evt);
            }
        });

        texNomeBiblioteca.setBackground(new java.awt.Color(255, 255, 204));
        GroupLayout jpCertificadoA3Layout = new GroupLayout(jpCertificadoA3);
        jpCertificadoA3.setLayout(jpCertificadoA3Layout);
        jpCertificadoA3Layout.setHorizontalGroup(
            jpCertificadoA3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpCertificadoA3Layout.createSequentialGroup()
                .addComponent(texNomeBiblioteca, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(butSelecionarA3, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE))
        );
        jpCertificadoA3Layout.setVerticalGroup(
            jpCertificadoA3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpCertificadoA3Layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(jpCertificadoA3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(butSelecionarA3, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(texNomeBiblioteca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        GroupLayout jpAbaCertificadoA3Layout = new GroupLayout(jpAbaCertificadoA3);
        jpAbaCertificadoA3.setLayout(jpAbaCertificadoA3Layout);
        jpAbaCertificadoA3Layout.setHorizontalGroup(
            jpAbaCertificadoA3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jpCertificadoA3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jpAbaCertificadoA3Layout.setVerticalGroup(
            jpAbaCertificadoA3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAbaCertificadoA3Layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addComponent(jpCertificadoA3, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpCertificadoA3.getAccessibleContext().setAccessibleName("Selecione o arquivo da biblioteca PKCS#11 (.dll / .so) :");
        jTabbedPane1.addTab("Certificado A3 (Cartão / Token)", jpAbaCertificadoA3);
        butCancelar.setText("Cancelar");
        butCancelar.setToolTipText("Clique para cancelar as assinaturas");
        butCancelar.setPreferredSize(new java.awt.Dimension(78, 21));
        butCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butCancelarActionPerformed(evt);
            }
        });

        butCancelar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                butCancelarKeyPressed(evt);
            }
        });

        butConcluir.setText("Concluir");
        butConcluir.setToolTipText("Clique para finalizar as assinaturas");
        butConcluir.setMaximumSize(new java.awt.Dimension(75, 23));
        butConcluir.setMinimumSize(new java.awt.Dimension(75, 23));
        butConcluir.setPreferredSize(new java.awt.Dimension(78, 21));
        butConcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butConcluirActionPerformed(evt);
            }
        });

        jpPastaP7S.setBorder(javax.swing.BorderFactory.createTitledBorder("Pasta onde ficará o(s) arquivo(s) assinado(s)"));
        texPastaP7S.setEditable(false);
        texPastaP7S.setBackground(new java.awt.Color(255, 255, 204));
        texPastaP7S.setBorder(javax.swing.BorderFactory.createCompoundBorder());
        butSelecionarPasta.setText("Selecionar");
        butSelecionarPasta.setToolTipText("Seleciona a pasta onde será salvo os arquivos assinados");
        butSelecionarPasta.setPreferredSize(new java.awt.Dimension(78, 21));
        butSelecionarPasta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSelecionarPastaActionPerformed(evt);
            }
        });

        butSelecionarPasta.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                butSelecionarPastaKeyPressed(evt);
            }
        });

        GroupLayout jpPastaP7SLayout = new GroupLayout(jpPastaP7S);
        jpPastaP7S.setLayout(jpPastaP7SLayout);
        jpPastaP7SLayout.setHorizontalGroup(
            jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPastaP7SLayout.createSequentialGroup()
                .addComponent(texPastaP7S)
                .addGap(21, 21, 21)
                .addComponent(butSelecionarPasta, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jpPastaP7SLayout.setVerticalGroup(
            jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPastaP7SLayout.createSequentialGroup()
                .addGroup(jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(texPastaP7S, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(butSelecionarPasta, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpPortaTeclado.setBorder(javax.swing.BorderFactory.createTitledBorder("Digite a senha do seu Certificado ou PIN do Cartão / Token:"));
        texSenha.setPreferredSize(new java.awt.Dimension(6, 22));
        // Enter in the password field starts signing, the same as the Assinar button.
        texSenha.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                AssinarEnter(evt);
            }
        });

        GroupLayout jpTecladoLayout = new GroupLayout(jpTeclado);
        jpTeclado.setLayout(jpTecladoLayout);
        jpTecladoLayout.setHorizontalGroup(
            jpTecladoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // Height 104 leaves room for the keyboard's five rows of 19 pixels (95) placed by
        // tecladoVirtual.
        jpTecladoLayout.setVerticalGroup(
            jpTecladoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 104, Short.MAX_VALUE)
        );
        butAssinar.setText("Assinar");
        butAssinar.setToolTipText("Clique para inserir uma assinaturas");
        butAssinar.setMaximumSize(new java.awt.Dimension(75, 23));
        butAssinar.setMinimumSize(new java.awt.Dimension(75, 23));
        butAssinar.setPreferredSize(new java.awt.Dimension(78, 21));
        butAssinar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butAssinarActionPerformed(evt);
            }
        });

        butAssinar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                butAssinarKeyPressed(evt);
            }
        });

        chjCoassinatura.setText("co-assinatura");
        chjCoassinatura.setToolTipText("Clique quando mais de uma pessoa for assinar o documento.");
        GroupLayout jpPortaTecladoLayout = new GroupLayout(jpPortaTeclado);
        jpPortaTeclado.setLayout(jpPortaTecladoLayout);
        jpPortaTecladoLayout.setHorizontalGroup(
            jpPortaTecladoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPortaTecladoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPortaTecladoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jpTeclado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jpPortaTecladoLayout.createSequentialGroup()
                        .addComponent(texSenha, GroupLayout.PREFERRED_SIZE, 325, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPortaTecladoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(butAssinar, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                            .addComponent(chjCoassinatura))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jpPortaTecladoLayout.setVerticalGroup(
            jpPortaTecladoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPortaTecladoLayout.createSequentialGroup()
                .addGroup(jpPortaTecladoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(texSenha, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(chjCoassinatura, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(butAssinar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpTeclado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        butAssinar.getAccessibleContext().setAccessibleDescription("Clique para inserir uma assinatura");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(butCancelar, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(butConcluir, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addGap(14, 14, 14))
            .addGroup(layout.createSequentialGroup()
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jpArquivo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpPortaTeclado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            .addComponent(jpPastaP7S, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jpArquivo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpPastaP7S, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpPortaTeclado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(butCancelar, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(butConcluir, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
        );
        jTabbedPane1.getAccessibleContext().setAccessibleName("Certificado A1 (Arquivo)");
        pack();
    }
    /**
     * Signs every document in lisP7S with one key. The path comes from the A1 text field or from
     * the A3 Choice, depending on boA1. Without co-signing, the method concludes at once; with
     * co-signing, it leaves the list signed so that another certificate can sign it in a later
     * round.
     */
    private void butAssinarActionPerformed(java.awt.event.ActionEvent evt)
    {
        // An empty list is refused before any key is loaded.
        if (lisP7S.size() <= 0) {
            javax.swing.JOptionPane.showMessageDialog(this, "Não existem arquivos selecionados para assinar.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String stCaminho = texCaminhoCertificado.getText();
        if (boA1 == false) {
            stCaminho = texNomeBiblioteca.getSelectedItem();
        }

        // For A3, an empty Choice gives null here, which is refused the same way as an empty path.
        if (stCaminho == null || stCaminho.length() == 0) {
            javax.swing.JOptionPane.showMessageDialog(this, "Selecione um certificado.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            // Each round gets its own signer: P7S signs later, with every signer it was given.
            objAssinante = boA1 ? new AssinadorTJGOA1() : new AssinadorTJGOA3();
            if (objAssinante != null) {
                // All files in lisP7S are signed with one key load. Any failure is rethrown
                // unchecked and reaches the outer catch, which shows its message. In that case
                // clear is skipped and the password field keeps its text.
                AccessController.doPrivileged(new PrivilegedAction<Void>() {

                    public Void run() {
                        try {
                            // The outer stCaminho is reassigned, so the anonymous class cannot
                            // capture it; it reads the same fields again instead.
                            String stCaminho = texCaminhoCertificado.getText();
                            if (boA1 == false) {
                                stCaminho = texNomeBiblioteca.getSelectedItem();
                            }

                            // The password is turned into a String and passed to carregaChave
                            // together with the certificate file path or the PKCS#11 library path.
                            objAssinante.carregaChave(stCaminho, new String(texSenha.getPassword()));

                        // Files are signed in list order; the first one that fails stops the loop.
                        for (int i = 0; i < lisP7S.size(); i++) {
                            br.jus.tjgo.certificado.P7S tempP7S = (br.jus.tjgo.certificado.P7S) lisP7S.get(i);
                            tempP7S.Assinar(objAssinante);
                        }
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }
                        // Reached only when every file was signed.
                        objAssinante.clear();
                        return null;
                    }
                });

            }
            // The password field is cleared only after a successful round.
            texSenha.setText("");

            // In co-sign mode, adding files is disabled so that every signer signs the same set,
            // and Concluir becomes available to finish.
            if (chjCoassinatura.isSelected()) {
                String stMensagem = lisP7S.size() +
                        " Arquivo(s) assinado(s) com sucesso(s).\n\n"+
                        "Se desejar co-assinar o(s) arquivo(s):\n"+
                        "Selecione outro certificado ou insira um novo \"Cartão/Token\". \n\n"+
                        "Para finalizar clique em \"Concluir\".";
                javax.swing.JOptionPane.showMessageDialog(this, stMensagem, "Assinado com sucesso", JOptionPane.INFORMATION_MESSAGE);
                butConcluir.setEnabled(true);
                butAdicionarArquivo.setEnabled(false); //desativa o botão de adicionar arquivos
            } else {
                // Without co-signing, the result is delivered straight away by the route that
                // matches the constructor used.
                if (objApplet != null) {
                    ConcluirApplet(null);
                } else {
                    ConcluirDesktop(null);
                }
            }
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }

        // Reached after success and after a shown error alike, so the cursor never stays in wait
        // mode.
        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        butConcluir.requestFocusInWindow();

    }

    /**
     * Returns the window to its starting state for a new batch: the password, both lists and the
     * count are cleared, Concluir is disabled and Add is enabled again. The certificate path, the
     * library and the output folder are kept.
     */
    private void Limpar() {
        texSenha.setText("");
        lisArquivosSelecionados.removeAll();
        lisP7S.clear();
        // Resets the signer to A1 regardless of the selected tab; butAssinar makes a new one from
        // boA1 each round.
        objAssinante = new AssinadorTJGOA1();
        labTotal.setText("");
        butConcluir.setEnabled(false);
        butAdicionarArquivo.setEnabled(true);
    }

    //retira caracteres especiais do nome do arquivo
    private String retirarCaracteresEspeciais(String nome) {
        // Removes spaces, quotes, path separators and the other listed characters, while dots are
        // kept. For example, "Meu Arquivo: v1?.pdf" becomes "MeuArquivov1.pdf".
        return nome.replace("~", "").replace("^", "").replace("`", "").replace("´", "").replace("'", "").replace(" ", "").replace("\\", "").replace("/", "").replace("|", "").replace(":", "").replace("*", "").replace("?", "").replace("\"", "").replace("<", "").replace(">", "");
    }

    /**
     * Lets the user pick several .mp3 or .pdf files and adds each accepted one to lisP7S, read
     * fully into memory, under its cleaned name. Files that are too large are gathered into one
     * warning, and files that cannot be read get their own error dialog.
     */
    private void butAdicionarArquivoActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser chooser = new JFileChooser();
        String stMensagem = "Cada arquivo selecionado deve possuir menos de 2MB.";
        boolean boMensagem = false;
        chooser.setMultiSelectionEnabled(true);
        String stTipo[] = {".mp3", ".pdf"};
        // With the accept-all filter turned off, only the Filtro for these extensions is offered.
        chooser.addChoosableFileFilter(new Filtro(stTipo));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setEnabled(false);
        // Starts in the folder remembered from the last use or from saved settings.
        if (stPasta != null && stPasta.length() > 0) {
            chooser.setCurrentDirectory(new File(stPasta));
        }
        int inResposta = chooser.showOpenDialog(this);
        // The folder is remembered even when the dialog is cancelled. On cancel no file is added,
        // not even those highlighted in the dialog.
        stPasta = chooser.getCurrentDirectory().getAbsolutePath();
        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        // Cancel gives an empty array, so the loop does nothing.
        File[] filArquivos = inResposta == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles() : new File[0];
        // Each file must be at most 2 MB (2097152 = 2 * 1024 * 1024 bytes), matching the limit in
        // the window title.
        for (int i = 0; i < filArquivos.length; i++) {
            long fileSize = filArquivos[i].length();
            if (fileSize <= 2097152) {
                boolean boInserir = true;

                // Duplicates are detected case-insensitively by comparing the cleaned name with
                // the cleaned names stored.
                for (int j = 0; j < lisP7S.size(); j++) {
                    // Because names are compared after cleaning, "a b.pdf" and "ab.pdf" count as
                    // the same document, and the second one is skipped without a message.
                    if (retirarCaracteresEspeciais(filArquivos[i].getName()).equalsIgnoreCase(((br.jus.tjgo.certificado.P7S) lisP7S.get(j)).getNomeArquivo())) {
                        boInserir = false;
                        break;
                    }
                }

                if (boInserir) {
                    // The visible list entry is added after the read, so a file that cannot be
                    // read is reported and appears in neither list.
                    try {
                        lisP7S.add(new P7S(lerArquivo(filArquivos[i]), retirarCaracteresEspeciais(filArquivos[i].getName()), "", "", ""));
                        lisArquivosSelecionados.add(retirarCaracteresEspeciais(filArquivos[i].getName()));
                    } catch (java.io.IOException ex) {
                        javax.swing.JOptionPane.showMessageDialog(this, "Não foi possível ler o arquivo " + filArquivos[i] + ":\n" + ex.getMessage(), "Erro - Arquivos não incluidos", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                stMensagem = stMensagem + "\nO arquivo " + filArquivos[i] + " não será adicionado.";
                boMensagem = true;
            }

        }
        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Shows the size of the whole list, not only the files added in this call.
        labTotal.setText(String.valueOf(lisP7S.size()));
        // A single dialog lists every rejected file, each on its own line after the size rule.
        if (boMensagem) {
            javax.swing.JOptionPane.showMessageDialog(this, stMensagem, "Erro - Arquivos não incluidos", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The loop keeps calling read until the whole file is in the buffer, because a single read may
     * return fewer bytes; a file that shrank meanwhile ends in an error. The file size is assumed
     * to fit in an int.
     */
    private static byte[] lerArquivo(File file) throws IOException {
        try (FileInputStream fileStream = new FileInputStream(file)) {
            int fileSize = (int) file.length();
            byte[] data = new byte[fileSize];
            for (int bytesRead = 0, lidos; bytesRead < fileSize; bytesRead += lidos) {
                lidos = fileStream.read(data, bytesRead, fileSize - bytesRead);
                if (lidos < 0) {
                    throw new java.io.EOFException(file.getPath());
                }
            }
            return data;
        }
    }

    /**
     * Empties both lists, shows 0 and enables Add again, which also ends the lock that co-signing
     * placed on adding files.
     */
    private void butLimparActionPerformed(java.awt.event.ActionEvent evt)
    {
        lisArquivosSelecionados.removeAll();
        lisP7S.clear();
        labTotal.setText(String.valueOf(lisP7S.size()));
        butAdicionarArquivo.setEnabled(true);
    }

    /**
     * Only a folder can be picked; cancelling leaves the current output folder unchanged.
     */
    private void butSelecionarPastaActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setToolTipText("Selecione a pasta para salvar o(s) arquivo(s)");
        if (fileChooser.showDialog(this, "Selecionar") == JFileChooser.APPROVE_OPTION) {
            texPastaP7S.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Raised after dispose, whether it came from the close box or from butCancelar.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt)
    {
        Limpar();
        if (objApplet != null) {
            objApplet.fechar();
        }
    }

    /**
     * dispose then raises windowClosed, so Limpar and fechar run a second time through
     * formWindowClosed.
     */
    private void butCancelarActionPerformed(java.awt.event.ActionEvent evt)
    {
        Limpar();
        if (objApplet != null) {
            objApplet.fechar();
        }
        dispose();
    }

    /**
     * Also raised when ConcluirApplet hides the window with setVisible(false).
     */
    private void formComponentHidden(java.awt.event.ComponentEvent evt)
    {
        Limpar();
        if (objApplet != null) {
            objApplet.fechar();
        }
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        new Informacoes().setVisible(true);
    }

    /**
     * Enter in the password field signs. The butAssinar handler does not read the event, so null
     * is passed.
     */
    private void AssinarEnter(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            butAssinarActionPerformed(null);
        }
    }

    private void butCancelarKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            butCancelarActionPerformed(null);
        }
    }

    private void butAssinarKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            butAssinarActionPerformed(null);
        }
    }

    private void butSelecionarPastaKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            butSelecionarPastaActionPerformed(null);
        }
    }

    private void butConcluirActionPerformed(java.awt.event.ActionEvent evt)
    {
    }

    /**
     * Runs when the A3 tab's panel is shown and switches signing to the PKCS#11 library path.
     */
    private void aba2(javax.swing.event.AncestorEvent evt)
    {
        objAssinante = new AssinadorTJGOA3();
        boA1 = false;
    }

    private void butSelecionarA3KeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            butSelecionarCertificadoA3ActionPerformed(null);
        }
    }

    /**
     * Lets the user browse for a .dll, .so or .dylib file and makes it the selected library. The
     * choice is saved by saveSettings only after a later conclusion.
     */
    private void butSelecionarCertificadoA3ActionPerformed(java.awt.event.ActionEvent evt)
    {
        jpTeclado.setVisible(true);

        JFileChooser fileChooser = new JFileChooser();
        String stTipo[] = {".dll", ".so", ".dylib"};
        fileChooser.addChoosableFileFilter(new Filtro(stTipo));
        fileChooser.setAcceptAllFileFilterUsed(false);
        // The item count is checked first because getSelectedItem on an empty Choice returns null,
        // and calling length on it would fail.
        if (texNomeBiblioteca.getItemCount() >= 1 && texNomeBiblioteca.getSelectedItem().length() > 0) {
            String libraryFileName = texNomeBiblioteca.getSelectedItem();
            File directory = new File(libraryFileName).getParentFile();
            fileChooser.setCurrentDirectory(directory);
        }
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String selectedLibFile = fileChooser.getSelectedFile().getAbsolutePath();
            // The path is added to the Choice but not to nomesDeBibliotecas.
            texNomeBiblioteca.add(selectedLibFile);
            texNomeBiblioteca.select(selectedLibFile);
        }

    }

    /**
     * Runs when the A1 tab's panel is shown, and also when the window first opens on that tab,
     * which matches boA1's initial true.
     */
    private void aba1(javax.swing.event.AncestorEvent evt)
    {
        objAssinante = new AssinadorTJGOA1();
        boA1 = true;
    }

    private void butSelecionarA1KeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            butSelecionarCertificadoA1ActionPerformed(null);
        }
    }

    private void butSelecionarCertificadoA1ActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser fileChooser = new JFileChooser();
        String stTipo[] = {".pfx", ".p12"};
        fileChooser.addChoosableFileFilter(new Filtro(stTipo));
        fileChooser.setAcceptAllFileFilterUsed(false);
        if (texPastaP7S.getText().length() > 0) {
            String libraryFileName = texPastaP7S.getText();
            File directory = new File(libraryFileName).getParentFile();
            fileChooser.setCurrentDirectory(directory);
        }
        // Only an approved choice replaces the path, and it is stored as absolute.
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String selectedLibFile = fileChooser.getSelectedFile().getAbsolutePath();
            texCaminhoCertificado.setText(selectedLibFile);
        }
    }

    /**
     * Writes each signed result as <folder>/<name>.p7s. An error stops the remaining files and is
     * shown; the list is kept so it can be signed again.
     */
    private void ConcluirDesktop(java.awt.event.ActionEvent evt) {
        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            for (int i = 0; i < lisP7S.size(); i++) {
                br.jus.tjgo.certificado.P7S tempP7S = (br.jus.tjgo.certificado.P7S) lisP7S.get(i);
                // Reads the signed bytes of this document, holding every signature applied in the
                // rounds so far.
                byte temArquivo[] = tempP7S.getP7S();
                // For the folder "C:\out" and the name "ata.pdf", the output is
                // "C:\out\ata.pdf.p7s"; an existing file with that name is overwritten.
                java.io.File file = new java.io.File(texPastaP7S.getText() + System.getProperty("file.separator") + tempP7S.getNomeArquivo() + EXTENSAO);
                try (java.io.FileOutputStream envfos = new java.io.FileOutputStream(file)) {
                    envfos.write(temArquivo);
                }
            }
            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            javax.swing.JOptionPane.showMessageDialog(this, lisP7S.size()+"Aquivo(s) Assinado(s)", "Assinado com sucesso", JOptionPane.INFORMATION_MESSAGE);

            // Settings are saved only after every file was written, then the window is cleared for
            // a new batch.
            saveSettings();
            Limpar();
            butCancelar.requestFocusInWindow();
        } catch (Exception ex) {
            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Hands the signed documents to the caller: each document adds its Base64 form and its name to
     * the caller's lists, at the same index. The window is then hidden, the settings are saved and
     * cleared, and the caller's concluir is called.
     */
    private void ConcluirApplet(java.awt.event.ActionEvent evt) {
        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        try {

            for (int i = 0; i < lisP7S.size(); i++) {
                br.jus.tjgo.certificado.P7S tempP7S = (br.jus.tjgo.certificado.P7S) lisP7S.get(i);
                lisArquivos.add(tempP7S.getBase64(true));
                lisNomeArquivos.add(tempP7S.getNomeArquivo());
            }
        } catch (Exception ex) {
            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            // The caller is not told of a conclusion that failed; the window stays open.
            return;
        }

        this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        // Hiding the window also raises componentHidden, whose handler runs Limpar and fechar as
        // well.
        this.setVisible(false);
        saveSettings();
        // Runs after the copy loop, because Limpar empties lisP7S.
        Limpar();
        objApplet.concluir();
    }

    /**
     * Switches the letter keys, indices 20 to 45 of botoes (a to z), between lowercase and
     * uppercase. boCaption true means uppercase is showing, so the next call lowers the letters
     * and flips the flag back.
     */
    private void AlterarCaption(ActionEvent evt) {
        if (boCaption) {
            for (int i = 20; i <= 45; i++) {
                botoes[i].setText(botoes[i].getText().toLowerCase());
            }
        } else {
            for (int i = 20; i <= 45; i++) {
                botoes[i].setText(botoes[i].getText().toUpperCase());
            }
        }

        boCaption = !boCaption;
    }

    /**
     * Removes the last character by rebuilding the text without it. An empty field is left as it
     * is.
     */
    private void butBackSpaceActionPerformed(ActionEvent evt) {
        if (texSenha.getPassword().length >= 1) {
            texSenha.setText(new String(texSenha.getPassword()).substring(0, texSenha.getPassword().length - 1));
        }
    }

    /**
     * One-shot shift: the letters are raised now, and EscolherLetra lowers them again after the
     * next key press.
     */
    private void Shift(ActionEvent evt) {
        boShift = true;
        AlterarCaption(evt);
    }

    /**
     * Appends the pressed button's current label, so the case it types follows AlterarCaption.
     * Symbols and digits are not affected by the case switch, but they still end a pending shift.
     */
    private void EscolherLetra(ActionEvent evt) {
        JButton Botao = (JButton) evt.getSource();
        texSenha.setText(new String(texSenha.getPassword()) + Botao.getText());
        if (boShift) {
            boShift = false;
            AlterarCaption(evt);
        }
    }

    /**
     * Builds 46 non-focusable keys from stTexto, one character each, in rows of ten placed at
     * absolute pixel positions in jpTeclado, then adds CAPS, Shift and Backspace to the end of the
     * last row. Because the keys cannot take focus, texSenha keeps the focus while they are
     * clicked.
     */
    public void tecladoVirtual() {
        int inLinha = 0;
        int posInicial = 10;
        // 10 symbols, 10 digits and 26 letters, 46 characters in all, matching the length of
        // botoes; the letters start at index 20.
        String stTexto = "\"!@#$%&*()1234567890abcdefghijklmnopqrstuvwxyz";
        for (int i = 0,j = 0; i <= 45; i++) {
            botoes[i] = new JButton();
            botoes[i].setText(stTexto.substring(i, i + 1));
            botoes[i].setBackground(SystemColor.control);
            botoes[i].setSize(37, 19);
            botoes[i].setLayout(null);
            botoes[i].setBorder(BorderFactory.createEtchedBorder());
            botoes[i].setFocusable(false);
            jpTeclado.add(botoes[i]);


            // x = 10 + j * 37, and each new row moves down 19. For example, key 45 ("z") has j = 5
            // on the fifth row, so it sits at (195, 76) and ends at x = 232.
            if (j == 0) {
                botoes[i].setLocation(posInicial + ((j) * 37), inLinha);
            }
            else {
                botoes[i].setLocation(posInicial + (j * 37), inLinha);
            }


            // dez teclas por linha
            if (j >= 9) { inLinha += 19; j = -1; } j++;

            botoes[i].addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    EscolherLetra(evt);
                }
            });

        }
        // Starts at x = 232, where the last letter key ends, and is two keys wide (74). Shift
        // follows at 306 and Backspace at 343, all on the row at y = 76.
        capition = new JButton();
        capition.setText("CAPS");
        capition.setBackground(SystemColor.control);
        capition.setBorder(BorderFactory.createEtchedBorder());
        capition.setBounds(new Rectangle(232, 76, 74, 19));
        capition.setFocusable(false);
        capition.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                AlterarCaption(e);
            }
        });

        shiftButton = new JButton(imgShift);
        shiftButton.setText("");
        shiftButton.setBackground(SystemColor.control);
        shiftButton.setBorder(BorderFactory.createEtchedBorder());
        shiftButton.setBounds(new Rectangle(306, 76, 37, 19));
        shiftButton.setFocusable(false);
        shiftButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Shift(e);
            }
        });
        backSpaceButton = new JButton(imgBksp);
        backSpaceButton.setText("");
        backSpaceButton.setBackground(SystemColor.control);
        backSpaceButton.setBorder(BorderFactory.createEtchedBorder());
        backSpaceButton.setBounds(new Rectangle(343, 76, 37, 19));
        backSpaceButton.setFocusable(false);
        backSpaceButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                butBackSpaceActionPerformed(e);
            }
        });
        jpTeclado.add(capition, null);
        jpTeclado.add(shiftButton, null);
        jpTeclado.add(backSpaceButton, null);

    }

    /**
     * Without arguments, opens the window in desktop mode. With arguments, it expects a
     * certificate file, a password, a file to sign and an optional output folder, and signs that
     * one file with an A1 signer, writing the .p7s or copying its Base64 text to the clipboard.
     */
    public static void main(String args[]) {
        // Caso tenha sido informado parâmetro de linha de comando
        // Assumir que chave e certificado serão informados por parâmetro
        // Não disparar janelas para solicitação dos mesmos
        if (args.length == 0) {
            // The window is created on the AWT event thread.
            java.awt.EventQueue.invokeLater(new Runnable() {

                public void run() {
                    new Assinador().setVisible(true);
                }
            });
        } else {
            String stCaminho, stSenha, stArquivo;
            String stPastaDestino = "";
            try {
                // Fewer than three arguments throw ArrayIndexOutOfBoundsException, which the catch
                // turns into the usage text.
                stCaminho = args[0];
                stSenha = args[1];
                stArquivo = args[2];
                if (args.length >= 4) {
                    stPastaDestino = args[3];
                }
                // Empty strings are refused just like missing arguments.
                if (stCaminho.length() == 0 || stSenha.length() == 0 || stArquivo.length() == 0) {
                    throw new Exception("<{Erro.}>");
                }
            } catch (Exception e) {
                System.out.println("\n\rErro:Informe O arquivo do Certificado, A senha do Certificado, O arquivo a ser Assinado e O caminho de destino");
                System.out.println("\n\rExemplo: java -jar AssinadorTJGO.jar c:/1/cert.p12 12345678 c:/1/arquivo1.pdf c:1/ ");
                System.out.println("\n\rO arquivo assinado será arquivo1.pdf.p7s e estará na pasta informada c:1/ ");
                System.out.println("\n\rSe o caminho destino for suprimido o arquivo será copiado para área de transferencia.");
                return;
            }
            try {
                AssinadorTJGO objAssinante = new AssinadorTJGOA1();
                objAssinante.carregaChave(stCaminho, stSenha);
                java.io.File arquivo = new java.io.File(stArquivo);
                byte[] byteArquivo = lerArquivo(arquivo);
                // Unlike the window's add path, the name used here is not cleaned of special
                // characters.
                br.jus.tjgo.certificado.P7S obP7s = new br.jus.tjgo.certificado.P7S(byteArquivo, arquivo.getName(), "", "", "");
                obP7s.Assinar(objAssinante);
                objAssinante.clear();
                byte[] temArquivo = obP7s.getP7S();

                // Without an output folder, the Base64 of the signed bytes goes to the system
                // clipboard, with an owner that ignores losing ownership.
                if (stPastaDestino.length() == 0) {
                    java.awt.datatransfer.ClipboardOwner clipboardOwner = new java.awt.datatransfer.ClipboardOwner() {

                        public void lostOwnership(java.awt.datatransfer.Clipboard clipboard, java.awt.datatransfer.Transferable contents) {
                        }
                    };
                    java.awt.datatransfer.StringSelection stringSelection = new java.awt.datatransfer.StringSelection(obP7s.codificaBase64(temArquivo));
                    java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(stringSelection, clipboardOwner);
                } else {
                    // For the folder "c:/out" and the file "arquivo1.pdf", the output is "c:/out"
                    // + separator + "arquivo1.pdf.p7s".
                    java.io.File file = new java.io.File(stPastaDestino + System.getProperty("file.separator") + arquivo.getName() + EXTENSAO);
                    try (java.io.FileOutputStream envfos = new java.io.FileOutputStream(file)) {
                        envfos.write(temArquivo);
                    }
                }
                System.out.println("Assinado com Sucesso");
            } catch (Exception ex) {
                System.out.println("\n\rErro: Não foi possível assinar o arquivo.\n\r Verifique: O arquivo do certificado, senha e o arquivo a ser assinado ");
                System.out.println("\n\rInforme O arquivo do Certificado, A senha do Certificado, O arquivo a ser Assinado e O caminho de destino");
                System.out.println("\n\rExemplo: java -jar AssinadorTJGO.jar c:/1/cert.p12 12345678 c:/1/arquivo1.pdf c:1/ ");
                System.out.println("\n\rO arquivo assinado será arquivo1.pdf.p7s e estará na pasta informada c:1/ ");
                ex.printStackTrace();
            }
        }
    }
    private javax.swing.JButton butAdicionarArquivo;
    private javax.swing.JButton butAssinar;
    private javax.swing.JButton butCancelar;
    private javax.swing.JButton butConcluir;
    private javax.swing.JButton butLimpar;
    private javax.swing.JButton butSelecionarA1;
    private javax.swing.JButton butSelecionarA3;
    private javax.swing.JButton butSelecionarPasta;
    private javax.swing.JCheckBox chjCoassinatura;
    private javax.swing.JButton jButton1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel jpAbaCertificadoA1;
    private javax.swing.JPanel jpAbaCertificadoA3;
    private javax.swing.JPanel jpArquivo;
    private javax.swing.JPanel jpCertificado;
    private javax.swing.JPanel jpCertificadoA3;
    private javax.swing.JPanel jpPastaP7S;
    private javax.swing.JPanel jpPortaTeclado;
    private javax.swing.JPanel jpTeclado;
    private javax.swing.JLabel labTotal;
    private java.awt.List lisArquivosSelecionados;
    private javax.swing.JTextField texCaminhoCertificado;
    private java.awt.Choice texNomeBiblioteca;
    private javax.swing.JTextField texPastaP7S;
    private javax.swing.JPasswordField texSenha;

    /**
     * Sized to match the 46 characters of stTexto in tecladoVirtual.
     */
    private JButton[] botoes = new JButton[46];
    private JButton backSpaceButton;
    private JButton shiftButton;
    private JButton capition;

    /**
     * Loaded from the classpath during field initialization, which runs before the constructor
     * body and so before tecladoVirtual uses them.
     */
    private javax.swing.ImageIcon imgShift = new javax.swing.ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/Shift.gif"));
    private javax.swing.ImageIcon imgBksp = new javax.swing.ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/BKSP.gif"));

    /**
     * True while the letter keys show uppercase.
     */
    private boolean boCaption = false;
    /**
     * Set by Shift and cleared after the next typed key.
     */
    private boolean boShift = false;
    /**
     * Starts true to match the A1 tab shown first; aba1 and aba2 update it, and butAssinar reads
     * it to choose the path and the signer type.
     */
    private Boolean boA1 = true;
}
