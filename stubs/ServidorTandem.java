/*
 * ServidorTandem: reemplazo pequeno del servidor de reglas (el host de Tandem/config.properties)
 * para correr y probar estas clases en esta maquina. No es el servidor real: guarda en memoria lo
 * que dicen las solicitudes y contesta cada una.
 *
 * Uso, desde la raiz del proyecto: java stubs/ServidorTandem.java [puerto]
 * (por omision, el port de src/main/resources/Tandem/config.properties).
 *
 * Cada solicitud y cada respuesta van enmarcadas con writeUTF/readUTF. La respuesta no lleva
 * declaracion XML: <MESSAGE Proc_cde=".." Resp_cde="CC" type="Resp"/>. El DOM del JDK devuelve los
 * atributos ordenados por nombre, asi que Resp_cde queda en getAttributes().item(1).
 * Codigos de respuesta:
 *   00  aceptada y aplicada
 *   01  Add de un miembro de grupo o de una tarjeta de lista que ya existe
 *   02  Del de algo que no existe
 *   03  solicitud que no se puede leer, o a la que le falta lo que su tipo necesita
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServidorTandem {

    static final String ACEPTADA = "00";
    static final String YA_EXISTE = "01";
    static final String NO_EXISTE = "02";
    static final String NO_VALIDA = "03";

    // grupo y miembro, tarjeta de lista o perfil -> lo que guarda (motivo, reglas)
    static final Map<String, String> registros = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : PuertoConfigurado();
        ServerSocket servidor = new ServerSocket(puerto);
        System.out.println("ServidorTandem: escuchando en el puerto " + puerto);
        while (true) {
            Socket socket = servidor.accept();
            try {
                DataInputStream entrada = new DataInputStream(socket.getInputStream());
                DataOutputStream salida = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    String solicitud;
                    try {
                        solicitud = entrada.readUTF();
                    } catch (EOFException fin) {
                        break;
                    }
                    salida.writeUTF(Atiende(solicitud));
                }
            } catch (IOException e) {
                System.out.println("ServidorTandem: conexion terminada: " + e.getMessage());
            }
            socket.close();
        }
    }

    static String Atiende(String solicitud) {
        String operacion = "";
        String llave = "";
        String codigo;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(solicitud)));
            operacion = Atributo(doc, "Message", "Proc_cde");
            String app = Atributo(doc, "App", "Val");
            String valor = "";
            boolean completa;
            if (app.equals("PGRP")) {
                String grupo = Atributo(doc, "PGrp", "Val");
                String item = Atributo(doc, "Item", "Val");
                llave = "grupo " + grupo + " " + item;
                completa = !grupo.isEmpty() && !item.isEmpty();
            } else if (app.equals("PNEG")) {
                String tarjeta = Atributo(doc, "Card", "Val");
                llave = "lista " + tarjeta;
                valor = Motivo(doc);
                completa = !tarjeta.isEmpty();
            } else {
                String perfil = Atributo(doc, "Profile", "Val");
                String prefijo = Atributo(doc, "Prefix", "Val");
                String tarjeta = Atributo(doc, "Card", "Val");
                llave = "perfil " + perfil + (prefijo.isEmpty() ? " tarjeta " + tarjeta : " prefijo " + prefijo);
                valor = Reglas(doc);
                completa = app.isEmpty() && !perfil.isEmpty() && (!prefijo.isEmpty() || !tarjeta.isEmpty());
            }
            if (!completa) {
                codigo = NO_VALIDA;
            } else if (operacion.equals("Del")) {
                codigo = registros.remove(llave) != null ? ACEPTADA : NO_EXISTE;
            } else if (operacion.equals("Add") && !llave.startsWith("perfil") && registros.containsKey(llave)) {
                codigo = YA_EXISTE;
            } else if (operacion.equals("Add") || operacion.equals("Change")) {
                registros.put(llave, valor);
                codigo = ACEPTADA;
            } else {
                codigo = NO_VALIDA;
            }
        } catch (Exception e) {
            System.out.println("ServidorTandem: solicitud no valida: " + e.getMessage());
            codigo = NO_VALIDA;
        }
        System.out.println("ServidorTandem: " + operacion + " " + llave + " -> " + codigo);
        return "<MESSAGE Proc_cde=\"" + operacion + "\" Resp_cde=\"" + codigo + "\" type=\"Resp\"/>";
    }

    // atributo del primer elemento con ese nombre, o "" si no esta
    static String Atributo(Document doc, String elemento, String atributo) {
        NodeList lista = doc.getElementsByTagName(elemento);
        return lista.getLength() == 0 ? "" : ((Element) lista.item(0)).getAttribute(atributo);
    }

    static String Motivo(Document doc) {
        NodeList campos = doc.getElementsByTagName("Field");
        for (int i = 0; i < campos.getLength(); i++) {
            Element campo = (Element) campos.item(i);
            if (campo.getAttribute("name").equals("RSN_CDE")) {
                return campo.getAttribute("Val");
            }
        }
        return "";
    }

    static String Reglas(Document doc) {
        NodeList reglas = doc.getElementsByTagName("Rule");
        String valor = "";
        for (int i = 0; i < reglas.getLength(); i++) {
            valor = valor + " " + ((Element) reglas.item(i)).getAttribute("Val");
        }
        return valor;
    }

    static int PuertoConfigurado() throws IOException {
        Properties properties = new Properties();
        InputStream inputStream = new FileInputStream("src/main/resources/Tandem/config.properties");
        properties.load(inputStream);
        inputStream.close();
        return Integer.parseInt(properties.getProperty("port"));
    }
}
