/*
 * A Swing window that gathers documents, lets the user tick certificate aliases read from the
 * operating system's key store, runs every document through P7S signing once per ticked alias, and
 * then hands the results on. The no-argument constructor sets up the desktop mode, which writes
 * each result to a file in a chosen folder. The six-argument constructor sets up the embedded
 * mode, which appends Base64 text and names to the caller's lists and notifies a Concluir object.
 * Documents live in lisP7S, kept in step with the names shown in lisArquivosSelecionados. Output
 * folder, browse folder, alias list and last alias persist in a Properties file in the user's
 * home. Calls must run in a fixed order: initComponents creates the widgets, then initGeral loads
 * the settings into them and has Limpar create lisP7S, before any document is added.
 */
package br.jus.tjgo.Desktop;

import br.jus.tjgo.certificado.AssinadorTJGO;
import br.jus.tjgo.certificado.AssinadorTJGOWindows;
import br.jus.tjgo.certificado.P7S;
import br.jus.tjgo.utils.Concluir;
import br.jus.tjgo.utils.Filtro;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class Assinador extends JFrame {

    /**
     * Raw list of P7S objects, null until Limpar assigns a new ArrayList during initGeral; adding,
     * signing and output all iterate it, and its order matches the visible name list.
     */
    List lisP7S = null;
    AssinadorTJGO assinadorTJGO = null;
    /**
     * Appended to each stored name when ConcluirDesktop writes a file.
     */
    private static final String EXTENSAO = ".p7s";
    /**
     * Read by loadSettings and fully rewritten by saveSettings, inside the directory named by the
     * user.home property.
     */
    private static final String CONFIG_FILE_NAME = "assinadorDesktop.config";
    /**
     * This key and the next three name the config properties: output folder, folder last browsed
     * in the add-file chooser, ';'-terminated alias list, and last alias used to sign.
     */
    private static final String PASTA_P7S = "last-Pasta-P7S-name";
    private static final String PASTA = "last-Pasta-name";
    private static final String CERTIFICADOS = "certificados";
    private static final String ULTIMO_ASSINANTE = "assinante";
    /**
     * Directory the add-file chooser opens in; taken from the config, reset after every chooser
     * dialog (cancelled or not), and saved only when non-empty.
     */
    private String stPasta = "";
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; the check uses <=, so a file of exactly that length is
     * still accepted.
     */
    private final int DOIS_MEGAS = 2 * 1024 * 1024; //Tamanho máximo do arquivo que pode ser adicionado: 2 megas.
    /**
     * Caller notified through fechar on cancel and concluir after embedded signing; only the
     * six-argument constructor sets it, so it is null in desktop mode.
     */
    private Concluir objApplet;
    /**
     * This list and the next one are the lists passed to the six-argument constructor;
     * ConcluirApplet appends to both, so entries at the same index belong together.
     */
    private List lisArquivos;
    private List lisNomeArquivos;
    /**
     * Aliases, each followed by ';', for example "a;b;"; it comes from the config or is rebuilt by
     * lerCertificadosWindows, and criarChecks turns it into checkboxes.
     */
    private String lastCertificados = null;
    /**
     * Alias to tick in advance; carregar overwrites it with the last ticked alias in checkbox
     * order, and saveSettings stores it.
     */
    private String lastAssinante;
    /**
     * One box per alias from the latest criarChecks call; null until that first call, which
     * temSelecionado treats as "nothing selected".
     */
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
    /**
     * AWT list with the display name of each entry in lisP7S, at the same position.
     */
    private java.awt.List lisArquivosSelecionados;
    private JPanel panelAssinantes;
    private JScrollPane panelAssinantes0;
    private JTextField texPastaP7S;

    /**
     * Embedded mode: textoOnline and nomeArquivo each carry several values joined by "__@---", and
     * configuracao holds ';'-separated tokens that can re-show the buttons initGeral hides, for
     * example "adicionar;limpar" shows both.
     */
    public Assinador(String textoOnline, String nomeArquivo, String configuracao, List lisarquivos, List lisnomearquivos, Concluir objeto) {
        // The widgets must exist before initGeral, which fills them from the settings and calls
        // Limpar to create lisP7S; the document loop below adds to that list.
        initComponents();
        initGeral(); //Function que faz a configuração necessária que o form precisa para iniciar

        String[] lisArquivo = null;
        String[] lisNomeArquivo = null;
        String[] lisConfiguracao = null;

        // The marker holds no regex metacharacters, so "a__@---b" splits into the two documents
        // "a" and "b".
        if (textoOnline != null && textoOnline.length() > 0) {
            lisArquivo = textoOnline.split("__@---");
        }

        if (nomeArquivo != null && nomeArquivo.length() > 0) {
            lisNomeArquivo = nomeArquivo.split("__@---");
        }

        if (configuracao != null && configuracao.length() > 0) {
            lisConfiguracao = configuracao.split(";");
        }

        if (lisConfiguracao != null) {
            for (int i = 0; i < lisConfiguracao.length; i++) {
                // Matching ignores case and looks for a substring; because of the else-if, a token
                // that holds both words shows only Adicionar.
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
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Passing null is enough, since the cancel handler never reads its event.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                butCancelarActionPerformed(null);
            }
        });

        // Swing runs every registered listener, so this one runs together with the empty handler
        // that initComponents attached.
        butConcluir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                ConcluirApplet(evt);
            }
        });

        butConcluir.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    ConcluirApplet(null);
                }
            }
        });

        // In this mode the results go back to the caller instead of to files, so the output-folder
        // panel stays hidden.
        jpPastaP7S.setVisible(false);

        if (lisArquivo != null && lisArquivo.length > 0) {
            for (int i = 0; i < lisArquivo.length; i++) {
                String stNomeArquivo = "online.html";

                if (lisNomeArquivo != null && lisNomeArquivo[i].length() > 0) {
                    // Removes every ".html" and then appends one, so "ata" and "ata.html" both
                    // become "ata.html", while "a.html.b" becomes "a.b.html".
                    stNomeArquivo = lisNomeArquivo[i].replace(".html", "") + ".html";
                }

                try {
                    // Changes the JVM-wide default locale on each pass, not just for this
                    // conversion.
                    Locale.setDefault(new Locale("pt", "BR"));
                    //Converte o texto em bytes ISO-8859-1
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Encoding as ISO8859_1 turns each character into one byte; characters outside
                    // Latin-1 are written as the encoder's replacement byte.
                    PrintStream ps = new PrintStream(out, true, "ISO8859_1");
                    ps.print(lisArquivo[i]);
                    ps.close();
                    byte[] documentToSign = out.toByteArray();

                    // The three empty strings fill the same slots that addArquivo fills with tipo,
                    // chave and id_tipo.
                    lisP7S.add(new P7S(documentToSign, stNomeArquivo, "", "", ""));

                    // Added right after the P7S, so the name's position matches the entry's index.
                    lisArquivosSelecionados.add(stNomeArquivo);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, "Erro ao tentar converter o arquivo on-line.", "Erro", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Adds one checkbox per ';'-separated alias and ticks the one equal to selecionar. It does not
     * clear the panel itself. String.split drops trailing empty strings, so "a;b;" gives two
     * boxes. The array is replaced, so only the newest boxes count in temSelecionado and carregar.
     */
    private void criarChecks(String valores, String selecionar) {
        String[] certs = valores.split(";");
        chkAssinantes = new JCheckBox[certs.length];
        for (int i = 0; i < certs.length; i++) {
            chkAssinantes[i] = new JCheckBox(certs[i]);
            // Exact, case-sensitive match against the alias text; a null selecionar ticks nothing.
            if (selecionar != null && selecionar.equals(certs[i]))
                chkAssinantes[i].setSelected(true);
            chkAssinantes[i].setVisible(true);
            panelAssinantes.add(chkAssinantes[i]);
        }
        // The boxes are added after the frame has been laid out, so the panel must be laid out and
        // painted again.
        panelAssinantes.revalidate();
        panelAssinantes.repaint();
    }

    /**
     * Fills the output folder field, stPasta, lastCertificados and lastAssinante from the config.
     * With no config file it asks the OS store for aliases instead. The output folder falls back
     * to the home directory when the saved value is missing or empty.
     */
    private void loadSettings() {
        FileInputStream configFileStream;
        String stPastaInicial = System.getProperty("user.home") + System.getProperty("file.separator");
        String lastPataP7S = "";

        File configFileName = new File(stPastaInicial + CONFIG_FILE_NAME);
        //Se o arquivo não existir (primeira execução) lê os certificados, a pasta é a do usuário e cai fora.
        if (!configFileName.exists()) {
            // First run: with nothing saved, the alias list can only come from the OS store.
            lerCertificadosWindows();
            texPastaP7S.setText(stPastaInicial);
            return;
        }
        // Properties.load reads key=value lines; a key that is absent later reads as null rather
        // than "".
        try {
            configFileStream = new FileInputStream(configFileName);
            Properties configProps = new Properties();
            try {
                configProps.load(configFileStream);
            } finally {
                configFileStream.close();
            }
            lastPataP7S = configProps.getProperty(PASTA_P7S);
            lastCertificados = configProps.getProperty(CERTIFICADOS);
            lastAssinante = configProps.getProperty(ULTIMO_ASSINANTE);
            // A saved list rebuilds the boxes without opening the store, so a certificate
            // installed since then shows up only after the refresh button.
            if (lastCertificados == null || lastCertificados.length() == 0)
                lerCertificadosWindows();
            else
                criarChecks(lastCertificados, lastAssinante);
            // May become null when the key is missing; every later use checks for null first.
            stPasta = configProps.getProperty(PASTA);

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        //Seta a pasta inicial
        texPastaP7S.setText(stPastaInicial);

        // Se o arquivo de configuração conter a pasta onde salvar os arquivos p7s esse endereço será 
        // usado como default. Senão o default será a pasta do usuário
        if (lastPataP7S != null && lastPataP7S.length() != 0) {
            texPastaP7S.setText(lastPataP7S);
        }

    }

    /**
     * Builds a fresh Properties holding only non-empty values and overwrites the whole file, so a
     * value that is now empty or null is dropped rather than kept from the earlier file.
     */
    private void saveSettings() {
        FileOutputStream configFileStream;
        try {
            Properties configProps = new Properties();
            // Normally non-empty, since loadSettings always puts at least the home directory into
            // this field.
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

            configFileStream = new FileOutputStream(configFileName);

            try {
                // Properties.store writes the comment line and a timestamp line ahead of the
                // key=value pairs, escaping characters as its format needs.
                configProps.store(configFileStream, "");
            } finally {
                configFileStream.close();
            }

        } catch (Exception ex) {
            // Any failure, including a folder that cannot be written, is only shown to the user;
            // signing has already finished by the time this runs.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Desktop mode: both optional buttons are shown, the output-folder panel stays visible, and
     * Assinar is bound to ConcluirDesktop.
     */
    public Assinador() {
        initComponents();
        initGeral(); //Function que faz a configuração necessária que o form precisa para iniciar
        // Create a List<Image> and populate it
        ArrayList<Image> imageList = new ArrayList<Image>();
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_16x16.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_32x32.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_64x64.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_128x128.png")).getImage());

        // Now set these images for the Frame/JFrame
        setIconImages(imageList);

        // Brings back the buttons that initGeral hid.
        butAdicionarArquivo.setVisible(true);
        butLimpar.setVisible(true);

        // Attached in addition to the empty handler from initComponents.
        butConcluir.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                ConcluirDesktop(evt);
            }
        });

        butConcluir.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    ConcluirDesktop(null);
                }
            }
        });

    }    //Função que chama nos formularios para colocar  form do tamanho correto e centralizado na tela

    /**
     * Centers the window using the size that pack gave it, which is why initComponents must run
     * first. It then hides the optional buttons, loads the settings and resets the document list.
     * An exception is printed and skips the steps that follow it.
     */
    private void initGeral() {
        try {
            setBackground(java.awt.SystemColor.control);
            // Get the size of the screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            // Determine the new location of the window
            Dimension dialogSize = getSize();
            int w = dialogSize.width;
            int h = dialogSize.height;
            // Example: a 1920x1080 screen and a 700x500 window give x = 610 and y = 290.
            int x = (screenSize.width - w) / 2;
            int y = (screenSize.height - h) / 2;

            // Move the window
            setLocation(x, y);

            // Hidden by default; each constructor shows what its mode allows.
            butAdicionarArquivo.setVisible(false);
            butLimpar.setVisible(false);

            loadSettings();  //Metodo que carrega as configurações do aplicativo
            // Runs after loadSettings and is what first gives lisP7S a value.
            Limpar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    //Remove da lista todos os arquivos

    /**
     * Empties the shown names and assigns a new, empty list to lisP7S instead of clearing the old
     * one. The button handler clears the list in place. Public, so outside code can reset the
     * window between batches.
     */
    public void Limpar() {
        lisArquivosSelecionados.removeAll();
        lisP7S = new ArrayList();
        labTotal.setText("");
        butAdicionarArquivo.setEnabled(true);
    }    //Retira do nome dos arquivos os caracteres especiais.

    /**
     * Removes each listed character wherever it appears and keeps letters, including accented
     * ones. Example: "Ata de Reunião?.pdf" becomes "AtadeReunião.pdf". The result is the stored
     * name, the duplicate key and the base of the output file name, so "a b.pdf" and "ab.pdf"
     * count as the same file.
     */
    private String retirarCaracteresEspeciais(String nome) {
        String stTemp = "";

        stTemp = nome.replace("~", "");
        stTemp = stTemp.replace("^", "");
        stTemp = stTemp.replace("`", "");
        stTemp = stTemp.replace("´", "");
        stTemp = stTemp.replace("'", "");
        stTemp = stTemp.replace(" ", "");
        stTemp = stTemp.replace("\\", "");
        stTemp = stTemp.replace("/", "");
        stTemp = stTemp.replace("|", "");
        stTemp = stTemp.replace(":", "");
        stTemp = stTemp.replace("*", "");
        stTemp = stTemp.replace("?", "");
        stTemp = stTemp.replace("\"", "");
        stTemp = stTemp.replace("<", "");
        stTemp = stTemp.replace(">", "");

        return stTemp;

    }    //Método que transforma o conteúdo do arquivo em um array de bytes.

    /**
     * Reads the whole file into an array sized by File.length(); the cast to int fits because the
     * only caller first limits files to 2 MB. Bytes added after length() was read are ignored.
     */
    private byte[] lerArquivo(File file) throws IOException {

        FileInputStream fis = new FileInputStream(file);
        try {

            //Get the size of the file
            int tamArquivo = (int) file.length();

            //Cria um array de bytes com o tamanho do arquivo
            byte[] temArquivo = new byte[tamArquivo];

            //Leia no arquivo e coloque no array de byte
            int offset = 0;
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer is
            // full; a file that shrank meanwhile (read gives -1) ends in an error.
            while (offset < tamArquivo) {
                // Asks only for the bytes still missing, so each pass fills the rest of the array
                // from offset onward.
                int lidos = fis.read(temArquivo, offset, tamArquivo - offset);
                if (lidos < 0) {
                    throw new java.io.EOFException(file.getPath());
                }
                offset += lidos;
            }
            // The finally block still closes the stream after the array is returned.
            return temArquivo;
        } finally {
            //Sempre feche fluxos de entrada!
            fis.close();
        }
    }

    /**
     * Creates every widget and its GroupLayout and wires the buttons to the handlers below. The
     * closing pack call sets the size that initGeral centers on.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        jpArquivo = new JPanel();

        butAdicionarArquivo = new javax.swing.JButton();
        lisArquivosSelecionados = new java.awt.List();
        butLimpar = new javax.swing.JButton();
        labTotal = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jpPastaP7S = new javax.swing.JPanel();
        texPastaP7S = new javax.swing.JTextField();
        butSelecionarPasta = new javax.swing.JButton();
        jpWindows = new javax.swing.JPanel();
        panelAssinantes0 = new JScrollPane();
        panelAssinantes = new javax.swing.JPanel();
        butSelecionarA4 = new javax.swing.JButton();
        butCancelar = new javax.swing.JButton();
        butConcluir = new javax.swing.JButton();

        // Closing the window ends the JVM in desktop mode; the six-argument constructor replaces
        // this with its own close handling.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Serviço de Assinatura Digital");
        // Dialogs pass this frame as their parent, so they appear above it even though the frame
        // stays on top of other windows.
        setAlwaysOnTop(true);
        setResizable(false);

        jpArquivo.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Selecione o(s) Arquivo(s) a ser(em) assinado(s):", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Verdana", 0, 12)));
        jpArquivo.setFont(new java.awt.Font("Verdana", 0, 12));

        butAdicionarArquivo.setFont(new java.awt.Font("Verdana", 0, 12));
        butAdicionarArquivo.setText("Adicionar");
        butAdicionarArquivo.setToolTipText("Clique para adicionar novos arquivos");
        butAdicionarArquivo.setPreferredSize(new java.awt.Dimension(80, 21));
        butAdicionarArquivo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butAdicionarArquivoActionPerformed(evt);
            }
        });

        butLimpar.setFont(new java.awt.Font("Verdana", 0, 12));
        butLimpar.setText("Limpar");
        butLimpar.setToolTipText("Limpar a lista de arquivos");
        butLimpar.setPreferredSize(new java.awt.Dimension(78, 21));
        butLimpar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butLimparActionPerformed(evt);
            }
        });

        labTotal.setHorizontalAlignment(javax.swing.JLabel.CENTER);
        labTotal.setToolTipText("Quantidade de Arquivos Selecionados");

        jButton1.setFont(new java.awt.Font("Verdana", 0, 12));
        jButton1.setText("Informações");
        jButton1.setToolTipText("");
        jButton1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout jpArquivoLayout = new GroupLayout(jpArquivo);
        jpArquivo.setLayout(jpArquivoLayout);
        jpArquivoLayout.setHorizontalGroup(
                jpArquivoLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lisArquivosSelecionados, GroupLayout.PREFERRED_SIZE, 499, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jpArquivoLayout.createParallelGroup(Alignment.LEADING, false)
                .addGroup(jpArquivoLayout.createSequentialGroup()
                .addComponent(labTotal, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addGap(33, 33, 33))
                .addGroup(jpArquivoLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jpArquivoLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(butAdicionarArquivo, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(butLimpar, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))));
        jpArquivoLayout.setVerticalGroup(
                jpArquivoLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                .addComponent(butAdicionarArquivo, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(butLimpar, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(labTotal, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addComponent(lisArquivosSelecionados, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE));

        jpPastaP7S.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Pasta onde ficará o(s) arquivo(s) assinado(s)", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Verdana", 0, 12)));
        jpPastaP7S.setFont(new java.awt.Font("Verdana", 0, 12));

        // Not editable, so the output folder can change only through the Selecionar chooser or the
        // saved config.
        texPastaP7S.setEditable(false);
        texPastaP7S.setBackground(new java.awt.Color(255, 255, 204));
        texPastaP7S.setBorder(javax.swing.BorderFactory.createCompoundBorder());

        butSelecionarPasta.setFont(new java.awt.Font("Verdana", 0, 12));
        butSelecionarPasta.setText("Selecionar");
        butSelecionarPasta.setToolTipText("Seleciona a pasta onde será salvo os arquivos assinados");
        butSelecionarPasta.setOpaque(false);
        butSelecionarPasta.setPreferredSize(new java.awt.Dimension(87, 21));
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
                jpPastaP7SLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jpPastaP7SLayout.createSequentialGroup()
                .addComponent(texPastaP7S)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(butSelecionarPasta, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)));
        jpPastaP7SLayout.setVerticalGroup(
                jpPastaP7SLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(jpPastaP7SLayout.createSequentialGroup()
                .addGroup(jpPastaP7SLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(texPastaP7S, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addComponent(butSelecionarPasta, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        jpWindows.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Escolha o Certificado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Verdana", 0, 12)));
        jpWindows.setFont(new java.awt.Font("Verdana", 0, 12));


        panelAssinantes0.setBorder(null);

        panelAssinantes.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Assinantes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Verdana", 0, 12)));
        panelAssinantes.setFont(new java.awt.Font("Verdana", 0, 12));
        // Zero rows and one column: a single column that grows by one row per checkbox, with the
        // scroll pane showing any overflow.
        panelAssinantes.setLayout(new java.awt.GridLayout(0, 1));

        panelAssinantes0.setViewportView(panelAssinantes);

        butSelecionarA4.setFont(new java.awt.Font("Verdana", 0, 12));
        butSelecionarA4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/btn_atualizar.png")));
        butSelecionarA4.setToolTipText("Atualiza a Lsita de Assinantes");
        butSelecionarA4.setPreferredSize(new java.awt.Dimension(87, 21));
        butSelecionarA4.setSelected(true);
        // Reads the aliases from the OS store again and rebuilds the checkboxes.
        butSelecionarA4.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSelecionarA4butSelecionarCertificadoA3ActionPerformed(evt);
            }
        });
        butSelecionarA4.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                butSelecionarA4KeyPressed(evt);
            }
        });

        GroupLayout jpWindowsLayout = new GroupLayout(jpWindows);
        jpWindows.setLayout(jpWindowsLayout);
        jpWindowsLayout.setHorizontalGroup(
                jpWindowsLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jpWindowsLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(butSelecionarA4, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(panelAssinantes0, GroupLayout.PREFERRED_SIZE, 577, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));
        jpWindowsLayout.setVerticalGroup(
                jpWindowsLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(panelAssinantes0)
                .addGroup(jpWindowsLayout.createSequentialGroup()
                .addComponent(butSelecionarA4, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 134, Short.MAX_VALUE)));

        butCancelar.setFont(new java.awt.Font("Verdana", 0, 12));
        butCancelar.setText("Cancelar");
        butCancelar.setToolTipText("Clique para cancelar as assinaturas");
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

        butConcluir.setFont(new java.awt.Font("Verdana", 0, 12));
        butConcluir.setText("Assinar");
        butConcluir.setToolTipText("Clique para finalizar a assinatura");
        // This handler is empty; the action that signs is the listener each constructor adds.
        butConcluir.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butConcluirActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the three panels stack at full width, with Cancelar at the left edge and
        // Assinar at the right edge below them.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addComponent(jpPastaP7S, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jpArquivo, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jpWindows, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                .addComponent(butCancelar, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(butConcluir, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jpArquivo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jpPastaP7S, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jpWindows, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(butConcluir, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                .addComponent(butCancelar, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))));
        // Sizes the frame to its preferred layout; setResizable(false) keeps that size.
        pack();
    }//GEN-END:initComponents

    /**
     * Lets the user pick several files, then adds each readable file that is at most 2 MB and not
     * yet in the list. Oversized files are listed in a single message at the end. Duplicates are
     * skipped without a message.
     */
    private void butAdicionarArquivoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butAdicionarArquivoActionPerformed
        JFileChooser chooser = new JFileChooser();
        String stMensagem = "Cada arquivo selecionado deve possuir menos de 2MB.";
        boolean boMensagem = false; //Variavel que controla a exibição da mensagem de aviso.

        chooser.setMultiSelectionEnabled(true);
        String[] stTipo = {".mp3", ".pdf"};
        chooser.addChoosableFileFilter(new Filtro(stTipo));

        // With the accept-all filter off, the only filter offered is the Filtro built from those
        // two extensions.
        chooser.setAcceptAllFileFilterUsed(false);

        if (stPasta != null && stPasta.length() > 0) {
            chooser.setCurrentDirectory(new File(stPasta));
        }

        int inResposta = chooser.showOpenDialog(this);
        // Saved even on cancel, so the next dialog opens wherever the user last browsed.
        stPasta = chooser.getCurrentDirectory().getAbsolutePath();

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //Pega os arquivos selecionados (nenhum, se o usuário cancelou)
        File[] filArquivos = inResposta == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles() : new File[0];

        for (int i = 0; i < filArquivos.length; i++) {
            // Measured before reading; the same limit makes the int cast in lerArquivo fit.
            long tamArquivo = filArquivos[i].length();
            if (tamArquivo <= DOIS_MEGAS) {
                boolean boInserir = true;
                // Compares the cleaned name, ignoring case, with every stored name, including the
                // embedded documents, so "Ata 1.PDF" matches a stored "ata1.pdf".
                for (int j = 0; j < lisP7S.size(); j++) {
                    if (retirarCaracteresEspeciais(filArquivos[i].getName()).equalsIgnoreCase(((P7S) lisP7S.get(j)).getNomeArquivo())) {
                        boInserir = false;
                        break;
                    }
                }
                if (boInserir) {
                    // The name is shown only after the read, so a file that fails to read is
                    // reported and left out of both lists.
                    try {
                        lisP7S.add(new P7S(lerArquivo(filArquivos[i]), retirarCaracteresEspeciais(filArquivos[i].getName()), "", "", ""));
                        lisArquivosSelecionados.add(retirarCaracteresEspeciais(filArquivos[i].getName()));
                    } catch (IOException e) {
                        JOptionPane.showMessageDialog(this, "Não foi possível ler o arquivo " + filArquivos[i] + ":\n" + e.getMessage(),
                                "Erro - Arquivos não incluidos", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                // Names accumulate, so one dialog reports every oversized file.
                stMensagem += "\nO arquivo " + filArquivos[i] + " não será adicionado.";
                boMensagem = true;
            }
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // Total after this batch, counting entries added earlier.
        labTotal.setText(String.valueOf(lisP7S.size()));

        //Se o boMensagem for true mostra na tela os aquivos não incluidos.
        if (boMensagem) {
            JOptionPane.showMessageDialog(this, stMensagem, "Erro - Arquivos não incluidos", JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_butAdicionarArquivoActionPerformed

    private void butLimparActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butLimparActionPerformed
        lisArquivosSelecionados.removeAll();
        // Clears the same list object in place, unlike Limpar, which assigns a new one.
        lisP7S.clear();
        // Shows "0" here, whereas Limpar leaves the label empty.
        labTotal.setText(String.valueOf(lisP7S.size()));
        butAdicionarArquivo.setEnabled(true);
    }//GEN-LAST:event_butLimparActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        new Informacoes().setVisible(true);
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Picks a directory for the signed files; the chooser starts at its default location, not at
     * the current field value, and cancelling leaves the field unchanged.
     */
    private void butSelecionarPastaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butSelecionarPastaActionPerformed
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setToolTipText("Selecione a pasta para salvar o(s) arquivo(s)");

        int selecionado = fileChooser.showDialog(this, "Selecionar");

        if (selecionado == JFileChooser.APPROVE_OPTION) {
            texPastaP7S.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_butSelecionarPastaActionPerformed

    private void butSelecionarPastaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_butSelecionarPastaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            butSelecionarPastaActionPerformed(null);
        }
    }//GEN-LAST:event_butSelecionarPastaKeyPressed

    /**
     * Empties the documents, notifies the caller only when one exists, and disposes of the window.
     * The window-close handler and the Enter key both call it.
     */
    private void butCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butCancelarActionPerformed
        Limpar();
        if (objApplet != null) {
            objApplet.fechar();
        }
        dispose();
    }//GEN-LAST:event_butCancelarActionPerformed

    private void butCancelarKeyPressed(KeyEvent evt) {//GEN-FIRST:event_butCancelarKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            butCancelarActionPerformed(null);
        }
    }//GEN-LAST:event_butCancelarKeyPressed

    /**
     * Runs alongside the mode-specific listener but does nothing on its own.
     */
    private void butConcluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butConcluirActionPerformed
    }//GEN-LAST:event_butConcluirActionPerformed

    private void butSelecionarA4KeyPressed(KeyEvent evt) {//GEN-FIRST:event_butSelecionarA4KeyPressed
    }//GEN-LAST:event_butSelecionarA4KeyPressed

    /**
     * Refresh button: reloads the aliases from the OS store.
     */
    private void butSelecionarA4butSelecionarCertificadoA3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_butSelecionarA4butSelecionarCertificadoA3ActionPerformed
        lerCertificadosWindows();
    }//GEN-LAST:event_butSelecionarA4butSelecionarCertificadoA3ActionPerformed

    /**
     * Opens the OS certificate store chosen from os.name, clears the checkboxes, rebuilds
     * lastCertificados from the aliases that hold a private key, and ticks lastAssinante again.
     * Other systems get a message and keep their current boxes. Load errors are logged, and the
     * code then goes on to reset the cursor and run the empty-list check.
     */
    private void lerCertificadosWindows() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            KeyStore keyStore;

            // Determine which OS is being used
            final String OS = System.getProperty("os.name").toLowerCase();

            // Logic based on OS
            // Windows OS
            if (OS.contains("win")) {
                // The Windows personal certificate store, used through the JDK's own provider.
                keyStore = KeyStore.getInstance("Windows-MY");
                // MAC OS
            } else if (OS.contains("mac")) {
                // The macOS keychain store, requested from the provider registered as "Apple".
                keyStore = KeyStore.getInstance("KeychainStore", "Apple");
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // Returns before anything is cleared, so the current checkboxes and
                // lastCertificados stay as they were.
                JOptionPane.showMessageDialog(this, "Esse assinador não suporta esse Sistema Operacional" + OS, "OS Incompatível", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // These platform stores take no stream or password; load reads the entries from the
            // OS.
            keyStore.load(null, null);
            // Cleared only after a successful load, so a failure keeps the old boxes on screen.
            panelAssinantes.removeAll();
            Enumeration aliases = keyStore.aliases();
            // Reset before the loop so the list holds only the current store's aliases.
            lastCertificados = "";
            while (aliases.hasMoreElements()) {
                String aliasKey = (String) aliases.nextElement();
                Certificate certificado = keyStore.getCertificate(aliasKey);
                // Prints every alias, including those with no private key that are left out below.
                System.out.println("---> alias : " + aliasKey + "  " + certificado.getType());

                // Só entram na lista os aliases que possuem chave privada
                if (keyStore.isKeyEntry(aliasKey))
                    lastCertificados += aliasKey + ";";
            }
            // Example: key entry "x" and certificate-only entry "y" give "x;", so one box, ticked
            // if lastAssinante equals "x".
            criarChecks(lastCertificados, lastAssinante);
        } catch (KeyStoreException ex) {
            // Each checked exception is logged the same way and skips the rest of the try block.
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
        // The message also shows after a key store exception that happened before the list was
        // reset, when the saved list was empty or absent.
        if (lastCertificados == null || lastCertificados.length() == 0) {
            // Shown when the list is empty, including after a store with no key entries.
            JOptionPane.showMessageDialog(this, "Não foi possível localizar nenhum certificado no Sistema Operacional.\n Para certificados A1: Importe o mesmo para o SO. \n Para certificados A3: conecte o dispositivo no SO e faça a sua instalação com o disco fornecido", "Certificado Não Localizado", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Signs inside doPrivileged, which matters only when a security manager is installed. For each
     * ticked alias in box order, it loads that alias's key into a new AssinadorTJGOWindows and
     * calls Assinar on every P7S. With two aliases ticked, each document gets two calls. Returns
     * false after showing any error; on failure, the cursor is reset by the lerCertificadosWindows
     * call that follows in both callers.
     */
    private boolean carregar() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            AccessController.doPrivileged(new PrivilegedAction<Void>() {

                public Void run() {
                    try {
                        // An empty document list still returns true, and no Assinar call is made.
                        for (int i = 0; i < chkAssinantes.length; i++) {
                            if (chkAssinantes[i].isSelected()) {
                                String stAssinante = chkAssinantes[i].getText();
                                // Ends as the last ticked alias in array order, and that is the
                                // value saveSettings stores.
                                lastAssinante = stAssinante;
                                // Carrega a chave do assinante e assina todos os arquivos
                                AssinadorTJGOWindows objAssinante = new AssinadorTJGOWindows();
                                // The key is loaded once per alias and reused for every document.
                                objAssinante.carregaChave(stAssinante);

                                for (int j = 0; j < lisP7S.size(); j++) {
                                    P7S tempP7S = (P7S) lisP7S.get(j);
                                    tempP7S.Assinar(objAssinante);
                                }
                            }
                        }
                        return null;
                    } catch (Exception ex) {
                        // Wraps every failure in an unchecked exception that carries only its
                        // message, because run cannot throw checked exceptions; the outer catch
                        // shows that message.
                        throw new RuntimeException(ex.getMessage());
                    }
                }
            }
            );
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // The cursor goes back to normal only on this success path.
            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    // Verifica se ao menos um assinante esta selecionado
    private boolean temSelecionado() {
        // Null means criarChecks has never run, for example after a failed first store read.
        if (chkAssinantes == null)
            return false;
        for (JCheckBox chkAssinante : chkAssinantes)
            if (chkAssinante.isSelected())
                return true;
        return false;
    }


    /**
     * Embedded finish: requires at least one ticked alias, signs, hides the window, appends each
     * entry's Base64 text and name to the caller's lists in the same order, saves the settings,
     * resets the list and notifies the caller.
     */
    private void ConcluirApplet(ActionEvent evt) {
        if (!temSelecionado()) {
            JOptionPane.showMessageDialog(this, "Por favor selecione ao menos um assinante antes de clicar no botão Assinar.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A failed signing reloads the aliases in case the key store changed, and keeps the
        // documents so the user can try again.
        if (!carregar()) {
            // Se houve erro ao assinar, recarrega a lista de certificados
            lerCertificadosWindows();
            return;
        }
        // Normal cursor again before the window is hidden and control passes to the caller.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // Hidden before handing back control; in this mode it is shown again only after an error.
        setVisible(false);
        try {
            for (int i = 0; i < lisP7S.size(); i++) {
                P7S tempP7S = (P7S) lisP7S.get(i);
                // The argument true is passed to getBase64 for every entry; the name goes in at
                // the same index in the other list.
                lisArquivos.add(tempP7S.getBase64(true));
                lisNomeArquivos.add(tempP7S.getNomeArquivo());
            }
            // Saved before Limpar, which does not touch the settings fields, so the alias just
            // used is stored.
            saveSettings();
            Limpar();
            // Relies on objApplet being set, which only the six-argument constructor does.
            objApplet.concluir();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            // Shown again, so the user can sign again or cancel.
            setVisible(true);
        }
    }

    /**
     * Desktop finish: requires a ticked alias and successful signing, then writes each P7S result
     * to the output folder. A success message follows, then the settings are saved and the list is
     * cleared. The window is hidden during the writes and always shown again afterwards.
     */
    private void ConcluirDesktop(ActionEvent evt) {
        if (!temSelecionado()) {
            JOptionPane.showMessageDialog(this, "Por favor selecione ao menos um assinante antes de clicar no botão Assinar.", "Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!carregar()) {
            // Se houve erro ao assinar, recarrega a lista de certificados
            lerCertificadosWindows();
            return;
        }
        //Cursor de espera
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setVisible(false);
        try {
            for (int i = 0; i < lisP7S.size(); i++) {
                P7S tempP7S = (P7S) lisP7S.get(i);
                byte[] temArquivo = tempP7S.getP7S();

                // Example: folder "C:\docs" and name "ata.pdf" give "C:\docs\ata.pdf.p7s"; a file
                // that already exists there is overwritten.
                File file = new File(texPastaP7S.getText() + System.getProperty("file.separator") + tempP7S.getNomeArquivo() + EXTENSAO);
                FileOutputStream envfos = new FileOutputStream(file);
                try {
                    // Written one by one, so after an error the earlier files stay on disk; lisP7S
                    // is kept, so the user can sign again.
                    envfos.write(temArquivo);
                } finally {
                    envfos.close();
                }
            }

            // Counts every document in the list, so this runs only after all writes have
            // succeeded.
            JOptionPane.showMessageDialog(this, lisP7S.size() + " Aquivo(s) Assinado(s)", "Assinado com sucesso", JOptionPane.INFORMATION_MESSAGE);

            saveSettings();
            Limpar();
            // Focus moves to Cancelar, where Enter closes the window.
            butCancelar.requestFocusInWindow();

        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Runs on success and on error alike, undoing the wait cursor and the hidden window
            // from before the writes.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            setVisible(true);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The window is created and shown on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new Assinador().setVisible(true);
            }
        });
    }

    /**
     * Public way for an outside caller to add a document: base64 "1" decodes arquivo with
     * P7S.base64Decode, and any other value encodes it as ISO-8859-1 text. tipo, chave and id_tipo
     * go into the P7S. Unlike the add-file button, there is no size or duplicate check here.
     */
    public void addArquivo(String nomeArquivo, String arquivo, String tipo, String chave, String id_tipo, String base64) {
        // Same naming rule as the six-argument constructor: no name gives "online.html", otherwise
        // a single ".html" ending.
        String stNomeArquivo = "online.html";
        if (nomeArquivo != null && nomeArquivo.length() > 0) {
            stNomeArquivo = nomeArquivo.replace(".html", "") + ".html";
        }
        byte[] documentToSign = null;
        try {
            // Only the exact text "1" selects decoding; "true" or "01" take the text path.
            if (base64.equals("1")) {
                documentToSign = P7S.base64Decode(arquivo);
            } else {
                Locale.setDefault(new Locale("pt", "BR"));
                //Converte o texto em bytes ISO-8859-1
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(out, true, "ISO8859_1");
                ps.print(arquivo);
                ps.close();
                documentToSign = out.toByteArray();
            }
            lisP7S.add(new P7S(documentToSign, stNomeArquivo, tipo, chave, id_tipo));
            // Added only after the P7S was built, so a failure leaves both lists unchanged.
            lisArquivosSelecionados.add(stNomeArquivo);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Erro ao tentar converter o arquivo on-line.", "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
}
