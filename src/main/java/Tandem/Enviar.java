/*
 * Sends one XML frame to a remote server over TCP and returns the response code it gets back.
 * EnviarTrama opens a socket to the host and port read from config.properties, writes the frame
 * with writeUTF, reads one readUTF reply, parses it as XML and takes the code from the MESSAGE
 * element. The three private getters each reload config.properties on every call, so one send
 * reads the file four times. Failures while connecting are thrown, while failures after connecting
 * return "TIMEOUT".
 */
package Tandem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Enviar {

    /**
     * Returns the response code, such as "00", or "TIMEOUT" when anything fails after the
     * connection is open; a failure to resolve the host, connect or read the settings is logged
     * and rethrown instead.
     */
    public String EnviarTrama(String xmlString) throws Exception {
        String tandem = "100";
        String recibe = "";
        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            // The timeout property is in milliseconds and is used both here and as the read
            // timeout; a value of 0 waits without limit, and a missing or non-numeric value throws
            // NumberFormatException.
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));
            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            // This value stays unless a code is parsed, so a read timeout, a malformed reply or a
            // reply without MESSAGE all give "TIMEOUT".
            tandem = "TIMEOUT";
            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                System.out.println("Acme:Enviar Regla tandem:" + xmlString);
                // writeUTF sends a two-byte length before modified UTF-8 text, so the server must
                // read the same framing, and a frame over 65535 encoded bytes throws
                // UTFDataFormatException.
                alServidor.writeUTF(xmlString);
                recibe = delServidor.readUTF();
                System.out.println("Respuesta del Tandem Acme:" + recibe);
                recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
                // External entities and external DTDs are switched off so the parser does not load
                // outside content named in the reply.
                factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory1.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory1.setExpandEntityReferences(false);
                DocumentBuilder builder = factory1.newDocumentBuilder();
                Document document = builder.parse(new InputSource(new StringReader(recibe)));
                NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                // the response code is the second attribute of the MESSAGE element
                recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();
                // Both branches give the same result: the code is returned exactly as received.
                if (recibe.equals("00")) {
                    tandem = "00";
                } else {
                    tandem = recibe;
                }
            } catch (Exception e) {
                System.out.println("Acme:Tandem:Error Enviar Trama tandem:" + e.getMessage());
                alServidor.close();
                delServidor.close();
                socket.close();
            }
            alServidor.close();
            delServidor.close();
            socket.close();

            return tandem;
        } catch (Exception e) {
            System.out.println("Acme:Tandem:Error Enviar Regla tandem:" + e.getMessage());
            throw e;
        }

    }

    /**
     * Loads config.properties relative to the Tandem package; if the resource is absent, load
     * receives null and the resulting exception is logged and rethrown, while a missing key simply
     * returns null.
     */
    private String ObtenerPuerto() throws Exception {
        Properties properties = new Properties();
        InputStream inputStream = null;
        String valor = "";       
        try {
            inputStream = getClass().getResourceAsStream("config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("port");
            return valor;
        } catch (Exception ex) {
            System.out.println("Acme:Tandem: Error ObtenerPuerto:" + ex.getLocalizedMessage());
            throw ex;
        }
    }

    private String ObtenerHost() throws Exception {
        Properties properties = new Properties();
        InputStream inputStream = null;
        String valor = "";
        try {
            inputStream = getClass().getResourceAsStream("config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("host");
            return valor;
        } catch (Exception ex) {
            System.out.println("Acme:Tandem: Error ObtenerHost:" + ex.getLocalizedMessage());
            throw ex;
        }
    }

    private String ObtenerTimeOut() throws Exception {
        Properties properties = new Properties();
        InputStream inputStream = null;
        String valor = "";
        try {
            inputStream = getClass().getResourceAsStream("config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("timeout");
            return valor;
        } catch (Exception ex) {
            System.out.println("Acme:Tandem: Error ObtenerTimeOut:" + ex.getLocalizedMessage());
            throw ex;
        }
    }

}
