-- Esquema de la base de datos jdbc/TOKA (MariaDB): solo las tablas y columnas que usa el codigo.
-- Las columnas siguen el orden que suponen los insert posicionales.

CREATE TABLE tbl_tok_catbines (num_bin VARCHAR(6));
CREATE TABLE tbl_tok_listanegra (num_tarjeta VARCHAR(19));
CREATE TABLE tbl_tok_listablanca (num_tarjeta VARCHAR(19));

CREATE TABLE tbl_tok_comercios (des_grupo VARCHAR(50), num_afiliacion VARCHAR(20), des_descripcion VARCHAR(100));
CREATE TABLE tbl_tok_giros (des_grupo VARCHAR(50), num_giro VARCHAR(20), des_descripcion VARCHAR(100));
CREATE TABLE tbl_tok_modos (des_grupo VARCHAR(50), num_modo VARCHAR(20), des_descripcion VARCHAR(100));
CREATE TABLE tbl_tok_accesos (des_grupo VARCHAR(50), num_acceso VARCHAR(20), des_descripcion VARCHAR(100));
CREATE TABLE tbl_tok_fiids (des_grupo VARCHAR(50), num_fiid VARCHAR(20), des_descripcion VARCHAR(100));
CREATE TABLE tbl_tok_tipotarjetas (des_grupo VARCHAR(50), num_tipotarjeta VARCHAR(20), des_descripcion VARCHAR(100));
CREATE TABLE tbl_tok_tarjetas (des_grupo VARCHAR(50), num_tarjeta VARCHAR(20), des_descripcion VARCHAR(100));

CREATE TABLE tbl_tok_logcomercios (des_grupo VARCHAR(50), num_afiliacion VARCHAR(20), des_descripcion VARCHAR(100),
    des_accion VARCHAR(10), des_usuario VARCHAR(50), fec_fecha DATE, fec_hora TIME);
CREATE TABLE tbl_tok_loggiros (des_grupo VARCHAR(50), num_giro VARCHAR(20), des_descripcion VARCHAR(100),
    des_accion VARCHAR(10), des_usuario VARCHAR(50), fec_fecha DATE, fec_hora TIME);
CREATE TABLE tbl_tok_logmodos (des_grupo VARCHAR(50), num_modo VARCHAR(20), des_descripcion VARCHAR(100),
    des_accion VARCHAR(10), des_usuario VARCHAR(50), fec_fecha DATE, fec_hora TIME);
CREATE TABLE tbl_tok_logaccesos (des_grupo VARCHAR(50), num_acceso VARCHAR(20), des_descripcion VARCHAR(100),
    des_accion VARCHAR(10), des_usuario VARCHAR(50), fec_fecha DATE, fec_hora TIME);
CREATE TABLE tbl_tok_logfiids (des_grupo VARCHAR(50), num_fiid VARCHAR(20), des_descripcion VARCHAR(100),
    des_accion VARCHAR(10), des_usuario VARCHAR(50), fec_fecha DATE, fec_hora TIME);
CREATE TABLE tbl_tok_logtipotarjetas (des_grupo VARCHAR(50), num_tipotarjeta VARCHAR(20), des_descripcion VARCHAR(100),
    des_accion VARCHAR(10), des_usuario VARCHAR(50), fec_fecha DATE, fec_hora TIME);
CREATE TABLE tbl_tok_logtarjetas (des_grupo VARCHAR(50), num_tarjeta VARCHAR(20), des_descripcion VARCHAR(100),
    des_accion VARCHAR(10), des_usuario VARCHAR(50), fec_fecha DATE, fec_hora TIME);

CREATE TABLE tbl_tok_logreglas (des_prefijo VARCHAR(19), des_tarjetas VARCHAR(50), des_tarjeta VARCHAR(19),
    des_montominimo VARCHAR(20), des_montomaximo VARCHAR(20), des_montodia VARCHAR(20), des_montosemana VARCHAR(20),
    des_montoquincena VARCHAR(20), des_montomes VARCHAR(20), des_transdia VARCHAR(20), des_transsemana VARCHAR(20),
    des_transquincena VARCHAR(20), des_transmes VARCHAR(20), num_giro VARCHAR(20), num_comercio VARCHAR(20),
    num_fiid VARCHAR(20), des_comercio VARCHAR(50), des_giro VARCHAR(50), des_fiid VARCHAR(50), des_modo VARCHAR(50),
    des_acceso VARCHAR(50), des_tipotarjetas VARCHAR(50), des_tipotrans VARCHAR(50), des_dias VARCHAR(20),
    des_ecomerce VARCHAR(20), des_horainicial VARCHAR(10), des_horafinal VARCHAR(10), fec_fecha DATE, fec_hora TIME,
    des_usuario VARCHAR(50), des_accion VARCHAR(10));
CREATE TABLE tbl_tok_logreglasatm (des_prefijo VARCHAR(19), des_tarjetas VARCHAR(50), des_tarjeta VARCHAR(19),
    fec_fecha DATE, fec_hora TIME, des_usuario VARCHAR(50), des_accion VARCHAR(10));
