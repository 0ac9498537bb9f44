/*
 * Builds and shows a fixed-size, always-on-top information window with a logo, six centered text
 * labels and a read-only help text. The constructor first lets initComponents create and place
 * every component with absolute bounds. It then attaches the window icons, forces the final size
 * and centers the window on screen. main only schedules that construction on the event dispatch
 * thread.
 */
package br.jus.tjgo.Desktop;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class Informacoes extends javax.swing.JFrame {

    /**
     * Creates new form Informacoes
     */
    public Informacoes() {
        // This must run first, because it creates the fields used below and ends with pack, whose
        // size the setSize call further down replaces.
        initComponents();
        // Four icon sizes let the platform pick the best fit for each place it shows the window
        // icon, and each resource must be on the classpath.
        ArrayList<Image> imageList = new ArrayList<Image>();
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_16x16.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_32x32.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_64x64.png")).getImage());
        imageList.add(new ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/ico_128x128.png")).getImage());
        this.setIconImages(imageList);

        //define o tamanho
        this.setSize(new Dimension(425, 375));

        //centraliza a janela
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = this.getSize();
        // These are integer halves of the free space: on a 1920x1080 screen the 425x375 window
        // lands at x = (1920-425)/2 = 747 and y = (1080-375)/2 = 352.
        int centerPosX = (screenSize.width - dialogSize.width) / 2;
        int centerPosY = (screenSize.height - dialogSize.height) / 2;
        this.setLocation(centerPosX, centerPosY);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        label1 = new java.awt.Label();
        jButton1 = new javax.swing.JButton();
        label2 = new java.awt.Label();
        label3 = new java.awt.Label();
        label4 = new java.awt.Label();
        label5 = new java.awt.Label();
        label6 = new java.awt.Label();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();

        // Closing disposes only this window rather than ending the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("TJGO - Informações");
        setAlwaysOnTop(true);
        setResizable(false);
        // With a null layout nothing is arranged or resized automatically, so only each
        // component's setBounds decides where it appears, and the order of the add calls does not
        // affect position.
        getContentPane().setLayout(null);

        label1.setAlignment(java.awt.Label.CENTER);
        label1.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        label1.setName(""); // NOI18N
        label1.setText("Goiânia 2009-2022");
        getContentPane().add(label1);
        // The text column starts at x 130, right of the 127-pixel-wide logo, and the six labels
        // sit 20 pixels apart from y 0 to y 100; this label is the bottom one even though it is
        // added first.
        label1.setBounds(130, 100, 280, 22);
        label1.getAccessibleContext().setAccessibleName("Goiânia 2009-2022");

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/logoEstadoGoias02.jpg"))); // NOI18N
        // All border, focus and rollover features are switched off and no listener is attached, so
        // the button behaves as a static image.
        jButton1.setBorderPainted(false);
        jButton1.setContentAreaFilled(false);
        jButton1.setDefaultCapable(false);
        jButton1.setFocusPainted(false);
        jButton1.setFocusable(false);
        jButton1.setRequestFocusEnabled(false);
        jButton1.setRolloverEnabled(false);
        jButton1.setVerifyInputWhenFocusTarget(false);
        getContentPane().add(jButton1);
        jButton1.setBounds(0, 0, 127, 120);

        label2.setAlignment(java.awt.Label.CENTER);
        label2.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        label2.setText("Poder Judiciário");
        getContentPane().add(label2);
        label2.setBounds(130, 0, 280, 22);

        label3.setAlignment(java.awt.Label.CENTER);
        label3.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        label3.setText("Divisão de Sistemas de Informação");
        getContentPane().add(label3);
        label3.setBounds(130, 40, 280, 22);

        label4.setAlignment(java.awt.Label.CENTER);
        label4.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        label4.setText("Tribunal de Justiça de Goiás");
        getContentPane().add(label4);
        label4.setBounds(130, 20, 280, 22);

        label5.setAlignment(java.awt.Label.CENTER);
        label5.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        label5.setText("Equipe PROJUDI");
        getContentPane().add(label5);
        label5.setBounds(130, 60, 280, 22);

        label6.setAlignment(java.awt.Label.CENTER);
        label6.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        label6.setText("Assinador multi-arquivos v. 3.0.2");
        getContentPane().add(label6);
        label6.setBounds(130, 80, 280, 22);

        jScrollPane2.setBorder(null);
        jScrollPane2.setFocusCycleRoot(true);
        jScrollPane2.setFocusTraversalPolicyProvider(true);

        // The help text is read-only and wraps at the viewport width instead of scrolling
        // sideways.
        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(5);
        jTextArea1.setText("O assinador multi-arquivo, permite a assinatura de\nvários arquivos, possibilitando ainda a\nco-assinatura, ou seja, vários arquivos podem ser\nassinados por mais de uma pessoa ao mesmo tempo.  \nPara assinar siga os seguintes passos: \n1 - Selecione o(s) arquivo(s);  \n2 - Selecione o certificado;\n3 - Adicione a assinatura;\n4 - Repita os passos de 2 e 3 para cada assinante;\n5 - Clique em concluir;\n6 - Digite a senha de cada certificado.");
        jScrollPane2.setViewportView(jTextArea1);

        getContentPane().add(jScrollPane2);
        // It is placed below the header block, which ends at y 122.
        jScrollPane2.setBounds(6, 130, 420, 230);

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The window is created and shown on the event dispatch thread, where Swing
                // expects component work to happen.
                new Informacoes().setVisible(true);
            }
        });
    }

    /**
     * These are created once in initComponents and never reassigned.
     */
    private javax.swing.JButton jButton1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea jTextArea1;
    private java.awt.Label label1;
    private java.awt.Label label2;
    private java.awt.Label label3;
    private java.awt.Label label4;
    private java.awt.Label label5;
    private java.awt.Label label6;
}
