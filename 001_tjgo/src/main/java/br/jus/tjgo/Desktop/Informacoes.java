/*
 * Shows a fixed-size information window with a logo, six stacked heading labels and a read-only
 * text pane of signing instructions, centred on the screen. The constructor first builds and
 * places every component through initComponents, then replaces the packed size with a fixed one
 * and centres the frame using that size. Components sit at absolute pixel positions, so the frame
 * size and the component bounds must be kept in step by hand.
 */
package br.jus.tjgo.Desktop;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

public class Informacoes extends JFrame {
    /**
     * Creates new form Informacoes
     */
    public Informacoes() {
        initComponents();
    // Replaces the size chosen by pack() so the absolutely placed scroll pane, which reaches 420 x
    // 350, fits inside; it must run before getSize() below, which the centring uses.
    setSize(new Dimension(425, 375));
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        // On a 1920x1080 screen, for example, this gives x = (1920 - 425) / 2 = 747 and y = (1080
        // - 375) / 2 = 352.
        int centerPosX = (screenSize.width - dialogSize.width) / 2;
        int centerPosY = (screenSize.height - dialogSize.height) / 2;
        setLocation(centerPosX, centerPosY);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        label1 = new java.awt.Label();
        jButton1 = new javax.swing.JButton();
        label2 = new java.awt.Label();
        label3 = new java.awt.Label();
        label4 = new java.awt.Label();
        label5 = new java.awt.Label();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        label6 = new java.awt.Label();

        // Closing disposes only this window instead of exiting, so a window that opened it stays
        // usable.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("TJGO - Informações");
        setAlwaysOnTop(true);
        setResizable(false);
        // With no layout manager each component keeps the bounds set below, and nothing moves when
        // text or fonts change.
        getContentPane().setLayout(null);

        // The six labels share x = 130, just right of the 127-pixel-wide logo, and are stacked 20
        // pixels apart; display order follows their y values, not their names (label4 is second,
        // label3 third).
        label1.setAlignment(java.awt.Label.CENTER);
        label1.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        label1.setText("Goiânia 03/04/2017");
        getContentPane().add(label1);
        label1.setBounds(130, 100, 280, 22);
        label1.getAccessibleContext().setAccessibleName("");
        label1.getAccessibleContext().setAccessibleDescription("");

        // The icon is loaded from the classpath; the button is made unfocusable, so it serves as a
        // picture.
        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/br/jus/tjgo/imagens/logoEstadoGoias02.jpg"))); // NOI18N
        jButton1.setFocusPainted(false);
        jButton1.setFocusable(false);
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

        jTextPane1.setEditable(false);
        jTextPane1.setText("O assinador multi-arquivo, permite a assinatura de vários arquivos, possibilitando ainda a co-assinatura, ou seja, vários arquivos podem ser assinados por mais de uma pessoa ao mesmo tempo.\nPara assinar siga os seguintes passos:\n1 - Selecione o(s) arquivo(s);\n2 - Escolha os Assinantes;\n3 - Clique em assinar;\n4 - Digite a senha do(s) certificado(s) selecionado(s);\n\n");
        // Its preferred height of 318 is taller than the 220-pixel viewport set below, so the
        // scroll pane is what lets the whole text be read.
        jTextPane1.setPreferredSize(new java.awt.Dimension(430, 318));
        jScrollPane1.setViewportView(jTextPane1);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(0, 130, 420, 220);

        label6.setAlignment(java.awt.Label.CENTER);
        label6.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
        label6.setText("Assinador multi-arquivos v. 3.0.0");
        getContentPane().add(label6);
        label6.setBounds(130, 80, 280, 22);
        label6.getAccessibleContext().setAccessibleName("");

        // The size computed here does not last, because the constructor sets a fixed size right
        // after this method returns.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Built and shown on the event dispatch thread through invokeLater, as Swing
                // requires.
                new Informacoes().setVisible(true);
            }
        });
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    /**
     * These components are assigned only in initComponents, which must run before any of them is
     * used.
     */
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane jTextPane1;
    private java.awt.Label label1;
    private java.awt.Label label2;
    private java.awt.Label label3;
    private java.awt.Label label4;
    private java.awt.Label label5;
    private java.awt.Label label6;
    // End of variables declaration//GEN-END:variables
}
