/*
 * Builds request messages as XML text, each a Heading root holding one Message with a fixed
 * header: type Rqst, an Add, Del or Change code, the current date and time, sequence 0001, User
 * and FIID. Group methods add or delete one Item in a group named from fiid, a tag such as _TOCO_
 * or _TOGI_, and the group name. The POS rule builders point their Grp attributes at those same
 * names. The class has no fields: each builder call rereads fiid from config.properties and builds
 * a fresh document, and ObtenerRule cuts the rule elements out of such text.
 */
package Tandem;

import java.io.InputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Reglas
{
    /**
     * Builds an Add request that puts afiliacion as one Item into the group fiid_TOCO_grupo and
     * returns the serialized document. Any failure is logged and rethrown unchanged, so a caller
     * gets either the complete XML string or an exception, never a partial string.
     */
    public String GeneraReglaGrupoAfiliacion(String grupo,String afiliacion, String user) throws Exception
    {
        // The empty initial value is never returned: the try block either returns the serialized
        // XML or the catch rethrows.
        String xmlString2 = "";

        try
        {

            // fiid is read once per call, before any DOM work, so a missing resource aborts the
            // method before anything is built. The same value feeds both the FIID element and the
            // group name. If the properties file lacks the key, fiid is null, and the
            // concatenation below then yields a name starting with "null_".
            String fiid = ObtenerFIID();

            // A new factory and builder on every call means no DOM objects are shared between
            // calls, so each returned string comes from its own document.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            // Heading is created first but attached to the document only at the end, after Message
            // is complete. A Document takes a single root element, so it is appended exactly once.
            Element heading = doc.createElement("Heading");

            // These five Message attributes are the header written by every builder in this class.
            // Only Proc_cde differs between methods, and here it is Add.
            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Add");
            // Date and Time come from two separate helper calls, each reading the clock, as
            // six-digit yyMMdd and HHmmss strings.
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            // User always carries Id 1; only Term varies, and it takes the caller's user string as
            // given.
            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            // The add methods write fiid exactly as read, while the delete methods upper-case it.
            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            // App Val PGRP is the same constant in every group add and delete method; only the
            // PGrp tag and the Item value change between them.
            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            // The group name is fiid + "_TOCO_" + grupo; for example, fiid "ab" and grupo "7" give
            // "ab_TOCO_7". The POS builders write this same string as the Grp of a Retl_ID element
            // when com2 is "7".
            Element pgrp = doc.createElement("PGrp");
            pgrp.setAttribute("Val",fiid + "_TOCO_" +  grupo);
            message.appendChild(pgrp);

            // One call adds exactly one Item, so adding several members takes one message per
            // member.
            Element item = doc.createElement("Item");
            item.setAttribute("Val",afiliacion);
            message.appendChild(item);

            // The children were appended as User, FIID, App, PGrp, Item, and the serialized text
            // keeps that order.
            heading.appendChild(message);

            doc.appendChild(heading);

            // An identity Transformer with default output properties copies the whole tree into a
            // StringWriter, and its contents are the returned text. Because no indent property is
            // set, elements are written one after another, which is the layout the end-marker
            // search in ObtenerRule expects.
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();

            return xmlString2;
        }
        catch (Exception e)
        {
            // The message goes to standard output, and then the same exception object is rethrown,
            // so callers see the original type, such as a parser configuration error, a
            // transformer error, or whatever ObtenerFIID threw.
            System.out.println("Vela:Reglas:Error GeneraReglaGrupoAfiliacion:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Delete counterpart of GeneraReglaGrupoAfiliacion. It builds the same message shape with
     * Proc_cde Del to remove afiliacion from fiid_TOCO_grupo.
     */
    public String GeneraReglaEliminarAfiliacion(String grupo,String afiliacion, String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Del selects removal; the rest of the header matches the add method, so the two
            // messages differ in Proc_cde and the case of the FIID value.
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            // Only this element is upper-cased; the PGrp name below keeps fiid as read. With fiid
            // "ab", FIID becomes "AB" but the group stays "ab_TOCO_grupo". A null fiid makes
            // toUpperCase throw NullPointerException, which the catch logs and rethrows.
            childElement3.setAttribute("Val",fiid.toUpperCase());
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // This name is built from the same pieces as in GeneraReglaGrupoAfiliacion. Changing
            // the tag or separator in only one of them would make the add and delete messages name
            // different groups.
            pgrp.setAttribute("Val",fiid + "_TOCO_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",afiliacion);
            message.appendChild(item);

            // The assembly order and the single root append match the add method, so the two
            // documents share their structure.
            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();

            return xmlString2;
        }
        catch (Exception e)
        {
            // On failure the log names this method and rethrows the original exception.
            System.out.println("Vela:Reglas:Error GeneraReglaEliminarAfiliacion:" + e.getLocalizedMessage());
            throw e;
        }

    }

    /**
     * Add request for the _TOGI_ family. It puts giro as one Item into fiid_TOGI_grupo, the group
     * the POS builders reference through gir2.
     */
    public String GeneraReglaGrupoGiro(String grupo, String giro, String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Add, as in every Grupo method; the Eliminar methods write Del instead.
            message.setAttribute("Proc_cde","Add");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // For example, grupo "R1" gives fiid + "_TOGI_R1". This is exactly the Grp value the
            // POS builders place on a Sic element when gir2 is "R1".
            pgrp.setAttribute("Val",fiid + "_TOGI_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            // The Item value is giro as passed; nothing here checks its format or length.
            item.setAttribute("Val",giro);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            System.out.println("Vela:Reglas:Error GeneraReglaGrupoGiro:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Delete counterpart for the _TOGI_ groups; it removes giro from fiid_TOGI_grupo.
     */
    public String GeneraReglaEliminarGiro(String grupo, String giro, String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            // The FIID is upper-cased here, while the group name at the PGrp element keeps the
            // original case of fiid.
            childElement3.setAttribute("Val",fiid.toUpperCase());
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // The group name matches the one built in GeneraReglaGrupoGiro, so the add and delete
            // messages address the same group.
            pgrp.setAttribute("Val",fiid + "_TOGI_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",giro);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            System.out.println("Vela:Reglas:Error GeneraReglaEliminarGiro:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Add request for the _TOFI_ family. valor becomes the Item of fiid_TOFI_grupo, the group that
     * the POS builders reference through fii2 on a FIID_ISS element.
     */
    public String GeneraReglaGrupoFiid(String grupo, String valor, String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Add");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // For example, grupo "G2" gives fiid + "_TOFI_G2", the same string written as the
            // FIID_ISS Grp when fii2 is "G2".
            pgrp.setAttribute("Val",fiid + "_TOFI_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            // valor goes in unchanged; this method and its delete twin do not check it.
            item.setAttribute("Val",valor);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            // The exception is logged and then rethrown as is.
            System.out.println("VELA:Reglas:Error GeneraReglaGrupoGiro:" + e.getLocalizedMessage());
            throw e;
        }

    }

    /**
     * Delete counterpart for the _TOFI_ groups; it removes valor from fiid_TOFI_grupo.
     */
    public String GeneraReglaEliminarFiid(String grupo, String valor, String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            // The upper-cased FIID and the as-read fiid in PGrp follow the same pattern as the
            // other delete methods.
            childElement3.setAttribute("Val",fiid.toUpperCase());
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // This name must stay built the same way as in GeneraReglaGrupoFiid for the pair to
            // address one group.
            pgrp.setAttribute("Val",fiid + "_TOFI_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",valor);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            System.out.println("VELA:Reglas:Error GeneraReglaEliminarFiid:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Add request for the _TOMO_ family, putting valor into fiid_TOMO_grupo. The POS builders
     * reference such a group on an Entry_mde element only when mod is longer than one character.
     */
    public String GeneraReglaGrupoModo(String grupo, String valor, String user) throws Exception
    {
        String xmlString2 = "";
        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Add");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // For example, grupo "CH" gives fiid + "_TOMO_CH", the Grp that an Entry_mde element
            // gets when mod is "CH".
            pgrp.setAttribute("Val",fiid + "_TOMO_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",valor);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            // The error is logged under this method's name and rethrown.
            System.out.println("VELA:Reglas:Error GeneraReglaGrupoModo:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Delete counterpart for the _TOMO_ groups; it removes valor from fiid_TOMO_grupo.
     */
    public String GeneraReglaEliminarModo(String grupo, String valor, String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            // The FIID is upper-cased for the delete message only.
            childElement3.setAttribute("Val",fiid.toUpperCase());
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // This is the same group string as the add method builds, so both address one group.
            pgrp.setAttribute("Val",fiid + "_TOMO_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",valor);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            System.out.println("VELA:Reglas:Error GeneraReglaEliminarModo:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Add request for the _TOAC_ family, putting valor into fiid_TOAC_grupo. The POS builders
     * reference this group on an Acq_TKN element, again only when acc has more than one character.
     */
    public String GeneraReglaGrupoAcceso(String grupo, String valor, String user) throws Exception
    {
        String xmlString2 = "";
        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Add");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // For example, grupo "K9" gives fiid + "_TOAC_K9", which matches the Acq_TKN Grp for
            // acc "K9".
            pgrp.setAttribute("Val",fiid + "_TOAC_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",valor);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            // The error is logged and then rethrown unchanged.
            System.out.println("VELA:Reglas:Error GeneraReglaGrupoAcceso:" + e.getLocalizedMessage());
            throw e;
        }

    }

    /**
     * Delete counterpart for the _TOAC_ groups; it removes valor from fiid_TOAC_grupo.
     */
    public String GeneraReglaEliminarAcceso(String grupo, String valor, String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            // The FIID is upper-cased while the group name below is not.
            childElement3.setAttribute("Val",fiid.toUpperCase());
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // The group name is built as in GeneraReglaGrupoAcceso.
            pgrp.setAttribute("Val",fiid + "_TOAC_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",valor);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            System.out.println("VELA:Reglas:Error GeneraReglaEliminarAcceso:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Add request for the _TOCA_ family, putting valor into fiid_TOCA_grupo. The POS builders
     * reference this group on a CRD_TYP element whenever tipo is non-empty.
     */
    public String GeneraReglaGrupoTarjetas(String grupo, String valor, String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Add");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // For example, grupo "V" gives fiid + "_TOCA_V". Unlike the _TOMO_ and _TOAC_
            // references, the POS builders reference a one-character name like this one, because
            // tipo is only tested for being non-empty.
            pgrp.setAttribute("Val",fiid + "_TOCA_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",valor);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            // The error is logged and then rethrown.
            System.out.println("VELA:Reglas:Error GeneraReglaGrupoTarjetas:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Delete counterpart for the _TOCA_ groups; it removes valor from fiid_TOCA_grupo.
     */
    public String GeneraReglaEliminarTarjetas(String grupo, String valor, String user) throws Exception
    {
        String xmlString2 = "";
        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            // The FIID is upper-cased; the PGrp name keeps fiid in its original case.
            childElement3.setAttribute("Val",fiid.toUpperCase());
            message.appendChild(childElement3);

            Element app = doc.createElement("App");
            app.setAttribute("Val","PGRP");
            message.appendChild(app);

            Element pgrp = doc.createElement("PGrp");
            // This is the same group string as GeneraReglaGrupoTarjetas builds.
            pgrp.setAttribute("Val",fiid + "_TOCA_" +  grupo);
            message.appendChild(pgrp);

            Element item = doc.createElement("Item");
            item.setAttribute("Val",valor);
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

            return xmlString2;
        }
        catch (Exception e)
        {
            System.out.println("VELA:Reglas:Error GeneraReglaEliminarTarjetas:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Builds a Change request for the prefix prefijo with Profile TOP0. Rule 0001 gathers one
     * query element per non-empty filter parameter, and rule 0002 is added only when both horai
     * and horaf are non-empty. An empty string leaves its filter out. Every String parameter must
     * be non-null, since each is tested with length(), and a null raises NullPointerException,
     * which is logged and rethrown.
     */
    public  String GeneraReglaPOSPrefijo(String prefijo, String montoMin, String montoMax, String montoD, String montoS,
            String montoQ, String montoM, String transD, String transS, String transQ,  String transM,
            String gir, String com, String fii, String gir2, String com2, String fii2,
            String mod, String acc, String tipo, String tipotrans,
            String dias, String comercio, String horai, String horaf, String user) throws Exception
    {
        // The empty value is returned only through the normal path after it has been overwritten;
        // failures rethrow instead.
        String xmlString2 = "";
        // modquery starts at 0 and becomes 1 once any Amt or Cnt element is added. Afterwards, the
        // value-based Retl_ID, Sic and Ecom elements carry Q="+" only when it is 1, while the
        // group-based elements always carry it.
        int modquery;
        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Change is used for the prefix rule, unlike the Add used by GeneraReglaPOSTarjetas.
            message.setAttribute("Proc_cde","Change");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            // The prefix Val is prefijo exactly as passed; Lgth is the constant 16 on every Prefix
            // and Card element in this class.
            Element prefix = doc.createElement("Prefix");
            prefix.setAttribute("Val",prefijo);
            prefix.setAttribute("Lgth","16");
            message.appendChild(prefix);

            Element profile = doc.createElement("Profile");
            // The Profile is filled with rules first and only then attached to the message, so it
            // comes after Prefix in the output.
            profile.setAttribute("Val","TOP0");

            // Query 1 regla 1
            Element ruleD = doc.createElement("Rule");
            // Rule 0001 holds nothing but its Query; rule 0002 and the ATM rules also carry a
            // Resp_cde.
            ruleD.setAttribute("Val", "0001");

            Element queryD = doc.createElement("Query");
            modquery =0;
            // The amount is extended as text, not computed: montoMax "150" becomes Val "15000".
            // Input containing other characters passes through as well, so "150.5" gives
            // "150.500". The montoMax element uses Q Gt, while the montoMin element below uses Q
            // Lt.
            if (montoMax.length() != 0)
            {
                Element montm = doc.createElement("Amt");
                montm.setAttribute("Q","Gt");
                montm.setAttribute("Val",  montoMax + "00");
                queryD.appendChild(montm);
                modquery=1;
            }
            // montoMin follows the same text rule: "20" becomes "2000", under Q Lt.
            if (montoMin.length() != 0)
            {
                Element montm = doc.createElement("Amt");
                montm.setAttribute("Q","Lt");
                montm.setAttribute("Val",  montoMin + "00");
                queryD.appendChild(montm);
                modquery=1;
            }
            // The four period amounts use IDs 0001 to 0004 with Period D, W, BW and M. The Cnt
            // elements below reuse the same ID for the same period, so a day amount and a day
            // count both carry ID 0001.
            if (montoD.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoD + "00");
                montd.setAttribute("ID","0001");
                montd.setAttribute("Period","D");
                queryD.appendChild(montd);
                modquery=1;
            }
            // For example, montoS "900" gives Amt Val "90000", Q Gt, ID 0002, Period W.
            if (montoS.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoS + "00");
                montd.setAttribute("ID","0002");
                montd.setAttribute("Period","W");
                queryD.appendChild(montd);
                modquery=1;
            }
            // montoQ gives the ID 0003 element with Period BW.
            if (montoQ.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoQ + "00");
                montd.setAttribute("ID","0003");
                montd.setAttribute("Period","BW");
                queryD.appendChild(montd);
                modquery=1;
            }
            // montoM gives the ID 0004 element with Period M; this is the last Amt check, so
            // amounts always precede counts in the Query.
            if (montoM.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoM + "00");
                montd.setAttribute("ID","0004");
                montd.setAttribute("Period","M");
                queryD.appendChild(montd);
                modquery=1;
            }
            // rule 1 transactions
            if (transD.length() >= 1)
            {
                // Counts are written without the "00" suffix: transD "3" gives Cnt Val 3, Q Gt, ID
                // 0001, Period D. The test length() >= 1 is the same as non-empty.
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transD);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0001");
                cnt.setAttribute("Period","D");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transS.length() >= 1)
            {
                // transS gives the weekly count with ID 0002.
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transS);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0002");
                cnt.setAttribute("Period","W");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transQ.length() >= 1)
            {
                // transQ gives the count with Period BW and ID 0003.
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transQ);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0003");
                cnt.setAttribute("Period","BW");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transM.length() >= 1)
            {
                // transM gives the monthly count, ID 0004. After this point modquery no longer
                // changes, so every later Q decision sees its final value.
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transM);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0004");
                cnt.setAttribute("Period","M");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (com.length() != 0)
            {
                // With only com set, Retl_ID has no Q. With com and, say, montoD set, it gets
                // Q="+" because modquery is 1 by now.
                Element retl = doc.createElement("Retl_ID");
                if (modquery == 1)
                {
                    retl.setAttribute("Q","+");
                }
                retl.setAttribute("Val",com);
                queryD.appendChild(retl);
            }
            if (com2.length() != 0)
            {
                // The group-based Retl_ID always carries Q="+", whatever modquery is, and comes
                // after the value-based one in the output.
                Element retl2 = doc.createElement("Retl_ID");
                retl2.setAttribute("Q","+");
                retl2.setAttribute("Grp",fiid + "_TOCO_" + com2);
                queryD.appendChild(retl2);
            }
            if (gir2.length() != 0)
            {
                // For Sic the order is reversed: the group form from gir2 is written before the
                // value form from gir.
                Element sic = doc.createElement("Sic");
                sic.setAttribute("Q","+");
                sic.setAttribute("Grp",fiid + "_TOGI_" + gir2);
                queryD.appendChild(sic);
            }

            if (gir.length() != 0)
            {
                // The value-based Sic follows the same modquery rule as Retl_ID: Q="+" only when
                // an amount or count filter is present.
                Element sic = doc.createElement("Sic");
                if (modquery == 1)
                {
                    sic.setAttribute("Q","+");
                }
                sic.setAttribute("Val",gir);
                queryD.appendChild(sic);
            }
            if (fii2.length() != 0)
            {
                // The group-based FIID_ISS always has Q="+" and precedes the value-based one.
                Element element2 = doc.createElement("FIID_ISS");
                element2.setAttribute("Q", "+");
                element2.setAttribute("Grp", fiid + "_TOFI_" + fii2);
                queryD.appendChild(element2);
            }
            if (fii.length() != 0)
            {

                // The value-based FIID_ISS never gets a Q attribute, regardless of modquery.
                Element element2 = doc.createElement("FIID_ISS");
                element2.setAttribute("Val", fii);
                queryD.appendChild(element2);
            }
            // The test is length() > 1, so a one-character mod is dropped: "A" adds nothing, while
            // "AB" adds Entry_mde Grp fiid_TOMO_AB with Q="+".
            if  (mod.length() >  1 )
            {
                Element mde = doc.createElement("Entry_mde");
                mde.setAttribute("Grp",fiid + "_TOMO_" + mod);
                mde.setAttribute("Q","+");
                queryD.appendChild(mde);
            }
            if  (acc.length() >  1 )
            {
                // acc uses the same greater-than-one test: "Z" is skipped and "Z1" gives Acq_TKN
                // Grp fiid_TOAC_Z1.
                Element mda = doc.createElement("Acq_TKN");
                mda.setAttribute("Grp",fiid + "_TOAC_" +  acc);
                mda.setAttribute("Q","+");
                queryD.appendChild(mda);
            }
            // tipo de tarjeta
            if  (tipo.length() != 0 )
            {
                // Any non-empty tipo, even one character, yields CRD_TYP with Grp fiid_TOCA_tipo
                // and Q="+".
                Element element = doc.createElement("CRD_TYP");
                element.setAttribute("Q", "+");
                element.setAttribute("Grp", fiid + "_TOCA_" + tipo);
                queryD.appendChild(element);
            }
            // tipo de transacción
            if  (tipotrans.length() != 0 )
            {
                // The tag is the lower-case "tc", and it always carries Q="+"; tipotrans is
                // written unchanged.
                Element tc = doc.createElement("tc");
                tc.setAttribute("Val",tipotrans);
                tc.setAttribute("Q","+");
                queryD.appendChild(tc);
            }
            // Dias de la semana
            if  (dias.length() >= 2 )
            {
                // The first character of dias is dropped: "x135" gives Days Val "135". A
                // one-character string adds nothing, and Days never gets a Q attribute.
                Element days = doc.createElement("Days");
                days.setAttribute("Val",dias.substring(1));
                queryD.appendChild(days);

            }

            // comercio is scanned for the characters 5, 6 and 7 anywhere in it, and each one found
            // adds one Ecom. For example, "75" gives Ecom 5 then Ecom 7, "15" gives Ecom 5, and
            // any other characters are ignored. At most one element is added per digit, and always
            // in the order 5, 6, 7.
            if  (comercio.length() != 0) {
                if (comercio.indexOf("5") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "5");
                    if (modquery==1) {ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };
                if (comercio.indexOf("6") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "6");
                    if (modquery==1) {ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };
                if (comercio.indexOf("7") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "7");
                    if (modquery==1) { ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };

            }

            // The Query is attached even when no filter matched, in which case rule 0001 holds an
            // empty Query element.
            ruleD.appendChild(queryD);
            profile.appendChild(ruleD);

            //validacion horario
            if    (( horai.length() != 0 ) && (horaf.length() != 0 ) )
            {
                // The colons are removed before parsing: "08:30" becomes "0830" and parses to 830.
                // The unparsed strings, with their leading zero, are what go into the TIME Val
                // attributes. Non-digit input such as "8h30" makes parseInt throw
                // NumberFormatException, which aborts the whole message.
                horai = horai.replace(":","");
                horaf = horaf.replace(":","");
                int ini = Integer.parseInt(horai);
                int fin = Integer.parseInt(horaf);

                // Rule 0002 is appended after rule 0001, so the rule order in the Profile is
                // fixed.
                Element rule2 = doc.createElement("Rule");
                rule2.setAttribute("Val", "0002");

                // Resp_cde is written before the Query, so rule 0002's children are Resp_cde, then
                // Query.
                Element resp2 = doc.createElement("Resp_cde");
                resp2.setAttribute("POS", "087");
                rule2.appendChild(resp2);

                Element query2 = doc.createElement("Query");
                // Q="@" requires both TIME conditions. A window past midnight, such as 22:00 to
                // 06:00, leaves it out, so that either condition is enough.
                if (ini > fin){
                    // For example, horai "22:00" and horaf "06:00" give 2200 > 600, so this branch
                    // writes TIME LT "0600" then TIME GT "2200" with no Q on the Query.
                    Element horauno = doc.createElement("TIME");
                    horauno.setAttribute("Val", horaf);
                    horauno.setAttribute("Q", "LT");
                    query2.appendChild(horauno);

                    Element horados = doc.createElement("TIME");
                    horados.setAttribute("Val", horai);
                    horados.setAttribute("Q", "GT");
                    query2.appendChild(horados);
                }else{
                    // For example, "08:30" to "18:00" gives 830 <= 1800, so the Query gets Q="@"
                    // with TIME LT "1800" and GT "0830". Equal start and end times also land here.
                    // Both branches write the same two TIME children in the same order and differ
                    // only in Q.
                    query2.setAttribute("Q", "@");
                    Element horauno = doc.createElement("TIME");
                    horauno.setAttribute("Val", horaf);
                    horauno.setAttribute("Q", "LT");
                    query2.appendChild(horauno);

                    Element horados = doc.createElement("TIME");
                    horados.setAttribute("Val", horai);
                    horados.setAttribute("Q", "GT");
                    query2.appendChild(horados);
                }
                rule2.appendChild(query2);
                profile.appendChild(rule2);
            }
            // The Profile is attached last, so the Message children read User, FIID, Prefix,
            // Profile.
            message.appendChild(profile);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
            // The full XML is printed to standard output on every successful call, before it is
            // returned.
            System.out.println("Vela:Regla GeneraReglaPOSPrefijo:" + xmlString2);
            return xmlString2;
        }
        catch (Exception e)
        {
            // getMessage is logged here rather than getLocalizedMessage, and the exception is then
            // rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglaPOSPrefijo:" + e.getMessage());

            throw e;
        }
    }

    /**
     * Same filter logic as GeneraReglaPOSPrefijo, but as an Add request whose Card element has the
     * constant Val TARXXX. Its catch rethrows without logging. All String parameters must be
     * non-null for the length() tests.
     */
    public  String GeneraReglaPOSTarjetas(String grupo, String montoMin, String montoMax, String montoD, String montoS,
            String montoQ, String montoM, String transD, String transS, String transQ,  String transM,
            String gir, String com, String fii, String gir2, String com2, String fii2,
            String mod, String acc, String tipo, String tipotrans,
            String dias, String comercio, String horai, String horaf, String user) throws Exception
    {
        String xmlString2 = "";
        int modquery;

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Add, where the prefix and single-card versions use Change.
            message.setAttribute("Proc_cde","Add");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            // The Card Val is the literal TARXXX, not any parameter, with Lgth 16 as elsewhere.
            card.setAttribute("Val","TARXXX");
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            // The profile name TOP0 is shared with the prefix builder and
            // GeneraReglasVaciasPOSTarjeta.
            profile.setAttribute("Val","TOP0");

            // Query 1 regla 1
            Element ruleD = doc.createElement("Rule");
            ruleD.setAttribute("Val", "0001");

            Element queryD = doc.createElement("Query");
            // The flag is reset to 0 before the filter checks. Every later Q decision in rule 0001
            // depends on the amount and count branches below.
            modquery =0;
            if (montoMax.length() != 0)
            {
                Element montm = doc.createElement("Amt");
                montm.setAttribute("Q","Gt");
                // For example, montoMax "75" becomes Val "7500", under Q Gt.
                montm.setAttribute("Val",  montoMax + "00");
                queryD.appendChild(montm);
                modquery=1;
            }
            if (montoMin.length() != 0)
            {
                Element montm = doc.createElement("Amt");
                montm.setAttribute("Q","Lt");
                // montoMin gets "00" appended as text and Q Lt, matching the prefix builder.
                montm.setAttribute("Val",  montoMin + "00");
                queryD.appendChild(montm);
                modquery=1;
            }
            if (montoD.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                // The period amount elements use the same IDs and Period codes as in the prefix
                // builder: 0001 with D, 0002 with W, 0003 with BW, 0004 with M.
                montd.setAttribute("Val",  montoD + "00");
                montd.setAttribute("ID","0001");
                montd.setAttribute("Period","D");
                queryD.appendChild(montd);
                modquery=1;
            }
            if (montoS.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoS + "00");
                montd.setAttribute("ID","0002");
                montd.setAttribute("Period","W");
                queryD.appendChild(montd);
                modquery=1;
            }
            if (montoQ.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoQ + "00");
                montd.setAttribute("ID","0003");
                montd.setAttribute("Period","BW");
                queryD.appendChild(montd);
                modquery=1;
            }
            if (montoM.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoM + "00");
                montd.setAttribute("ID","0004");
                montd.setAttribute("Period","M");
                queryD.appendChild(montd);
                modquery=1;
            }
            // rule 1 transactions
            if (transD.length() >= 1)
            {
                Element cnt = doc.createElement("Cnt");
                // The count values are passed through unchanged; transD "10" gives Cnt Val 10 with
                // ID 0001.
                cnt.setAttribute("Val",transD);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0001");
                cnt.setAttribute("Period","D");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transS.length() >= 1)
            {
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transS);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0002");
                cnt.setAttribute("Period","W");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transQ.length() >= 1)
            {
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transQ);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0003");
                cnt.setAttribute("Period","BW");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transM.length() >= 1)
            {
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transM);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0004");
                cnt.setAttribute("Period","M");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (com.length() != 0)
            {
                // Q="+" appears here only if some Amt or Cnt came before it, because modquery is
                // the only thing that decides it.
                Element retl = doc.createElement("Retl_ID");
                if (modquery == 1)
                {
                    retl.setAttribute("Q","+");
                }
                retl.setAttribute("Val",com);
                queryD.appendChild(retl);
            }
            if (com2.length() != 0)
            {
                Element retl2 = doc.createElement("Retl_ID");
                retl2.setAttribute("Q","+");
                // The Grp form of Retl_ID always has Q="+" and is built from com2 with the _TOCO_
                // tag.
                retl2.setAttribute("Grp",fiid + "_TOCO_" + com2);
                queryD.appendChild(retl2);
            }
            if (gir2.length() != 0)
            {
                Element sic = doc.createElement("Sic");
                sic.setAttribute("Q","+");
                // gir2 is built with the _TOGI_ tag; gir2 "R1" gives fiid_TOGI_R1.
                sic.setAttribute("Grp",fiid + "_TOGI_" + gir2);
                queryD.appendChild(sic);
            }
            if (gir.length() != 0)
            {
                Element sic = doc.createElement("Sic");
                if (modquery == 1)
                {
                    sic.setAttribute("Q","+");
                }
                sic.setAttribute("Val",gir);
                queryD.appendChild(sic);
            }
            if (fii2.length() != 0)
            {
                Element element2 = doc.createElement("FIID_ISS");
                element2.setAttribute("Q", "+");
                element2.setAttribute("Grp", fiid + "_TOFI_" + fii2);
                queryD.appendChild(element2);
            }
            if (fii.length() != 0)
            {

                Element element2 = doc.createElement("FIID_ISS");
                // The FIID_ISS element is written without Q even when other filters set modquery.
                element2.setAttribute("Val", fii);
                queryD.appendChild(element2);
            }
            // Only a mod longer than one character adds Entry_mde.
            if  (mod.length() >  1 )
            {
                Element mde = doc.createElement("Entry_mde");
                mde.setAttribute("Grp",fiid + "_TOMO_" + mod);
                mde.setAttribute("Q","+");
                queryD.appendChild(mde);
            }
            // Only an acc longer than one character adds Acq_TKN.
            if  (acc.length() >  1 )
            {
                Element mda = doc.createElement("Acq_TKN");
                mda.setAttribute("Grp",fiid + "_TOAC_" +  acc);
                mda.setAttribute("Q","+");
                queryD.appendChild(mda);
            }
            // tipo de tarjeta
            if  (tipo.length() != 0 )
            {
                Element element = doc.createElement("CRD_TYP");
                element.setAttribute("Q", "+");
                element.setAttribute("Grp", fiid + "_TOCA_" + tipo);
                queryD.appendChild(element);
            }
            // tipo de transacción
            if  (tipotrans.length() != 0 )
            {
                Element tc = doc.createElement("tc");
                tc.setAttribute("Val",tipotrans);
                tc.setAttribute("Q","+");
                queryD.appendChild(tc);
            }
            // Dias de la semana
            if  (dias.length() >= 2 )
            {
                Element days = doc.createElement("Days");
                // substring(1) drops the leading character; "d246" becomes "246".
                days.setAttribute("Val",dias.substring(1));
                queryD.appendChild(days);

            }
            // comercio electronico
            if  (comercio.length() != 0) {
                if (comercio.indexOf("5") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "5");
                    if (modquery==1) {ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };
                if (comercio.indexOf("6") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "6");
                    if (modquery==1) {ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };
                if (comercio.indexOf("7") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "7");
                    if (modquery==1) { ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };

            }
            ruleD.appendChild(queryD);
            profile.appendChild(ruleD);

            //validacion horario
            if    (( horai.length() != 0 ) && (horaf.length() != 0 ) )
            {
                horai = horai.replace(":","");
                horaf = horaf.replace(":","");
                // parseInt runs on the colon-free text; "23:15" becomes 2315, and a blank-padded
                // value such as " 9:00" throws NumberFormatException.
                int ini = Integer.parseInt(horai);
                int fin = Integer.parseInt(horaf);

                Element rule2 = doc.createElement("Rule");
                rule2.setAttribute("Val", "0002");

                Element resp2 = doc.createElement("Resp_cde");
                resp2.setAttribute("POS", "087");
                rule2.appendChild(resp2);

                Element query2 = doc.createElement("Query");
                // Q="@" requires both TIME conditions. A window past midnight, such as 22:00 to
                // 06:00, leaves it out, so that either condition is enough.
                if (ini > fin){
                    // This is the past-midnight branch, with the same TIME children as the daytime
                    // branch and no Q attribute.
                    Element horauno = doc.createElement("TIME");
                    horauno.setAttribute("Val", horaf);
                    horauno.setAttribute("Q", "LT");
                    query2.appendChild(horauno);

                    Element horados = doc.createElement("TIME");
                    horados.setAttribute("Val", horai);
                    horados.setAttribute("Q", "GT");
                    query2.appendChild(horados);
                }else{
                    // The daytime branch, reached when start <= end, sets Q="@".
                    query2.setAttribute("Q", "@");
                    Element horauno = doc.createElement("TIME");
                    horauno.setAttribute("Val", horaf);
                    horauno.setAttribute("Q", "LT");
                    query2.appendChild(horauno);

                    Element horados = doc.createElement("TIME");
                    horados.setAttribute("Val", horai);
                    horados.setAttribute("Q", "GT");
                    query2.appendChild(horados);
                }
                rule2.appendChild(query2);
                profile.appendChild(rule2);
            }
            // Profile goes in last, so the message order is User, FIID, Card, Profile.
            message.appendChild(profile);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
            // The XML is printed on every successful call.
            System.out.println("Vela:Regla GeneraReglaPOSTarjetas:" + xmlString2);
            return xmlString2;
        }
        catch (Exception e)
        {

            // The exception is rethrown without being logged, unlike the prefix builder.
            throw e;
        }
    }

    /**
     * Change request for one card, tarjeta, with the same TOP0 filter rules as the other two POS
     * builders. Here Card Val is the caller's card value with Lgth 16. Failures are rethrown
     * without logging.
     */
    public   String GeneraReglaPOSTarjeta(String tarjeta, String montoMin, String montoMax, String montoD, String montoS,
            String montoQ, String montoM, String transD, String transS, String transQ,  String transM,
            String gir, String com, String fii, String gir2, String com2, String fii2,
            String mod, String acc, String tipo, String tipotrans,
            String dias, String comercio, String horai, String horaf, String user) throws Exception
    {
        String xmlString2 = "";
        int modquery;

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Change, matching GeneraReglaPOSPrefijo; GeneraReglaPOSTarjetas uses Add.
            message.setAttribute("Proc_cde","Change");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            // tarjeta is written unchanged; Lgth stays 16 whatever its actual length.
            card.setAttribute("Val",tarjeta);
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            profile.setAttribute("Val","TOP0");

            // Query 1 regla 1
            Element ruleD = doc.createElement("Rule");
            ruleD.setAttribute("Val", "0001");

            Element queryD = doc.createElement("Query");
            // modquery starts at 0 on every call, since it is a local variable; nothing carries
            // over between messages.
            modquery =0;
            if (montoMax.length() != 0)
            {
                Element montm = doc.createElement("Amt");
                montm.setAttribute("Q","Gt");
                // For example, montoMax "5" gives Val "500".
                montm.setAttribute("Val",  montoMax + "00");
                queryD.appendChild(montm);
                modquery=1;
            }
            if (montoMin.length() != 0)
            {
                Element montm = doc.createElement("Amt");
                montm.setAttribute("Q","Lt");
                montm.setAttribute("Val",  montoMin + "00");
                queryD.appendChild(montm);
                modquery=1;
            }
            if (montoD.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoD + "00");
                montd.setAttribute("ID","0001");
                montd.setAttribute("Period","D");
                queryD.appendChild(montd);
                modquery=1;
            }
            if (montoS.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoS + "00");
                montd.setAttribute("ID","0002");
                montd.setAttribute("Period","W");
                queryD.appendChild(montd);
                modquery=1;
            }
            if (montoQ.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoQ + "00");
                montd.setAttribute("ID","0003");
                montd.setAttribute("Period","BW");
                queryD.appendChild(montd);
                modquery=1;
            }
            if (montoM.length() != 0)
            {
                Element montd = doc.createElement("Amt");
                montd.setAttribute("Q","Gt");
                montd.setAttribute("Val",  montoM + "00");
                montd.setAttribute("ID","0004");
                montd.setAttribute("Period","M");
                queryD.appendChild(montd);
                modquery=1;
            }
            // rule 1 transactions
            if (transD.length() >= 1)
            {
                Element cnt = doc.createElement("Cnt");
                // transD is copied as is; an empty string skips the element.
                cnt.setAttribute("Val",transD);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0001");
                cnt.setAttribute("Period","D");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transS.length() >= 1)
            {
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transS);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0002");
                cnt.setAttribute("Period","W");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transQ.length() >= 1)
            {
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transQ);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0003");
                cnt.setAttribute("Period","BW");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (transM.length() >= 1)
            {
                Element cnt = doc.createElement("Cnt");
                cnt.setAttribute("Val",transM);
                cnt.setAttribute("Q","Gt");
                cnt.setAttribute("ID","0004");
                cnt.setAttribute("Period","M");
                queryD.appendChild(cnt);
                modquery=1;
            }
            if (com.length() != 0)
            {
                Element retl = doc.createElement("Retl_ID");
                // The Q rule is the same as in the other builders: Q="+" only after an amount or
                // count filter.
                if (modquery == 1)
                {
                    retl.setAttribute("Q","+");
                }
                retl.setAttribute("Val",com);
                queryD.appendChild(retl);
            }
            if (com2.length() != 0)
            {
                Element retl2 = doc.createElement("Retl_ID");
                retl2.setAttribute("Q","+");
                // com2 "C3" gives Grp fiid_TOCO_C3.
                retl2.setAttribute("Grp",fiid + "_TOCO_" + com2);
                queryD.appendChild(retl2);
            }
            if (gir2.length() != 0)
            {
                Element sic = doc.createElement("Sic");
                sic.setAttribute("Q","+");
                sic.setAttribute("Grp",fiid + "_TOGI_" + gir2);
                queryD.appendChild(sic);
            }
            if (gir.length() != 0)
            {
                Element sic = doc.createElement("Sic");
                if (modquery == 1)
                {
                    sic.setAttribute("Q","+");
                }
                sic.setAttribute("Val",gir);
                queryD.appendChild(sic);
            }
            if (fii2.length() != 0)
            {
                Element element2 = doc.createElement("FIID_ISS");
                element2.setAttribute("Q", "+");
                element2.setAttribute("Grp", fiid + "_TOFI_" + fii2);
                queryD.appendChild(element2);
            }
            if (fii.length() != 0)
            {

                Element element2 = doc.createElement("FIID_ISS");
                // The value-based FIID_ISS element has no Q.
                element2.setAttribute("Val", fii);
                queryD.appendChild(element2);
            }
            if  (mod.length() >  1 )
            {
                Element mde = doc.createElement("Entry_mde");
                // The Grp is fiid_TOMO_mod, reached only when mod has at least two characters.
                mde.setAttribute("Grp",fiid + "_TOMO_" + mod);
                mde.setAttribute("Q","+");
                queryD.appendChild(mde);
            }
            if  (acc.length() >  1 )
            {
                Element mda = doc.createElement("Acq_TKN");
                mda.setAttribute("Grp",fiid + "_TOAC_" +  acc);
                mda.setAttribute("Q","+");
                queryD.appendChild(mda);
            }
            // tipo de tarjeta
            if  (tipo.length() != 0 )
            {
                Element element = doc.createElement("CRD_TYP");
                element.setAttribute("Q", "+");
                // tipo of any non-zero length produces the _TOCA_ group reference.
                element.setAttribute("Grp", fiid + "_TOCA_" + tipo);
                queryD.appendChild(element);
            }
            // tipo de transacción
            if  (tipotrans.length() != 0 )
            {
                Element tc = doc.createElement("tc");
                tc.setAttribute("Val",tipotrans);
                tc.setAttribute("Q","+");
                queryD.appendChild(tc);
            }
            // Dias de la semana
            if  (dias.length() >= 2 )
            {
                Element days = doc.createElement("Days");
                // Days takes dias minus its first character.
                days.setAttribute("Val",dias.substring(1));
                queryD.appendChild(days);

            }
            // comercio electronico
            if  (comercio.length() != 0) {
                // Each of 5, 6 and 7 is checked independently against comercio.
                if (comercio.indexOf("5") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "5");
                    if (modquery==1) {ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };
                if (comercio.indexOf("6") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "6");
                    if (modquery==1) {ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };
                if (comercio.indexOf("7") != -1) {
                    Element ecom = doc.createElement("Ecom");
                    ecom.setAttribute("Val", "7");
                    if (modquery==1) { ecom.setAttribute("Q","+");};
                    queryD.appendChild(ecom);
                };

            }
            ruleD.appendChild(queryD);
            profile.appendChild(ruleD);

            //validacion horario
            if    (( horai.length() != 0 ) && (horaf.length() != 0 ) )
            {
                horai = horai.replace(":","");
                horaf = horaf.replace(":","");
                // The time strings are parsed only for the comparison; Val keeps the text form.
                int ini = Integer.parseInt(horai);
                int fin = Integer.parseInt(horaf);

                Element rule2 = doc.createElement("Rule");
                rule2.setAttribute("Val", "0002");

                Element resp2 = doc.createElement("Resp_cde");
                resp2.setAttribute("POS", "087");
                rule2.appendChild(resp2);

                Element query2 = doc.createElement("Query");
                // Q="@" requires both TIME conditions. A window past midnight, such as 22:00 to
                // 06:00, leaves it out, so that either condition is enough.
                if (ini > fin){
                    Element horauno = doc.createElement("TIME");
                    horauno.setAttribute("Val", horaf);
                    horauno.setAttribute("Q", "LT");
                    query2.appendChild(horauno);

                    Element horados = doc.createElement("TIME");
                    horados.setAttribute("Val", horai);
                    horados.setAttribute("Q", "GT");
                    query2.appendChild(horados);
                }else{
                    // Q="@" is set only in this branch.
                    query2.setAttribute("Q", "@");
                    Element horauno = doc.createElement("TIME");
                    horauno.setAttribute("Val", horaf);
                    horauno.setAttribute("Q", "LT");
                    query2.appendChild(horauno);

                    Element horados = doc.createElement("TIME");
                    horados.setAttribute("Val", horai);
                    horados.setAttribute("Q", "GT");
                    query2.appendChild(horados);
                }
                rule2.appendChild(query2);
                profile.appendChild(rule2);
            }
            message.appendChild(profile);
            heading.appendChild(message);
            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
            // The result is logged before it is returned.
            System.out.println("Vela:Regla GeneraReglaPOSTarjeta:" + xmlString2);
            return xmlString2;
        }
        catch (Exception e)
        {

            // The exception is rethrown unchanged, with no log line.
            throw e;
        }
    }
    /**
     * Builds a Del request for the placeholder prefix PREXXX with an empty TOP0 Profile, with no
     * Rule children; only user varies between calls.
     */
    public String GeneraReglasVaciasPOSPrefijo(String user) throws Exception
    {
        String xmlString = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Del here, while GeneraReglasVaciasPOSTarjeta uses Add for its card form.
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            // The FIID is written as read, with no upper-casing, unlike the group delete methods.
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element prefix = doc.createElement("Prefix");
            // The prefix value is the literal PREXXX, not a parameter.
            prefix.setAttribute("Val","PREXXX");
            prefix.setAttribute("Lgth","16");
            message.appendChild(prefix);

            Element profile = doc.createElement("Profile");
            profile.setAttribute("Val","TOP0");
            // The Profile is appended immediately, with no rules, so the serialized Profile
            // element is empty.
            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac1 = TransformerFactory.newInstance();
            Transformer trans1 = transfac1.newTransformer();
            StringWriter sw1 = new StringWriter();
            StreamResult result1 = new StreamResult(sw1);
            DOMSource source1 = new DOMSource(doc);
            trans1.transform(source1, result1);
            // The serialization is the same identity transform as the other builders, into a fresh
            // StringWriter.
            xmlString = sw1.toString();


            return xmlString;

        }
        catch (Exception e)
        {
            // The error is logged and rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglasVaciasPOSPrefijo:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Builds an Add request for Card TARXXX with an empty TOP0 Profile; this is the same Card and
     * Profile as GeneraReglaPOSTarjetas, but with no rules.
     */
    public String GeneraReglasVaciasPOSTarjeta(String user) throws Exception
    {
        String xmlString = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Add, whereas GeneraReglasVaciasPOSTarjetaEliminar sends the same structure with Del.
            message.setAttribute("Proc_cde","Add");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            card.setAttribute("Val","TARXXX");
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            profile.setAttribute("Val","TOP0");
            // The Profile has no children.
            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac1 = TransformerFactory.newInstance();
            Transformer trans1 = transfac1.newTransformer();
            StringWriter sw1 = new StringWriter();
            StreamResult result1 = new StreamResult(sw1);
            DOMSource source1 = new DOMSource(doc);
            trans1.transform(source1, result1);
            xmlString = sw1.toString();

            return xmlString;

        }
        catch (Exception e)
        {
            // The error is logged and rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglasVaciasPOS:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Builds the same empty-profile card message as GeneraReglasVaciasPOSTarjeta, but with
     * Proc_cde Del.
     */
    public String GeneraReglasVaciasPOSTarjetaEliminar(String user) throws Exception
    {
        String xmlString = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Del is the only difference from the Add version.
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            // Card TARXXX matches the card used by the add version and by GeneraReglaPOSTarjetas.
            card.setAttribute("Val","TARXXX");
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            profile.setAttribute("Val","TOP0");
            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac1 = TransformerFactory.newInstance();
            Transformer trans1 = transfac1.newTransformer();
            StringWriter sw1 = new StringWriter();
            StreamResult result1 = new StreamResult(sw1);
            DOMSource source1 = new DOMSource(doc);
            trans1.transform(source1, result1);
            xmlString = sw1.toString();

            return xmlString;

        }
        catch (Exception e)
        {
            // The error is logged and rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglasVaciasPOSTarjetaEliminar:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Formats the current moment as two-digit year, month and day, each zero-padded, six digits in
     * all, in the JVM default time zone. A new SimpleDateFormat per call means no formatter
     * instance is shared between threads.
     */
    private String ObtenerFechaXML()
    {
        Date todayXML = new Date();
        DateFormat formatterXML = new SimpleDateFormat("yyMMdd");
        String fechaXML = formatterXML .format(todayXML);
        return fechaXML;
    }

    /**
     * HHmmss is 24-hour time; 9:05:07 in the evening gives "210507". The clock is read again here,
     * separately from ObtenerFechaXML.
     */
    private String ObtenerHoraXML()
    {
        Date todayXML = new Date();
        DateFormat formatterXML2 = new SimpleDateFormat("HHmmss");
        String horaXML = formatterXML2 .format(todayXML);
        return horaXML;
    }

    /**
     * Loads config.properties through getResourceAsStream on this class. A plain name resolves
     * relative to the Tandem package path on the classpath. It returns the fiid property, or null
     * when the key is absent. The file is re-read on every call, and every builder calls this
     * once.
     */
    private String ObtenerFIID() throws Exception
    {
        Properties properties = new Properties();
        String fiid = "";
        try
        {
            // If the resource is not found, the stream is null and properties.load throws
            // NullPointerException. The catch logs and rethrows that exception.
            InputStream inputStream = this.getClass().getResourceAsStream("config.properties" );
            properties.load(inputStream);
            inputStream.close();
            fiid = properties.getProperty("fiid");
            return fiid;
        }
        catch (Exception ex)
        {
            System.out.println("Vela:Reglas:Error ObtenerFIID:" + ex.getLocalizedMessage());
            // Rethrows the caught exception unchanged, so builders propagate it through their own
            // catch blocks.
            throw ex;
        }
    }

    /**
     * Extracts the run of rule elements from a serialized profile. It starts at the first "<Rule"
     * and ends after the closing "</Rule>" found at the first "</Rule></Profile". For text like
     * "...<Profile Val=\"TOP0\"><Rule Val=\"0001\">...</Rule><Rule
     * Val=\"0002\">...</Rule></Profile>...", both rules are returned together. Errors are caught,
     * so the method returns an empty string instead of throwing.
     */
    public String ObtenerRule(String regla) {
        String xmlString = "";

        try {
            // When "<Rule" is absent, inicio is -1, substring throws
            // StringIndexOutOfBoundsException, and the catch leaves xmlString empty. A null regla
            // fails here with NullPointerException, which is caught the same way.
            int inicio = regla.indexOf("<Rule");
            // The search needs "</Rule>" directly followed by "</Profile", with nothing between
            // them. Non-indented output from the builders' identity transform has this layout.
            int fin = regla.indexOf("</Rule></Profile");
            // Adding 7, the length of "</Rule>", makes the end index fall just past that closing
            // tag. If the end marker is missing, fin + 7 is 6, and substring throws whenever
            // inicio is greater than 6.
            xmlString = regla.substring(inicio, fin + 7);
        }

        catch(Exception e){
            // The log line uses a different prefix from the rest of the class; the method still
            // continues and returns an empty string.
            System.out.println("PAM:Reglas:Error ObtenerRule:" + e.getMessage());
        }

        // The result is printed on every call, including the empty result after a caught error.
        System.out.println("VELA:ObtenerRule:" + xmlString);
        return xmlString;
    };
    // ATM simples ////////////////////////////////////////////////
    public  String GeneraReglaATMPrefijo(String prefijo, String user) throws Exception
    {
        // Builds a Change request for prefix prefijo with Profile TOA0. The profile holds one
        // rule, 0001, whose children are Prod V ATM, Action Dec, Resp_cde ATM 057 and a Query
        // containing an empty Block element. No filter parameters exist for these rules; only the
        // prefix and user vary.
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Change, as in the POS prefix builder.
            message.setAttribute("Proc_cde","Change");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element prefix = doc.createElement("Prefix");
            prefix.setAttribute("Val",prefijo);
            prefix.setAttribute("Lgth","16");
            message.appendChild(prefix);

            Element profile = doc.createElement("Profile");
            // This builder uses TOA0 where the POS builders use TOP0.
            profile.setAttribute("Val","TOA0");

            Element ruleB = doc.createElement("Rule");
            ruleB.setAttribute("Val", "0001");

            Element prodv2 = doc.createElement("Prod");
            // The attribute on Prod is named V, not Val as on most elements here.
            prodv2.setAttribute("V", "ATM");
            ruleB.appendChild(prodv2);

            // The rule children are appended in the order Prod, Action, Resp_cde, Query, and the
            // output keeps that order.
            Element actionB = doc.createElement("Action");
            actionB.setAttribute("Val", "Dec");
            ruleB.appendChild(actionB);

            Element respB = doc.createElement("Resp_cde");
            respB.setAttribute("ATM", "057");
            ruleB.appendChild(respB);

            Element queryB = doc.createElement("Query");

            // Block has no attributes or children; the Query holds only this element.
            Element block = doc.createElement("Block");
            queryB.appendChild(block);
            ruleB.appendChild(queryB);

            // This is the only rule in the profile, with no time rule added.
            profile.appendChild(ruleB);

            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
            // The XML is printed on success.
            System.out.println("Vela:Regla GeneraReglaATMPrefijo:" + xmlString2);
            return xmlString2;
        }
        catch (Exception e)
        {
            // getMessage is logged and the exception is rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglaATMPrefijo:" + e.getMessage());
            throw e;
        }
    }

    /**
     * Builds the same ATM blocking message as GeneraReglaATMPrefijo, but for Card TARXXX instead
     * of a prefix. The grupo argument does not appear in the output.
     */
    public String GeneraReglaATMTarjetas(String grupo,String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Change");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            // The Card Val is the literal TARXXX with Lgth 16, as in the POS card-group builder.
            card.setAttribute("Val","TARXXX");
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            // The ATM rule profile is TOA0.
            profile.setAttribute("Val","TOA0");

            Element ruleB = doc.createElement("Rule");
            ruleB.setAttribute("Val", "0001");

            Element prodv2 = doc.createElement("Prod");
            prodv2.setAttribute("V", "ATM");
            ruleB.appendChild(prodv2);

            Element actionB = doc.createElement("Action");
            actionB.setAttribute("Val", "Dec");
            ruleB.appendChild(actionB);

            Element respB = doc.createElement("Resp_cde");
            // The Resp_cde attribute here is ATM, while rule 0002 in the POS builders uses POS.
            respB.setAttribute("ATM", "057");
            ruleB.appendChild(respB);

            Element queryB = doc.createElement("Query");

            // An empty Block is the Query's only content.
            Element block = doc.createElement("Block");
            queryB.appendChild(block);
            ruleB.appendChild(queryB);

            profile.appendChild(ruleB);

            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
            // The output is logged on success.
            System.out.println("Vela:Regla GeneraReglaATMTarjetas:" + xmlString2);
            return xmlString2;
        }
        catch (Exception e)
        {
            // The error is logged and rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglaATMTarjetas:" + e.getMessage());
            throw e;
        }

    }
    /**
     * Builds the ATM blocking message for a single card: the Card Val is tarjeta, and the rule is
     * the same TOA0 rule 0001 built by the other ATM builders.
     */
    public String GeneraReglaATMTarjeta(String tarjeta,String user) throws Exception
    {
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            message.setAttribute("Proc_cde","Change");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            // tarjeta is copied unchanged, and Lgth is fixed at 16.
            card.setAttribute("Val",tarjeta);
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            profile.setAttribute("Val","TOA0");

            Element ruleB = doc.createElement("Rule");
            ruleB.setAttribute("Val", "0001");

            // The Prod, Action, Resp_cde and Query children repeat the other ATM builders exactly.
            Element prodv2 = doc.createElement("Prod");
            prodv2.setAttribute("V", "ATM");
            ruleB.appendChild(prodv2);

            Element actionB = doc.createElement("Action");
            actionB.setAttribute("Val", "Dec");
            ruleB.appendChild(actionB);

            Element respB = doc.createElement("Resp_cde");
            respB.setAttribute("ATM", "057");
            ruleB.appendChild(respB);

            Element queryB = doc.createElement("Query");

            Element block = doc.createElement("Block");
            queryB.appendChild(block);
            ruleB.appendChild(queryB);

            profile.appendChild(ruleB);

            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
            // The serialized message is printed on success.
            System.out.println("Vela:Regla GeneraReglaATMTarjeta:" + xmlString2);
            return xmlString2;
        }
        catch (Exception e)
        {
            // The error is logged and rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglaATMTarjeta:" + e.getMessage());
            throw e;
        }

    }
    /**
     * Builds a Del request for prefix PREXXX with an empty TOA0 Profile; it mirrors
     * GeneraReglasVaciasPOSPrefijo except for the profile name.
     */
    public String GeneraReglasVaciasATMPrefijo(String user) throws Exception
    {
        String xmlString = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Del, as in the POS prefix version.
            message.setAttribute("Proc_cde","Del");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element prefix = doc.createElement("Prefix");
            // PREXXX is the same placeholder prefix used by GeneraReglasVaciasPOSPrefijo.
            prefix.setAttribute("Val","PREXXX");
            prefix.setAttribute("Lgth","16");
            message.appendChild(prefix);

            Element profile = doc.createElement("Profile");
            profile.setAttribute("Val","TOA0");
            // The Profile is attached empty.
            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac1 = TransformerFactory.newInstance();
            Transformer trans1 = transfac1.newTransformer();
            StringWriter sw1 = new StringWriter();
            StreamResult result1 = new StreamResult(sw1);
            DOMSource source1 = new DOMSource(doc);
            trans1.transform(source1, result1);
            xmlString = sw1.toString();


            return xmlString;

        }
        catch (Exception e)
        {
            // The error is logged and rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglasVaciasATMPrefijo:" + e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Builds an Add request for Card TARXXX with an empty TOA0 Profile; it matches
     * GeneraReglasVaciasPOSTarjeta except for the profile name.
     */
    public String GeneraReglasVaciasATMTarjeta(String user) throws Exception
    {
        String xmlString = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Add, unlike the Del used by the empty prefix version above.
            message.setAttribute("Proc_cde","Add");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            // Card TARXXX matches the card written by GeneraReglaATMTarjetas.
            card.setAttribute("Val","TARXXX");
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            profile.setAttribute("Val","TOA0");
            // The Profile has no rules.
            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac1 = TransformerFactory.newInstance();
            Transformer trans1 = transfac1.newTransformer();
            StringWriter sw1 = new StringWriter();
            StreamResult result1 = new StreamResult(sw1);
            DOMSource source1 = new DOMSource(doc);
            trans1.transform(source1, result1);
            xmlString = sw1.toString();

            return xmlString;

        }
        catch (Exception e)
        {
            // The error is logged and rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglasVaciasATMTarjeta:" + e.getLocalizedMessage());
            throw e;
        }
    }

    ///////////////// listas
    // regla de la tarjeta para la lista negra
    public   String GeneraReglaListaNegra(String tarjeta, String user) throws Exception
    {
        // Builds a Change request for card tarjeta whose TOA0 profile holds rule 0001 with Prod
        // ATM, Action Dec, Resp_cde ATM 057 and a Query with an empty Block. For the same
        // arguments, the element structure matches GeneraReglaATMTarjeta's.
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Change, like the other single-card builders.
            message.setAttribute("Proc_cde","Change");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            // The card number is written as given, with Lgth 16.
            card.setAttribute("Val",tarjeta);
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            // TOA0 is the profile used by every ATM-style builder in this class.
            profile.setAttribute("Val","TOA0");

            Element ruleB = doc.createElement("Rule");
            ruleB.setAttribute("Val", "0001");

            Element prodv2 = doc.createElement("Prod");
            prodv2.setAttribute("V", "ATM");
            ruleB.appendChild(prodv2);

            Element actionB = doc.createElement("Action");
            actionB.setAttribute("Val", "Dec");
            ruleB.appendChild(actionB);

            Element respB = doc.createElement("Resp_cde");
            respB.setAttribute("ATM", "057");
            ruleB.appendChild(respB);

            Element queryB = doc.createElement("Query");

            // The Query's only child is an empty Block.
            Element block = doc.createElement("Block");
            queryB.appendChild(block);
            ruleB.appendChild(queryB);

            profile.appendChild(ruleB);

            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
            // The XML is printed on success.
            System.out.println("Vela:Regla GeneraReglaATMTarjeta:" + xmlString2);
            return xmlString2;
        }
        catch (Exception e)
        {
            // The error is logged and rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglaATMTarjeta:" + e.getMessage());
            throw e;
        }
    }

    // regla de la tarjeta para la lista blanca
    public   String GeneraReglaListaBlanca(String tarjeta, String user) throws Exception
    {
        // Builds a Change request for card tarjeta with the same TOA0 rule 0001 as
        // GeneraReglaListaNegra. The children are Prod ATM, Action Dec, Resp_cde ATM 057 and a
        // Query with an empty Block, so this method's output differs from that method's only in
        // the clock-derived Date and Time.
        String xmlString2 = "";

        try
        {
            String fiid = ObtenerFIID();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            Element heading = doc.createElement("Heading");

            Element message = doc.createElement("Message");
            message.setAttribute("type","Rqst");
            // Change, as in GeneraReglaListaNegra.
            message.setAttribute("Proc_cde","Change");
            message.setAttribute("Date",ObtenerFechaXML());
            message.setAttribute("Time",ObtenerHoraXML());
            message.setAttribute("Seq_Num", "0001");

            Element childElement2 = doc.createElement("User");
            childElement2.setAttribute("Id","1");
            childElement2.setAttribute("Term",user);
            message.appendChild(childElement2);

            Element childElement3 = doc.createElement("FIID");
            childElement3.setAttribute("Val",fiid);
            message.appendChild(childElement3);

            Element card = doc.createElement("Card");
            // tarjeta is copied into the Card Val unchanged.
            card.setAttribute("Val",tarjeta);
            card.setAttribute("Lgth","16");
            message.appendChild(card);

            Element profile = doc.createElement("Profile");
            // The profile name is TOA0.
            profile.setAttribute("Val","TOA0");

            Element ruleB = doc.createElement("Rule");
            ruleB.setAttribute("Val", "0001");

            Element prodv2 = doc.createElement("Prod");
            prodv2.setAttribute("V", "ATM");
            ruleB.appendChild(prodv2);

            Element actionB = doc.createElement("Action");
            // The Action Val is Dec, the same value the other ATM-style rules use.
            actionB.setAttribute("Val", "Dec");
            ruleB.appendChild(actionB);

            Element respB = doc.createElement("Resp_cde");
            respB.setAttribute("ATM", "057");
            ruleB.appendChild(respB);

            Element queryB = doc.createElement("Query");

            // The Block element is empty and is the Query's only content.
            Element block = doc.createElement("Block");
            queryB.appendChild(block);
            ruleB.appendChild(queryB);

            profile.appendChild(ruleB);

            message.appendChild(profile);

            heading.appendChild(message);

            doc.appendChild(heading);

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);
            xmlString2 = sw.toString();
            // The serialized XML is printed on success.
            System.out.println("Vela:Regla GeneraReglaATMTarjeta:" + xmlString2);
            return xmlString2;
        }
        catch (Exception e)
        {
            // The error is logged and then rethrown.
            System.out.println("Vela:Reglas:Error GeneraReglaATMTarjeta:" + e.getMessage());
            throw e;
        }
    }

}
