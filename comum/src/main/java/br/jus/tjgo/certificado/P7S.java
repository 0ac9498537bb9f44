package br.jus.tjgo.certificado;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Builds a CMS/PKCS#7 SignedData with the document encapsulated, signed by every signer added
 * through Assinar with SHA-512, and carries the union of their certificate chains.
 */
public class P7S {

    byte[] documentToSign = null;
    ArrayList lisCadeiaCertificados = new ArrayList();
    List lisAssinantes = new ArrayList();
    List lisCertStores = new ArrayList();
    private File filArquivo = null;
    private String stNomeArquivo = "";
    private final String Tipo;
    private final String Chave;
    private final String Id_Tipo;

    /**
     * Insere o Arquivo que será utilizado para a assinatura.
     *
     * @param arquivo
     */
    public void setArquivo(File arquivo) {
        this.filArquivo = arquivo;
    }

    /**
     * Retorna o arquivo que foi usado para a assinatura.
     *
     * @return Retorna o arquivo.
     */
    public File getArquivo() {
        return this.filArquivo;
    }

    /**
     * Insere o nome do Arquivo que será utilizado para a identificação da
     * assinatura.
     *
     * @param nome
     */
    public void setNomeArquivo(String nome) {
        this.stNomeArquivo = nome;
    }

    /**
     * Retorna o nome do Arquivo.
     *
     * @return Retorna o nome do arquivo.
     */
    public String getNomeArquivo() {
        return this.stNomeArquivo;
    }

    /**
     * Construtor com o documento a ser assinado e seus dados de identificação.
     *
     * @param documento < Arquivo> .
     * @param nomeArquivo < nome do arquivo>
     * @param tipo < Tipo da Assinatura. >
     * @param chave < Chave definida por Tipo e Id_tipo>
     * @param id_tipo < Tipo do Id realizado.
     */
    public P7S(byte[] documento, String nomeArquivo, String tipo, String chave, String id_tipo) {
        this.documentToSign = documento;
        this.stNomeArquivo = nomeArquivo;

        this.Tipo = tipo;
        this.Chave = chave;
        this.Id_Tipo = id_tipo;
    }

    /**
     * Adiciona o assinador à lista de assinantes do documento.
     *
     * @param assina AssinadorTJGO com a chave carregada.
     */
    public void Assinar(AssinadorTJGO assina)
            throws Exception {
        // No key is used here; the signature is computed only in getP7S, so the signer must still
        // hold its loaded key at that time.
        this.lisAssinantes.add(assina);
        System.out.println("    " + assina.getAlias());
    }

    /**
     * Appends each certificate that is not already present, using equals, so signers that share
     * intermediate or root certificates contribute them only once; the order of first appearance
     * is kept.
     */
    private void adicionarCadeiaCertificado(Certificate[] lisCertificadoAtual) {
        for (int j = 0; j < lisCertificadoAtual.length; j++) {
            boolean boAdicionar = true;

            X509Certificate cert2 = (X509Certificate) lisCertificadoAtual[j];
            for (int i = 0; i < this.lisCadeiaCertificados.size(); i++) {
                X509Certificate cert1 = (X509Certificate) this.lisCadeiaCertificados.get(i);
                if (cert2.equals(cert1)) {
                    boAdicionar = false;
                    break;
                }
            }
            if (boAdicionar) {
                this.lisCadeiaCertificados.add(cert2);
            }
        }
    }

    /**
     * The encapsulate argument is ignored; the content is always encapsulated.
     */
    public String getBase64(boolean encapsulate) throws Exception {
        return codificaBase64(getP7S());
    }

    /* Converte em base 64 */
    static private byte base64EncMap[] = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
        'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};

    /**
     * Reverse lookup for the 64 alphabet bytes, all below 128. Any other input byte decodes as 0,
     * and a negative byte throws an index exception.
     */
    static private byte base64DecMap[] = new byte[128];

    static {
        for (int i = 0; i < base64EncMap.length; i++) {
            base64DecMap[base64EncMap[i]] = (byte) i;
        }
    }

    /**
     * Codifica o array de entrada em Base64.
     *
     * @param <code>aData</code> - Array de bytes a ser codificado.
     * @return String com Base64 encoded.
     */
    public String codificaBase64(byte[] aData) {
        // Null or empty input is rejected, so the output always has at least 4 characters.
        if ((aData == null) || (aData.length == 0)) {
            throw new IllegalArgumentException("Can not encode NULL or empty byte array.");
        }

        // The output is 4 characters per started 3-byte group. For 5 bytes: 4*((5+2)/3) = 8, that
        // is one full group plus one partial group with a single '='.
        byte[] encodedBuf = new byte[4 * ((aData.length + 2) / 3)];
        int srcIndex = 0;
        int destIndex = 0;
        for (; srcIndex < aData.length - 2; destIndex += 4) {
            // The masks remove the sign extension of Java's signed bytes, so each index falls in
            // 0..63.
            encodedBuf[destIndex] = base64EncMap[aData[srcIndex] >>> 2 & 0x3F];

            encodedBuf[destIndex + 1] = base64EncMap[aData[srcIndex] << 4 & 0x3F | aData[srcIndex + 1] >>> 4 & 0xF];

            encodedBuf[destIndex + 2] = base64EncMap[aData[srcIndex + 1] << 2 & 0x3F | aData[srcIndex + 2] >>> 6 & 0x3];

            encodedBuf[destIndex + 3] = base64EncMap[aData[srcIndex + 2] & 0x3F];
            srcIndex += 3;
        }
        // Tail handling: 1 leftover byte gives 2 characters and 2 leftover bytes give 3
        // characters. The padding loop then fills the rest with '='.
        if (srcIndex < aData.length) {
            encodedBuf[destIndex++] = base64EncMap[aData[srcIndex] >>> 2 & 0x3F];
            if (srcIndex < aData.length - 1) {
                encodedBuf[destIndex++] = base64EncMap[aData[srcIndex] << 4 & 0x3F | aData[srcIndex + 1] >>> 4 & 0xF];

                encodedBuf[destIndex++] = base64EncMap[aData[srcIndex + 1] << 2 & 0x3F];
            } else {
                encodedBuf[destIndex++] = base64EncMap[aData[srcIndex] << 4 & 0x3F];
            }
        }
        // completa com '=' até o tamanho do buffer
        for (; destIndex < encodedBuf.length; destIndex++) {
            encodedBuf[destIndex] = '=';
        }
        // The platform default charset is used; this works only because every output byte is
        // ASCII.
        return new String(encodedBuf);
    }

    /**
     * Decodifica uma String em Base64.
     *
     * @param <code>dados</code> -Codificada em Base64.
     * @return String decodificada.
     */
    static public byte[] base64Decode(String dados) {
        if ((dados == null) || (dados.length() == 0)) {
            throw new IllegalArgumentException("<{Não é possível codificar NULL ou um array vazio.}>" + " Local Exception: Base64Utils.base64Decode()");
        }
        byte[] data = dados.getBytes();
        int tail = data.length;
        // Trailing '=' are counted off. Input made only of '=' runs the index below zero and
        // throws.
        while (data[tail - 1] == '=') {
            tail--;
        }
        // Output length is the unpadded length minus one per 4-character group. For "QUJD" this is
        // 4-1 = 3 bytes; for "QUI=" it is 3-1 = 2 bytes.
        byte[] decodedBuf = new byte[tail - data.length / 4];
        for (int i = 0; i < data.length; i++) {
            // Characters are mapped in place to their 6-bit values, padding included, so the loops
            // below read 6-bit values and not ASCII.
            data[i] = base64DecMap[data[i]];
        }

        int srcIndex = 0;
        int destIndex;
        for (destIndex = 0; destIndex < decodedBuf.length - 2; destIndex += 3) {
            decodedBuf[destIndex] = (byte) (data[srcIndex] << 2 & 0xFF | data[srcIndex + 1] >>> 4 & 0x3);

            decodedBuf[destIndex + 1] = (byte) (data[srcIndex + 1] << 4 & 0xFF | data[srcIndex + 2] >>> 2 & 0xF);

            decodedBuf[destIndex + 2] = (byte) (data[srcIndex + 2] << 6 & 0xFF | data[srcIndex + 3] & 0x3F);

            srcIndex += 4;
        }
        if (destIndex < decodedBuf.length) {
            decodedBuf[destIndex] = (byte) (data[srcIndex] << 2 & 0xFF | data[srcIndex + 1] >>> 4 & 0x3);
        }
        // The increment runs even when the first tail byte was skipped, so the second tail byte is
        // written only when two bytes remain.
        destIndex++;
        if (destIndex < decodedBuf.length) {
            decodedBuf[destIndex] = (byte) (data[srcIndex + 1] << 4 & 0xFF | data[srcIndex + 2] >>> 2 & 0xF);
        }
        return decodedBuf;
    }

    /**
     * Adiciona a assinatura ao CMS indicado
     *
     * @param assinatura CMS já assinado para a adição da assinatura
     * @exception Exception Erro de leitura de dados.
     */
    private void coAssinar(byte[] assinatura)
            throws Exception {
        ByteArrayInputStream bIn = new ByteArrayInputStream(assinatura);
        ASN1InputStream aIn = new ASN1InputStream(bIn);
        try {
            CMSSignedData oldSd = new CMSSignedData(ContentInfo.getInstance(aIn.readObject()));

            this.lisCertStores.add(oldSd.getCertificatesAndCRLs("Collection", "BC"));

            // This adds a signer-info collection rather than an AssinadorTJGO, and getP7S casts
            // every entry to AssinadorTJGO.
            this.lisAssinantes.add(oldSd.getSignerInfos());
            this.lisCadeiaCertificados = new ArrayList();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new Exception("Erro de acesso:\n\tNa tentativa de leitura do arquivo ou dispositivo.");
        }
    }

    /**
     * Retorna o CMS assinado para o arquivo
     *
     * @return Array de bytes do P7S
     * @exception Exception Erro de leitura de dados.
     */
    public byte[] getP7S() throws Exception {
        try {
            // Each call signs again from scratch; the chains gathered earlier persist between
            // calls, and deduplication keeps them from repeating.
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            CMSProcessable msg = new CMSProcessableByteArray(documentToSign);

            for (int i = 0; i < this.lisAssinantes.size(); i++) {
                // Registers BouncyCastle under the name "BC", which the CertStore lookup below
                // needs; adding a provider that is already installed has no effect.
                Security.addProvider(new BouncyCastleProvider());
                AssinadorTJGO a = (AssinadorTJGO) this.lisAssinantes.get(i);
                System.out.println("    " + a.getAlias());
                adicionarCadeiaCertificado(a.getCadeiaCertificado());
                gen.addSigner(a.getChavePrivada(),
                        a.getCertificado(),
                        CMSSignedDataGenerator.DIGEST_SHA512);

                System.out.println("    " + a.getNomeProvedor());
            }

            // The certificates are attached once, after all signers have been added, so the
            // SignedData holds the deduplicated chains of all signers.
            CertStore certs = CertStore.getInstance("Collection", new CollectionCertStoreParameters(this.lisCadeiaCertificados), "BC");

            gen.addCertificatesAndCRLs(certs);

            // With true, the document bytes are embedded in the output; the null provider argument
            // leaves the provider choice to the library.
            return gen.generate(msg, true, null).getEncoded();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            throw new Exception("Erro:\n\tAlgoritmo inválido.");
        } catch (NoSuchProviderException ex) {
            ex.printStackTrace();
            throw new Exception("Erro de acesso:\n\tNa tentativa de acessar o provedor de assinatura digital.\n\tVerifique: \n\t\tA senha.\n\t\tO dispositivo\n\t\tO arquivo");
        } catch (CMSException ex) {
            ex.printStackTrace();
            throw new Exception("Erro:\n\tNa conversão do certificado.");
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new Exception("Erro de acesso:\n\tNa tentativa de leitura do arquivo ou dispositivo.");
        }
    }

    /**
     * Retorna o Tipo indicado
     *
     * @return String Tipo
     */
    public String Tipo() {
        return Tipo;
    }

    /**
     * Retorna a Chave indicada
     *
     * @return String Chave
     */
    public String getChave() {
        return Chave;
    }

    /**
     * Retorna o Id_Tipo indicado
     *
     * @return String Id_Tipo
     */
    public String getId_Tipo() {
        return Id_Tipo;
    }
}
