/*
 * Swing window that signs files with a certificate from the operating system's key store, then
 * either writes each signature as a .p7s file or sends it over a WebSocket endpoint. Each
 * constructor builds the form with initComponents, then initGeral loads the saved folders and
 * signer aliases (or reads them from the store) and creates the empty P7S list. Files enter the
 * shared lisP7S list from the file chooser or from addArquivo, and carregar signs every entry with
 * each checked signer. In desktop mode ConcluirDesktop writes the signatures to the chosen folder.
 * In WebSocket mode enviarArquivo sends one signed file per call, proximoArquivo asks for the
 * next, and an empty list ends the batch with a 'concluido' message.
 */
package br.jus.tjgo.Desktop;

import br.jus.tjgo.certificado.AssinadorTJGO;
import br.jus.tjgo.certificado.AssinadorTJGOWindows;
import br.jus.tjgo.certificado.P7S;
import br.jus.tjgo.sad.Principal;
import br.jus.tjgo.utils.Filtro;
import br.jus.tjgo.utils.Funcoes;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.eclipse.jetty.websocket.api.RemoteEndpoint;

/**
 * One instance holds one batch: lisP7S, the signer checkboxes, the folder field and the last-used
 * values below are shared by every handler in this class, and saveSettings carries the folders and
 * signer over to the next start.
 */
public class Assinador extends javax.swing.JFrame {
    /**
     * Raw list of P7S entries for the current batch. It is null until Limpar creates it inside
     * initGeral. The chooser, addArquivo, carregar, ConcluirDesktop and enviarArquivo all read or
     * change this same list object.
     */
    List lisP7S = null;
    AssinadorTJGO assinadorTJGO = null;
    /**
     * Appended to the sanitized name when ConcluirDesktop writes a signature, so the entry
     * 'ab.pdf' is written as 'ab.pdf.p7s'.
     */
    private static final String EXTENSAO = ".p7s";
    /**
     * Properties file kept in the user's home folder; the four keys below are the only entries
     * that loadSettings reads and saveSettings writes.
     */
    private static final String CONFIG_FILE_NAME = "assinadorDesktop.config";
    private static final String PASTA_P7S = "last-Pasta-P7S-name";
    private static final String PASTA = "last-Pasta-name";
    private static final String CERTIFICADOS = "certificados";
    private static final String ULTIMO_ASSINANTE = "assinante";
    /**
     * Endpoint that receives the signed files and the status messages; it stays null with the
     * one-argument constructor, which is why butCancelarActionPerformed checks it before sending.
     */
    private RemoteEndpoint objResposta = null;
    /**
     * Folder the file chooser last showed; it becomes the start folder of the next chooser and is
     * saved under the PASTA key.
     */
    private String stPasta = "";
    /**
     * 6 × 1024 × 1024 = 6291456 bytes, the cap for every file whose extension does not contain
     * mp4.
     */
    private final int TAMANHO_MAXIMO = 6291456;// 6 mb.
    /**
     * 25 × 1024 × 1024 = 26214400 bytes, the cap used only when the extension contains mp4.
     */
    private final int TAMANHO_MAXIMO_MP4 = 26214400; // 25mb
    /**
     * Certificate aliases joined with ';' and ending in ';', for example 'alias1;alias2;'.
     * lerCertificadosWindows rebuilds it from the store and criarChecks turns it into checkboxes.
     */
    private String lastCertificados;
    /**
     * Alias of the signer last used by carregar; criarChecks ticks the one checkbox whose text
     * equals it exactly.
     */
    private String lastAssinante;
    /**
     * One checkbox per alias, in alias order; null until criarChecks first runs, which
     * temSelecionado counts as nothing selected.
     */
    private JCheckBox[] chkAssinantes = null;
    /**
     * Target of every log call: either the caller's text area or an internalLog that prints to
     * standard output.
     */
    private JTextArea logs = null;
    private JButton butAdicionarArquivo;
    private JButton butCancelar;
    private JButton butConcluir;
    private JButton butLimpar;
    private JButton butSelecionarA4;
    private JButton butSelecionarPasta;
    private JButton jButton1;
    private JPanel jpArquivo;
    private JPanel jpPastaP7S;
    private JPanel jpWindows1;
    private JLabel labTotal;
    private java.awt.List lisArquivosSelecionados;
    private JPanel panelAssinantes;
    private JScrollPane panelAssinantes0;
    private JTextField texPastaP7S;

    /**
     * Starts desktop mode on its own: it switches to the installed look and feel named 'Windows'
     * when there is one, logs any failure to do so, and opens the window on the event thread with
     * a null text area so log text goes to the console.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(Principal.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Principal.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Principal.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Principal.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new Assinador(null).setVisible(true);
            }
        });
    }

    /**
     * Text area whose append prints to standard output instead of storing the text, so logs.append
     * works even when no visible log area was given.
     */
    class internalLog extends JTextArea {
        @Override
        public void append(String str) {

            System.out.println(str);
        }
    }

    /**
     * Desktop-mode constructor: ConcluirDesktop writes the signatures to the folder in
     * texPastaP7S. initGeral hides Adicionar and Limpar, so they are made visible again below, and
     * a null text area is replaced by an internalLog.
     */
    public Assinador(JTextArea txtInformacoes) {
        if (txtInformacoes == null) {
            logs = new internalLog();
        } else {
            logs = txtInformacoes;
        }
        // initComponents must run first, since initGeral and loadSettings use the components it
        // creates and its pack gives the window size that initGeral centres.
        initComponents();
        initGeral();
        ArrayList<Image> imageList = new ArrayList<Image>();
        // Four icon sizes are handed to setIconImages so the platform can pick the closest one for
        // the title bar and the task bar.
        imageList.add(new ImageIcon(this.getClass().getResource("/br/jus/tjgo/imagens/ico_16x16.png")).getImage());
        imageList.add(new ImageIcon(this.getClass().getResource("/br/jus/tjgo/imagens/ico_32x32.png")).getImage());
        imageList.add(new ImageIcon(this.getClass().getResource("/br/jus/tjgo/imagens/ico_64x64.png")).getImage());
        imageList.add(new ImageIcon(this.getClass().getResource("/br/jus/tjgo/imagens/ico_128x128.png")).getImage());
        setIconImages(imageList);
        butAdicionarArquivo.setVisible(true);
        butLimpar.setVisible(true);
        // Assinar runs ConcluirDesktop, which checks for a ticked signer, signs the batch and
        // writes the .p7s files.
        butConcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ConcluirDesktop(evt);
            }
        });
        butConcluir.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                // Enter on the focused button does the same as a click.
                if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    ConcluirDesktop(null);
                }
            }
        });
    }

    /**
     * WebSocket-mode constructor: configuracao is a ';'-separated list that can show the Adicionar
     * and Limpar buttons, and objeto receives the signed files and the status messages. The
     * output-folder panel is hidden at the end because nothing is written to disk in this mode.
     */
    public Assinador(String configuracao, RemoteEndpoint objeto, JTextArea txtInformacoes) {
        logs = txtInformacoes;
        initComponents();
        initGeral();
        String[] lisConfiguracao = null;

        // Each piece is tested case-insensitively with contains: 'Adicionar;Limpar' shows both
        // buttons, an empty or null string leaves both hidden, and a piece holding both words
        // shows only Adicionar because of the else-if.
        if (configuracao != null && configuracao.length() > 0) {
            lisConfiguracao = configuracao.split(";");
        }

        if (lisConfiguracao != null) {
            for (int i = 0; i < lisConfiguracao.length; i++) {
                if (lisConfiguracao[i].toLowerCase().contains("adicionar")) {
                    butAdicionarArquivo.setVisible(true);
                } else if (lisConfiguracao[i].toLowerCase().contains("limpar")) {
                    butLimpar.setVisible(true);
                }
            }

        }

        butConcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                // carregar restores the default cursor only when it succeeds; on failure
                // lerCertificadosWindows resets it at its end, and the missing-signer branch
                // resets it here.
                setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

                if (!temSelecionado()) {
                    setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(Assinador.this,
                            "Por favor selecione ao menos um assinante antes de clicar no botão Assinar.", "Erro",
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    // On a signing failure the alias list is re-read from the store so the
                    // checkboxes match the certificates now present; on success enviarArquivo
                    // sends the first signed file and the rest go out one per proximoArquivo call.
                    if (!carregar()) {
                        lerCertificadosWindows();
                    } else {
                        enviarArquivo();
                    }
                }
            }
        });

        // Enter does what the click does: the signer check, the signing, then the sending.
        butConcluir.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    butConcluir.doClick();
                }
            }
        });
        // Assigned after the listeners are attached; they read objResposta only when clicked, by
        // which time it is set.
        this.objResposta = objeto;

        jpPastaP7S.setVisible(false);
    }

    /**
     * Reads the folders and the signer list saved by saveSettings from the user's home folder.
     * With no file (the first run) the signers are read from the store and the output folder is
     * the home folder.
     */
    private void loadSettings() {

        // Home folder followed by the platform separator; the config file and the default output
        // folder are both built from it.
        String stPastaInicial = System.getProperty("user.home") + System.getProperty("file.separator");

        String lastPataP7S = "";
        // The file name is fixed, so every user account on the machine has its own settings in its
        // own home folder.
        File configFileName = new File(stPastaInicial + CONFIG_FILE_NAME);

        // must be the first execution
        if (! configFileName.exists()) {
            lerCertificadosWindows();
            texPastaP7S.setText(stPastaInicial);
            return;
        }

        try {

            // Only four keys are read; a key missing from the file comes back as null, so stPasta,
            // lastCertificados and lastAssinante can be null afterwards.
            Properties configProps = new Properties();
            try (FileInputStream configFileStream = new FileInputStream(configFileName)) {
                configProps.load(configFileStream);
            }
            lastPataP7S = configProps.getProperty(PASTA_P7S);
            stPasta = configProps.getProperty(PASTA);
            lastCertificados = configProps.getProperty(CERTIFICADOS);
            lastAssinante = configProps.getProperty(ULTIMO_ASSINANTE);

            // A saved alias list is used as it is, without opening the store, so aliases that
            // changed since the last save appear only after the refresh button re-reads the store.
            if (lastCertificados == null || lastCertificados.length() == 0) {
                // tenta ler certificados
                lerCertificadosWindows();
            } else {
                criarChecks(lastCertificados, lastAssinante);
            }

        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(this, "Erro Arquivo de configurações não encontrado.", "Erro",
                    JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro Arquivo de configurações não encontrado.");
            logs.append(ex.getMessage());
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Erro de escrita/leitura(io).", "Erro", JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro de escrita/leitura(io).");
            logs.append(ex.getMessage());
        }

        // Runs after a successful load and after a caught error alike: the folder field starts at
        // the home folder and is replaced only by a non-empty saved folder.
        texPastaP7S.setText(stPastaInicial);

        if (lastPataP7S != null && lastPataP7S.length() != 0) {

            texPastaP7S.setText(lastPataP7S);

        }

    }

    /**
     * monta os check box de assinantes com base n string
     * 
     * @param valores
     * @param selecionar
     */
    private void criarChecks(String valores, String selecionar) {
        // split drops trailing empty strings, so 'a;b;' gives two boxes, while an empty string
        // gives one empty element and so one box with no text. Boxes are appended to whatever
        // panelAssinantes already holds, so a rebuild must clear the panel first, as
        // lerCertificadosWindows does.
        String[] certs = valores.split(";");

        chkAssinantes = new JCheckBox[certs.length];

        for (int i = 0; i < certs.length; i++) {
            chkAssinantes[i] = new JCheckBox(certs[i]);

            if (selecionar != null) {
                // Exact, case-sensitive match: a saved 'alias1' ticks the box 'alias1' but not
                // 'ALIAS1', and at most that one box starts ticked.
                if (selecionar.equals(certs[i])) {
                    chkAssinantes[i].setSelected(true);
                }
            }

            chkAssinantes[i].setVisible(true);
            panelAssinantes.add(chkAssinantes[i]);
        }
        // revalidate and repaint are needed because the boxes are added after the panel was
        // already laid out and shown.
        panelAssinantes.revalidate();
        panelAssinantes.repaint();

    }

    /**
     * Rebuilds the signer checkboxes from the operating system's certificate store, keeping only
     * aliases that hold a private key, and stores the aliases in lastCertificados for
     * saveSettings.
     */
    private void lerCertificadosWindows() {
        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            KeyStore ks = null;

            String OS = System.getProperty("os.name").toLowerCase();

            // The store follows the OS name: 'Windows-MY' is the current Windows user's personal
            // store and 'KeychainStore' from the Apple provider is the macOS keychain. Any other
            // system gets a message and the method returns with the old checkboxes left in place.
            if (OS.contains("win")) {
                ks = KeyStore.getInstance("Windows-MY");
            } else if (OS.contains("mac")) {
                ks = KeyStore.getInstance("KeychainStore", "Apple");
            } else {
                setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));

                JOptionPane.showMessageDialog(this,
                        "Esse assinador não suporta esse Sistema Operacional" + OS,
                        "OS Incompatível",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // These platform stores take no stream and no password, so both arguments are null.
            ks.load(null, null);

            // Old boxes are removed before the new list is built, and lastCertificados is reset,
            // so an alias removed from the store also drops out of the saved list.
            panelAssinantes.removeAll();
            Enumeration en = ks.aliases();

            lastCertificados = "";

            while (en.hasMoreElements()) {
                String aliasKey = (String) en.nextElement();
                Certificate c = ks.getCertificate(aliasKey);
                System.out.println("---> alias : " + aliasKey + "  " + c.getType());

                // Only entries with a private key can sign; certificate-only entries are printed
                // to the console but never become checkboxes.
                if (ks.isKeyEntry(aliasKey)) {
                    lastCertificados += aliasKey + ";";
                }
            }

            // lastAssinante keeps its earlier value, so the last signer is ticked again when its
            // alias is still in the store.
            criarChecks(lastCertificados, lastAssinante);

        } catch (KeyStoreException ex) {
            // Every failure shows a dialog and logs a timestamp, a message and the exception text.
            // lastCertificados keeps its old value when the failure comes before the reset above,
            // or the partial list when it comes after.
            JOptionPane.showMessageDialog(this, "Erro no KeyStore.", "Erro", JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro no KeyStore.");
            logs.append(ex.getMessage());
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Erro de escrita (IO).", "Erro", JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro de escrita (IO).");
            logs.append(ex.getMessage());
        } catch (NoSuchAlgorithmException ex) {
            JOptionPane.showMessageDialog(this, "Erro algoritmo de assinatura não reconhecido.", "Erro",
                    JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro algoritmo de assinatura não reconhecido.");
            logs.append(ex.getMessage());
        } catch (CertificateException ex) {
            JOptionPane.showMessageDialog(this, "Erro no certificado.", "Erro", JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro no certificado.");
            logs.append(ex.getMessage());
        } catch (NoSuchProviderException ex) {
            JOptionPane.showMessageDialog(this, "Erro provedor de assinatura não encontrado.", "Erro",
                    JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro provedor de assinatura não encontrado.");
            logs.append(ex.getMessage());
        }

        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        // This also runs after a caught exception, so a failed load with an empty or no list shows
        // this message on top of the error. On an unsupported OS the method has already returned.
        if (lastCertificados == null || lastCertificados.length() == 0) {
            JOptionPane.showMessageDialog(this,
                    "Não foi possível localizar nenhum certificado no Sistema Operacional.\n Para certificados A1: Importe o mesmo para o SO. \n Para certificados "
                            + "A3: conecte o dispositivo no SO e faça a sua instalação com o disco fornecido",
                    "Certificado Não Localizado",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the folders, alias list and last signer to the config file in the home folder,
     * replacing the whole file. Empty values are left out, so they read back as null in
     * loadSettings. Any failure, such as an unwritable home folder, is logged and shown but not
     * thrown.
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
                configProps.setProperty(ULTIMO_ASSINANTE, this.lastAssinante);
            }

            File configFileName = new File(System.getProperty("user.home") + System.getProperty("file.separator")
                    + CONFIG_FILE_NAME);

            try (FileOutputStream configFileStream = new FileOutputStream(configFileName)) {
                // Properties.store escapes characters such as '\\' and ':' in the values, so
                // loadSettings reads Windows paths back unchanged.
                configProps.store(configFileStream, "");
            }
        } catch (Exception ex) {
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro ao tentar salvar as configurações");
            logs.append(ex.getMessage());
            JOptionPane.showMessageDialog(this, "Erro ao tentar salvar as configurações", "Erro",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Second step of both constructors: centres the packed window, hides Adicionar and Limpar so
     * each constructor decides which to show, loads the settings and signers, and creates the
     * empty batch list.
     */
    private void initGeral() {

        try {
            this.setBackground(java.awt.SystemColor.control);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension dialogSize = this.getSize();
            // Example: on a 1920×1080 screen a 700×500 window is placed at ((1920-700)/2,
            // (1080-500)/2) = (610, 290).
            int centerPosX = (screenSize.width - dialogSize.width) / 2;
            int centerPosY = (screenSize.height - dialogSize.height) / 2;
            this.setLocation(centerPosX, centerPosY);
            butAdicionarArquivo.setVisible(false);
            butLimpar.setVisible(false);

            loadSettings();

            // Limpar must run here because lisP7S starts null and every add, sign and send path
            // uses it.
            Limpar();

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Erro ao iniciar o assinador.", "Erro",
                    JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro ao iniciar o assinador.");
            logs.append(ex.getMessage());
        }
    }

    /**
     * Empties the visible list and replaces lisP7S with a new list; the total label becomes empty,
     * whereas butLimpar shows '0'. Also called after a finished desktop batch, at the end of a
     * WebSocket batch and on cancel.
     */
    public void Limpar() {
        lisArquivosSelecionados.removeAll();
        lisP7S = new ArrayList();
        labTotal.setText("");
        butAdicionarArquivo.setEnabled(true);
    }

    /**
     * Removes each listed character everywhere in the name, including spaces and the characters
     * Windows rejects in file names, so the result can serve as the .p7s file name. Example: 'Meu
     * Arquivo: v2?.pdf' becomes 'MeuArquivov2.pdf'. Precomposed letters such as 'é' stay; only the
     * standalone marks '~', '^', '`' and '´' are removed.
     */
    private String retirarCaracteresEspeciais(String nome) {
        String stTemp = "";

        stTemp = nome.replace("~", "");
        stTemp = stTemp.replace("^", "");
        stTemp = stTemp.replace("`", "");
        stTemp = stTemp.replace("´", "");
        stTemp = stTemp.replace("\'", "");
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
    }

    /**
     * Reads the whole file into an array sized from file.length(). Callers check the size against
     * the 6 or 25 MB cap first, so the int cast holds, and try-with-resources closes the stream
     * even when the end-of-file error is thrown.
     */
    private byte[] lerArquivo(File file) throws IOException {
        try (FileInputStream fileStream = new FileInputStream(file)) {

            int fileSize = (int) file.length();
            byte[] data = new byte[fileSize];

            // read may return fewer bytes than asked, so the loop runs until the buffer is full. A
            // file that shrinks while being read makes read return -1, and that ends in an error.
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
     * Builds the form with GroupLayout: the file list with Adicionar, Limpar and Informações
     * beside it, the output-folder row, the signer panel with its refresh button, and Cancelar and
     * Assinar at the bottom, then packs the window to its preferred size.
     */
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
        butCancelar = new JButton();
        butConcluir = new JButton();
        jpWindows1 = new JPanel();
        panelAssinantes0 = new JScrollPane();
        panelAssinantes = new JPanel();
        butSelecionarA4 = new JButton();

        // Closing with the window's own button only disposes the frame; unlike Cancelar it sends
        // nothing to objResposta.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Serviço de Assinatura Digital");
        // Kept above other windows and fixed in size, so the layout sizes set below are the sizes
        // shown.
        setAlwaysOnTop(true);
        setResizable(false);
        jpArquivo.setBorder(BorderFactory.createTitledBorder(null, "Selecione o(s) Arquivo(s) a ser(em) assinado(s):",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Verdana", Font.PLAIN, 12)));
        jpArquivo.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        butAdicionarArquivo.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        butAdicionarArquivo.setText("Adicionar");
        butAdicionarArquivo.setToolTipText("Clique para adicionar novos arquivos");
        butAdicionarArquivo.setPreferredSize(new java.awt.Dimension(80, 21));
        butAdicionarArquivo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butAdicionarArquivoActionPerformed(evt);
            }
        });
        butLimpar.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        butLimpar.setText("Limpar");
        butLimpar.setToolTipText("Limpar a lista de arquivos");
        butLimpar.setPreferredSize(new java.awt.Dimension(78, 21));
        butLimpar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butLimparActionPerformed(evt);
            }
        });
        labTotal.setHorizontalAlignment(SwingConstants.CENTER);
        labTotal.setToolTipText("Quantidade de Arquivos Selecionados");
        jButton1.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        jButton1.setText("Informações");
        jButton1.setToolTipText("");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        GroupLayout jpArquivoLayout = new GroupLayout(jpArquivo);
        jpArquivo.setLayout(jpArquivoLayout);
        jpArquivoLayout.setHorizontalGroup(jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lisArquivosSelecionados, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addGroup(jpArquivoLayout.createSequentialGroup()
                                        .addComponent(labTotal, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                        .addGap(33, 33, 33))
                                .addGroup(jpArquivoLayout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addGroup(jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(butAdicionarArquivo, GroupLayout.Alignment.TRAILING,
                                                        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(butLimpar, GroupLayout.Alignment.TRAILING,
                                                        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))));

        jpArquivoLayout.setVerticalGroup(jpArquivoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpArquivoLayout.createSequentialGroup()
                        .addComponent(butAdicionarArquivo, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(butLimpar, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(labTotal, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addComponent(lisArquivosSelecionados, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE));

        jpPastaP7S.setBorder(BorderFactory.createTitledBorder(null, "Pasta onde ficará o(s) arquivo(s) assinado(s)",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Verdana", Font.PLAIN, 12)));
        jpPastaP7S.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        // Read-only: the folder changes only through butSelecionarPasta or loadSettings.
        texPastaP7S.setEditable(false);
        texPastaP7S.setBackground(new java.awt.Color(255, 255, 204));
        texPastaP7S.setBorder(BorderFactory.createCompoundBorder());
        butSelecionarPasta.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        butSelecionarPasta.setText("Selecionar");
        butSelecionarPasta.setToolTipText("Seleciona a pasta onde será salvo os arquivos assinados");
        butSelecionarPasta.setOpaque(false);
        butSelecionarPasta.setPreferredSize(new java.awt.Dimension(87, 21));
        butSelecionarPasta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSelecionarPastaActionPerformed(evt);
            }
        });
        GroupLayout jpPastaP7SLayout = new GroupLayout(jpPastaP7S);
        jpPastaP7S.setLayout(jpPastaP7SLayout);
        jpPastaP7SLayout.setHorizontalGroup(jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpPastaP7SLayout.createSequentialGroup().addComponent(texPastaP7S, GroupLayout.DEFAULT_SIZE, 563, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(butSelecionarPasta, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)));

        jpPastaP7SLayout.setVerticalGroup(jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jpPastaP7SLayout.createSequentialGroup().addGroup(jpPastaP7SLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(texPastaP7S, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(butSelecionarPasta, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        butCancelar.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        butCancelar.setText("Cancelar");
        butCancelar.setToolTipText("Clique para cancelar as assinaturas");
        butCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butCancelarActionPerformed(evt);
            }
        });
        butConcluir.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        butConcluir.setText("Assinar");
        butConcluir.setToolTipText("Clique para cancelar as assinaturas");
        butConcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butConcluirActionPerformed(evt);
            }
        });

        jpWindows1.setBorder(BorderFactory.createTitledBorder(null, "Escolha o Certificado",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Verdana", Font.PLAIN, 12)));
        jpWindows1.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        panelAssinantes0.setBorder(null);
        panelAssinantes.setBorder(BorderFactory.createTitledBorder(
                null, "Assinantes",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Verdana", Font.PLAIN, 12)));
        panelAssinantes.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        // One column and as many rows as boxes, so signers stack vertically and the scroll pane
        // scrolls when they do not fit.
        panelAssinantes.setLayout(new GridLayout(0, 1));
        panelAssinantes0.setViewportView(panelAssinantes);

        butSelecionarA4.setFont(new java.awt.Font("Verdana", Font.PLAIN, 12));
        butSelecionarA4.setIcon(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/btn_atualizar.png")));

        butSelecionarA4.setToolTipText("Atualiza a Lsita de Assinantes");
        butSelecionarA4.setPreferredSize(new java.awt.Dimension(87, 21));
        butSelecionarA4.setSelected(true);
        // This refresh button re-reads the certificate store through lerCertificadosWindows.
        butSelecionarA4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                butSelecionarA4butSelecionarCertificadoA3ActionPerformed(evt);
            }
        });
        GroupLayout jpWindows1Layout = new GroupLayout(jpWindows1);
        jpWindows1.setLayout(jpWindows1Layout);
        jpWindows1Layout.setHorizontalGroup(jpWindows1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jpWindows1Layout.createSequentialGroup().addContainerGap().addComponent(butSelecionarA4, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(panelAssinantes0).addContainerGap()));

        jpWindows1Layout.setVerticalGroup(jpWindows1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(panelAssinantes0)
                .addGroup(jpWindows1Layout.createSequentialGroup().addComponent(butSelecionarA4, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 133, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(butCancelar, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(butConcluir, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE))
                .addComponent(jpPastaP7S, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jpArquivo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jpWindows1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jpArquivo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpPastaP7S, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpWindows1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(butCancelar, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                                .addComponent(butConcluir, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))));

        // pack sets the frame size that initGeral then uses to centre the window.
        pack();
    }

    /**
     * Lets the user pick several files, skips those over their size cap or already in the list,
     * reads the rest into new unsigned P7S entries and updates the count. Oversize files are
     * gathered into one message shown at the end, while each read error gets its own dialog.
     */
    private void butAdicionarArquivoActionPerformed(java.awt.event.ActionEvent evt) {
        final javax.swing.JFileChooser chooser = new JFileChooser();

        String stMensagem = "";
        boolean boMensagem = false;

        chooser.setMultiSelectionEnabled(true);
        String[] stTipo = { ".mp3", ".pdf", ".mp4" };

        // The accept-all filter is switched off below, so the chooser offers only the filter built
        // from these three extensions.
        Filtro filter = new Filtro(stTipo);

        chooser.addChoosableFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(false);

        if (stPasta != null && stPasta.length() > 0) {
            chooser.setCurrentDirectory(new File(stPasta));
        }
        int inResposta = chooser.showOpenDialog(this);

        // The folder is stored even when the dialog is cancelled, and is reused by the next
        // chooser and by saveSettings; the files highlighted before a cancel are not added.
        stPasta = chooser.getCurrentDirectory().getAbsolutePath();

        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        // A cancelled dialog gives an empty array, so the loop is skipped and only the count label
        // is refreshed.
        File[] filArquivos = inResposta == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFiles() : new File[0];

        int inArquivosAcimaLimite = 0;
        for (int i = 0; i < filArquivos.length; i++) {
            long fileSize = filArquivos[i].length();
            // The extension is the text after the last dot of the lowercased name, so 'Aula.MP4'
            // gives 'mp4'; a name without a dot is its own last piece and falls under the 6 MB
            // cap. Example: a 30 MB 'aula.mp4' (over 26214400) and a 7 MB 'peca.pdf' (over
            // 6291456) are both rejected.
            String[] extensao = filArquivos[i].getName().toLowerCase().split("\\.");
            if (extensao[extensao.length - 1].contains("mp4") && fileSize > TAMANHO_MAXIMO_MP4) {
                stMensagem += "\nO " + extensao[extensao.length - 1] + " ultrapassou o limite de 25 mb, arquivo " + filArquivos[i];
                boMensagem = true;
                inArquivosAcimaLimite++;
            } else if (!extensao[extensao.length - 1].contains("mp4") && fileSize > TAMANHO_MAXIMO) {
                stMensagem += "\nO " + extensao[extensao.length - 1] + " ultrapassou o limite de 6 mb, arquivo " + filArquivos[i];
                boMensagem = true;
                inArquivosAcimaLimite++;
            } else {
                // Verifica se já está na lista.
                boolean boInserir = true;

                // Duplicates are matched on the sanitized name ignoring case, the same form stored
                // in P7S, so 'Meu Arquivo.pdf' ('MeuArquivo.pdf') and 'meuarquivo.PDF' count as
                // one and the second is skipped without any message.
                for (int j = 0; j < lisP7S.size(); j++) {
                    if (retirarCaracteresEspeciais(filArquivos[i].getName()).equalsIgnoreCase(((P7S) lisP7S.get(j)).getNomeArquivo())) {
                        boInserir = false;
                        break;
                    }
                }

                // nao está na lista.
                if (boInserir) {

                    // The name is shown only once the file is read, so a read error leaves no name
                    // in the visible list without a P7S behind it.
                    try {

                        // Chooser entries carry empty strings for the three fields that addArquivo
                        // fills from its tipo, chave and id_tipo arguments.
                        lisP7S.add(new P7S(lerArquivo(filArquivos[i]), retirarCaracteresEspeciais(filArquivos[i].getName()), "", "", ""));
                        lisArquivosSelecionados.add(retirarCaracteresEspeciais(filArquivos[i].getName()));
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this, "Não foi possível ler o arquivo " + filArquivos[i] + ":\n" + ex.getMessage(),
                                "Erro - Arquivos não incluidos", JOptionPane.ERROR_MESSAGE);
                        logs.append(Funcoes.formatarData(new Date()));
                        logs.append("Erro - Arquivos não incluidos");
                        logs.append(ex.getMessage());

                    }

                }
            }

        }

        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        labTotal.setText(String.valueOf(lisP7S.size()));

        if (boMensagem) {
            String stInicio = "O arquivo não foi adicionado:";

            // The plural heading is used only when more than one file was over a cap; read
            // failures are not counted here.
            if (inArquivosAcimaLimite > 1) {
                stInicio = "Os arquivos não foram adicionados:";
            }

            JOptionPane.showMessageDialog(this, stInicio + stMensagem,
                    "Erro - Arquivos não incluidos",
                    JOptionPane.ERROR_MESSAGE);

            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro - Arquivos não incluidos");
            logs.append(stMensagem);
        }
    }


    /**
     * Same effect as Limpar, except that it clears the existing list object and shows '0' as the
     * total.
     */
    private void butLimparActionPerformed(java.awt.event.ActionEvent evt) {
        lisArquivosSelecionados.removeAll();
        lisP7S.clear();
        labTotal.setText(String.valueOf(lisP7S.size()));
        butAdicionarArquivo.setEnabled(true);
    }

    /**
     * Opens the Informacoes dialog.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        Informacoes dialog = new Informacoes();
        dialog.setVisible(true);
    }

    /**
     * Directory-only chooser; a cancel leaves the current folder in place. The chosen path reaches
     * the config file only through saveSettings after a successful desktop signing.
     */
    private void butSelecionarPastaActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setToolTipText("Selecione a pasta para salvar o(s) arquivo(s)");
        if (fileChooser.showDialog(this, "Selecionar") == javax.swing.JFileChooser.APPROVE_OPTION) {
            texPastaP7S.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Signs every entry of lisP7S with each checked signer and returns true, or shows the error
     * and returns false. Callers check temSelecionado first, since the loop reads chkAssinantes
     * without a null check. With two boxes ticked and three files, Assinar is called six times,
     * each file once per signer in checkbox order. An empty list still returns true.
     */
    private boolean carregar() {

        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        try {
            // assina todos os arquivos da lista com cada assinante marcado
            AccessController.doPrivileged(new PrivilegedAction<Void>() {

                public Void run() {
                    try {

                        for (int i = 0; i < chkAssinantes.length; i++) {
                            if (chkAssinantes[i].isSelected()) {
                                String stAssinante = chkAssinantes[i].getText();
                                // lastAssinante is set before the key is loaded: with several
                                // boxes ticked it ends as the last one, and after a failed load it
                                // names that alias, which lerCertificadosWindows then ticks alone.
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
                        // Checked exceptions cannot leave run, so they are wrapped; only the
                        // message is kept for the outer catch to show. Entries signed before the
                        // failure keep that signature.
                        throw new RuntimeException(ex.getMessage());
                    }

                    return null;
                }
            });

            setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));

            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    "Erro não foi possível carragar o(s) certificado(s)",
                    JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro não foi possível carragar o(s) certificado(s)");
            logs.append(ex.getMessage());
        }
        return false;
    }

    /**
     * Clears the batch, sends 'assinatura_cancelada' when there is an endpoint, and closes the
     * frame; if the send fails the frame stays open and the error is shown.
     */
    private void butCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Limpar();
            if (objResposta != null) {
                objResposta.sendString("assinatura_cancelada");
            }
            dispose();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Erro de comunicação, não foi possível cancelar.",
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append("Erro de comunicação, não foi possível cancelar.");
            logs.append(ex.getMessage());
        }
    }

    /**
     * True as soon as one box is ticked; no boxes yet (null) counts as none, which keeps carregar
     * from looping over a null array.
     */
    private boolean temSelecionado() {
        if (chkAssinantes == null) return false;
        for (JCheckBox chkAssinante : chkAssinantes) {
            if (chkAssinante.isSelected()) return true;
        }
        return false;
    }

    /**
     * Refresh button handler: re-reads the store and rebuilds the checkboxes.
     */
    private void butSelecionarA4butSelecionarCertificadoA3ActionPerformed(
            java.awt.event.ActionEvent evt) {
        lerCertificadosWindows();
    }

    private void butConcluirActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /**
     * Desktop flow: checks that a signer is ticked, signs everything with carregar, then writes
     * each signature as name plus .p7s into the folder shown in texPastaP7S. The window is hidden
     * while writing and shown again by the finally block whether writing worked or not.
     */
    private void ConcluirDesktop(java.awt.event.ActionEvent evt) {

        if (!temSelecionado()) {
            JOptionPane.showMessageDialog(this,
                    "Por favor selecione ao menos um assinante antes de clicar no botão Assinar.", "Erro",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (carregar()) {
            setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            setVisible(false);
            try {
                for (int i = 0; i < lisP7S.size(); i++) {

                    P7S tempP7S = (P7S) lisP7S.get(i);

                    byte[] temArquivo = tempP7S.getP7S();

                    // Example: for folder F and the entry 'peticao.pdf' the file is F, the
                    // platform separator, then 'peticao.pdf.p7s'; FileOutputStream overwrites an
                    // existing file with that name.
                    File file = new File(texPastaP7S.getText() + System.getProperty("file.separator")
                            + tempP7S.getNomeArquivo() + EXTENSAO);

                    try (FileOutputStream envfos = new FileOutputStream(file)) {
                        envfos.write(temArquivo);
                    }
                }
                // The count is read before Limpar empties the list.
                JOptionPane.showMessageDialog(this, lisP7S.size() + " Aquivo(s) Assinado(s)", "Assinado com sucesso",
                        JOptionPane.INFORMATION_MESSAGE);

                // Settings are saved only after every file was written, so a failed run leaves the
                // previous folder and signer in the config file.
                saveSettings();
                Limpar();

                butCancelar.requestFocusInWindow();
            } catch (Exception ex) {
                // Files written before the failure stay on disk and the list is not cleared, so
                // the next click signs and writes the whole batch again.
                JOptionPane.showMessageDialog(this, ex.getMessage(),
                        "Erro, não foi possível assinar o arquivo",
                        JOptionPane.ERROR_MESSAGE);

                logs.append(Funcoes.formatarData(new Date()));
                logs.append("Erro, não foi possível assinar o arquivo.");
                logs.append(ex.getMessage());
                return;
            } finally {
                setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                setVisible(true);
            }

        } else {
            // When carregar fails, the store is re-read so the checkboxes match the certificates
            // now present.
            lerCertificadosWindows();
        }

    }

    /**
     * Public entry for the WebSocket side to ask for the next signed file once the previous one
     * was handled.
     */
    public void proximoArquivo() {
        enviarArquivo();
    }

    /**
     * Sends the head of lisP7S and removes it, one file per call, leaving the window hidden with
     * the wait cursor; once the list is empty it saves the settings, clears the batch and sends
     * 'concluido'. It calls objResposta without a null check, so it needs the endpoint given to
     * the WebSocket constructor.
     */
    private void enviarArquivo() {

        if (lisP7S.size() > 0) {
            setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
            setVisible(false);
            P7S tempP7S = (P7S) lisP7S.remove(0);
            // The entry is already out of the list, so a failed send is not retried; the peer gets
            // 'erro' instead, and if that send fails too it is only logged.
            try {
                // campos separados por ";_@-;"
                objResposta.sendString("arquivo_assinado;_@-;" + tempP7S.getNomeArquivo() + ";_@-;" + tempP7S.getBase64(true)
                        + ";_@-;" + tempP7S.Tipo() + ";_@-;" + tempP7S.getChave() + ";_@-;" + tempP7S.getId_Tipo());
            } catch (Exception ex) {
                try {
                    objResposta.sendString("erro");
                    JOptionPane.showMessageDialog(this,
                            "Erro ao tentar enviar o arquivo assinado.",
                            "Erro",
                            JOptionPane.ERROR_MESSAGE);
                    logs.append(Funcoes.formatarData(new Date()));
                    logs.append("Erro ao tentar enviar o arquivo assinado.");
                    logs.append(ex.getMessage());
                } catch (Exception ex1) {
                    logs.append(Funcoes.formatarData(new Date()));
                    logs.append("Erro ao tentar enviar o erro.");
                    logs.append(ex1.getMessage());
                }
            }

        } else {
            // Reached on the call after the last file was sent, or at once when the batch was
            // empty; the window is not made visible again here.
            setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));

            saveSettings();
            Limpar();
            try {
                // The end message is the tag followed by two empty fields after the ';_@-;'
                // separators.
                objResposta.sendString("concluido;_@-;;_@-;");
            } catch (IOException ex) {
                try {
                    objResposta.sendString("erro;_@-;;_@-;");
                    JOptionPane.showMessageDialog(this,
                            "Erro ao tentar concluir a assinatura.",
                            "Erro",
                            JOptionPane.ERROR_MESSAGE);
                    logs.append(Funcoes.formatarData(new Date()));
                    logs.append("Erro ao tentar concluir a assinatura.");
                    logs.append(ex.getMessage());
                } catch (Exception ex1) {
                    JOptionPane.showMessageDialog(this,
                            "Erro ao tentar enviar o erro.",
                            "Erro",
                            JOptionPane.ERROR_MESSAGE);
                    logs.append(Funcoes.formatarData(new Date()));
                    logs.append("Erro ao tentar enviar o erro.");
                    logs.append(ex1.getMessage());
                }
            }
        }
    }

    /**
     * Adds one document received from the WebSocket side as an unsigned P7S entry. arquivo is
     * Base64 text when base64 equals '1', and otherwise plain text encoded as ISO-8859-1 bytes.
     * Unlike the chooser path there is no size cap or duplicate check, and labTotal is not
     * updated.
     */
    public void addArquivo(String nomeArquivo, String arquivo, String tipo, String chave, String id_tipo,
            String base64) {
        // Empty content, or the literal text 'null', is dropped without a message.
        if (arquivo == null || arquivo.length() == 0 || arquivo.equals("null")) return;

        String stNomeArquivo = "online.html";

        if (nomeArquivo != null && nomeArquivo.length() > 0) {
            // '.html' is removed wherever it occurs and then added once at the end: 'peticao' and
            // 'peticao.html' both give 'peticao.html', while an empty or null name gives
            // 'online.html'.
            stNomeArquivo = nomeArquivo.replace(".html", "") + ".html";
        }
        byte[] documentToSign = null;
        try {
            // base64 is compared by calling equals on it, so it must not be null.
            if (base64.equals("1")) {
                documentToSign = P7S.base64Decode(arquivo);
            } else {
                // setDefault changes the default locale for the whole JVM, not only for this
                // conversion.
                Locale.setDefault(new Locale("pt", "BR"));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The PrintStream turns each character into one ISO-8859-1 byte, with characters
                // outside that set replaced; close flushes it before toByteArray reads the buffer.
                PrintStream p = new PrintStream(out, true, "ISO8859_1");
                p.print(arquivo);
                p.close();

                documentToSign = out.toByteArray();
            }
            // tipo, chave and id_tipo travel with the P7S entry and come back in the message that
            // enviarArquivo sends.
            lisP7S.add(new P7S(documentToSign, stNomeArquivo, tipo, chave, id_tipo));
            lisArquivosSelecionados.add(stNomeArquivo);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Erro ao tentar converter o arquivo on-line.", "Erro", JOptionPane.ERROR_MESSAGE);
            logs.append(Funcoes.formatarData(new Date()));
            logs.append(ex.getMessage());
        }

    }
}
