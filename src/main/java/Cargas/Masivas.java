/*
 * Bulk-adds and bulk-removes per-group catalogue entries, keeping a remote server and a JNDI data
 * source in step. For most kinds, a private builder first serializes one XML request template with
 * a placeholder Item value. The public method then handles each input row in turn: it puts the
 * escaped key into the placeholder, sends it with writeUTF over one socket and reads one reply
 * with readUTF. It then parses the second attribute of the reply's MESSAGE element, and only the
 * code 00 lets it write the row and its Alta or Baja log entry through parameterized statements.
 * The two card methods skip the server and only check against, and write to, the database. Each
 * public method returns a status string that stays 00 when every row is accepted.
 */
package Cargas;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Declares no fields, so calls share no state: each public method opens its own socket,
 * data-source connection and XML parser, and reads its settings again from config.properties.
 */
public class Masivas {

    /**
     * Reads br one line at a time. Each line is key,description: the key is everything before the
     * first comma, and the description is everything after it, further commas included. For each
     * line it sends one Add request, and only when the reply code is 00 does it insert the row
     * into tbl_tok_comercios and log it as Alta. A failure while building the template propagates.
     * Any later failure is printed and returned as the exception message instead of being thrown.
     */
    public String CargaMasivaComercios(String grupo, String user, BufferedReader br) throws IOException, Exception {

        String tmp = "";
        // Built once before the loop, so every request in this batch carries the same Date, Time
        // and Seq_Num 0001 values; only the COMXXX placeholder differs from line to line.
        String regla = ReglaCargaMasivaComercio(grupo, user);
        String trama = "";
        // Status handed back to the caller: it stays 00 unless a reply code other than 00 arrives
        // or the outer catch replaces it with an exception message.
        String tandem = "00";
        String recibe = "";
        int posicion = 0;
        // Taken once per call, so every log row written by this batch shares the same date text
        // (yyyy/MM/dd) and time text (HH:mm:ss), however long the batch runs.
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();
        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            // Host and port come from config.properties. If the port key is missing, parseInt
            // receives null and throws NumberFormatException, which the outer catch turns into the
            // returned status.
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));

            // The configured timeout is in milliseconds. It bounds the connect here and each reply
            // wait below, and 0 means waiting without limit in both places.
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));
            // The streams use DataInput/DataOutput UTF framing, a two-byte length followed by
            // modified UTF-8, so the server has to read and write frames in that same form.
            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            InitialContext ctx = new InitialContext();
            // Looked up afresh on every call; the single connection taken from it below carries
            // every insert of the batch.
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            Document document = null;
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            // With external general and parameter entities switched off, a DOCTYPE in a reply
            // cannot make the parser load external entity content.
            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            try {

                // Set before the first read, so a server that stops answering ends the batch with
                // SocketTimeoutException rather than blocking the thread.
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                // An empty reader sends nothing, touches no table and returns 00.
                while ((tmp = br.readLine()) != null) {
                    posicion = tmp.indexOf(",");
                    // The key is escaped because the placeholder sits inside the quoted Val
                    // attribute of Item, where a raw quote, & or < would break the request.
                    // replace swaps every occurrence of COMXXX, including one that grupo, user or
                    // the FIID might happen to contain.
                    trama = regla.replace("COMXXX", escaparAtributoXml(tmp.substring(0, posicion)));

                    System.out.println("Toka:Enviar Regla masiva tandem:" + trama);
                    // Requests and replies alternate strictly on the one connection, one of each
                    // per line. writeUTF throws UTFDataFormatException if the encoded request
                    // exceeds 65535 bytes.
                    alServidor.writeUTF(trama);
                    recibe = delServidor.readUTF();

                    System.out.println("Toka:Respuesta Regla masiva tandem:" + recibe);
                    // The declaration is prepended before parsing; a reply that already began with
                    // its own declaration would then hold two of them and fail to parse.
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    // The same builder parses every reply, and each parse returns a new Document.
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    // getElementsByTagName is case-sensitive and looks for MESSAGE in upper case,
                    // while the request element is Message, so the reply has to use the upper-case
                    // name.
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    // The code is taken from the second entry of the attribute map in that map's
                    // own order, not from an attribute looked up by name. If there is no MESSAGE
                    // element, or it has fewer than two attributes, item returns null and a
                    // NullPointerException ends the batch.
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();

                    // Only the exact text 00 counts as accepted. The database is written only
                    // after the server accepts the key, so a refused key never reaches
                    // tbl_tok_comercios or its log.
                    if (recibe.equals("00")) {
                        // Both inserts are positional with no column list, so the values must
                        // follow the tables' column order. The catalogue gets group, key and
                        // description; the log gets those three, then the literal Alta, the user,
                        // the date and the time.
                        ejecutarActualizacion(conn, "insert into tbl_tok_comercios values(?,?,?)", grupo, tmp.substring(0, posicion), tmp.substring(posicion + 1, tmp.length()));
                        ejecutarActualizacion(conn, "insert into tbl_tok_logcomercios values(?,?,?,'Alta',?,?,?)", grupo, tmp.substring(0, posicion), tmp.substring(posicion + 1, tmp.length()), user, fecha, tiempo);

                    } else {
                        // Overwrites rather than appends, so after several refusals only the last
                        // reply code is reported. The loop still goes on to the next line.
                        tandem = " No se cargaron todos los comercios, Error con Servidor Tandem:" + recibe;
                    }
                }

                // Each JDBC reference is set to null once closed, so the finally block below skips
                // what has already been closed.
                stmt.close();


                stmt = null;
                conn.close();
                conn = null;

                // The socket and its streams are closed only here and in the catch; the finally
                // block deals with the JDBC objects alone.
                alServidor.close();
                delServidor.close();
                socket.close();
            } catch (Exception ex) {

                // After closing, the exception is rethrown, and the outer catch turns it into the
                // returned status.
                System.out.println("Toka:Masivas: Error Carga Masiva Comercios:" + ex.getMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();
                throw ex;

            } finally {
                // Closes whichever JDBC reference is still set, because the try or catch did not
                // reach its close and null assignment; an SQLException from that close is simply
                // rethrown.
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }



        }

        catch (Exception ex) {
            // Catches connection, configuration, lookup and parsing failures, along with the
            // rethrow above, and returns the exception message as the status. That message can be
            // null for an exception created without one.
            System.out.println("Toka:Masivas: Error Carga Masiva Todos Comercios:" + ex.toString());
            tandem = ex.getMessage();
        }

        return tandem;
    }

    /**
     * Removes the keys listed in tabla. Column 1 is the key sent to the server and deleted, column
     * 2 is the description copied into the log, and column 0 only marks where the list ends. For
     * each row it sends one Del request, and only on a 00 reply deletes the group's row from
     * tbl_tok_comercios and logs it as Baja. Like the load, it returns any failure after the
     * template is built as the exception message.
     */
    public String EliminaTodosComercios(String grupo, String user, String[][] tabla) throws IOException, Exception {

        String tmp = "";
        // Same template as the load, but with Proc_cde Del and the FIID element upper-cased.
        String regla = GeneraReglaEliminarComercio(grupo, user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();
        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));

            // Connect and read timeouts both come from the one timeout property, read again here
            // and at the setSoTimeout call.
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));
            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");
            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            Document document = null;
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                // Stops at the first row whose column 0 is null, so tabla must hold such a row
                // after its last entry. Otherwise b runs past the end and
                // ArrayIndexOutOfBoundsException ends the batch after the earlier rows were
                // already sent. Example: rows {x,A1,Alpha}, {x,B2,Beta}, {null,…} send A1 and B2
                // only.
                for (int b = 0; tabla[b][0] != null; b++) {
                    // A null key in column 1 makes escaparAtributoXml throw NullPointerException,
                    // which ends the batch.
                    tmp = tabla[b][1];
                    trama = regla.replace("COMXXX", escaparAtributoXml(tmp));
                    System.out.println("Toka:Enviar Regla masiva tandem:" + trama);
                    alServidor.writeUTF(trama);
                    recibe = delServidor.readUTF();

                    System.out.println("Toka:Respuesta Regla masiva tandem:" + recibe);
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    // Same reply rule as the load: the second attribute of the first MESSAGE
                    // element carries the code.
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();

                    if (recibe.equals("00")) {
                        // The delete is limited to this group, so the same afiliacion number held
                        // by another group is left alone.
                        ejecutarActualizacion(conn, "delete from tbl_tok_comercios where des_grupo=? and num_afiliacion=?", grupo, tmp);
                        // The logged description comes from column 2 of tabla, not from the row
                        // just deleted, and is not checked against it.
                        ejecutarActualizacion(conn, "insert into tbl_tok_logcomercios  values(?,?,?,'Baja',?,?,?)", grupo, tmp, tabla[b][2], user, fecha, tiempo);
                    } else {
                        // A later refusal replaces this message, so only the last refused reply
                        // code reaches the caller.
                        tandem = " No se eliminaron todos los comercios, Error con Servidor Tandem:" + recibe;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
            } catch (Exception ex) {

                System.out.println("Toka:Masivas: Error eliminar Comercios:" + ex.getLocalizedMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
                alServidor.close();
                delServidor.close();
                socket.close();
                throw ex;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {
            // This method and CargaMasivaComercios return the message instead of rethrowing; the
            // other methods with a server request rethrow.
            System.out.println("Toka:Masivas: Error eliminar Todos los Comercios:" + ex.toString());
            tandem = ex.getMessage();
        }

        return tandem;
    }

    /**
     * Builds the Add template as a DOM tree and serializes it. The tree is Heading, holding
     * Message with type, Proc_cde, Date, Time and Seq_Num attributes, whose children are User,
     * FIID, App PGRP, PGrp and Item. Item's Val is the COMXXX placeholder. The serializer escapes
     * values set through setAttribute, so only the later placeholder swap needs escaping by hand.
     */
    private String ReglaCargaMasivaComercio(String grupo, String user) throws Exception {
        String xmlString2 = "";
        try {
            // The FIID is used as read here, whereas every removal template upper-cases it in its
            // FIID element.
            String fiid = ObtenerFIID();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            Element heading = doc.createElement("Heading");
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Add");
            // Date and Time are fixed when the template is built and are never refreshed for later
            // requests of the same batch.
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid);
            message.appendChild(childElement3);
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PGRP");
            message.appendChild(app);
            Element pgrp = doc.createElement("PGrp");

            // Example: with FIID ab12 and grupo G1 the value is ab12_TOCO_G1. String concatenation
            // turns a null FIID or grupo into the text null here.
            pgrp.setAttribute("Val", fiid + "_TOCO" + "_" + grupo);
            message.appendChild(pgrp);
            Element item = doc.createElement("Item");
            // The caller swaps this placeholder for each key in the serialized text, not in the
            // DOM.
            item.setAttribute("Val", "COMXXX");
            message.appendChild(item);
            heading.appendChild(message);

            doc.appendChild(heading);

            // The default identity transform writes the tree as XML with a leading declaration and
            // no indentation, and this string is the template the callers edit.
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();

        } catch (Exception ex) {
            System.out.println("Toka:Masivas: ReglaCargaMasivaComercio:" + ex.getLocalizedMessage());
            throw ex;
        }
        return xmlString2;
    }

    /**
     * Same tree as ReglaCargaMasivaComercio; the differences are Proc_cde Del and the upper-cased
     * FIID element.
     */
    private String GeneraReglaEliminarComercio(String grupo, String user) throws Exception {
        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Del");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);
            Element childElement3 = doc.createElement("FIID");
            // Upper-cased only in this element; PGrp below keeps the FIID as read. With FIID ab12
            // this gives AB12 while PGrp reads ab12_TOCO_ plus grupo. A missing fiid property
            // makes toUpperCase throw NullPointerException.
            childElement3.setAttribute("Val", fiid.toUpperCase());
            message.appendChild(childElement3);
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PGRP");
            message.appendChild(app);
            Element pgrp = doc.createElement("PGrp");

            pgrp.setAttribute("Val", fiid + "_TOCO" + "_" + grupo);
            message.appendChild(pgrp);
            Element item = doc.createElement("Item");
            item.setAttribute("Val", "COMXXX");
            message.appendChild(item);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();

        } catch (Exception ex) {
            System.out.println("Toka:Masivas: GeneraReglaEliminarComercio:" + ex.getLocalizedMessage());
            throw ex;
        }
        return xmlString2;
    }

    /**
     * Follows CargaMasivaComercios, writing to tbl_tok_giros and tbl_tok_loggiros, with two
     * differences. A key is sent only when it is exactly four characters long, and any failure
     * after the template is built is printed and rethrown instead of returned.
     */
    public String CargaMasivaGiros(String grupo, String user, BufferedReader br) throws IOException, Exception {

        String tmp = "";
        // The template carries the GIRXXX placeholder and the TOGI part of the group name.
        String regla = ReglaCargaMasivaGiro(grupo, user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        int posicion = 0;
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();

        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");

            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            Document document = null;
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory1.newDocumentBuilder();

            try {

                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));

                while ((tmp = br.readLine()) != null) {
                    posicion = tmp.indexOf(",");
                    // Everything before the first comma; a line with no comma throws here, before
                    // any request is sent.
                    String giro = tmp.substring(0, posicion);
                    // The length check runs before any request, so a rejected key is never sent.
                    // Example: 5411,Supermercados gives giro 5411, which is sent; 541,Otro gives
                    // giro 541, which only adds a note.
                    if (giro.length() == 4) {
                        trama = regla.replace("GIRXXX", escaparAtributoXml(tmp.substring(0, posicion)));

                        System.out.println("Toka:Enviar Regla masiva tandem:" + trama);
                        alServidor.writeUTF(trama);
                        // Blocks until one framed reply arrives or the read timeout expires.
                        recibe = delServidor.readUTF();


                        System.out.println("Toka:Respuesta Regla masiva tandem:" + recibe);
                        recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                        document = builder.parse(new InputSource(new StringReader(recibe)));
                        NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                        // The code is read as in the merchant load: the second attribute of the
                        // first MESSAGE element.
                        recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();

                        if (recibe.equals("00")) {
                            // Same positional layout as the merchant load: group, key and
                            // description, with Alta, user, date and time added for the log.
                            ejecutarActualizacion(conn, "insert into tbl_tok_giros values(?,?,?)", grupo, tmp.substring(0, posicion), tmp.substring(posicion + 1, tmp.length()));
                            ejecutarActualizacion(conn, "insert into tbl_tok_loggiros values(?,?,?,'Alta',?,?,?)", grupo, tmp.substring(0, posicion), tmp.substring(posicion + 1, tmp.length()), user, fecha, tiempo);

                        } else {
                            // Replaces the whole status, including notes about invalid keys
                            // appended earlier.
                            tandem = " No se cargaron todos los giros, Error con Servidor Tandem:" + recibe;

                        }
                    } else {
                        // Appends, so the status lists every rejected key; for example, the status
                        // becomes 00    giro no valida:541. A later refusal by the server replaces
                        // all of it.
                        tandem = tandem + "    giro no valida:" + giro;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
            } catch (Exception ex) {

                System.out.println("Toka:Masivas: Error Carga Masiva Giros:" + ex.getMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();

                socket.close();
                throw ex;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("Toka:Masivas: Error Carga Masiva Todos los Giros:" + ex.getMessage());
            // Rethrows, so the caller gets the exception rather than a status string.
            throw ex;
        }
        return tandem;
    }

    /**
     * Removes giros listed in tabla, with the same row layout and end marker as
     * EliminaTodosComercios. After each 00 reply it deletes from tbl_tok_giros by des_grupo and
     * num_giro and logs a Baja row in tbl_tok_loggiros. Unlike the giro load it does not check key
     * length, and failures are rethrown rather than returned.
     */
    public String EliminaTodosGiros(String grupo, String user, String[][] tabla) throws IOException, Exception {

        String tmp = "";
        String regla = GeneraReglaEliminarGiro(grupo, user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();

        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");

            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            Document document = null;
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                // Column 0 being null ends the loop, and tabla needs such a row after its last
                // entry.
                for (int b = 0; tabla[b][0] != null; b++) {
                    tmp = tabla[b][1];
                    // GIRXXX is the placeholder GeneraReglaEliminarGiro puts in Item.
                    trama = regla.replace("GIRXXX", escaparAtributoXml(tmp));

                    System.out.println("Toka:Enviar Regla masiva tandem:" + trama);
                    alServidor.writeUTF(trama);
                    recibe = delServidor.readUTF();

                    System.out.println("Toka:Respuesta Regla masiva tandem:" + recibe);
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();


                    if (recibe.equals("00")) {
                        // Limited to the group passed in, matching num_giro against column 1 of
                        // the row.
                        ejecutarActualizacion(conn, "delete from tbl_tok_giros where des_grupo=? and num_giro=?", grupo, tmp);
                        ejecutarActualizacion(conn, "insert into tbl_tok_loggiros  values(?,?,?,'Baja',?,?,?)", grupo, tmp, tabla[b][2], user, fecha, tiempo);
                    } else {
                        // Only the last refused reply code is reported; deletions accepted before
                        // and after it still happen.
                        tandem = " No se eliminaron todos los giros, Error con Servidor Tandem:" + recibe;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
            } catch (Exception ex) {

                System.out.println("Toka:Masivas: Error eliminar Giros:" + ex.getLocalizedMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
                throw ex;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("Toka:Masivas: Error eliminar Todos los Giros:" + ex.getLocalizedMessage());
            throw ex;
        }
        return tandem;
    }

    /**
     * Add template for giros; it differs from the merchant template only in the TOGI part of PGrp
     * and the GIRXXX placeholder.
     */
    private String ReglaCargaMasivaGiro(String grupo, String user) throws Exception {
        String xmlString2 = "";

        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Add");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid);
            message.appendChild(childElement3);
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PGRP");
            message.appendChild(app);
            Element pgrp = doc.createElement("PGrp");

            // Example: FIID ab12 and grupo G1 give ab12_TOGI_G1.
            pgrp.setAttribute("Val", fiid + "_TOGI" + "_" + grupo);
            message.appendChild(pgrp);
            Element item = doc.createElement("Item");
            item.setAttribute("Val", "GIRXXX");
            message.appendChild(item);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();

        } catch (Exception ex) {
            System.out.println("Toka:Masivas: ReglaCargaMasivaGiro:" + ex.getLocalizedMessage());
            throw ex;
        }
        return xmlString2;
    }

    /**
     * Del template for giros, with the FIID element upper-cased as in every removal template while
     * PGrp uses the FIID as read.
     */
    private String GeneraReglaEliminarGiro(String grupo, String user) throws Exception {
        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Del");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid.toUpperCase());
            message.appendChild(childElement3);
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PGRP");
            message.appendChild(app);
            Element pgrp = doc.createElement("PGrp");

            pgrp.setAttribute("Val", fiid + "_TOGI" + "_" + grupo);
            message.appendChild(pgrp);
            Element item = doc.createElement("Item");
            item.setAttribute("Val", "GIRXXX");
            message.appendChild(item);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
        } catch (Exception ex) {

            System.out.println("Toka:Masivas: GeneraReglaEliminarGiro:" + ex.getLocalizedMessage());
            throw ex;
        }
        return xmlString2;
    }

    /**
     * Del template whose PGrp is the FIID, _TOMO_ and grupo, and whose Item holds the MODXXX
     * placeholder that EliminaTodosModos fills in.
     */
    private String GeneraReglaEliminarModo(String grupo, String user) throws Exception {
        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Del");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid.toUpperCase());
            message.appendChild(childElement3);
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PGRP");
            message.appendChild(app);
            Element pgrp = doc.createElement("PGrp");

            // Example: FIID ab12 and grupo G1 give ab12_TOMO_G1, while the FIID element above
            // reads AB12.
            pgrp.setAttribute("Val", fiid + "_TOMO" + "_" + grupo);
            message.appendChild(pgrp);
            Element item = doc.createElement("Item");
            item.setAttribute("Val", "MODXXX");
            message.appendChild(item);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
        } catch (Exception ex) {

            System.out.println("TOKA:Masivas: GeneraReglaEliminarModo:" + ex.getLocalizedMessage());
            throw ex;
        }
        return xmlString2;
    }

    /**
     * Removes mode rows listed in tabla. After each 00 reply it deletes from tbl_tok_modos by
     * des_grupo and num_modo and logs a Baja row in tbl_tok_logmodos. A refused key is printed
     * before the status is overwritten. Errors are printed and rethrown.
     */
    public String EliminaTodosModos(String grupo, String user, String[][] tabla) throws IOException, Exception {

        String tmp = "";
        String regla = GeneraReglaEliminarModo(grupo, user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();

        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");

            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            Document document = null;
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                // Reads rows until column 0 is null; each row supplies its key in column 1 and its
                // log description in column 2.
                for (int b = 0; tabla[b][0] != null; b++) {
                    tmp = tabla[b][1];
                    // Only MODXXX is replaced, so the escaped key lands in Item's Val attribute.
                    trama = regla.replace("MODXXX", escaparAtributoXml(tmp));

                    System.out.println("TOKA:Enviar Regla masiva tandem:" + trama);
                    alServidor.writeUTF(trama);
                    recibe = delServidor.readUTF();

                    System.out.println("TOKA:Respuesta Regla masiva tandem:" + recibe);
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    // The reply rule matches the other methods: the second attribute of the first
                    // MESSAGE element, where 00 means accepted.
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();


                    if (recibe.equals("00")) {
                        // Scoped to the group, so the same num_modo under another group stays.
                        ejecutarActualizacion(conn, "delete from tbl_tok_modos where des_grupo=? and num_modo=?", grupo, tmp);
                        ejecutarActualizacion(conn, "insert into tbl_tok_logmodos values(?,?,?,'Baja',?,?,?)", grupo, tmp, tabla[b][2], user, fecha, tiempo);
                    } else {
                        // Printed for each refused key because the status below keeps only the
                        // last reply code.
                        System.out.println("TOKA:no se elimino el modo:" + tmp);
                        tandem = " No se eliminaron todos los modos, Error con Servidor Tandem:" + recibe;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
            } catch (Exception ex) {

                System.out.println("TOKA:Masivas: Error eliminar modos:" + ex.getLocalizedMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
                throw ex;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("TOKA:Masivas: Error eliminar Todos los modos:" + ex.getLocalizedMessage());
            throw ex;
        }
        return tandem;
    }

    /**
     * Del template for accesses: PGrp is the FIID, _TOAC_ and grupo, and Item holds the ACCXXX
     * placeholder.
     */
    private String GeneraReglaEliminarAcceso(String grupo, String user) throws Exception {
        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Del");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid.toUpperCase());
            message.appendChild(childElement3);
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PGRP");
            message.appendChild(app);
            Element pgrp = doc.createElement("PGrp");

            pgrp.setAttribute("Val", fiid + "_TOAC" + "_" + grupo);
            message.appendChild(pgrp);
            Element item = doc.createElement("Item");
            item.setAttribute("Val", "ACCXXX");
            message.appendChild(item);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
        } catch (Exception ex) {

            System.out.println("TOKA:Masivas: GeneraReglaEliminarAcceso:" + ex.getLocalizedMessage());
            throw ex;
        }
        return xmlString2;
    }

    /**
     * Same loop as EliminaTodosModos, against tbl_tok_accesos, matched on des_grupo and
     * num_acceso, and tbl_tok_logaccesos. Each refused key is printed, and errors are rethrown.
     */
    public String EliminaTodosAccesos(String grupo, String user, String[][] tabla) throws IOException, Exception {

        String tmp = "";
        String regla = GeneraReglaEliminarAcceso(grupo, user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();

        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");

            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            Document document = null;
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                // A zero-length tabla fails at tabla[0] with ArrayIndexOutOfBoundsException. A
                // tabla whose first row has column 0 null returns 00 without sending anything,
                // though the socket and connection have already been opened.
                for (int b = 0; tabla[b][0] != null; b++) {
                    tmp = tabla[b][1];
                    trama = regla.replace("ACCXXX", escaparAtributoXml(tmp));

                    System.out.println("TOKA:Enviar Regla masiva tandem:" + trama);
                    alServidor.writeUTF(trama);
                    recibe = delServidor.readUTF();

                    System.out.println("TOKA:Respuesta Regla masiva tandem:" + recibe);
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();


                    if (recibe.equals("00")) {
                        // Delete and log run only after the server answered 00 for this key.
                        ejecutarActualizacion(conn, "delete from tbl_tok_accesos where des_grupo=? and num_acceso=?", grupo, tmp);
                        ejecutarActualizacion(conn, "insert into tbl_tok_logaccesos values(?,?,?,'Baja',?,?,?)", grupo, tmp, tabla[b][2], user, fecha, tiempo);
                    } else {
                        System.out.println("TOKA:no se elimino el acceso:" + tmp);
                        // Overwrites any earlier refusal message with the current reply code.
                        tandem = " No se eliminaron todos los accesos, Error con Servidor Tandem:" + recibe;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();


            } catch (Exception ex) {

                System.out.println("TOKA:Masivas: Error eliminar accesos:" + ex.getLocalizedMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
                throw ex;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {

            System.out.println("TOKA:Masivas: Error eliminar Todos los accesos:" + ex.getLocalizedMessage());
            throw ex;
        }

        return tandem;
    }

    /**
     * Del template for the TOFI list: PGrp is the configured FIID, _TOFI_ and grupo, while Item
     * holds the FIIXXX placeholder that receives each key from tabla.
     */
    private String GeneraReglaEliminarFiid(String grupo, String user) throws Exception {
        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Del");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid.toUpperCase());
            message.appendChild(childElement3);
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PGRP");
            message.appendChild(app);
            Element pgrp = doc.createElement("PGrp");

            // Example: FIID ab12 and grupo G1 give ab12_TOFI_G1.
            pgrp.setAttribute("Val", fiid + "_TOFI" + "_" + grupo);
            message.appendChild(pgrp);
            Element item = doc.createElement("Item");
            item.setAttribute("Val", "FIIXXX");
            message.appendChild(item);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
        } catch (Exception ex) {

            System.out.println("TOKA:Masivas: GeneraReglaEliminarFiid:" + ex.getLocalizedMessage());
            throw ex;
        }
        return xmlString2;
    }

    /**
     * Same loop as the other removals, against tbl_tok_fiids, matched on des_grupo and num_fiid,
     * and tbl_tok_logfiids. Each refused key is printed, and errors are rethrown.
     */
    public String EliminaTodosFiids(String grupo, String user, String[][] tabla) throws IOException, Exception {

        String tmp = "";
        String regla = GeneraReglaEliminarFiid(grupo, user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();

        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");

            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            Document document = null;
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                for (int b = 0; tabla[b][0] != null; b++) {
                    tmp = tabla[b][1];
                    // The key is escaped like every other placeholder value, since it lands inside
                    // a quoted attribute.
                    trama = regla.replace("FIIXXX", escaparAtributoXml(tmp));

                    System.out.println("TOKA:Enviar Regla masiva tandem:" + trama);
                    alServidor.writeUTF(trama);
                    recibe = delServidor.readUTF();

                    System.out.println("TOKA:Respuesta Regla masiva tandem:" + recibe);
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();


                    if (recibe.equals("00")) {
                        // Runs only on a 00 reply and removes just this group's row for the key.
                        ejecutarActualizacion(conn, "delete from tbl_tok_fiids where des_grupo=? and num_fiid=?", grupo, tmp);
                        ejecutarActualizacion(conn, "insert into tbl_tok_logfiids values(?,?,?,'Baja',?,?,?)", grupo, tmp, tabla[b][2], user, fecha, tiempo);
                    } else {
                        System.out.println("TOKA:no se elimino el fiid:" + tmp);
                        tandem = " No se eliminaron todos los fiids, Error con Servidor Tandem:" + recibe;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();

            } catch (Exception ex) {

                System.out.println("TOKA:Masivas: Error eliminar fiid:" + ex.getLocalizedMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
                throw ex;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {

            System.out.println("TOKA:Masivas: Error eliminar Todos los fiids:" + ex.getLocalizedMessage());
            throw ex;
        }
        return tandem;
    }

    /**
     * Del template with PGrp made of the FIID, _TOCA_ and grupo, and Item holding CARXXX. It is
     * used only by EliminaTodosTipoTarjetas.
     */
    private String GeneraReglaEliminarTarjeta(String grupo, String user) throws Exception {
        String xmlString2 = "";
        try {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");
            Element message = doc.createElement("Message");
            message.setAttribute("type", "Rqst");
            message.setAttribute("Proc_cde", "Del");
            message.setAttribute("Date", ObtenerFechaXML());
            message.setAttribute("Time", ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id", "1");
            childElement2.setAttribute("Term", user);
            message.appendChild(childElement2);
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val", fiid.toUpperCase());
            message.appendChild(childElement3);
            Element app = doc.createElement("App");
            app.setAttribute("Val", "PGRP");
            message.appendChild(app);
            Element pgrp = doc.createElement("PGrp");

            pgrp.setAttribute("Val", fiid + "_TOCA" + "_" + grupo);
            message.appendChild(pgrp);
            Element item = doc.createElement("Item");
            item.setAttribute("Val", "CARXXX");
            message.appendChild(item);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
        } catch (Exception ex) {

            System.out.println("TOKA:Masivas: GeneraReglaEliminarTarjeta:" + ex.getLocalizedMessage());
            throw ex;
        }
        return xmlString2;
    }

    /**
     * Removes card-type rows from tbl_tok_tipotarjetas by des_grupo and num_tipotarjeta after each
     * 00 reply, logging Baja in tbl_tok_logtipotarjetas. The card methods below use neither this
     * template nor the server.
     */
    public String EliminaTodosTipoTarjetas(String grupo, String user, String[][] tabla) throws IOException, Exception {

        String tmp = "";
        String regla = GeneraReglaEliminarTarjeta(grupo, user);
        String trama = "";
        String tandem = "00";
        String recibe = "";
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();

        try {
            Socket socket = new Socket();
            InetAddress addr = InetAddress.getByName(ObtenerHost());
            SocketAddress sockaddr = new InetSocketAddress(addr, Integer.parseInt(ObtenerPuerto()));
            socket.connect(sockaddr, Integer.parseInt(ObtenerTimeOut()));

            DataInputStream delServidor = new DataInputStream(socket.getInputStream());
            DataOutputStream alServidor = new DataOutputStream(socket.getOutputStream());
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");

            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();

            Document document = null;
            DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
            factory1.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory1.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory1.newDocumentBuilder();
            try {
                socket.setSoTimeout(Integer.parseInt(ObtenerTimeOut()));
                // Same end marker: the first row with a null column 0 stops the loop.
                for (int b = 0; tabla[b][0] != null; b++) {
                    tmp = tabla[b][1];
                    trama = regla.replace("CARXXX", escaparAtributoXml(tmp));

                    System.out.println("TOKA:Enviar Regla masiva tandem:" + trama);
                    alServidor.writeUTF(trama);
                    recibe = delServidor.readUTF();

                    System.out.println("TOKA:Respuesta Regla masiva tandem:" + recibe);
                    recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                    document = builder.parse(new InputSource(new StringReader(recibe)));
                    NodeList nlist2 = document.getElementsByTagName("MESSAGE");
                    recibe = nlist2.item(0).getAttributes().item(1).getNodeValue();


                    if (recibe.equals("00")) {
                        // Deletes only this group's row for the key; the log insert below records
                        // column 2 as the description.
                        ejecutarActualizacion(conn, "delete from tbl_tok_tipotarjetas where des_grupo=? and num_tipotarjeta=?", grupo, tmp);
                        ejecutarActualizacion(conn, "insert into tbl_tok_logtipotarjetas values(?,?,?,'Baja',?,?,?)", grupo, tmp, tabla[b][2], user, fecha, tiempo);
                    } else {
                        System.out.println("TOKA:no se elimino el tipo de tarjeta:" + tmp);
                        tandem = " No se eliminaron todos los tipos de tarjetas, Error con Servidor Tandem:" + recibe;
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();

            } catch (Exception ex) {

                System.out.println("TOKA:Masivas: Error eliminar tipo tarjeta:" + ex.getLocalizedMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                alServidor.close();
                delServidor.close();
                socket.close();
                throw ex;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {

            System.out.println("TOKA:Masivas: Error eliminar Todos los tipos de tarjetas:" + ex.getLocalizedMessage());
            throw ex;
        }
        return tandem;
    }

    /**
     * Loads key,description lines into tbl_tok_tarjetas using only database checks, with no server
     * request. A line is inserted and logged as Alta only if its key is not yet in
     * tbl_tok_tarjetas for any group, its first six characters match num_bin in tbl_tok_catbines,
     * and it is exactly 16 characters long. Otherwise a note is appended and the next line is
     * read.
     */
    public String CargaMasivaTarjeta(String grupo, String user, BufferedReader br) throws IOException, Exception {

        String tmp = "";
        String tandem = "00";
        int posicion = 0;
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();

        try {
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");

            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            try {

                while ((tmp = br.readLine()) != null) {
                    // Splits at the first comma as in the other loads; the description is
                    // everything after it.
                    posicion = tmp.indexOf(",");
                    String tarjeta = tmp.substring(0, posicion);
                    // The duplicate check ignores grupo, so a key held by any group is reported as
                    // already added.
                    if (existeRegistro(conn, "select num_tarjeta from tbl_tok_tarjetas where num_tarjeta=?", tarjeta)) {
                        // Appends, so the status names every skipped key after the leading 00; for
                        // example, the status becomes 00    Tarjeta ya agregada:1234567890123456.
                        tandem = tandem + "    Tarjeta ya agregada:" + tarjeta;
                    } else {
                        // The BIN lookup runs before the length check. A key shorter than six
                        // characters therefore makes substring throw
                        // StringIndexOutOfBoundsException, and the inner catch stops the batch.
                        // Example: key 1234567890123456 looks up BIN 123456.
                        if (existeRegistro(conn, "select num_bin from tbl_tok_catbines where num_bin=?", tarjeta.substring(0, 6))) {
                            // Reached only when the BIN matched. A 15-character key with a known
                            // BIN gets Tarjeta no valida; a 16-character one is inserted.
                            if (tarjeta.length() == 16) {
                                // Positional inserts as in the other loads: group, key and
                                // description, with Alta, user, date and time added for the log.
                                ejecutarActualizacion(conn, "insert into tbl_tok_tarjetas values(?,?,?)", grupo, tarjeta, tmp.substring(posicion + 1, tmp.length()));
                                ejecutarActualizacion(conn, "insert into tbl_tok_logtarjetas values(?,?,?,'Alta',?,?,?)", grupo, tarjeta, tmp.substring(posicion + 1, tmp.length()), user, fecha, tiempo);

                            } else {
                                tandem = tandem + "    Tarjeta no valida:" + tarjeta;
                            }


                        } else {
                            // A key whose six-character prefix is not in tbl_tok_catbines is
                            // skipped, and its length is never checked.
                            tandem = tandem + "    Tarjeta con Bin Incorrecto:" + tarjeta;
                        }
                    }
                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
            } catch (Exception ex) {
                // Does not rethrow. The status keeps the notes gathered so far plus the key of the
                // last line read, and the remaining lines are not read.
                System.out.println("Toka:Masivas: Error Carga Masiva Tarjetas:" + ex.toString());
                // tmp and posicion still hold the last line read, so its key before the comma is
                // appended to the status.
                tandem = tandem + " Tarjeta on error:" + tmp.substring(0, posicion);
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {

            // Logged and returned as the exception message, so a failed JNDI lookup or connection,
            // or a line with no comma, does not return 00.
            System.out.println("Toka:Masivas: Error Carga Masiva Todas las Tarjetas:" + ex.toString());
            tandem = ex.getMessage();

        }

        return tandem;

    }

    /**
     * Deletes each listed key from tbl_tok_tarjetas for the group and logs it as Baja, without a
     * server request. executeUpdate's count is not checked, so a key with no matching row is still
     * logged.
     */
    public String EliminaTodosTarjetas(String grupo, String user, String[][] tabla) throws IOException, Exception {

        String tmp = "";
        String tandem = "00";
        String fecha = ObtenerFecha();
        String tiempo = ObtenerHora();

        try {
            InitialContext ctx = new InitialContext();
            DataSource ds = (DataSource) ctx.lookup("jdbc/TOKA");

            Connection conn = ds.getConnection();
            Statement stmt = conn.createStatement();
            try {
                for (int b = 0; tabla[b][0] != null; b++) {
                    // toString on a null column 1 throws NullPointerException; a null column 0
                    // still marks the end of the list.
                    tmp = tabla[b][1].toString();
                    ejecutarActualizacion(conn, "delete from tbl_tok_tarjetas where des_grupo=? and num_tarjeta=?", grupo, tmp);
                    // Column 2 supplies the logged description; user, date and time come from the
                    // call.
                    ejecutarActualizacion(conn, "insert into tbl_tok_logtarjetas  values(?,?,?,'Baja',?,?,?)", grupo, tmp, tabla[b][2], user, fecha, tiempo);


                }

                stmt.close();
                stmt = null;
                conn.close();
                conn = null;
            } catch (Exception ex) {

                System.out.println("Toka:Masivas: Error eliminar Tarjetas:" + ex.getLocalizedMessage());
                stmt.close();
                stmt = null;
                conn.close();
                conn = null;

                // Rethrown after closing and rethrown again by the outer catch, so the caller gets
                // the exception rather than a status.
                throw ex;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (SQLException sqlException) {
                        throw sqlException;
                    }
                }
            }
        } catch (Exception ex) {

            System.out.println("Toka:Masivas: Error eliminar Todas las Tarjetas:" + ex.getLocalizedMessage());
            throw ex;
        }

        // Always 00 when the loop finishes, because this method has no other status.
        return tandem;

    }

    // Ejecuta la sentencia con parametros enlazados; cada valor se pasa como texto igual que en la concatenacion
    private int ejecutarActualizacion(Connection conn, String sql, String... valores) throws SQLException {
        // JDBC placeholders start at 1, hence i + 1, and values must come in the same order as the
        // ? marks in sql.
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < valores.length; i++) {
                // String.valueOf turns a null value into the text null, so a null description is
                // stored as that text rather than as SQL NULL.
                ps.setString(i + 1, String.valueOf(valores[i]));
            }
            // Returns the affected-row count, which no caller in this class uses.
            return ps.executeUpdate();
        } finally {
            // Closing in finally releases the statement even when executeUpdate throws, and the
            // SQLException still reaches the caller.
            ps.close();
        }
    }

    // Indica si la consulta con un parametro devuelve al menos un registro
    private boolean existeRegistro(Connection conn, String sql, String valor) throws SQLException {
        // Any row counts, so only the first row is fetched and no column is read.
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setString(1, String.valueOf(valor));
            ResultSet rs = ps.executeQuery();
            // The ResultSet is not closed on its own; closing its statement in finally closes it
            // too.
            return rs.next();
        } finally {
            ps.close();
        }
    }

    // Codifica el valor para colocarlo dentro de un atributo de la regla XML
    private String escaparAtributoXml(String valor) {
        // & is replaced first; otherwise the & inside the entities added by the later steps would
        // be escaped a second time. Example: a<b&c becomes a&lt;b&amp;c. A null valor throws
        // NullPointerException.
        return valor.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Two-digit year, month and day with no separators, used only for the Date attribute of
     * request templates.
     */
    private String ObtenerFechaXML() {
        Date todayXML = new Date();
        // A fresh formatter per call keeps concurrent calls from sharing SimpleDateFormat state.
        DateFormat formatterXML = new SimpleDateFormat("yyMMdd");
        String fechaXML = formatterXML.format(todayXML);
        return fechaXML;
    }

    /**
     * Six-digit 24-hour time for the Time attribute; 14:05:09 gives 140509.
     */
    private String ObtenerHoraXML() {
        Date todayXML = new Date();
        DateFormat formatterXML2 = new SimpleDateFormat("HHmmss");
        String horaXML = formatterXML2.format(todayXML);
        return horaXML;
    }

    /**
     * Reads config.properties through the class loader on every call and returns the fiid
     * property, or null when that key is absent.
     */
    private String ObtenerFIID() throws Exception {
        Properties properties = new Properties();
        String fiid = "";
        try {
            InputStream inputStream =
                    this.getClass().getClassLoader()
                    .getResourceAsStream("Tandem/config.properties");
            // If the resource is not found, getResourceAsStream returns null and load throws
            // NullPointerException, which is printed and rethrown.
            properties.load(inputStream);
            inputStream.close();
            fiid = properties.getProperty("fiid");

        } catch (Exception ex) {
            System.out.println("Toka:Masivas: ObtenerFIID:" + ex.getLocalizedMessage());
            throw ex;
        }
        return fiid;
    }

    /**
     * Returns the port property as text, rereading the file; callers parse it with
     * Integer.parseInt, which rejects null or non-numeric values.
     */
    private String ObtenerPuerto() throws Exception {
        Properties properties = new Properties();
        String valor = "";
        try {
            InputStream inputStream =
                    this.getClass().getClassLoader()
                    .getResourceAsStream("Tandem/config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("port");

        } catch (Exception ex) {
            System.out.println("Toka:Masivas: ObtenerPuerto:" + ex.getLocalizedMessage());
            throw ex;
        }
        return valor;
    }

    /**
     * Returns the host property; InetAddress.getByName resolves a null host to the loopback
     * address.
     */
    private String ObtenerHost() throws Exception {
        Properties properties = new Properties();
        String valor = "";
        try {
            InputStream inputStream =
                    this.getClass().getClassLoader()
                    .getResourceAsStream("Tandem/config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("host");

        } catch (Exception ex) {
            System.out.println("Toka:Masivas: ObtenerHost:" + ex.getLocalizedMessage());
            throw ex;
        }
        return valor;
    }

    /**
     * Returns the timeout property. The server-backed methods read it twice per run, once for the
     * connect timeout and once for the read timeout, both in milliseconds.
     */
    private String ObtenerTimeOut() throws Exception {
        Properties properties = new Properties();
        String valor = "";
        try {
            InputStream inputStream =
                    this.getClass().getClassLoader()
                    .getResourceAsStream("Tandem/config.properties");
            properties.load(inputStream);
            inputStream.close();
            valor = properties.getProperty("timeout");

        } catch (Exception ex) {
            System.out.println("Toka:Masivas: ObtenerTimeOut:" + ex.getLocalizedMessage());
            throw ex;
        }
        return valor;
    }

    /**
     * Date with a four-digit year and slashes, written to the log tables beside each Alta or Baja
     * row.
     */
    private String ObtenerFecha() {
        Date todayXML = new Date();
        DateFormat formatterFEC = new SimpleDateFormat("yyyy/MM/dd");
        String fecha = formatterFEC.format(todayXML);
        return fecha;
    }

    /**
     * 24-hour time with colons, for example 14:05:09, written to the log tables beside
     * ObtenerFecha's date.
     */
    private String ObtenerHora() {
        Date todayXML = new Date();
        DateFormat formatterTIE = new SimpleDateFormat("HH:mm:ss");
        String tiempo = formatterTIE.format(todayXML);
        return tiempo;
    }
}
