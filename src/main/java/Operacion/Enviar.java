/*
 * Sends rule frames to a host over one TCP connection per call, with one frame per card in the
 * list, and reduces the host's XML replies to a single response code. Each frame is sent with
 * writeUTF and answered with readUTF, so both sides use a two-byte length prefix and modified
 * UTF-8. The three public methods run the same connect, send, read and parse loop and differ only
 * in their log labels. Host, port and timeout come from Tandem/config.properties on the classpath,
 * which the private readers reload from scratch on every call.
 */
package Operacion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Enviar  : clase que envia reglas al servidor tandem
 */
public class Enviar{
    
    /**
     * Sends one copy of regla per card over a single connection, waiting for each reply before the
     * next send. The result is "00" when every card was accepted, else the code of the last card
     * the host rejected. An empty list still connects, sends nothing and returns "00". Any failure
     * after connecting returns "100". Failures reading the config, resolving the host or
     * connecting are rethrown.
     */
    public String EnviarReglaPos(String regla,ArrayList tarjetas)throws IOException,Exception{
        // Holds the current frame, which is the rule text with the card substituted in.
        String trama="";
        // Starts at "00" and changes only when the host rejects a card or the loop fails, so an
        // accepted batch returns it unchanged.
        String tandem="00";
        String recibe="";
        try{
            Socket socket = new Socket();
            // Each Obtener call reloads the properties file, so one send reads the file four
            // times.
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr,Integer.parseInt(ObtenerPuerto()));
            // The timeout value is used in milliseconds, both as the connect limit here and as the
            // read limit below.
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));
            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
         try{
            // Once this is set, a readUTF that waits longer than the timeout throws
            // SocketTimeoutException, which the catch below turns into "100".
            socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
            for(int i=0;i<tarjetas.size();i++){
                // replace substitutes every occurrence of TARXXX; for example, the regla
                // "A|TARXXX|B" with card 1234 gives "A|1234|B". A regla without the marker is sent
                // unchanged for each card.
                trama = regla.replace("TARXXX", tarjetas.get(i).toString());
                System.out.println("Toka:Enviar Regla pos tandem:"+trama);
                // writeUTF throws UTFDataFormatException if the encoded frame exceeds 65535 bytes,
                // which ends the loop with "100".
                alServidor.writeUTF(trama);
                recibe=delServidor.readUTF();
                System.out.println("Toka:Respuesta Regla pos tandem:"+recibe);
                // The declaration is placed in front of the reply before parsing, so a reply that
                // already starts with its own declaration fails to parse and yields "100".
                recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+recibe;
                DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
                // A reply that contains a DOCTYPE is rejected by the parser, and that rejection
                // also lands in the catch below.
                factory1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory1.newDocumentBuilder();
                Document document = builder.parse( new InputSource( new StringReader( recibe)));
                // el codigo de respuesta es el segundo atributo de MESSAGE
                NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                // If the reply has no MESSAGE element or that element has fewer than two
                // attributes, item returns null and the resulting NullPointerException gives
                // "100".
                recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();
                // Later rejections overwrite earlier ones; for example, replies 00, 05, 00, 12
                // return "12".
                if(!recibe.equals("00")){
                    tandem=recibe;
                }
            }
         }catch(Exception e){
             System.out.println("Toka:Error Enviar Regla pos tandem:"+e.getMessage());
             alServidor.close();
             delServidor.close();
             socket.close();
             tandem="100";
         }
            // Normal-path cleanup; after the inner catch these calls run again on streams that are
            // already closed.
            alServidor.close();
            delServidor.close();
            socket.close();
        }catch(Exception ex){
            System.out.println("Toka:Error Enviar Regla pos tandem:"+ex.getMessage());
            throw ex;
        }
              return tandem;
    }
    
    /**
     * Behaves exactly like EnviarReglaPos, including the "Enviar Regla pos" log text, so its log
     * lines cannot be told apart from those of that method.
     */
    public String EnviarEliminarReglaPos(String regla,ArrayList tarjetas)throws IOException,Exception{
        String trama="";
        String tandem="00";
        String recibe="";
        try{
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr,Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));
            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
         try{
            socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
            for(int i=0;i<tarjetas.size();i++){
                trama = regla.replace("TARXXX", tarjetas.get(i).toString());
                System.out.println("Toka:Enviar Regla pos tandem:"+trama);
                alServidor.writeUTF(trama);
                recibe=delServidor.readUTF();
                System.out.println("Toka:Respuesta Regla pos tandem:"+recibe);
                recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+recibe;
                DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
                factory1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory1.newDocumentBuilder();
                Document document = builder.parse( new InputSource( new StringReader( recibe)));
                // el codigo de respuesta es el segundo atributo de MESSAGE
                NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();
                if(!recibe.equals("00")){
                    tandem=recibe;
                }
            }
         }catch(Exception e){
             System.out.println("Toka:Error Enviar Regla pos tandem:"+e.getMessage());
             alServidor.close();
             delServidor.close();
             socket.close();
             tandem="100";
         }
            alServidor.close();
            delServidor.close();
            socket.close();
        }catch(Exception ex){
            System.out.println("Toka:Error Enviar Regla pos tandem:"+ex.getMessage());
            throw ex;
        }
              return tandem;
    }
    
    /**
     * Same loop and result codes as EnviarReglaPos, logged under the "atm" label.
     */
    public String EnviarEliminarReglaAtm(String regla,ArrayList tarjetas)throws IOException,Exception{
        String trama="";
        String tandem="00";
        String recibe="";
        try{
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr,Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));
            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
         try{
            socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
            for(int i=0;i<tarjetas.size();i++){
                trama = regla.replace("TARXXX", tarjetas.get(i).toString());
                System.out.println("Toka:Enviar Regla atm tandem:"+trama);
                alServidor.writeUTF(trama);
                recibe=delServidor.readUTF();
                System.out.println("Toka:Respuesta Regla atm tandem:"+recibe);
                recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+recibe;
                DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
                factory1.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory1.newDocumentBuilder();
                Document document = builder.parse( new InputSource( new StringReader( recibe)));
                // el codigo de respuesta es el segundo atributo de MESSAGE
                NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();
                if(!recibe.equals("00")){
                    tandem=recibe;
                }
            }
         }catch(Exception e){
             System.out.println("Toka:Error Enviar Regla atm tandem:"+e.getMessage());
             alServidor.close();
             delServidor.close();
             socket.close();
             tandem="100";
         }
            alServidor.close();
            delServidor.close();
            socket.close();
        }catch(Exception ex){
            System.out.println("Toka:Error Enviar Regla atm tandem:"+ex.getMessage());
            throw ex;
        }
              return tandem;
    }
    
    /**
     * If the resource is absent, getResourceAsStream returns null and load throws; that exception
     * is logged and rethrown. A missing "port" key returns null, and Integer.parseInt in the
     * caller then throws NumberFormatException.
     */
    private String ObtenerPuerto()throws Exception{
        Properties properties = new Properties();
        String valor="";
        try{
             // The path is resolved from the class loader root, not relative to this class's
             // package.
             InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("Tandem/config.properties");	
             properties.load(inputStream);
             inputStream.close();
             valor=properties.getProperty("port");
        }catch(Exception ex){
            System.out.println("Toka: Error obtener puerto:"+ex.getLocalizedMessage());
            throw ex;
        }
        return valor;
    }
    
    /**
     * Returns the "host" value as text; the caller resolves it with InetAddress.getByName, which
     * may perform a DNS lookup.
     */
    private String ObtenerHost()throws Exception{
        Properties properties = new Properties();
        String valor="";
        try{
             InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("Tandem/config.properties");	
             properties.load(inputStream);
             inputStream.close();
             valor=properties.getProperty("host");
        }catch(Exception ex){
            System.out.println("Toka: Error obtener host:"+ex.getLocalizedMessage());
            throw ex;
        }
        return valor;
    }
    
    /**
     * The value must parse as an int number of milliseconds, because it is passed both to connect
     * and to setSoTimeout.
     */
    private String ObtenerTimeOut()throws Exception{
        Properties properties = new Properties();
        String valor="";
        try{
             InputStream inputStream = getClass().getClassLoader().getResourceAsStream("Tandem/config.properties");	
             properties.load(inputStream);
             inputStream.close();
             valor=properties.getProperty("timeout");
        }catch(Exception ex){
            System.out.println("Toka: Error obtener timeout:"+ex.getLocalizedMessage());
            throw ex;
        }
        return valor;
    }
}
