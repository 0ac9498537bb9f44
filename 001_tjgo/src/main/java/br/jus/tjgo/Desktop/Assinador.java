package br.jus.tjgo.Desktop;

import br.jus.tjgo.certificado.AssinadorTJGO;
import br.jus.tjgo.certificado.AssinadorTJGOWindows;
import br.jus.tjgo.certificado.P7S;
import br.jus.tjgo.utils.Concluir;
import br.jus.tjgo.utils.Filtro;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivilegedAction;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class Assinador extends javax.swing.JFrame {

    List lisP7S = null;
    AssinadorTJGO assinadorTJGO = null;
    private static final String EXTENSAO = ".p7s";
    private static final String CONFIG_FILE_NAME = "assinadorDesktop.config";
    private static final String PASTA_P7S = "last-Pasta-P7S-name";
    private static final String PASTA = "last-Pasta-name";
    private static final String CERTIFICADOS = "certificados";
    private static final String ULTIMO_ASSINANTE = "assinante";
    private static final Color COR_AZUL = new Color(96, 157, 210);
    private String stPasta = "";
    private final int DOIS_MEGAS = 2097152;
    private Concluir objApplet;
    private List lisArquivos;
    private List lisNomeArquivos;
    private String lastCertificados = null;
    private String lastAssinante;
    private JCheckBox[] chkAssinantes = null;
    private JButton butAdicionarArquivo;
    private JButton butCancelar;
    private JButton butConcluir;
    private JButton butLimpar;
    private JButton butSelecionarA4;
    private JButton butSelecionarPasta;
    private JButton jButton1;
    private JPanel jpArquivo;
    private JPanel jpPastaP7S;
    private JPanel jpWindows;
    private JLabel labTotal;
    private java.awt.List lisArquivosSelecionados;
    private JPanel panelAssinantes;
    private JScrollPane panelAssinantes0;
    private JTextField texPastaP7S;

    /**
     * Construtor para o applet
     *
     * @param textoOnline
     * @param nomeArquivo
     * @param configuracao
     * @param lisarquivos
     * @param lisnomearquivos
     * @param objeto
     */
    public Assinador(String textoOnline, String nomeArquivo, String configuracao, List lisarquivos, List lisnomearquivos, Concluir objeto) {
        // The components must exist before initGeral runs, because initGeral hides buttons, loads
        // saved signers into panelAssinantes and calls Limpar, which creates lisP7S. Swapping the
        // two calls fails on null fields.
        initComponents();
        // initGeral hides both optional buttons, so the configuration loop below only ever turns
        // them back on.
        initGeral();

        String[] lisArquivo = null;
        String[] lisNomeArquivo = null;
        String[] lisConfiguracao = null;

        // Several documents arrive in one string, separated by the marker "__@---". Their names
        // arrive in nomeArquivo in the same order, so a text and its name are paired by position.
        if (textoOnline != null && textoOnline.length() > 0) {
            lisArquivo = textoOnline.split("__@---");
        }
        if (nomeArquivo != null && nomeArquivo.length() > 0) {
            lisNomeArquivo = nomeArquivo.split("__@---");
        }
        if (configuracao != null && configuracao.length() > 0) {
            // Each configuration entry is matched by substring, ignoring case. For example
            // "Adicionar;Limpar" shows both buttons, and an entry containing neither word changes
            // nothing.
            lisConfiguracao = configuracao.split(";");
        }
        /**
         * *** Configuração tela applet*****
         */
        if (lisConfiguracao != null) {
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
        // Closing the window here is the same as Cancelar: the caller is told, and goes on.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                butCancelarActionPerformed(null);
            }
        });

        // This listener runs together with the one registered in initComponents, which does
        // nothing. The real work for the applet is in ConcluirApplet.
        butConcluir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ConcluirApplet(evt);
            }
        });

        // Enter on the focused button signs here as well. The desktop constructor registers the
        // same kind of key listener with its own handler.
        butConcluir.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    ConcluirApplet(null);
                }
            }
        });
        /* Configuração da janela para Applet*/
        jpPastaP7S.setVisible(false);
        /* Adiciona os arquivos para serem assinados*/
        if (lisArquivo != null && lisArquivo.length > 0) {
            for (int i = 0; i < lisArquivo.length; i++) {
                String stNomeArquivo = "online.html";
                // Index i assumes nomeArquivo holds at least as many names as there are texts. An
                // empty name keeps the default "online.html".
                if (lisNomeArquivo != null && lisNomeArquivo[i].length() > 0) {
                    // Removing and then re-adding ".html" leaves exactly one suffix. For example
                    // "ata.html" and "ata" both become "ata.html".
                    stNomeArquivo = lisNomeArquivo[i].replace(".html", "") + ".html";
                }
                try {
                    // This changes the default locale for the whole JVM, not just this window.
                    Locale.setDefault(new Locale("pt", "BR"));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The text is encoded as ISO-8859-1, so the signed bytes are that encoding of
                    // the text. Characters outside Latin-1 are replaced by PrintStream and do not
                    // survive.
                    PrintStream p = new PrintStream(out, true, "ISO8859_1");
                    p.print(lisArquivo[i]);
                    p.close();
                    byte[] documentToSign = out.toByteArray();
                    // This adds to the list that Limpar created during initGeral. Its three empty
                    // strings are the same placeholders the desktop path passes.
                    lisP7S.add(new P7S(documentToSign, stNomeArquivo, "", "", ""));
                    lisArquivosSelecionados.add(stNomeArquivo);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, "Erro ao tentar converter o arquivo on-line.", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Builds one checkbox per ";"-separated alias. Only the alias equal to selecionar starts
     * ticked, which is how the last signer is remembered.
     */
    private void criarChecks(String valores, String selecionar) {
        // String.split drops trailing empty pieces, so "a;b;" gives two boxes. An empty string
        // still gives one element.
        String[] certs = valores.split(";");
        chkAssinantes = new JCheckBox[certs.length];
        for (int i = 0; i < certs.length; i++) {
            chkAssinantes[i] = new JCheckBox(certs[i]);
            if (selecionar != null && selecionar.equals(certs[i])) {
                chkAssinantes[i].setSelected(true);
            }
            chkAssinantes[i].setVisible(true);
            // Boxes are appended and never removed here. Callers that refresh the list clear
            // panelAssinantes first, as lerCertificadosWindows does.
            panelAssinantes.add(chkAssinantes[i]);
        }
        // The panel is already shown when this runs from a button, so it must be laid out and
        // repainted again to show the new boxes.
        this.panelAssinantes.revalidate();
        this.panelAssinantes.repaint();
    }

    /**
     * Reads the properties file in the user's home folder. When the file does not exist (the first
     * run) the signers are read from the store and the home folder is the output folder.
     */
    private void loadSettings() {
        String stPastaInicial = System.getProperty("user.home") + System.getProperty("file.separator");
        String lastPataP7S = "";
        File configFileName = new File(stPastaInicial + CONFIG_FILE_NAME);
        if (configFileName.exists() == false) {
            lerCertificadosWindows();
            texPastaP7S.setText(stPastaInicial);
            return;
        }

        try {
            Properties configProps = new Properties();
            try (FileInputStream configFileStream = new FileInputStream(configFileName)) {
                configProps.load(configFileStream);
            }
            // get configuration
            lastPataP7S = configProps.getProperty(PASTA_P7S);
            lastCertificados = configProps.getProperty(CERTIFICADOS);
            lastAssinante = configProps.getProperty(ULTIMO_ASSINANTE);
            // With no saved aliases the system certificate store is read. Otherwise the saved list
            // is shown without touching the store, so newly installed certificates appear only
            // after a refresh.
            if (lastCertificados == null || lastCertificados.length() == 0) {
                lerCertificadosWindows();
            } else {
                criarChecks(lastCertificados, lastAssinante);
            }
            // A missing key leaves stPasta null. Every reader of stPasta checks for null before
            // using it.
            stPasta = configProps.getProperty(PASTA);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The home folder is the fallback output folder. A saved folder, if there is one, replaces
        // it.
        texPastaP7S.setText(stPastaInicial);
        if (lastPataP7S != null && lastPataP7S.length() != 0) {
            texPastaP7S.setText(lastPataP7S);
        }
    }

    /**
     * The whole file is rewritten on each save, and only non-empty values are stored. A value that
     * has been cleared therefore disappears from the file instead of being saved as blank.
     */
    private void saveSettings() {
        try {
            Properties configProps = new Properties();
            if (texPastaP7S.getText().length() > 0) {
                configProps.setProperty(PASTA_P7S, texPastaP7S.getText());
            }
            if (stPasta != null && stPasta.length() > 0) {
                configProps.setProperty(PASTA, stPasta);
            }
            if (lastCertificados != null && lastCertificados.length() > 0) {
                configProps.setProperty(CERTIFICADOS, lastCertificados);
            }
            if (lastAssinante != null && lastAssinante.length() > 0) {
                configProps.setProperty(ULTIMO_ASSINANTE, lastAssinante);
            }
            File configFileName = new File(System.getProperty("user.home") + System.getProperty("file.separator") + CONFIG_FILE_NAME);
            try (FileOutputStream configFileStream = new FileOutputStream(configFileName)) {
                configProps.store(configFileStream, "");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Construtor para o desktop
     */
    public Assinador() {
        initComponents();
        initGeral();
        ArrayList<Image> imageList = new ArrayList<>();
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_16x16.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_32x32.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_64x64.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_128x128.png")).getImage());
        this.setIconImages(imageList);
        /**
         * *** Configuração tela desktop*****
         */
        butAdicionarArquivo.setVisible(true);

        butLimpar.setVisible(true);

        butConcluir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ConcluirDesktop(evt);
            }
        });

        butConcluir.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    ConcluirDesktop(null);
                }
            }
        });
    }

    /**
     * Funções iniciais para todos os modos de operação
     */
    private void initGeral() {
        try {
            setBackground(SystemColor.control);
            //Centratliza no meio da tela
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // getSize is valid here only because initComponents ends with pack. For example a
            // 1920x1080 screen and a 700x500 frame give a position of (610, 290).
            Dimension dialogSize = getSize();
            int centerPosX = (screenSize.width - dialogSize.width) / 2;
            int centerPosY = (screenSize.height - dialogSize.height) / 2;
            setLocation(centerPosX, centerPosY);

            butAdicionarArquivo.setVisible(false);

            butLimpar.setVisible(false);

            loadSettings();

            /**
             * *** Configuração inicial*****
             */
            Limpar();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inicia os componentes do list,texto,label e objeto p7s
     */
    public void Limpar() {
        lisArquivosSelecionados.removeAll();
        lisP7S = new ArrayList<P7S>();
        labTotal.setText("");
        butAdicionarArquivo.setEnabled(true);
    }

    /**
     * Strips spaces and characters that file systems or the HTML form may reject. For example "meu
     * arq:v1.pdf" becomes "meuarqv1.pdf". The cleaned name is also used for the output file name.
     */
    private String retirarCaracteresEspeciais(String nome) {
        return nome.replace("~", "").replace("^", "").replace("`", "").replace("´", "").replace("'", "").replace(" ", "").replace("\\", "").replace("/", "").replace("|", "").replace(":", "").replace("*", "").replace("?", "").replace("\"", "").replace("<", "").replace(">", "");
    }

    /**
     * Transforma o arquivo em byte
     *
     * @param file arquivo a ser transformado
     * @return byte dos arquivos
     * @throws IOException se ocorrer algum erro de leitura
     */
    private byte[] lerArquivo(File file) throws IOException {
        try (FileInputStream fileStream = new FileInputStream(file)) {
            // The length is cast to int. Callers only pass files at or below DOIS_MEGAS, which fits
            // easily.
            int fileSize = (int) file.length();
            byte[] data = new byte[fileSize];
            // A single read may return fewer bytes than asked for, so the loop reads again until the
            // buffer is full; a file that shrank meanwhile ends in an error.
            for (int bytesRead = 0, lidos; bytesRead < fileSize; bytesRead += lidos) {
                lidos = fileStream.read(data, bytesRead, fileSize - bytesRead);
                if (lidos < 0) {
                    throw new java.io.EOFException(file.getPath());
                }
            }
            return data;
        }
    }

    private void initComponents() {

        jpArquivo = new JPanel();
        butAdicionarArquivo = new JButton();
        lisArquivosSelecionados = new java.awt.List();
        butLimpar = new JButton();
        labTotal = new JLabel();
        jButton1 = new JButton();
        jpPastaP7S = new JPanel();
        texPastaP7S = new JTextField();
        butSelecionarPasta = new JButton();
        jpWindows = new JPanel();
        panelAssinantes0 = new JScrollPane();
        panelAssinantes = new JPanel();
        butSelecionarA4 = new JButton();
        butCancelar = new JButton();
        butConcluir = new JButton();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Serviço de Assinatura Digital");
        setAlwaysOnTop(true);
        setResizable(false);

        jpArquivo.setBorder(BorderFactory.createTitledBorder(null, "Selecione o(s) Arquivo(s) a ser(em) assinado(s):", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Verdana", 0, 12)));
        jpArquivo.setFont(new Font("Verdana", 0, 12));

        butAdicionarArquivo.setFont(new Font("Verdana", 0, 12));
        butAdicionarArquivo.setText("Adicionar");
        butAdicionarArquivo.setMnemonic(KeyEvent.VK_A);
        butAdicionarArquivo.setToolTipText("Clique para adicionar novos arquivos");
        butAdicionarArquivo.setPreferredSize(new Dimension(80, 21));
        butAdicionarArquivo.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butAdicionarArquivoActionPerformed(evt);
            }
        });
        butAdicionarArquivo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                botaoAdicionarEnter(evt);
            }
        });
        butAdicionarArquivo.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
                Border bordAzul = BorderFactory.createLineBorder(COR_AZUL, 2);
                butAdicionarArquivo.setBorder(bordAzul);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                Border voltaBorda = BorderFactory.createLineBorder(Color.gray);
                butAdicionarArquivo.setBorder(voltaBorda);
            }
        });

        butLimpar.setFont(new Font("Verdana", 0, 12));
        butLimpar.setText("Limpar");
        butLimpar.setMnemonic(KeyEvent.VK_L);
        butLimpar.setToolTipText("Limpar a lista de arquivos");
        butLimpar.setPreferredSize(new Dimension(78, 21));
        butLimpar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butLimparActionPerformed(evt);
            }
        });
        butLimpar.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    Limpar();
                }
            }
        });
        butLimpar.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
                Border bordAzul = BorderFactory.createLineBorder(COR_AZUL, 2);
                butLimpar.setBorder(bordAzul);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                Border voltaBorda = BorderFactory.createLineBorder(Color.gray);
                butLimpar.setBorder(voltaBorda);
            }
        });

        labTotal.setHorizontalAlignment(SwingConstants.CENTER);
        labTotal.setToolTipText("Quantidade de Arquivos Selecionados");

        jButton1.setFont(new Font("Verdana", 0, 12));
        jButton1.setText("Informações");
        jButton1.setMnemonic(KeyEvent.VK_F);
        jButton1.setToolTipText("Clique para obter maiores informações sobre o assinador");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton1.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                botaoInformacoesEnter(evt);
            }
        });
        jButton1.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
                Border bordAzul = BorderFactory.createLineBorder(COR_AZUL, 2);
                jButton1.setBorder(bordAzul);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                Border voltaBorda = BorderFactory.createLineBorder(Color.gray);
                jButton1.setBorder(voltaBorda);
            }
        });

        GroupLayout jpArquivoLayout = new GroupLayout(jpArquivo);
        jpArquivo.setLayout(jpArquivoLayout);
        jpArquivoLayout.setHorizontalGroup(
                jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lisArquivosSelecionados, GroupLayout.PREFERRED_SIZE, 499, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(jpArquivoLayout.createSequentialGroup()
                                        .addComponent(labTotal, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                        .addGap(33, 33, 33))
                                .addGroup(jpArquivoLayout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addGroup(jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(butAdicionarArquivo, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(butLimpar, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))));
        jpArquivoLayout.setVerticalGroup(
                jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                        .addComponent(butAdicionarArquivo, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(butLimpar, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(labTotal, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addComponent(lisArquivosSelecionados, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE));

        jpPastaP7S.setBorder(BorderFactory.createTitledBorder(null, "Pasta onde ficará o(s) arquivo(s) assinado(s)", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Verdana", 0, 12)));
        jpPastaP7S.setFont(new Font("Verdana", 0, 12));

        texPastaP7S.setEditable(false);
        texPastaP7S.setBackground(new Color(255, 255, 204));
        texPastaP7S.setBorder(BorderFactory.createCompoundBorder());

        butSelecionarPasta.setFont(new Font("Verdana", 0, 12));
        butSelecionarPasta.setText("Selecionar");
        butSelecionarPasta.setMnemonic(KeyEvent.VK_S);
        butSelecionarPasta.setToolTipText("Seleciona a pasta onde será salvo os arquivos assinados");
        butSelecionarPasta.setOpaque(false);
        butSelecionarPasta.setPreferredSize(new Dimension(87, 21));
        butSelecionarPasta.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSelecionarPastaActionPerformed(evt);
            }
        });
        butSelecionarPasta.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                butSelecionarPastaKeyPressed(evt);
            }
        });
        butSelecionarPasta.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
                Border bordAzul = BorderFactory.createLineBorder(COR_AZUL, 2);
                butSelecionarPasta.setBorder(bordAzul);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                Border voltaBorda = BorderFactory.createLineBorder(Color.gray);
                butSelecionarPasta.setBorder(voltaBorda);
            }
        });

        GroupLayout jpPastaP7SLayout = new GroupLayout(jpPastaP7S);
        jpPastaP7S.setLayout(jpPastaP7SLayout);
        jpPastaP7SLayout.setHorizontalGroup(
                jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpPastaP7SLayout.createSequentialGroup()
                        .addComponent(texPastaP7S)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(butSelecionarPasta, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)));
        jpPastaP7SLayout.setVerticalGroup(
                jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpPastaP7SLayout.createSequentialGroup()
                        .addGroup(jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(texPastaP7S, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(butSelecionarPasta, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        jpWindows.setBorder(BorderFactory.createTitledBorder(null, "Escolha o Certificado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Verdana", 0, 12)));
        jpWindows.setFont(new Font("Verdana", 0, 12));

        panelAssinantes0.setBorder(null);

        panelAssinantes.setBorder(BorderFactory.createTitledBorder(null, "Assinantes", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Verdana", 0, 12)));
        panelAssinantes.setFont(new Font("Verdana", 0, 12));
        panelAssinantes.setLayout(new GridLayout(0, 1));
        panelAssinantes0.setViewportView(panelAssinantes);

        butSelecionarA4.setFont(new Font("Verdana", 0, 12));
        butSelecionarA4.setIcon(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/btn_atualizar.png"))); // NOI18N
        butSelecionarA4.setToolTipText("Atualiza a Lista de Assinantes");
        butSelecionarA4.setPreferredSize(new Dimension(87, 21));
        butSelecionarA4.setSelected(true);
        butSelecionarA4.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSelecionarA4butSelecionarCertificadoA3ActionPerformed(evt);
            }
        });
        butSelecionarA4.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                butSelecionarA4KeyPressed(evt);
            }
        });
        butSelecionarA4.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
                Border bordAzul = BorderFactory.createLineBorder(COR_AZUL, 2);
                butSelecionarA4.setBorder(bordAzul);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                Border voltaBorda = BorderFactory.createLineBorder(Color.gray);
                butSelecionarA4.setBorder(voltaBorda);
            }
        });

        GroupLayout jpWindowsLayout = new GroupLayout(jpWindows);
        jpWindows.setLayout(jpWindowsLayout);
        jpWindowsLayout.setHorizontalGroup(
                jpWindowsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpWindowsLayout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(butSelecionarA4, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(panelAssinantes0, GroupLayout.PREFERRED_SIZE, 577, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()));
        jpWindowsLayout.setVerticalGroup(
                jpWindowsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(panelAssinantes0)
                .addGroup(jpWindowsLayout.createSequentialGroup()
                        .addComponent(butSelecionarA4, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 134, Short.MAX_VALUE)));

        butCancelar.setFont(new Font("Verdana", 0, 12));
        butCancelar.setText("Cancelar");
        butCancelar.setMnemonic(KeyEvent.VK_C);
        butCancelar.setToolTipText("Clique para cancelar as assinaturas");
        butCancelar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butCancelarActionPerformed(evt);
            }
        });
        butCancelar.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                butCancelarKeyPressed(evt);
            }
        });
        butCancelar.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
                Border bordAzul = BorderFactory.createLineBorder(COR_AZUL, 2);
                butCancelar.setBorder(bordAzul);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                Border voltaBorda = BorderFactory.createLineBorder(Color.gray);
                butCancelar.setBorder(voltaBorda);
            }
        });

        butConcluir.setFont(new Font("Verdana", 0, 12));
        butConcluir.setText("Assinar");
        butConcluir.setMnemonic(KeyEvent.VK_N);
        butConcluir.setToolTipText("Clique para finalizar a assinatura");
        butConcluir.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butConcluirActionPerformed(evt);
            }
        });
        butConcluir.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
                Border bordAzul = BorderFactory.createLineBorder(COR_AZUL, 2);
                butConcluir.setBorder(bordAzul);
            }

            @Override
            public void focusLost(FocusEvent evt) {
                Border voltaBorda = BorderFactory.createLineBorder(Color.gray);
                butConcluir.setBorder(voltaBorda);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(jpPastaP7S, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jpArquivo, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jpWindows, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                        .addComponent(butCancelar, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(butConcluir, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jpArquivo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpPastaP7S, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpWindows, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(butConcluir, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                                .addComponent(butCancelar, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)))
        );

        // pack fixes the frame size that initGeral uses to center the window.
        pack();
    }

    /**
     * Adds the chosen PDF or MP3 files to the list to be signed. Files larger than DOIS_MEGAS are
     * skipped and listed in a single error message at the end.
     */
    private void butAdicionarArquivoActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        String stMensagem = "Cada arquivo selecionado deve possuir menos de 2MB.";
        boolean boMensagem = false;
        //Usuário pode selecionar varios arquivos de uma vez
        chooser.setMultiSelectionEnabled(true);

        String[] stTipo = {".mp3", ".pdf"};
        chooser.addChoosableFileFilter(new Filtro(stTipo));
        // Turning off "all files" leaves only the Filtro for the two extensions.
        chooser.setAcceptAllFileFilterUsed(false);
        if (stPasta != null && stPasta.length() > 0) {
            chooser.setCurrentDirectory(new java.io.File(stPasta));
        }

        // When the user cancels, the files highlighted in the dialog are not added.
        int inResposta = chooser.showOpenDialog(this);

        // The folder the user last browsed is kept even after a cancel, and saveSettings stores
        // it.
        stPasta = chooser.getCurrentDirectory().getAbsolutePath();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // todos os arquivos são armazenados no array de File
        // limite de 2MB por arquivo
        File[] filArquivos = inResposta == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles() : new File[0];
        // percorre o array de File
        for (int i = 0; i < filArquivos.length; i++) {
            long fileSize = filArquivos[i].length();

            // DOIS_MEGAS is 2 * 1024 * 1024 = 2097152 bytes. A file of exactly that size is still
            // accepted.
            if (fileSize <= DOIS_MEGAS) {
                boolean boInserir = true;

                // The cleaned name is compared, ignoring case, with the cleaned names already
                // stored in lisP7S.
                for (int j = 0; j < lisP7S.size(); j++) {
                    if (retirarCaracteresEspeciais(filArquivos[i].getName()).equalsIgnoreCase(((P7S) lisP7S.get(j)).getNomeArquivo())) {
                        boInserir = false;
                        break;
                    }
                }
                if (boInserir) {
                    // The visible list and lisP7S must stay in step. Both use the cleaned name, and
                    // a file that cannot be read goes in neither.
                    try {
                        lisP7S.add(new P7S(lerArquivo(filArquivos[i]),
                                retirarCaracteresEspeciais(filArquivos[i].getName()), "", "", ""));
                        lisArquivosSelecionados.add(retirarCaracteresEspeciais(filArquivos[i].getName()));
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this, "Não foi possível ler o arquivo " + filArquivos[i] + ":\n" + ex.getMessage(),
                                "Erro - Arquivos não incluidos", javax.swing.JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                stMensagem += "\nO arquivo " + filArquivos[i] + " não será adicionado.";
                boMensagem = true;
            }
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // The count shows lisP7S, which is what will be signed.
        labTotal.setText(String.valueOf(lisP7S.size()));

        if (boMensagem) {
            JOptionPane.showMessageDialog(this, stMensagem, "Erro - Arquivos não incluidos", javax.swing.JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Unlike Limpar, this empties the existing list instead of replacing it, and shows "0" rather
     * than blank.
     */
    private void butLimparActionPerformed(ActionEvent evt) {
        lisArquivosSelecionados.removeAll();
        lisP7S.clear();
        labTotal.setText(String.valueOf(lisP7S.size()));
        butAdicionarArquivo.setEnabled(true);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        new Informacoes().setVisible(true);
    }

//ou apertar ENTER    
    private void botaoInformacoesEnter(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jButton1ActionPerformed(null);
        }
    }

    private void butSelecionarPastaActionPerformed(ActionEvent evt) {

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setToolTipText("Selecione a pasta para salvar o(s) arquivo(s)");

        // The output folder changes only when the user confirms the dialog.
        if (fileChooser.showDialog(this, "Selecionar") == JFileChooser.APPROVE_OPTION) {
            texPastaP7S.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

//ou apertar ENTER
    private void botaoAdicionarEnter(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            butAdicionarArquivoActionPerformed(null);
        }
    }

    private void butSelecionarPastaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            butSelecionarPastaActionPerformed(null);
        }
    }

    /**
     * Método do botao cancelar
     *
     * @param evt
     */
    private void butCancelarActionPerformed(ActionEvent evt) {
        // In applet mode the caller is told to close before the frame is disposed. In desktop mode
        // dispose ends the program, because the default close operation is EXIT_ON_CLOSE.
        Limpar();
        if (objApplet != null) {
            objApplet.fechar();
        }
        dispose();
    }

    private void butCancelarKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            butCancelarActionPerformed(null);
        }
    }

    /**
     * Evento do Botão Concluir
     *
     * @param evt
     */
    private void butConcluirActionPerformed(ActionEvent evt) {

    }

    private void butSelecionarA4KeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            butSelecionarA4butSelecionarCertificadoA3ActionPerformed(null);
        }
    }

    /**
     * Evento do Botão Selecionar Certificado A3
     *
     * @param evt
     */
    private void butSelecionarA4butSelecionarCertificadoA3ActionPerformed(java.awt.event.ActionEvent evt) {
        lerCertificadosWindows();
    }

    /**
     * Rebuilds the signer list from the operating system's certificate store, chosen by OS name:
     * the Windows "Windows-MY" store or the Apple "KeychainStore". Any other OS gets a message and
     * the list is left unchanged.
     */
    private void lerCertificadosWindows() {
        Enumeration en;
        java.security.KeyStore ks;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            String OS = System.getProperty("os.name").toLowerCase();
            if (OS.contains("win")) {
                ks = java.security.KeyStore.getInstance("Windows-MY");
            } else if (OS.contains("mac")) {
                ks = java.security.KeyStore.getInstance("KeychainStore", "Apple");
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this, "Esse assinador não suporta esse Sistema Operacional" + OS, "OS Incompatível", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }
            // These stores take no stream or password, so both arguments are null.
            ks.load(null, null);
            // Old boxes are cleared here because criarChecks only appends.
            panelAssinantes.removeAll();
            en = ks.aliases();
            // The aliases are rebuilt from scratch, and the new list is what saveSettings later
            // writes.
            lastCertificados = "";
            while (en.hasMoreElements()) {
                String aliasKey = (String) en.nextElement();
                java.security.cert.Certificate c = ks.getCertificate(aliasKey);
                System.out.println("---> alias : " + aliasKey + "  " + c.getType());
                // Only entries that hold a private key are offered. Entries with a certificate
                // alone cannot sign.
                if (ks.isKeyEntry(aliasKey)) {
                    // Each alias gets a trailing ";". For example two keys give "A;B;", which
                    // criarChecks splits into two boxes.
                    lastCertificados += aliasKey + ";";
                }
            }
            criarChecks(lastCertificados, lastAssinante);
        } catch (KeyStoreException ex) {
            Logger.getLogger(Assinador.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Assinador.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Assinador.class.getName()).log(Level.SEVERE, null, ex);
        } catch (CertificateException ex) {
            Logger.getLogger(Assinador.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchProviderException ex) {
            Logger.getLogger(Assinador.class.getName()).log(Level.SEVERE, null, ex);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // This also runs after a store error, so a failed load leads to the "not found" message.
        if (lastCertificados == null || lastCertificados.length() == 0) {
            JOptionPane.showMessageDialog(this, "Não foi possível localizar nenhum certificado no Sistema Operacional.\n Para certificados A1: Importe o mesmo para o SO. \n Para certificados A3: conecte o dispositivo no SO e faça a sua instalação com o disco fornecido", "Certificado Não Localizado", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Every selected signer signs every file. For example 2 signers and 3 files make 6 Assinar
     * calls, file by file within each signer. Returns false if any call fails.
     */
    private boolean carregar() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            AccessController.doPrivileged(new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    try {
                        for (int i = 0; i < chkAssinantes.length; i++) {
                            if (chkAssinantes[i].isSelected()) {
                                String stAssinante = chkAssinantes[i].getText();
                                lastAssinante = stAssinante;
                                AssinadorTJGOWindows objAssinante = new AssinadorTJGOWindows();
                                objAssinante.carregaChave(stAssinante);
                                for (int j = 0; j < lisP7S.size(); j++) {
                                    P7S tempP7S = (P7S) lisP7S.get(j);
                                    tempP7S.Assinar(objAssinante);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Only the message is carried over. The outer catch shows it and returns
                        // false; any signatures already applied stay on the P7S objects.
                        throw new RuntimeException(ex.getMessage());
                    }
                    return null;
                }

            });
            // The wait cursor is reset here only on success. On failure the caller's next step
            // resets it.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Returns false until a signer box exists and at least one is ticked. Both Concluir paths stop
     * before signing in that case.
     */
    private boolean temSelecionado() {
        // sem lista de assinantes carregada ainda
        if (chkAssinantes == null) {
            return false;
        }
        for (JCheckBox chkAssinante : chkAssinantes) {
            if (chkAssinante.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private void ConcluirApplet(ActionEvent evt) {
        if (!temSelecionado()) {
            JOptionPane.showMessageDialog(this, "Por favor selecione ao menos um assinante antes de clicar no botão Assinar.", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }

        // When signing fails the certificate list is reloaded so the user can choose again. The
        // files stay in the list.
        if (!carregar()) {
            lerCertificadosWindows();
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // The frame stays hidden after a successful hand-off. Control passes to
        // objApplet.concluir.
        setVisible(false);
        try {
            for (int i = 0; i < lisP7S.size(); i++) {
                P7S tempP7S = (P7S) lisP7S.get(i);
                // Both caller lists are filled in the same order, so entry i in the base64 list
                // matches name i.
                lisArquivos.add(tempP7S.getBase64(true));
                lisNomeArquivos.add(tempP7S.getNomeArquivo());
            }
            // Settings are saved before Limpar clears the file list, and only after every file has
            // been handed over.
            saveSettings();
            Limpar();
            objApplet.concluir();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            // Shown again, so the user can sign again or cancel.
            setVisible(true);
        }

    }

    /**
     * Writes each signed file as name + ".p7s" into the chosen folder. A file with the same name
     * there is overwritten.
     */
    private void ConcluirDesktop(ActionEvent evt) {
        if (!temSelecionado()) {
            JOptionPane.showMessageDialog(this, "Por favor selecione ao menos um assinante antes de clicar no botão Assinar.", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!carregar()) {
            lerCertificadosWindows();
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The frame is hidden while files are written. The finally block shows it again whether or
        // not writing succeeded.
        setVisible(false);
        try {
            for (int i = 0; i < lisP7S.size(); i++) {
                P7S tempP7S = (P7S) lisP7S.get(i);
                byte[] temArquivo = tempP7S.getP7S();
                // The output name comes from the cleaned name stored in P7S, so it contains no
                // path separators.
                File file = new File(texPastaP7S.getText() + System.getProperty("file.separator") + tempP7S.getNomeArquivo() + EXTENSAO);
                try (FileOutputStream envfos = new FileOutputStream(file)) {
                    envfos.write(temArquivo);
                }
            }
            JOptionPane.showMessageDialog(this, lisP7S.size() + " Aquivo(s) Assinado(s)", "Assinado com sucesso", JOptionPane.INFORMATION_MESSAGE);
            saveSettings();
            // The list is cleared only after every file has been written. A failure part-way keeps
            // the list so it can be signed again.
            Limpar();
            butCancelar.requestFocusInWindow();
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            setVisible(true);
        }

    }

    /**
     * Inicia o programa no SO
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The frame is built on the event dispatch thread, as Swing requires.
                new Assinador().setVisible(true);
            }
        });
    }

    /**
     * Adds one document from the caller. When base64 is "1" the text is decoded from Base64;
     * otherwise it is encoded as ISO-8859-1, as in the applet constructor. A null base64 throws
     * before anything is added.
     */
    public void addArquivo(String nomeArquivo,
            String arquivo,
            String tipo,
            String chave,
            String id_tipo,
            String base64) {

        String stNomeArquivo = "online.html";
        if (nomeArquivo != null && nomeArquivo.length() > 0) {
            // The name is normalised to a single ".html" suffix, in the same way as in the
            // constructor.
            stNomeArquivo = nomeArquivo.replace(".html", "") + ".html";
        }
        byte[] documentToSign = null;
        try {
            if (base64.equals("1")) {
                documentToSign = P7S.base64Decode(arquivo);
            } else {
                Locale.setDefault(new Locale("pt", "BR"));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                PrintStream p = new PrintStream(out, true, "ISO8859_1");
                p.print(arquivo);
                p.close();
                documentToSign = out.toByteArray();
            }
            lisP7S.add(new P7S(documentToSign, stNomeArquivo, tipo, chave, id_tipo));
            // Only this list is updated, not labTotal, so the counter does not show files added
            // here.
            lisArquivosSelecionados.add(stNomeArquivo);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Erro ao tentar converter o arquivo on-line.", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }
}
