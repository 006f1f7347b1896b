-- Stand-in of the host platform: the operation rule-set tables on the META route.
CREATE TABLE IF NOT EXISTS t_meta_opbizruleset (
    fid BIGINT NOT NULL PRIMARY KEY,
    fopbizrule VARCHAR(80),
    fenabled CHAR(1),
    fobjecttypeid VARCHAR(80)
);
CREATE TABLE IF NOT EXISTS t_meta_opbizrulesetentry (
    fid BIGINT NOT NULL,
    fentryid BIGINT NOT NULL PRIMARY KEY,
    foperationkey VARCHAR(80),
    fseq INT
);
