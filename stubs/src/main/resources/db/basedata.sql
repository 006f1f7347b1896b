-- Stand-in of the host platform: the basedata twins of the module's sensitive-data tables.
CREATE TABLE IF NOT EXISTS t_bd_senparam_change (
    fid BIGINT NOT NULL PRIMARY KEY,
    fbillno VARCHAR(80),
    fbillstatus CHAR(1),
    fcreatorid BIGINT,
    fmodifierid BIGINT,
    fauditorid BIGINT,
    fauditdate TIMESTAMP,
    fmodifytime TIMESTAMP,
    fcreatetime TIMESTAMP,
    forgid BIGINT,
    fchangereason VARCHAR(255),
    fchangeparam VARCHAR(255),
    fawaredisclaimer CHAR(1),
    fdisclaimerid BIGINT,
    fsubmitorid BIGINT,
    fsubmittime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_bd_senparam_change_l (
    fpkid VARCHAR(36) NOT NULL PRIMARY KEY,
    fid BIGINT,
    flocaleid VARCHAR(10),
    fchangereason VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_bd_senparam_entry (
    fid BIGINT,
    fentryid BIGINT NOT NULL PRIMARY KEY,
    fseq INT,
    fchangeorg BIGINT,
    fchangebefore VARCHAR(255),
    fchangeafter VARCHAR(255),
    fafterprop VARCHAR(255),
    fafterpropmul VARCHAR(500),
    fcustommin VARCHAR(255),
    fbeforeprop VARCHAR(255),
    fafterpropbox VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS t_bd_disclaimer_record (
    fid BIGINT NOT NULL PRIMARY KEY,
    fdisclaimerid BIGINT,
    ftype VARCHAR(50),
    fcreaterid BIGINT,
    fcreatetime TIMESTAMP,
    fbillentity VARCHAR(80),
    fbillid BIGINT,
    fsigntime TIMESTAMP
);
