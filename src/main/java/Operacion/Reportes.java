/*
 * Reads audit-log tables through the JNDI DataSource jdbc/TOKA and returns each date range as a
 * String[][] whose rows run from newest to oldest. Each public method converts its two mm/dd/yyyy
 * dates with FormatoFecha, binds them to a BETWEEN query and copies selected columns into a table
 * that AmpliaTabla grows by doubling. Callers must treat the first all-null row as the end of the
 * data. Connections, statements and result sets are closed on the normal path and again in a
 * finally block, which only acts on anything still open after an exception.
 */
package Operacion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Reportes  : clase que realiza consultas de  los logs
 *             se utiliza para cargar los reportes
 */
public class Reportes{
        
      /**
       * The table is chosen by the length of opcion: 14 reads fiids, 15 giros, 18 tarjetas, 19
       * comercios, 20 accesos and 21 modos; any other length returns null. Columns 0 to 3 hold
       * date, time, user and action, 4 the group, 5 the table's own number and 6 the description.
       */
      public String[][] CargaReporte(String opcion,String inicio,String fin)throws SQLException,NamingException,Exception{
        // Starts with 10000 rows and doubles whenever it fills, so an empty row always follows
        // the last entry. Unfilled rows keep null in every column, so callers must stop at the
        // first empty row rather than use the array length.
        String[][] valor = new String [10000][7];       
        ResultSet rs = null;
        // The lookup and getConnection sit outside the try, so a NamingException or a connection
        // failure propagates without being logged.
        InitialContext ctx=new InitialContext();
        DataSource ds=(DataSource)ctx.lookup("jdbc/TOKA");
        Connection conn=ds.getConnection();
        PreparedStatement stmt=null;
        try{
            // el tipo de reporte se distingue por la longitud de la opcion
            int consulta = opcion.length();
            // A malformed date throws StringIndexOutOfBoundsException, which the SQLException
            // catch does not log; the finally block still closes the connection.
            inicio = FormatoFecha(inicio);
            fin = FormatoFecha(fin);
            String query="";
            switch(consulta){
                case 14:
                     query="SELECT * FROM tbl_tok_logfiids where fec_fecha between ? and ? order by fec_fecha desc,fec_hora desc";
                     break;
                case 15:
                     query="SELECT * FROM tbl_tok_loggiros where fec_fecha between ? and ? order by fec_fecha desc,fec_hora desc";
                     break;
                case 18:
                     query="SELECT * FROM tbl_tok_logtarjetas where fec_fecha between ? and ? order by fec_fecha desc,fec_hora desc";
                     break;
                case 19:
                     query="SELECT * FROM tbl_tok_logcomercios where fec_fecha between ? and ? order by fec_fecha desc,fec_hora desc";
                     break;
                case 20:
                     query="SELECT * FROM tbl_tok_logaccesos where fec_fecha between ? and ? order by fec_fecha desc,fec_hora desc";
                     break;  
                case 21:
                     query="SELECT * FROM tbl_tok_logmodos where fec_fecha between ? and ? order by fec_fecha desc,fec_hora desc";
                     break;      
                default:
                     query="";
                     break;
            }
            // An unrecognised length returns null, not an empty table, but the connection is still
            // closed below.
            if(query.equals("")){
                valor=null;
            }else{
                stmt=conn.prepareStatement(query);
                stmt.setString(1, inicio);
                stmt.setString(2, fin);
                rs = stmt.executeQuery();  
                int fila=0;
                while(rs.next()){
                    // Must run before the row is written so that index fila always exists and one
                    // empty row remains after it.
                    valor = AmpliaTabla(valor, fila);
                    valor[fila][0] = rs.getString("fec_fecha");
                    valor[fila][1] = rs.getString("fec_hora");
                    valor[fila][2] = rs.getString("des_usuario");
                    valor[fila][3] = rs.getString("des_accion");
                    // Length 14 is tested separately from the else-if chain below, but each length
                    // matches exactly one branch, so every row fills columns 4 to 6 exactly once.
                    if(consulta == 14){
                        valor[fila][4]=rs.getString("des_grupo");
                        valor[fila][5] = rs.getString("num_fiid"); 
                        valor[fila][6] = rs.getString("des_descripcion");
                    }
                    if(consulta == 15){
                        valor[fila][4]=rs.getString("des_grupo");
                        valor[fila][5] = rs.getString("num_giro");
                        valor[fila][6] = rs.getString("des_descripcion");
                    }else if(consulta == 19){
                        valor[fila][4]=rs.getString("des_grupo");
                        valor[fila][5] = rs.getString("num_afiliacion");
                        valor[fila][6] = rs.getString("des_descripcion");
                    }else if(consulta == 18){
                        valor[fila][4]=rs.getString("des_grupo");
                        valor[fila][5] = rs.getString("num_tarjeta");
                        valor[fila][6] = rs.getString("des_descripcion");
                    }else if(consulta == 21){
                        valor[fila][4]=rs.getString("des_grupo");
                        valor[fila][5] = rs.getString("num_modo");
                        valor[fila][6] = rs.getString("des_descripcion");
                    }else if(consulta == 20){
                        valor[fila][4]=rs.getString("des_grupo");
                        valor[fila][5] = rs.getString("num_acceso");
                        valor[fila][6] = rs.getString("des_descripcion");
                    }
                    fila++;
                }
            }  
            // rs stays null only when no query ran, and in that case stmt is also null, so the
            // pair is closed together.
            if(rs != null){
                rs.close();
                rs=null;
                stmt.close();
                stmt=null;
            }
            conn.close();
            conn=null;
        }catch(SQLException e){
             System.out.println("Toka:Reportes: Error CargaReporte:"+e.getLocalizedMessage());
             throw e;
        }finally{
             if (rs != null){
              try{
                 rs.close();
                 rs=null;
              }catch(SQLException se){
                  throw se;
              }
            }
            if (stmt != null){
              try{
                 stmt.close();
                 stmt=null;
              }catch(SQLException se){
                  throw se;
              }
            }
            if (conn != null){
              try{
                conn.close();
                conn=null;
              }catch(SQLException se){
                  throw se;
              }
            }
        }
        return valor;
    }
    
    /**
     * Reads tbl_tok_logreglas into 31 columns: the rule fields take indexes 0 to 26, and date,
     * time, user and action come last at 27 to 30, the reverse of the other reports' layout.
     * Starting at 1000 rows, a result of 1500 rows doubles the table once, to 2000.
     */
    public String[][] ConsultaPos(String inicio,String fin)throws SQLException,NamingException,Exception{
        // Starts with 1000 rows and doubles whenever it fills; unfilled rows remain all null.
        String[][] valor = new String[1000][31];   
        ResultSet rs = null;
        InitialContext ctx=new InitialContext();
        DataSource ds=(DataSource)ctx.lookup("jdbc/TOKA");
        Connection conn=ds.getConnection();
        PreparedStatement stmt=null;
        try{
            inicio = FormatoFecha(inicio);
            fin = FormatoFecha(fin);
            String query="SELECT * FROM tbl_tok_logreglas where fec_fecha between ? and ? order by fec_fecha desc,fec_hora desc";
            stmt=conn.prepareStatement(query);
            stmt.setString(1, inicio);
            stmt.setString(2, fin);
            // The dates are bound as yyyy-mm-dd text, a form in which string order matches
            // calendar order.
            rs = stmt.executeQuery();
            int fila=0;
                while(rs.next()){
                valor = AmpliaTabla(valor, fila);
                valor[fila][0]= rs.getString("des_prefijo"); 
                valor[fila][1]= rs.getString("des_tarjetas");
                valor[fila][2]= rs.getString("des_tarjeta");
                valor[fila][3]= rs.getString("des_montominimo");
                valor[fila][4]= rs.getString("des_montomaximo");
                valor[fila][5]= rs.getString("des_montodia");
                valor[fila][6]= rs.getString("des_montosemana");
                valor[fila][7]= rs.getString("des_montoquincena");
                valor[fila][8]= rs.getString("des_montomes"); 
                valor[fila][9]= rs.getString("des_transdia");
                valor[fila][10]= rs.getString("des_transsemana");
                valor[fila][11]= rs.getString("des_transquincena");
                valor[fila][12]= rs.getString("des_transmes");
                valor[fila][13]= rs.getString("num_giro"); 
                valor[fila][14]= rs.getString("num_comercio");
                valor[fila][15]= rs.getString("num_fiid");
                valor[fila][16]= rs.getString("des_comercio");
                valor[fila][17]= rs.getString("des_giro"); 
                valor[fila][18]= rs.getString("des_fiid");
                valor[fila][19]= rs.getString("des_modo");
                valor[fila][20]= rs.getString("des_acceso");
                valor[fila][21]= rs.getString("des_tipotarjetas");
                valor[fila][22]= rs.getString("des_tipotrans");
                valor[fila][23]= rs.getString("des_dias");
                valor[fila][24]= rs.getString("des_ecomerce");
                valor[fila][25]= rs.getString("des_horainicial");
                valor[fila][26]= rs.getString("des_horafinal"); 
                valor[fila][27]= rs.getString("fec_fecha");
                valor[fila][28]= rs.getString("fec_hora");
                valor[fila][29]= rs.getString("des_usuario");
                valor[fila][30]= rs.getString("des_accion"); 
                fila++;
            }  
            // Closing and clearing each reference here leaves the finally block nothing to do on
            // success.
            rs.close();
            rs=null;
            stmt.close();
            stmt=null;
            conn.close();
            conn=null;
        }catch(SQLException e){
             System.out.println("TOKA:Pos: Error CargaReglas:"+e.getLocalizedMessage());
             throw e;
        }finally{
             if (rs != null){
              try{
                 rs.close();
                 rs=null;
              }catch(SQLException se){
                  throw se;
              }
            }
            if (stmt != null){
              try{
                 stmt.close();
                 stmt=null;
              }catch(SQLException se){
                  throw se;
              }
            }
            if (conn != null){
              try{
                conn.close();
                conn=null;
              }catch(SQLException se){
                  throw se;
              }
            }
        }
        return valor;
    }
    
    /**
     * Reads tbl_tok_logreglasatm into seven columns: date, time, user, action, prefix, cards and
     * card.
     */
    public String[][] ConsultaAtm(String inicio,String fin)throws SQLException,NamingException,Exception{
        // Grows and ends with empty rows as in CargaReporte.
        String[][] valor = new String[10000][7];  
        ResultSet rs = null;
        InitialContext ctx=new InitialContext();
        DataSource ds=(DataSource)ctx.lookup("jdbc/TOKA");
        Connection conn=ds.getConnection();
        PreparedStatement stmt=null;
        try{
            inicio = FormatoFecha(inicio);
            fin = FormatoFecha(fin);
            String query="SELECT * FROM tbl_tok_logreglasatm where fec_fecha between ? and ? order by fec_fecha desc,fec_hora desc";
            if(query.equals("")){
                valor=null;
            }else{
                stmt=conn.prepareStatement(query);
                stmt.setString(1, inicio);
                stmt.setString(2, fin);
                rs = stmt.executeQuery();  
                int fila=0;
                while(rs.next()){
                    valor = AmpliaTabla(valor, fila);
                    valor[fila][0] = rs.getString("fec_fecha");
                    valor[fila][1] = rs.getString("fec_hora");
                    valor[fila][2] = rs.getString("des_usuario");
                    valor[fila][3] = rs.getString("des_accion");
                    valor[fila][4]=rs.getString("des_prefijo");
                    valor[fila][5] = rs.getString("des_tarjetas");
                    valor[fila][6] = rs.getString("des_tarjeta");
                    fila++;
                }
            }  
            rs.close();
            rs=null;
            stmt.close();
            stmt=null;
            conn.close();
            conn=null;
        }catch(SQLException e){
             System.out.println("Toka:Reportes: Error ConsultaAtm:"+e.getLocalizedMessage());
             throw e;
        }finally{
             if (rs != null){
              try{
                 rs.close();
                 rs=null;
              }catch(SQLException se){
                  throw se;
              }
            }
            if (stmt != null){
              try{
                 stmt.close();
                 stmt=null;
              }catch(SQLException se){
                  throw se;
              }
            }
            if (conn != null){
              try{
                conn.close();
                conn=null;
              }catch(SQLException se){
                  throw se;
              }
            }
        }
        return valor;
    } 
    
     /**
      * Turns a numeric type code into a label: "5", "6" and "7" map to fixed texts, so for example
      * "6" becomes "TH NO Autenticado 6". Any other number is returned as given, while text that
      * does not parse, such as " 6" with a leading space, throws NumberFormatException, which is
      * logged and rethrown.
      */
     private String ObtenerComercio(String tipo)throws NamingException,SQLException,Exception{
        try{
            int valor = Integer.parseInt(tipo);
            switch(valor){
                case 5:
                       tipo="TH Autenticado 5";
                       break;
                case 6:
                       tipo="TH NO Autenticado 6";
                       break;
                case 7:
                       tipo="Canal Seguro 7";
                       break;
            }
        }catch(Exception e){
            System.out.println("Toka:Pos: Error ObtenerTipoTrans:"+e.getMessage());
            throw e;
        }
       return tipo;
    }   
     
    // duplica la tabla cuando se llena, para que despues de la ultima fila quede siempre una vacia
    private String[][] AmpliaTabla(String[][] valor,int fila){
        // Growth happens only when fila reaches the last index; for example, with 1000 rows, fila
        // 999 yields a table of 2000 rows. Row 999 is then written into the new table, and rows
        // 1000 to 1999 stay null.
        if(fila < valor.length - 1){
            return valor;
        }
        // Keeps the column count from row 0; arraycopy copies row references, so rows already
        // filled are shared with the new table, not duplicated.
        String[][] nueva = new String[valor.length * 2][valor[0].length];
        System.arraycopy(valor, 0, nueva, 0, valor.length);
        return nueva;
    }

    // convierte mm/dd/aaaa a aaaa-mm-dd
    private String FormatoFecha(String fecha){
        // Assumes a two-digit month and day: "03/15/2024" becomes "03152024" and then
        // "2024-03-15", while "3/5/2024" shrinks to six characters and substring(4,8) throws.
        fecha = fecha.replace("/", "");
        String mes = fecha.substring(0,2);
        String dia = fecha.substring(2,4);
        String anno = fecha.substring(4,8);
        fecha=anno+"-"+mes+"-"+dia;
        // Prints every converted date, so each report call writes two lines to standard output.
        System.out.println("fecha:"+fecha);
        return fecha;
    }
}
